/*
 * Holds a batch of suggested-friend entries as Serializable beans: a count plus a list of Item,
 * each Item holding post, author, photo and engagement fields behind plain getters and setters. No
 * accessor copies or checks anything, so lists and arrays are shared by reference and nulls pass
 * straight through. itemsNum is stored apart from items, and nothing keeps it equal to the list
 * size. Field and accessor names keep their snake_case form, e.g. getUser_nick.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class SuggestedFriendsV2 implements Serializable {
    /**
     * Explicit version id, so Java serialization does not derive one from the class shape and old
     * streams still load after compatible field changes, with new fields left at defaults.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Set on its own and never computed from items; callers must keep the two in step if they rely
     * on both.
     */
    private int itemsNum;
    /**
     * Null until setItems is called; the getter hands out the same list, so changes through it
     * affect this object.
     */
    private List<Item> items;

    public int getItemsNum() {
        return itemsNum;
    }

    public void setItemsNum(int itemsNum) {
        this.itemsNum = itemsNum;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * Static nested class, so it holds no reference to an enclosing instance and serializes on its
     * own.
     */
    public static class Item implements Serializable {
        /**
         * Own version id, separate from the outer class, for the same reason.
         */
        private static final long serialVersionUID = 1L;
        private String body;
        /**
         * Boolean flags default to false and counters to 0 until set.
         */
        private boolean has_comment;
        private boolean is_like;
        private String source_url;
        private boolean source_is_nfc;
        private String source_name;
        private int num_comments;
        private boolean is_post;
        private String post_id;
        private String post_parent_id;
        /**
         * Kept as text; nothing here parses it.
         */
        private String created_on;
        private int num_likes;
        private boolean user_is_celeb;
        private String user_nick;
        private String user_id;
        private boolean user_is_page;
        private String user_avatar;
        private String photo_color;
        private String photo_url;
        private String photo_id;
        /**
         * Stored and returned as the same array, with no length check.
         */
        private int[] photo_size;
        private String type;
        private int like_type;
        private boolean is_private;
        private String meta_reason;
        /**
         * Not transient, so StatusesShow must itself be Serializable for an Item to serialize.
         */
        private StatusesShow statusesShow;

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public boolean isHas_comment() {
            return has_comment;
        }

        public void setHas_comment(boolean has_comment) {
            this.has_comment = has_comment;
        }

        public boolean isIs_like() {
            return is_like;
        }

        public void setIs_like(boolean is_like) {
            this.is_like = is_like;
        }

        public String getSource_url() {
            return source_url;
        }

        public void setSource_url(String source_url) {
            this.source_url = source_url;
        }

        public boolean isSource_is_nfc() {
            return source_is_nfc;
        }

        public void setSource_is_nfc(boolean source_is_nfc) {
            this.source_is_nfc = source_is_nfc;
        }

        public String getSource_name() {
            return source_name;
        }

        public void setSource_name(String source_name) {
            this.source_name = source_name;
        }

        public int getNum_comments() {
            return num_comments;
        }

        public void setNum_comments(int num_comments) {
            this.num_comments = num_comments;
        }

        public boolean isIs_post() {
            return is_post;
        }

        public void setIs_post(boolean is_post) {
            this.is_post = is_post;
        }

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        public String getPost_parent_id() {
            return post_parent_id;
        }

        public void setPost_parent_id(String post_parent_id) {
            this.post_parent_id = post_parent_id;
        }

        public String getCreated_on() {
            return created_on;
        }

        public void setCreated_on(String created_on) {
            this.created_on = created_on;
        }

        public int getNum_likes() {
            return num_likes;
        }

        public void setNum_likes(int num_likes) {
            this.num_likes = num_likes;
        }

        public boolean isUser_is_celeb() {
            return user_is_celeb;
        }

        public void setUser_is_celeb(boolean user_is_celeb) {
            this.user_is_celeb = user_is_celeb;
        }

        public String getUser_nick() {
            return user_nick;
        }

        public void setUser_nick(String user_nick) {
            this.user_nick = user_nick;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public boolean isUser_is_page() {
            return user_is_page;
        }

        public void setUser_is_page(boolean user_is_page) {
            this.user_is_page = user_is_page;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }

        public String getPhoto_color() {
            return photo_color;
        }

        public void setPhoto_color(String photo_color) {
            this.photo_color = photo_color;
        }

        public String getPhoto_url() {
            return photo_url;
        }

        public void setPhoto_url(String photo_url) {
            this.photo_url = photo_url;
        }

        public String getPhoto_id() {
            return photo_id;
        }

        public void setPhoto_id(String photo_id) {
            this.photo_id = photo_id;
        }

        /**
         * Returns the internal array; writes to it change this item.
         */
        public int[] getPhoto_size() {
            return photo_size;
        }

        /**
         * Keeps the caller's array rather than a copy.
         */
        public void setPhoto_size(int[] photo_size) {
            this.photo_size = photo_size;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getLike_type() {
            return like_type;
        }

        public void setLike_type(int like_type) {
            this.like_type = like_type;
        }

        public boolean isIs_private() {
            return is_private;
        }

        public void setIs_private(boolean is_private) {
            this.is_private = is_private;
        }

        public String getMeta_reason() {
            return meta_reason;
        }

        public void setMeta_reason(String meta_reason) {
            this.meta_reason = meta_reason;
        }

        public StatusesShow getStatusesShow() {
            return statusesShow;
        }

        /**
         * Accepts null; nothing here checks the value.
         */
        public void setStatusesShow(StatusesShow statusesShow) {
            this.statusesShow = statusesShow;
        }

    }
}
