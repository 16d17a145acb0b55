/*
 * Shows one story as a scrolling list: the event passed in the "story_event" extra comes first,
 * followed by its attached posts. All rows come from the intent, and nothing is loaded over the
 * network. Tapping a row opens CommentActivity for a result. An OK result carries back a post id
 * and fresh counts, and doRefreshOnResult copies them onto the matching row. A long press records
 * the row as a CommonEvent and asks the parent activity to show the option dialog, which reads it
 * back through getLongclickCommonEvent.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.StoryAlbumAdapter;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.EventsList;

import java.util.ArrayList;
import java.util.List;

/**
 * A Activity for user's album detail information.
 */
public class StoryAlbumActivity extends Activity implements
		CommonEventLongClickable {

	/**
	 * Public so that the hosting tab activity can reach this adapter's image cache when saving a
	 * long-pressed photo.
	 */
	public StoryAlbumAdapter albumListAdapter;

	private ListView albumListView;

	private View loadingView;

	private View noResultView;

	private View notFriendHistoryView;

	/**
	 * Replaced on each long press and read back by the parent's option dialog. It stays null until
	 * the first long press.
	 */
	private CommonEvent longclickTimeline;
	
	private EventsList.Event wholePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_album);


		// Callers must supply this extra, because wholePhoto is dereferenced below with no null
		// check.
		wholePhoto = (EventsList.Event) getIntent().getSerializableExtra("story_event");

		albumListView = (ListView) findViewById(R.id.list_view_album);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		noResultView = findViewById(R.id.layout_no_result);
		notFriendHistoryView = findViewById(R.id.layout_not_friend_history);

		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		// The loading footer is added as unselectable and sits after the data rows, so list
		// positions passed to the listeners still equal adapter indexes.
		albumListView.addFooterView(loadingLayout, null, false);

		TextView noResultText = (TextView) findViewById(R.id.text_no_result);
		noResultText.setText(getString(R.string.content_no_user_photo));

		TextView notFriendHistoryText = (TextView) findViewById(R.id.text_not_friend_history);
		notFriendHistoryText.setText(R.string.content_not_friend_history);

		albumListAdapter = new StoryAlbumAdapter(this);
		albumListView.setAdapter(albumListAdapter);
			
		albumListAdapter.clear();
		List<EventsList.Event> aList=new ArrayList<EventsList.Event>();
		aList.add(wholePhoto);
		// The story itself always takes position 0, even when it has no photo URL. For example, a
		// story with two attached posts yields three rows.
		albumListAdapter.addAll(aList);
		albumListAdapter.addAll(wholePhoto.getAttachedPosts());
		
		
		albumListAdapter.notifyDataSetChanged();

		// Every row is already in the adapter, so the loading footer is hidden at once.
		loadingView.setVisibility(View.GONE);
		albumListView.setSmoothScrollbarEnabled(true);

		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EventsList.Event timeline = albumListAdapter.getItem(position);
				Intent intent = new Intent(StoryAlbumActivity.this,
						CommentActivity.class);
				intent.putExtra("common_event", new CommonEvent(timeline));
				intent.putExtra("story_event", wholePhoto);
				// The result returns to onActivityResult below under this request code.
				startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});

		albumListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						longclickTimeline = new CommonEvent(
								albumListAdapter.getItem(position));
						// The option dialog is built by the parent's onCreateDialog, not by this
						// class, so this relies on the activity running as a child inside a tab
						// host.
						getParent().showDialog(DialogId.OPTION);

						// Returning true consumes the long press, so the item click does not
						// fire afterwards.
						return true;
					}
				});

		noResultView.setVisibility(View.GONE);
		notFriendHistoryView.setVisibility(View.GONE);

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {
		// Missing counts default to 0, and a missing like flag defaults to false.
		String pid = data.getStringExtra("pid");
		int commentcount = data.getIntExtra("commentcount", 0);
		int likecount = data.getIntExtra("like_count", 0);
		boolean isLike = data.getBooleanExtra("islike", false);
		LikeType mLikeType = LikeType.changeToLikeType(data.getIntExtra("like_type", 0));
		
		
		// An empty or missing pid changes nothing. The loop stops at the first row whose id equals
		// pid, so if a post appeared twice only the earlier row would be updated. For example, a
		// pid matching position 2 updates that event and redraws the list.
		if (!TextUtils.isEmpty(pid)) {
			for (int i = 0; i < albumListAdapter.getCount(); i++) {

				EventsList.Event e = albumListAdapter.getItem(i);
				if (e.getId().equals(pid)) {
					e.setNumComments(commentcount);
					e.setNumLikes(likecount);
					e.setLike(isLike);
					e.setLike_type(mLikeType);
					albumListAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		albumListAdapter.removeObserver();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this child activity directly and consumes the key, so the default key
		// handling does not run.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only an OK result under COMMENT_NOREFRESH updates a row. Any other result code just
			// redraws the list with its current data.
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case RequestCodeId.COMMENT_NOREFRESH:
					doRefreshOnResult(requestCode, resultCode, data);
					break;
				}
			}
			else {
				albumListAdapter.notifyDataSetChanged();
					
			}
		}

	@Override
	public CommonEvent getLongclickCommonEvent() {
		return longclickTimeline;
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Dropping the managed loading dialog before state is saved keeps it from being restored
		// along with the activity.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}
	 

	 
	 
}
