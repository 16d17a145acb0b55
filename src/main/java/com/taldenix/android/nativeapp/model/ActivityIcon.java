/*
 * Serializable icon entry holding an id, a title, an order number, two image URL strings and a
 * selection color. setActivityIcon fills the images and turns a color string into an int, and
 * getUrls hands both URLs to a caller's collection.
 */
package com.taldenix.android.nativeapp.model;

import android.graphics.Color;

import java.io.Serializable;
import java.util.Collection;

public class ActivityIcon implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String id;
    private String text_CN; //名字标题 
    private int order; //排序号
    private String big;
    private String small;
    private int color_sel;
    
    /**
     * Shared mutable static, never read or written inside this class.
     */
    public static int DENSITY;
    
    /**
     * Appends big and then small to the caller's collection, null included when unset. A Set would
     * keep one copy if both are equal.
     */
    public void getUrls(Collection<String> urls){
		urls.add(this.big);
		urls.add(this.small);
	}
	
	public ActivityIcon(){
	}
	
	public ActivityIcon(String id, String text_CN, int order){
		this.id = id;
		this.text_CN = text_CN;
		this.order = order;
	}
	
	/**
	 * The URLs are assigned before parsing. If Color.parseColor rejects the string with
	 * IllegalArgumentException, big and small are already updated but color_sel keeps its old
	 * value. For example, "#FF0000" parses to 0xFFFF0000.
	 */
	public void setActivityIcon(String big, String small, String color_selected){
		this.big = big;
		this.small = small;
		this.color_sel = Color.parseColor(color_selected);
	}

	public String getId() {
		return id;
	}

	public String getText_CN() {
		return text_CN;
	}

	public int getOrder() {
		return order;
	}

	public void setText_CN(String text_CN) {
		this.text_CN = text_CN;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public int getColor_sel() {
		return color_sel;
	}

	public void setColor_sel(int color_sel) {
		this.color_sel = color_sel;
	}

}
