/*
 * Shows the private-message thread with one peer, lets the user send a reply and delete the whole
 * thread, and loads the thread page by page from the API. The list, send box and avatar are wired
 * up in onCreate, which then starts the first load. Three AsyncTask subclasses do the network
 * calls off the UI thread and apply their results in onPostExecute. They share the activity's page
 * counter, list adapter and peer id. The activity also observes the remote resource manager so the
 * peer's avatar is redrawn once its image has been fetched.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.MessageViewAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.model.MessageForView;
import com.taldenix.android.nativeapp.model.MessagesView;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.view.PullToRefreshListViewNew;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MessagesViewActivity extends Activity implements Observer {
    /**
     * Number of messages asked for in each page request to the messages API.
     */
    private static final int PER_PAGE = 50;

    private final Logger logger = Logger.getInstance(this.getClass());

    public TaldeNixApplication appVars;
    private PullToRefreshListViewNew messagesListView;
    private MessageViewAdapter messagesViewAdapter;
    private View loadingView;
    private EditText editSend;
    private Button btnSend;
    private ExitReceiver signOutReceiver;

    /**
     * Session id from the application object, passed to the adapter for rendering rows.
     */
    private String sid;
    /**
     * Id of the peer whose thread is shown, taken from the launching intent and sent with every
     * load, send and delete call.
     */
    private String uid;
    private User peer;
    /**
     * Highest page currently loaded. doUpdateMoreMessages raises it before a request, and
     * deductPage rolls it back when that request fails or brings nothing.
     */
    private int page;

    /**
     * Time of the last successful load; onResume uses it to decide whether the thread must be
     * reloaded.
     */
    private long updateTimestamp;

    private TextView title;
    private ImageView avatarImage;
    private View noResultView;
    /**
     * Each task is kept so the do* methods can check it and avoid starting a second request of the
     * same kind while one is still running.
     */
    private AsyncTask<Void, Void, MessagesView> updateMessagesTask;
    private AsyncTask<Void, Void, String> deleteMessageTask;
    private AsyncTask<Void, Void, String> sendMessageTask;
    private RemoteResourceManager remoteResourceManager;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exit receiver is registered here and unregistered in onDestroy, so the two must stay
        // paired.
        if (signOutReceiver == null){
            signOutReceiver = new ExitReceiver(this);
            this.registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        remoteResourceManager = ((TaldeNixApplication) getApplication())
                .getRemoteResourceManager();
        // Registering as observer makes update() run when the manager reports a fetched resource;
        // onDestroy removes the registration again.
        remoteResourceManager.addObserver(this);

        setContentView(R.layout.messages_view);

        messagesListView = (PullToRefreshListViewNew) findViewById(R.id.messages_list);
        noResultView = findViewById(R.id.no_message);
        loadingView = findViewById(R.id.view_loading);
        loadingView.setVisibility(View.GONE);

        messagesViewAdapter = new MessageViewAdapter(this);
        appVars = (TaldeNixApplication) getApplicationContext();
        sid = appVars.getSid();
        messagesViewAdapter.setSid(sid);

        title = (TextView) findViewById(R.id.message_view_title);
        avatarImage = (ImageView) findViewById(R.id.image_default_avatar);

        messagesListView.setDivider(null);
        messagesListView.setSmoothScrollbarEnabled(true);
        // Only the top pull header is enabled; pulling it down loads the next page rather than
        // reloading the first one.
        messagesListView.setHasHeader(true);
        messagesListView.setHasFooter(false);
        messagesListView.setHeadViewString(R.string.pull_to_refresh_pull_message_label, R.string.pull_to_refresh_release_message_label);
        messagesListView.initView();
        messagesListView
                .setOnRefreshListener(new PullToRefreshListViewNew.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        doUpdateMoreMessages();
                    }
                });
        messagesListView.setAdapter(messagesViewAdapter);

        editSend = (EditText) findViewById(R.id.edit_privatemessage);
        btnSend = (Button) findViewById(R.id.button_send);
        editSend.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doMessageSend();
            }

        });

        uid = getIntent().getStringExtra("uid");
        // The "user" extra must be present: its nick, name and avatar are read straight away
        // below.
        peer = (User) getIntent().getSerializableExtra("user");
        updateUserImage();

        // Uses the nick when DataUtil finds it usable, otherwise falls back to the account name.
        title.setText(DataUtil.getAlternativeString(peer.getNick(), peer.getName()));

        // Starting the timestamp now means the onResume that follows creation compares against a
        // fresh time, so it does not load a second time alongside the load started on the next
        // lines.
        updateTimestamp = System.currentTimeMillis();

        // Puts the list header into its refreshing state so the first load shows progress;
        // onRefreshComplete2 in UpdateMessagesTask ends it.
        messagesListView.refresh();
        doUpdateMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        // Reloads page 1 only when ActivityUtil reports the last successful load as expired.
        if (ActivityUtil.checkDataExpired(updateTimestamp)) {
            if (messagesListView != null) {
                messagesListView.refresh();
            }
            doUpdateMessages();
        }
    }

    @Override
    public void onPause() {
        TCAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteResourceManager.deleteObserver(this);
        this.unregisterReceiver(signOutReceiver);
    }

    /**
     * Puts the peer's cached avatar thumbnail into the title image, with the default avatar
     * drawable as fallback.
     */
    private void updateUserImage() {
        ViewUtil.setCacheImage(remoteResourceManager, avatarImage, peer
                .getAvatarThumb(), R.drawable.img_default_avatar, true);
    }

    /**
     * Starts a fresh load from page 1, unless an update task is still running, in which case the
     * call does nothing.
     */
    private void doUpdateMessages() {
        if (!ActivityUtil.checkTask(updateMessagesTask)) {
            page = 1;
            updateMessagesTask = new UpdateMessagesTask(page).execute();
        }
    }

    /**
     * Raises the page before requesting it. If an update is already running, neither the page nor
     * the list changes.
     */
    private void doUpdateMoreMessages() {
        if (!ActivityUtil.checkTask(updateMessagesTask)) {
            page++;
            updateMessagesTask = new UpdateMessagesTask(page).execute();
        }
    }

    /**
     * Never lets the page drop below 1. For example, an empty reply for page 3 brings it back to
     * 2, while a failed page-1 load leaves it at 1.
     */
    private void deductPage() {
        if (page > 1) {
            page--;
        }
    }

    private void doMessageSend() {
        if (!ActivityUtil.checkTask(sendMessageTask)) {
            // Whitespace-only input is rejected with a toast and no request is made.
            if (TextUtils.isEmpty(editSend.getText().toString().trim())) {
                Toast
                        .makeText (
                                getBaseContext(),
                                R.string.text_check_in_edit_empty,
                                Toast.LENGTH_LONG).show();
                return;
            }
            sendMessageTask = new SendMessageTask().execute();
        }
    }

    private void doDeleteMessage() {
        if (!ActivityUtil.checkTask(deleteMessageTask)) {
            deleteMessageTask = new DeleteMessageTask().execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only finishes the activity and is consumed, so no result is set here beyond
        // any earlier setResult.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // The loading dialog shown by the send and delete tasks while they run.
        case DialogId.LOADING:
            dialog = DialogFactory.createLoadingDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(
                R.drawable.ic_menu_refresh);
        menu.add(0, MenuItemId.DELETE_PM, 0,
                R.string.text_private_message_delete).setIcon(
                R.drawable.ic_menu_delpm);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handled items return true at the end; other ids go to the superclass.
        switch (item.getItemId()) {

        case MenuItemId.REFRESH:
            // Menu refresh goes through the same guard as other reloads, so it is ignored while a
            // load is in progress.
            doUpdateMessages();
            break;
        case MenuItemId.DELETE_PM: {

            // Deleting asks for confirmation first; only the positive button starts the delete
            // task.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this
                    .getString(R.string.text_private_message_delete_tip));
            builder.setTitle(this.getString(R.string.text_small_tip));
            builder.setPositiveButton(this.getString(R.string.text_confirm),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doDeleteMessage();
                        }

                    });
            builder.setNegativeButton(this
                    .getString(R.string.message_quit_cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
            break;
        default:
            return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    @Override
    public void update(Observable observable, final Object data) {
        // The view change is posted with runOnUiThread, so the redraw runs on the UI thread
        // whichever thread sent the notification.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only reacts when the fetched resource key equals this peer's avatar thumbnail;
                // notifications for other images are ignored.
                if (peer != null && data.equals(peer.getAvatarThumb())) {
                    updateUserImage();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drops the managed loading dialog before state is saved, so it is not part of the saved
        // state.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

    private class DeleteMessageTask extends AsyncTask<Void, Void, String> {

        private ResponseMessage response;

        public DeleteMessageTask() {
        }

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        /**
         * A failed delete is recorded in response instead of throwing; onPostExecute reads
         * response to choose its branch.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(MessagesViewActivity.this);
                String json = agent.doMessageDelete(
                        PrefUtil.getAuthorization(MessagesViewActivity.this), uid);
                MessagesViewActivity.this.logger.d(json);
                result = json;
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                MessagesViewActivity.this.logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the thread is gone, so the caller gets RESULT_OK with the peer id and
            // is_deleted=true, and this screen closes.
            if (response.isSuccess()) {
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.putExtra("is_deleted", true);
                setResult(RESULT_OK, intent);
                MessagesViewActivity.this.finish();

            } else {
                ActivityUtil.handleResponse(MessagesViewActivity.this, response);
            }
            // The loading dialog is removed in both branches, after success or error handling.
            removeDialog(DialogId.LOADING);
        }
    }

    private class SendMessageTask extends AsyncTask<Void, Void, String> {

        private ResponseMessage response;

        public SendMessageTask() {
        }

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Works on the trimmed text, matching the empty check in doMessageSend.
            String result = null;
            try {
                String replyString = editSend.getText().toString().trim();
                APIAgent agent = ActivityUtil.getAgent(MessagesViewActivity.this);
                String json = agent.doMessageSend(
                        PrefUtil.getAuthorization(MessagesViewActivity.this), uid,
                        replyString);
                MessagesViewActivity.this.logger.d(json);
                result = json;
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                MessagesViewActivity.this.logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // After a successful send the box is cleared and page 1 is reloaded to show the new
            // message, unless a load is already running.
            if (response.isSuccess()) {
                Toast.makeText(MessagesViewActivity.this,
                        getString(R.string.message_message_finish),
                        Toast.LENGTH_LONG).show();
                editSend.setText("");
                doUpdateMessages();
            } else {
                ActivityUtil.handleResponse(MessagesViewActivity.this, response);
            }
            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Loads one page of the thread and merges it into the adapter according to the page number and
     * what is already shown.
     */
    public class UpdateMessagesTask extends AsyncTask<Void, Void, MessagesView> {

        private ResponseMessage response;
        /**
         * The page is captured at construction, so later changes to the activity's counter do not
         * change which page this task handles.
         */
        private int page;
        /**
         * Set to 1 in the branches that jump to the last row, and left at 0 otherwise; it is
         * passed to onRefreshComplete2 at the end.
         */
        private int type = 0;

        public UpdateMessagesTask(int page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            // Each load starts by showing the list and hiding the empty view; only the
            // empty-thread branch below swaps them back.
            messagesListView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
        }

        @Override
        protected MessagesView doInBackground(Void... voids) {
            MessagesView result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(MessagesViewActivity.this);
                String json = agent.doMessagesView(
                        PrefUtil.getAuthorization(MessagesViewActivity.this),
                        page, PER_PAGE, uid, 2);
                MessagesViewActivity.this.logger.d(json);
                // Success is set only after parsing, so a parse failure also takes the error path
                // and result stays null.
                result = JsonUtil.toMessagesView(json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                MessagesViewActivity.this.logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(MessagesView result) {
            if (response.isSuccess()) {
                updateTimestamp = System.currentTimeMillis();

                // An empty first page has two cases. With nothing shown, the empty view replaces
                // the list. With rows already present, those rows are kept and the list scrolls to
                // the last one.
                if (result.getMessages().size() == 0 && page == 1) {
                    if (messagesViewAdapter.getCount() <= 0) {
                        messagesViewAdapter.clear();
                        messagesViewAdapter.notifyDataSetChanged();
                        noResultView.setVisibility(View.VISIBLE);
                        messagesListView.setVisibility(View.GONE);
                    } else {
                        messagesViewAdapter.notifyDataSetChanged();
                        messagesListView.setSelection(messagesViewAdapter
                                .getCount() - 1);
                        type = 1;
                        deductPage();
                    }

                } else {
                    // For later pages the fetched rows are placed before the rows already shown.
                    // For example, 50 on screen plus 20 from page 2 gives 70 rows with the new 20
                    // at the top, and the view scrolls to the top.
                    if (page > 1) {
                        if (result.getMessages().size() == 0) {
                            // An empty later page leaves the list unchanged and rolls the page
                            // back so the next pull asks for the same page again.
                            messagesViewAdapter.notifyDataSetChanged();
                            deductPage();
                        } else {
                            List<MessageForView> totalList = new ArrayList<MessageForView>();

                            List<MessageForView> oldList = messagesViewAdapter
                                    .getList();

                            totalList.addAll(result.getMessages());
                            totalList.addAll(oldList);

                            messagesViewAdapter.clear();
                            messagesViewAdapter.addAll(totalList);
                            messagesViewAdapter.notifyDataSetChanged();

                            // 滚动条清零
                            messagesListView.setSelection(0);
                        }
                    } else {
                        // A non-empty first page always replaces the list and scrolls to the last
                        // row. The two branches differ only in the extra invalidateViews when the
                        // list was empty.
                        if (messagesViewAdapter.getCount() <= 0) {
                            messagesViewAdapter.clear();
                            messagesViewAdapter.addAll(result.getMessages());
                            messagesViewAdapter.notifyDataSetChanged();
                            messagesListView.invalidateViews();
                            messagesListView.setSelection(messagesViewAdapter
                                    .getCount() - 1);
                            type = 1;
                        } else {
                            messagesViewAdapter.clear();
                            messagesViewAdapter.addAll(result.getMessages());
                            messagesViewAdapter.notifyDataSetChanged();

                            messagesListView.setSelection(messagesViewAdapter
                                    .getCount() - 1);
                            type = 1;
                        }
                    }
                }
                // Every successful load gives the caller RESULT_OK with the peer id but without
                // the is_deleted flag that the delete task sets.
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                setResult(RESULT_OK, intent);
            } else {
                ActivityUtil.handleResponse(MessagesViewActivity.this, response);
                // A failed load is reported through ActivityUtil and undoes the page increment
                // made for it.
                deductPage();
            }
            // Runs after success and failure alike, so the pull header always leaves its
            // refreshing state.
            messagesListView.onRefreshComplete2(false, type);
        }
    }
}
