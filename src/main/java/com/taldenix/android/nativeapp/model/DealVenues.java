/*
 * One page of venues for a deal, with a has-more flag, an item count and DealVenue entries. Each
 * entry holds an id, name, city, distance text, address, check-in user count, follow flag, geo
 * position and categories.
 */
package com.taldenix.android.nativeapp.model;

import java.util.List;

/**
 * 某个优惠适用的地点列表
 */
public class DealVenues {

	private boolean hasMore;
	private int numItems;
	private List<DealVenue> dealVenueList;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setNumItems(int numItems) {
		this.numItems = numItems;
	}

	public List<DealVenue> getDealVenueList() {
		return dealVenueList;
	}

	public void setDealVenueList(List<DealVenue> dealVenueList) {
		this.dealVenueList = dealVenueList;
	}

	public static class DealVenue {

		private String id;
		private String name;
		private String city;
		/**
		 * The distance is a String, so sorting by it as text would place "10" before "9"; it has
		 * to be converted to a number before any numeric comparison.
		 */
		private String dist;
		private String addr;
		private int num_checkin_users;
		private boolean can_follow;
		/**
		 * Reuses the Geo type nested in Venue rather than a local one, so changes to Venue.Geo
		 * affect this class as well.
		 */
		private Venue.Geo geo;
		/**
		 * Held by reference, and null until setVenueCategoryList runs.
		 */
		private List<VenueCategory> venueCategoryList;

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

		public void setCity(String city) {
			this.city = city;
		}

		public String getDist() {
			return dist;
		}

		public void setDist(String dist) {
			this.dist = dist;
		}

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public int getNum_checkin_users() {
			return num_checkin_users;
		}

		public void setNum_checkin_users(int num_checkin_users) {
			this.num_checkin_users = num_checkin_users;
		}

		public void setCan_follow(boolean can_follow) {
			this.can_follow = can_follow;
		}

		public void setGeo(Venue.Geo geo) {
			this.geo = geo;
		}

		public List<VenueCategory> getVenueCategoryList() {
			return venueCategoryList;
		}

		public void setVenueCategoryList(List<VenueCategory> venueCategoryList) {
			this.venueCategoryList = venueCategoryList;
		}
	}
}
