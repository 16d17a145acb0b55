/*
 * Settings screen where seven checkboxes each read and write one notification flag through
 * PrefUtil. Each box is loaded from its stored value, and its click listener saves the new state
 * right away. The master notification box enables or disables the other six boxes, both at startup
 * and when it is clicked, but their stored values are left alone. Clicking the reply, request,
 * unread-PM or attention-friend box sets needRebind. Pressing Back broadcasts that flag and then
 * finishes the screen.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;

public class NotificationSettingsActivity extends Activity {
	private CheckBox notificationCheckbox;
	private CheckBox vibrateCheckbox;
	private CheckBox chimeCheckbox;
	private CheckBox replyCheckbox;
	private CheckBox requestCheckbox;
	private CheckBox unreadCheckbox;
	private CheckBox attentionFriendCheckBox;
	private ExitReceiver signOutReceiver;
	/**
	 * Set to true by any click on the four boxes that require a rebind, even if the box ends up
	 * back in its original state; it is sent only when the Back key is pressed.
	 */
	private boolean needRebind = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}
        
        setContentView(R.layout.notification_settings);
        this.notificationCheckbox = (CheckBox) findViewById(R.id.check_box_notification);
        this.vibrateCheckbox = (CheckBox) findViewById(R.id.check_box_vibrate);
        this.chimeCheckbox = (CheckBox) findViewById(R.id.check_box_chime);
        this.replyCheckbox = (CheckBox) findViewById(R.id.check_box_reply);
        this.requestCheckbox = (CheckBox) findViewById(R.id.check_box_request);
        this.unreadCheckbox = (CheckBox) findViewById(R.id.check_box_unreadpm);
        this.attentionFriendCheckBox = (CheckBox) findViewById(R.id.check_box_attentionfriends);
        this.notificationCheckbox.setChecked(PrefUtil.isNotificationIsOn(this));
        this.notificationCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The master state is saved before the other boxes are toggled; disabling them
                // does not change their saved values.
                PrefUtil.saveNotificationState(NotificationSettingsActivity.this, 
                        notificationCheckbox.isChecked());
                if (notificationCheckbox.isChecked()) {
                    replyCheckbox.setEnabled(true);
                    requestCheckbox.setEnabled(true);
                    vibrateCheckbox.setEnabled(true);
                    chimeCheckbox.setEnabled(true);
                    unreadCheckbox.setEnabled(true);
                    attentionFriendCheckBox.setEnabled(true);
                } else {
                    replyCheckbox.setEnabled(false);
                    requestCheckbox.setEnabled(false);
                    vibrateCheckbox.setEnabled(false);
                    chimeCheckbox.setEnabled(false);
                    unreadCheckbox.setEnabled(false);
                    attentionFriendCheckBox.setEnabled(false);
                }
            }
        });
        // Boolean.parseBoolean returns true only for the string "true", ignoring case. Any other
        // value hides the vibrate row and its divider, and the vibrate box then gets no listener
        // and no stored value, although the master state still enables or disables it.
        if (Boolean.parseBoolean(this.getString(R.string.customized_vibrational))) {
        	this.vibrateCheckbox.setChecked(PrefUtil.isNotificationVibrateIsOn(this));
            this.vibrateCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefUtil.saveNotificationVibrateState(NotificationSettingsActivity.this, 
                            vibrateCheckbox.isChecked());
                }
            });
        } else {
            findViewById(R.id.layout_vibrate).setVisibility(View.GONE);
            findViewById(R.id.divider_vibrate).setVisibility(View.GONE);
        }
        this.chimeCheckbox.setChecked(PrefUtil.isNotificationChimeIsOn(this));
        this.chimeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtil.saveNotificationChimeState(NotificationSettingsActivity.this,
                        chimeCheckbox.isChecked());
            }
        });
        this.replyCheckbox.setChecked(PrefUtil.isNotificationReplyIsOn(this));
        this.replyCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vibrate and chime boxes do not set this flag; the reply, request, unread-PM
                // and attention-friend boxes do.
                needRebind = true;
                PrefUtil.saveNotificationReplyState(NotificationSettingsActivity.this,
                        replyCheckbox.isChecked());
            }
        });
        this.requestCheckbox.setChecked(PrefUtil.isNotificationRequestIsOn(this));
        this.requestCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needRebind = true;
                PrefUtil.saveNotificationRequestState(NotificationSettingsActivity.this,
                        requestCheckbox.isChecked());
            }
        });
        this.unreadCheckbox.setChecked(PrefUtil.isNotificationUnreadPmIsOn(this));
        this.unreadCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                needRebind = true;
                PrefUtil.saveNotificationUnreadPmState(NotificationSettingsActivity.this,
                        unreadCheckbox.isChecked());
            }
        });
        this.attentionFriendCheckBox.setChecked(PrefUtil.isNotificationAttentionFriendIsOn(this));
        this.attentionFriendCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                needRebind = true;
                PrefUtil.saveNotificationAttentionFriendState(NotificationSettingsActivity.this
                        , attentionFriendCheckBox.isChecked());
            }
        });
        // Applies the saved master state to the other boxes at startup, using the same rule as the
        // master listener; the two blocks must be changed together.
        if (notificationCheckbox.isChecked()) {
            replyCheckbox.setEnabled(true);
            requestCheckbox.setEnabled(true);
            vibrateCheckbox.setEnabled(true);
            chimeCheckbox.setEnabled(true);
            unreadCheckbox.setEnabled(true);
            attentionFriendCheckBox.setEnabled(true);
        } else {
            replyCheckbox.setEnabled(false);
            requestCheckbox.setEnabled(false);
            vibrateCheckbox.setEnabled(false);
            chimeCheckbox.setEnabled(false);
            unreadCheckbox.setEnabled(false);
            attentionFriendCheckBox.setEnabled(false);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the one-time registration in onCreate.
		unregisterReceiver(signOutReceiver);
	}
	
	/**
	 * Only the Back key sends the broadcast; leaving the screen any other way finishes it without
	 * telling listeners about needRebind.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
        case android.view.KeyEvent.KEYCODE_BACK:
            Intent intent = new Intent("com.taldenix.android.intent.action.NOTIFICATION_SETTING");
            intent.putExtra("need_rebind", needRebind);
            this.sendBroadcast(intent);
            finish();
            // Returning true consumes Back, so the default back handling does not run after the
            // manual finish.
            flag = true;
            break;
        default:
            flag = super.onKeyDown(keyCode, event);
            break;
        }
        return flag;
    }
}
