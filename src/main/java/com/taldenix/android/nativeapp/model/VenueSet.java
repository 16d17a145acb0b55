/*
 * Serializable holder that pairs a Venue list with a more-available flag.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 地点集合，含有地点列表
 *
 */
public class VenueSet implements Serializable {

    private static final long serialVersionUID = -2977564565987494293L;

    private boolean hasMore;

    /**
     * Null until setVenueList is called, unlike the empty list in VenueListItemsList.
     */
    private List<Venue> venueList;
    

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setVenueList(List<Venue> venueList) {
		this.venueList = venueList;
	}

	public List<Venue> getVenueList() {
		return venueList;
	}


}
