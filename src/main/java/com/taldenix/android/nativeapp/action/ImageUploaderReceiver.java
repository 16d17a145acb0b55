package com.taldenix.android.nativeapp.action;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ImageUploaderReceiver extends BroadcastReceiver {
    private final ImageUploader imageUploaderRefresh;

    public ImageUploaderReceiver(ImageUploader imageUploaderRefresh) {
        this.imageUploaderRefresh = imageUploaderRefresh;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The uploader is the Activity that registered the receiver. Only the activity named in
        // "from_activity" refreshes, so other registered screens ignore the broadcast.
        if ("com.taldenix.android.intent.action.IMAGEUPLOADER".equals(intent.getAction())
                && ((Activity) imageUploaderRefresh).getComponentName().getClassName().equals(intent.getStringExtra("from_activity"))) {
            imageUploaderRefresh.refreshImageView(intent);
        }
    }
}
