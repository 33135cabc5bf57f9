/*
 * Hosts MainFragment in fragment_place and swaps in TicketsFragment from the options menu. The
 * swap is recorded on the back stack, so pressing back returns to MainFragment.
 */
package com.garlero.zadisp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.garlero.zadisp.R;
import com.garlero.zadisp.fragment.MainFragment;
import com.garlero.zadisp.fragment.TicketsFragment;

/**
 * The selected subscriber's dashboard: MainFragment in fragment_place, with the tickets list one
 * menu item away.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation, for example after rotation, the fragment manager restores the fragments
        // itself. Adding MainFragment again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_place, new MainFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item uses the resource id R.id.tickets, which onOptionsItemSelected matches on.
        menu.add(Menu.NONE, R.id.tickets, Menu.NONE, "الشكاوى");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.tickets) {
            return super.onOptionsItemSelected(item);
        }
        // Each tap on the item pushes one more back-stack entry, so repeated taps need as many
        // back presses to undo.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, new TicketsFragment()).addToBackStack(null).commit();
        return true;
    }
}
