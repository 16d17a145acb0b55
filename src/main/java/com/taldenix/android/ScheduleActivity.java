/*
 * Lets the user write a short text about a venue and post it either as a planned visit or, when a
 * tip id arrives in the intent, as marking that tip into a to-go list, with per-SNS toggles
 * choosing where it is shared. Sync settings come first from JSON cached in preferences and
 * otherwise from a network task. Every path that gets a settings list checks it for an expired
 * account, rebuilds the toggle buttons and carries the checked state over from the old buttons.
 * Each background task is started only when ActivityUtil.checkTask reports false for its previous
 * instance. The input controls are locked while a post is in flight.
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
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.api.SyncsRemoveApiRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsSettingApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.privacy.PrivacySynLayout;
import com.taldenix.android.privacy.SynCheckButton;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ScheduleActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());
	/**
	 * Kept so a new settings fetch is not started while checkTask still reports this one; the
	 * cache-fallback path and the refresh after the sync screen both reuse it.
	 */
	private AsyncTask<Void, Void, List<SyncSetting>> updateSyncSettingTask;
	private PrivacySynLayout privacySynLayout;
	private EditText mScheduleEdit;
	private Button mSchedulePost;
	private AsyncTask<Void, Void, String> sendScheduleTask;
	private AsyncTask<String, Void, Void> marktipintowantgoTask;
	private String venueId;
	private String tipPostId;
	/**
	 * Overwritten in onCreate by the intent extra, so it may become null; it is only shown when
	 * tipPostId is non-empty.
	 */
	private String tipPostBody = "";
	/**
	 * Filled from the edit box on the UI thread at click time, before either post task starts,
	 * then read by the background call and the analytics event.
	 */
	private String status = "";
	/**
	 * The same list instance is cleared and refilled on every refresh and never replaced, so the
	 * tasks and the enable/disable helpers always see the current buttons.
	 */
	private List<SynCheckButton> synCheckButtons;
	private AsyncTask<Void, Void, Void> removeSNSTask;
	private ExitReceiver signOutReceiver;
	private Source source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		source = Source.getSource(this);
		if (this.signOutReceiver == null) {
			this.signOutReceiver = new ExitReceiver(this);
			// Registered once per instance; the matching unregister is in onDestroy.
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.schedule_broadcast_sns);
		synCheckButtons = new ArrayList<SynCheckButton>();
		privacySynLayout = (PrivacySynLayout) findViewById(R.id.privacy_sync_layout);
		privacySynLayout
				.setOnSyncSettingButtonClickListener(new PrivacySynLayout.SyncSettingButtonClickListener() {

					@Override
					public void settingButtonClick() {
						// The result comes back through onActivityResult, which refetches settings
						// from the server on RESULT_OK.
						startActivityForResult(new Intent(
								ScheduleActivity.this, SyncActivity.class),
								RequestCodeId.SYNC_SETTING);
					}
				});
		privacySynLayout.setPrivacyButtonShow(false);
		mScheduleEdit = (EditText) findViewById(R.id.schedule_edit);
		mSchedulePost = (Button) findViewById(R.id.schedult_post_button);
		venueId = getIntent().getStringExtra("guid");
		tipPostId = getIntent().getStringExtra("tip_post_id");
		tipPostBody = getIntent().getStringExtra("tip_post_body");
		logger.d("@ venueId : " + venueId);
		logger.d("@ tipPostId : " + tipPostId);
		logger.d("@ tipPostBody : " + tipPostBody);
		// Prefill only happens in tip mode; selection 0 puts the cursor at the start of the
		// prefilled text.
		if (!TextUtils.isEmpty(tipPostId)) {
			mScheduleEdit.setText(tipPostBody);
			mScheduleEdit.setSelection(0);
		}
		mSchedulePost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				status = mScheduleEdit.getEditableText().toString().toString();
				// Tip mode is decided by tipPostId alone; the text captured in status is sent on
				// either path.
				if (!TextUtils.isEmpty(tipPostId)) {
					markTipIntoWantGo(tipPostId);
				} else {
					doSendScheduleTask();
				}
			}
		});
		// false means the cached JSON is tried first and the network is used only if it is missing
		// or unusable.
		doUpdateSyncSetting(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code is ignored, so cancelling the settings or re-authorization screen
		// leaves the current buttons as they are.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCodeId.SYNC_SETTING) {
				// 向服务器拉取同步设置信息
				doUpdateSyncSetting(true);
			}
		}
	}

	/**
	 * With needShowDialog true it always goes to the network task. With false it renders the
	 * cached list, and it falls back to the task when the cache is empty or when parsing or
	 * rendering throws.
	 */
	private void doUpdateSyncSetting(boolean needShowDialog) {
		if (needShowDialog) {
			if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
				updateSyncSettingTask = new UpdateSyncSettingTask().execute();
			}
		} else {
			// 先加载缓存
			String tempJson = PrefUtil.getSyncSNSjson(this);
			if (!TextUtils.isEmpty(tempJson)) {
				// The cached list is rendered at once, so no loading state is shown for it.
				privacySynLayout.setLoading(false);
				try {
					// 如果缓存异常,则立即更新
					List<SyncSetting> result = JsonUtil
							.toSyncSettingList(tempJson);
					checkSnsExpired(result);
					// SNS列表
					List<SynCheckButton> checkButtons = ViewUtil
							.setSynCheckButtons(this, result,
									privacySynLayout.getSyncLayout(),
									privacySynLayout.getPrivacyType());
					// Copies each old button's checked state onto the new button with the same
					// target, so a refresh keeps the user's choices.
					List<SynCheckButton> nowCheckButtons = getOldStatus(
							synCheckButtons, checkButtons);
					synCheckButtons.clear();
					// With an empty fresh list the field stays empty, leaving no toggles to lock
					// or to build the sync string from.
					if (checkButtons.size() > 0) {
						synCheckButtons.addAll(nowCheckButtons);
					}
					// Stores which accounts are set to sync, taken from the list just rendered.
					PrefUtil.saveNeedSyncSNS(this, result);
				} catch (Exception e) {
					if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
						updateSyncSettingTask = new UpdateSyncSettingTask()
								.execute();
					}
				}
			} else {
				if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
					// 如果缓存异常,则立即更新
					updateSyncSettingTask = new UpdateSyncSettingTask()
							.execute();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.DISCARD_TEXT:
			dialog = DialogFactory.createDropTextDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with text that is empty after trimming just finishes. When the caller extra names
		// the venue chooser, the activity finishes with RESULT_OK without sending. Otherwise the
		// discard dialog is shown. The key is consumed in all three cases.
		boolean flag = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (TextUtils.isEmpty(mScheduleEdit.getEditableText().toString()
					.trim())) {
				finish();
			} else if (TextUtils.equals(
					getIntent().getStringExtra("caller"),
					"com.taldenix.android.VenueListChooserActivity")) {
				setResult(RESULT_OK);
				finish();
			} else {
				showDialog(DialogId.DISCARD_TEXT);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void doSendScheduleTask() {
		if (!ActivityUtil.checkTask(sendScheduleTask)) {
			sendScheduleTask = new SendScheduleTask().execute();
		}
	}

	/**
	 * Only the first expired setting is shown; both banner listeners capture that setting. For
	 * example, with [A valid, B expired, C expired] the banner names B, and tapping it opens B's
	 * URL or removes B's target. A null or empty list, or one with nothing expired, hides the
	 * banner.
	 */
	private void checkSnsExpired(List<SyncSetting> result) {
		if (result == null || result.size() < 1) {
			privacySynLayout.setLoseEfficacyView(false, null);
		} else {
			for (final SyncSetting setting : result) {
				if (setting.isExpired()) {
					privacySynLayout.setLoseEfficacyView(true,
							setting.getName());
					privacySynLayout
							.setOnOutDateViewClickListener(new PrivacySynLayout.OutDateViewOnClickListener() {
								@Override
								public void OnOutDateViewClick() {
									Intent intent = new Intent(
											getBaseContext(),
											SyncSettingActivity.class);
									intent.putExtra("data", setting.getUrl());
									startActivityForResult(
											intent,
											RequestCodeId.SYNC_SETTING);
								}
							});
					privacySynLayout
							.setOnOutDateSynRemoveListener(new PrivacySynLayout.OutDateSyncRemoveListener() {
								@Override
								public void OnOutDateSyncRemove() {
									doRemoveSNS(setting.getTarget());
								}
							});
					// Returning here keeps later expired entries from replacing the banner and
					// listeners set for the first one.
					return;
				}
			}
			privacySynLayout.setLoseEfficacyView(false, null);
		}
	}

	private void doRemoveSNS(String target) {
		if (!ActivityUtil.checkTask(removeSNSTask)) {
			removeSNSTask = new RemoveSNSTask(target).execute();
		}
	}

	/**
	 * Disables the post button while loading so nothing is sent with a half-built toggle list.
	 * onPostExecute re-enables it on success and on failure.
	 */
	private class UpdateSyncSettingTask extends
			AsyncTask<Void, Void, List<SyncSetting>> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			mSchedulePost.setEnabled(false);
			privacySynLayout.setLoading(true);
		}

		@Override
		protected List<SyncSetting> doInBackground(Void... objects) {
			List<SyncSetting> result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(ScheduleActivity.this);
				String json = agent.doSyncSetting(
						PrefUtil.getAuthorization(ScheduleActivity.this),
						0);
				logger.d(json);
				result = JsonUtil.toSyncSettingList(json);
				// 缓存到本地
				PrefUtil.saveSyncSNSjson(ScheduleActivity.this, json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final List<SyncSetting> result) {
			// doInBackground sets response in both the try and the catch, so it is never null
			// here.
			if (response.isSuccess()) {
				checkSnsExpired(result);
				// SNS列表
				List<SynCheckButton> checkButtons = ViewUtil
						.setSynCheckButtons(ScheduleActivity.this, result,
								privacySynLayout.getSyncLayout(),
								privacySynLayout.getPrivacyType());
				List<SynCheckButton> nowCheckButtons = getOldStatus(
						synCheckButtons, checkButtons);
				synCheckButtons.clear();
				if (checkButtons.size() > 0) {
					synCheckButtons.addAll(nowCheckButtons);
				}
				PrefUtil.saveNeedSyncSNS(ScheduleActivity.this, result);
			} else {
				ActivityUtil.handleResponse(ScheduleActivity.this, response);
			}
			mSchedulePost.setEnabled(true);
			privacySynLayout.setLoading(false);
		}
	}

	/**
	 * Removes one account binding and then reads the updated list in the same helper batch. Both
	 * responses and the request's JSON are read only after helper.call(), and the fresh JSON
	 * replaces the cache.
	 */
	private class RemoveSNSTask extends AsyncTask<Void, Void, Void> {

		private ResponseMessage response;
		private String target;
		private List<SyncSetting> result;

		public RemoveSNSTask(String target) {
			super();
			this.target = target;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ApiAgentHelper helper = ActivityUtil
						.getAgentHelper(getBaseContext());
				helper.requestApi(new SyncsRemoveApiRequest(target));
				SyncsSettingApiRequest request = new SyncsSettingApiRequest();
				ApiResponse<List<SyncSetting>> settings = helper
						.requestApi(request);
				helper.call();
				// 缓存到本地
				PrefUtil.saveSyncSNSjson(ScheduleActivity.this,
						request.getJsonString());
				result = settings.getResponse();
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			if (response.isSuccess()) {
				checkSnsExpired(result);
				// SNS列表
				List<SynCheckButton> checkButtons = ViewUtil
						.setSynCheckButtons(ScheduleActivity.this, result,
								privacySynLayout.getSyncLayout(),
								privacySynLayout.getPrivacyType());
				List<SynCheckButton> nowCheckButtons = getOldStatus(
						synCheckButtons, checkButtons);
				synCheckButtons.clear();
				if (checkButtons.size() > 0) {
					synCheckButtons.addAll(nowCheckButtons);
				}
				// Hides the expired banner after a removal whatever checkSnsExpired just decided
				// for the new list.
				privacySynLayout.setLoseEfficacyView(false, null);
				PrefUtil.saveNeedSyncSNS(ScheduleActivity.this, result);
			} else {
				ActivityUtil.handleResponse(ScheduleActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}

	}

	private class SendScheduleTask extends AsyncTask<Void, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Locks the text, toggles and button before the background call reads status and
			// synCheckButtons.
			disableFurtherInput();
		}

		@Override
		protected String doInBackground(Void... objects) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(ScheduleActivity.this);
				// The sync string is built from the toggles on the worker thread;
				// disableFurtherInput keeps them unchanged meanwhile.
				String json = agent.doLbsSchedule(
						PrefUtil.getAuthorization(ScheduleActivity.this),
						venueId, status,
						ViewUtil.getSynString(synCheckButtons));
				logger.d(json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (response.isSuccess()) {
				MixPanelEvent event = new MixPanelEvent("Planned Visit\0");
				event.put("Venue ID", venueId);
				event.put("Input Text", status);
				List<String> syncList = ViewUtil.getSynList(synCheckButtons);
				// True when at least one account is selected, for example ["a"] gives true and an
				// empty or null list gives false.
				event.put("Shared to SNS", syncList != null
						&& syncList.size() > 0);
				event.put("SNS Syndicated", syncList);
				event.put("Source", source);
				event.track(getBaseContext());
				Toast.makeText(ScheduleActivity.this,
						getString(R.string.text_schedule_success),
						Toast.LENGTH_LONG).show();
				MobclickAgent.onEvent(ScheduleActivity.this,
						getString(R.string.umeng_listener_schedule));
				// Tells the caller the post went through; the same code is used on the tip path.
				setResult(RESULT_OK);
				finish();
			} else {
				ActivityUtil.handleResponse(ScheduleActivity.this, response);
			}
			// Runs on both outcomes and also removes the loading dialog; after finish() it only
			// resets views that are going away.
			enableFurtherInput();
		}
	}

	/**
	 * should be run in UI thread
	 */
	public List<SynCheckButton> getOldStatus(List<SynCheckButton> OldBtns,
			List<SynCheckButton> nowBtns) {
		List<SynCheckButton> retList = new ArrayList<SynCheckButton>();
		if (OldBtns == null || nowBtns == null)
			return retList;
		try {
			for (SynCheckButton kn : OldBtns) {
				for (SynCheckButton ck : nowBtns) {
					if (kn.getSyncSetting().getTarget()
							.equals(ck.getSyncSetting().getTarget())) {
						ck.setChecked(kn.isChecked());
					}
				}
			}
			retList.addAll(nowBtns);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * The parameter shadows the field of the same name; the value passed in is what is sent.
	 */
	private void markTipIntoWantGo(String tipPostId) {
		if (!ActivityUtil.checkTask(marktipintowantgoTask)) {
			// The tip id and the text as typed are passed as params[0] and params[1].
			marktipintowantgoTask = new markTipIntoWantGoListTask().execute(
					tipPostId, status);
		}
	}

	/**
	 * Sends the tip id, the typed text and the sync string. On success it shows the same toast as
	 * a planned visit and finishes with RESULT_OK.
	 */
	private class markTipIntoWantGoListTask extends
			AsyncTask<String, Void, Void> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			disableFurtherInput();
		}

		@Override
		protected Void doInBackground(String... params) {
			APIAgent agent = ActivityUtil.getAgent(ScheduleActivity.this);
			try {
				String returnJson = agent.markTipIntoToGoList(PrefUtil
						.getAuthorization(getBaseContext()), params[0],
						params[1], ViewUtil.getSynString(synCheckButtons));
				logger.d(returnJson);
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
				Toast.makeText(ScheduleActivity.this,
						getString(R.string.text_schedule_success),
						Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			} else {
				ActivityUtil.handleResponse(ScheduleActivity.this, response);
			}
			enableFurtherInput();
		}
	}

	/**
	 * Paired with enableFurtherInput; both walk the current toggle list, so buttons rebuilt in
	 * between are covered.
	 */
	private void disableFurtherInput() {
		mScheduleEdit.setEnabled(false);
		for (SynCheckButton b : synCheckButtons) {
			b.setEnabled(false);
		}
		mSchedulePost.setEnabled(false);
		showDialog(DialogId.LOADING);
	}

	private void enableFurtherInput() {
		mScheduleEdit.setEnabled(true);
		for (SynCheckButton b : synCheckButtons) {
			b.setEnabled(true);
		}
		mSchedulePost.setEnabled(true);
		removeDialog(DialogId.LOADING);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed loading dialog before state is saved keeps it from being restored
		// after recreation, when no task would dismiss it.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

}
