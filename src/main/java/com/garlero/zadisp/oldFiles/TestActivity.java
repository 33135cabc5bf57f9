/*
 * Lets the user pick stored subscriber accounts, choose how many months to buy for each, see the
 * total cost and submit one purchase to a web service. onCreate loads the saved subscriber list
 * and the account balance, then getPackageId fires one price request per subscriber into pkgPrice.
 * A progress dialog stays up until the price_requests counter falls back to zero. The buy button
 * collects the ticked rows and their months from the adapter, calculate turns them into pkg_count,
 * and alertNotification asks for confirmation before buyPackage posts the order. pkgPrice,
 * pkg_count and the dialog are shared state between these steps and their network callbacks.
 */
package com.garlero.zadisp.oldFiles;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.garlero.zadisp.activity.SelectZadUserActivity;
import com.garlero.zadisp.helper.Account;
import com.garlero.zadisp.helper.SharedPrefManager;
import com.garlero.zadisp.helper.ZadUser;
import com.garlero.zadisp.helper.ZadIspApplication;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity {
    String zad_user_end_date, zad_user_phone_no;
    TextView total_price, total_amount_txt, no_user;
    TextView balance;
    Button buy_btn;
    /**
     * Maps each package id to its price as returned by the server. Entries arrive asynchronously,
     * one per answered request, and a package shared by several subscribers is stored once under
     * the same key.
     */
    JSONObject pkgPrice = new JSONObject();
    /**
     * Running total from the last calculate call. buyPackage sends this raw number as the amount,
     * so it must be recomputed right before confirming.
     */
    int pkg_count = 0;
    /**
     * Number of price requests still waiting for a response or an error. It goes up in
     * getPackagePrice and down in either listener, and the dialog hides when it reaches zero.
     */
    int price_requests = 0;
    ProgressDialog progressDialog;
    ListView accounts_list;
    ArrayList<ZadUser> zadUsers;
    AccountListAdapterTest adapter;
    /**
     * The stored account supplies the account_id that buyPackage sends with the purchase.
     */
    Account account = SharedPrefManager.getmInstance(this).getAccount();
    final Map user_info = SharedPrefManager.getmInstance(this).getAccountInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(" شراء خدمات ");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("يرجى الانتظار...");
        progressDialog.setTitle("جلب البيانات");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner is shown before anything loads and is dismissed by the price callbacks, or
        // at once by getPackageId when there is nothing to fetch.
        showDialog();
        balance = (TextView) findViewById(R.id.balance);
        total_price = (TextView) findViewById(R.id.total_price);
        no_user = (TextView) findViewById(R.id.no_user);
        total_amount_txt = (TextView) findViewById(R.id.total_amount_txt);
        buy_btn = (Button) findViewById(R.id.buy_btn);
        accounts_list = (ListView) findViewById(R.id.accounts_list);
        // pkg_count is still 0 here, so the total starts as "0".
        total_price.setText(NumberFormat.getNumberInstance(Locale.US).format(pkg_count));
        //zad user info
        zadUsers = SharedPrefManager.getmInstance(this).getZadUserList();
        // With no saved subscribers, the list, total and buy button are hidden and only the empty
        // message shows. No adapter is created in that case.
        if (zadUsers.size() ==0 ){
            accounts_list.setVisibility(View.GONE);
            total_price.setVisibility(View.GONE);
            total_amount_txt.setVisibility(View.GONE);
            buy_btn.setVisibility(View.GONE);
            no_user.setVisibility(View.VISIBLE);
        }else {
            accounts_list.setVisibility(View.VISIBLE);
            no_user.setVisibility(View.GONE);

            adapter = new AccountListAdapterTest(getApplicationContext(), R.layout.zad_user_list, zadUsers);
            accounts_list.setAdapter(adapter);
        }
        // A balance stored as the text "null" is shown as 0 instead of the literal word.
        if(!user_info.get("balance").toString().equals("null")) {
            balance.setText(user_info.get("balance").toString());
        }else{
            balance.setText(" 0 ");
        }
        getPackageId();
        buy_btn.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(final View view) {
                                            showDialog();
                                           final JSONArray array = new JSONArray();
                                           for (int i = 0; i < zadUsers.size(); i++) {
                                               // Row i of the adapter is ticked. Its check state
                                               // and month choice are looked up by list position
                                               // and by the subscriber's ISP user id respectively.
                                               if (adapter.mCheckStates.get(i)) {
                                                   JSONObject jsonObject = new JSONObject();
                                                   try {
                                                       // Each entry of the users array sent to the server
                                                       // has the keys id and month.
                                                       jsonObject.put("id", zadUsers.get(i).getZadISPUserId());
                                                       String s = zadUsers.get(i).getZadISPUserId();
                                                       // optString with a null fallback returns null only
                                                       // when no month was chosen for this subscriber. One
                                                       // ticked row without months aborts the whole
                                                       // purchase.
                                                       if (adapter.month_array.optString(s, null) == null) {
                                                           jsonObject.put("month", "");
                                                           hideDialog();
                                                           Toast.makeText(getApplicationContext(), "يرجى اختيار عدد الأشهر للحساب المراد شحنه", Toast.LENGTH_LONG).show();
                                                           return;
                                                       } else {
                                                           jsonObject.put("month", adapter.month_array.get(zadUsers.get(i).getZadISPUserId()));
                                                           hideDialog();
                                                       }
                                                   } catch (JSONException e) {
                                                       hideDialog();
                                                       e.printStackTrace();
                                                   }
                                                   array.put(jsonObject);
                                               }
                                           }
                                           // Nothing ticked means nothing to buy, so the request
                                           // is never built.
                                           if (array.length() == 0) {
                                               Toast.makeText(getApplicationContext(), "يرجى اختيار مشترك واحد على الاقل", Toast.LENGTH_LONG).show();
                                               hideDialog();
                                               return;
                                           } else{
                                               // The total is recomputed from the current ticks and
                                               // months, so the confirmation and the amount sent
                                               // both match the selection at click time.
                                               calculate();
                                               String t_p = total_price.getText().toString();
                                               // The formatted total is compared as text, so a 0
                                               // result from calculate, such as an unknown price,
                                               // blocks the confirmation dialog.
                                               if(t_p.equals("0")){
                                                    Toast.makeText(getApplicationContext(), "يرجى اختيار عدد الأشهر للحساب المراد شحنه", Toast.LENGTH_LONG).show();
                                               } else{
                                                   alertNotification(t_p, array);
                                               }

                                           }

                                       }

                                   }
        );


    }

    /**
     * Starts one price request per subscriber, in list order, without skipping repeated package
     * ids.
     */
    public void getPackageId (){
        String s;
        for(int i=0; i<zadUsers.size(); i++){
            s = zadUsers.get(i).getZadUserPkgId();
            getPackagePrice(s);
        }
        // With requests out, the dialog stays up until the last price has answered.
        if (price_requests == 0) hideDialog();
    }

    /**
     * Sums months times package price over ticked rows. For example, one row with month 3 and a
     * price of "1500" gives 3 * 1500 = 4500, which is shown as "4,500". Both values are read as
     * strings and parsed as int, so months stored as numbers or text both work.
     */
    public void calculate (){
        pkg_count = 0;
        for (int i = 0; i < zadUsers.size(); i++) {
           if (adapter.mCheckStates.get(i)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    String ct = "0";
                    // getString raises JSONException when the user id has no month entry, which
                    // sends control to the catch below rather than to this branch.
                    if (adapter.month_array.getString(zadUsers.get(i).getZadISPUserId()) == null) {
                        jsonObject.put("count", 0);
                         ct = String.valueOf(adapter.month_array.get(zadUsers.get(i).getZadISPUserId()));
                    } else {
                        jsonObject.put("count", adapter.month_array.get(zadUsers.get(i).getZadISPUserId()));
                         ct = String.valueOf(adapter.month_array.get(zadUsers.get(i).getZadISPUserId()));
                    }
                    String s = zadUsers.get(i).getZadUserPkgId();
                    // A package whose price request failed has no key in pkgPrice, so get throws
                    // and the catch resets the total.
                    String p = String.valueOf(pkgPrice.get(s));
                    pkg_count += Integer.parseInt(ct) * Integer.parseInt(p);
                } catch (JSONException e) {
                    // A price that never arrived leaves no total, so the purchase is refused.
                    pkg_count = 0;
                    e.printStackTrace();
                    break;
                }
            }
        }
        // The US number format adds grouping separators, so the display text differs from the raw
        // pkg_count that buyPackage sends.
        total_price.setText(NumberFormat.getNumberInstance(Locale.US).format(pkg_count));
    }

    /**
     * Posts the package id and stores the returned price in pkgPrice under that id. Callers rely
     * on the counter changes here to know when every price has answered.
     */
    private void getPackagePrice(final String pkg_id) {
        RequestQueue queue;
        String url = "https://app.provider.example/ws/bank/getPackagePrice";
        queue = ZadIspApplication.getRequestQueue();
        SharedPrefManager.getmInstance(getApplicationContext()).getUser();
        JSONObject params = new JSONObject();
        try {
            params.put("pkg_id", pkg_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject rootObject = new JSONObject();
        // Counted before queueing, so this request is included in the pending count until one of
        // its two listeners decrements it.
        price_requests++;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The counter is decremented before parsing, so a malformed reply still
                        // releases the dialog.
                        if (--price_requests == 0) hideDialog();
                        try {
                            // getString throws if the reply has no "price" key, which lands in the
                            // catch and shows the connection-problem toast without storing a
                            // price.
                            JSONObject obj = new JSONObject(String.valueOf(response));
                            String p = obj.getString("price");
                            // An empty price is stored as the number 0, so that package adds
                            // nothing to the total. Other prices are kept as the returned string.
                            if(p.isEmpty()) {
                                pkgPrice.put(pkg_id, 0);
                            }else {
                                pkgPrice.put(pkg_id, p);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى  لاحقا", Toast.LENGTH_LONG).show();
                            Log.d("login", e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failed requests also count down, so the dialog closes even if every price fails.
                if (--price_requests == 0) hideDialog();
                Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا",Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The package id is sent as a request header as well as in the JSON body.
                Map<String, String> params = new HashMap<>();
                params.put("pkg_id", pkg_id);
                return params;
            }
        };
        queue.add(jsonObjectRequest);
    }

    /**
     * Posts the total amount, the account id and the users array built by the buy button. On
     * success it opens the subscriber screen with a refresh flag; on any other status it shows the
     * server's message.
     */
    private void buyPackage(final JSONArray users) throws JSONException {
        RequestQueue queue;
        String url = "https://app.provider.example/ws/account/buyServices";
        queue = ZadIspApplication.getRequestQueue();
        SharedPrefManager.getmInstance(getApplicationContext()).getUser();
        // The amount is taken as the plain integer from calculate, for example "4500", not the
        // formatted "4,500" shown on screen.
        final String amount = String.valueOf(pkg_count);
        final String account_id = account.getUserId();
        JSONObject params = new JSONObject();
        params.put("amount",amount);
        params.put("account_id",account_id);
        params.put("users",users);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject obj = new JSONObject(String.valueOf(response));
                            String msg = obj.getString("msg");
                            String status = obj.getString("status");
                            // Only the exact status "success" counts as a completed purchase. Any
                            // other value is treated as a refusal, and its msg is shown.
                            if (status.equals("success")) {
                                hideDialog();
                                Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
                                Intent i = new Intent(TestActivity.this, SelectZadUserActivity.class);
                                // The refresh extra set to "1" is passed to SelectZadUserActivity
                                // after a successful purchase.
                                i.putExtra("refresh","1");
                                TestActivity.this.startActivity(i);
                            } else {
                                hideDialog();
                                Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            hideDialog();
                            Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا ", Toast.LENGTH_LONG).show();
                            Log.d("login", e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا",Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                // The users array is also sent as its JSON text in a header, alongside the amount.
                params.put("users", String.valueOf(users));
                return params;
            }
        };
        queue.add(jsonObjectRequest);
    }

    /**
     * The isShowing guards make showing an already visible dialog, or hiding a hidden one, do
     * nothing. This lets several callbacks call these methods in any order.
     */
    private void showDialog(){
        if(!progressDialog.isShowing()){
            progressDialog.show();}
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button. Returning true marks the navigation
        // as handled.
        onBackPressed();
        return true;
    }

    public void alertNotification (final String toBuyP, final JSONArray user){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("تأكيد");
        // The message shows the formatted total text passed in by the buy button handler.
        alertBuilder.setMessage("المبلغ المطلوب هو : " + toBuyP);
        alertBuilder.setIcon(R.drawable.zad_logo_new);
        String positiveText = "حسناً";
        alertBuilder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            showDialog();
                            // The purchase request is only sent from this positive button.
                            // Cancelling closes the dialog and sends nothing.
                            buyPackage(user);
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا ", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                });
        String negativeText = "الغاء";
        alertBuilder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();

    }
}
