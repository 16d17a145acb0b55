/*
 * Abstract base for list screens that show tips near the location saved in preferences; a subclass
 * supplies the header text, the empty-list text and the API URI passed to doDiscoverTips. doUpdate
 * resets page to 1 and reloads, while the footer's show-more button calls doUpdateMore, which
 * increments page and appends. The shared UpdateTipDiscoverTask clears the list only on page 1.
 * Its first request asks for 20 items and later ones for 10, and the button is shown only after a
 * full page. Tapping a row opens CommentActivity for a result, and onActivityResult writes the
 * returned counts back into the matching tip. A long press stores the tip in longclickCommonEvent
 * and opens an option dialog built from it.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.TipsAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.TipDiscover;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.List;

/**
 * 广场基类，用于显示Tip列表,可扩展
 *
 */
@Deprecated
public abstract class SquareTipActivity extends Activity {
	
	/**
	 * Log
	 */
	private final Logger logger = Logger.getInstance(getClass());
	
	/**
	 * 上一次更新时间
	 */
	private long updateTimestamp;
	
	/**
	 * 无反馈提示界面
	 */
	private View noResultView;

	/**
	 * 无反馈提示TEXT
	 */
	private TextView noResultTextView;
	
	/**
	 * ListView
	 */
	private ListView tipsListView;
	
	/**
	 * 加载中 Layout
	 */
	private View loadingView;

	/**
	 * 显示更多
	 */
	private Button showMoreButton;
	
	/**
	 * 标题
	 */
	private TextView headerText;
	
	/**
	 * Adapter
	 */
	private TipsAdapter tipsListAdapter;

	/**
	 * 纬度
	 */
	private double latitude;
	
	/**
	 * 经度
	 */
	private double longitude;
	
	/**
	 * 加载更多数据
	 */
	private int page = 1;
	
	/**
	 * Tips 或 签到dialog 选择项
	 */
	private CommonEvent longclickCommonEvent;
	
	/**
	 * 更新推荐TIPS
	 */
	private AsyncTask<Void, Void, List<TipDiscover>> updateTipDiscover;

	/**
	 * 需要返回标题栏
	 * @return
	 */
	protected abstract int getHeaderTextResId();
	
	/**
	 * 没有数据时需要显示内容
	 * @return
	 */
	protected abstract int getNoResultTextResId();
	
	/**
	 * 返回调用的API URI
	 * @return
	 */
	protected abstract String getAPIURI();

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_list_template);
		headerText = (TextView) findViewById(R.id.text_header);
		tipsListView = (ListView) findViewById(R.id.list_view);
		headerText.setText(getString(getHeaderTextResId()).replaceAll("\\n", " "));
		LayoutInflater layoutInflater = LayoutInflater.from(this);

		noResultView = findViewById(R.id.layout_no_result);
		noResultTextView = (TextView) noResultView.findViewById(R.id.text_no_result);
		// setText(int) looks up the string resource id supplied by the subclass.
		noResultTextView.setText(getNoResultTextResId());
		
		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);
		
		// One footer holds both the loading indicator and the show-more button; isSelectable false
		// keeps the footer from receiving item clicks.
		tipsListView.addFooterView(loadingLayout, null, false);
		tipsListAdapter = new TipsAdapter(this);
		tipsListView.setAdapter(tipsListAdapter);
		tipsListView.setSmoothScrollbarEnabled(true);
		
		tipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Because a footer was added, the ListView's adapter wraps tipsListAdapter. With
				// no header views, the positions match tipsListAdapter's items.
				TipDiscover tip = (TipDiscover) tipsListView.getAdapter().getItem(position);
				Intent intent = new Intent(SquareTipActivity.this, CommentActivity.class);
				intent.putExtra("common_event", new CommonEvent(tip));
				// Results with this request code are handed to doRefreshOnResult so the tapped
				// row's counts can be updated without a reload.
				startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});
		tipsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override 
		    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
		    	// The event is kept in a field because showDialog reaches onCreateDialog with only
		    	// the dialog id.
		    	longclickCommonEvent = new CommonEvent((TipDiscover) tipsListView.getAdapter().getItem(position));
		    	showDialog(DialogId.OPTION);
		    	// Returning true consumes the long press so the normal click handling does not run.
		    	return true;
		    }
		});
		
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUpdateMore();
			}
		});
		// The first load starts here. The onResume that follows calls doUpdate again only if
		// checkDataExpired holds, and even then doUpdate starts nothing while checkTask reports
		// the stored task.
		noResultView.setVisibility(View.GONE);
		doUpdate();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdate();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tipsListAdapter.removeObserver();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		boolean result = false;
		switch(item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdate();
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);	
		}
		return result;
	}

	
	/**
	 * 更新 TIPS 列表 重新加载
	 */
	private void doUpdate() {
		if (!ActivityUtil.checkTask(updateTipDiscover)) {
			// page is reset only when a task actually starts, so a Refresh pressed during a
			// running load leaves the paging state alone.
			page = 1;
			updateTipDiscover = new UpdateTipDiscoverTask()
					.execute();
		}
	}
	
	/**
	 * 更新 TIPS 到列表未尾
	 */
	private void doUpdateMore() {
		if (!ActivityUtil.checkTask(updateTipDiscover)) {
			// page is raised before the task runs because doInBackground reads it. onPostExecute
			// lowers it again if the request fails.
			page++;
			updateTipDiscover = new UpdateTipDiscoverTask()
					.execute(); 
		}
	}
	
	/**
	 * 更新Adapter
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void doRefreshOnResult(final int requestCode, final int resultCode,
			final Intent data) {
		
		// Missing extras fall back to 0 or false, and those defaults are still written into the
		// matched tip.
		String pid = data.getStringExtra("pid");
		int commentcount = data.getIntExtra("commentcount", 0);
		int likecount = data.getIntExtra("like_count", 0);
		boolean isLike = data.getBooleanExtra("islike", false);
		boolean isFavorite = data.getBooleanExtra("isfavorite", false);
		
		if (!TextUtils.isEmpty(pid)) {
			// A linear scan updates only the first tip whose post id equals pid and then stops; if
			// none matches, nothing is redrawn.
			for (int i = 0; i < tipsListAdapter.getCount(); i++) {
				TipDiscover tipDiscover = tipsListAdapter.getItem(i);
				if (tipDiscover.getPostId().equals(pid)) {
					tipDiscover.setCommentCount(commentcount);
					tipDiscover.setIsFavorite(isFavorite);
					tipDiscover.setLike(isLike);
					tipDiscover.setLikeCount(likecount);
					tipsListAdapter.notifyDataSetChanged();
					break;
				}
			}
		} else {
			//refresh all pid is empty
			tipsListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.OPTION:
			// The field is copied to a final local so the click listener keeps the event that the
			// dialog was built for.
			final CommonEvent commonEvent = longclickCommonEvent;
			// Only check-in and tip events get a dialog; for any other type, null is returned.
			if(commonEvent.getType().equals(EventsType.CHECKIN.getValueString())
					|| commonEvent.getType().equals(EventsType.TIP.getValueString())){
				String[] optionItems = {
					getString(R.string.content_view_all_comments_count),
					getString(R.string.content_view_someone_profile, DataUtil.getAlternativeString(commonEvent.getUserNick(), commonEvent.getUserName())),
					getString(R.string.content_view_venue) };
		    	dialog = new AlertDialog.Builder(this).setTitle(R.string.text_option)
					.setItems(optionItems,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// which is the index into optionItems: 0 opens comments, 1 opens the
							// user's profile, 2 opens the venue.
							if (which == 0) {
								Intent intent = new Intent(SquareTipActivity.this, CommentActivity.class);
								intent.putExtra("common_event", commonEvent);
								startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
							} else if (which == 1) {
								String _userId = commonEvent.getUserId();
								UserSummaryUtil.jumpToUserSummaryPage(SquareTipActivity.this, _userId, commonEvent.getUser(), null, false, 0, null);
							} else if (which ==2) {
								Intent intent = new Intent(SquareTipActivity.this, VenueSummaryActivity.class);
								intent.putExtra("guid",commonEvent.getLocationGuid());
								intent.putExtra("venue_name",commonEvent.getLocationName());
								startActivity(intent);
							}
							// removeDialog is used instead of dismiss because Activity caches a
							// created dialog per id. Without it, the next long press would show
							// options for the earlier event.
							removeDialog(DialogId.OPTION);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface dialog) {
							removeDialog(DialogId.OPTION);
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
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RequestCodeId.COMMENT_NOREFRESH:
				doRefreshOnResult(requestCode, resultCode, data);
				break;
			default:
				break;
			}
		} else {

			// Any result other than RESULT_OK just redraws the list with the data it already has.
			tipsListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更新 TIPS 列表
	 *
	 */
	private class UpdateTipDiscoverTask extends
			AsyncTask<Void, Void, List<TipDiscover>> {
		
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			tipsListView.setVisibility(ListView.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
			// Only a fresh load clears the adapter; later pages are appended below the rows
			// already shown.
			if (page == 1) {
				tipsListAdapter.clear();
				tipsListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected List<TipDiscover> doInBackground(final Void... params) {
			List<TipDiscover> tips = null;
			try {
				if (TextUtils.isEmpty(PrefUtil
						.getLatitude(SquareTipActivity.this))
						|| TextUtils.isEmpty(PrefUtil
								.getLongitude(SquareTipActivity.this))) {
					throw new PositionNotLocatedException(null);
				}
				latitude = Double.parseDouble(PrefUtil.getLatitude(SquareTipActivity.this));
				longitude = Double.parseDouble(PrefUtil.getLongitude(SquareTipActivity.this));
				// In the call below, for example, page 1 asks for server page 1 with 20 items, and
				// page 2 asks for server page 3 with 10 items, which is items 21 to 30.
				APIAgent agent = ActivityUtil.getAgent(SquareTipActivity.this);
				// first page loads 20 items, later pages 10, so page numbers after the first are shifted by one
				String json = agent.doDiscoverTips(PrefUtil
						.getAuthorization(SquareTipActivity.this), latitude, longitude,
						PrefUtil.getDistance(SquareTipActivity.this), page == 1 ? page : page+1, page == 1 ? 20
								: 10,getAPIURI());
				logger.d(json);
				tips = JsonUtil.toDiscoverTips(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				// On failure, tips stays null and the error response drives onPostExecute.
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return tips;
		}

		@Override
		protected void onPostExecute(final List<TipDiscover> result) {
			if (response.isSuccess()) {
				tipsListAdapter.addAll(result);
				tipsListAdapter.notifyDataSetChanged();
				updateTimestamp = System.currentTimeMillis();
				// A page shorter than its requested size marks the end. For example, 20 items on
				// page 1 show the button, while 7 items on page 2 hide it. An empty first page
				// shows the no-result view instead.
				if (result.size() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
				} else if (result.size() < (page == 1 ? 20 : 10)){
					showMoreButton.setVisibility(View.GONE);
				} else {
					showMoreButton.setVisibility(View.VISIBLE);
				}
			} else {
				ActivityUtil.handleResponse(SquareTipActivity.this, response);
				// A failed "more" load shows the button again and restores page, so the next tap
				// asks for the same page again.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}
			// The loading indicator is hidden whether the load succeeded or failed.
			loadingView.setVisibility(View.GONE);
		}

	}

}
