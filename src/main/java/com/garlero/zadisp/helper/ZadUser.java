/*
 * Stores one account's seven strings, each set once by the constructor and read only through
 * getters, with no validation or null checks.
 */
package com.garlero.zadisp.helper;

public class ZadUser {

    private String end_date, pkg_id, id, user_id, username, phone_no, acct_state;

    /**
     * Parameter order differs from field order: pass id, username, phone, end date, package id,
     * user id, then account state.
     */
    public ZadUser(String id, String username, String phone_no, String end_date, String pkg_id, String user_id, String acct_state) {
        this.id = id;
        this.username = username;
        this.phone_no = phone_no;
        this.end_date = end_date;
        this.pkg_id = pkg_id;
        this.user_id = user_id;
        this.acct_state = acct_state;
    }


    public String getZadUserId() {
        return id;
    }

    public String getZadISPUserId() {
        return user_id;
    }

    public String getZadUserName() {
        return username;
    }

    public String getZadUserPhoneNo() {
        return phone_no;
    }

    public String getZadUserEndDate() {
        return end_date;
    }

    public String getZadUserPkgId() {
        return pkg_id;
    }

    public String getAcctState() {
        return acct_state;
    }
}
