/*
 * Lets the user choose where to save a venue: one of their paged venue lists, a want-to-go entry,
 * or a new list they create here. onCreate reads the intent extras, builds a list with two footers
 * (a loading/show-more row and a create-new row) and starts the first fetch.
 * FetchUserVenueListTask makes one multi-API request and fills the adapter, the collection count
 * and the want-to-go row. onResume, RESULT_OK from a child screen and a successful
 * CreateNewCollectionTask reload from page 1, while show-more asks for the next page. The fields
 * page and has_more, plus the stored task handles, carry paging and task state between calls; a
 * new task starts only when ActivityUtil.checkTask reports false for the stored one.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.VenueListAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.VenueList;
import com.taldenix.android.nativeapp.model.VenueListItemsList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VenueListChooserActivity extends Activity {

	private Logger logger = Logger.getInstance(getClass());
	
	/**
	 * Read from preferences in onCreate and sent with every list request.
	 */
	private String user_id_str;
	private String venueId;
	/**
	 * Set from the tapped row's VenueList and passed to AddtoVenueListActivity as venuelist_id.
	 */
	private String targetVenueListId;
	/**
	 * Tip extras from the intent, forwarded to AddtoVenueListActivity only when tipPostId is
	 * non-empty; the want-to-go path always forwards them.
	 */
	private String tipPostId;
	private String tipPostBody;
	/**
	 * Passed into the request JSON and not used to pick a return screen here.
	 */
	private String caller;
	
	private View footerView;
	private View loadingView;
	private Button showMoreButton;
	/**
	 * Page size sent with each request.
	 */
	private final static int PAGE_COUNT = 15;
	private final static int FIRST_PAGE_COUNT = 15;
	/**
	 * Next 1-based page to request. It is reset to 1 in the background on refresh and incremented
	 * after every successful load. For example, the first load asks for page 1 and leaves 2;
	 * show-more then asks for 2 and leaves 3.
	 */
	private int page = 1;
	/**
	 * Gates show-more fetches only; refresh ignores it. It is updated only when a non-empty page
	 * arrives.
	 */
	private boolean has_more = true;

	/**
	 * Assigned inside the execute call, so it always holds the flag of the last started fetch.
	 */
	private boolean do_refresh = true;
	
	private ListView personal_collection_lv;
	private VenueListAdapter adapter;
	private TextView noVenueListItemTv;
	private View addViewDivider;
	
	/**
	 * Second list footer; tapping it opens the name dialog for a new list.
	 */
	private View Click2AddView;
	private TextView collection_count_tv;

	/**
	 * Footer states applied by changeFooterViewStatus.
	 */
	private enum FooterStatus {
		LOADING, WAIT_FOR_CLICK, GONE,
	}

	/**
	 * Only WAIT_FOR_INPUT has an effect in changeClick2AddViewStatus.
	 */
	private enum EditStatus {
		WAIT_FOR_INPUT, WAIT_FOR_CLICK,
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_list);
		
		// If the intent is missing this calls finish(), but onCreate still goes on and sets up the
		// views below.
		retrieveIntentExtra();
		
		// Stays unclickable until a fetch reports whether the venue is already in want-to-go.
		Want2GoView = findViewById(R.id.want_go_collection);
		Want2GoView.setClickable(false);
		want2go_addition_status_indicator = (TextView)Want2GoView.findViewById(R.id.addition_status_indicator);
		
		Click2AddView = LayoutInflater.from(getBaseContext()).inflate(R.layout.list_item_new_venuelist_input, null);
		addViewDivider = Click2AddView.findViewById(R.id.divider);
		collection_count_tv = (TextView)findViewById(R.id.collection_count_tv);

		user_id_str = PrefUtil.getUserId(getBaseContext());
		logger.d("@ user_id " + user_id_str);

		personal_collection_lv = (ListView) findViewById(R.id.personal_collection_lv);
		noVenueListItemTv = (TextView) findViewById(R.id.noListItemTv);
		noVenueListItemTv.setClickable(false);
		
		// Added before Click2AddView, so the loading/show-more row sits above the create row. Both
		// footers are non-selectable, so taps on them never reach the item click listener.
		footerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.loading, null);
		personal_collection_lv.addFooterView(footerView, null, false);
		showMoreButton = (Button) footerView.findViewById(R.id.button_show_more);
		loadingView = footerView.findViewById(R.id.view_loading);
		// Before layout getHeight() returns 0, so this first call only hides the children. Later
		// GONE calls shift the footer up by its own height.
		changeFooterViewStatus(FooterStatus.GONE);
		
		personal_collection_lv.addFooterView(Click2AddView, null, false);
		
		// Rows carry their VenueList as the view tag, which the item click listener reads.
		adapter = new VenueListAdapter(this, VenueListAdapter.MODE.ADD);
		personal_collection_lv.setAdapter(adapter);

		setupOnClickEvent();
		fetchUserVenueList();
	}
	
	private void retrieveIntentExtra() {
		Intent intent = this.getIntent();
		if (intent == null) {
			logger.e("cannot find intent");
			finish();
			return;
		}
		// The venue id, sent to the server and passed to both child screens as guid.
		venueId = intent.getStringExtra("guid");
		logger.d("venueId:"+venueId);
		tipPostId = intent.getStringExtra("tip_post_id");
		tipPostBody = intent.getStringExtra("tip_post_body");
		caller = intent.getStringExtra("caller");
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUserVenueList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens use request code 0 and the code is not checked, so RESULT_OK from
		// either reloads page 1.
		if (resultCode == RESULT_OK) {
			refreshUserVenueList();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Detaches the adapter's observer before the activity is torn down.
			adapter.removeObserver();
		}
		super.onDestroy();
	}
	
	private void setupOnClickEvent() {
		// Show-more loads the next page; fetchUserVenueList skips it when has_more is false or a
		// fetch is running.
		showMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchUserVenueList();
			}

		});
		
		
		// Sends the tip body prefixed with text_tryout_tip, unlike the list path, which forwards
		// it unchanged.
		Want2GoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(VenueListChooserActivity.this,
						ScheduleActivity.class);
				i.putExtra("caller", VenueListChooserActivity.class
						.getName());
				i.putExtra("tip_post_body", getString(R.string.text_tryout_tip)
						+ tipPostBody);
				i.putExtra("tip_post_id", tipPostId);
				i.putExtra("guid", venueId);
				i.putExtra("source_name", Source.VENUE_LIST);
				startActivityForResult(i, 0);
			}
			
		});
		
		Click2AddView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// change status & let user input
				changeClick2AddViewStatus(EditStatus.WAIT_FOR_INPUT);
			}

		});
		
		// Rows whose list already holds this venue do nothing. A list with 50 or more items is
		// made unclickable: a row with getNum_items() of 50 gets setClickable(false) and nothing
		// opens. Any other row opens AddtoVenueListActivity for that list.
		personal_collection_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				logger.d("@ choosed item ALREADY in the venue list ? " +
						((VenueList)view.getTag()).getAlreadyAdded());
				if (!((VenueList)view.getTag()).getAlreadyAdded()) {
					if (((VenueList)view.getTag()).getNum_items() >= 50) {
						// the venue list is full
						view.setClickable(false);
					} else {
						Intent i = new Intent(VenueListChooserActivity.this,
								AddtoVenueListActivity.class);
						targetVenueListId = ((VenueList)view.getTag()).getId();
						logger.d("@ choosed target venue list id : " + targetVenueListId);
						if (!TextUtils.isEmpty(tipPostId)) {
							i.putExtra("tip_post_body", tipPostBody);
							i.putExtra("tip_post_id", tipPostId);
						}
						i.putExtra("caller", VenueListChooserActivity.class.getName());
						i.putExtra("guid", venueId);
						i.putExtra("venuelist_id", targetVenueListId);
						i.putExtra("venuelist_name", ((VenueList)view.getTag()).getTitle());
						startActivityForResult(i, 0);
					}
				}
			}
			
		});

	}

	// back key: leave input mode or exit
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Leaves input mode if the name field is showing, otherwise closes the screen.
			// Only back is consumed; other keys go to the default handling.
			if (findViewById(R.id.collection_name_input).getVisibility() == View.VISIBLE) {
				changeClick2AddViewStatus(EditStatus.WAIT_FOR_CLICK);
			} else {
				finish();
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Only DialogId.LOADING builds a dialog here; both tasks show it in onPreExecute and remove it
	 * in onPostExecute.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DialogId.LOADING:
			result = DialogFactory.createLoadingDialog(this);
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}
	
	/**
	 * Builds a fresh name dialog on each call. The confirm button, the IME done action and an
	 * ENTER or DPAD_CENTER key-up all apply the same rule: trim the text, create the list if
	 * anything is left, otherwise show a toast.
	 */
	private AlertDialog buildAddVenuelistDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layoutView = LayoutInflater.from(this).inflate(R.layout.user_info_edit_dialog, null);
		builder.setView(layoutView);
		
		final EditText nameEdit = (EditText)layoutView.findViewById(R.id.edit_nick_name);
		nameEdit.setVisibility(View.VISIBLE);
		nameEdit.setHint(R.string.text_tip_collection_suchas);
		
		builder.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Example: "  Lunch  " is sent as "Lunch"; "   " trims to empty and only shows the
            	// toast.
            	if (nameEdit.getText().toString().trim().length() > 0) {
                	createNewCollection(nameEdit.getText().toString().trim());
                    dialog.dismiss();
            	} else {
            		Toast.makeText(getBaseContext(), getString(R.string.text_venue_name_empty_error), Toast.LENGTH_SHORT).show();
            	}
            }
        });

        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.creat_new_collection);
        // Created before the editor and key listeners are attached, because they close this
        // instance directly.
        final AlertDialog dialog = builder.create();
        
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean res = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (nameEdit.getText().toString().trim().length() > 0) {
						createNewCollection(nameEdit.getText().toString().trim());
	                    dialog.dismiss();
	            	} else {
	            		Toast.makeText(getBaseContext(), getString(R.string.text_venue_name_empty_error), Toast.LENGTH_SHORT).show();
	            	}
					res = true;
				}
				
				return res;
			}
		});
        
        // Consumes both the down and the up event for these keys but acts only on ACTION_UP, so
        // one press creates at most one list.
        nameEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER || 
						keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					res = true;
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (nameEdit.getText().toString().trim().length() > 0) {
		                	createNewCollection(nameEdit.getText().toString().trim());
		                    dialog.dismiss();
		            	} else {
		            		Toast.makeText(getBaseContext(), getString(R.string.text_venue_name_empty_error), Toast.LENGTH_SHORT).show();
		            	}
					}
				}
				
				return res;
			}
		});
        
		return dialog;
	} 
	
	/**
	 * GONE hides both children. LOADING and WAIT_FOR_CLICK restore zero padding and show the
	 * spinner or the button respectively.
	 */
	private void changeFooterViewStatus(FooterStatus status) {
		if (status == FooterStatus.GONE) {
			loadingView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
			// A negative top padding equal to the footer's height pushes its content out of view.
			footerView.setPadding(0, footerView.getHeight() * (-1), 0, 0);
		}else if (status == FooterStatus.LOADING) {
			footerView.setPadding(0, 0, 0, 0);
			loadingView.setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.GONE);
		}else if (status == FooterStatus.WAIT_FOR_CLICK) {
			footerView.setPadding(0, 0, 0, 0);
			loadingView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void changeClick2AddViewStatus(EditStatus status) {
		if (status == EditStatus.WAIT_FOR_INPUT) {
			buildAddVenuelistDialog().show();
		}
	}

	/**
	 * Appends the next page. The refresh flag is false, so page keeps its value and the adapter is
	 * not cleared.
	 */
	private void fetchUserVenueList() {

		if (!ActivityUtil.checkTask(fetchUserVenueListTask) && has_more) {
			fetchUserVenueListTask = new FetchUserVenueListTask().execute(
					do_refresh = false);
		}
	}

	/**
	 * Unlike fetchUserVenueList this ignores has_more, so a reload still runs after the last page
	 * was reached.
	 */
	private void refreshUserVenueList() {
		if (!ActivityUtil.checkTask(fetchUserVenueListTask)) {
			fetchUserVenueListTask = new FetchUserVenueListTask().execute(
					do_refresh = true);
		}
	}

	/**
	 * Shared by both fetch paths, so a show-more fetch and a refresh never run at the same time.
	 */
	private AsyncTask<Boolean, Void, Boolean> fetchUserVenueListTask;

	private class FetchUserVenueListTask extends
			AsyncTask<Boolean, Void, Boolean> {

		ResponseMessage message;
		VenueListItemsList list;
		int userScheduleListNum;
		/**
		 * Count returned for this venue; above zero means it is already in want-to-go.
		 */
		int want2goNumForAddId;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
			collection_count_tv.setText(getString(R.string.text_collection_count, "..."));
			noVenueListItemTv.setVisibility(View.GONE);
			changeFooterViewStatus(FooterStatus.LOADING);
		}

		/**
		 * Resets page on the worker thread before building the request. One multi-API call returns
		 * an array read by position: 0 is the venue lists page, 1 is the user's schedule statuses
		 * and 2 is the statuses for this venue.
		 */
		@Override
		protected Boolean doInBackground(Boolean... refresh) {
			try {
				if (refresh[0]) {
					page = 1;
				}
				APIAgent agent = ActivityUtil.getAgent(VenueListChooserActivity.this);
				Authorization authorization = PrefUtil.getAuthorization(VenueListChooserActivity.this);
				String userIdStr = VenueListChooserActivity.this.user_id_str;
				String venueIdStr = VenueListChooserActivity.this.venueId;
				String multiapiJsonString = agent.doMultiapi(authorization,
						JsonUtil.toVenueListListJsonString(userIdStr, "", venueIdStr, PAGE_COUNT, page, caller));
				JSONArray array = JsonUtil.toMultiapiResultJsonArray(multiapiJsonString);

				JSONObject venuelistListObject = array.getJSONObject(0);
				JSONObject statusesListObject = array.getJSONObject(1);
				JSONObject statusesListForAddIdObject = array.getJSONObject(2);
				
				list = JsonUtil.toVenueListItemsList(venuelistListObject.toString());
				
				userScheduleListNum = JsonUtil.toScheduleNumFromStatusesList(statusesListObject.toString());
				want2goNumForAddId = JsonUtil.toScheduleNumFromStatusesList(statusesListForAddIdObject.toString());
				
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e("error", e);
				message = ResponseMessage.getErrorResponseMessage(e);
				// The returned flag only matters on success, because onPostExecute handles a
				// failed message before reading it.
				refresh[0] = true;
			}
			return refresh[0];
		}
		

		@Override
		protected void onPostExecute(Boolean reset) {
			removeDialog(DialogId.LOADING);
			if (message.isSuccess()) {
				// If the venue is already in want-to-go, the row is disabled and dimmed; otherwise
				// it is enabled and shows the add label.
				if (want2goNumForAddId > 0) {
					Want2GoView.setClickable(false);
					want2go_addition_status_indicator.setText(getString(R.string.text_added_to_list));
					want2go_addition_status_indicator.setTextColor(getResources().getColor(R.color.dim_gray));
				} else {
					Want2GoView.setClickable(true);
					want2go_addition_status_indicator.setText(getString(R.string.text_add_to_list));
					want2go_addition_status_indicator.setTextColor(getResources().getColor(R.color.blue_color_username));
				}
				
				// A true reset means page 1 was fetched, so old rows are dropped; either way the
				// page loaded fine, so the counter moves on for the next show-more click.
				if (reset == false) {
					page++;
				} else {
					adapter.clear();
					page++;
				}
				
				// Shows the total from the statuses list, not the number of loaded rows.
				collection_count_tv.setText(getString(R.string.text_collection_count, userScheduleListNum));
				
				// Example: a refresh that returns no lists clears the adapter, shows the empty
				// text and hides the footer, leaving has_more unchanged.
				if (list.getItems().size() == 0) {
					noVenueListItemTv.setText(R.string.text_no_venuelist_yet);
					noVenueListItemTv.setVisibility(View.VISIBLE);
					addViewDivider.setVisibility(View.GONE);
					changeFooterViewStatus(FooterStatus.GONE);
				} else {
					addViewDivider.setVisibility(View.VISIBLE);
					noVenueListItemTv.setVisibility(View.GONE);
					personal_collection_lv.setVisibility(View.VISIBLE);

					has_more = list.isHas_more();
					if (has_more) {
						changeFooterViewStatus(FooterStatus.WAIT_FOR_CLICK);
					} else {
						changeFooterViewStatus(FooterStatus.GONE);
					}

					// Appends after any clear above, so a refresh replaces the rows and show-more
					// extends them.
					adapter.addAll(list.getItems());
					adapter.notifyDataSetChanged();
				}
			} else {
				ActivityUtil.handleResponse(VenueListChooserActivity.this,
						message);
			}
		}

	};

	/**
	 * Holds the running create task; a second submission while it runs starts nothing.
	 */
	private AsyncTask<String, Void, ResponseMessage> createNewCollectionTask;
	
	private void createNewCollection(String venueListName) {
		if (!ActivityUtil.checkTask(createNewCollectionTask)) {
			createNewCollectionTask = new CreateNewCollectionTask()
					.execute(venueListName);
		}
	}
	
	private class CreateNewCollectionTask extends AsyncTask<String, Void, ResponseMessage> {

		ResponseMessage message;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected ResponseMessage doInBackground(String... venueListName) {
			try {
				APIAgent agent = ActivityUtil.getAgent(VenueListChooserActivity.this);
				// Sends the trimmed name with an empty second argument; the returned string is
				// only logged.
				String returnStr = agent.createVenueList(PrefUtil
						.getAuthorization(getBaseContext()), venueListName[0], "");
				logger.d("@ returnStr of createVenueList : " + returnStr);
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				logger.e("error", e);
				message = ResponseMessage.getErrorResponseMessage(e);
			}
			return message;
		}
		

		@Override
		protected void onPostExecute(ResponseMessage message) {
			removeDialog(DialogId.LOADING);
			// changeClick2AddViewStatus acts only on WAIT_FOR_INPUT, so the visible update comes
			// from refreshUserVenueList reloading page 1.
			if (message.isSuccess()) {
				Toast.makeText(getBaseContext(), getString(R.string.create_new_collection_success), Toast.LENGTH_SHORT).show();
				//refresh the venue list by update the UI, & get data from server.
				changeClick2AddViewStatus(EditStatus.WAIT_FOR_CLICK);
				refreshUserVenueList();
				} else {
			ActivityUtil.handleResponse(VenueListChooserActivity.this,message);
			}
			}
	}

	/**
	 * Set in onCreate. Its text and color are switched by each successful fetch.
	 */
	private TextView want2go_addition_status_indicator;
	private View Want2GoView;
	
}
