/*
 * Callback that TagUsersRefresherReceiver calls with the photo id taken from its broadcast.
 */
package com.taldenix.android.nativeapp.action;

public interface TagUsersRefresher {

  public void doRefreshTagUsers(String serverExistingPhotoId);
}
