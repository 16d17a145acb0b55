/*
 * A page of deals, with hasMore and itemsNum for paging plus a list of Deal entries. Each Deal
 * adds dates, a location count, a usage rule, a type string and a DealStatus to what it inherits
 * from Reward.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠列表
 */
public class Deals {

	private boolean hasMore;
	private int itemsNum;
	private List<Deal> deals;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getItemsNum() {
		return itemsNum;
	}

	public void setItemsNum(int itemsNum) {
		this.itemsNum = itemsNum;
	}

	public List<Deal> getDeals() {
		return deals;
	}

	public void setDeals(List<Deal> deals) {
		this.deals = deals;
	}

	public static class Deal extends Reward implements Serializable {

		/**
		 * The fixed serialVersionUID covers Deal's own fields. Reward's state is serialized only
		 * if Reward is itself serializable; otherwise Reward's no-arg constructor rebuilds it when
		 * the object is read back.
		 */
		private static final long serialVersionUID = 1L;
		private String startDate;
		private String endDate;
		private int numLocations;
		private String usingRule;
		private String typeOf;
		private DealStatus status;

		public String getStartDate() {
			return startDate;
		}

		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}

		public String getEndDate() {
			return endDate;
		}

		public void setEndDate(String endDate) {
			this.endDate = endDate;
		}

		public int getNumLocations() {
			return numLocations;
		}

		public void setNumLocations(int numLocations) {
			this.numLocations = numLocations;
		}

		public String getUsingRule() {
			return usingRule;
		}

		public void setUsingRule(String usingRule) {
			this.usingRule = usingRule;
		}

		public void setTypeOf(String typeOf) {
			this.typeOf = typeOf;
		}

		public DealStatus getStatus() {
			return status;
		}

		public void setStatus(DealStatus status) {
			this.status = status;
		}
	}

	/**
	 * Java serialization writes enum constants by name, so renaming a constant breaks reading a
	 * Deal serialized earlier, and reordering the constants changes ordinal() and compareTo
	 * results.
	 */
	public static enum DealStatus {
		AVAILABLE, PENDING, USED, EXPIRED, SUCCESS, DELETED
	}
}
