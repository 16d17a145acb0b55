/*
 * Holds a user's public profile parsed from JSON: nickname, id, avatar string and two flags. All
 * five keys are required. The constructor throws JSONException on the first missing key, so the
 * caller never receives a partial object.
 */
package com.taldenix.android.explorer.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    private static final long serialVersionUID = 5649044658613801601L;
    boolean is_celeb;
    String nick;
    String id;
    boolean is_page;
    String avatar;

    public User(JSONObject jsonObject) throws JSONException {
        is_celeb = jsonObject.getBoolean("is_celeb");
        nick = jsonObject.getString("nick");
        id = jsonObject.getString("id");
        is_page = jsonObject.getBoolean("is_page");
        avatar = jsonObject.getString("avatar");
    }

    public boolean isIs_celeb() {
        return is_celeb;
    }

    public String getNick() {
        return nick;
    }

    public String getId() {
        return id;
    }

    public boolean isIs_page() {
        return is_page;
    }

    public String getAvatar() {
        return avatar;
    }
}
