/*
 * Shows an internet subscriber's account summary and sends the user on to account actions. Stored
 * values from SharedPrefManager fill the labels and a quota arc as soon as the view is built. When
 * a network is available, getUserInfo posts to the account service, saves the reply, redraws the
 * arc and labels, and stamps the refresh time; onResume and swipe-to-refresh run the same refresh.
 * Card taps are refused while the stored acct_state is "0". Otherwise they open the ticket screen
 * or the map activity, or send renewal or info requests whose progress dialog the reply callbacks
 * close. Every request goes through the application's shared Volley queue and carries the selected
 * user id and the account token, both in the JSON body and as headers.
 */
package com.garlero.zadisp.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.shinelw.library.ColorArcProgressBar;
import com.garlero.zadisp.R;
import com.garlero.zadisp.activity.MapsActivity;
import com.garlero.zadisp.helper.Account;
import com.garlero.zadisp.helper.SharedPrefManager;
import com.garlero.zadisp.helper.User;
import com.garlero.zadisp.helper.ZadIspApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    // Store instance variables
    Account account = SharedPrefManager.getmInstance(ZadIspApplication.getContext()).getAccount();
    /**
     * These fields, and the three Maps below, are read once when the fragment object is
     * constructed, before any lifecycle callback runs; later methods use these snapshots without
     * reloading them.
     */
    User user = SharedPrefManager.getmInstance(getActivity()).getUser();
    SwipeRefreshLayout mySwipeRefreshLayout;
    TextView nameInput;
    TextView usernameInput;
    TextView expire_dateInput;
    TextView speedInput;
    TextView phone_numberInput;
    TextView mobile_numberInput;
    /**
     * Filled from the latest GetUserInfo reply and passed together to setUserInfo so the stored
     * copy matches what was received.
     */
    String fullname,phone_no,username,end_date,current_pkg,mobile_no,pkg_id,acct_state;
    JSONObject bandwidthInfo;
    /**
     * currentTime and formattedDate are overwritten on every refresh and on every successful
     * SendUserInfo, so they only ever hold the last timestamp.
     */
    Date currentTime;
    CardView renewAccount, openTicket,financialView ,posView;
    /**
     * update_date keeps the last refresh stamp under the key "update_date". zad_user_info supplies
     * acct_state, the title and the stored label values, so each key read from it must be present,
     * or toString throws NullPointerException.
     */
    final Map update_date = SharedPrefManager.getmInstance(getActivity()).getUpdateDate();
    final Map user_info = SharedPrefManager.getmInstance(getActivity()).getUserInfo();
    final Map zad_user_info = SharedPrefManager.getmInstance(getActivity()).getZadUserInfo();
    /**
     * zad_user is the selected account id, sent as user_id in the body and headers of all three
     * requests.
     */
    String formattedDate, zad_user  = SharedPrefManager.getmInstance(ZadIspApplication.getContext()).getSelectedZadUserId();
    ProgressDialog progressDialog;
    ColorArcProgressBar quota_bar;
    TextView updateDate;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public MainFragment() {

    }

    /**
     * The two strings travel in the arguments Bundle so they survive fragment recreation; onCreate
     * copies them into mParam1 and mParam2.
     */
    public static MainFragment newInstance(String param1, String param2) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // The activity title becomes the stored phone number; a missing phone_no key makes
        // toString throw before the view is returned.
        getActivity().setTitle(zad_user_info.get("phone_no").toString());
        // One non-cancelable spinner dialog is built per view and reused by both the renewal and
        // the info actions.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("يرجى الانتظار...");
        progressDialog.setTitle("جاري المتابعة ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        quota_bar = (ColorArcProgressBar)view.findViewById(R.id.quota_bar);
        updateDate = (TextView)view.findViewById(R.id.updateDate);
        nameInput = (TextView)view.findViewById(R.id.nameInput);
        usernameInput = (TextView)view.findViewById(R.id.usernameInput);
        expire_dateInput = (TextView)view.findViewById(R.id.expire_dateInput);
        speedInput = (TextView)view.findViewById(R.id.speedInput);
        mobile_numberInput = (TextView)view.findViewById(R.id.mobile_numberInput);
        phone_numberInput = (TextView)view.findViewById(R.id.phone_numberInput);

        // Stored values go in first so the screen is filled while offline and before any reply
        // arrives; this must follow the findViewById calls above because it writes to those views.
        getInfoFromStorage();

        // The stored stamp is shown only when the key exists and its value is not the literal text
        // "[]"; when online, the block below replaces it straight away.
        if (update_date.containsKey("update_date") && !"[]".equals(update_date.get("update_date"))) {
            getUpdateDateFromStorage();
        }
        // The stamp records when the request was sent, not when it succeeded, so a failed request
        // still replaces the shown and stored time. On first display onResume runs after this
        // method, so two GetUserInfo requests go out while connected.
        if(isConnected()) {
            getUserInfo();
            // The format puts the date on the first line and the 12-hour time with an AM/PM marker
            // on the second, with a leading space. It uses the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd\nhh:mm  a");
            currentTime = Calendar.getInstance().getTime();
            formattedDate = sdf.format(currentTime.getTime());
            updateDate.setText(formattedDate);
            SharedPrefManager.getmInstance(getActivity().getApplicationContext()).setUpdateDate(formattedDate);
        }

        if (user_info.containsKey("username")){
            user_info.get("username");
        }

        renewAccount = (CardView)view.findViewById(R.id.renewAccount);
        financialView = (CardView)view.findViewById(R.id.financialView);
        posView = (CardView)view.findViewById(R.id.posView);
        openTicket = (CardView)view.findViewById(R.id.openTicket);

        // This listener is set on three cards, but renewAccount and financialView get their own
        // listeners further down, and setOnClickListener replaces the earlier one, so only
        // openTicket keeps this listener.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // acct_state "0" blocks every card action: the tap ends with a long toast and
                // nothing else runs.
                if (zad_user_info.get("acct_state").toString().equals("0"))
                {
                    Toast.makeText(getActivity().getApplicationContext(),"حسابك ملغى ولا يمكنك المتابعة",Toast.LENGTH_LONG).show();
                    return;
                }
                Fragment fragment = null;

                // View.findViewById returns the view itself when its own id matches, so this test
                // holds only for the openTicket card.
                if (v == v.findViewById(R.id.openTicket))
                {
                    fragment = new NewTicketFragment();

                }
                android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_place, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        };
        renewAccount.setOnClickListener(clickListener);
        openTicket.setOnClickListener(clickListener);
        financialView.setOnClickListener(clickListener);

        // Starting the map also finishes the host activity, so Back from the map does not come
        // back to this screen.
        view.findViewById(R.id.posView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zad_user_info.get("acct_state").toString().equals("0"))
                {
                    Toast.makeText(getActivity().getApplicationContext(),"حسابك ملغى ولا يمكنك المتابعة",Toast.LENGTH_LONG).show();
                    return;
                }
                else {
                    Intent it = new Intent(getActivity(), MapsActivity.class);
                    startActivity(it);
                    getActivity().finish();
                }
            }
        });

        view.findViewById(R.id.financialView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zad_user_info.get("acct_state").toString().equals("0"))
                {
                    Toast.makeText(getActivity().getApplicationContext(),"حسابك ملغى ولا يمكنك المتابعة",Toast.LENGTH_LONG).show();
                    return;
                }
                else {
                    // The dialog opens before the request is queued; each SendUserInfo callback
                    // path closes it, except the early return taken when the fragment is detached.
                    showDialog();
                    SendUserInfo();
                }
            }
        });

        // renew users account
        view.findViewById(R.id.renewAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zad_user_info.get("acct_state").toString().equals("0"))
                {
                    Toast.makeText(getActivity().getApplicationContext(),"حسابك ملغى ولا يمكنك المتابعة",Toast.LENGTH_LONG).show();
                    return;
                }
                // Renewal checks connectivity before sending and shows a toast instead when
                // offline; the info card sends without this check.
                if (isConnected()) {
                    showDialog();
                    ExtendUserAccount();
                } else Toast.makeText(getActivity().getApplicationContext(), "يرجى الاتصال بالانترنت", Toast.LENGTH_LONG).show();
            }
        });

        // Swipe refresh repeats the online path from onCreateView, without the connectivity check;
        // both getUserInfo callbacks stop the refresh spinner.
        mySwipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserInfo();
                SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd\nhh:mm  a");
                currentTime = Calendar.getInstance().getTime();
                formattedDate = sdf.format(currentTime.getTime());
                updateDate.setText(formattedDate);
                SharedPrefManager.getmInstance(getActivity().getApplicationContext()).setUpdateDate(formattedDate);
            }
        });
       return view;
    }

    /**
     * Forwards the Uri only when a listener is set; onDetach clears mListener so nothing is called
     * after detachment.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs each time the fragment comes back to the foreground and refreshes the data and the
     * stamp when a network is available.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isConnected()) {
            getUserInfo();
            SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd\nhh:mm  a");
            currentTime = Calendar.getInstance().getTime();
            formattedDate = sdf.format(currentTime.getTime());
            updateDate.setText(formattedDate);
            SharedPrefManager.getmInstance(getActivity().getApplicationContext()).setUpdateDate(formattedDate);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Posts user_id, token_key and an empty lastlogin to GetUserInfo. On success the listener
     * saves the fields, redraws the arc, fills the labels and stops the spinner. A missing key or
     * a malformed value in the reply throws inside the try and ends in the error toast instead.
     */
    private void getUserInfo() {

        // The app's one RequestQueue is shared by every call.
        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        SharedPrefManager.getmInstance(this.getActivity().getApplicationContext()).getUser();
        Map params = new HashMap();
        params.put("user_id", zad_user);
        params.put("token_key", account.getToken());
        params.put("lastlogin", "");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.provider.example/ws/user/GetUserInfo", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can come after the screen has closed; the fragment is then detached.
                        if (getActivity() == null) return;
                        JSONObject obj = null;
                        try {
                            // The reply is reparsed from its text into a separate object, and all
                            // reads below use that copy.
                            obj = new JSONObject(String.valueOf(response));

                            Log.d("responsesss", String.valueOf(response));

                            fullname = obj.getString("fullname");
                            phone_no = obj.getString("phone_no");
                            username = obj.getString("username");
                            end_date = obj.getString("end_date");
                            current_pkg = obj.getString("current_pkg");
                            mobile_no = obj.getString("mobile_no");
                            pkg_id = obj.getString("pkg_id");
                            acct_state = obj.getString("acct_state");
                            // bandwidthInfo must be a JSON object; a missing key or a plain string
                            // throws JSONException here, before anything is saved or shown.
                            bandwidthInfo = obj.getJSONObject("bandwidthInfo");

                            Log.d("userId",zad_user);

                            //Saving user info
                            SharedPrefManager.getmInstance(getActivity().getApplicationContext()).
                                    setUserInfo(fullname,username,end_date,current_pkg,mobile_no,pkg_id,phone_no,acct_state,bandwidthInfo);

                            // getBandwidthInfo reads the bandwidth data back through
                            // SharedPrefManager rather than from obj, so it has to run after the
                            // save above to reflect this reply.
                            getBandwidthInfo();

                            nameInput.setText(obj.getString("fullname"));
                            usernameInput.setText(obj.getString("username"));
                            expire_dateInput.setText(obj.getString("end_date"));
                            speedInput.setText(obj.getString("current_pkg"));
                            mobile_numberInput.setText(obj.getString("mobile_no"));
                            phone_numberInput.setText(obj.getString("phone_no"));
                            // The spinner is stopped on success, on a parse failure and on a
                            // network error.
                            mySwipeRefreshLayout.setRefreshing(false);

                        } catch (Exception ex) {
                            mySwipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity().getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
                            Log.d("login", ex.toString());
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                mySwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity().getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        }) {

            // Volley calls getHeaders while building the request, so the same credentials also go
            // out as HTTP headers alongside the JSON body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", zad_user);
                params.put("token_key", account.getToken());
                params.put("lastlogin", "");
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fills the arc and the labels from stored data only, with no network call. All values come
     * from the zad_user_info snapshot taken at construction, except the arc, which
     * getBandwidthInfo reads from SharedPrefManager again.
     */
    public void getInfoFromStorage(){

        //set bandwidth data
        getBandwidthInfo();

        nameInput.setText(zad_user_info.get("fullname").toString());
        usernameInput.setText(zad_user_info.get("username").toString());
        expire_dateInput.setText(zad_user_info.get("end_date").toString());
        speedInput.setText(zad_user_info.get("current_pkg").toString());
        mobile_numberInput.setText(zad_user_info.get("mobile_no").toString());
        phone_numberInput.setText(zad_user_info.get("phone_no").toString());
    }

    /**
     * Posts user_id and token_key to ExtendUserAccount and reports the outcome in a toast. Callers
     * open the dialog first, and each callback path closes it unless the fragment has been
     * detached.
     */
    private void ExtendUserAccount() {

        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        SharedPrefManager.getmInstance(this.getActivity().getApplicationContext()).getUser();
        Map params = new HashMap();
        params.put("user_id", zad_user);
        params.put("token_key", account.getToken());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.provider.example/ws/user/ExtendUserAccount", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(String.valueOf(response));
                            String msg = obj.getString("msg");
                            // Android's getString returns "null" for a JSON null, so a null msg
                            // and the literal text "null" both take the extended branch. "account
                            // is normal!" gets its own toast, and any other text is shown exactly
                            // as the server sent it.
                            if (msg.equals("null")) {
                                hideDialog();
                                Toast.makeText(getActivity().getApplicationContext(), "تم تمديد الحساب", Toast.LENGTH_LONG).show();
                            } else if (msg.equals("account is normal!")) {
                                hideDialog();
                                Toast.makeText(getActivity().getApplicationContext(),"الحساب فعال",Toast.LENGTH_LONG).show();

                            } else {
                                hideDialog();
                                Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            hideDialog();
                            Toast.makeText(getActivity().getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
                            Log.d("login", ex.toString());
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                hideDialog();
                Toast.makeText(getActivity().getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", zad_user);
                params.put("token_key", account.getToken());
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the credentials to SendUserInfo. When status is "success", the server's msg is added
     * to the stored message list with a timestamp and shown in an alert dialog; any other status
     * shows msg in a toast.
     */
    private void SendUserInfo() {

        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        SharedPrefManager.getmInstance(this.getActivity().getApplicationContext()).getUser();
        Map params = new HashMap();
        params.put("user_id", zad_user);
        params.put("token_key", account.getToken());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.provider.example/ws/user/SendUserInfo", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        JSONObject obj = null;
                        try {
                           obj = new JSONObject(String.valueOf(response));
                            String msg = obj.getString("msg");
                            String status = obj.getString("status");
                            JSONObject json = new JSONObject();

                            //Saving Messages
                            try {
                                if (status.equals("success"))
                                {
                                    hideDialog();

                                    // The same two-line date format as the refresh stamp is used,
                                    // so stored message dates read like the update time on screen.
                                    SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd\nhh:mm  a");
                                    currentTime = Calendar.getInstance().getTime();
                                    formattedDate = sdf.format(currentTime.getTime());

                                    json.put("msg", msg);
                                    json.put("msgDate",formattedDate);
                                    String messages = SharedPrefManager.getmInstance(getActivity().getApplicationContext()).getMessages();
                                    // The stored messages text must parse as a JSON array. If it
                                    // does not, the inner catch closes the dialog with no toast,
                                    // and nothing is saved or shown. For example, a stored "[]"
                                    // becomes a one-element array holding {"msg":...,
                                    // "msgDate":...}.
                                    JSONArray arr = new JSONArray(messages);
                                    arr.put(json);
                                    SharedPrefManager.getmInstance(getActivity().getApplicationContext()).setMessages(arr.toString());
                                    alertNotification(msg);
                                }
                                else {
                                    hideDialog();
                                    Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                hideDialog();
                                e.printStackTrace();
                            }

                        } catch (Exception ex) {
                            hideDialog();
                            Toast.makeText(getActivity().getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
                            Log.d("login", ex.toString());
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;

                hideDialog();
                Toast.makeText(getActivity().getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", zad_user);
                params.put("token_key", account.getToken());
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Returns true only when an active network exists and reports connected; getActiveNetworkInfo
     * returns null when there is none. The fragment must be attached, because getActivity() is
     * dereferenced.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) this.getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * The isShowing checks make a repeated show or dismiss do nothing, so a second tap or callback
     * cannot stack or double-dismiss the dialog.
     */
    private void showDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The caller checks that the key exists; without that check, get returns null and toString
     * throws.
     */
    private void getUpdateDateFromStorage(){
       updateDate.setText(update_date.get("update_date").toString());
    }

    /**
     * The server's msg comes first, followed by account details taken from the zad_user_info
     * snapshot made at construction, not from the latest GetUserInfo reply.
     */
    public void alertNotification(String msg){
        new AlertDialog.Builder(getActivity())
                .setTitle("معلومات الحساب")
                .setMessage(msg + "\n" + " يمكنك الاطلاع على الاعدادات في من خلال صفحة الاشعارات " + "\n" +getString(R.string.end_date) +
                        zad_user_info.get("end_date").toString() + "\n" +
                        getString(R.string.usernameView) + zad_user_info.get("username").toString() + "\n" +
                        getString(R.string.name) + zad_user_info.get("fullname").toString() + "\n" +
                        getString(R.string.speed) + zad_user_info.get("current_pkg").toString() + "\n" +
                        getString(R.string.mobile_date) + zad_user_info.get("mobile_no").toString() + "\n")
                .setIcon(R.drawable.zad_logo_new)
                .setPositiveButton("حسناً", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Reads bandwidthInfo from storage as text and parses it, then parses a second bandwidthInfo
     * object nested inside it, which holds the quota fields as numeric strings. For example,
     * addedQuota "10737418240" and usageQuota "2684354560" set the arc's maximum to 10.0 and its
     * current value to 2.5.
     */
    public void getBandwidthInfo(){
        try {
            //Update quota info
            Map count = SharedPrefManager.getmInstance(getActivity()).getZadUserInfo();
            JSONObject json_data = new JSONObject(String.valueOf(count.get("bandwidthInfo")));
            JSONObject json_data2 = new JSONObject(String.valueOf(json_data.get("bandwidthInfo")));
            // Only JSONException is caught here, so a NumberFormatException from these parses
            // passes up to the caller.
            long addedQuota = Long.parseLong(json_data2.getString("addedQuota"));
            long usageQuota = Long.parseLong(json_data2.getString("usageQuota"));
            // A float keeps about seven significant digits, which is enough for the two decimals
            // convertToGb keeps.
            final float balance = Long.parseLong(json_data2.getString("balance"));
            final float usage = usageQuota;
            final float added = addedQuota;

            convertToGb(usage);

            quota_bar.setMaxValues(convertToGb(added));
            quota_bar.setCurrentValues(convertToGb(usage));
            quota_bar.setHintSize(150);

            // is_extend "1" replaces the remaining-balance label with an extended-account label;
            // any other value shows the balance after convertToGb.
            if (json_data2.getString("is_extend").equals("1"))
                quota_bar.setUnit("حسابك ممدد ");
            else quota_bar.setUnit("المتبقي : " + convertToGb(balance));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides by 1073741824 (2^30) and rounds to two decimals using DecimalFormat's default
     * half-even rounding. Examples: 1610612736 gives 1.5, and 1234567890 gives 1.14978… which
     * formats as "1.15" and returns 1.15.
     */
    public float convertToGb(float value) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // A US-locale formatter keeps the decimal separator as '.', which Float.parseFloat needs.
        // The "#.##" pattern has no grouping, so values of 1000 or more are formatted without
        // commas.
        DecimalFormat decimalFormat2 = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
        decimalFormat2.applyPattern("#.##");
        float gb = value / 1073741824;
        return Float.parseFloat(decimalFormat2.format(gb));
    }
}
