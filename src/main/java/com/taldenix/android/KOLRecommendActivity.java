/*
 * Shows recommended KOLs in a list, lets the user tick the ones to follow by tapping rows, and
 * submits the ticked ones in one follow task from the top bar. onCreate wires the views, registers
 * the exit receiver and starts the first load. UpdateKOLAsyncTask takes cached JSON from
 * preferences or calls the paged API, appends the results to the adapter and advances page. The
 * footer's show-more button fetches the next page. A successful follow broadcasts a tab refresh
 * and closes the screen, and so does an empty first page or an empty selection.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.KOLRecommendAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.action.task.KOLMultiFollowTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.KOLRecommendedApiRequest;
import com.taldenix.android.nativeapp.model.RecommendedKOL;

public class KOLRecommendActivity extends Activity {

	private final Logger logger = Logger.getInstance(this.getClass());

	/**
	 * Page size sent with every API request.
	 */
	private final static int NUM_ONE_PAGE = 250;
	private AsyncTask<Void, Void, Void> updateKOLMultiFollowTask;
	private AsyncTask<Void, Void, RecommendedKOL> updateKOLAsyncTask;

	private ListView kolsListView;
	private KOLRecommendAdapter kolAdapter;

	private View noResultView;
	private View loadingView;
	private Button showMoreButton;
	/**
	 * One-based page number, advanced only after a successful load and reset to 1 by
	 * doUpdateKols(true).
	 */
	private int page = 1;

	private TextView topMainTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		executor = new ReceiverExecuter(this, this, ReceiverExecuter.getDefaultMonitor());
		// The receiver registered here is unregistered unconditionally in onDestroy.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.kol_recommend);
		// 绑定控件
		kolsListView = (ListView) findViewById(R.id.kols_list_view);
		noResultView = findViewById(R.id.no_kols_result);
		// 设置top bar
		topMainTitle = (TextView) findViewById(R.id.main_top_title);
		topMainTitle.setText(getString(R.string.kol_title));
		View loadingLayout = LayoutInflater.from(this).inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);

		kolAdapter = new KOLRecommendAdapter(this);

		// The footer is added before setAdapter, which older ListView versions require. Passing
		// false makes it unselectable, so taps on it never reach the item listener.
		kolsListView.addFooterView(loadingLayout, null, false);
		kolsListView.setAdapter(kolAdapter);
		kolsListView.setSmoothScrollbarEnabled(true);

		kolsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row toggles it: a KOL already in the follow list is removed, otherwise
				// it is added, and the adapter is redrawn to show the change.
				if (kolAdapter.getFollowList().contains(kolAdapter.getItem(position))) {
					kolAdapter.getFollowList().remove(kolAdapter.getItem(position));
				} else {
					kolAdapter.getFollowList().add(kolAdapter.getItem(position));
				}
				kolAdapter.notifyDataSetChanged();
			}
		});

		showMoreButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doUpdateKols(false);
			}
		});

		// The first load passes true, so it always starts from page 1.
		doUpdateKols(true);
		MixPanelEvent em = new MixPanelEvent("KOL-page");
		em.track(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
		executor.release();
		kolAdapter.removeObserver();
	}

	private static final int DIALOG_MANUAL_LOADING = 1001;

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
			case DIALOG_MANUAL_LOADING :
				dialog = DialogFactory.createLoadingDialog(this);
				break;
			default :
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;

	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean isDown = false;

		// Back always finishes the screen and consumes the key, skipping the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCoder) {
			finish();
			isDown = true;
		} else {
			isDown = super.onKeyDown(keyCoder, event);
		}

		return isDown;
	}

	private void doFollowingTask() {
		// A new follow task is created only when ActivityUtil.checkTask returns false for the
		// stored one.
		if (!ActivityUtil.checkTask(updateKOLMultiFollowTask)) {
			updateKOLMultiFollowTask = new KOLMultiFollowTask(this, kolAdapter.getFollowList(), new KOLMultiFollowTask.FollowStatusUpdater() {
				@Override
				public void onFollowStatusUpdate() {
					Toast.makeText(getBaseContext(), getString(R.string.kol_follow_success), Toast.LENGTH_SHORT).show();
					//更新关注的人
					Intent intent = new Intent();
					// Other screens listening for this action can refresh before this one closes.
					intent.setAction("com.taldenix.android.intent.action.REFRESH_TAB");
					sendBroadcast(intent);
					finish();
				}
			}).execute();
		}
	}

	public class UpdateKOLAsyncTask extends AsyncTask<Void, Void, RecommendedKOL> {

		private ResponseMessage message;

		@Override
		protected void onPreExecute() {
			kolsListView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
		}

		@Override
		protected RecommendedKOL doInBackground(Void... inputs) {
			RecommendedKOL result = null;
			try {
				// Non-empty cached KOL JSON takes precedence. It is parsed directly, no API call
				// is made, and page is ignored.
				if (!TextUtils.isEmpty(PrefUtil.getKOLJson(getBaseContext()))) {
					result = JsonUtil.toRecommendedKOL(PrefUtil.getKOLJson(getBaseContext()));
				} else {
					ApiAgentHelper helper = ActivityUtil.getAgentHelper(KOLRecommendActivity.this.getBaseContext());
					ApiResponse<RecommendedKOL> response = helper.requestApi(new KOLRecommendedApiRequest(page, NUM_ONE_PAGE));

					// call() runs only when the helper reports a positive size, and the response
					// from requestApi is read afterwards.
					if (helper.getSize() > 0) {
						helper.call();
					}

					if (response != null) {
						result = response.getResponse();
					}
				}
				// Success is set even when result is null, so onPostExecute treats a null result
				// as an empty list.
				message = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception ex) {
				logger.e(ex.getMessage(), ex);
				message = ResponseMessage.getErrorResponseMessage(ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(RecommendedKOL result) {
			if (message.isSuccess()) {
				// Empty means a null result, a null list or a list of size 0.
				if (!(result == null || result.getKolList() == null || result.getKolList().size() < 1)) {
					kolAdapter.addAll(result.getKolList());
					kolAdapter.notifyDataSetChanged();

					// The show-more button follows the server's hasMore flag.
					if (!result.isHasMore()) {
						showMoreButton.setVisibility(View.GONE);
					} else {
						showMoreButton.setVisibility(View.VISIBLE);
					}
				} else {
					// 如果为空重定向主页面
					if (page == 1) {
						finish();
					}
				}
				page++;
			} else {
				// On error page is not advanced, so the next show-more retries the same page.
				ActivityUtil.handleResponse(KOLRecommendActivity.this, message);
			}

			// The loading indicator is hidden whatever the outcome.
			loadingView.setVisibility(View.GONE);
		}
	}

	private void doUpdateKols(boolean latest) {
		if (!ActivityUtil.checkTask(updateKOLAsyncTask)) {
			if (latest) {
				page = 1;
			}

			// For example, the first load asks for page 1 and success moves page to 2, so
			// show-more then requests page 2 with 250 items.
			updateKOLAsyncTask = new UpdateKOLAsyncTask().execute();
		}
	}

	public void onTopBarClick(View view) {
		switch (view.getId()) {
			case R.id.main_top_btn_right :
				//关注选中的人
				if(kolAdapter.getFollowList()!=null&&kolAdapter.getFollowList().size()>0){
					doFollowingTask();
				}else{//不执行任何操作，直接回首页
					finish();
				}
				break;
		}
	}

	private ReceiverExecuter executor;
	private ExitReceiver signOutReceiver;
}
