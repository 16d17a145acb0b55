/*
 * Parses a tip from JSON: body text, flags, counters, a creation string, a mark, a Source and the
 * author User, each exposed through a getter.
 */
package com.taldenix.android.explorer.data;

import com.taldenix.android.nativeapp.model.Source;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tip implements Serializable {

    private static final long serialVersionUID = -1967470484023029320L;
    String body;
    boolean has_comment;
    boolean is_like;
    int num_comments;
    boolean is_post;
    String created_on;
    String mark;
    Source source;
    boolean is_great;
    int num_likes;
    User user;
    Photo photo;
    String id;
    String type;
    int like_type;

    /**
     * Every key read here is required except is_great, which optBoolean turns into false when
     * absent.
     */
    public Tip(JSONObject jsonObject) throws JSONException {
        body = jsonObject.getString("body");
        has_comment = jsonObject.getBoolean("has_comment");
        is_like = jsonObject.getBoolean("is_like");
        num_comments = jsonObject.getInt("num_comments");
        is_post = jsonObject.getBoolean("is_post");
        // created_on is kept as the raw string, with no date parsing.
        created_on = jsonObject.getString("created_on");
        mark = jsonObject.getString("mark");
        // source and user must be JSON objects; getJSONObject throws if either key is missing or
        // holds another type.
        source = new Source(jsonObject.getJSONObject("source"));
        is_great = jsonObject.optBoolean("is_great");
        num_likes = jsonObject.getInt("num_likes");
        user = new User(jsonObject.getJSONObject("user"));
    }

    public String getBody() {
        return body;
    }

    public boolean isHas_comment() {
        return has_comment;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public int getNum_comments() {
        return num_comments;
    }

    public boolean isIs_post() {
        return is_post;
    }

    public String getCreated_on() {
        return created_on;
    }

    public String getMark() {
        return mark;
    }

    public Source getSource() {
        return source;
    }

    public boolean isIs_great() {
        return is_great;
    }

    public int getNum_likes() {
        return num_likes;
    }

    public User getUser() {
        return user;
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getLike_type() {
        return like_type;
    }
}
