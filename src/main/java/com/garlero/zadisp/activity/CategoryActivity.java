/*
 * Runs the account's home screen: a set of card buttons that open other screens, and a horizontal
 * list of zad users that first shows the list cached in SharedPrefManager and then the list from
 * the server. getAccountInfo posts the account id and token, and response parses payments,
 * invoices, account details and zad users, stores them through SharedPrefManager and rebuilds the
 * list adapter. A click on a card saves that user as the selected one and opens MainActivity; a
 * long click asks for confirmation and calls deleteZadUser, whose success starts getAccountInfo
 * again. One ProgressDialog, shown and hidden through showDialog and hideDialog, covers the
 * requests. A local broadcast receiver, registered in onResume and removed in onPause, shows
 * incoming messages with alertNotification.
 */
package com.garlero.zadisp.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garlero.zadisp.R;
import com.garlero.zadisp.adapter.ZadUserCardAdapter;
import com.garlero.zadisp.helper.Account;
import com.garlero.zadisp.helper.Invoice;
import com.garlero.zadisp.helper.Message;
import com.garlero.zadisp.helper.Payment;
import com.garlero.zadisp.helper.SharedPrefManager;
import com.garlero.zadisp.helper.ZadUser;
import com.garlero.zadisp.helper.ZadIspApplication;
import com.garlero.zadisp.oldFiles.TestActivity;
import com.garlero.zadisp.utils.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Filled by fillPayment and fillInvoice from each server response, with one entry added for
     * each item of the payment and invoice arrays.
     */
    ArrayList<Payment> payment_array = new ArrayList<>();
    ArrayList<Invoice> invoice_array = new ArrayList<>();
    String account_id, token_key;
    /**
     * Message text and its date, taken from the launching intent or from the saved state; the
     * start-up message dialog is shown only when both are non-null.
     */
    String msg, msgDate;
    /**
     * These parsed server values are static, so every instance of this screen shares them. That
     * includes the new instance that my_accounts_btn starts, and whichever response arrives last
     * overwrites them.
     */
    static JSONObject account_info, zad_user_info;
    static JSONArray invoice, payment;
    /**
     * ws_version comes from the server's version field and app_version from SharedPrefManager;
     * response shows the update dialog only when ws_version is strictly larger.
     */
    static int ws_version, app_version;
    CardView profile_btn, message_btn, my_accounts_btn, buy_service_btn, invoice_btn, payment_record_btn, add_user_button;
    RecyclerView user_recycle;
    Bundle extras;
    ZadUserCardAdapter adapter;
    /**
     * Holds the cached list at start and the list re-read after each good response. The card click
     * handlers read this field when the click happens, so a position always indexes whichever list
     * is current then.
     */
    ArrayList<ZadUser> zadUsers;
    String zad_user_id, zad_user_name, zad_user_phone_no;
    FloatingActionButton fab, help_btn;
    /**
     * Created in onCreate before any request is made; showDialog and hideDialog dereference it, so
     * neither may be called before that point.
     */
    ProgressDialog progressDialog;
    String refresh;
    // date for message
    String formattedDate;
    Date currentTime;
    /**
     * Built near the end of onCreate; onResume registers it and onPause removes it, so messages
     * only pop up while this screen is in front.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String messageData, notificationTitle, notificationMessage;
    Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // The stored account supplies the token here and the user id for both requests, and it is
        // dereferenced a few lines below, so a stored account must exist before this screen opens.
        account = SharedPrefManager.getmInstance(this).getAccount();
        zadUsers = SharedPrefManager.getmInstance(CategoryActivity.this).getZadUserList();
        Bundle mbundle = getIntent().getExtras();
        final Message notification = new Message();
        // The launch extras may be null here (no extras at all), and they are handed to
        // Message.storeMessage as they are.
        notification.storeMessage(mbundle);
        token_key = account.getToken();
        // Stores 300 as the app version on every create, so response always compares the server's
        // version against 300.
        SharedPrefManager.getmInstance(getApplicationContext()).setVersion(300);
        // On a fresh start the id and message come from the intent extras, and all three stay null
        // when there are none. After recreation they are read back from the saved-state bundle and
        // cast to String.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                account_id = null;
                msg = null;
                msgDate = null;
            } else {
                account_id = extras.getString("account_id");
                msg = extras.getString("msg");
                msgDate = extras.getString("msgDate");
            }
        } else {
            account_id = (String) savedInstanceState.getSerializable("account_id");
            msg = (String) savedInstanceState.getSerializable("msg");
            msgDate = (String) savedInstanceState.getSerializable("msgDate");
        }
        // A message needs both its text and its date before the dialog is shown; a text without a
        // date is ignored.
        if (msg != null && msgDate != null) {
            alertNotification(msg);
        }
        profile_btn = (CardView) findViewById(R.id.profile_btn);
        message_btn = (CardView) findViewById(R.id.message_btn);
        my_accounts_btn = (CardView) findViewById(R.id.my_accounts_btn);
        buy_service_btn = (CardView) findViewById(R.id.buy_service_btn);
        invoice_btn = (CardView) findViewById(R.id.invoice_btn);
        payment_record_btn = (CardView) findViewById(R.id.payment_record_btn);
        user_recycle = (RecyclerView) findViewById(R.id.user_recycle);
        add_user_button = (CardView) findViewById(R.id.add_user_button);
        /**
         *  Get Data from web service
         */
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false); // blocks UI while data is being fetched
        progressDialog.setMessage("يرجى الانتظار...");
        progressDialog.setTitle("جلب البيانات");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner is shown before the connectivity check below. Each offline branch dismisses
        // it straight away, and online the response or error handler of getAccountInfo dismisses
        // it.
        showDialog();
        fab = (FloatingActionButton) findViewById(R.id.refresh_btn);
        help_btn = (FloatingActionButton) findViewById(R.id.help_btn);
        /**
         *  add button to invoke webservice to reget info
         */
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The spinner is shown before connectivity is known. If offline, it is dismissed
                // and a toast is shown; if online, the showDialog inside getAccountInfo does
                // nothing because the dialog is already showing.
                showDialog();
                if (isConnected()) {
                    getAccountInfo();
                } else {
                    hideDialog();
                    Toast.makeText(getApplicationContext(), "يرجى التأكد من الاتصال بالانترنت", Toast.LENGTH_LONG).show();
                }
            }
        });
        help_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CategoryActivity.this, WelcomeActivity.class);
                myIntent.putExtra("category", "1");
                CategoryActivity.this.startActivity(myIntent);
            }
        });

        /**
         * Get Data for Zad User List
         */
        if (!isConnected()) {
            if (zadUsers.isEmpty()) {
                hideDialog();
                Toast.makeText(getApplicationContext(), "يرجى الاتصال بالانترنت", Toast.LENGTH_LONG).show();
            } else if (zadUsers.size() == 0){
                hideDialog();
                user_recycle.setVisibility(View.GONE);
            }
            else {
                hideDialog();
                user_recycle.setVisibility(View.VISIBLE);
                // This offline adapter works from the cached zadUsers list only. response will
                // replace it the next time a request succeeds, for example after the refresh
                // button.
                adapter = new ZadUserCardAdapter(
                        CategoryActivity.this,
                        zadUsers,
                        new ZadUserCardAdapter.ClickListener() {
                            public void onClickListener(View v, int position) {
                                // Saves the chosen user's id, name and phone through
                                // SharedPrefManager before starting MainActivity, so the selection
                                // is already stored when that screen starts.
                                ZadUser zadUser = zadUsers.get(position);
                                zad_user_id = zadUser.getZadUserId();
                                zad_user_name = zadUser.getZadUserName();
                                zad_user_phone_no = zadUser.getZadUserPhoneNo();
                                SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserId(zad_user_id);
                                SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserName(zad_user_name);
                                SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserPhoneNo(zad_user_phone_no);
                                Intent myIntent = new Intent(CategoryActivity.this, MainActivity.class);
                                CategoryActivity.this.startActivity(myIntent);
                            }

                            @Override
                            public void onLongClickListener(View v, final int position) {
                                // A deletion needs confirmation first; "No" only dismisses the
                                // dialog, and the list is left as it is.
                                AlertDialog.Builder builder = new AlertDialog.Builder(CategoryActivity.this);
                                builder.setTitle("تنبيه !!");
                                builder.setMessage("هل أنت متأكد من حذف الاشتراك ؟؟");
                                builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ZadUser zadUser = zadUsers.get(position);
                                        // The delete request uses getZadISPUserId, not the
                                        // getZadUserId value that a plain click stores as the
                                        // selection.
                                        zad_user_id = zadUser.getZadISPUserId();
                                        deleteZadUser(zad_user_id);
                                    }

                                });
                                builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.show();
                            }
                        });
                // The cards scroll sideways in a single row; the default item animator animates
                // changes to them.
                user_recycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                user_recycle.setItemAnimator(new DefaultItemAnimator());
                user_recycle.setAdapter(adapter);
            }
        } else {
            // Online, all three branches call getAccountInfo. They differ only in whether the
            // cached list is shown while the request is pending.
            if (zadUsers.equals("{}")) {
                getAccountInfo();
            } else if (zadUsers.size() == 0){
                getAccountInfo();
            } else {
                // The request starts first, and the cached cards are shown at once; when the
                // response arrives, response builds a new adapter from the fresh list and swaps it
                // in.
                getAccountInfo();
                user_recycle.setVisibility(View.VISIBLE);
                // Same click and long-click handling as the offline adapter, but over the cached
                // list shown while the server reply is awaited.
                adapter = new ZadUserCardAdapter(
                        CategoryActivity.this,
                        zadUsers,
                        new ZadUserCardAdapter.ClickListener() {
                            public void onClickListener(View v, int position) {
                                ZadUser zadUser = zadUsers.get(position);
                                zad_user_id = zadUser.getZadUserId();
                                zad_user_name = zadUser.getZadUserName();
                                zad_user_phone_no = zadUser.getZadUserPhoneNo();
                                SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserId(zad_user_id);
                                SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserName(zad_user_name);
                                SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserPhoneNo(zad_user_phone_no);
                                Intent myIntent = new Intent(CategoryActivity.this, MainActivity.class);
                                CategoryActivity.this.startActivity(myIntent);
                            }

                            @Override
                            public void onLongClickListener(View v, final int position) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CategoryActivity.this);
                                builder.setTitle("تنبيه !!");
                                builder.setMessage("هل أنت متأكد من حذف الاشتراك ؟؟");
                                builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ZadUser zadUser = zadUsers.get(position);
                                        zad_user_id = zadUser.getZadISPUserId();
                                        deleteZadUser(zad_user_id);
                                    }

                                });
                                builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.show();
                            }
                        });
                user_recycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                user_recycle.setItemAnimator(new DefaultItemAnimator());
                user_recycle.setAdapter(adapter);
                hideDialog();
            }
        }

        add_user_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // startActivity does not wait for the new screen, so the spinner is shown and
                // hidden within the same click.
                showDialog();
                Intent myIntent = new Intent(CategoryActivity.this, AddZadUserActivity.class);
                CategoryActivity.this.startActivity(myIntent);
                hideDialog();
            }
        });

        profile_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CategoryActivity.this, ProfileActivity.class);
                CategoryActivity.this.startActivity(myIntent);
            }
        });


        my_accounts_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens a new instance of this same screen on top, which runs onCreate again and
                // sends its own account request.
                Intent myIntent = new Intent(CategoryActivity.this, CategoryActivity.class);
                CategoryActivity.this.startActivity(myIntent);
            }
        });
        buy_service_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CategoryActivity.this, TestActivity.class);
                CategoryActivity.this.startActivity(myIntent);
            }
        });
        invoice_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CategoryActivity.this, InvoiceActivity.class);
                CategoryActivity.this.startActivity(myIntent);
            }
        });

        payment_record_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent myIntent = new Intent(CategoryActivity.this, PaymentActivity.class);
                CategoryActivity.this.startActivity(myIntent);
            }
        });


        message_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CategoryActivity.this, MessageActivity.class);
                CategoryActivity.this.startActivity(myIntent);
            }
        });


        // On a fresh start only, a refresh extra of exactly "1" asks for another fetch. Online,
        // this is a second request on top of the one started above; a rotation does not repeat it.
        extras = getIntent().getExtras();
        if (savedInstanceState == null) {

            if (extras != null) {

                refresh = extras.getString("refresh");
                if (refresh != null) {
                    if (refresh.equals("1")) {
                        getAccountInfo();
                    }
                }
            }
        }

        // This gives a two-line string: the date after a leading space, then the 12-hour time
        // with its AM/PM marker, so an afternoon time reads like "02:05  PM".
        SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd\nhh:mm  a");
        // Taken once, when the screen is created; formattedDate is not updated afterwards.
        currentTime = Calendar.getInstance().getTime();
        formattedDate = sdf.format(currentTime.getTime());
        // Register local broadcast
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = notification.listenMessageReceive(context, intent);
                if(!message.isEmpty()){
                    alertNotification(message);
                }
            }
        };

        // Logs only whether a registration id is stored, never the id itself.
        displayFirebaseRegId();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This posts account_id and token_key as a JSON body on the app's one RequestQueue. On
     * success response() hides the spinner, and on a network error the error listener does.
     */
    private void getAccountInfo() {
        // Safe to call while the spinner is already showing, because showDialog checks isShowing
        // first.
        showDialog();
        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        String msg_url = "https://app.isp-portal.example/ws/account/getaccountinfo";
        // This local account_id shadows the field. The id sent always comes from the stored
        // account, not from the launch extras or the saved state.
        String account_id = account.getUserId();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account_id", account_id);
        params.put("token_key", token_key);
        // The params map becomes the JSON request body, for example
        // {"account_id":"12","token_key":"abc"}; the response is handed whole to response.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                msg_url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        response(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers; for this request the credentials travel only in the JSON body.
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        // Starts with a 10-second timeout and allows two retries after the first attempt. With
        // Volley's rule that each retry adds timeout times multiplier, the waits are 10, 20 and 40
        // seconds, and only then does the error listener run.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                2,
                1.0f));
        requestQueue.add(request);
    }

    public void response(JSONObject response) {
        try {
            // The reply is turned into text and parsed again into a separate object. If any
            // required key is missing, a JSONException drops straight to the catch below.
            JSONObject object = new JSONObject(response + "");
            // parse account data
            payment = object.getJSONArray("payment");
            invoice = object.getJSONArray("invoice");
            account_info = object.getJSONObject("account_info");
            zad_user_info = object.getJSONObject("zad_users");
            // get Account version from ws and app version from shared
            ws_version = Integer.parseInt(object.getString("version"));
            app_version = SharedPrefManager.getmInstance(this).getVersion();
            // With the stored value fixed at 300 by onCreate, a server version of "301" opens the
            // update dialog, while "300" or "299" does not.
            if (ws_version > app_version) {
                /**
                 * Alert user to check for new version
                 **/
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("تنبيه !!");
                builder.setMessage("نسخة التطبيق لديك قديمة يرجى تحديث التطبيق لتتمكن من المتابعة");
                builder.setPositiveButton("تحديث", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Tries the store app's market link first and falls back to the
                            // store's web page when no app handles it. In both cases the screen is
                            // finished and the process exits.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            CategoryActivity.this.finish();
                            System.exit(0);
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            CategoryActivity.this.finish();
                            System.exit(0);
                        }
                    }

                });
                // Closing the update dialog also finishes the screen and ends the process, so the
                // user cannot keep using an older version.
                builder.setNegativeButton("اغلاق", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CategoryActivity.this.finish();
                        System.exit(0);
                    }
                });
                builder.show();
            }
            // The update dialog does not stop this method. The reply is still parsed and stored
            // while the dialog is on screen.
            String fullname = account_info.getString("fullname");
            String username = account_info.getString("username");
            String phone = account_info.getString("phone");
            String mobile = account_info.getString("mobile");
            String email = account_info.getString("email");
            String balance = account_info.getString("balance");
            String secret_code = account_info.getString("secret_code");
            // org.json returns a JSON null read through getString as the text "null", so a missing
            // balance is stored as "0" instead.
            if (balance.equals("null")) {
                balance = "0";
            }
            // Payments and invoices are stored as raw JSON text through SharedPrefManager and also
            // parsed into the in-memory arrays.
            SharedPrefManager.getmInstance(getApplicationContext()).setAccountPayment(payment.toString());
            fillPayment(payment);
            SharedPrefManager.getmInstance(getApplicationContext()).setAccountInvoice(invoice.toString());
            fillInvoice(invoice);
            SharedPrefManager.getmInstance(getApplicationContext()).setZadUserInfo(zad_user_info.toString());
            SharedPrefManager.getmInstance(getApplicationContext()).setAccountInfo(fullname, username, mobile, phone, email, balance, secret_code);
            // The list is re-read only after setZadUserInfo has stored the new zad_users object,
            // so the cards rebuilt below follow this response.
            zadUsers = SharedPrefManager.getmInstance(CategoryActivity.this).getZadUserList();
            user_recycle.setVisibility(View.VISIBLE);
            // A new adapter built from the fresh list replaces whichever adapter onCreate
            // installed, whether cached or offline.
            adapter = new ZadUserCardAdapter(
                    CategoryActivity.this,
                    zadUsers,
                    new ZadUserCardAdapter.ClickListener() {
                        public void onClickListener(View v, int position) {
                            ZadUser zadUser = zadUsers.get(position);
                            zad_user_id = zadUser.getZadUserId();
                            zad_user_name = zadUser.getZadUserName();
                            zad_user_phone_no = zadUser.getZadUserPhoneNo();
                            SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserId(zad_user_id);
                            SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserName(zad_user_name);
                            SharedPrefManager.getmInstance(getApplicationContext()).setSelectedZadUserPhoneNo(zad_user_phone_no);
                            Intent myIntent = new Intent(CategoryActivity.this, MainActivity.class);
                            CategoryActivity.this.startActivity(myIntent);
                        }

                        @Override
                        public void onLongClickListener(View v, final int position) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(CategoryActivity.this);
                            builder.setTitle("تنبيه !!");
                            builder.setMessage("هل أنت متأكد من حذف الاشتراك ؟؟");
                            builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position is looked up in zadUsers only when "Yes" is
                                    // pressed, so it refers to the list held at that moment.
                                    ZadUser zadUser = zadUsers.get(position);
                                    zad_user_id = zadUser.getZadISPUserId();
                                    deleteZadUser(zad_user_id);
                                }

                            });
                            builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }
                    });
            user_recycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            user_recycle.setItemAnimator(new DefaultItemAnimator());
            user_recycle.setAdapter(adapter);
            hideDialog();
        } catch (Exception ex) {
            hideDialog();
            Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
            Log.d("Financial", ex.toString());
            ex.printStackTrace();
        }
    }

    public void fillPayment(JSONArray payment_item) {
        try {
            // Each item must contain all eight keys. The first bad item stops the loop, and items
            // added before it stay in payment_array.
            for (int i = 0; i < payment_item.length(); i++) {
                JSONObject pay = (JSONObject) payment_item.get(i);
                Payment payment = new Payment(pay.getString("id"), pay.getString("account_id"), pay.getString("bank_id"), pay.getString("bank_name"), pay.getString("amount"), pay.getString("transfer_no"), pay.getString("payment_date"), pay.getString("status"));
                payment_array.add(payment);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void fillInvoice(JSONArray invoices) {
        try {
            // Each item must contain all eight keys. The first bad item stops the loop, and items
            // added before it stay in invoice_array.
            for (int i = 0; i < invoices.length(); i++) {
                JSONObject invo = (JSONObject) invoices.get(i);
                Invoice invoice = new Invoice(invo.getString("id"), invo.getString("account_id"), invo.getString("service_id"), invo.getString("order_id"), invo.getString("description"), invo.getString("entry_date"), invo.getString("price"), invo.getString("fee"));
                invoice_array.add(invoice);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The isShowing checks make repeated show and hide calls harmless; overlapping requests share
     * this one spinner.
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
     * Uses the platform AlertDialog, not the support one used elsewhere; the single button just
     * cancels the dialog.
     */
    public void alertNotification(String notification) {

        new android.app.AlertDialog.Builder(this)
                .setTitle("رسالة جديدة")
                .setMessage(notification)
                .setIcon(R.drawable.zad_logo_new)
                .setPositiveButton("حسناً", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Firebase things
     */
    private void displayFirebaseRegId() {
        // Reads from the private "zadisp-isp" preferences file, and a missing regId gives null.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("zadisp-isp", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + (regId != null ? "set" : "null"));

    }

    /* Register for local broadcast */
    @Override
    protected void onResume() {
        super.onResume();
        // register Local broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // unregisterReceiver removes the receiver from both filters registered in onResume, so one
        // call balances both registrations.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    public boolean isConnected() {
        // Returns true only when an active network exists and reports itself connected; with no
        // active network, getActiveNetworkInfo returns null and the result is false.
        ConnectivityManager connMgr = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    private void deleteZadUser(final String zad_user_id) {
        showDialog();
        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        String url = "https://app.isp-portal.example/ws/account/deleteZadUser";
        // The id and token are read again from the stored account here and captured as finals for
        // use in getHeaders.
        final String account_id = account.getUserId();
        final String token = account.getToken();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zad_user_id", zad_user_id);
        params.put("account_id", account_id);
        params.put("token", token);
        // The same three values go in the JSON body and again in the headers below. The reply must
        // contain status and msg, and the server's msg is shown to the user in both outcomes.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject object = new JSONObject(response + "");
                            String status = object.getString("status");
                            String msg = object.getString("msg");
                            // Only the exact status "failed" counts as failure; any other status
                            // is treated as a successful deletion.
                            if (status.equals("failed")) {
                                hideDialog();
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            } else {
                                // After a successful deletion the account is fetched again, so the
                                // card list is rebuilt from the server's current zad users.
                                getAccountInfo();
                                hideDialog();
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            hideDialog();
                            Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
                            Log.d("login", ex.toString());
                            ex.printStackTrace();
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
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Header names match the body keys, for example a zad_user_id header carrying the
                // same id as the body.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("zad_user_id", zad_user_id);
                headers.put("account_id", account_id);
                headers.put("token", token);
                return headers;
            }
        };
        requestQueue.add(request);
    }
}
