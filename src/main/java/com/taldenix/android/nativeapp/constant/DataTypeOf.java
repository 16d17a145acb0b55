/*
 * Maps the private and public data kinds to the one-letter codes returned by getValue.
 */
package com.taldenix.android.nativeapp.constant;

public enum DataTypeOf {
	PRIVATE("C"),
	PUBLIC("P");
	
	private String value;
	
	DataTypeOf(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
}
