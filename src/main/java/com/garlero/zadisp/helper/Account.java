/*
 * Holds an account's token and user id, fixed at construction and read through getters; getToken
 * supplies the token_key for ticket requests.
 */
package com.garlero.zadisp.helper;

import java.util.ArrayList;

public class Account {

    private String user_id;
    public ArrayList<Account> users;
    private String token_key;

    public Account(String token_key, String user_id )
    {
        this.token_key = token_key;
        this.user_id = user_id;
        this.users = new ArrayList<>();
    }
    public String getToken() {
        return token_key;
    }

    public String getUserId() {
        return user_id;
    }

}
