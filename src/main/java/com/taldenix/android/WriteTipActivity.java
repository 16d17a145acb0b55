/*
 * Lets the user write a venue tip of at least 20 characters, optionally attach a photo, pick which
 * linked sync accounts get a copy, and post it. onCreate wires the views and listeners, registers
 * two broadcast receivers that onDestroy unregisters, and loads the sync list from cached JSON or,
 * if that is missing or fails, from the network. A photo arrives in steps: onActivityResult starts
 * the pick and crop flow, and refreshImageView later stores the processed file in imageUpload.
 * Three AsyncTasks (post the tip, reload the sync list, remove an expired account) share
 * synCheckButtons and rebuild it through getOldStatus, so checkbox states survive a reload. Each
 * task is started only after ActivityUtil.checkTask reports that the previous one is not running.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ImageUploader;
import com.taldenix.android.nativeapp.action.ImageUploaderReceiver;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TypefaceUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.api.SyncsRemoveApiRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsSettingApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.privacy.PrivacySynLayout;
import com.taldenix.android.privacy.PrivacySynLayout.SyncSettingButtonClickListener;
import com.taldenix.android.privacy.SynCheckButton;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * refreshImageView is the ImageUploader method, and the ImageUploaderReceiver registered in
 * onCreate is built with this activity.
 */
public class WriteTipActivity extends Activity implements ImageUploader {
	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * Replaced in onCreate by the "guid" intent extra, which can make it null. It is sent with the
	 * tip and forwarded to VenueSummaryActivity.
	 */
	private String venueId = "";
	/**
	 * Trimmed tip text, written on the UI thread before UpdateTipTask starts and read by that
	 * task's background thread.
	 */
	private String status = "";
	private View backLayout;
	private View withTip;
	private TextView leftText;
	private TextView rightText;
	private TextView tittle;
	private View addressLayout;
	private EditText mTipEdit;
	private Button postButton;
	private TextView venueNameTextView;
	private TextView venueAddrTextView;
	private TextView venueIcon;
	private ImageView imagePriview;
	private ImageUploaderReceiver imageUploadReceiver;
	private PrivacySynLayout privacySynLayout;
	private ExitReceiver signOutReceiver;

	private Venue venue;
	/**
	 * Null means no photo. refreshImageView sets it and resetRightButton clears it. When it is
	 * non-null, the back key asks before discarding, the file is uploaded with the tip, and a
	 * different analytics event is sent.
	 */
	private File imageUpload = null;
	/**
	 * Effect name from the image processing result, reported as an analytics value when a tip with
	 * a photo is posted.
	 */
	private String photoEffect;

	/**
	 * Current sync check buttons. Every rebuild clears and refills this list in place;
	 * UpdateTipTask disables the buttons and serializes them with ViewUtil.getSynString.
	 */
	private List<SynCheckButton> synCheckButtons;

	/**
	 * The task references are kept so ActivityUtil.checkTask can tell whether a task of each kind
	 * is still running before another is created.
	 */
	private AsyncTask<Void, Void, List<SyncSetting>> updateSyncSettingTask;
	private AsyncTask<Void, Void, String> updateTipTask;
	private AsyncTask<Void, Void, Void> removeSNSTask;
	private Typeface tf;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			// Each receiver registered here must be matched by the unregisterReceiver calls in
			// onDestroy.
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		if (imageUploadReceiver == null) {
			imageUploadReceiver = new ImageUploaderReceiver(this);
			registerReceiver(imageUploadReceiver, ActivityUtil.getImageUploadIntentFilter());
		}
		setContentView(R.layout.status_add);
		withTip = findViewById(R.id.with_tip);
		withTip.setVisibility(View.GONE);
		tittle = (TextView) findViewById(R.id.title);
		tittle.setText(R.string.text_tip);
		leftText = ((TextView) findViewById(R.id.left_txt));
		leftText.setVisibility(View.VISIBLE);
		// Characters left, counting down from a limit of 200; onTextChanged keeps it current.
		leftText.setText("200");
		rightText = ((TextView) findViewById(R.id.right_txt));

		/** 返回按钮 */
		backLayout = findViewById(R.id.rl_head).findViewById(R.id.left_layout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DialogId.DISCARD_TEXT);
			}
		});

		synCheckButtons = new ArrayList<SynCheckButton>();
		privacySynLayout = (PrivacySynLayout) findViewById(R.id.privacy_sync_layout);
		privacySynLayout.setOnSyncSettingButtonClickListener(new SyncSettingButtonClickListener() {
			@Override
			public void settingButtonClick() {
				startActivityForResult(new Intent(WriteTipActivity.this, SyncActivity.class), RequestCodeId.SYNC_SETTING);
			}
		});
		privacySynLayout.setPrivacyButtonShow(false);

		mTipEdit = (EditText) findViewById(R.id.check_in_edit);
		venueId = getIntent().getStringExtra("guid");
		venue = (Venue) getIntent().getSerializableExtra("venue");
		imagePriview = (ImageView) findViewById(R.id.image_venue_avatar);
		imagePriview.setClickable(true);
		imagePriview.setFocusable(true);
		// Focus goes to the image preview so that the text field does not start out focused.
		imagePriview.requestFocus();
		mTipEdit.setFocusable(true);
		imagePriview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DialogId.EDIT_STATUS_ADD);
			}
		});
		mTipEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, 185 characters show "15" in the normal color, and 205 characters
				// show "-5" in red.
				leftText.setText("" + (200 - s.length()));
				if ((200 - s.length()) < 0) {
					leftText.setTextColor(getResources().getColor(R.color.red));
					postButton.setBackgroundResource(R.drawable.btn_post_enable);
				} else if ((200 - s.length()) >= 0) {
					leftText.setTextColor(getResources().getColor(R.color.tip_length));

					// 达到最小长度才可发布
					if (s.length() >= 20) {
						postButton.setBackgroundResource(R.drawable.btn_post_selector);
					} else {
						postButton.setBackgroundResource(R.drawable.btn_post_enable);
					}
				}
			}
		});
		// The icon font is loaded from assets, and the venue icon text is the glyph TypefaceUtil
		// finds for the category icon URI.
		tf = Typeface.createFromAsset(getAssets(), "jpicon.ttf");
		venueIcon = (TextView) findViewById(R.id.checkin_image_place);
		venueIcon.setTypeface(tf);
		// getUri returns null when venue is null or has no categories.
		venueIcon.setText(TypefaceUtil.JPICON.findInTypeface(getUri(venue)));
		venueNameTextView = ((TextView) findViewById(R.id.checkin_venue_name));
		venueAddrTextView = ((TextView) findViewById(R.id.checkin_venue_addr));
		venueAddrTextView.setVisibility(View.GONE);
		if (venue != null) {
			venueNameTextView.setText(venue.getName());
			venueAddrTextView.setText(venue.getAddr());
		}
		postButton = (Button) findViewById(R.id.check_in_post_button_quick);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The length is checked here before doUpdateTipTask runs, and doUpdateTipTask
				// checks it again.
				status = mTipEdit.getEditableText().toString().trim();
				if (status.length() < 20) {
					Toast.makeText(WriteTipActivity.this, getString(R.string.message_field_minimum_length, getString(R.string.text_tip), 20), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				doUpdateTipTask();
			}
		});

		addressLayout = findViewById(R.id.layout_address);
		addressLayout.setVisibility(View.VISIBLE);
		addressLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WriteTipActivity.this, VenueSummaryActivity.class);
				intent.putExtra("guid", venueId);
				if (venue != null) {
					intent.putExtra("venue", venue);
					intent.putExtra("venue_name", venue.getName());
				}
				// If VenueSummaryActivity is already in the task, the activities above it,
				// including this one, are cleared rather than a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		resetRightButton();

		// false means cached sync JSON is preferred, with a network fetch only as the fallback.
		doUpdateSyncList(false);
	}

	/**
	 * Puts the screen back into the no-photo state: the default label and icon, a hidden preview
	 * and a null imageUpload. It runs at startup and for the "delete picture" dialog option.
	 */
	private void resetRightButton() {
		rightText.setText(R.string.text_photo);
		imagePriview.setImageResource(R.drawable.btn_upload_photo);
		imagePriview.setVisibility(View.GONE);
		rightText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.status_add_pic_selector), null, null, null);
		imageUpload = null;
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking a picture needs mounted external storage; otherwise only a toast is
				// shown.
				if (ActivityUtil.isSDCARDMounted()) {
					ActivityUtil.pickImageOrShowDialog(WriteTipActivity.this);
				} else {
					Toast.makeText(WriteTipActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by request code: image picks go to the crop and effect flow, and a
		// return from sync settings forces a network reload of the sync list.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY || requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA) {
				try {
					PickImageResultTask task = new PickImageResultTask(requestCode, data, this, CropImageActivity.class);
					task.execute();
					// The icon is marked as selected as soon as the pick returns, even though the
					// file itself is set later by refreshImageView.
					setRightText();
				} catch (Exception ex) {
					logger.e(ex.getMessage(), ex);
				}
			} else if (requestCode == RequestCodeId.SYNC_SETTING) {
				doUpdateSyncList(true);
			} else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
				// 2003: 从 JP 相机返回
				ActivityUtil.toImageEffectFromJPcamera(this, data, this.getComponentName().getClassName(), false);
				setRightText();
			}
		} else if (resultCode == 1) {
			if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
				if ("gallary".equals(data.getStringExtra("other"))) {
					ActivityUtil.pickImageFromGallery(this);
				}
			}
		}
	}

	private void setRightText() {
		rightText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.status_add_pic_selected), null, null, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the two receivers registered in onCreate.
		unregisterReceiver(imageUploadReceiver);
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.PICK_PHOTO:
			dialog = DialogFactory.createPickPhotoDialog(this);
			break;
		case DialogId.DISCARD_TEXT:
			dialog = DialogFactory.createDropTextDialog(this);
			break;
		case DialogId.EDIT_STATUS_ADD:
			// Index 0 removes the photo and index 1 picks another one. Index 2 (cancel) matches no
			// case and only closes the dialog.
			String[] optionItems = { getString(R.string.delete_all_pic), getString(R.string.change_pic_chosen), getString(R.string.text_cancel) };
			dialog = new AlertDialog.Builder(this).setTitle(ResourcesUtil.getString(this, "text_option")).setItems(optionItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						resetRightButton();
						break;
					case 1:
						if (ActivityUtil.isSDCARDMounted()) {
							ActivityUtil.pickImageOrShowDialog(WriteTipActivity.this);
						} else {
							Toast.makeText(WriteTipActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
						}
						break;
					}
					// removeDialog drops the cached dialog, so onCreateDialog builds a fresh one
					// the next time it is shown.
					removeDialog(DialogId.EDIT_STATUS_ADD);
				}
			}).setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DialogId.EDIT_STATUS_ADD);
				}
			}).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealed;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back asks for confirmation when the trimmed text is non-empty or a photo is
			// attached, and finishes at once otherwise. The key is consumed in both cases.
			if (!TextUtils.isEmpty(mTipEdit.getEditableText().toString().trim()) || imageUpload != null) {
				showDialog(DialogId.DISCARD_TEXT);
			} else {
				finish();
			}
			dealed = true;
		} else {
			dealed = super.onKeyDown(keyCode, event);
		}
		return dealed;
	}

	/**
	 * With true, the list is always fetched from the network. With false, the cached JSON is
	 * parsed and the buttons are rebuilt, and a fetch happens only if the cache is empty or
	 * parsing or rebuilding throws.
	 */
	private void doUpdateSyncList(boolean isPostSyncActivity) {
		if (isPostSyncActivity) {
			if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
				updateSyncSettingTask = new UpdateSyncSettingTask().execute();
			}
		} else {
			String tempJson = PrefUtil.getSyncSNSjson(this);
			if (!TextUtils.isEmpty(tempJson)) {
				List<SyncSetting> result = null;
				// Any loading indicator is turned off before the cache is parsed, since this path
				// shows no loading state.
				privacySynLayout.setLoading(false);
				try {
					result = JsonUtil.toSyncSettingList(tempJson);
					checkSnsExpired(result);
					List<SynCheckButton> tempButtons = ViewUtil.setSynCheckButtons(this, result, privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
					// Checked states carry over from the old buttons to the new ones by target.
					List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, tempButtons);
					synCheckButtons.clear();
					// When there are no new buttons, synCheckButtons stays empty after the clear.
					if (tempButtons.size() > 0) {
						synCheckButtons.addAll(nowCheckButtons);
					}
					// Records which accounts need syncing, based on the parsed settings.
					PrefUtil.saveNeedSyncSNS(this, result);
				} catch (Exception e) {
					if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
						updateSyncSettingTask = new UpdateSyncSettingTask().execute();
					}
					return;
				}
			} else {
				if (!ActivityUtil.checkTask(updateSyncSettingTask)) {
					updateSyncSettingTask = new UpdateSyncSettingTask().execute();
				}
			}
		}
	}

	private void doUpdateTipTask() {
		// A post already in flight makes this call do nothing, so repeated taps do not send
		// duplicates.
		if (ActivityUtil.checkTask(updateTipTask)) {
			return;
		}
		status = mTipEdit.getEditableText().toString().trim();
		if (TextUtils.isEmpty(status)) {
			Toast.makeText(getBaseContext(), R.string.text_check_in_edit_empty, Toast.LENGTH_LONG).show();
			return;
		}
		if (status.length() < 20) {
			Toast.makeText(this, getString(R.string.message_field_minimum_length, getString(R.string.text_tip), 20), Toast.LENGTH_SHORT).show();
			return;
		}
		updateTipTask = new UpdateTipTask().execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is removed before state is saved so that it is not restored with the
		// activity.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void refreshImageView(Intent data) {
		// The processed image path and its effect name come from the "image_process" and
		// "image_process_effect" extras.
		String fileImagePath = data.getStringExtra("image_process");
		photoEffect = data.getStringExtra("image_process_effect");
		imageUpload = new File(fileImagePath);
		Bitmap image = BitmapFactory.decodeFile(fileImagePath);
		// The decoded bitmap is shown as a square 53dp preview.
		ViewUtil.setSquareImageBitmap(image, imagePriview, this, ViewUtil.dipToPx(this, 53.0F));
		imagePriview.setVisibility(View.VISIBLE);
		imagePriview.setClickable(true);
	}

	/**
	 * Returns the icon of the venue's first category, or null for a non-Venue object, a venue
	 * without categories or a null icon.
	 */
	public String getUri(Object obj) {
		String imgUri = null;
		if (obj instanceof Venue) {
			Venue venue = (Venue) obj;
			List<VenueCategory> coms = venue.getCategories();
			if (coms.size() > 0) {
				imgUri = coms.get(0).getIcon();
			}
			// A path starting with "/" is turned into a full URL on the static host; any other
			// value is returned unchanged.
			if (imgUri != null && imgUri.startsWith("/")) {
				imgUri = "http://static.checkin.example" + imgUri;
			}
		}
		return imgUri;
	}

	/**
	 * Shows the expired banner for the first expired setting only, and returns right after wiring
	 * its listeners. If the list is null, empty or has nothing expired, the banner is hidden.
	 */
	private void checkSnsExpired(List<SyncSetting> result) {
		if (result == null || result.size() < 1) {
			privacySynLayout.setLoseEfficacyView(false, null);
		} else {
			for (final SyncSetting setting : result) {
				if (setting.isExpired()) {
					privacySynLayout.setLoseEfficacyView(true, setting.getName());
					// Tapping the banner opens the renew page for that setting, and the result
					// comes back as SYNC_SETTING, which reloads the list.
					privacySynLayout.setOnOutDateViewClickListener(new PrivacySynLayout.OutDateViewOnClickListener() {

						@Override
						public void OnOutDateViewClick() {
							Intent browser = new Intent(getBaseContext(), SyncSettingActivity.class);
							browser.putExtra("data", setting.getUrl());
							startActivityForResult(browser, RequestCodeId.SYNC_SETTING);
						}
					});
					privacySynLayout.setOnOutDateSynRemoveListener(new PrivacySynLayout.OutDateSyncRemoveListener() {

						@Override
						public void OnOutDateSyncRemove() {
							// The remove listener captures this setting's target.
							doRemoveSNS(setting.getTarget());
						}
					});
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
	 * Copies each old button's checked state onto every new button with the same target, then
	 * returns the new buttons. For example, old [A checked, B unchecked] and new [A, B, C] give A
	 * checked, B unchecked, and C as created. A null list, or an exception during matching,
	 * returns an empty list.
	 */
	public List<SynCheckButton> getOldStatus(List<SynCheckButton> oldButtons, List<SynCheckButton> newButtons) {
		List<SynCheckButton> result = new ArrayList<SynCheckButton>();
		if (oldButtons == null || newButtons == null)
			return result;
		try {
			for (SynCheckButton oldbutton : oldButtons) {
				for (SynCheckButton newButton : newButtons) {
					if ((oldbutton.getSyncSetting().getTarget()).equals(newButton.getSyncSetting().getTarget())) {
						newButton.setChecked(oldbutton.isChecked());
					}
				}
			}
			result.addAll(newButtons);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts the tip together with the selected sync targets and the optional photo. Inputs are
	 * disabled and a loading dialog is shown for the duration; on success the activity finishes
	 * with RESULT_OK.
	 */
	private class UpdateTipTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			postButton.setEnabled(false);
			mTipEdit.setEnabled(false);
			for (SynCheckButton btn : synCheckButtons) {
				btn.setEnabled(false);
			}
			imagePriview.setEnabled(false);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... objects) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(WriteTipActivity.this);
				// imageUpload is null when there is no photo.
				String json = agent.doLbsTip(PrefUtil.getAuthorization(WriteTipActivity.this), venueId, status, ViewUtil.getSynString(synCheckButtons), imageUpload);
				logger.d("--------------" + json);
				result = json;
				// response is set in both branches, because onPostExecute reads it without a null
				// check.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception ex) {
				response = ResponseMessage.getErrorResponseMessage(ex);
				logger.e(ex.getMessage(), ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				Toast.makeText(WriteTipActivity.this, getString(R.string.text_write_tip_post_success), Toast.LENGTH_LONG).show();
				// The analytics event depends on whether a photo was attached, and the photo event
				// also records photoEffect.
				if (imageUpload == null) {
					MobclickAgent.onEvent(WriteTipActivity.this, getString(R.string.umeng_listener_tip));
				} else {
					MobclickAgent.onEvent(WriteTipActivity.this, getString(R.string.umeng_listener_write_withphoto));
					MobclickAgent.onEvent(WriteTipActivity.this, getString(R.string.umeng_listener_photo_effect), photoEffect);
				}
				setResult(RESULT_OK);
				finish();
			} else {
				ActivityUtil.handleResponse(WriteTipActivity.this, response);
			}
			// Inputs are re-enabled and the dialog is removed even after finish(), so a failed
			// post leaves the form usable again.
			postButton.setEnabled(true);
			mTipEdit.setEnabled(true);
			for (SynCheckButton btn : synCheckButtons) {
				btn.setEnabled(true);
			}
			imagePriview.setEnabled(true);
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Fetches the sync settings from the server, caches the raw JSON for later
	 * doUpdateSyncList(false) calls, and rebuilds the check buttons.
	 */
	private class UpdateSyncSettingTask extends AsyncTask<Void, Void, List<SyncSetting>> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Posting is blocked while the sync list loads, and is re-enabled in
			// onPostExecute.
			postButton.setEnabled(false);
			privacySynLayout.setLoading(true);
		}

		@Override
		protected List<SyncSetting> doInBackground(Void... objects) {
			List<SyncSetting> result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(WriteTipActivity.this);
				String json = agent.doSyncSetting(PrefUtil.getAuthorization(WriteTipActivity.this), 0);
				logger.d(json);
				result = JsonUtil.toSyncSettingList(json);
				// The JSON is cached only after it parses without an exception.
				PrefUtil.saveSyncSNSjson(WriteTipActivity.this, json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<SyncSetting> result) {
			if (response.isSuccess()) {
				checkSnsExpired(result);
				List<SynCheckButton> tempButtons = ViewUtil.setSynCheckButtons(WriteTipActivity.this, result, privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
				List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, tempButtons);
				synCheckButtons.clear();
				if (tempButtons.size() > 0) {
					synCheckButtons.addAll(nowCheckButtons);
				}
				PrefUtil.saveNeedSyncSNS(WriteTipActivity.this, result);
			} else {
				ActivityUtil.handleResponse(WriteTipActivity.this, response);
			}
			// The loading state ends and posting is re-enabled after both success and failure.
			privacySynLayout.setLoading(false);
			postButton.setEnabled(true);
		}
	}

	/**
	 * Removes one expired sync target, then reloads the list with the same helper, updating the
	 * cached JSON and the buttons.
	 */
	private class RemoveSNSTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;
		private String target;
		private List<SyncSetting> result;

		public RemoveSNSTask(String target) {
			this.target = target;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... objects) {

			try {
				ApiAgentHelper agent = ActivityUtil.getAgentHelper(getBaseContext());

				agent.requestApi(new SyncsRemoveApiRequest(target));

				SyncsSettingApiRequest listRequest = new SyncsSettingApiRequest();
				ApiResponse<List<SyncSetting>> listResponse = agent.requestApi(listRequest);
				// The list JSON and the parsed response are read only after agent.call().
				agent.call();
				PrefUtil.saveSyncSNSjson(WriteTipActivity.this, listRequest.getJsonString());
				result = listResponse.getResponse();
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
				List<SynCheckButton> tempButtons = ViewUtil.setSynCheckButtons(WriteTipActivity.this, result, privacySynLayout.getSyncLayout(), privacySynLayout.getPrivacyType());
				List<SynCheckButton> nowCheckButtons = getOldStatus(synCheckButtons, tempButtons);
				synCheckButtons.clear();
				if (tempButtons.size() > 0) {
					synCheckButtons.addAll(nowCheckButtons);
				}
				// The expired banner is hidden directly instead of through checkSnsExpired's
				// result.
				privacySynLayout.setLoseEfficacyView(false, null);
				PrefUtil.saveNeedSyncSNS(WriteTipActivity.this, result);
			} else {
				ActivityUtil.handleResponse(WriteTipActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}
}
