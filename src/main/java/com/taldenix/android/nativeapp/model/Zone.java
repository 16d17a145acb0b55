/*
 * Describes an area: its address, city, id and name, the venue categories in it and its most
 * popular venues. Every field here, including those of the nested Category and PopularLocation, is
 * reached only through a setter, so the data can be filled but not read back through these
 * classes.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 区域：地点分类和最受欢迎地点
 */
public class Zone implements Serializable {
	private static final long serialVersionUID = 1L;
	private String addr;
	private String city;
	private String id;
	private String name;
	private List<Category> categories;
	private List<PopularLocation> popularLocations;

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public void setPopularLocations(List<PopularLocation> popularLocations) {
		this.popularLocations = popularLocations;
	}

	/**
	 * 区域的地点分类
	 */
	public static class Category implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		/**
		 * A plain count stored as given, 0 when never set.
		 */
		private int num_locations;

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setNum_locations(int num_locations) {
			this.num_locations = num_locations;
		}
	}

	/**
	 * 区域的最受欢迎地点
	 */
	public static class PopularLocation implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Pairs a venue with its check-in count, 0 when never set.
		 */
		private int numCheckins;
		private Location location;

		public void setNumCheckins(int numCheckins) {
			this.numCheckins = numCheckins;
		}

		public void setLocation(Location location) {
			this.location = location;
		}
	}
}
