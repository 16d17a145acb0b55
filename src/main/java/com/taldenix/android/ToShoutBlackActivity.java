/*
 * Starts picking an image as soon as it is created, behind a plain transparent view, and finishes
 * on most outcomes. It first calls ActivityUtil.pickImageOrShowDialog, which may show the
 * PICK_PHOTO dialog. Gallery and camera results go to PickImageResultTask, which is given
 * CropImageActivity as its target. PICK_IMAGE_FROM_JP_CAMERA results go to
 * ActivityUtil.toImageEffectFromJPcamera.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;

public class ToShoutBlackActivity extends Activity {

	private Logger logger = Logger.getInstance(this.getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker starts before setContentView, so the transparent view set next is all that
		// shows behind the picker or dialog.
		ActivityUtil.pickImageOrShowDialog(this);
		View testV = new View(this);
		testV.setBackgroundColor(Color.TRANSPARENT);
		setContentView(testV);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.PICK_PHOTO:
			dialog = DialogFactory.createPickPhotoDialog(this);
			// Nothing else is on screen, so cancelling the photo-choice dialog ends the activity.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case RequestCodeId.PICK_IMAGE_FROM_GALLERY:
			case RequestCodeId.PICK_IMAGE_FROM_CAMERA:
				try {
					// If starting the task throws, the exception is only logged and the activity
					// stays open.
					new PickImageResultTask(requestCode, data, this, CropImageActivity.class, true).setFromMain(true).execute();
				} catch (Exception e) {
					logger.e(e.getMessage(), e);
				}
				break;
			case RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA:

				ActivityUtil.toImageEffectFromJPcamera(this, data, getComponentName().getClassName(), true);
				finish();
				break;
			}
		} else if (RESULT_FIRST_USER == resultCode) {
			switch (requestCode) {
			case RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA:
				// A RESULT_FIRST_USER result whose "other" extra equals "gallary", spelled as the
				// code compares it, reopens the gallery picker; any other value finishes.
				if ("gallary".equals(data.getStringExtra("other"))) {
					ActivityUtil.pickImageFromGallery(this);
				} else {
					finish();
				}
				break;
			}
		} else {
			// Any other result code, such as RESULT_CANCELED, finishes; a RESULT_OK result with an
			// unlisted request code does nothing.
			finish();
		}

	}
}
