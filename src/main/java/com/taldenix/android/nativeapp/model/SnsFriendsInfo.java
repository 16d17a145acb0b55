/*
 * Presents a SyncSetting through getters and setters that read and write its fields directly,
 * adding only a local friend count. The setters change the shared SyncSetting object, so any other
 * code holding it sees each change.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 客户端提供人人网等分享 的 sns好友信息
 *
 *
 */
public class SnsFriendsInfo {
  /**
   * Must be non-null, since every accessor except the friends_num pair dereferences it.
   */
  private SyncSetting syncSettins;
  /**
   * Kept here rather than in SyncSetting, so it starts at 0 and is never written back to the
   * shared object.
   */
  private int friends_num=0;//sns好友个数

  public SnsFriendsInfo(SyncSetting syncSettins){
      this.syncSettins=syncSettins;
  }

  public String getTarget() {
    return syncSettins.target;
  }

  public void setTarget(String target) {
    syncSettins.target = target;
  }

  public String getName() {
    return syncSettins.name;
  }

  public void setName(String name) {
    syncSettins.name = name;
  }

  public String getUrl() {
    return syncSettins.url;
  }

  public void setUrl(String url) {
    syncSettins.url = url;
  }

  public String getIcon() {
    return syncSettins.icon;
  }

  public void setIcon(String icon) {
    syncSettins.icon = icon;
  }

  public boolean isCanSet() {
    return syncSettins.canSet;
  }

  public void setCanSet(boolean canSet) {
    syncSettins.canSet = canSet;
  }

  public boolean getIsSet() {
    return syncSettins.isSet;
  }

  public void setIsSet(boolean isSet) {
    syncSettins.isSet = isSet;
  }

  public boolean isExpired() {
    return syncSettins.isExpired;
  }

  public void setExpired(boolean isExpired) {
    syncSettins.isExpired = isExpired;
  }

  public int getFriends_num() {
    return friends_num;
  }

  public void setFriends_num(int friends_num) {
    this.friends_num = friends_num;
  }
}
