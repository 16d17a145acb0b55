/*
 * Carries the display data for one reward: identity and type, title and description, image fields,
 * a popup type, a link given by text, value and type, an analytics switch and an integer version.
 * Every accessor only stores or returns its field, so nothing is validated or defaulted beyond
 * Java's zero values.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 奖励model
 * 
 *
 */
public class Reward implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String type;

    private String title;
    private String description;

    private boolean useAnalytic;

    /**
     * Two image strings are kept, img_url and img_url_orig, and neither getter falls back to the
     * other when its field is null.
     */
    private String img_url;
    private String img_url_orig;
    private String img_color;
    /**
     * A raw int array with no enforced length; the setter keeps the caller's array and the getter
     * returns that same array, so writing into it changes this reward.
     */
    private int[] img_size;

    private String popupType;

    /**
     * link_text, link_value and link_type are independent strings; nothing here checks that they
     * are set together.
     */
    private String link_text;
    private String link_value;
    private String link_type;

    /**
     * Defaults to 0 when never set.
     */
    private int version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_color() {
        return img_color;
    }

    public void setImg_color(String img_color) {
        this.img_color = img_color;
    }

    public int[] getImg_size() {
        return img_size;
    }

    public void setImg_size(int[] img_size) {
        this.img_size = img_size;
    }

    public String getPopupType() {
        return popupType;
    }

    public void setPopupType(String popupType) {
        this.popupType = popupType;
    }

    public boolean isUseAnalytic() {
        return useAnalytic;
    }

    public void setUseAnalytic(boolean useAnalytic) {
        this.useAnalytic = useAnalytic;
    }

    public String getLink_text() {
        return link_text;
    }

    public void setLink_text(String link_text) {
        this.link_text = link_text;
    }

    public String getLink_value() {
        return link_value;
    }

    public void setLink_value(String link_value) {
        this.link_value = link_value;
    }

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getImg_url_orig() {
        return img_url_orig;
    }

    public void setImg_url_orig(String img_url_orig) {
        this.img_url_orig = img_url_orig;
    }
}
