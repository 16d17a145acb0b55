/*
 * Shows the same story as a thumbnail grid: the story event itself when its photo URL is non-null,
 * then its attached posts. The grid is rebuilt from the intent's story in onCreate and again in
 * every onResume. Tapping a cell opens CommentActivity for a result. A long press stores the cell
 * as a CommonEvent and asks the parent tab activity to show its option dialog, which reads the
 * item back through getLongclickCommonEvent.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.taldenix.android.adapter.StoryAlbumGridAdapter;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.view.UnableScrollBadGridView;

import java.util.ArrayList;
import java.util.List;

public class StoryAlbumThumbActivity extends Activity implements
		CommonEventLongClickable {
	private StoryAlbumGridAdapter storyAlbumGridAdapter;

	private UnableScrollBadGridView storyAlbumGridView;

	private EventsList.Event wholePhoto;

	private View loadingView;

	/**
	 * Replaced on each long press and null until the first one.
	 */
	private CommonEvent longclickCommonEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_album_thumb);

		wholePhoto = (EventsList.Event) getIntent().getSerializableExtra("story_event");

		storyAlbumGridView = (UnableScrollBadGridView) findViewById(R.id.grid_view_badges);
		loadingView = findViewById(R.id.layout_loading).findViewById(
				R.id.view_loading);

		storyAlbumGridAdapter = new StoryAlbumGridAdapter(this);
		storyAlbumGridView.setAdapter(storyAlbumGridAdapter);

		refreshThumbGridView();

		// The items come from the intent, so the loading view is hidden right after the first
		// fill.
		loadingView.setVisibility(View.GONE);

		storyAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast holds because refreshThumbGridView adds only EventsList.Event items.
				EventsList.Event timeline = (EventsList.Event) storyAlbumGridAdapter
						.getItem(position);
				Intent intent = new Intent(StoryAlbumThumbActivity.this,
						CommentActivity.class);
				intent.putExtra("common_event", new CommonEvent(timeline));
				intent.putExtra("story_event", wholePhoto);
				startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
			}
		});

		storyAlbumGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						longclickCommonEvent = new CommonEvent(
								(EventsList.Event) storyAlbumGridAdapter
										.getItem(position));
						// As in the list tab, the parent builds the dialog, and for this tab it
						// offers only the comment and venue entries.
						getParent().showDialog(DialogId.OPTION);

						return true;
					}
				});

	}

	/**
	 * Clearing first stops repeated calls from stacking duplicates. The story is included only
	 * when its photo URL is non-null: with three posts, a null URL gives three cells and a set URL
	 * gives four.
	 */
	private void refreshThumbGridView() {
		storyAlbumGridAdapter.clear();
		if (wholePhoto.getPhoto().getUrl() != null) {
			List<EventsList.Event> aList = new ArrayList<EventsList.Event>();
			aList.add(wholePhoto);
			storyAlbumGridAdapter.addAll(aList);
		}
		storyAlbumGridAdapter.addAll(wholePhoto.getAttachedPosts());

		storyAlbumGridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate and after returning from CommentActivity. So the
		// grid is filled twice at startup and rebuilt from the same wholePhoto each time the tab
		// resumes.
		refreshThumbGridView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		storyAlbumGridAdapter.removeObserver();
		
	}

	@Override
	public void doRefreshOnResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public CommonEvent getLongclickCommonEvent() {

		return longclickCommonEvent;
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
