/*
 * Shows two child screens, NotificationViewActivity and ACListActivity, inside one ActivityGroup,
 * and switches between them with the radio buttons of a tab bar. Checking a button maps its view
 * id to an index, starts the matching child through the LocalActivityManager, and puts the child's
 * decor view into the switcher container. The top-right button starts a background task for the
 * current tab that marks everything as read, showing a loading dialog while it runs. A bubble
 * image flags unread AC items; it is set from a preference at creation and updated by a broadcast.
 * Menu callbacks are forwarded to the current child.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.RExecuterAttr;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.ActivitiesApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.tendcloud.tenddata.TCAgent;

/**
 * 通知TAB商家和活动通知.
 * 
 */
public class NotiTabRadioButtonActivity extends ActivityGroup {    
    private final Logger logger = Logger.getInstance(getClass());
    /**
     * Index of the checked tab, which is also an index into mActivitySubArray; onTopBarClick reads
     * it to choose which mark-as-read task to run.
     */
    private int currentTabPosition;
    private ImageView acNewBubble;
    private LocalActivityManager mManager;
    private ViewGroup mSwitcher;
    /**
     * Maps each radio button's view id to its position in tabBar, so the order of the tab bar
     * children must match the order of mActivitySubArray.
     */
    private SparseIntArray mViewIdToClassIndexMap ;
    protected final Class<?>[] mActivitySubArray = {NotificationViewActivity.class,  ACListActivity.class};
    private RadioGroup tabBar;
    private TextView topRightView;
  
    private ExitReceiver signOutReceiver;
    private ReceiverExecuter receiverExecuter;
    /**
     * The last task of each kind is kept so ActivityUtil.checkTask can look at it before a new one
     * is started.
     */
    private AsyncTask<Void, Void, Void> markAllNotisTask;
    private AsyncTask<Void, Void, Void> markAllACsTask;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The exit receiver is registered once here and unregistered in onDestroy.
		if(signOutReceiver==null){
			signOutReceiver=new ExitReceiver(this);
			registerReceiver(signOutReceiver,ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.noti_tab_radio_button);
		acNewBubble = (ImageView) findViewById(R.id.ac_new_bubble);

		mManager = getLocalActivityManager();

		mSwitcher = (ViewGroup) findViewById(R.id.vs_switcher);
		mViewIdToClassIndexMap = new SparseIntArray();
		tabBar = (RadioGroup) this.findViewById(R.id.rg_tab_bar);
		// Every child of tabBar is cast to RadioButton, so the layout must hold only radio buttons
		// in this group.
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			RadioButton button = (RadioButton) tabBar.getChildAt(i);
			mViewIdToClassIndexMap.put(button.getId(), i);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking the previously selected button also calls this listener with
					// false; that call is ignored, so each switch loads only one child.
					if(isChecked){
						showActivitySub(mViewIdToClassIndexMap.get(buttonView.getId()));
						currentTabPosition=mViewIdToClassIndexMap.get(buttonView.getId());
					}						
				}
			});
		}
		// Must run after the listeners are attached, because checking the button is what loads the
		// first child. For example, an extra of true checks child 1, which maps to index 1 and
		// starts ACListActivity.
		jumpToTargetTab(this.getIntent().getBooleanExtra("key_should_jump_to_ac_tab", false));
		// refreshCurrentTab carries an RExecuterAttr annotation naming the bubble-refresh action;
		// receiverExecuter is released in onDestroy.
		receiverExecuter = new ReceiverExecuter(this, this);
		
		if(PrefUtil.getNotificationAC(this))
			acNewBubble.setVisibility(View.VISIBLE);
		topRightView=(TextView)findViewById(R.id.main_top_btn_right);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) topRightView.getLayoutParams();  
        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the button widens to fit the
        // longer mark-as-read text.
        rl.width = -2 ;  
		topRightView.setLayoutParams(rl);
		topRightView.setTextSize(14);
		topRightView.setText(getResources().getString(R.string.text_mark_as_read));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; a second onDestroy would unregister a receiver
		// that is no longer registered.
		unregisterReceiver(signOutReceiver);
		if(receiverExecuter != null){
			receiverExecuter.release();
			receiverExecuter = null;
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DialogId.LOADING:
            dialog = DialogFactory.createLoadingDialog(this);
            break;
        case DialogId.DELETE_WATCH_FRIEND:
            logger.d(getCurrentActivity().getLocalClassName());
            // The confirm dialog is built only while the current child is
            // AttentionFriendListActivity; in any other case this id yields a null dialog.
            if (getCurrentActivity() instanceof AttentionFriendListActivity) {
                dialog = new AlertDialog.Builder(this)
                       .setTitle(this.getApplicationContext().getString(R.string.text_small_tip))
                       .setMessage(this.getApplicationContext().getString(R.string.sure_to_remove_from_watch_list))
                       .setCancelable(false)
                       .setPositiveButton(
                                       this.getApplicationContext().getString(R.string.text_confirm),
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(final DialogInterface dialog, final int id) {
                                               // The child is looked up again at click time, and
                                               // the confirm action runs on whichever child is
                                               // current then.
                                               final AttentionFriendListActivity targetActivity = (AttentionFriendListActivity) NotiTabRadioButtonActivity.this.getCurrentActivity();
                                               targetActivity.deleteWatchFriend();
                                           }
                                       })
                       .setNegativeButton(this.getApplicationContext().getString(R.string.text_cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.cancel();
                                            }
                                        }).create();
           }
           break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
	/*
	 * 对于通过ActivityGroup类进行Activity嵌套的情况，需要对Menu操作的接口进行Override
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Menu handling is forwarded to the current child, so each child's own menu appears as if
		// it were the top-level activity.
		return getLocalActivityManager().getCurrentActivity().onPrepareOptionsMenu(menu);
	}

	/*
	 * 对于通过ActivityGroup类进行Activity嵌套的情况，需要对Menu操作的接口进行Override
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	    
		return getLocalActivityManager().getCurrentActivity().onCreateOptionsMenu(menu);
	}

	/*
	 * 对于通过ActivityGroup类进行Activity嵌套的情况，需要对Menu操作的接口进行Override
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return getLocalActivityManager().getCurrentActivity().onMenuItemSelected(featureId, item);
	}

	/**
	 * show activity sub.
	 * @param index index
	 */
	public void showActivitySub(int index) {		
		// The index must be a valid position in mActivitySubArray, that is, 0 or 1.
		Intent intent = new Intent(this, mActivitySubArray[index]);
		// On API 14 and above, the previous child is destroyed with finish set to true, so every
		// tab switch creates a fresh child instead of resuming the old one.
		if (Build.VERSION.SDK_INT >= 14) {
			String currentId = mManager.getCurrentId();
			if (!TextUtils.isEmpty(currentId)) {
				Activity currentActivity = mManager.getActivity(currentId);
				if ((currentActivity != null) && !currentActivity.isFinishing()) {
					mManager.destroyActivity(currentId, true);
				}
			}
		}
		// 如果是接收到推送消息，那么传递到相应的Acitivity中
		if (getIntent().getSerializableExtra("jie_notification") != null) {
			intent.putExtra("jie_notification", getIntent().getSerializableExtra("jie_notification"));
		}
		// The class name serves as the child's id in the LocalActivityManager, giving each child
		// class a single slot.
		Window window2 = mManager.startActivity(intent.getComponent().getClassName(), intent);
		// Old views are cleared first so that only the new child's window is shown in the
		// switcher.
		mSwitcher.removeAllViews();
		mSwitcher.addView(window2.getDecorView());		
	}
	
	public void jumpToTargetTab(boolean jumpToAc){
		// true selects child 1 (AC tab) and false selects child 0 (notifications); checking the
		// button starts the child through the listener set up in onCreate.
		RadioButton btn = (RadioButton)tabBar.getChildAt(jumpToAc ? 1 : 0);
		btn.setChecked(true);
	}
	
	 private void refreshACBubble(Intent i) {
	       // A missing extra reads as false and hides the bubble.
	       boolean hasUnreadData = i.getBooleanExtra("key_ac_has_new_unread_item", false);
	       if (hasUnreadData) {
	           acNewBubble.setVisibility(View.VISIBLE);
	       } else {
	           acNewBubble.setVisibility(View.GONE);
	       }
	       logger.d("refreshACBubble:" + hasUnreadData);
	   }
	 
	private void doMarkAllACsTask() {
		if (!ActivityUtil.checkTask(markAllACsTask)) {
			markAllACsTask = new MarkAllACsAsyncTask().execute();
		}
	}
	
	private void doMarkAllNotiTask() {
		if (!ActivityUtil.checkTask(markAllNotisTask)) {
			markAllNotisTask = new MarkAllNotiTask().execute();
		}
	}
	 
	/**
	 * Triggered by the bubble-refresh broadcast; the intent's boolean extra decides whether the
	 * bubble is shown.
	 */
	@RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_AC_BUBBLE")
    public void refreshCurrentTab(Context c, Intent i) {
		refreshACBubble(i);
    }
	
	/**
	 * 点击标志为已读 
	 */
	public void onTopBarClick(View v) {
	    switch (v.getId()) {
	        case R.id.main_top_btn_right:
	        	// Position 0 marks notifications and position 1 marks ACs; any other value starts
	        	// no task, but the refresh broadcast below is still sent.
	        	if (currentTabPosition == 0) {
	        		doMarkAllNotiTask();
	        	} else if (currentTabPosition == 1) {
	        		doMarkAllACsTask();
	        	}
	        	// This broadcast goes out right away, before the background task has finished.
	        	this.sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_NOTI_TAB"));
	            break;
	        default:
	            break;
	    }
	}
	
	/**
	 * Marks every notification as read on the server while a loading dialog is shown; on success
	 * it broadcasts a notifications refresh and sets RESULT_OK.
	 */
	public class MarkAllNotiTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;
		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				APIAgent api = ActivityUtil.getAgent(NotiTabRadioButtonActivity.this);
				// The "all" argument with a null id asks the API to handle every notification at
				// once; the returned JSON is only logged.
				String json = api.doNotificationDel(PrefUtil.getAuthorization(NotiTabRadioButtonActivity.this), null, "all");
				logger.d(json);                            
				// Success here means only that no exception was thrown; the response body is not
				// inspected.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
            return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (response.isSuccess()) {
				NotiTabRadioButtonActivity.this.sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS"));
				NotiTabRadioButtonActivity.this.setResult(RESULT_OK);
			} else ActivityUtil.handleResponse(NotiTabRadioButtonActivity.this, response);
			// The loading dialog is removed on both success and failure.
			removeDialog(DialogId.LOADING);
		}
	}
	
	/**
	 * Marks ACs as read by sending an ActivitiesApiRequest through ApiAgentHelper; on success it
	 * clears the stored unread-AC flag and hides the bubble.
	 */
	public class MarkAllACsAsyncTask extends AsyncTask<Void, Void, Void>{
		private ResponseMessage message;
		
		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				final ApiAgentHelper agentHelper = ActivityUtil.getAgentHelper(getBaseContext());
				agentHelper.requestApi(new ActivitiesApiRequest(1, 500));
				// call runs only if the helper reports queued requests.
				if(agentHelper.getSize() > 0) {
					agentHelper.call();
				}
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
				message = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(message.isSuccess()) {
				// Clearing the preference keeps onCreate from showing the bubble again the next
				// time this screen is opened.
				PrefUtil.saveNotificationAC(NotiTabRadioButtonActivity.this, false);
				acNewBubble.setVisibility(View.GONE);
			} else {
				ActivityUtil.handleResponse(NotiTabRadioButtonActivity.this, message);
			}
			removeDialog(DialogId.LOADING);
		}
	}
	
}
