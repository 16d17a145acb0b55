/*
 * Serializable badge data layered on Reward. It holds flags for brand, usability, used-up and
 * obtained state, counts for remaining uses and coupons, two image URL strings, a brand id, a
 * message and a barcode. It has only plain accessors, and nothing ties canUse, numLeftToUse and
 * usedUp together, so callers must keep them consistent.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

public class Badge extends Reward implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * Explicitly false, matching the default for a boolean field.
		 */
		private boolean usedUp = false;
		private boolean isBrand;
		/**
		 * Deprecated, yet getBadgeType and setBadgeType still read and write it.
		 */
		@Deprecated
		private int badgeType;
		private boolean canUse;
		private int numLeftToUse;
		private String imgLarge;
		private String imgSmall;
		private int brandId;
		/**
		 * Written by both setIsGot and setGot, and read by getIsGot.
		 */
		private boolean isGot;
		private int couponNum;
		private String message;
		private String barCode;
	    
		public boolean getIsGot() {
			return isGot;
		}
		public String getBarCode(){
			return barCode;
		}
		public void setBarCode(String barCode){
			this.barCode = barCode;
		}
		/**
		 * Same effect as setGot. Both assign isGot.
		 */
		public void setIsGot(boolean isGot) {
			this.isGot = isGot;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public int getCouponNum() {
			return couponNum;
		}
		public void setCouponNum(int couponNum) {
			this.couponNum = couponNum;
		}
		
		public void setBrand(boolean isBrand) {
	        this.isBrand = isBrand;
	    }
	    public boolean isBrand() {
	        return isBrand;
	    }
	    
	    public int getBadgeType() {
	    	return this.badgeType;
	    }
	    
	    public void setBadgeType(int badgeType) {
	    	this.badgeType = badgeType;
	    }
	    
	    public boolean isCanUse() {
	    	return this.canUse;
	    }
	    
	    public void setCanUse(boolean canUse) {
	    	this.canUse = canUse;
	    }
	    
	    public int getNumLeftToUse() {
	    	return this.numLeftToUse;
	    }
	    
	    /**
	     * No range check, so negative values are stored as given.
	     */
	    public void setNumLeftToUse(int numLeftToUse) {
	    	this.numLeftToUse = numLeftToUse;
	    }
	    
	    public int getBrandId() {
	    	return this.brandId;
	    }
	    
	    public void setBrandId(int brandId) {
	    	this.brandId = brandId;
	    }
	    
	    public String getImgSmall() {
	    	return this.imgSmall;
	    }
	    
	    public void setImgSmall(String imgSmall) {
	    	this.imgSmall = imgSmall;
	    }
	    
	    public String getImgLarge() {
	    	return this.imgLarge;
	    }
	    
	    public void setImgLarge(String imgLarge) {
	    	this.imgLarge = imgLarge;
	    }
	    
	    /**
	     * Duplicate setter for isGot, and the two are interchangeable.
	     */
	    public void setGot(boolean isGot) {
	    	this.isGot = isGot;
	    }
	    
	    public void setUsedUp(boolean usedUp) {
	    	this.usedUp = usedUp;
	    }
	    
	    public boolean isUsedUp() {
	    	return this.usedUp;
	    }
}
