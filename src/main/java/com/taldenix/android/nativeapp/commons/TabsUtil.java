/*
 * Sets a TabHost tab's indicator to the supplied view.
 */
package com.taldenix.android.nativeapp.commons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TabHost;

public class TabsUtil {
	public static void setTabIndicator(TabHost.TabSpec tabSpec, String text, Drawable icon, View linear_layout) {
		tabSpec.setIndicator(linear_layout);
	}
}
