/*
 * Lets the user write a note and send a friend invitation to the user passed in the intent.
 * onCreate reads the user and sync_target extras and wires the post button, which stores the
 * trimmed note in status and calls doModifyFriendship. That method starts a ModifyFriendshipTask
 * unless ActivityUtil.checkTask rejects the current one. The task shows the loading dialog and
 * calls doFriendsInvite in the background. On success it returns RESULT_OK with the user id and
 * sync target and finishes; on failure it passes the response to ActivityUtil.handleResponse and
 * stays open.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.User;
import com.tendcloud.tenddata.TCAgent;

public class AddFriendMessageActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());

	private EditText mAddFriendEdit;
	private Button mAddFriendPost;
	private User user;
	private String target;
	/**
	 * Note text sent with the invite; it is written on the UI thread in the click listener just
	 * before the task starts, and read in doInBackground.
	 */
	private String status = "";

	private ExitReceiver signOutReceiver;
	private AsyncTask<Void, Void, String> modifyFriendshipTask;;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		
		setContentView(R.layout.add_friend_message);
		mAddFriendEdit = (EditText) findViewById(R.id.add_friend_edit);
		mAddFriendPost = (Button) findViewById(R.id.add_friend_post_button);
		
		// The user extra must be present: its nick, name and id are read here and again when the
		// invite is sent and the result is returned.
		user = (User) getIntent().getSerializableExtra("user");
		target = getIntent().getStringExtra("sync_target");
		mAddFriendEdit.setHint(getString(R.string.text_friend_note, DataUtil.getAlternativeString(user.getNick(), user.getName())));
		mAddFriendPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				status = mAddFriendEdit.getEditableText().toString().trim();
				doModifyFriendship();
			}
		});

	}
	
	private void doModifyFriendship() {
		if (ActivityUtil.checkTask(modifyFriendshipTask)) {
			return;
		}

		modifyFriendshipTask = new ModifyFriendshipTask().execute();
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
		unregisterReceiver(signOutReceiver);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.DISCARD_TEXT:
			dialog = DialogFactory.createDropTextDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is always consumed: a blank note closes the screen at once, otherwise the discard
		// dialog built in onCreateDialog asks first.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (TextUtils.isEmpty(mAddFriendEdit.getEditableText().toString().trim())) {
				finish();
			} else {
				showDialog(DialogId.DISCARD_TEXT);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed loading dialog before saving keeps it from being restored on
		// recreation, where no task would dismiss it.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}
	
	
	private class ModifyFriendshipTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		protected String doInBackground(Void... v) {
			String data = null;

			try {
				APIAgent agent = ActivityUtil.getAgent(AddFriendMessageActivity.this);
				String respData = agent.doFriendsInvite(PrefUtil.getAuthorization(AddFriendMessageActivity.this), String.valueOf(user.getId()), status);
				logger.d(respData);
				data = respData;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return data;
		}

		protected void onPostExecute(String s) {
			if (response.isSuccess()) {
				// The caller gets the invited user's id and the sync_target it passed in, so it
				// can tell which invite completed.
				AddFriendMessageActivity.this.setResult(Activity.RESULT_OK, (new Intent()).putExtra("id", user.getId()).putExtra("sync_target", target));
				Toast.makeText(AddFriendMessageActivity.this, R.string.request_sent_success, Toast.LENGTH_SHORT).show();
				AddFriendMessageActivity.this.finish();

			} else {
				ActivityUtil.handleResponse(AddFriendMessageActivity.this, response);
			}

			// The loading dialog is removed after either outcome; the finish() call above does not
			// stop this line from running.
			removeDialog(DialogId.LOADING);
		}
	}
}
