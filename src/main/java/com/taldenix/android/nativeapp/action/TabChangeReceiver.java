/*
 * Broadcast receiver that passes a tab-change broadcast on to the TabChanger given at construction
 * and ignores any other action.
 */
package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TabChangeReceiver extends BroadcastReceiver {

  private final TabChanger tabChanger;
  
  public TabChangeReceiver(TabChanger tabChanger) {
    this.tabChanger = tabChanger;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    if ("com.taldenix.android.intent.action.CHANGE_TAB".equals(intent
        .getAction())) {
      // A broadcast without the tab_index extra selects tab 0.
      tabChanger.changeTab(intent.getIntExtra("tab_index",
          0));
    }
  }

}
