/*
 * Callback that lets a screen refresh its image view from a broadcast intent.
 */
package com.taldenix.android.nativeapp.action;

import android.content.Intent;

public interface ImageUploader {
    public void refreshImageView(Intent intent);
}
