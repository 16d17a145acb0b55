/*
 * One badge category with an int id, a name and its BadgesSummaryChildren entries, where the list
 * is typed as ArrayList and is stored and returned by reference.
 */
package com.taldenix.android.nativeapp.model;

import java.util.ArrayList;

/**
 * 徽章分类汇总
 */
public class BadgesSummary {

	private int id;
	private String name;
	private ArrayList<BadgesSummaryChildren> bscList;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<BadgesSummaryChildren> getBscList() {
		return bscList;
	}

	public void setBscList(ArrayList<BadgesSummaryChildren> bscList) {
		this.bscList = bscList;
	}
}
