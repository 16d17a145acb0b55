/*
 * Hosts friend-related screens as tabs inside one activity group, swapping the embedded window
 * whenever a radio button in the tab bar becomes checked. onCreate maps each button's view id to
 * its position, which indexes mActivitySubArray, then jumpToFriendsTab either re-checks the
 * remembered tab or first loads the friend list in the background. That load picks the starting
 * tab from the number of friends returned, and checking the button runs showActivitySub through
 * the listener. A refresh menu item is forwarded to the current child, and a delete-watch dialog
 * calls back into AttentionFriendListActivity.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.UserFriends;

public class FriendsTabRadioButtonActivity extends ActivityGroup {
		private final Logger logger = Logger.getInstance(getClass());
	    private RadioGroup tabBar;
	    /**
	     * Result of the last successful friend load, passed to the first tab as extras; null until
	     * a load succeeds.
	     */
	    private UserFriends userFriends;
	    /**
	     * Registered in onCreate with the exit filter and unregistered in onDestroy.
	     */
	    private ExitReceiver signOutReceiver;
	    protected LocalActivityManager mManager;
	    protected ViewGroup mSwitcher;
	    /**
	     * Radio button view id to its child position in tabBar; that position also indexes
	     * mActivitySubArray, so the button order in the layout must match the array order.
	     */
	    protected SparseIntArray mViewIdToClassIndexMap;
	    /**
	     * -1 until a load finishes; afterwards the tab position jumpToFriendsTab re-checks instead
	     * of loading again.
	     */
	    private int afterUpdating = -1;
	    protected final Class<?>[] mActivitySubArray = {
	    		UserFriendsActivity.class,
	    		FollowerFriendsActivity.class,
	    		FollowFriendsActivity.class,
	    		AddFriendFromMailNewActivity.class,
	    		AttentionFriendListActivity.class,
	    		FriendRequestActivity.class
	    };
	    private TextView requestTextView;
	    private TextView specialTextView;
	    private View loadingView;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	if (signOutReceiver == null) {
			// 注册广播接收器
			
				signOutReceiver = new ExitReceiver(this);
				registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
			}
	    	
	        setContentView(R.layout.friends_tab_radio_button);
	        specialTextView = (TextView) findViewById(R.id.special_num);
	        requestTextView = (TextView) findViewById(R.id.request_num);
	        loadingView = findViewById(R.id.view_loading);
	        mManager = getLocalActivityManager(); //LocalActivityManager用于管理嵌入的子activity
	        mSwitcher = (ViewGroup) findViewById(R.id.vs_switcher);
	        mViewIdToClassIndexMap = new SparseIntArray();
	        tabBar = (RadioGroup) findViewById(R.id.rg_tab_bar);

	        // The listener acts only on isChecked true, because the RadioGroup also fires it with
	        // false for the button being unchecked.
	        for(int i = 0, len = tabBar.getChildCount(); i < len; ++i) {
	            RadioButton v = (RadioButton) tabBar.getChildAt(i);
	            mViewIdToClassIndexMap.put(v.getId(), i);
	            v.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked) {
							showActivitySub(mViewIdToClassIndexMap.get(buttonView.getId()));
						}
					}
				});
	        }
	        jumpToFriendsTab();
	        
	    }

	    public void showActivitySub(int index) {
	    	// Only index 0 gets the friend data, and only once loaded; indices 0 to 2 also get the
	    	// user id.
	    	Intent a=new Intent(this,mActivitySubArray[index]);
	        if(index == 0 && userFriends != null){//第一个标签页需要带上好友数据
	        	a.putExtra("user_num", userFriends.getItemsNum());
	        	a.putExtra("user_friends",userFriends);
	        }
	        if(index >= 0 && index <= 2)
	        	a.putExtra("id", PrefUtil.getUserId(this));
	        // On API 14 and above the running child is destroyed with finish before the next
	        // starts, so only the new tab stays alive; below 14 the old child is left with the
	        // manager.
	        if (Build.VERSION.SDK_INT >= 14){//如果sdk的版本在14或以上 ，销毁来实现
	        String subActivityId = mManager.getCurrentId();//获取ID来判断当前的一个activity是否运行
	        if (!TextUtils.isEmpty(subActivityId)) {//如果ID不为空
	            Activity currentActivity = mManager.getActivity(subActivityId);
	            if (currentActivity != null && !currentActivity.isFinishing())  //如果当前acitivty不为空并且没有正在结束
	            	mManager.destroyActivity(subActivityId, true);//把当前的activity进行删除
	        }
	        }
	        // The class name serves as the manager id, giving each tab one id, and the new
	        // window's decor view replaces whatever the switcher held.
	        Window w = mManager.startActivity(a.getComponent().getClassName(),a);//运行新activity
	        mSwitcher.removeAllViews();//把所有存放activity的容器全部清空
	        mSwitcher.addView(w.getDecorView());//把新activity添加进来（子窗口）
	    }
	    
	    public void jumpToFriendsTab(){
	    	// Once a load has chosen a tab, re-check it; otherwise load first and let
	    	// onPostExecute choose.
	    	if(afterUpdating!=-1){
		        RadioButton rb = (RadioButton) tabBar.getChildAt(afterUpdating);
		        rb.setChecked(true);
	    	}else
	    		doUpdateUser();
	    }

	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	unregisterReceiver(signOutReceiver);
	    }
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch(id){
			case DialogId.DELETE_WATCH_FRIEND:
				// The dialog is built only when the current child is AttentionFriendListActivity,
				// otherwise null is returned for this id; confirm re-reads the current child at
				// click time and calls deleteWatchFriend on it.
				logger.d(this.getCurrentActivity().getLocalClassName());
				if(getCurrentActivity() instanceof AttentionFriendListActivity){
					dialog = new android.app.AlertDialog.Builder(this)
					.setTitle(getApplicationContext().getString(R.string.text_small_tip))
					.setMessage(getApplicationContext().getString(R.string.sure_to_remove_from_watch_list))
					.setCancelable(false)
					.setPositiveButton(getApplicationContext().getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    		((AttentionFriendListActivity)getCurrentActivity()).deleteWatchFriend();
				    	}
				    })
					.setNegativeButton(getApplicationContext().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    		dialog.cancel();
				    	}
				    }).create();
					
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
			}
			return dialog;
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			menu.add(0,MenuItemId.REFRESH,0,R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
			return super.onCreateOptionsMenu(menu);
		}

		@Override  
	    public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    	boolean b = true;
	        switch (item.getItemId()) {
	        	case MenuItemId.REFRESH:
	        		// Refresh goes to the embedded child's own handler, such as the one in
	        		// FriendsNearbyActivity; the group returns true even when no child is current.
	        		if(mManager.getCurrentActivity()!=null)
	        			mManager.getCurrentActivity().onMenuItemSelected(featureId,item);
	        		break;
	        	default:
	        		b = super.onMenuItemSelected(featureId, item);
	        }
	        return b;
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	 if (resultCode == RESULT_OK) {
	             switch (requestCode) {
	                 case RequestCodeId.ADD_USER_TO_WATCH_LIST:
	                	 if(getCurrentActivity() instanceof AttentionFriendListActivity){
	                	 }
	                	 break;
	             }
	    	 }
	    }
	    
	    
		/**
		 * 更新好友列表
		 */
		private AsyncTask<Void, Void, UserFriends> updateFriendsListTask;
		
		/**
		 * A new load starts only when ActivityUtil.checkTask returns false for the stored task.
		 */
		private void doUpdateUser() {
			if (!ActivityUtil.checkTask(updateFriendsListTask)) {
				updateFriendsListTask = new UpdateFriendsListTask().execute();
			}
		}
		
		private class UpdateFriendsListTask extends AsyncTask<Void, Void, UserFriends> {
			
			private ResponseMessage response;
			
			@Override
			protected void onPreExecute() {
				tabBar.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected UserFriends doInBackground(Void... objects) {
				UserFriends result = null;
				try {
					APIAgent agent = ActivityUtil.getAgent(FriendsTabRadioButtonActivity.this);
					String json = agent.doFriendsList(PrefUtil.getAuthorization(FriendsTabRadioButtonActivity.this), PrefUtil.getUserId(FriendsTabRadioButtonActivity.this), 1, 10, 5, "intimacy");
					result = JsonUtil.toUserFriendsNew(json);
					response = ResponseMessage.getSuccessResponseMessage();
				} catch (Exception e) {
					response = ResponseMessage.getErrorResponseMessage(e);
					logger.e(e.getMessage(), e);
				}
				// Null on any failure; onPostExecute reads it only after a success.
				return result;
			}
			
			@Override
			protected void onPostExecute(UserFriends result) {
				// The tab bar hidden in onPreExecute is shown again on both paths.
				tabBar.setVisibility(View.VISIBLE);
				if (response.isSuccess()) {
					userFriends = result;
					// Five or more friends check the first button; fewer check the second while
					// afterUpdating records 2, so with 3 friends button 1 is checked now but a
					// later jumpToFriendsTab checks button 2.
					if(userFriends.getItemsNum()>=5){
						afterUpdating = 0;
						RadioButton rb = (RadioButton) tabBar.getChildAt(0);
				        rb.setChecked(true);
					}else{
						afterUpdating = 2;
						RadioButton rb = (RadioButton) tabBar.getChildAt(1);
				        rb.setChecked(true);
					}
				} else{
					// On failure the first tab is checked, and userFriends keeps its previous
					// value, null on the first load, so that tab may open without friend extras.
					afterUpdating = 0;
					RadioButton rb = (RadioButton) tabBar.getChildAt(0);
			        rb.setChecked(true);
				}
				// The request badge appears only for text that is neither empty nor "0", the
				// special badge for any non-empty text; neither is hidden here.
				if(!TextUtils.isEmpty(requestTextView.getText())&&!requestTextView.getText().toString().equals("0")){
					requestTextView.setVisibility(View.VISIBLE);
				}
				if(!TextUtils.isEmpty(specialTextView.getText())){
					specialTextView.setVisibility(View.VISIBLE);
				}
				
				loadingView.setVisibility(View.GONE);
			}

		}
		
}
