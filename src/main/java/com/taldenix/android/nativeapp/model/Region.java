/*
 * Holds a region's id and name with its list of City entries, each carrying just an id and name;
 * both levels are serializable under fixed serialVersionUIDs.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 省份/地区，含下属城市列表
 */
public class Region implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * The city list is stored by reference and stays null until setCities runs.
	 */
	private List<City> cities;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}

	/**
	 * 城市
	 */
	public static class City implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * City ids are strings, matching the type of the region id.
		 */
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
