/*
 * Callback that ImageResizeTask calls after it has rewritten the image file.
 */
package com.taldenix.android.nativeapp.action;

public interface Refreshable {
    public void refresh();
}
