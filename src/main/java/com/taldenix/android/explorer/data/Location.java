/*
 * Parses a venue summary from JSON into flags, text fields, a Venue.Geo position and a list of
 * VenueCategory objects, each exposed through a getter. Most keys are required and throw
 * JSONException when absent; dist and price are the only optional ones.
 */
package com.taldenix.android.explorer.data;

import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location implements Serializable {

    private static final long serialVersionUID = -7147992762086269610L;
    boolean has_surprise;
    String dist;
    String addr;
    int price;
    boolean has_event;
    String id;
    boolean can_follow;
    String name;
    Venue.Geo geo;
    int num_checkins_now;
    List<VenueCategory> categories = new LinkedList<VenueCategory>();

    public Location(JSONObject jsonObject) throws JSONException {
        has_surprise = jsonObject.getBoolean("has_surprise");
        // optString gives an empty string when dist is missing, and optInt below gives price 0, so
        // callers cannot tell a missing value from an empty or zero one.
        dist = jsonObject.optString("dist");
        addr = jsonObject.getString("addr");
        price = jsonObject.optInt("price");
        has_event = jsonObject.getBoolean("has_event");
        id = jsonObject.getString("id");
        can_follow = jsonObject.getBoolean("can_follow");
        name = jsonObject.getString("name");
        // The geo child must be a JSON object; getJSONObject throws if the key is missing or holds
        // another type.
        geo = new Venue.Geo(jsonObject.getJSONObject("geo"));
        num_checkins_now = jsonObject.getInt("num_checkins_now");
        // Categories keep the array order; an empty array yields an empty list, never null,
        // because the list is created with the field.
        JSONArray categoriesJson = jsonObject.getJSONArray("categories");
        for (int i = 0; i < categoriesJson.length(); i++) {
            VenueCategory category = new VenueCategory(categoriesJson.getJSONObject(i));
            categories.add(category);
        }
    }

    public boolean isHas_surprise() {
        return has_surprise;
    }

    public String getDist() {
        return dist;
    }

    public String getAddr() {
        return addr;
    }

    public int getPrice() {
        return price;
    }

    public boolean isHas_event() {
        return has_event;
    }

    public String getId() {
        return id;
    }

    public boolean isCan_follow() {
        return can_follow;
    }

    public String getName() {
        return name;
    }

    public Venue.Geo getGeo() {
        return geo;
    }

    public int getNum_checkins_now() {
        return num_checkins_now;
    }

    /**
     * Returns the internal list itself, so changes made by a caller are seen by every other holder
     * of this Location.
     */
    public List<VenueCategory> getCategories() {
        return categories;
    }
}
