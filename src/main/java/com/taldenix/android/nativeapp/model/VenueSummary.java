/*
 * Serializable bundle of five integer counters for a venue (photos, check-in users, check-ins,
 * schedules and tips), each with a plain getter and setter and a default of zero.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

public class VenueSummary implements Serializable{

    /**
     * The fixed serialVersionUID of 1 keeps older serialized instances readable after compatible
     * field edits; changing it makes them unreadable.
     */
    private static final long serialVersionUID = 1L;
    
    private int numPhotos;
    
    /**
     * Kept separate from numCheckins; nothing here links the two counts or rejects negative
     * values.
     */
    private int numCheckinUsers;
    
    private int numCheckins;

    private int numSchedules;
    
    private int numTips;

    public int getNumTips() {
		return numTips;
	}

	public void setNumTips(int numTips) {
		this.numTips = numTips;
	}

	public int getNumSchedules() {
        return numSchedules;
    }

    public void setNumSchedules(int numSchedules) {
        this.numSchedules = numSchedules;
    }

    public int getNumCheckins() {
        return numCheckins;
    }

    public void setNumCheckins(int numCheckins) {
        this.numCheckins = numCheckins;
    }

    public int getNumPhotos() {
        return numPhotos;
    }

    public void setNumPhotos(int numPhotos) {
        this.numPhotos = numPhotos;
    }

    public int getNumCheckinUsers() {
        return numCheckinUsers;
    }

    public void setNumCheckinUsers(int numCheckinUsers) {
        this.numCheckinUsers = numCheckinUsers;
    }
    
}
