/*
 * Shows a story event followed by its attached posts in one timeline list, then returns the
 * possibly updated event to the caller. While the screen is open the attached posts are detached
 * into attatchPostList: adapter row 0 is the event and row i is attached post i-1. The list is put
 * back on the event before it is returned as "comment_event" with RESULT_OK, which happens from
 * both the back key and the top bar. Tapping a row opens CmmentNewActivity, and the edited event
 * that comes back replaces its row. A REFRESH_TAB broadcast with a delete id removes the matching
 * item.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.RExecuterAttr;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.EventsList;

import java.util.List;

public class AtatchPostFeedActivity extends Activity {
    /* 退出接收器 */
    private ExitReceiver signOutReceiver;

    private ListView albumListView;

    private EventsTimelineAdapter timelineListAdapter;

    /**
     * Paired with refreshCurrentTab's RExecuterAttr annotation for REFRESH_TAB, and released in
     * onDestroy.
     */
    private ReceiverExecuter receiverExecuter;

    /**
     * The story event from the "story_event" extra; it stays row 0 of the adapter.
     */
    private EventsList.Event event;

    /**
     * Attached posts in display order, offset by one from the adapter rows because row 0 is the
     * event.
     */
    private List<EventsList.Event> attatchPostList;

    private View noResultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        receiverExecuter = new ReceiverExecuter(this, this);
        setContentView(R.layout.user_album);
        /* 初始化listView */
        albumListView = (ListView) findViewById(R.id.list_view_album);
        timelineListAdapter = new EventsTimelineAdapter(this);
        // The big-view setting is read from preferences before any rows are added.
        timelineListAdapter.setBigViewFlag(PrefUtil.getFeedBigViewFlag(getBaseContext()));
        albumListView.setAdapter(timelineListAdapter);
        event = (EventsList.Event) getIntent().getSerializableExtra("story_event");
        noResultView = findViewById(R.id.layout_no_result);
        if (event != null) {
            // The posts are held apart while shown and put back on the event in onKeyDown and
            // onTopBarClick before it is returned.
            attatchPostList = event.getAttachedPosts();
            event.setAttachedPosts(null);
            // The event's photo is only marked required when it has a non-empty URL.
            if (event.getPhoto() != null && !TextUtils.isEmpty(event.getPhoto().getUrl()))
                event.getPhoto().setRequired(true);
            timelineListAdapter.add(event);
            for (int i = 0; i < attatchPostList.size(); i++) {
                // Each attached post is expected to have a photo, because getPhoto is called with
                // no null check.
                attatchPostList.get(i).getPhoto().setRequired(true);
            }
            timelineListAdapter.addAll(attatchPostList);
            timelineListAdapter.notifyDataSetChanged();
        }
        // Rows exist only when an event was passed in, so item taps are wired only then; otherwise
        // the no-result view is shown.
        if (timelineListAdapter != null && timelineListAdapter.getCount() > 0) {
            albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view.getTag() != null) {
                        EventsList.Event timeline = (EventsList.Event) view.getTag();
                        Intent intent =
                                new Intent(AtatchPostFeedActivity.this, CmmentNewActivity.class);
                        intent.putExtra("common_event", timeline);
                        intent.putExtra("is_from_attatch", true);
                        // COMMENT_NOREFRESH lets onActivityResult tell this result apart from
                        // others.
                        startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
                    }
                }

            });
        } else {
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean isHandled = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (event.getComments() != null && event.getComments().size() > 2) {
                int size = event.getComments().size();
                // keep only the first and the last comment
                for (int i = 1; i < size - 1; i++) {
                    // Removing index 1 again and again drops size-2 middle items. Example:
                    // comments [a,b,c,d,e] take three removals and leave [a,e].
                    event.getComments().remove(1);
                }
            }
            Intent intent = new Intent();
            // Restores the posts detached in onCreate so the caller gets the full event back.
            event.setAttachedPosts(attatchPostList);
            intent.putExtra("comment_event", (EventsList.Event) event);
            setResult(RESULT_OK, intent);
            finish();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, e);
        }
        return isHandled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the comment screen with RESULT_OK are used; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == RequestCodeId.COMMENT_NOREFRESH) {
            EventsList.Event commentEvent =
                    (EventsList.Event) data.getSerializableExtra("comment_event");
            if (commentEvent != null) {
                // Attached posts are stripped so the incoming event matches how rows are kept
                // here.
                commentEvent.setAttachedPosts(null);
                refreshAttatchPostList((EventsList.Event) commentEvent);
            }
        }
    }

    private void refreshAttatchPostList(EventsList.Event commentEvent) {
        String id = commentEvent.getId();
        // An attached post is searched for from row 1, since row 0 is the event. Example: a match
        // at row 3 replaces attatchPostList index 2.
        if (!id.equals(event.getId())) {
            for (int i = 1; i < timelineListAdapter.getCount(); i++) {
                if (id.equals(((EventsList.Event) timelineListAdapter.getItem(i)).getId())) {
                    timelineListAdapter.set(i, commentEvent);
                    timelineListAdapter.notifyDataSetChanged();
                    attatchPostList.set(i - 1, commentEvent);
                    return;
                }
            }
        } else {
            // The main event is replaced. Its attachments were cleared in onActivityResult and are
            // restored from attatchPostList when the screen returns.
            event = commentEvent;
            timelineListAdapter.set(0, commentEvent);
            timelineListAdapter.notifyDataSetChanged();
        }
    }

    public void onTopBarClick(View v) {
        // Same comment trimming and result as the back-key path in onKeyDown.
        if (event.getComments() != null && event.getComments().size() > 2) {
            int size = event.getComments().size();
            // keep only the first and the last comment
            for (int i = 1; i < size - 1; i++) {
                event.getComments().remove(1);
            }
        }
        Intent intent = new Intent();
        event.setAttachedPosts(attatchPostList);
        intent.putExtra("comment_event", (EventsList.Event) event);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timelineListAdapter.removeObserver();
        // Releases the broadcast dispatch set up in onCreate; the exit receiver is unregistered
        // next.
        receiverExecuter.release();
        unregisterReceiver(signOutReceiver);
    }

    @RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_TAB")
    public void refreshCurrentTab(Context activity, Intent intent) {
        String del_id = intent.getStringExtra("delete_id");
        // Broadcasts without a delete_id leave the list unchanged.
        if (!TextUtils.isEmpty(del_id)) {
            deleteFromAdapter(del_id);
        }
    }

    private void deleteFromAdapter(String del_id) {
        // Deleting an attached post rebuilds the adapter from the event plus the remaining posts,
        // which keeps the row i to post i-1 mapping intact.
        if (!event.getId().equals(del_id)) {
            for (int i = 0; i < attatchPostList.size(); i++) {
                if (attatchPostList.get(i).getId().equals(del_id)) {
                    attatchPostList.remove(i);
                    timelineListAdapter.clear();
                    timelineListAdapter.add(event);
                    timelineListAdapter.addAll(attatchPostList);
                    timelineListAdapter.notifyDataSetChanged();
                    return;
                }
            }
        } else {
            /**
             * 删除的还是第一项
             */
            timelineListAdapter.remove(0);
            timelineListAdapter.notifyDataSetChanged();
            // The rebroadcast carries no delete_id, so refreshCurrentTab here ignores it. The
            // screen then closes without setResult, so the caller gets RESULT_CANCELED.
            sendBroadcast(new Intent().setAction("com.taldenix.android.intent.action.REFRESH_TAB"));
            finish();
        }

    }
}
