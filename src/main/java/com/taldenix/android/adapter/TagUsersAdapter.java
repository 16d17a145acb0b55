/*
 * Shows the face tags on one photo as rows, each with the tagged friend's avatar and name, plus a
 * delete icon when the tag is removable. Tapping that icon asks for confirmation and then runs
 * DeleteTagTask, which sends the delete request for the photo id given to the constructor on a
 * background thread. On success it broadcasts a TAG_USERS intent carrying that photo id; on
 * failure it passes the error to ActivityUtil.handleResponse. The context must be an Activity,
 * because it is used for dialogs, the API agent and the broadcast.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.FaceRect;

public class TagUsersAdapter extends BaseObservableListAdapter<FaceRect> {
    private final Logger logger = Logger.getInstance(getClass());

    private Activity activity;

    private LayoutInflater layoutInflater;

    private String photoId;

    /**
     * The context is cast to Activity, so any other Context fails here with a ClassCastException;
     * photoId is used for every delete request and broadcast this adapter makes.
     */
    public TagUsersAdapter(Context context, String photoId) {
        super(context);

        activity = (Activity) context;
        layoutInflater = LayoutInflater.from(context);
        this.photoId = photoId;
    }

    @Override
    public String getUri(FaceRect aTag) {
        // A tag holds either a Taldenix friend or an SNS friend; the Taldenix friend wins when
        // present, and the SNS friend is used only when it is null.
        return aTag instanceof FaceRect ? (aTag.getFriendSearch().getTaldenixFriend() != null ? aTag.getFriendSearch().getTaldenixFriend()
                .getAvatar() : aTag.getFriendSearch().getSnsFriend().getAvatar()) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and a new row is inflated only when none is passed in.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_user_tag, null);
        }

        if (list.get(position) instanceof FaceRect) {
            final FaceRect aTaggedFriend = list.get(position);
            final ImageView friendImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
            String userAvatar = getUri(aTaggedFriend);

            ImageView delImg = (ImageView) convertView.findViewById(R.id.del_img);
            // Rows are recycled, so the icon's visibility is set in both branches; a reused row
            // would otherwise keep the previous tag's delete icon.
            if (aTaggedFriend.isRemovable()) {
                delImg.setVisibility(View.VISIBLE);
                delImg.setClickable(true);
                // aTaggedFriend is captured as final, so the listener deletes the tag bound to
                // this row when it was drawn, not whatever the row shows later.
                delImg.setOnClickListener(new View.OnClickListener() {
                    @Override 
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(ResourcesUtil.getString(activity, "text_confirm_delete_tag"));
                        builder.setPositiveButton(ResourcesUtil.getString(activity, "text_confirm"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The task shows its own loading dialog in onPreExecute,
                                        // so the confirm dialog can close right away.
                                        new DeleteTagTask(aTaggedFriend).execute();
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(ResourcesUtil.getString(activity, "text_cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                });
            } else {
                delImg.setVisibility(View.GONE);
            }

            setCacheImage(friendImage, userAvatar, R.drawable.img_default_avatar);
            TextView name = (TextView) convertView.findViewById(R.id.text_user_name);
            // Uses the same precedence as getUri, so the name and the avatar always come from the
            // same friend.
            if (aTaggedFriend.getFriendSearch().getTaldenixFriend() != null) {
                name.setText(aTaggedFriend.getFriendSearch().getTaldenixFriend().getName());
            } else {
                name.setText(aTaggedFriend.getFriendSearch().getSnsFriend().getName());
            }

            // Stores the bound FaceRect on the row so code holding the view can get it back with
            // getTag.
            convertView.setTag(aTaggedFriend);
        } else {
            convertView = null;
        }

        return convertView;
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread around the network call in
     * doInBackground; response is written in the background and read only in onPostExecute.
     */
    private class DeleteTagTask extends AsyncTask<Void, Void, Void> {
        private String sourceId;
        private String target;

        /**
         * doInBackground assigns this on both the success and the exception path, so onPostExecute
         * reads it without a null check.
         */
        private ResponseMessage response;

        /**
         * Picks the same friend as the avatar and name: the Taldenix id with target "taldenix", or
         * else the SNS id with that friend's type as the target.
         */
        private DeleteTagTask(FaceRect faceRect) {
            if (faceRect.getFriendSearch().getTaldenixFriend() != null) {
                sourceId = faceRect.getFriendSearch().getTaldenixFriend().getId();
                target = "taldenix";
            } else {
                sourceId = faceRect.getFriendSearch().getSnsFriend().getId();
                target = faceRect.getFriendSearch().getSnsFriend().getType();
            }
        }

        @Override
        protected void onPreExecute() {
            activity.showDialog(DialogId.LOADING);
        }

        @Override
        protected Void doInBackground(Void... objects) {
            try {
                APIAgent agent = ActivityUtil.getAgent(activity);

                // The JSON reply is only logged; success means only that no exception was thrown,
                // and any exception becomes an error response.
                String json = agent.deleteTagOnPhoto(PrefUtil.getAuthorization(activity), photoId, sourceId, target);

                logger.d(json);

                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (response.isSuccess()) {
                // Receivers get the photo id under "server_existing_photo_id" so they know which
                // photo's tags changed.
                Intent intent = new Intent("com.taldenix.android.intent.action.TAG_USERS");
                intent.putExtra("server_existing_photo_id", photoId);
                activity.sendBroadcast(intent);
            } else {
                ActivityUtil.handleResponse(activity, response);
            }
            // The loading dialog is removed after either outcome.
            activity.removeDialog(DialogId.LOADING);
        }

    }
}
