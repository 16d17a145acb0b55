/*
 * Empty abstract Activity subclass that declares no members and adds no behavior.
 */
package com.taldenix.android.map;

import android.app.Activity;

public abstract class DummyMapActivity extends Activity {}
