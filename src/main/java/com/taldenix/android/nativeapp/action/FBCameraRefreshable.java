/*
 * Callback that receives a new bitmap and its orientation for redrawing.
 */
package com.taldenix.android.nativeapp.action;

import android.graphics.Bitmap;

public interface FBCameraRefreshable {
    public void refresh(Bitmap bitmap, int orientation);
}
