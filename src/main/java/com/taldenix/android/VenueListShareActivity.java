/*
 * Lets the user share one venue list, identified by the venuelist_id extra, with an optional
 * message to the sync targets picked with check buttons. onCreate builds the form and calls
 * doUpdateSyncList, which fills the target buttons from cached JSON or through
 * UpdateSyncSettingTask. RemoveSNSTask repeats the same refresh steps after it drops an expired
 * target. synCheckButtons is the one list all these paths replace, and checkShareButton enables
 * sharing only while at least one target is checked. VenueListShareTask sends the request and
 * finishes the activity with RESULT_OK on success.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.api.SyncsRemoveApiRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsSettingApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.privacy.PrivacySynLayout;
import com.taldenix.android.privacy.SynCheckButton;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class VenueListShareActivity extends Activity {
	private final Logger logger = Logger.getInstance(getClass());
	
	/**
	 * Required: onCreate finishes the activity when this extra is null or empty.
	 */
	private String venueListId;
	private String venueListName = "";
	
	private EditText 	shareEdit;
	private Button 		shareButton;
	private PrivacySynLayout privacySynLayout;
	/**
	 * Current sync target buttons. Each refresh clears and refills this same list object, so
	 * getOldStatus can first carry the earlier check states over to the new buttons.
	 */
	private List<SynCheckButton> synCheckButtons;
	
	/**
	 * Each task reference is kept so that ActivityUtil.checkTask can inspect the previous instance
	 * before another one is started.
	 */
	private AsyncTask<Void, Void, String> shareTask;
	private AsyncTask<Void, Void, List<SyncSetting>> updateSyncSettingTask;
	private AsyncTask<Void, Void, Void> removeSNSTask;
	
    /**
     * Registered only on the path where onCreate finds a venue list id, which is why onDestroy
     * checks it for null.
     */
    private ExitReceiver signOutReceiver;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        if(intent == null){
        	logger.d("intent==null!");
        	finish();
        } else {
        	venueListId = intent.getStringExtra("venuelist_id");
        	if (TextUtils.isEmpty(venueListId)) {
				logger.e("venuelist id==null!");
				finish();
			} else {
				venueListName = intent.getStringExtra("venuelist_name");
				if(signOutReceiver == null){
					signOutReceiver = new ExitReceiver(this);
					registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
				}
				setContentView(R.layout.venuelist_share);
				synCheckButtons = new ArrayList<SynCheckButton>();
				
				privacySynLayout = (PrivacySynLayout)findViewById(R.id.privacy_sync_layout);
				privacySynLayout.setOnSyncSettingButtonClickListener(new PrivacySynLayout.SyncSettingButtonClickListener() {
					
					@Override
					public void settingButtonClick() {
						// A RESULT_OK from this screen makes onActivityResult reload the sync
						// targets from the server.
						startActivityForResult(new Intent(VenueListShareActivity.this, SyncActivity.class), RequestCodeId.SYNC_SETTING);
					}
				});
				privacySynLayout.setPrivacyButtonShow(false);
				
				shareEdit = (EditText)findViewById(R.id.edit_shout);
				shareButton = (Button) findViewById(R.id.button_shout);
				// Every text change re-evaluates the share button.
				shareEdit.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						checkShareButton();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				shareEdit.setHint(getString(R.string.text_venuelist_share_hint, venueListName));
				shareButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The keyboard is hidden before doShare puts up the loading dialog.
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			        	imm.hideSoftInputFromWindow(shareEdit.getWindowToken(), 0);
			        	
						doShare();
					}
				});
				
				// false means the cached JSON is tried first, so the screen opens without a
				// network fetch when a cache exists.
				doUpdateSyncList(false);
			}
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful return from the sync settings screens forces a reload; a cancelled
    	// result leaves the current buttons and their check states alone.
    	if (resultCode == Activity.RESULT_OK) {
    		if (requestCode == RequestCodeId.SYNC_SETTING) {
    			doUpdateSyncList(true);
			}
		}
    }
    
    /**
     * With reload true the server is always queried. With false the JSON cached by an earlier
     * fetch is parsed and shown. An empty cache, or any exception while parsing or building
     * buttons, falls back to the same server fetch.
     */
    private void doUpdateSyncList(boolean reload) {
    	if (reload) {
    		if(!ActivityUtil.checkTask(updateSyncSettingTask)){
            	updateSyncSettingTask = new UpdateSyncSettingTask().execute();
            }	
		} else {
			String tempJson = PrefUtil.getSyncSNSjson(VenueListShareActivity.this);
			
			if(!TextUtils.isEmpty(tempJson)){
				// Loading is turned off before parsing; if parsing fails, the fallback starts
				// UpdateSyncSettingTask, whose onPreExecute turns loading back on.
				privacySynLayout.setLoading(false);
				try {
					List<SyncSetting> result = JsonUtil.toSyncSettingList(tempJson);
					checkSnsExpired(result);
					List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(VenueListShareActivity.this, 
							result, privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
					// Must run before synCheckButtons.clear(), because it reads the old buttons'
					// check states; after the clear nothing would carry over.
					List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
					synCheckButtons.clear();
					// When no buttons were built the list stays empty, so checkCheckBoxState
					// returns false and sharing stays disabled.
					if(checkButtons.size()>0){
						synCheckButtons.addAll(nowCheckButtons);
					}
		  			addCheckBoxListener();
					checkShareButton();
					PrefUtil.saveNeedSyncSNS(VenueListShareActivity.this, result);
				} catch (final Exception e) {
					if(!ActivityUtil.checkTask(updateSyncSettingTask)){
		            	updateSyncSettingTask = new UpdateSyncSettingTask().execute();
		            }
				}
			} else {
				if(!ActivityUtil.checkTask(updateSyncSettingTask)){
	            	updateSyncSettingTask = new UpdateSyncSettingTask().execute();
	            }	
			}
		}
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
		if (signOutReceiver != null) {
			unregisterReceiver(signOutReceiver);
		}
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
		// Back is always consumed: an empty or whitespace-only message closes the screen at once,
		// and any other text asks first through the discard dialog.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(TextUtils.isEmpty(shareEdit.getText().toString().trim())){
				finish();		
			}else{
				showDialog(DialogId.DISCARD_TEXT);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void doShare() {
		if(!ActivityUtil.checkTask(shareTask)){
        	shareTask = new VenueListShareTask().execute();
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed loading dialog before super saves state keeps it out of the saved
		// dialog state, so a recreated activity does not show it again.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}
	
	// The text is not required for sharing, so this always passes.
	private boolean checkEditTextState() {
		if (shareEdit.getText().toString().trim().length() > 0) {
		}
		return true;
	}
	
	/**
	 * Returns true as soon as one button is checked, and false for a null or empty list. With
	 * targets A unchecked and B checked, the loop stops at B and returns true.
	 */
	private boolean checkCheckBoxState() {
		boolean temp = false;
		if (synCheckButtons != null && synCheckButtons.size()>=1) {
			for(SynCheckButton button:synCheckButtons){
				if(button.isChecked()){
					temp = true;
					break;
				}
			}
			return temp;
		} else {
			return false;
		}
	}

	private void checkShareButton() {
		// Both checks must pass; because the text check always passes, the button in practice
		// follows the check buttons alone.
		shareButton.setEnabled(checkCheckBoxState() && checkEditTextState());
	}
	
	/**
	 * Called after every refresh, because each refresh creates new button objects that have no
	 * listener yet.
	 */
	private void addCheckBoxListener(){
		if(synCheckButtons!=null&&synCheckButtons.size()>0){
			for(SynCheckButton checkButton:synCheckButtons){
				checkButton.setOnSynCheckedChanageListener(new SynCheckButton.onSynCheckedChangeListener() {
					
					@Override
					public void onSynCheckedChange(boolean isChecked) {
						checkShareButton();
					}
				});
			}
		}
	}
	
	/**
	 * Only the first expired setting is shown: its name goes into the expired view, both click
	 * handlers capture that setting, and the method returns. The view handler opens the setting's
	 * URL in SyncSettingActivity, whose result comes back through onActivityResult. The remove
	 * handler starts RemoveSNSTask for that setting's target. With no expired setting, or with a
	 * null or empty list, the view is hidden.
	 */
	private void checkSnsExpired(final List<SyncSetting> settings) {
		if (settings != null && settings.size()>=1) {
			for(final SyncSetting setting:settings){
				if(setting.isExpired()){
					privacySynLayout.setLoseEfficacyView(true,setting.getName());
					privacySynLayout.setOnOutDateViewClickListener(new PrivacySynLayout.OutDateViewOnClickListener() {
		            	
		            	@Override
		            	public void OnOutDateViewClick() {
		            		Intent intent  =new Intent(VenueListShareActivity.this.getBaseContext(),SyncSettingActivity.class);
		  	  				intent.putExtra("data", setting.getUrl());
		  	  				VenueListShareActivity.this.startActivityForResult(intent, RequestCodeId.SYNC_SETTING);
		            	}
					});
					privacySynLayout.setOnOutDateSynRemoveListener(new PrivacySynLayout.OutDateSyncRemoveListener() {
						
						@Override
						public void OnOutDateSyncRemove() {
							doRemoveSNS(setting.getTarget());
						}
					});
					return;
				}
			}
			privacySynLayout.setLoseEfficacyView(false, null);
		} else {
			privacySynLayout.setLoseEfficacyView(false, null);
		}
	}
	
	private void doRemoveSNS(final String target) {
		if(!ActivityUtil.checkTask(removeSNSTask)){
			removeSNSTask = new RemoveSNSTask(target).execute();
        }
	}
	
	/**
	 * Copies each old button's checked state onto every new button with the same target, then
	 * returns a new list holding all of nowButtons. Example: old A checked and B unchecked, new A
	 * and C; the new A becomes checked, and C keeps the state ViewUtil gave it. If either list is
	 * null, or any exception is thrown (such as from a null setting or target), the result is an
	 * empty list.
	 */
	public List<SynCheckButton> getOldStatus(List<SynCheckButton> oldButtons ,List<SynCheckButton> nowButtons) {
			List<SynCheckButton> buttons = new ArrayList<SynCheckButton>();
		try {
			if(oldButtons!=null&&nowButtons!=null){
				for(SynCheckButton checkButton:oldButtons){
					for(SynCheckButton nowCheckBUtton:nowButtons){
						if (checkButton.getSyncSetting().getTarget().equals(nowCheckBUtton.getSyncSetting().getTarget())) {
							nowCheckBUtton.setChecked(checkButton.isChecked());
						}
					}
				}
				buttons.addAll(nowButtons);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return buttons;
	}
    
	/**
	 * Fetches sync settings from the server. onPreExecute disables sharing and shows loading.
	 * onPostExecute runs on the UI thread and rebuilds the buttons with the same steps as the
	 * cached path.
	 */
	private class UpdateSyncSettingTask extends AsyncTask<Void, Void, List<SyncSetting>> {
		private ResponseMessage response;
		@Override
		protected void onPreExecute() {
			shareButton.setEnabled(false);
			privacySynLayout.setLoading(true);
		}

		@Override
		protected List<SyncSetting> doInBackground(Void... objects) {
			List<SyncSetting> result = null;
			try {
				final APIAgent agent = ActivityUtil.getAgent(VenueListShareActivity.this);
				String json = agent.doSyncSetting(PrefUtil.getAuthorization(VenueListShareActivity.this),0);
				logger.d(json);
				result = JsonUtil.toSyncSettingList(json);
				// The raw JSON is cached only after it parsed, so a later doUpdateSyncList(false)
				// reads JSON that parsed at least once.
				PrefUtil.saveSyncSNSjson(VenueListShareActivity.this, json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (final Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final List<SyncSetting> result) {	
			// doInBackground sets response on both its success and error paths.
			if (response.isSuccess()) {
				checkSnsExpired(result);
    			List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(VenueListShareActivity.this, result, privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
    			List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
    			synCheckButtons.clear();
    			if(checkButtons.size()>0){
    				synCheckButtons.addAll(nowCheckButtons);
    			}
    			addCheckBoxListener();
    			checkShareButton();
    			PrefUtil.saveNeedSyncSNS(VenueListShareActivity.this, result);
			} else {
				ActivityUtil.handleResponse(VenueListShareActivity.this, response);
			}
			// Loading ends on both paths.
			privacySynLayout.setLoading(false);
		}
	}
	
	private class VenueListShareTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;
		private String text = "";
		private String syncString = "";
		
		@Override
		protected void onPreExecute() {
			// Inputs stay disabled while the request runs, so the text and the chosen targets
			// cannot change under it.
			shareButton.setEnabled(false);
			shareEdit.setEnabled(false);
			for(SynCheckButton checkButton:synCheckButtons){
				checkButton.setEnabled(false);
			}
			showDialog(DialogId.LOADING);
			
			// Text and sync string are read here on the UI thread, before doInBackground, which
			// uses only these captured values.
			text = shareEdit.getText().toString().trim();
			syncString = ViewUtil.getSynString(synCheckButtons);
		}

		@Override
		protected String doInBackground(Void... objects) {
			String result = null;
			try {
				final APIAgent agent = ActivityUtil.getAgent(VenueListShareActivity.this);
				String json = agent.shareVenueList(PrefUtil.getAuthorization(VenueListShareActivity.this), venueListId, text, syncString);
				logger.d(json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (final Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {	
			// On success a toast is shown and the activity finishes with RESULT_OK; on failure
			// handleResponse reports the error and the form stays open for another try.
			if (response.isSuccess()) {
				Toast.makeText(VenueListShareActivity.this, VenueListShareActivity.this.getString(R.string.text_venuelist_share_success), Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				ActivityUtil.handleResponse(VenueListShareActivity.this, response);
			}
			// Controls are re-enabled and the dialog removed on both paths; the share button is
			// enabled here without calling checkShareButton.
			shareButton.setEnabled(true);
			shareEdit.setEnabled(true);
			for(SynCheckButton checkButton:synCheckButtons){
				checkButton.setEnabled(true);
			}
			removeDialog(DialogId.LOADING);
		}
	}
	
	/**
	 * Removes one expired sync target, then reloads the settings through the same helper.
	 */
	private class RemoveSNSTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;
		private List<SyncSetting> result;
		private String target;
		
		public RemoveSNSTask(String target){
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
				final ApiAgentHelper helper = ActivityUtil.getAgentHelper(VenueListShareActivity.this.getBaseContext());
				// Both requests are registered with the helper before call(); the cached JSON and
				// resp are read only after call() returns.
				helper.requestApi(new SyncsRemoveApiRequest(target));
				SyncsSettingApiRequest requestSS = new SyncsSettingApiRequest();
				ApiResponse<List<SyncSetting>> resp = helper.requestApi(requestSS);
				helper.call();
				PrefUtil.saveSyncSNSjson(VenueListShareActivity.this, requestSS.getJsonString());
				result = resp.getResponse();
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (final Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			if(response.isSuccess()){
				checkSnsExpired(result);
    			List<SynCheckButton> checkButtons = ViewUtil.setSynCheckButtons(VenueListShareActivity.this, result, privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
    			List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, checkButtons);
    			synCheckButtons.clear();
    			if(checkButtons.size()>0){
    				synCheckButtons.addAll(nowCheckButtons);
    			}
    			// Like the other refresh paths, this one reattaches check listeners and rechecks
    			// the share button.
    			addCheckBoxListener();
    			checkShareButton();
    			// Hides the expired-account view after the refresh, overriding whatever
    			// checkSnsExpired just set.
    			privacySynLayout.setLoseEfficacyView(false, null);
    			PrefUtil.saveNeedSyncSNS(VenueListShareActivity.this, result);
			}else {
				ActivityUtil.handleResponse(VenueListShareActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
		
	}
}
