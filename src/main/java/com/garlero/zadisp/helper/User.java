/*
 * Holds a token and user id that are fixed at construction, plus public profile strings that
 * callers assign directly and read back through getters.
 */
package com.garlero.zadisp.helper;

import java.util.ArrayList;

public class User {

    private String token_key;
    private String user_id;

    /**
     * These fields have no setters, so each stays null until code assigns it on the instance.
     */
    public String expire_date, name, speed, mobile_number, username;

    public User(String token_key, String user_id) {
        this.token_key = token_key;
        this.user_id = user_id;
        users = new ArrayList<>();
    }


    public ArrayList<User> users;

    public String getToken() {
        return token_key;
    }
    public String getUserId() {
        return user_id;
    }

    public String getName() {
        return name;
    }
    public String getUserName() {
        return username;
    }
    public String getExpireDate() {
        return expire_date;
    }
    public String getSpeed() {
        return speed;
    }
    public String getMobileNumber() {
        return mobile_number;
    }

    public void setName() {
    }
}
