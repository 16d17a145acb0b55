/*
 * Serializable wrapper for a list of BadgeOrigin with a hasMore flag. The flag is stored
 * independently of the list and is not computed from it.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class BadgesListSerial implements Serializable {
    
	private static final long serialVersionUID = 1L;

	private List<BadgeOrigin> badgeList;

	private boolean hasMore;
	
    /**
     * Stores the caller's list reference, so later changes to that list show up here.
     */
    public void setBadgeList(List<BadgeOrigin> badgeList) {
        this.badgeList = badgeList;
    }

    public List<BadgeOrigin> getBadgeList() {
        return this.badgeList;
    }
    
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    
    public boolean isHasMore() {
        return hasMore;
    }
}
