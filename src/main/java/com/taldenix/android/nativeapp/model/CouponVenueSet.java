/*
 * Holds a list of coupon venues, a separately stored venue count and a flag for whether more
 * results exist, all with plain getters and setters.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class CouponVenueSet implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private List<CouponVenue> couponVenues;
	/**
	 * Set independently of couponVenues, so nothing ties it to the list's size.
	 */
	private int couponVenueCount;
	private boolean hasMore;
	
	public List<CouponVenue> getCouponVenues() {
		return couponVenues;
	}
	
	public void setCouponVenues(List<CouponVenue> couponVenues) {
		this.couponVenues = couponVenues;
	}
	
	public int getCouponVenueCount() {
		return couponVenueCount;
	}
	
	public void setCouponVenueCount(int couponVenueCount) {
		this.couponVenueCount = couponVenueCount;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isHasMore() {
		return hasMore;
	}
	
}
