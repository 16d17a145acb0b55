/*
 * Serializable holder pairing an int count with a list of UserInvitation entries; count is set
 * separately and is never derived from or checked against the list's size.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class FriendInvitation implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private int count;
    private List<UserInvitation> invitation;
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public List<UserInvitation> getInvitation() {
        return invitation;
    }
    public void setInvitation(List<UserInvitation> invitation) {
        this.invitation = invitation;
    }
    

}
