/*
 * Contract for starting a like-update task for a single EventsList.Event.
 */
package com.taldenix.android.nativeapp.action;

import com.taldenix.android.nativeapp.model.EventsList;

/**
 * 更新状态的赞
 */
public interface StatusesLikeTasker {

  public void doUpdateLikeTask(EventsList.Event event);

}
