/*
 * Selects which end of an elastic animation oscillates: the start, the end, or both.
 */
package com.taldenix.android.nativeapp.view;

public class EasingType {
	public enum Type {
		IN, OUT, INOUT;
	}
}
