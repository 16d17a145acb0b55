/*
 * Serializable wrapper holding a list of UserCheckinCity and a separate num_items count; the two
 * are set independently, so num_items need not equal the list's size.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class UserCheckinCitySet implements Serializable {

	private static final long serialVersionUID = -8436648719238512167L;
	private List<UserCheckinCity> cityList;
	private int num_items;

	public List<UserCheckinCity> getCityList() {
		return cityList;
	}

	public void setCityList(List<UserCheckinCity> cityList) {
		this.cityList = cityList;
	}

	public int getNum_items() {
		return num_items;
	}

	public void setNum_items(int num_items) {
		this.num_items = num_items;
	}

}
