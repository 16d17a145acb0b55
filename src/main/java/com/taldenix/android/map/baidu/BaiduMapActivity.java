package com.taldenix.android.map.baidu;

import android.app.Activity;

/**
 * Base of the map screens that show venues in China. The map itself is drawn by the MapAgent
 * the screen gets from MapAgentFactory, so this base adds nothing to Activity.
 */
public abstract class BaiduMapActivity extends Activity {}
