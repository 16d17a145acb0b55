/*
 * Lists pending friend requests as User rows, each with an avatar, a display name and a follow
 * button. Tapping follow runs FollowTask, which shows a loading dialog, calls the follow API on a
 * background thread and, on success, removes that user from the list. It then refreshes the list
 * and broadcasts a friend-list refresh intent. Only one FollowTask is started at a time, tracked
 * through the followTask field. Tapping the avatar or the name opens the current user's own
 * summary page or another user's summary page, depending on whose row it is.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.R;
import com.taldenix.android.UserSummaryNewbieActivity;
import com.taldenix.android.UserSummaryOthersActivity;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.FollowApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.User;

public class FriendsRequestAdapter extends BaseObservableListAdapter<User> {

    private final Logger logger = Logger.getInstance(getClass());

    private LayoutInflater layoutInflater;

    /**
     * The adapter needs an Activity, not just a Context, because FollowTask calls showDialog,
     * removeDialog and findViewById on it.
     */
    private Activity context;

    /**
     * Holds the latest follow task, so doFollow can check it before starting another one.
     */
    private AsyncTask<String, Void, Void> followTask;

    public FriendsRequestAdapter(Activity context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_friend_request, null);
        }

        ImageView avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
        TextView userNameText = (TextView) convertView.findViewById(R.id.friend_request_item_name);
        Button followBtn = (Button) convertView.findViewById(R.id.btn_add_friend);

        final User user = list.get(position);

        String userAvatar = getUri(user);

        setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);

        userNameText.setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));
        followBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The position is captured at bind time. On success, FollowTask removes the list
                // entry at this index.
                doFollow(user.getId(), position);
            }
        });
        avatarImage.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The logged-in user's id from preferences is compared with the row's user id.
                // Another user opens UserSummaryOthersActivity with FLAG_ACTIVITY_NEW_TASK, and
                // the current user opens UserSummaryNewbieActivity. Both get the id and the User
                // object as extras.
                if (!PrefUtil.getUserId(context).equals(user.getId())) {

                    Intent intent = new Intent(context, UserSummaryOthersActivity.class);
                    intent.putExtra("id", user.getId());
                    intent.putExtra("user", user);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, UserSummaryNewbieActivity.class);
                    intent.putExtra("id", user.getId());
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                }

            }
        });
        // Tapping the name behaves the same way as tapping the avatar above.
        userNameText.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (!PrefUtil.getUserId(context).equals(user.getId())) {

                    Intent intent = new Intent(context, UserSummaryOthersActivity.class);
                    intent.putExtra("id", user.getId());
                    intent.putExtra("user", user);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, UserSummaryNewbieActivity.class);
                    intent.putExtra("id", user.getId());
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                }

            }
        });
        return convertView;
    }

    protected void doFollow(String uid, int pos) {
        // A new task is started only when ActivityUtil.checkTask returns false for the stored
        // task. Otherwise the tap is ignored.
        if (!ActivityUtil.checkTask(followTask)) {
            followTask = new FollowTask(pos).execute(uid);
        }
    }

    @Override
    public String getUri(User t) {
        return t.getAvatarThumb();
    }

    // Thread to do the real visit
    private class FollowTask extends AsyncTask<String, Void, Void> {

        private int position;

        private String uid = "";

        private ResponseMessage response;

        public FollowTask(int position) {
            super();
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context.showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the uid that doFollow passed to execute.
            String uid = params[0];
            ApiAgentHelper helper;
            try {
                helper = ActivityUtil.getAgentHelper(context);
                helper.requestApi(new FollowApiRequest(uid));
                // call() runs only when the helper reports at least one queued request.
                if (helper.getSize() > 0) {
                    helper.call();
                }
                // Any exception is turned into an error response, so response is never null when
                // onPostExecute runs.
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (response.isSuccess()) {
                ActivityUtil.getTDFunctions(context).onEvent(context, R.string.td_envet_click_follow,
                        R.string.td_label_noti);
                Toast.makeText(context, R.string.followed, Toast.LENGTH_SHORT).show();
                // The item is removed from the adapter's list and the list view is refreshed. A
                // broadcast then tells the rest of the app to refresh the friend list.
                list.remove(position);
                notifyDataSetChanged();
                context.sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST"));
                // When the last request is gone, the header parent view in the host Activity is
                // made visible.
                if (list.size() == 0) {
                    context.findViewById(R.id.text_friend_request_header_parent).setVisibility(View.VISIBLE);
                }
            } else {
                ActivityUtil.handleResponse(context, response);
            }
            // The loading dialog opened in onPreExecute is removed in both branches.
            context.removeDialog(DialogId.LOADING);
        }

    }

}
