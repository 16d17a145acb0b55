/*
 * Implemented by components that expose the long-clicked CommonEvent and refresh on an activity
 * result.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Intent;

import com.taldenix.android.nativeapp.model.CommonEvent;

public interface CommonEventLongClickable {
    CommonEvent getLongclickCommonEvent();

    void doRefreshOnResult(int requestCode, int resultCode, Intent intent);
}
