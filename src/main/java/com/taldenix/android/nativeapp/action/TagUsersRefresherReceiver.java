/*
 * Broadcast receiver that reacts only to the TAG_USERS action and passes the
 * server_existing_photo_id extra to the TagUsersRefresher supplied at construction.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TagUsersRefresherReceiver extends BroadcastReceiver {

  private final TagUsersRefresher tagUsersRefresher;
  
  public TagUsersRefresherReceiver(TagUsersRefresher tagUsersRefresher) {
    this.tagUsersRefresher = tagUsersRefresher;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    if ("com.taldenix.android.intent.action.TAG_USERS".equals(intent.getAction())) {
      // getStringExtra yields null when the extra is absent, and that null is passed on unchanged.
      String serverExistingPhotoId = intent.getStringExtra("server_existing_photo_id");
      tagUsersRefresher.doRefreshTagUsers(serverExistingPhotoId);
    }
  }

}
