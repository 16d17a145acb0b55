/*
 * Serializable summary node with an id, a name, a parentId, three separate badge counters and a
 * list of recent BadgeOrigin entries.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class BadgesSummaryChildren implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private int parentId;

    /**
     * numBadgesSummary, numBadges and numBadgesGot are set independently. Nothing here keeps
     * numBadgesGot at or below numBadges.
     */
    private int numBadgesSummary;

    private int numBadges;

    private int numBadgesGot;

    /**
     * Held by reference as passed in, and may be null until set.
     */
    private List<BadgeOrigin> latestBadges;

    public int getNumBadges() {
        return this.numBadges;
    }

    public void setNumBadges(int numBadges) {
        this.numBadges = numBadges;
    }

    public int getNumBadgesGot() {
        return numBadgesGot;
    }

    public void setNumBadgesGot(int numBadgesGot) {
        this.numBadgesGot = numBadgesGot;
    }

    public List<BadgeOrigin> getLatestBadges() {
        return latestBadges;
    }

    public void setLatestBadges(List<BadgeOrigin> latestBadges) {
        this.latestBadges = latestBadges;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only stored. No lookup or check against other ids happens here.
     */
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getParentId() {
        return this.parentId;
    }
    
    public void setNumBadgesSummary(int numBadgesSummary) {
        this.numBadgesSummary = numBadgesSummary;
    }

    public int getNumBadgesSummary() {
        return numBadgesSummary;
    }
}
