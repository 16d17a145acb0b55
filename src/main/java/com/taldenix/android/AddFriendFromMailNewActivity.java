/*
 * Shows a screen that gathers suggested friends from three sources (linked social accounts, a
 * Google contacts login and the phone address book) and lets the user open a profile, follow
 * people one by one, or invite everyone found at once. Creating the screen starts a batched server
 * load of sync settings, social contacts and, when a Google login is stored, Google contacts.
 * Phone contacts are refreshed separately, either at once or after a contacts-finished broadcast
 * arrives. Each background task stores its result in snsContact, googleContact or phoneContact,
 * and updateAllContacts merges those fields into the people list and rebuilds the source grid with
 * per-source counts. Follow results come back through onActivityResult or onFollowStatusUpdate,
 * which mark the user as added and recount; each task is started only when ActivityUtil.checkTask
 * reports false for its previous instance.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.SNSListNewAdapter;
import com.taldenix.android.adapter.SnsFriendsListAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.task.FriendFollowTask;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.ContactsListApiRequest;
import com.taldenix.android.nativeapp.commons.api.SnsContactsApiRequest;
import com.taldenix.android.nativeapp.commons.api.SyncsSettingApiRequest;
import com.taldenix.android.nativeapp.commons.api.UpdateContactsApiRequest;
import com.taldenix.android.nativeapp.commons.api.UploadContactsApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.contacts.ReadContactService;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.MailContact;
import com.taldenix.android.nativeapp.model.SnsFriendsInfo;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.UserSearch;
import com.taldenix.android.nativeapp.view.AdaptableTableView;
import com.taldenix.android.nativeapp.view.SearchEditText;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements FollowStatusUpdater so follow tasks can report a followed user back through
 * onFollowStatusUpdate.
 */
public class AddFriendFromMailNewActivity extends BaseTaldenixActivity implements
		FriendFollowTask.FollowStatusUpdater {

	private final Logger logger = Logger
			.getInstance(getClass());
	private ListView mSNSList;
	private SNSListNewAdapter mSNSListAdapter;
	private SnsFriendsListAdapter mSNSFriendsListAdapter;
	private View view_no_friend, rl_btn_sns_add_all, headloadingLayout,
			topLeftView;
	private ImageView deviderBack, deviderRight, topLeftImage;
	private Button mSumbit, nextButton;
	private ExitReceiver signOutReceiver;
	private FinishProcessContactReceiver finishReadingReceiver;
	private ImageButton searchButton;
	private SearchEditText searchEdit;

	/**
	 * Latest result per source. Each stays null until its task succeeds, and updateAllContacts
	 * reads all three, skipping any that are null.
	 */
	private MailContact snsContact, googleContact, phoneContact;

	/**
	 * Server sync settings, assigned in InitSyncSettingTask.onPostExecute, searched by bindSNS and
	 * turned into grid entries by updateAllContacts.
	 */
	private List<SyncSetting> syncSettings;

	/**
	 * 当前是否正在读取或者向刻录上传手机通讯录
	 */
	private boolean updateContractsRunning = false;
	/**
	 * Counts follows reported through onActivityResult or onFollowStatusUpdate; onDestroy sends it
	 * to analytics.
	 */
	private int add_friend = 0;
	/**
	 * Task handles are kept so each start method can pass the previous instance to
	 * ActivityUtil.checkTask before launching a new one.
	 */
	private AsyncTask<?, ?, ?> getMailFriendsTask;
	private AsyncTask<?, ?, ?> refreshPhoneContactsTask;
	private AsyncTask<Void, Void, List<SyncSetting>> initSyncSettingTask;
	private AsyncTask<String, Void, String> updateSyncSaveTask;
	private AsyncTask<Void, Void, String> multiModifyFriendshipTask;

	/**
	 * Set only after the invite-all request succeeds; onDestroy uses it to choose which count to
	 * report as "Added Friend".
	 */
	private boolean add_all_friends = false;
	/**
	 * Setting chosen by bindSNS; createAddSyncDialog and its submit handler read its name and
	 * target.
	 */
	private SyncSetting ss = null;
	/**
	 * Filled from the "sync_target" extra; when non-empty, onDestroy tags the analytics event as a
	 * first-time import from that source.
	 */
	private String syncTarget = "";
	/**
	 * Written by the dialog submit handlers and read by UpdateSyncSaveTask on its background
	 * thread, so they must be set before the task starts.
	 */
	private String account = "", password = "";
	private AdaptableTableView mTableView;
	private TextView tv_sns_num_friends;

	/**
	 * Maps a source target string to its number of users not yet pressed; rebuilt from scratch by
	 * each updateSnsFriendsNum call.
	 */
	private HashMap<String, Integer> snsFriendsNums = new HashMap<String, Integer>();
	private boolean isFromLeftNav;
	private boolean isShowBar = false;
	private boolean isNewUser = true;
	private boolean isFromSign;

	/**
	 * Pairs each source's numeric code with the target string that appears in sync settings and
	 * user records; the code is passed on when parsing contacts.
	 */
	public enum MAIL_TYPE {
		/** 默认值 */
		NONE(0, ""), GOOGLE(1, "google"),
		SINA(3, "sina"), RENREN(4, "renren"), KAIXIN(5, "kaixin001"), QZONE(6,
				"qzone"), QQ(7, "qq"), DOUBAN(8, "douban"), FANFOU(9, "fanfou"), FACEBOOK(
				10, "facebook"), TWITTER(11, "twitter"), PLURK(12, "plurk"), CONTACTS(
				13, "contacts");

		public final int type;
		public final String typeString;

		/**
		 * Matches the target case-insensitively, so "Google" and "google" both give GOOGLE; an
		 * unknown target returns null, which the grid click handler logs and ignores.
		 */
		public static MAIL_TYPE fromTarget(String target) {
			for (MAIL_TYPE type : values()) {
				if (type.typeString.equalsIgnoreCase(target)) {
					return type;
				}
			}
			return null;
		}

		private MAIL_TYPE(int type, String typeString) {
			this.type = type;
			this.typeString = typeString;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both receivers are registered before the layout is built; onDestroy unregisters them
		// again.
		super.onCreate(savedInstanceState);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}

		// When the contacts-finished-reading action is broadcast, this receiver calls
		// doRefreshPhoneContacts, continuing the path that refreshPhoneContacts takes when stored
		// contacts are out of date.
		if (finishReadingReceiver == null) {
			finishReadingReceiver = new FinishProcessContactReceiver();
			registerReceiver(
					finishReadingReceiver,
					new IntentFilter(
							"com.taldenix.android.intent.action.CONTACTS_FINISH_READING"));
		}

		setContentView(R.layout.add_friend_from_mail_new);

		headloadingLayout = findViewById(R.id.view_loading);
		headloadingLayout.setVisibility(View.GONE);
		// The header is inflated without a parent because it is attached to the list later with
		// addHeaderView.
		View headerLayout = LayoutInflater.from(this).inflate(
				R.layout.add_friend_from_mail_header_new, null);
		view_no_friend = headerLayout.findViewById(R.id.tv_no_friend_found);
		tv_sns_num_friends = (TextView) headerLayout
				.findViewById(R.id.tv_sns_num_friends);

		// Shows zero until updateAllContacts writes the merged total.
		tv_sns_num_friends.setText(getString(R.string.found_friend_num, 0));
		isNewUser = getIntent().getBooleanExtra("is_new_user", false);
		isShowBar = getIntent().getBooleanExtra("show_welcome_bar", false);

		syncTarget = getIntent().getStringExtra("sync_target");
		isFromLeftNav = getIntent().getBooleanExtra("from_left_nav", false);

		View normalHeader = findViewById(R.id.normal_header);
		View searchHeader = headerLayout.findViewById(R.id.sub_search_header);
		// A non-null parent means the activity is embedded in another activity. In that case the
		// normal top bar is hidden, and a search field in the list header opens the search screen
		// when tapped.
		if (getParent() != null) {
			normalHeader.setVisibility(View.GONE);
			searchHeader.setVisibility(View.VISIBLE);
			searchEdit = (SearchEditText) headerLayout
					.findViewById(R.id.edit_search);
			searchEdit.setHint(R.string.text_setting_add_friend);
			searchEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(AddFriendFromMailNewActivity.this,
							AddFriendFromSearchActivity.class));
				}
			});
			searchEdit.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_search, 0, 0, 0);
		} else {
			normalHeader.setVisibility(View.VISIBLE);
			searchHeader.setVisibility(View.GONE);
		}

		logger.d("isNewUser = " + isNewUser);

		deviderBack = (ImageView) findViewById(R.id.main_top_devider_left);
		deviderRight = (ImageView) findViewById(R.id.main_top_devider_right2);
		topLeftView = findViewById(R.id.left_layout);
		topLeftImage = (ImageView) findViewById(R.id.main_top_btn_left);
		// Only when opened from the left navigation is the top-left button shown; onTopBarClick
		// uses it to toggle the sliding menu.
		if (isFromLeftNav) {
			topLeftView.setVisibility(View.VISIBLE);
			topLeftImage.setImageResource(R.drawable.img_top_left_nav);
			deviderBack.setVisibility(View.VISIBLE);
		}

		nextButton = (Button) findViewById(R.id.button_next);
		// Leaves for the feed and clears the show-add-friend-from-mail preference.
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logger.d("next btn clicked!");
				Intent intent = new Intent(
						AddFriendFromMailNewActivity.this, FeedActivityNew.class);
				startActivity(intent);
				finish();
				PrefUtil.setShowAddFriendFromMail(
						AddFriendFromMailNewActivity.this, false);
			}
		});

		searchButton = (ImageButton) findViewById(R.id.button_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logger.d("search button clicked");
				startActivity(new Intent(AddFriendFromMailNewActivity.this,
						AddFriendFromSearchActivity.class));
			}
		});

		// The next button and its divider appear only in the welcome-bar flow.
		if (isShowBar) {
			nextButton.setVisibility(View.VISIBLE);
			deviderRight.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.GONE);
			deviderRight.setVisibility(View.GONE);
		}

		mTableView = (AdaptableTableView) headerLayout
				.findViewById(R.id.gv_sns_list);
		mSNSFriendsListAdapter = new SnsFriendsListAdapter(this);
		mTableView.setAdapter(mSNSFriendsListAdapter);
		mTableView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping a grid source takes one of three paths. Phone contacts require
						// upload permission first, otherwise the warning dialog is shown. Google
						// opens the login dialog. Any other source goes to bindSNS.
						SnsFriendsInfo info = mSNSFriendsListAdapter
								.getItem(position);
						if (info == null) {
							logger.e("info==null!!!!");
						} else {
							MAIL_TYPE type = MAIL_TYPE.fromTarget(info
									.getTarget());
							if (type == null) {
								logger.e("type==null!!!!target="
										+ info.getTarget());
							} else {
								if (type == MAIL_TYPE.CONTACTS) {
									if (!PrefUtil
											.getAllowUploadContacts(getBaseContext())) {
										showDialog(DialogId.WARNING_CONTACTS);
									} else {
										// With no phone result yet, a refresh starts unless one is
										// already running, in which case a loading toast is shown.
										// If a result exists but is empty, a "no friend found"
										// toast appears; if it has users, the tap does nothing.
										if (phoneContact == null) {
											if (updateContractsRunning) {
												Toast.makeText(
														getBaseContext(),
														getResources()
																.getString(
																		R.string.text_add_friend_from_contact_loading),
														Toast.LENGTH_LONG)
														.show();
											} else {
												refreshPhoneContacts();
											}
										} else {
											if (phoneContact.getUsers() == null
													|| phoneContact.getUsers()
															.size() < 1) {
												Toast.makeText(
														getBaseContext(),
														getResources()
																.getString(
																		R.string.text_no_friend_found),
														Toast.LENGTH_LONG)
														.show();
											}
										}
									}
								} else if (type == MAIL_TYPE.GOOGLE) {
									showDialog(DialogId.ADD_FRIEND_FROM_GOOGLE);
								} else {
									bindSNS(type);
								}
							}
						}
					}
				});

		mSNSList = (ListView) findViewById(R.id.sns_contact_list);
		mSNSListAdapter = new SNSListNewAdapter(this);
		// The header is added before setAdapter, as older ListView versions require. Passing false
		// as isSelectable keeps header taps from reaching the item listener.
		mSNSList.addHeaderView(headerLayout, null, false);
		mSNSList.setAdapter(mSNSListAdapter);
		mSNSList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				logger.d("onItem click");
				// Reads the UserSearch from the row tag instead of by position, so the header row
				// does not shift the index.
				UserSearch us = (UserSearch) view.getTag();

				UserSummaryUtil.jumpToUserSummaryPage(
						AddFriendFromMailNewActivity.this, us.getId(),
						us.getUser(), null, false, 0, null);
			}
		});

		mSumbit = (Button) headerLayout.findViewById(R.id.btn_sns_add_all);
		rl_btn_sns_add_all = headerLayout.findViewById(R.id.rl_btn_sns_add_all);
		mSumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doMultiModifyFriendsShip();

			}
		});

		// Two independent loads start here: server data through doRefresh and the phone contacts
		// path. Both toggle the same loading header.
		doRefresh();
		refreshPhoneContacts();
		initSlidingMenu(getClass().getName());

		isFromSign = getIntent().getBooleanExtra("is_from_sign", false);
		// When arriving from sign-up, the sliding menu is locked and the KOL guide preference is
		// set.
		if (isFromSign) {
			menu.setSlidingEnabled(false);
			PrefUtil.setShouldShownKOLGuide(this, true);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// Unregisters the receivers, then sends one analytics event summarising the visit.
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
		unregisterReceiver(finishReadingReceiver);

		MixPanelEvent event = new MixPanelEvent(
				"Added-Friend-via-Find-Page");
		event.put("Add friends number", add_friend);
		// If invite-all succeeded while the list held 12 people, "Added Friend" is 12; otherwise
		// it is the one-by-one follow count.
		event.put("Added Friend", add_all_friends ? mSNSListAdapter.getCount()
				: add_friend);
		if (mSNSListAdapter != null) {
			List<String> syncList = new ArrayList<String>();
			// Lists the targets of grid sources whose setting is marked as set; this includes the
			// synthetic Google and Contacts entries built in updateAllContacts.
			for (int i = 0; i < mSNSFriendsListAdapter.getCount(); i++) {
				SnsFriendsInfo info = mSNSFriendsListAdapter.getItem(i);
				if (info.getIsSet()) {
					syncList.add(info.getTarget());
				}
			}
			event.put("Imported Friends Source", syncList);
		}
		event.put("Added-All-Friends", add_all_friends);
		if (!TextUtils.isEmpty(syncTarget)) {
			event.put("1st Time", true);
			event.put("Source", syncTarget);
		}
		event.track(getBaseContext());
		mSNSListAdapter.removeObserver();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.SYNC_TO_SNS_ADD:
			dialog = createAddSyncDialog(this);
			break;

		case DialogId.ADD_FRIEND_FROM_GOOGLE:
			dialog = createGoogleDialog(this);
			break;

		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;

		// Confirming the warning stores the upload permission and immediately starts the phone
		// contacts refresh.
		case DialogId.WARNING_CONTACTS:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ResourcesUtil.getString(this,
					"text_confirm_contacts_upload"));
			builder.setTitle(ResourcesUtil.getString(this,
					"text_setting_add_friend"));
			builder.setPositiveButton(ResourcesUtil.getString(this,
					"text_setting_add_friend"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PrefUtil.saveAllowUploadContacts(
									AddFriendFromMailNewActivity.this, true);
							refreshPhoneContacts();
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Builds the Google login dialog and prefills it from a stored login. Submit trims both fields
	 * and checks account first, then password, showing a toast and focusing the first empty one.
	 * Otherwise it hides the keyboard, closes the dialog and starts GetGmailFriendsTask with those
	 * values.
	 */
	private Dialog createGoogleDialog(Activity activity) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.add_friend_from_mail_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(activity).setView(v)
				.create();
		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.add_frined_dialog_google);
		layout.setVisibility(View.VISIBLE);

		ImageView image = (ImageView) v.findViewById(R.id.img_mail);
		image.setImageResource(R.drawable.ic_ff_google);

		TextView header = (TextView) v.findViewById(R.id.text_dialog_title);
		header.setText(getString(R.string.text_add_friend_from_where,
				getString(R.string.text_google)));

		final EditText editAccount = (EditText) v
				.findViewById(R.id.edit_google_account);
		final EditText editPassword = (EditText) v
				.findViewById(R.id.edit_google_password);
		Authorization googleAuth = PrefUtil
				.getGoogleAccount(getBaseContext());

		if (googleAuth != null) {
			editAccount.setText(googleAuth.getAccount());
			editPassword.setText(googleAuth.getPassword());
		}

		Button submit = (Button) v.findViewById(R.id.button_connect_to_google);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				account = editAccount.getEditableText().toString().trim();
				password = editPassword.getEditableText().toString().trim();
				logger.d("account:" + account);
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(
							AddFriendFromMailNewActivity.this,
							getResources().getString(
									R.string.message_field_required,
									getResources().getString(
											R.string.text_account)),
							Toast.LENGTH_LONG).show();
					editAccount.requestFocus();
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(
							AddFriendFromMailNewActivity.this,
							getResources().getString(
									R.string.message_field_required,
									getResources().getString(
											R.string.text_password)),
							Toast.LENGTH_LONG).show();
					editPassword.requestFocus();
				} else {
					hideInputMethod(editPassword);
					dialog.cancel();
					doGetGoogleFriends(account, password);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Has three states. If the adapter reports the button should not be visible, the no-friend
	 * text is shown instead. Otherwise the button appears, either enabled with the invite-all
	 * label or greyed out and disabled with the invited-just-now label.
	 */
	private void setupAddAllBtn() {
		if (!mSNSListAdapter.checkAddAllBtnVisibility()) {
			view_no_friend.setVisibility(View.VISIBLE);
			rl_btn_sns_add_all.setVisibility(View.GONE);
		} else {
			view_no_friend.setVisibility(View.GONE);
			rl_btn_sns_add_all.setVisibility(View.VISIBLE);
			if (mSNSListAdapter.checkAddAllBtnEnabled()) {
				mSumbit.setTextColor(Color.parseColor("#FFFFFFFF"));
				mSumbit.setShadowLayer(1, 0, -1, Color.parseColor("#FFAB4208"));
				mSumbit.setText(R.string.text_friends_invite_all_new);
				mSumbit.setEnabled(true);
			} else {
				mSumbit.setTextColor(Color.parseColor("#FF999999"));
				mSumbit.setShadowLayer(1, 0, -1, Color.parseColor("#1AFFFFFF"));
				mSumbit.setText(R.string.text_sent_invite_all_justnow);
				mSumbit.setEnabled(false);
			}
		}
	}

	/**
	 * Rebuilds both adapters from the three source fields. People are appended in social, Google,
	 * then phone order; for example, 3 social users, 2 Google users and no phone result gives a
	 * found count of 5.
	 */
	private void updateAllContacts() {
		mSNSListAdapter.clear();
		List<UserSearch> users = new ArrayList<UserSearch>();
		if (snsContact != null && snsContact.getUsers() != null) {
			users.addAll(snsContact.getUsers());
		}
		if (googleContact != null && googleContact.getUsers() != null) {
			users.addAll(googleContact.getUsers());
		}
		if (phoneContact != null && phoneContact.getUsers() != null) {
			users.addAll(phoneContact.getUsers());
		}
		mSNSListAdapter.addAll(users);
		mSNSListAdapter.notifyDataSetChanged();
		tv_sns_num_friends.setText(getString(R.string.found_friend_num,
				users.size()));

		// The counts must be recomputed before the grid entries are built, because each entry's
		// number is read from snsFriendsNums below.
		updateSnsFriendsNum();
		List<SnsFriendsInfo> infos = new ArrayList<SnsFriendsInfo>();
		if (syncSettings != null) {
			for (SyncSetting settings : syncSettings) {
				infos.add(new SnsFriendsInfo(settings));
			}
		}

		// Google and phone contacts have no server setting, so two local entries are always
		// appended after the server ones. Google counts as set when a login is stored, and
		// Contacts when a phone result exists.
		SyncSetting googleSettings = new SyncSetting();
		googleSettings.setCanSet(true);
		googleSettings.setExpired(false);
		googleSettings.setIsSet(PrefUtil.getGoogleAccount(getBaseContext()) != null);
		googleSettings.setName(getString(R.string.text_google_contact));
		googleSettings.setTarget(MAIL_TYPE.GOOGLE.typeString);
		googleSettings.setUrl("");
		infos.add(new SnsFriendsInfo(googleSettings));

		SyncSetting contactsSettings = new SyncSetting();
		contactsSettings.setCanSet(true);
		contactsSettings.setExpired(false);
		contactsSettings.setIsSet(phoneContact != null);
		contactsSettings.setName(getString(R.string.text_contacts));
		contactsSettings.setTarget(MAIL_TYPE.CONTACTS.typeString);
		contactsSettings.setUrl("");
		infos.add(new SnsFriendsInfo(contactsSettings));

		for (SnsFriendsInfo info : infos) {
			// A source with no counted users gets 0; for example, a linked account whose users are
			// all pressed has no map entry.
			Integer integer = snsFriendsNums.get(info.getTarget());
			info.setFriends_num(integer == null ? 0 : integer);
		}
		mSNSFriendsListAdapter.clear();
		mSNSFriendsListAdapter.addAll(infos);
		mSNSFriendsListAdapter.notifyDataSetChanged();
		setupAddAllBtn();
	}

	/**
	 * Finds the setting whose target matches the tapped source and returns early if it is already
	 * set. Otherwise an empty URL means credentials are entered in the sync dialog. A URL is
	 * opened in SyncSettingActivity, unless a mobile network proxy is detected, in which case a
	 * toast is shown instead.
	 */
	private void bindSNS(MAIL_TYPE currentChooseSns) {
		for (int i = 0; i < syncSettings.size(); i++) {
			if (currentChooseSns.typeString.equals(syncSettings.get(i)
					.getTarget())) {
				ss = syncSettings.get(i);
				if (ss.getIsSet()) {
					logger.d("isSet!");
					return;
				} else {
					break;
				}
			}
		}

		if (TextUtils.isEmpty(ss.getUrl())) {
			showDialog(DialogId.SYNC_TO_SNS_ADD);
		} else if (NetworkUtil.getMobileTypeNetworkProxy(this) == null) {
			Intent intent = new Intent(this, SyncSettingActivity.class);
			intent.putExtra("data", ss.getUrl());
			// The result comes back to onActivityResult under SYNC_SETTING, which reloads the
			// server data.
			startActivityForResult(intent, RequestCodeId.SYNC_SETTING);

		} else {
			Toast.makeText(this, getString(R.string.message_disable_for_wap),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing without upload permission. Otherwise it marks the refresh as running, then
	 * either starts ReadContactService when the stored contacts timestamp has expired (the finish
	 * broadcast continues the work), or uploads the stored contacts right away.
	 */
	private void refreshPhoneContacts() {
		if (PrefUtil.getAllowUploadContacts(this)) {
			updateContractsRunning = true;
			if (ActivityUtil.checkContactsExpired(PrefUtil
					.getContactsUpdateTimestamp(this))) {
				startService(new Intent(this, ReadContactService.class));
			} else {
				doRefreshPhoneContacts();
			}
		}
	}

	private void doRefreshPhoneContacts() {
		// With neither stored phones nor stored emails there is nothing to upload, so the running
		// flag is cleared and no task starts.
		if (TextUtils.isEmpty(PrefUtil.getContactsPhones(this)) && TextUtils.isEmpty(PrefUtil.getContactsEmails(this))) {
			updateContractsRunning = false;
		} else {
			if (!ActivityUtil.checkTask(refreshPhoneContactsTask)) {
				refreshPhoneContactsTask = new UploadAndUpdateContactsTask()
						.execute();
			}
		}
	}

	private void initSyncSetting() {
		if (!ActivityUtil.checkTask(initSyncSettingTask)) {
			initSyncSettingTask = new InitSyncSettingTask().execute();
		}
	}

	/**
	 * Counts users not yet pressed. Social users are grouped by their own target: two unpressed
	 * and one pressed "sina" users give sina=2, and users with an empty target are skipped. Google
	 * and Contacts get an entry only when their list exists, even if the count is 0. The same map
	 * instance is returned so callers can pass it to the grid adapter.
	 */
	private Map<String, Integer> updateSnsFriendsNum() {
		snsFriendsNums.clear();
		Integer num;
		if (snsContact != null && snsContact.getUsers() != null) {
			for (UserSearch user : snsContact.getUsers()) {
				if (!user.isPressed() && !TextUtils.isEmpty(user.getTarget())) {
					num = snsFriendsNums.get(user.getTarget());
					if (num == null) {
						num = 0;
					}
					snsFriendsNums.put(user.getTarget(), num + 1);
				}
			}
		}

		num = 0;
		if (googleContact != null && googleContact.getUsers() != null) {
			for (UserSearch user : googleContact.getUsers()) {
				if (!user.isPressed()) {
					num++;
				}
			}
			snsFriendsNums.put(MAIL_TYPE.GOOGLE.typeString, num);
		}

		num = 0;
		if (phoneContact != null && phoneContact.getUsers() != null) {
			for (UserSearch user : phoneContact.getUsers()) {
				if (!user.isPressed()) {
					num++;
				}
			}
			snsFriendsNums.put(MAIL_TYPE.CONTACTS.typeString, num);
		}
		return snsFriendsNums;
	}

	/**
	 * Builds the credential dialog for the setting in ss, with the name shown in the title, hint
	 * and button. Submit checks that both fields are filled, then starts UpdateSyncSaveTask with
	 * the setting's target. The dialog stays open until the task succeeds.
	 */
	private Dialog createAddSyncDialog(Activity activity) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.sync_other_site_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(v)
				.create();
		dialog.setInverseBackgroundForced(true);
		dialog.setTitle(getString(R.string.text_sync_to_sns, ss.getName()));
		dialog.setIcon(R.drawable.img_popup_sync);

		final EditText editAccount = (EditText) v
				.findViewById(R.id.edit_sync_account);
		editAccount.setHint(getString(R.string.text_sns_account, ss.getName()));
		editAccount.setText("");
		final EditText editPassword = (EditText) v
				.findViewById(R.id.edit_sync_password);
		editPassword.setText("");
		Button submit = (Button) v.findViewById(R.id.button_sync);
		submit.setText(getString(R.string.text_sync_to_sns, ss.getName()));
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				account = editAccount.getEditableText().toString().trim();
				password = editPassword.getEditableText().toString().trim();
				logger.d("account:" + account);
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(
							AddFriendFromMailNewActivity.this,
							getString(R.string.message_field_required,
									getString(R.string.text_sns_account,
											ss.getName())), Toast.LENGTH_LONG)
							.show();
					editAccount.requestFocus();
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(
							AddFriendFromMailNewActivity.this,
							getString(R.string.message_field_required,
									getString(R.string.text_password)),
							Toast.LENGTH_LONG).show();
					editPassword.requestFocus();
				} else {
					hideInputMethod(editPassword);
					doUpdateSyncSave(ss.getTarget());
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				removeDialog(DialogId.SYNC_TO_SNS_ADD);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private void doUpdateSyncSave(String type) {
		if (!ActivityUtil.checkTask(updateSyncSaveTask)) {
			updateSyncSaveTask = new UpdateSyncSaveTask().execute(type);
		}
	}

	/**
	 * Saves the entered credentials for one sync target on the server. Response is assigned on
	 * both the success and failure paths, so onPostExecute can always read it.
	 */
	private class UpdateSyncSaveTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;
		private String target;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			target = params[0];
			try {
				APIAgent agent = ActivityUtil.getAgent(AddFriendFromMailNewActivity.this);
				String json = agent.doSyncSave(
						PrefUtil.getAuthorization(AddFriendFromMailNewActivity.this),
						target, account, password);
				logger.d(json);
				// The returned JSON is kept only as the task result; success is decided by the
				// absence of an exception.
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				// On success the sync dialog is discarded and the whole page reloads, so the grid
				// shows the source as set.
				removeDialog(DialogId.SYNC_TO_SNS_ADD);
				doRefresh();
			} else {
				ActivityUtil.handleResponse(AddFriendFromMailNewActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	private void doMultiModifyFriendsShip() {
		if (!ActivityUtil.checkTask(multiModifyFriendshipTask)) {
			multiModifyFriendshipTask = new MultiModifyFriendshipTask()
					.execute();
		}
	}

	/**
	 * Invites every person currently in the list in one request and then leaves the page.
	 */
	private class MultiModifyFriendshipTask extends
			AsyncTask<Void, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			String uid = "";
			UserSearch contact;
			try {
				APIAgent agent = ActivityUtil.getAgent(AddFriendFromMailNewActivity.this);
				for (int i = 0; i < mSNSListAdapter.getCount(); i++) {
					contact = (UserSearch) mSNSListAdapter.getItem(i);
					// Joins user ids with commas; ids 5 and 9 give "5,9". With an empty list no
					// request is sent, but the task still counts as a success.
					if (TextUtils.isEmpty(uid)) {
						uid = uid + contact.getUser().getId();
					} else {
						uid = uid + "," + contact.getUser().getId();
					}
				}
				if (!TextUtils.isEmpty(uid)) {
					String json = agent.doFriendsInvite(
							PrefUtil.getAuthorization(AddFriendFromMailNewActivity.this),
							uid, "");
					logger.d(json);
					result = json;
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				add_all_friends = true;
				Toast.makeText(AddFriendFromMailNewActivity.this,
						getString(R.string.text_sent_invite), Toast.LENGTH_SHORT)
						.show();
				// A page opened normally just finishes. From the left navigation or the
				// welcome-bar flow, it goes to the feed first.
				if (!isFromLeftNav && !isShowBar) {
					finish();
				} else {
					Intent intent = new Intent(
							AddFriendFromMailNewActivity.this,
							FeedActivityNew.class);
					startActivity(intent);
					finish();
				}
			} else {
				ActivityUtil.handleResponse(AddFriendFromMailNewActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCodeId.SYNC_SETTING) {
				doRefresh();
			} else if (requestCode == RequestCodeId.REQUEST_ADDFRIEND) {
				String id = data.getStringExtra("id");
				String tartget =data.getStringExtra("sync_target");
				logger.d("id="+id);
				logger.d("targer="+tartget);
				if (id != null) {
					add_friend++;
					mSNSListAdapter.markUserAdded(id);
					mSNSFriendsListAdapter.updateUninvitedFriendsNum(updateSnsFriendsNum());
					setupAddAllBtn();
				}
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doRefresh();
			result = true;
			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// The refresh item is added only while the sliding menu (the inherited menu field, not the
		// parameter) is closed; returning false then keeps the options menu from showing.
		if (!this.menu.isMenuShowing())  {
			menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(
					R.drawable.ic_menu_refresh);
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	/**
	 * Refresh the page
	 */
	public void doRefresh() {
		initSyncSetting();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (!toggleShowingMenu(true)) {
				if (isFromSign) {
					PrefUtil.setShowAddFriendFromMail(this, true);
					moveTaskToBack(true);
				} else if (isFromLeftNav || isShowBar) {
					Intent intent = new Intent(this, FeedActivityNew.class);
					startActivity(intent);
					finish();
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void doGetGoogleFriends(String account, String password) {
		if (!ActivityUtil.checkTask(getMailFriendsTask)) {
			getMailFriendsTask = new GetGmailFriendsTask(MAIL_TYPE.GOOGLE,
					account, password).execute();
		}
	}

	/**
	 * Fetches Google contacts with the given login. On success it stores the result and saves the
	 * login, so the Google grid entry shows as set and later InitSyncSettingTask runs reload these
	 * contacts.
	 */
	private class GetGmailFriendsTask extends
			AsyncTask<Void, Void, MailContact> {

		private ResponseMessage response;

		private MAIL_TYPE type;

		private String account, password;

		public GetGmailFriendsTask(MAIL_TYPE type, String account,
				String password) {
			this.type = type;
			this.account = account;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected MailContact doInBackground(Void... params) {
			MailContact result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(getBaseContext());
				String target = type.typeString;
				String json = agent
						.doGetContacts(
								PrefUtil.getAuthorization(getBaseContext()),
								account, password,
								target);
				logger.d("get google account:" + json);
				// The numeric source code is passed so the parser can label the parsed contacts
				// with their source.
				result = JsonUtil.toMailContact(json, type.type);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(MailContact result) {
			if (response.isSuccess()) {
				googleContact = result;
				PrefUtil.saveGoogleAccount(getBaseContext(), account,
						password);
				updateAllContacts();
			} else {
				ActivityUtil.handleResponse(AddFriendFromMailNewActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removes the loading dialog before state is saved, so a recreated activity does not
		// restore a spinner with no task behind it.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Loads sync settings, social contacts and, when a Google login is stored, Google contacts in
	 * one batch.
	 */
	private class InitSyncSettingTask extends
			AsyncTask<Void, Void, List<SyncSetting>> {

		private ResponseMessage response;
		private Authorization googleAuth;

		@Override
		protected void onPreExecute() {
			// Clears both adapters and hides the list while loading. The stored Google login is
			// read here, on the UI thread, before the background work.
			headloadingLayout.setVisibility(View.VISIBLE);
			mSNSListAdapter.clear();
			mSNSListAdapter.notifyDataSetChanged();
			mSNSFriendsListAdapter.clear();
			mSNSFriendsListAdapter.notifyDataSetChanged();
			mSNSList.setVisibility(View.GONE);
			googleAuth = PrefUtil
					.getGoogleAccount(getBaseContext());
		}

		@Override
		protected List<SyncSetting> doInBackground(Void... params) {
			List<SyncSetting> result = null;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				// Requests are only registered with the helper here; the responses are read after
				// helper.call() has run them all.
				SyncsSettingApiRequest syncsSetting = new SyncsSettingApiRequest(
						true, false);
				ApiResponse<List<SyncSetting>> syncSettings = helper
						.requestApi(syncsSetting);
				ApiResponse<MailContact> snsContacts = helper
						.requestApi(new SnsContactsApiRequest(null));
				ApiResponse<MailContact> gmailContacts = null;
				if (googleAuth != null) {
					gmailContacts = helper.requestApi(new ContactsListApiRequest(
							googleAuth.getAccount(), googleAuth.getPassword(),
							MAIL_TYPE.GOOGLE.typeString, MAIL_TYPE.GOOGLE.type));
				}
				helper.call();
				PrefUtil.saveSyncSNSjson(getBaseContext(),
						syncsSetting.getJsonString());
				result = syncSettings.getResponse();
				// The social and Google contact fields are written from the background thread.
				// Google contacts are replaced only when a login is stored, so a previous Google
				// result survives otherwise.
				snsContact = snsContacts.getResponse();
				if (gmailContacts != null) {
					googleContact = gmailContacts.getResponse();
				}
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
				syncSettings = result;
				PrefUtil.saveNeedSyncSNS(
						AddFriendFromMailNewActivity.this, result);
				updateAllContacts();
			} else {
				ActivityUtil.handleResponse(AddFriendFromMailNewActivity.this,
						response);
			}
			// The loading header is hidden and the list shown again even after a failure, so the
			// page does not stay blank.
			headloadingLayout.setVisibility(View.GONE);
			mSNSList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the top-left area is handled. It toggles the sliding menu, and only when the page came
	 * from the left navigation and the button is visible.
	 */
	public void onTopBarClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			if (isFromLeftNav && topLeftView.getVisibility() == View.VISIBLE) {
				toggleMenu();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads the stored phone numbers and emails, then asks for the matching users in the same
	 * batch. The reply becomes phoneContact.
	 */
	private class UploadAndUpdateContactsTask extends
			AsyncTask<Void, Void, MailContact> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			updateContractsRunning = true;
			headloadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected MailContact doInBackground(Void... params) {
			MailContact result = null;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				helper.requestApi(new UploadContactsApiRequest(
						PrefUtil.getContactsPhones(getBaseContext()),
						PrefUtil.getContactsEmails(getBaseContext())));
				ApiResponse<MailContact> apiResult = helper
						.requestApi(new UpdateContactsApiRequest());
				helper.call();
				result = apiResult.getResponse();
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(MailContact result) {
			if (response.isSuccess()) {
				phoneContact = result;
				updateAllContacts();
			} else {
				ActivityUtil.handleResponse(AddFriendFromMailNewActivity.this, response);
			}
			// The running flag is cleared on both outcomes, so a later grid tap can start a new
			// refresh.
			updateContractsRunning = false;
			headloadingLayout.setVisibility(View.GONE);
		}
	}

	class FinishProcessContactReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			doRefreshPhoneContacts();
		}

	}

	@Override
	public void onFollowStatusUpdate(String id, String target) {
		logger.d("id="+id);
		logger.d("targer="+target);
		if (id != null) {
			add_friend++;
			mSNSListAdapter.markUserAdded(id);
			mSNSFriendsListAdapter.updateUninvitedFriendsNum(updateSnsFriendsNum());
			setupAddAllBtn();
		}
	}
}
