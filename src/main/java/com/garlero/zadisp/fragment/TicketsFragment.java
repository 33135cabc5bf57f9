/*
 * Shows the selected user's support tickets in a list, loading them from the server or from a
 * per-user JSON cache kept by SharedPrefManager. getTickets posts the user id and token, writes a
 * non-empty result array to the cache, and then calls getTicketsFromStorage. That method parses
 * the cache, binds TicketsAdapter and opens TicketResponseFragment for a tapped row. onCreateView
 * picks the first load: any arguments force a fetch; otherwise the cache text '{}' means fetch
 * when online, and any other cache text is shown directly. onResume, pull-to-refresh and a refresh
 * argument of 1 fetch again, and both network listeners close the progress dialog and stop the
 * refresh spinner.
 */
package com.garlero.zadisp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garlero.zadisp.R;
import com.garlero.zadisp.adapter.TicketsAdapter;
import com.garlero.zadisp.helper.Account;
import com.garlero.zadisp.helper.SharedPrefManager;
import com.garlero.zadisp.helper.User;
import com.garlero.zadisp.helper.ZadIspApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TicketsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TicketsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    String ticketId;
    TextView noTickets;
    Bundle bundle;
    ListView listView;
    String idTicket;
    ProgressBar progressBarT;
    /**
     * These three values and shared are read once, when the fragment object is built, through the
     * application context. zad_user keys both the ticket cache and the request, so a user switched
     * later is not seen by an existing instance.
     */
    User user = SharedPrefManager.getmInstance(ZadIspApplication.getContext()).getUser();
    Account account = SharedPrefManager.getmInstance(ZadIspApplication.getContext()).getAccount();
    String zad_user = SharedPrefManager.getmInstance(ZadIspApplication.getContext()).getSelectedZadUserId();
    String created;
    /**
     * Rebuilt by each getTicketsFromStorage pass that parses; the adapter and the row click
     * handler both use it, so row position i maps straight to list.get(i).
     */
    ArrayList<JSONObject> list;
    String ticketSubject;
    SwipeRefreshLayout mySwipeRefreshLayout;
    Fragment fr;
    ProgressDialog progressDialog;
    /**
     * Copied from preferences in onCreateView only. onResume compares it with '{}', so the 'end'
     * written by onPause is not seen until the view is created again.
     */
    String session ;
    /**
     * Cached tickets as read at construction. onCreateView treats the exact text '{}' as no cache,
     * while getTicketsFromStorage reads the preference again instead of using this copy.
     */
    String shared = SharedPrefManager.getmInstance(ZadIspApplication.getContext()).getTickets(zad_user);


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TicketsFragment.
     */
    public static TicketsFragment newInstance(String param1, String param2) {
        // The arguments bundle set here is non-null, so a fragment made by this factory always
        // fetches from the network in onCreateView rather than showing the cache.
        TicketsFragment fragment = new TicketsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TicketsFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tickets, container, false);
        getActivity().setTitle("الشكاوى");
        progressBarT = (ProgressBar) v.findViewById(R.id.progressBarT);
        noTickets = (TextView) v.findViewById(R.id.noTickets);
        noTickets.setText("لا يوجد لديك شكاوي");
        // Built non-cancelable, so only hideDialog, called from each network listener after the
        // detached check, closes it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("يرجى الانتظار...");
        progressDialog.setTitle("جلب البيانات");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);



        bundle = getArguments();
        listView = (ListView)v.findViewById(R.id.tickets_list);
        mySwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);

          session = SharedPrefManager.getmInstance(getActivity()).getSession();
            // Arguments of any kind force a fetch without the connectivity check, so an offline
            // load ends in the error listener's toast.
            if (bundle != null){

                idTicket = bundle.getString("ticketId");

                showDialog(); getTickets();

            }
            else{
                // Without arguments the cache decides. '{}' means nothing is stored, so the
                // fragment fetches when online or shows a toast when not, leaving the list empty;
                // any other text is rendered with no request.
                if (shared.equals("{}")){

                    if (isConnected()) {
                        showDialog();
                        getTickets();

                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "يرجى الاتصال بالانترنت", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    getTicketsFromStorage();

                }
            }
       
        // Pull-to-refresh fetches without the dialog; the spinner is stopped by
        // setRefreshing(false) in every listener path past the detached check.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getTickets();

                    }
                }
        );

        // getInt yields 0 when the key is absent, so only an explicit refresh value of 1 forces
        // this fetch.
        Bundle refresh = getArguments();
        if (refresh != null) {
            int check = refresh.getInt("refresh");
            if (check == 1) {
                showDialog();
                getTickets();

            }
        }

        return v;
    }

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
     * Callback for passing interaction events from this fragment
     * to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sends user_id and token_key both as the JSON body and as headers, then acts on the
     * response's result string. The text '[]' shows the empty label, and any other array text is
     * stored and rendered from the cache. A JSON error or a network failure only closes the dialog
     * and spinner, with a toast for the network failure.
     */
    private void getTickets() {

        // Every call uses the app's one queue.
        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        String url = "https://app.example/ws/Ticket/GetAllTicketsWithResponsesJson";
        final Map<String, String> params = new HashMap<>();
        params.put("user_id", zad_user);
        params.put("token_key", account.getToken());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can come after the screen has closed; the fragment is then detached.
                        if (getActivity() == null) return;

                        try {
                            hideDialog();
                            // Parses a copy of the response text. getString below throws
                            // JSONException when result is missing, sending control to the catch
                            // with the views untouched.
                            JSONObject responseObj = new JSONObject(String.valueOf(response));
                            String result = responseObj.getString("result");
                            if (result.equals("[]")) {
                                // The empty list replaces the cached one too.
                                SharedPrefManager.getmInstance(getActivity().getApplicationContext()).setTickets(zad_user, result);
                                listView.setVisibility(View.GONE);
                                noTickets.setVisibility(View.VISIBLE);
                                mySwipeRefreshLayout.setRefreshing(false);

                            } else {


                                listView.setVisibility(View.VISIBLE);
                                noTickets.setVisibility(View.GONE);
                                // Parsing into a JSONArray before storing means only text that
                                // parses as an array reaches the cache; it is saved in toString
                                // form and then read back by getTicketsFromStorage.
                                JSONArray resultArray = new JSONArray(result);

                                Log.d("Tickets", String.valueOf(response));
                                Log.d("jsonObject", String.valueOf(responseObj));

                                SharedPrefManager.getmInstance(getActivity().getApplicationContext()).setTickets(zad_user, resultArray.toString());
                                getTicketsFromStorage();
                                mySwipeRefreshLayout.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            hideDialog();
                            mySwipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                hideDialog();
                mySwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity().getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        }) {
            // The headers repeat the body's user_id and token_key, read from the fields each time
            // Volley asks for headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("user_id", zad_user);
                headers.put("token_key", account.getToken());

                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Parses the cached text for zad_user as a JSON array. Text that is not an array, such as
     * '{}', throws before list is replaced and is only printed, so the previous adapter stays. For
     * example, onResume while offline with nothing cached reaches this path and shows nothing new.
     */
    private void getTicketsFromStorage() {

        try {

            String shared = SharedPrefManager.getmInstance(getActivity().getApplicationContext()).getTickets(zad_user);
            JSONArray sharedJsonArray = new JSONArray(shared);

            list = new ArrayList<>();
            ArrayList<String> ticketIdList = new ArrayList<>();

            for (int i = 0; i < sharedJsonArray.length(); i++) {
                JSONObject eachResult = sharedJsonArray.getJSONObject(i);
                list.add(eachResult);
                // Each entry must carry a ticketId string; an entry without one throws, and the
                // adapter is then not set for any row.
                ticketIdList.add(eachResult.getString("ticketId"));

            }

            TicketsAdapter tAdapter = new TicketsAdapter(getActivity(), R.layout.all_tickets_list, list);
            listView.setAdapter(tAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    try {
                        JSONObject jobject = list.get(i);


                        // If any of responses, ticketId, subject, created or status is missing,
                        // the call throws and the tap opens nothing.
                        String responses = jobject.getString("responses");
                        ticketId = jobject.getString("ticketId");
                        ticketSubject = jobject.getString("subject");
                        created = jobject.getString("created");
                        String state = jobject.getString("status");
                        TicketResponseFragment fragment = new TicketResponseFragment();
                        Bundle args = new Bundle();
                        args.putString("responses", responses);
                        args.putString("ticketId", ticketId);
                        args.putString("created", created);
                        args.putString("ticketSubject", ticketSubject);
                        args.putString("status", state);
                        fragment.setArguments(args);
                        // Replacing into fragment_place with a back-stack entry means Back returns
                        // here and rebuilds this view through onCreateView.
                        android.support.v4.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_place, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both helpers check isShowing first, so a fetch from pull-to-refresh, which never showed the
     * dialog, can still call hideDialog.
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
     * True only when an active network exists and reports connected. It needs an attached
     * activity, as it reaches the context through getActivity.
     */
    public boolean isConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Writes 'end' to the stored session on every pause; this instance's session field keeps its
     * old value.
     */
    @Override
    public void onPause() {
        SharedPrefManager.getmInstance(getActivity().getApplicationContext()).setSession("end");
        super.onPause();
    }
    /**
     * Any session other than '{}' refetches when online and falls back to the cache when offline;
     * '{}' always uses the cache. For example, session 'end' with a network shows the dialog and
     * fetches.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (!session.equals("{}"))
        {
            if (isConnected()) {
                showDialog();
                getTickets();

            } else {
                getTicketsFromStorage();
            }
        }
        else {
            getTicketsFromStorage();
        }
    }
}
