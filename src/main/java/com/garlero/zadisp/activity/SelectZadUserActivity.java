/*
 * Shows the signed-in account's stored users in a grid and keeps them in step with the server.
 * onCreate builds the views. It shows the stored list, or calls getAccountInfo when online and
 * nothing is stored. getAccountInfo posts the account id and token, and response() writes the
 * returned payments, invoices, account details and users into SharedPrefManager, then rebuilds the
 * grid from the stored list. A tap stores the chosen user and opens MainActivity; a long press
 * confirms and calls deleteZadUser, which fetches the account again when it succeeds. A local
 * broadcast receiver, registered only between onResume and onPause, shows incoming messages as
 * dialogs.
 */
package com.garlero.zadisp.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garlero.zadisp.R;
import com.garlero.zadisp.adapter.ZadUserAdapter;
import com.garlero.zadisp.helper.Account;
import com.garlero.zadisp.helper.Invoice;
import com.garlero.zadisp.helper.Message;
import com.garlero.zadisp.helper.Payment;
import com.garlero.zadisp.helper.SharedPrefManager;
import com.garlero.zadisp.helper.ZadUser;
import com.garlero.zadisp.helper.ZadIspApplication;
import com.garlero.zadisp.utils.NotificationUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectZadUserActivity extends AppCompatActivity {
    GridView gridView;
    ProgressDialog progressDialog;
    ZadUserAdapter adapter;
    FloatingActionButton fab, fab_refresh;
    TextView balance_text,no_user;
    ListView zad_user_list;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Read once when the activity object is built. getAccountInfo and deleteZadUser take the id
     * and token from it.
     */
    Account account = SharedPrefManager.getmInstance(this).getAccount();
    /**
     * Filled by fillPayment and fillInvoice, which append to whatever these lists already hold.
     */
    ArrayList<Payment> payment_array= new ArrayList<>();
    ArrayList<Invoice> invoice_array= new ArrayList<>();
    String zad_user_id,zad_user_name,zad_user_phone_no;
    /**
     * Backs the grid. Click positions index into this list, so it is replaced together with the
     * adapter each time.
     */
    ArrayList<ZadUser> zadUsers;
    static String ws_version,app_version;
    /**
     * Static, so the last reply parsed by response() is shared by every instance of this activity.
     */
    static JSONArray payment,invoice;
    static JSONObject account_info, zad_user_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_zad_user);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.setTitle("حساباتي ");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        final Message notification = new Message();
        // The launch extras may be null when the activity is started without any.
        Bundle bundle = getIntent().getExtras();
        notification.storeMessage(bundle);
        gridView = (GridView) findViewById(R.id.gridView);
        no_user = (TextView) findViewById(R.id.no_user);
        balance_text = (TextView) findViewById(R.id.balance);
        fab = (FloatingActionButton) findViewById(R.id.add_user_btn);
        fab_refresh = (FloatingActionButton) findViewById(R.id.refresh_btn);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hideDialog follows startActivity directly, so the spinner is dismissed at once
                // rather than when the next screen finishes.
                showDialog();
                Intent intent = new Intent(SelectZadUserActivity.this, AddZadUserActivity.class);
                SelectZadUserActivity.this.startActivity(intent);
                hideDialog();
            }
        });
        fab_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, the refresh button does nothing and shows no message.
                if (isConnected()) {
                    getAccountInfo();
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the grid position. It matches zadUsers because the adapter was built from
                // that same list.
                ZadUser zadUser = zadUsers.get(i);
                zad_user_id = zadUser.getZadUserId();
                zad_user_name = zadUser.getZadUserName();
                zad_user_phone_no = zadUser.getZadUserPhoneNo();
                // All three values are stored through SharedPrefManager before MainActivity
                // starts.
                SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserId(zad_user_id);
                SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserName(zad_user_name);
                SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserPhoneNo(zad_user_phone_no);
                Intent intent = new Intent(SelectZadUserActivity.this,MainActivity.class);
                SelectZadUserActivity.this.startActivity(intent);
                // finish removes this screen from the back stack, so Back from MainActivity does
                // not return here.
                SelectZadUserActivity.this.finish();
            }
        });
        // The progress dialog must exist before the branch below, because that branch may call
        // getAccountInfo, which calls showDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("يرجى الانتظار...");
        progressDialog.setTitle("جلب البيانات");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The stored list decides whether the grid can be filled without a network call.
        zadUsers = SharedPrefManager.getmInstance(this).getZadUserList();
        // Offline with an empty stored list, only a toast is shown and both views keep their
        // layout visibility. Offline with a non-empty list, the grid is filled.
        if (!isConnected()) {
            if(zadUsers.isEmpty()){
                Toast.makeText(this.getApplicationContext(), "يرجى الاتصال بالانترنت", Toast.LENGTH_LONG).show();
            }else{
                // An empty stored list already got the toast above, so offline this shows the grid.
                if(zadUsers.size()==0){
                    gridView.setVisibility(View.GONE);
                    no_user.setVisibility(View.VISIBLE);
                }else{
                    gridView.setVisibility(View.VISIBLE);
                    no_user.setVisibility(View.GONE);
                    adapter = new ZadUserAdapter(this, R.layout.zad_user_list_grid, zadUsers);
                    gridView.setAdapter(adapter);
                }
            }
        }else{
            if(zadUsers.equals("{}")) {
                getAccountInfo();
            }else{
                // Online, an empty stored list is fetched from the server, and a non-empty one is
                // shown straight away.
                if(zadUsers.size()==0){
                    getAccountInfo();
                }else{
                    gridView.setVisibility(View.VISIBLE);
                    no_user.setVisibility(View.GONE);
                    adapter = new ZadUserAdapter(this, R.layout.zad_user_list_grid, zadUsers);
                    gridView.setAdapter(adapter);
                }
            }
        }

        Bundle extras = getIntent().getExtras();
        // Runs only on a fresh start, not on recreation from saved state. For example, extras
        // {"refresh":"1"} show the spinner and request the account; any other value, or no value,
        // does nothing here.
        if (savedInstanceState == null) {
            if(extras != null) {
                String refresh = extras.getString("refresh");
                if (refresh != null) {
                    if (refresh.equals("1")) {
                        showDialog();
                        getAccountInfo();
                    }
                }
            }
        }

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SelectZadUserActivity.this);
                // set title
                alertDialogBuilder.setTitle("تنبيه !!");
                // set dialog message
                alertDialogBuilder
                        .setMessage("هل أنت متأكد من حذف الاشتراك ؟؟")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ZadUser gridItem = zadUsers.get(position);
                                // Deletion uses getZadISPUserId, not the getZadUserId value that
                                // is stored when an item is selected.
                                zad_user_id = gridItem.getZadISPUserId();
                                deleteZadUser(zad_user_id);
                            }
                        })
                        .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();

                // Returning true consumes the long press, so the item click listener does not also
                // open MainActivity.
                return true;
            }
        });

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each local broadcast is passed to Message.listenMessageReceive. Only a non-empty
                // result is shown through alertNotification.
                String message = notification.listenMessageReceive(context,intent);
                if(!message.isEmpty()){
                    alertNotification(message);
                }
            }
        };
    }

    /**
     * Posts account_id and token_key and hands the JSON reply to response(), through the app's
     * one Volley queue.
     */
    private void getAccountInfo() {
        // Called from onCreate, onResume, the refresh button and after a delete. The isShowing
        // check in showDialog keeps repeated calls from stacking spinners.
        showDialog();
        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        final String account_id = account.getUserId();
        String URL = "https://app.isp-service.example/ws/account/getaccountinfo";
        Map<String, String> params = new HashMap<>();
        params.put("account_id", account_id);
        params.put("token_key", account.getToken());
        // Both values travel in the JSON body. The getHeaders override below adds no headers.
        JSONObject jsonBody = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        response(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the spinner and a toast change, and the grid
                // keeps what it showed.
                hideDialog();
                Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Both dialog helpers check isShowing, so they can be called any number of times and in any
     * order.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Builds one Payment from eight string fields of each element. A missing field or a non-object
     * element throws, is printed, and ends the loop. For example, in an array of three where the
     * second element lacks bank_name, only the first Payment is added.
     */
    public void fillPayment(JSONArray jsonArray){
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = (JSONObject) jsonArray.get(i);
                Payment payment = new Payment(jsonobject.getString("id"),jsonobject.getString("account_id"),jsonobject.getString("bank_id"),jsonobject.getString("bank_name"),jsonobject.getString("amount"),jsonobject.getString("transfer_no"),jsonobject.getString("payment_date"),jsonobject.getString("status"));
                payment_array.add(payment);
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Same pattern as fillPayment, using eight Invoice fields. An element that fails to parse
     * stops the loop and keeps the invoices added before it.
     */
    public void fillInvoice(JSONArray jsonArray){
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = (JSONObject) jsonArray.get(i);
                Invoice invoice = new Invoice(jsonobject.getString("id"),jsonobject.getString("account_id"),jsonobject.getString("service_id"),jsonobject.getString("order_id"),jsonobject.getString("description"),jsonobject.getString("entry_date"),jsonobject.getString("price"),jsonobject.getString("fee"));
                invoice_array.add(invoice);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public void response(JSONObject jsonObject){
        try {
            // Rebuilds the reply from its text, giving a separate JSONObject.
            JSONObject jObj = new JSONObject(String.valueOf(jsonObject));
            // The four top-level keys and the seven account_info fields are all required. A
            // missing one throws here, before anything is stored, and control goes to the catch.
            payment = jObj.getJSONArray("payment");
            invoice = jObj.getJSONArray("invoice");
            account_info = jObj.getJSONObject("account_info");
            zad_user_info = jObj.getJSONObject("zad_users");
            String fullname = account_info.getString("fullname");
            String username = account_info.getString("username");
            String phone = account_info.getString("phone");
            String mobile = account_info.getString("mobile");
            String email = account_info.getString("email");
            String balance = account_info.getString("balance");
            String secret_code = account_info.getString("secret_code");
            // Payments and invoices are saved as raw JSON text and are also parsed into the
            // in-memory lists.
            SharedPrefManager.getmInstance(getApplicationContext()).setAccountPayment(payment.toString());
            fillPayment(payment);
            SharedPrefManager.getmInstance(getApplicationContext()).setAccountInvoice(invoice.toString());
            fillInvoice(invoice);
            SharedPrefManager.getmInstance(getApplicationContext()).setZadUserInfo(zad_user_info.toString());
            SharedPrefManager.getmInstance(getApplicationContext()).setAccountInfo(fullname, username, mobile,phone,email, balance,secret_code);

            if(!balance.equals("null")){
                // Only reached when balance is not the text "null". It is parsed as a BigDecimal,
                // so "1500000" is shown as "1,500,000" under the US locale and "1500.5" as
                // "1,500.5".
                balance_text.setText(this.getResources().getString(R.string.balance) + NumberFormat.getNumberInstance(Locale.US).format(new BigDecimal(balance)));
            }else{
                // org.json getString returns the text "null" for a JSON null, so a null balance is
                // shown as zero.
                balance_text.setText(this.getResources().getString(R.string.balance) + " 0 ");
            }
            // Read back after setZadUserInfo, so the grid and the click positions follow the list
            // from the reply just stored.
            zadUsers = SharedPrefManager.getmInstance(this).getZadUserList();

            if(zadUsers.size()==0){
                gridView.setVisibility(View.GONE);
                no_user.setVisibility(View.VISIBLE);
            }else{
                gridView.setVisibility(View.VISIBLE);
                no_user.setVisibility(View.GONE);
                adapter = new ZadUserAdapter(this, R.layout.zad_user_list_grid, zadUsers);
                gridView.setAdapter(adapter);
            }

            hideDialog();
        } catch (Exception e) {
            // Reached on a missing key, before anything is stored. It is also reached on a
            // non-numeric balance, after storing, when BigDecimal throws. The exception text is
            // shown in front of the message.
            hideDialog();
            Toast.makeText(getApplicationContext(), ""+e+"حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
            Log.d("Financial", e.toString());
            e.printStackTrace();
        }
    }

    private void deleteZadUser(final String zad_user_id) {
        showDialog();
        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        final String account_id = account.getUserId();
        final String token = account.getToken();
        String URL = "https://app.isp-service.example/ws/account/deleteZadUser";
        Map<String, String> params = new HashMap<>();
        // The same three values go in the JSON body and, through getHeaders below, as request
        // headers.
        params.put("zad_user_id", zad_user_id);
        params.put("account_id", account_id);
        params.put("token", token);

        JSONObject jsonBody = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jObj = new JSONObject(String.valueOf(response));
                            // The reply must contain both status and msg, or the catch below runs.
                            String status = jObj.getString("status");
                            String msg = jObj.getString("msg");
                            // "failed" only shows msg. Any other status fetches the account again,
                            // so the grid is rebuilt from the server's current list.
                            if(status.equals("failed")){
                                hideDialog();
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }else{
                                getAccountInfo();
                                hideDialog();
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            hideDialog();
                            Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
                            Log.d("login", e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("zad_user_id", zad_user_id);
                headers.put("account_id", account_id);
                headers.put("token", token);
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which gives false
        // here.
        return activeNetwork != null && activeNetwork.isConnected();
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow behaves exactly like Back.
        onBackPressed();
        return true;
    }
    public void alertNotification(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("رسالة جديدة")
                .setMessage(msg)
                .setIcon(R.drawable.zad_logo_new)
                .setPositiveButton("حسناً", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The OK button only closes the dialog. The message itself is not kept
                        // anywhere here.
                        dialog.cancel();
                    }
                }).show();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // register GCM registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
        // Without extras, every resume refreshes from the server when online. With extras, only a
        // "refresh" value of "1" triggers a fetch, and it does so even offline, where the error
        // listener reports the failure.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String refresh = extras.getString("refresh");
            if (refresh != null) {
                if (refresh.equals("1")) {
                    showDialog();
                    getAccountInfo();
                }
            }
        } else {
            if (isConnected()) {
                getAccountInfo();
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregistering first means no broadcast can open a dialog while the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

}
