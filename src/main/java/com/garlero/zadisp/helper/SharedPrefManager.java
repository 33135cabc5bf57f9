/*
 * Keeps the app's login state, account details, per-user JSON records and small settings in one
 * private SharedPreferences file, behind a lazily created singleton. The login methods write a
 * token and user id, isLoggedIn and getUser or getAccount read them back, and logout clears the
 * whole file and sends the app to the login screen. Zad user entries live in one JSON object keyed
 * by user id; the selected id picks which entry getZadUserInfo reads and setUserInfo rewrites, so
 * it must be set first. Financial records, login records and tickets are each a JSON object whose
 * values are the raw JSON text saved per user id.
 */
package com.garlero.zadisp.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.garlero.zadisp.activity.LoginActivity;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefManager {

    /**
     * Every key below lives in this one preferences file, so the clear in logout wipes all of them
     * together.
     */
    private static final String KEY_PREF_NAME = "com.garlero.zadisp";
    private static final String KEY_ZAD_USER_INFO = "zad_user_info";
    private static final String KEY_ACCOUNT_INFO = "account_info";
    private static final String KEY_TOKEN = "token_key";
    private static final String FULLNAME = "fullname";
    private static final String NAME = "name";
    private static final String MOBILE = "mobile";
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String BALANCE = "balance";
    private static final String SECURITY_CODE = "security_code";
    private static final String USERNAME = "username";
    private static final String FIRST_RUN = "first_run";
    private static final String ACCOUNT_USERNAME = "account_username";
    private static final String EXPIRE_DATE = "expire_date";
    private static final String USER_ID = "user_id";
    private static final String MOBILE_NUMBER = "mobile_number";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String SPEED = "speed";
    private static final String FINANCIAL_RECORD = "financial_record";
    private static final String LOGIN_RECORDS = "login_records";
    private static final String SESSION = "session";
    private static final String PAYMENT = "payment";
    private static final String SELECTED_ZAD_USER_ID = "selected_zad_user_id";
    private static final String SELECTED_ZAD_USER_NAME = "selected_zad_user_username";
    private static final String SELECTED_ZAD_USER_PHONE_NO = "selected_zad_user_phone_no";
    private static final String PKG_ID = "pkg_id";
    private static final String VERSION = "version";
    private static final String TICKETS = "tickets";
    private static final String MESSAGES = "messages";
    private static final String UPDATE_DATE = "updateDate";
    private static final String INVOICE = "invoice";
    /**
     * Static and set only by the constructor, so the Context passed to the first getmInstance call
     * is the one every later read and write uses for the rest of the process.
     */
    private static Context mContext;
    private static SharedPrefManager mInstance;

    private SharedPrefManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so two threads cannot each build an instance; once mInstance exists, the
     * context argument of later calls is ignored.
     */
    public static synchronized SharedPrefManager getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Writes the same two keys as userLogin, so whichever of the two runs last decides the stored
     * id and token.
     */
    public void accountLogin(String user_id, String tokenKey) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_ID, user_id);
        editor.putString(KEY_TOKEN, tokenKey);
        editor.apply();
    }

    public void setVersion(int version) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VERSION, version);
        editor.apply();
    }

    /**
     * Returns 0 until setVersion has stored a value.
     */
    public int getVersion() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(VERSION, 0);
    }

    public void setSession(String session) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SESSION, session);
        editor.apply();
    }

    /**
     * An unset session reads as the text "{}", so callers always get a string to parse rather than
     * null.
     */
    public String getSession() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SESSION, "{}");
    }

    public void setFirstRun(String status) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(FIRST_RUN, status);
        editor.apply();
    }

    /**
     * A never-set flag reads as "{}", not "1"; logout writes "1" again after clearing the file.
     */
    public String getFirstRun() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(FIRST_RUN, "{}");
    }

    /**
     * apply writes both keys in one batch, so readers never see a new id paired with the old
     * token.
     */
    public void userLogin(String user_id, String tokenKey) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_ID, user_id);
        editor.putString(KEY_TOKEN, tokenKey);
        editor.apply();
    }

    /**
     * check if user/account is/are logged in
     */
    public boolean isLoggedIn() {
        // Only the token's presence counts: any stored string, even an empty one, means logged in,
        // and after logout's clear this returns false.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_TOKEN, null) != null;
    }

    /**
     * get logged in user
     */
    public User getUser() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        // Both fields are null when nothing has been stored, so callers should check isLoggedIn
        // first.
        return new User(sharedPreferences.getString(KEY_TOKEN, null), sharedPreferences.getString(USER_ID, null));
    }

    /**
     * get logged in account
     */
    public Account getAccount() {
        // Built from the same two keys as getUser; only the wrapper type differs.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        return new Account(sharedPreferences.getString(KEY_TOKEN, null), sharedPreferences.getString(USER_ID, null));
    }

    /**
     * log out a user/account and redirect to loginPage
     */
    public void logout() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear in a single editor removes every key in the file, including the zad user list, the
        // records, the selection and the token.
        editor.clear();
        editor.apply();

        // NEW_TASK is needed because the start may come from a non-activity context, and
        // CLEAR_TASK drops the existing back stack so the user cannot go back into logged-in
        // screens.
        mContext.startActivity(new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Runs after the clear, so first_run ends as "1" rather than absent; swapping the order
        // would let the clear remove it again.
        SharedPrefManager.getmInstance(mContext).setFirstRun("1");
    }

    public ArrayList<ZadUser> getZadUserList() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        // The stored value is one JSON object whose keys are user ids and whose values are
        // objects, like {"5": {...}, "7": {...}}; the default "{}" yields an empty list.
        String json = sharedPreferences.getString(KEY_ZAD_USER_INFO, "{}");
        ArrayList<ZadUser> list = new ArrayList<ZadUser>();

        try {
            JSONObject jsonObjectAll = new JSONObject(json);
            // One ZadUser is added per top-level key, so the example with keys "5" and "7" yields
            // a list of two.
            Iterator keys = jsonObjectAll.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Each entry must be a JSON object holding all seven string fields read below; a
                // missing field throws JSONException and ends the loop.
                JSONObject jsonObject = (JSONObject) jsonObjectAll.get(key);

                list.add(new ZadUser(
                        jsonObject.getString("id"),
                        jsonObject.getString("username"),
                        jsonObject.getString("phone_no"),
                        jsonObject.getString("end_date"),
                        jsonObject.getString("pkg_id"),
                        jsonObject.getString("user_id"),
                        jsonObject.getString("acct_state")
                ));

            }
        } catch (JSONException e) {
            // On a parse error the list still holds the entries added before the failing one, so a
            // partial list can be returned.
            Log.d("getSchoolYearsList", e.getMessage());
        }
        return list;
    }

    /**
     * store zad users info as a json string
     * @param zadUserInfo
     */
    public void setZadUserInfo(String zadUserInfo) {
        // The whole id-keyed object is replaced, so entries that setUserInfo merged in earlier are
        // lost unless the new text carries them.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_ZAD_USER_INFO, zadUserInfo);
        editor.apply();
    }

    public void setAccountPayment(String payment) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PAYMENT, payment);
        editor.apply();
    }

    public String getAccountPayment() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        // Payment and invoice texts default to "[]", an empty JSON array, so callers can parse
        // them without a null check.
        return sharedPreferences.getString(PAYMENT, "[]");
    }

    public void setAccountInvoice(String payment) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(INVOICE, payment);
        editor.apply();
    }

    public String getAccountInvoice() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(INVOICE, "[]");
    }

    /**
     * set selected user id via its id
     * @param userId
     */
    public void setSelectedZadUserId(String userId) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SELECTED_ZAD_USER_ID, userId);
        editor.apply();
    }

    public String getSelectedZadUserId() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string until a user is selected; getZadUserInfo and setUserInfo both
        // key their lookup on this value.
        return sharedPreferences.getString(SELECTED_ZAD_USER_ID, "");
    }

    /**
     * set selected user's username
     * @param userName
     */
    public void setSelectedZadUserName(String userName) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SELECTED_ZAD_USER_NAME, userName);
        editor.apply();
    }

    public String getSelectedZadUserName() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SELECTED_ZAD_USER_NAME, "");
    }

    public void setSelectedZadUserPhoneNo(String phone_no) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SELECTED_ZAD_USER_PHONE_NO, phone_no);
        editor.apply();
    }

    public String getSelectedZadUserPhoneNo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SELECTED_ZAD_USER_PHONE_NO, "");
    }

    /**
     * get the selected zad user's info from the saved json
     * @return the info map, left empty if the selected id is not found
     */
    public Map getZadUserInfo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(KEY_ZAD_USER_INFO, "{}");

        // The capacity is only a starting size; the map grows if needed and holds nine entries
        // after a successful read.
        Map<String, String> map = new HashMap<>(9);

        try {
            JSONObject jsonObjectAll = new JSONObject(json);
            // Throws JSONException when no entry exists for the selected id, which sends control
            // to the catch with the map still empty.
            JSONObject jsonObject = jsonObjectAll.getJSONObject(getSelectedZadUserId());

            String fullname = jsonObject.getString("fullname");
            String phone_no = jsonObject.getString("phone_no");
            String username = jsonObject.getString("username");
            String expire_date = jsonObject.getString("end_date");
            String current_pkg = jsonObject.getString("current_pkg");
            String mobile_no = jsonObject.getString("mobile_no");
            String pkg_id = jsonObject.getString("pkg_id");
            String acctState = jsonObject.getString("acct_state");
            // All nine reads finish before any put, so the returned map is either complete or
            // empty, never half filled.
            JSONObject bandwidthInfo = jsonObject.getJSONObject("bandwidthInfo");

            map.put("fullname", fullname);
            map.put("username", username);
            map.put("end_date", expire_date);
            map.put("current_pkg", current_pkg);
            map.put("pkg_id", pkg_id);
            map.put("mobile_no", mobile_no);
            map.put("phone_no", phone_no);
            map.put("acct_state", acctState);
            map.put("bandwidthInfo", bandwidthInfo.toString());
        } catch (JSONException e) {
            Log.d("getExams", e.getMessage());
            // The Toast uses the application context, not mContext, and it shows the exception
            // text to the user.
            Toast.makeText(ZadIspApplication.getContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        return map;
    }

    /**
     * set the selected zad user's info into the saved json
     * @param name
     * @param username
     * @param expire_date
     * @param current_pkg
     * @param mobile_no
     * @param pkg_id
     * @param phone_no
     * @param acctState
     * @param bandwidthInfo
     */
    public void setUserInfo(String name, String username, String expire_date, String current_pkg, String mobile_no, String pkg_id, String phone_no, String acctState, JSONObject bandwidthInfo) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(KEY_ZAD_USER_INFO, "{}");

        try {
            JSONObject jsonObjectAll = new JSONObject(json);

            // The fields below are written over the old entry, in its place, so keys they do not
            // name, such as "id" and "user_id" that getZadUserList needs, are kept.
            JSONObject jsonObject = jsonObjectAll.optJSONObject(getSelectedZadUserId());
            if (jsonObject == null) jsonObject = new JSONObject();
            jsonObject.put("fullname", name);
            jsonObject.put("username", username);
            jsonObject.put("end_date", expire_date);
            jsonObject.put("current_pkg", current_pkg);
            jsonObject.put("pkg_id", pkg_id);
            jsonObject.put("mobile_no", mobile_no);
            jsonObject.put("phone_no", phone_no);
            jsonObject.put("acct_state", acctState);
            jsonObject.put("bandwidthInfo", bandwidthInfo);

            // The entry is stored under whatever id getSelectedZadUserId returns at this moment,
            // so setSelectedZadUserId must run before this method. If the stored text is not valid
            // JSON, the constructor above throws and nothing is written.
            jsonObjectAll.put(getSelectedZadUserId(), jsonObject);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_ZAD_USER_INFO, jsonObjectAll.toString());
            editor.apply();
        } catch (JSONException e) {
            Log.d("getExams", e.getMessage());
        }
    }

    /**
     * get logged in account/zad info
     */
    public Map getUserInfo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        // Any key never stored reads as null here, so the map always has seven keys but some
        // values may be null.
        String name = sharedPreferences.getString(NAME, null);
        String username = sharedPreferences.getString(USERNAME, null);
        String expire_date = sharedPreferences.getString(EXPIRE_DATE, null);
        String speed = sharedPreferences.getString(SPEED, null);
        String pkg_id = sharedPreferences.getString(PKG_ID, null);
        String mobile_number = sharedPreferences.getString(MOBILE_NUMBER, null);
        String phone_number = sharedPreferences.getString(PHONE_NUMBER, null);

        // Seven entries go in despite the capacity of six; the HashMap resizes as needed.
        Map<String, String> map = new HashMap<>(6);
        map.put(NAME, name);
        map.put(USERNAME, username);
        map.put(EXPIRE_DATE, expire_date);
        map.put(SPEED, speed);
        map.put(PKG_ID, pkg_id);
        map.put(MOBILE_NUMBER, mobile_number);
        map.put(PHONE_NUMBER, phone_number);
        return map;
    }

    /**
     * set account info into shared preferences
     * @param fullname
     * @param username
     * @param mobile
     * @param phone
     * @param email
     * @param balance
     * @param securityCode
     */
    public void setAccountInfo(String fullname, String username, String mobile, String phone, String email, String balance, String securityCode) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(FULLNAME, fullname);
        // The username goes under account_username, not username, so it stays apart from the
        // username key read by getUserInfo.
        editor.putString(ACCOUNT_USERNAME, username);
        editor.putString(MOBILE, mobile);
        editor.putString(PHONE, phone);
        editor.putString(EMAIL, email);
        editor.putString(BALANCE, balance);
        editor.putString(SECURITY_CODE, securityCode);
        editor.apply();
    }

    /**
     * get account info from shared preferences, balance formatted with grouping
     */
    public Map getAccountInfo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        String fullname = sharedPreferences.getString(FULLNAME, null);
        String username = sharedPreferences.getString(ACCOUNT_USERNAME, null);
        String mobile = sharedPreferences.getString(MOBILE, null);
        String phone = sharedPreferences.getString(PHONE, null);
        String email = sharedPreferences.getString(EMAIL, null);
        // The stored balance must be a number, whole or decimal, or BigDecimal throws. A missing
        // balance shows as "0".
        String balance = sharedPreferences.getString(BALANCE, "0");
        // Formats with US grouping and at most three fraction digits, for example "1234567.5"
        // becomes "1,234,567.5" and "12.34567" becomes "12.346".
        balance = NumberFormat.getNumberInstance(Locale.US).format(new BigDecimal(balance));
        String securityCode = sharedPreferences.getString(SECURITY_CODE, null);

        Map<String, String> map = new HashMap<>(7);
        map.put(FULLNAME, fullname);
        // Callers find the account username under the literal key "username", not under
        // account_username.
        map.put("username", username);
        map.put(MOBILE, mobile);
        map.put(PHONE, phone);
        map.put(EMAIL, email);
        map.put(BALANCE, balance);
        map.put(SECURITY_CODE, securityCode);
        return map;
    }

    public void setMessages(String messages) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MESSAGES, messages);
        editor.apply();
    }

    public String getMessages() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        // Returns the stored messages text unchanged, or "[]" when none has been saved.
        return sharedPreferences.getString(MESSAGES, "[]");
    }

    //storing users financial records. with key as user id
    //like: financial_record: {"1": {...}, "2": {...}}
    public void setFinancialRecord(String zad_user_id, String jsonString) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(FINANCIAL_RECORD, "{}");

        try {
            JSONObject jsonObjectAll = new JSONObject(json);

            // Either branch leaves exactly one entry for the id, because put alone also replaces
            // an existing key.
            if (jsonObjectAll.has(zad_user_id)) {
                jsonObjectAll.remove(zad_user_id);
                // The value is stored as a JSON string, not a nested object, so {"a":1} saved for
                // id "3" becomes {"3":"{\"a\":1}"} in the preferences file.
                jsonObjectAll.put(zad_user_id, jsonString);
            } else {
                jsonObjectAll.put(zad_user_id, jsonString);
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(FINANCIAL_RECORD, jsonObjectAll.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFinancialRecord(String zad_user_id) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        // Records for every user share this one object, so each save rewrites the whole
        // financial_record value.
        String json = sharedPreferences.getString(FINANCIAL_RECORD, "{}");
        String jsonString = "{}";

        try {
            JSONObject jsonObjectAll = new JSONObject(json);
            if (jsonObjectAll.has(zad_user_id)) {
                // toString on the stored string value returns the original text, so the earlier
                // example returns {"a":1} for id "3"; an unknown id or unreadable stored text
                // returns "{}".
                jsonString = jsonObjectAll.get(zad_user_id).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    //storing users login records. with key as user id
    //like: login_records: {"1": {...}, "2": {...}}
    public void setLoginRecords(String zad_user_id, String jsonString) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(LOGIN_RECORDS, "{}");

        try {
            JSONObject jsonObjectAll = new JSONObject(json);

            // Same replace-or-add step as setFinancialRecord; the login text is kept as a string
            // value under the user id.
            if (jsonObjectAll.has(zad_user_id)) {
                jsonObjectAll.remove(zad_user_id);
                jsonObjectAll.put(zad_user_id, jsonString);
            } else {
                jsonObjectAll.put(zad_user_id, jsonString);
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(LOGIN_RECORDS, jsonObjectAll.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLoginRecords(String zad_user_id) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(LOGIN_RECORDS, "{}");
        // "{}" is returned when the id has no entry or when the stored login_records text fails to
        // parse.
        String jsonString = "{}";

        try {
            JSONObject jsonObjectAll = new JSONObject(json);
            if (jsonObjectAll.has(zad_user_id)) {
                jsonString = jsonObjectAll.get(zad_user_id).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    //storing users tickets. with key as user id
    //like: tickets: {"1": {...}, "2": {...}}
    public void setTickets(String zad_user_id, String jsonString) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(TICKETS, "{}");

        try {
            JSONObject jsonObjectAll = new JSONObject(json);

            // Tickets follow the same per-id layout, for example tickets: {"3": "[...]"}, with
            // each value holding the text passed in.
            if (jsonObjectAll.has(zad_user_id)) {
                jsonObjectAll.remove(zad_user_id);
                jsonObjectAll.put(zad_user_id, jsonString);
            } else {
                jsonObjectAll.put(zad_user_id, jsonString);
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(TICKETS, jsonObjectAll.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTickets(String zad_user_id) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(TICKETS, "{}");
        // Like the other getters, this falls back to "{}" for an unknown id or an unreadable
        // stored object.
        String jsonString = "{}";

        try {
            JSONObject jsonObjectAll = new JSONObject(json);
            if (jsonObjectAll.has(zad_user_id)) {
                jsonString = jsonObjectAll.get(zad_user_id).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public void setUpdateDate(String update_date) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(UPDATE_DATE, update_date);
        editor.apply();
    }

    public Map<String, String> getUpdateDate() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        // An unset date reads as "[]", and the result is a one-entry map under "update_date",
        // never an empty map.
        String updateDate = sharedPreferences.getString(UPDATE_DATE, "[]");
        HashMap<String, String> info = new HashMap<>(1);
        info.put("update_date", updateDate);
        return info;
    }
}
