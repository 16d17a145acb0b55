/*
 * Carries counts for discovery sections: great tips, coupon venues (overall, groupon and tip
 * variants), favorites, friends' check-ins, schedules and friends' tips, plus the users behind
 * friends' check-ins. Each field is set independently through its own setter. Nothing keeps the
 * three coupon counts consistent with one another, or the user list consistent with the check-in
 * count. Counts start at zero and the list starts null until set.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class DiscoverSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private int                greatTipsCount;
    private int                couponVenuesCount;
    private int                couponGrouponVenuesCount;
    private int                couponTipVenuesCount;
    private int                favoritesCount;
    private int                friendsCheckinsCount;
    private int                schedulesCount;
    private int                friendsTipsCount;
    /**
     * Null until setFriendsCheckinsUsers is called. Its length is separate from
     * friendsCheckinsCount, so the two may differ.
     */
    private List<User>         friendsCheckinsUsers;

    public int getCouponTipVenuesCount() {
        return couponTipVenuesCount;
    }

    public void setCouponTipVenuesCount(int couponTipVenuesCount) {
        this.couponTipVenuesCount = couponTipVenuesCount;
    }

    public int getCouponVenuesCount() {
        return couponVenuesCount;
    }

    public void setCouponVenuesCount(int couponVenuesCount) {
        this.couponVenuesCount = couponVenuesCount;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public int getGreatTipsCount() {
        return greatTipsCount;
    }

    public void setGreatTipsCount(int greatTipsCount) {
        this.greatTipsCount = greatTipsCount;
    }

    public int getFriendsCheckinsCount() {
        return friendsCheckinsCount;
    }

    /**
     * Despite the shorter parameter name, this writes friendsCheckinsCount.
     */
    public void setFriendsCheckinsCount(int checkinsCount) {
        friendsCheckinsCount = checkinsCount;
    }

    public int getSchedulesCount() {
        return schedulesCount;
    }

    public void setSchedulesCount(int schedulesCount) {
        this.schedulesCount = schedulesCount;
    }

    public int getFriendsTipsCount() {
        return friendsTipsCount;
    }

    /**
     * Despite the shorter parameter name, this writes friendsTipsCount.
     */
    public void setFriendsTipsCount(int tipsCount) {
        friendsTipsCount = tipsCount;
    }

    public List<User> getFriendsCheckinsUsers() {
        return friendsCheckinsUsers;
    }

    public void setFriendsCheckinsUsers(List<User> checkinsUsers) {
        friendsCheckinsUsers = checkinsUsers;
    }

    public void setCouponGrouponVenuesCount(int couponGrouponVenuesCount) {
        this.couponGrouponVenuesCount = couponGrouponVenuesCount;
    }

    public int getCouponGrouponVenuesCount() {
        return couponGrouponVenuesCount;
    }

}
