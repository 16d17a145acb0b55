/*
 * Builds one explore entry from a JSON object by handing same-named child objects to the Photo,
 * Tip, Reason, Location, Friend and More constructors. Reason and Location are required. The other
 * four are parsed only when present, so their getters return null otherwise. A JSONException from
 * any nested constructor propagates out, so one malformed child aborts the whole entry.
 */
package com.taldenix.android.explorer.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExploreItem implements Serializable {

    private static final long serialVersionUID = -3967694938858883313L;
    Photo photo;
    Tip tip;
    Reason reason;
    Location location;
    Friend friend;
    More more;

    public Photo getPhoto() {
        return photo;
    }

    public Tip getTip() {
        return tip;
    }

    public Reason getReason() {
        return reason;
    }

    public Location getLocation() {
        return location;
    }

    public Friend getFriend() {
        return friend;
    }

    public More getMore() {
        return more;
    }

    ExploreItem(JSONObject jsonObject) throws JSONException {

        // optJSONObject yields null both when the key is absent and when its value is not an
        // object, so either case leaves the field null instead of throwing.
        if (jsonObject.optJSONObject("photo") != null) {
            photo = new Photo(jsonObject.getJSONObject("photo"));
        }

        if (jsonObject.optJSONObject("tip") != null) {
            tip = new Tip(jsonObject.getJSONObject("tip"));
        }

        reason = new Reason(jsonObject.getJSONObject("reason"));

        location = new Location(jsonObject.getJSONObject("location"));

        if (jsonObject.optJSONObject("friend") != null) {
            friend = new Friend(jsonObject.getJSONObject("friend"));
        }

        if (jsonObject.optJSONObject("more") != null) {
            more = new More(jsonObject.optJSONObject("more"));
        }

    }
}
