package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.commons.DataUtil;

import java.io.Serializable;

/**
 * Search result that pairs a taldenix user with an SNS account; either side may be null.
 */
public class FriendSearch implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private SnsData taldenixFriend;
    private SnsData snsFriend;
    public void setTaldenixFriend(SnsData taldenixFriend) {
        this.taldenixFriend = taldenixFriend;
    }
    public SnsData getTaldenixFriend() {
        return taldenixFriend;
    }
    public void setSnsFriend(SnsData snsFriend) {
        this.snsFriend = snsFriend;
    }
    public SnsData getSnsFriend() {
        return snsFriend;
    }
    /**
     * Casts without a type check, so a different class throws ClassCastException and null throws
     * NullPointerException. hashCode is not overridden.
     */
    @Override
    public boolean equals(Object o) {
    	FriendSearch ofs = (FriendSearch) o;
    	boolean f = false, s = false;
    	if (taldenixFriend == null && ofs.taldenixFriend == null) {
    		f = true;
    	} else if (taldenixFriend != null && ofs.taldenixFriend != null) {
            // When both taldenix sides are set, the result rests only on them and the SNS sides are
            // not compared.
            return taldenixFriend.equals(((FriendSearch) o).taldenixFriend);
    	}
    	
        if (snsFriend == null && ofs.snsFriend == null) {
            s = true;
        } else if (snsFriend != null && ofs.snsFriend != null) {
            s = snsFriend.equals(((FriendSearch) o).snsFriend);
        }

        // With exactly one taldenix side null, f stays false and the result is false whatever the
        // SNS sides are.
        return f && s;
    }
    
    public static class SnsData implements Serializable {
        
        private static final long serialVersionUID = 1L;
        
        private String id;
        private String avatar;
        private String name;
        private String type;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar() {
            return avatar;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        
        @Override
        public boolean equals(Object o) {
            // Casts without a type check, so a different class or null throws.
            SnsData osd = (SnsData) o;
            // id, avatar and name must match; type only matters when neither side is "taldenix"
            return  DataUtil.compareStrings(id, osd.id) &&
                    DataUtil.compareStrings(avatar, osd.avatar) &&
                    DataUtil.compareStrings(name, osd.name) &&
                    ((type != null && type.equals("taldenix")) || 
                    (osd.type != null && osd.type.equals("taldenix")) || 
                    DataUtil.compareStrings(type, osd.type));
            
        }
        
    }

}
