/*
 * Collects cell-tower and Wi-Fi readings into two lists that callers fill with addCellInfo and
 * addWifiInfo, test with the isEmpty methods, read through the getters and reset with clear; the
 * nested CellInfo and WifiInfo types are the list entries.
 */
package com.taldenix.android.nativeapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 基站与 Wi-Fi 信息，用于网络定位
 */
public class NetwrokData {

	/**
	 * Both lists are created with the object and never reassigned, so the getters never return
	 * null; they hand out the live lists, so a caller's changes show up here.
	 */
	private List<CellInfo> cellInfoList = new ArrayList<CellInfo>();
	private List<WifiInfo> wifiInfoList = new ArrayList<WifiInfo>();

	public List<CellInfo> getCellInfoList() {
		return cellInfoList;
	}

	public List<WifiInfo> getWifiInfoList() {
		return wifiInfoList;
	}

	public void addCellInfo(CellInfo cellInfo) {
		cellInfoList.add(cellInfo);
	}

	public void addWifiInfo(WifiInfo wifiInfo) {
		wifiInfoList.add(wifiInfo);
	}

	public boolean isCellInfoEmpty() {
		return cellInfoList.isEmpty();
	}

	public boolean isWifiInfoEmpty() {
		return wifiInfoList.isEmpty();
	}

	/**
	 * Empties both lists in place so one instance can be refilled; lists obtained earlier from the
	 * getters become empty too.
	 */
	public void clear() {
		cellInfoList.clear();
		wifiInfoList.clear();
	}

	public static class CellInfo {

		private int cellId;
		private int locationAreaCode;
		private String mobileCountryCode;
		private String mobileNetworkCode;

		public int getCellId() {
			return cellId;
		}

		public void setCellId(int cellId) {
			this.cellId = cellId;
		}

		public int getLocationAreaCode() {
			return locationAreaCode;
		}

		public void setLocationAreaCode(int locationAreaCode) {
			this.locationAreaCode = locationAreaCode;
		}

		public String getMobileCountryCode() {
			return mobileCountryCode;
		}

		public void setMobileCountryCode(String mobileCountryCode) {
			this.mobileCountryCode = mobileCountryCode;
		}

		public String getMobileNetworkCode() {
			return mobileNetworkCode;
		}

		public void setMobileNetworkCode(String mobileNetworkCode) {
			this.mobileNetworkCode = mobileNetworkCode;
		}
	}

	public static class WifiInfo {

		private String bssid;

		public String getBssid() {
			return bssid;
		}

		public void setBssid(String bssid) {
			this.bssid = bssid;
		}
	}
}
