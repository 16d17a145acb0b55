/*
 * Parses the friends block of an explore entry: a declared num_items count plus an items array,
 * each element becoming a FriendItem that holds a check-in count and a User.
 */
package com.taldenix.android.explorer.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friend implements Serializable {

    private static final long serialVersionUID = 6053243243019657973L;
    List<FriendItem> items = new LinkedList<FriendItem>();
    int num_items;

    public static class FriendItem implements Serializable {

        private static final long serialVersionUID = 3498796642437584382L;
        public User user;
        public int checkin_num;

        /**
         * Both checkin_num and user are required; either one missing throws JSONException.
         */
        FriendItem(JSONObject json) throws JSONException {
            checkin_num = json.getInt("checkin_num");
            user = new User(json.getJSONObject("user"));
        }

    }

    public Friend(JSONObject json) throws JSONException {
        // num_items is stored as sent and not compared with the array length, so the two can
        // differ.
        num_items = json.getInt("num_items");
        JSONArray itemArray = json.getJSONArray("items");
        for (int i = 0; i < itemArray.length(); i++) {
            FriendItem item = new FriendItem(itemArray.getJSONObject(i));
            items.add(item);
        }
    }

    public List<FriendItem> getItems() {
        return items;
    }

    public int getNum_items() {
        return num_items;
    }
}
