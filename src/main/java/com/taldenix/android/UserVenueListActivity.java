/*
 * Shows a paged list of venue lists in one of four modes taken from the MODE_TYPE extra: a user's
 * lists, a user's favourites, lists that hold a venue given by guid, or recommended lists.
 * onCreate checks the extras, sets which rows are visible, builds the adapter and starts the first
 * load. FetchUserVenueListTask queues its API requests and runs them on a background thread, then
 * fills the adapter and sets the empty text and the footer. The fields page, has_more and
 * fetchUserVenueListTask link the loads. Creating a list goes from a dialog to
 * CreateNewCollectionTask, which then reloads from page 1.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.VenueListAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.StatusesListNumItemsApiRequest;
import com.taldenix.android.nativeapp.commons.api.VenuelistFavListApiRequest;
import com.taldenix.android.nativeapp.commons.api.VenuelistListApiRequest;
import com.taldenix.android.nativeapp.commons.api.VenuelistRecommendedApiRequest;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.VenueList;
import com.taldenix.android.nativeapp.model.VenueListItemsList;

public class UserVenueListActivity extends BaseTaldenixActivity {

	/**
	 * Page size for every request except the recommended one. FIRST_PAGE_COUNT is the same value,
	 * so both the first page and later pages ask for 15 items.
	 */
	private static final int PAGE_COUNT = 15;
	private static final int FIRST_PAGE_COUNT = PAGE_COUNT;
	/**
	 * Id passed to showDialog and removeDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_LOADING = 1001;
	/**
	 * Holds the latest list fetch so that fetchUserVenueList and refreshUserVenueList can skip
	 * starting a second one.
	 */
	private AsyncTask<Boolean, Void, Boolean> fetchUserVenueListTask;
	private AsyncTask<String, Void, ResponseMessage> createNewCollectionTask;

	private ListView personal_collection_lv;

	/**
	 * Next page to request. It starts at 1, a refresh sets it back to 1 in the background step,
	 * and each successful non-refresh load adds one.
	 */
	private int page = 1;

	private User user;

	private TYPE type;
	private TextView noVenueListItemTv;
	private View footerView;
	private VenueListAdapter adapter;
	private String guid;
	/**
	 * Taken from the intent and passed unchanged to VenuelistListApiRequest in USER and VENUE
	 * modes.
	 */
	private String caller;

	/**
	 * Set only when a non-empty page loads, and always false for RECOMMANDED. Once it is false,
	 * fetchUserVenueList starts nothing, but refreshUserVenueList still can.
	 */
	private boolean has_more = true;
	private TextView collection_count_tv;

	private View loadingView;
	private Button showMoreButton;
	private TextView tv_title;
	private View rl_recommended_venuelist;
	private TextView text_I_wanna_go;
	private boolean isFromLeftNav;
	private View want2GoView;
	private TextView want2go_indicatorTv;
	private ImageView want2go_indicatorIv;
	private View click2AddView;
	private View addViewDivider;

	/**
	 * Mode read from the MODE_TYPE extra. USER and USER_FAV put arg[0], a display name, into their
	 * title, while VENUE and RECOMMANDED ignore the args.
	 */
	public static enum TYPE {
		USER(1) {
			@Override
			String getTitleStr(Context context, Object... arg) {
				return context.getString(R.string.text_my_venue_list, arg[0]);
			}
		},
		USER_FAV(2) {

			@Override
			String getTitleStr(Context context, Object... arg) {
				return context.getString(R.string.text_my_fav_venue_list, arg[0]);
			}
		},
		VENUE(3) {

			@Override
			String getTitleStr(Context context, Object... arg) {
				return context.getString(R.string.text_collected_venue_list);
			}
		},
		RECOMMANDED(4) {

			@Override
			String getTitleStr(Context context, Object... arg) {
				return context.getString(R.string.text_venuelist_recommended);
			}
		};

		public final int flag;

		/**
		 * Linear search over values(). It returns null when no constant has the flag, e.g.
		 * fromFlag(5).
		 */
		public static TYPE fromFlag(int flag) {
			for (TYPE type : TYPE.values()) {
				if (type.flag == flag) {
					return type;
				}
			}
			return null;
		}

		TYPE(int flag) {
			this.flag = flag;
		}

		abstract String getTitleStr(Context context, Object... arg);

	}

	/**
	 * States of the "show more" footer, applied by changeFooterViewStatus.
	 */
	private enum FooterStatus {
		LOADING, WAIT_FOR_CLICK, GONE;
	}

	/**
	 * Of these, only WAIT_FOR_INPUT changes anything in changeClick2AddViewStatus.
	 */
	private enum EditStatus {
		WAIT_FOR_INPUT, WAIT_FOR_CLICK;
	}

	private Logger logger = Logger.getInstance(this.getClass());

	/**
	 * Written inside the execute calls of fetchUserVenueList and refreshUserVenueList, so it keeps
	 * the refresh flag of the latest fetch.
	 */
	private boolean do_refresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_list);
		want2GoView = findViewById(R.id.want_go_collection);
		// Row for creating a new list. It is inflated for every mode, but it is added to the list
		// as a footer only on the signed-in user's own USER list.
		click2AddView = (View) LayoutInflater.from(getBaseContext())
				.inflate(R.layout.list_item_new_venuelist_input, null);
		addViewDivider = click2AddView.findViewById(R.id.divider);
		rl_recommended_venuelist = findViewById(R.id.rl_recommended_venuelist);
		tv_title = (TextView) findViewById(R.id.tv_title);

		want2go_indicatorTv = (TextView) want2GoView
				.findViewById(R.id.addition_status_indicator);
		want2go_indicatorIv = (ImageView) want2GoView
				.findViewById(R.id.indicator_iv);
		// The want-to-go row shows an icon instead of the text indicator.
		want2go_indicatorTv.setVisibility(View.GONE);
		want2go_indicatorIv.setVisibility(View.VISIBLE);

		text_I_wanna_go = (TextView) findViewById(R.id.personal_fav_collection_tv);
		collection_count_tv = (TextView) findViewById(R.id.collection_count_tv);

		// The screen finishes early without a type, or without a user in USER and USER_FAV modes,
		// because later code reads user.getId() in those modes.
		Intent intent = getIntent();
		if (intent == null) {
			logger.e("cannot find intent");
			finish();
			return;
		}
		this.user = (User) intent.getSerializableExtra("user");
		guid = intent.getStringExtra("guid");
		caller = intent.getStringExtra("caller");
		type = (TYPE) intent.getSerializableExtra("MODE_TYPE");
		if (type == null) {
			logger.e("no type!");
			finish();
			return;
		}
		if (user == null && (type == TYPE.USER || type == TYPE.USER_FAV)) {
			logger.e("no user!");
			finish();
			return;
		}
		
		// The want-to-go row shows only in USER mode. The add row shows only when
		// ActivityUtil.checkAccountUserId matches the shown user's id.
		if (type == TYPE.USER) {
			want2GoView.setVisibility(View.VISIBLE);
			if (ActivityUtil.checkAccountUserId(this, user.getId())){
				click2AddView.setVisibility(View.VISIBLE);
			}else{
				click2AddView.setVisibility(View.GONE);
			}
		}else{
			want2GoView.setVisibility(View.GONE);
			click2AddView.setVisibility(View.GONE);
		}

		if (type == TYPE.USER_FAV) {// 用户收藏的地点
			rl_recommended_venuelist.setVisibility(View.VISIBLE);
		} else {
			rl_recommended_venuelist.setVisibility(View.GONE);
		}

		personal_collection_lv = (ListView) findViewById(R.id.personal_collection_lv);
		noVenueListItemTv = (TextView) findViewById(R.id.noListItemTv);
		noVenueListItemTv.setClickable(false);

		footerView = (View) LayoutInflater.from(getBaseContext()).inflate(
				R.layout.loading, null);
		// Added as non-selectable, so it does not act as a list item. It stays above the add row,
		// which is added after it.
		personal_collection_lv.addFooterView(footerView, null, false);
		showMoreButton = (Button) footerView.findViewById(R.id.button_show_more);
		loadingView = footerView.findViewById(R.id.view_loading);
		// Hidden until a loaded page reports more items. Before the first layout getHeight() is 0,
		// so this call only hides the footer's children.
		changeFooterViewStatus(FooterStatus.GONE);
		if (type == TYPE.USER && ActivityUtil.checkAccountUserId(this, user.getId())) {
			personal_collection_lv.addFooterView(click2AddView, null, false);
		}
		
		// VENUE mode uses the SHOW_VENUE adapter mode, and every other mode uses SHOW.
		if (type == TYPE.VENUE){
			adapter = new VenueListAdapter(this, VenueListAdapter.MODE.SHOW_VENUE);
		}else{
			adapter = new VenueListAdapter(this, VenueListAdapter.MODE.SHOW);
		}
		personal_collection_lv.setAdapter(adapter);
		
		
		
		isFromLeftNav = getIntent().getBooleanExtra("from_left_nav", false);
		setupTitle();
		setupOnClickEvent();
		// Title and listeners are set before the first fetch starts. has_more starts true, so only
		// a running task could stop this load.
		fetchUserVenueList();

		initSlidingMenu(this.getClass().getName());
	}

	/**
	 * Request code 0 is the one used when a row opens VenueListShowActivity. If a name and an id
	 * come back, that list is renamed in the adapter without fetching again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null){
			String newVenuelistName = data.getStringExtra("venuelist_name");
			String venuelistId = data.getStringExtra("venuelist_id");
			if (!TextUtils.isEmpty(newVenuelistName) && !TextUtils.isEmpty(venuelistId) && adapter != null){
				adapter.changeVenuelistName(venuelistId, newVenuelistName);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches the adapter's observer before the superclass teardown.
		if (adapter != null) {
			adapter.removeObserver();
		}
		super.onDestroy();
	}

	/**
	 * Compares the stored account id with the shown user's id. The user's own lists use the
	 * text_me string, and other users' lists use their nick, in both the title and the want-to-go
	 * label.
	 */
	private void setupTitle() {
		if (type == TYPE.USER || type == TYPE.USER_FAV) {
			if (PrefUtil.getUserId(this).equals(user.getId())) {
				tv_title.setText(type
						.getTitleStr(this, getString(R.string.text_me)));
				text_I_wanna_go
						.setText(getString(R.string.text_wanna_go, getString(R.string.text_me)));
			} else {
				tv_title.setText(type.getTitleStr(this, user.getNick()));
				text_I_wanna_go
						.setText(getString(R.string.text_wanna_go, user.getNick()));
			}
		} else if (type == TYPE.VENUE || type == TYPE.RECOMMANDED) {
			tv_title.setText(type.getTitleStr(this));
		}
	}

	/**
	 * Show more calls fetchUserVenueList again, which loads the next page. The USER_FAV
	 * recommended row reopens this activity in RECOMMANDED mode without a user extra, which that
	 * mode allows.
	 */
	private void setupOnClickEvent() {
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fetchUserVenueList();
			}
		});
		if (type == TYPE.USER) {
			want2GoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserVenueListActivity.this,
							VenueListScheduleShowActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			});
			
			click2AddView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeClick2AddViewStatus(EditStatus.WAIT_FOR_INPUT);
				}
			});
		}
		if (type == TYPE.USER_FAV) {
			rl_recommended_venuelist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(),
							UserVenueListActivity.class);
					intent.putExtra("MODE_TYPE", TYPE.RECOMMANDED);
					startActivity(intent);
				}
			});

		}

		personal_collection_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows carry their VenueList in the view tag. A tap on a view with no tag does
				// nothing.
				VenueList item = (VenueList) view.getTag();
				if (item != null) {
					String venuelist_id = item.getId();
					String venuelist_name = item.getTitle();
					Intent intent = new Intent(UserVenueListActivity.this,
							VenueListShowActivity.class);
					intent.putExtra("venuelist_id", venuelist_id);
					intent.putExtra("venuelist_name", venuelist_name);
					intent.putExtra("caller", "user_venue_list");
					UserVenueListActivity.this.startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * GONE hides both children and pulls the footer up by its own height with negative top
	 * padding, so it takes no space but stays attached. The other states set the padding back to 0
	 * and show either the spinner or the button.
	 */
	private void changeFooterViewStatus(final FooterStatus status) {
		if (status == FooterStatus.GONE) {
			loadingView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
			footerView.setPadding(0, footerView.getHeight() * -1, 0, 0);
		} else if (status == FooterStatus.LOADING) {
			footerView.setPadding(0, 0, 0, 0);
			loadingView.setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.GONE);
		} else if (status == FooterStatus.WAIT_FOR_CLICK) {
			footerView.setPadding(0, 0, 0, 0);
			loadingView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds a new dialog on each call and shows it.
	 */
	private void changeClick2AddViewStatus(final EditStatus status) {
		if (status == EditStatus.WAIT_FOR_INPUT) {
			buildAddVenuelistDialog().show();
		}
	}
	
	/**
	 * Back is handled here only on the signed-in user's own USER list. If collection_name_input is
	 * visible, it goes to changeClick2AddViewStatus; otherwise the screen finishes, and it opens
	 * FeedActivityNew first when it came from the left nav. Other keys and modes go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (type == TYPE.USER && ActivityUtil.checkAccountUserId(this, user.getId()) && KeyEvent.KEYCODE_BACK == keyCode){
			if (UserVenueListActivity.this
					.findViewById(R.id.collection_name_input).getVisibility() == View.VISIBLE) {// 编辑状态下
				changeClick2AddViewStatus(EditStatus.WAIT_FOR_CLICK);
			} else {// 非编辑状态下

				if (isFromLeftNav) {
					Intent intent = new Intent(this, FeedActivityNew.class);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LOADING:
			return DialogFactory.createLoadingDialog(this);
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Appends the next page. The assignment inside execute stores false in do_refresh and also
	 * passes it as the task's refresh flag. Nothing starts while ActivityUtil.checkTask reports
	 * the current task, or once has_more is false.
	 */
	private void fetchUserVenueList() {
		if (!ActivityUtil.checkTask(fetchUserVenueListTask) && has_more) {
			fetchUserVenueListTask = new FetchUserVenueListTask()
					.execute(do_refresh = false);
		}
	}

	/**
	 * Reloads from page 1 whatever has_more is, passing true as the refresh flag.
	 */
	private void refreshUserVenueList() {
		if (!ActivityUtil.checkTask(fetchUserVenueListTask)) {
			fetchUserVenueListTask = new FetchUserVenueListTask()
					.execute(do_refresh = true);
		}
	}
	
	private void createNewCollection(String venueListName){
		// A new create request is ignored while ActivityUtil.checkTask reports the previous one.
		if (!ActivityUtil.checkTask(createNewCollectionTask)){
			createNewCollectionTask = (AsyncTask<String, Void, ResponseMessage>) new CreateNewCollectionTask()
					.execute(venueListName);
		}
	}

	/**
	 * The confirm button, the IME Done action and an Enter or D-pad center key-up all apply one
	 * rule: the trimmed text must not be empty. For example, "  " only shows the empty-name toast,
	 * and " Cafe " creates "Cafe".
	 */
	private AlertDialog buildAddVenuelistDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(UserVenueListActivity.this);
		View layoutView = null;
		layoutView = LayoutInflater.from(UserVenueListActivity.this).inflate(
				R.layout.user_info_edit_dialog, null);
		builder.setView(layoutView);
		final EditText nameEdit = (EditText) layoutView
				.findViewById(R.id.edit_nick_name);
		nameEdit.setVisibility(View.VISIBLE);
		nameEdit.setHint(R.string.text_tip_collection_suchas);
		builder.setPositiveButton(R.string.text_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 如果地点名称不为空，则创建。
						if (!TextUtils.isEmpty(nameEdit.getText().toString()
								.trim())) {
							createNewCollection(nameEdit.getText().toString()
									.trim());
							dialog.dismiss();
						} else {
							Toast.makeText(
									UserVenueListActivity.this,
									R.string.text_venue_name_empty_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setTitle(R.string.creat_new_collection);
		// Built before the editor listeners are attached so that they can dismiss it.
		final AlertDialog dialog = builder.create();
		nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// 如果地点名称不为空，则创建。
					if (!TextUtils.isEmpty(nameEdit.getText().toString()
							.trim())) {
						createNewCollection(nameEdit.getText().toString()
								.trim());
						dialog.dismiss();
					} else {
						Toast.makeText(
								UserVenueListActivity.this.getBaseContext(),
								UserVenueListActivity.this
										.getString(R.string.text_venue_name_empty_error),
								Toast.LENGTH_SHORT).show();
					}
					handled = true;
				}
				return handled;
			}
		});
		nameEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true for both the down and up events of these keys, so the field does
				// not handle them too. It acts only on ACTION_UP, so one press makes at most one
				// request.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (!TextUtils.isEmpty(nameEdit.getText().toString()
								.trim())) {
							createNewCollection(nameEdit.getText().toString()
									.trim());
							dialog.dismiss();
						} else {
							Toast.makeText(
									UserVenueListActivity.this.getBaseContext(),
									UserVenueListActivity.this
											.getString(R.string.text_venue_name_empty_error),
									Toast.LENGTH_SHORT).show();
						}
					}
					return true;
				}
				return false;
			}
		});
		return dialog;
	}

	/**
	 * Shows the loading dialog around a single create call. Any exception becomes an error
	 * message, and any call that does not throw counts as success; the returned string is only
	 * logged.
	 */
	private class CreateNewCollectionTask
			extends AsyncTask<String, Void, ResponseMessage> {
		ResponseMessage message;

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_LOADING);
		}

		@Override
		protected ResponseMessage doInBackground(String... arg) {
			try {
				final APIAgent agent = ActivityUtil
						.getAgent(UserVenueListActivity.this);
				// Sends the stored authorization, the trimmed name and an empty third argument.
				String returnStr = agent.createVenueList(
						PrefUtil.getAuthorization(UserVenueListActivity.this.getBaseContext()),
						arg[0], "");
				logger.d("@ returnStr" + " of createVenueList : " + returnStr);
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e("error", e);
				message = ResponseMessage.getErrorResponseMessage(e);
			}
			return message;
		}

		@Override
		protected void onPostExecute(ResponseMessage message) {
			removeDialog(DIALOG_LOADING);
			// On success, shows a toast and reloads from page 1 so that the new list appears.
			// Failures go to ActivityUtil.handleResponse.
			if (message.isSuccess()) {
				Toast.makeText(
						UserVenueListActivity.this.getBaseContext(),
						getString(R.string.create_new_collection_success),
						Toast.LENGTH_SHORT).show();
				changeClick2AddViewStatus(EditStatus.WAIT_FOR_CLICK);
				refreshUserVenueList();
			} else {
				ActivityUtil.handleResponse(UserVenueListActivity.this,
						message);
			}
		}
	}

	/**
	 * The input flag true means refresh. Results are kept in fields for onPostExecute, which runs
	 * on the UI thread.
	 */
	private class FetchUserVenueListTask
			extends AsyncTask<Boolean, Void, Boolean> {

		VenueListItemsList list;
		ResponseMessage message;
		int userScheduleListNum;

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_LOADING);
			// The count label shows "..." until a USER-mode load sets the number.
			collection_count_tv.setText(getString(R.string.text_collection_count, "..."));
		}

		@Override
		protected Boolean doInBackground(Boolean... arg) {
			try {
				// The page goes back to 1 on the background thread before the request is built.
				if (arg[0]) {
					page = 1;
				}
				final ApiAgentHelper helper = ActivityUtil
						.getAgentHelper(UserVenueListActivity.this
								.getBaseContext());
				ApiResponse<VenueListItemsList> resonse = null;
				ApiResponse<Integer> scheduleListNumResponse = null;
				// requestApi only queues a request, and helper.call() runs them all, after which
				// each ApiResponse holds its result. USER also queues a schedule count request.
				// RECOMMANDED always sends the fixed arguments 10 and 1 and ignores page.
				if (type == TYPE.USER) {
					resonse = helper.requestApi(new VenuelistListApiRequest(
							user.getId(), "", "", page == 1
									? FIRST_PAGE_COUNT
									: PAGE_COUNT, page, caller));
					scheduleListNumResponse = helper
							.requestApi(new StatusesListNumItemsApiRequest(
									user.getId(), "", "schedule"));
				} else if (type == TYPE.USER_FAV) {
					resonse = helper
							.requestApi(new VenuelistFavListApiRequest(user
									.getId(), page == 1
									? FIRST_PAGE_COUNT
									: PAGE_COUNT, page));
				} else if (type == TYPE.VENUE) {
					resonse = helper
							.requestApi(new VenuelistListApiRequest("", guid,
									"", page == 1
											? FIRST_PAGE_COUNT
											: PAGE_COUNT, page, caller));
				} else if (type == TYPE.RECOMMANDED) {
					resonse = helper
							.requestApi((new VenuelistRecommendedApiRequest(10,
									1)));
				}

				helper.call();
				if (type == TYPE.USER) {
					userScheduleListNum = scheduleListNumResponse
							.getResponse();
				}
				list = resonse.getResponse();
				message = ResponseMessage.getSuccessResponseMessage();
				// On success it returns the refresh flag unchanged. After a failure onPostExecute
				// checks message first, so the returned true does not change page.
				return arg[0];
			} catch (Exception e) {
				logger.e("error", e);
				message = ResponseMessage.getErrorResponseMessage(e);
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean refresh) {
			removeDialog(DIALOG_LOADING);
			want2GoView.setClickable(true);
			if ((message.isSuccess())) {
				// A non-refresh success adds one to page; for example, loading page 1 leaves 2 for
				// the next show more. A refresh instead clears the adapter before the new items
				// are added.
				if (!refresh) {
					page++;
				} else {
					adapter.clear();
				}
				// The count from the schedule request is shown only in USER mode.
				if (type == TYPE.USER) {
					collection_count_tv.setText(getString(R.string.text_collection_count, userScheduleListNum));
				}
				// For an empty page, the user's own USER list stays visible so the add row can
				// still be reached, with its divider hidden. Other modes hide the list and show
				// the no-list text. has_more keeps its earlier value.
				if (list.getItems().size() == 0) {
					if (type == TYPE.USER && ActivityUtil.checkAccountUserId(UserVenueListActivity.this, user.getId())) {
						noVenueListItemTv.setText(R.string.text_no_venuelist_yet);
						noVenueListItemTv.setVisibility(View.VISIBLE);
						personal_collection_lv.setVisibility(View.VISIBLE);
						addViewDivider.setVisibility(View.GONE);
					}else{
						noVenueListItemTv.setText(R.string.text_venuelist_no_venuelist);
						noVenueListItemTv.setVisibility(View.VISIBLE);
						personal_collection_lv.setVisibility(View.GONE);
					}
					changeFooterViewStatus(FooterStatus.GONE);
				} else {
					noVenueListItemTv.setVisibility(View.GONE);
					addViewDivider.setVisibility(View.VISIBLE);
					personal_collection_lv.setVisibility(View.VISIBLE);
					// Recommended lists come from a single request, so show more is never offered.
					if (type == TYPE.RECOMMANDED) {
						has_more = false;
					} else {
						has_more = list.isHas_more();
					}
					if (has_more) {
						changeFooterViewStatus(FooterStatus.WAIT_FOR_CLICK);
					} else {
						changeFooterViewStatus(FooterStatus.GONE);
					}
					// Items are appended to the adapter first, then notifyDataSetChanged redraws
					// the list.
					UserVenueListActivity.this.adapter.addAll(list.getItems());
					UserVenueListActivity.this.adapter.notifyDataSetChanged();
				}
			} else {
				ActivityUtil.handleResponse(UserVenueListActivity.this, message);

			}
		}
	}

}
