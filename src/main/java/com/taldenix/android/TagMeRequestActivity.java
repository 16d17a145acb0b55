/*
 * Shows one incoming photo tag invitation and lets the user accept or decline it. onCreate reads
 * the notification id and post id from the launching intent, sets up the views and starts
 * UpdateTagTask. That task fetches the invite and either draws the cached big photo with the
 * tagged face rectangle or starts a cached download through updateCheckinImage. The activity
 * observes the shared RemoteResourceManager, and update() draws the photo when the matching URL
 * becomes readable and records download progress. Pressing yes or no runs UpdateReplyTask, which
 * sends the reply, deletes the notification and returns the notification id as the activity
 * result.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.TagRequest;
import com.taldenix.android.nativeapp.view.TagFacesShowView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that RemoteResourceManager can report finished downloads and progress
 * back through update().
 */
public class TagMeRequestActivity extends Activity implements Observer {

    /**
     * Sends the tagYesNo reply for the loaded invite and then deletes notification n_id. Both
     * calls share one try block, so if either one throws, the whole task ends as an error
     * response.
     */
    public class UpdateReplyTask extends
            AsyncTask<Void, Void, String> {

        /**
         * Assigned in both branches of doInBackground and read in onPostExecute to decide between
         * closing and restoring the buttons.
         */
        private ResponseMessage response;

        public UpdateReplyTask() {

        }

        @Override
        protected void onPreExecute() {
            // Hiding both buttons while the request runs keeps the user from sending a second
            // reply. doYesOrNoTask also refuses to start a task while one is already running.
            progressBar.setVisibility(View.VISIBLE);
            yesButton.setVisibility(View.GONE);
            noButton.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                APIAgent agent;
                agent = ActivityUtil.getAgent(TagMeRequestActivity.this);
                // Needs tagRequest to be non-null. It is set by UpdateTagTask before the buttons
                // are first made visible. tagYesNo is 1 for accept and 2 for decline.
                agent.doReplyPhotoTagInvite(
                        PrefUtil.getAuthorization(TagMeRequestActivity.this),
                        tagRequest.getPhoto().getId(), tagYesNo);
                // The JSON from the deletion becomes the task result, but onPostExecute does not
                // use it.
                String json = agent.doNotificationDel(
                        PrefUtil.getAuthorization(TagMeRequestActivity.this),
                        n_id, null);
                logger.d(json);
                result = json;
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The toast depends on the reply: 1 shows the accept message and 2 shows the decline
            // message. Any other value shows no toast, but the activity still sets its result and
            // finishes.
            if (response.isSuccess()) {
                if (tagYesNo == 1) {
                    Toast.makeText(
                            TagMeRequestActivity.this,
                            getString(R.string.tag_request_accept),
                            Toast.LENGTH_SHORT).show();
                } else if (tagYesNo == 2) {
                    Toast.makeText(
                            TagMeRequestActivity.this,
                            getString(R.string.tag_request_decline),
                            Toast.LENGTH_SHORT).show();
                }
                // Returns the notification id under the same extra key it arrived with, together
                // with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("id_notifications", n_id);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // On failure the buttons are shown again so the user can retry the reply.
                ActivityUtil.handleResponse(TagMeRequestActivity.this, response);
                yesButton.setVisibility(View.VISIBLE);
                noButton.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Fetches the tag invite for postId, parses it into a TagRequest and fills in the screen from
     * it.
     */
    public class UpdateTagTask extends AsyncTask<Void, Void, TagRequest> {

        private ResponseMessage response;

        public UpdateTagTask() {
            
        }

        @Override
        protected void onPreExecute() {
            // The content area stays hidden behind the loading view until a result arrives.
            loadingView.setVisibility(View.VISIBLE);
            linearPartLayout.setVisibility(View.GONE);
        }

        @Override
        protected TagRequest doInBackground(Void... params) {
            TagRequest result = null;
            try {
                APIAgent agent;
                agent = ActivityUtil.getAgent(TagMeRequestActivity.this);
                String json = agent.doGetPhotoTagInvite(
                        PrefUtil.getAuthorization(TagMeRequestActivity.this),
                        postId);
                logger.d(json);
                result = JsonUtil.toTagRequest(json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(TagRequest result) {
            if (response.isSuccess()) {
                // A successful call that yields no TagRequest is treated as an invite that no
                // longer exists, and the activity closes.
                if (result == null) {
                    Toast.makeText(TagMeRequestActivity.this,
                            getString(R.string.tag_request_not_exist),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // update() and updateCheckinImage both do nothing until this field is non-null.
                tagRequest = result;
                linearPartLayout.setVisibility(View.VISIBLE);
                userName.setText(result.getFromUser().getNick());
                whosPhoto.setText(result.getUser().getNick()
                        + getString(R.string.text_upload_image));
                // The cache key is the photo URL plus size and style parameters. If getUrl
                // returned ".../p.jpg" and getBigImageSize returned 640, the key would be
                // ".../p.jpg?size=640&style=1". update() and updateCheckinImage rebuild this exact
                // string, and update() compares it character by character.
                Uri uri = Uri.parse(tagRequest.getPhoto().getUrl() + "?size="
                        + ViewUtil.getBigImageSize(TagMeRequestActivity.this)
                        + "&style=1");
                if (remoteResourceManager.exists(uri)) {
                    defaultPhotoView.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    Bitmap existing_photo = null;
                    // Decodes the already-cached image. An IOException shows a failure toast and
                    // closes the activity.
                    try {
                        existing_photo = BitmapFactory
                                .decodeStream(remoteResourceManager
                                        .getInputStream(uri));
                    } catch (IOException e) {
                        Toast.makeText(
                                TagMeRequestActivity.this,
                                getString(R.string.message_convert_existing_photo_fail),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } 
                    mImageView.setmBitmap(existing_photo);
                    // The invite carries a single face rectangle, so it is wrapped in a
                    // one-element list for setRects.
                    List<FaceRect> faceRects = new ArrayList<FaceRect>();
                    faceRects.add(tagRequest.getFaceRect());
                    mImageView.setRects(faceRects);
                    mImageView.invalidate();
                    yesButton.setVisibility(View.VISIBLE);
                    noButton.setVisibility(View.VISIBLE);
                } else {
                    // The photo is not cached yet, so this starts loading it into the placeholder.
                    // The finished image arrives later through update().
                    updateCheckinImage();
                }
            } else {
                ActivityUtil.handleResponse(TagMeRequestActivity.this, response);
                finish();
            }
            // Runs on every path except the early return for a missing invite.
            loadingView.setVisibility(View.GONE);
        }
    }

    private final Logger logger = Logger.getInstance(getClass());
    private Button yesButton;
    private Button noButton;
    private ImageView defaultImageView;// 默认图片
    private View defaultPhotoView;
    private ProgressBar progressBarImage;
    private ProgressBar progressBar;
    private TextView userName;
    private TextView whosPhoto;
    private TagFacesShowView mImageView;
    private TagRequest tagRequest;
    private LinearLayout linearPartLayout;
    private View loadingView;
    /**
     * Notification id, taken from the "id_notifications" extra. It is deleted on reply and echoed
     * back in the result intent.
     */
    private String n_id;
    /**
     * Post id from the "pid" extra, used to fetch the invite.
     */
    private String postId;
    /**
     * Reply code, 1 or 2, set by doYesOrNoTask just before UpdateReplyTask starts.
     */
    private int tagYesNo;
    private RemoteResourceManager remoteResourceManager;
    private ExitReceiver signOutReceiver;
    /**
     * These task handles are kept so that ActivityUtil.checkTask can be asked about them. A new
     * task is started only when checkTask returns false.
     */
    private AsyncTask<Void, Void, TagRequest> updateTagTask;
    private AsyncTask<Void, Void, String> updateReplyTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exit receiver is registered once here and unregistered in onDestroy.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            this.registerReceiver(signOutReceiver,
                    ActivityUtil.getExitIntentFilter());

        }

        n_id = this.getIntent().getStringExtra("id_notifications");
        postId = this.getIntent().getStringExtra("pid");

        remoteResourceManager = ((TaldeNixApplication) getApplication())
                .getRemoteResourceManager();
        // Registered before the views exist. update() posts its work with runOnUiThread and checks
        // tagRequest before touching anything.
        remoteResourceManager.addObserver(this);

        setContentView(R.layout.tag_me_request);

        userName = (TextView) findViewById(R.id.text_user_name);
        whosPhoto = (TextView) findViewById(R.id.text_photo_name);

        defaultPhotoView = findViewById(R.id.image_checkin_avatar_view);
        defaultImageView = (ImageView) findViewById(R.id.image_checkin_avatar);
        progressBar = (ProgressBar) findViewById(R.id.loading);

        progressBarImage = (ProgressBar) findViewById(R.id.image_checkin_progress);
        // Starting state: the placeholder is visible, while the preview and the progress bar are
        // hidden. The buttons are hidden further down until the photo is drawn.
        defaultPhotoView.setVisibility(View.VISIBLE);
        defaultImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        mImageView = (TagFacesShowView) findViewById(R.id.image_preview);
        mImageView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.view_loading);
        linearPartLayout = (LinearLayout) findViewById(R.id.content);

        yesButton = (Button) findViewById(R.id.yes_me);
        noButton = (Button) findViewById(R.id.no_me);
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doYesOrNoTask(1);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doYesOrNoTask(2);
            }
        });
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);

        doUpdateTagTask();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling setResult, so the caller receives Android's default
        // RESULT_CANCELED.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is removed so the destroyed activity stops receiving resource updates. The
        // preview bitmap and the exit receiver are then released.
        remoteResourceManager.deleteObserver(this);
        mImageView.releaseBitmap();
        unregisterReceiver(signOutReceiver);
        System.gc();
    }
    
    private void doUpdateTagTask() {
        if (!ActivityUtil.checkTask(updateTagTask)) {
            updateTagTask = new UpdateTagTask().execute();
        }
    }
    
    private void doYesOrNoTask(int reply) {
        if (!ActivityUtil.checkTask(updateReplyTask)) {
            // tagYesNo is written only when a new task is actually started, so the value read by a
            // running task is never replaced mid-request.
            tagYesNo = reply;
            updateReplyTask = new UpdateReplyTask().execute();
        }
    }

    @Override
    public void update(Observable observable, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data instanceof String) {
                    // The null checks cover notifications that arrive before UpdateTagTask has
                    // loaded the invite. Only the URL built for this invite's photo triggers a
                    // redraw.
                    if (tagRequest != null
                            && tagRequest.getPhoto() != null
                            && data.equals(tagRequest.getPhoto().getUrl() + "?size="
                                    + ViewUtil.getBigImageSize(TagMeRequestActivity.this)
                                    + "&style=1")) {
                        defaultPhotoView.setVisibility(View.GONE);
                        mImageView.setVisibility(View.VISIBLE);
                        Uri uri = Uri.parse(tagRequest.getPhoto().getUrl() + "?size="
                                + ViewUtil.getBigImageSize(TagMeRequestActivity.this)
                                + "&style=1");
                        // This repeats the cached-photo drawing from UpdateTagTask and also shows
                        // the yes and no buttons.
                        Bitmap existing_photo = null;
                        try {
                            existing_photo = BitmapFactory.decodeStream(remoteResourceManager
                                            .getInputStream(uri));
                        } catch (IOException e) {
                            Toast.makeText(TagMeRequestActivity.this,
                                    getString(R.string.message_convert_existing_photo_fail),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        mImageView.setmBitmap(existing_photo);
                        List<FaceRect> faceRects = new ArrayList<FaceRect>();
                        faceRects.add(tagRequest.getFaceRect());
                        mImageView.setRects(faceRects);
                        mImageView.invalidate();
                        yesButton.setVisibility(View.VISIBLE);
                        noButton.setVisibility(View.VISIBLE);
                    }
                } else if (data instanceof DataPhotoProgress) {
                    DataPhotoProgress dpp = (DataPhotoProgress) data;
                    if (tagRequest != null && tagRequest.getPhoto() != null) {
                        // Progress is stored on the photo only when the notification's URL matches
                        // this invite's key.
                        if (dpp.getImageUrl().equals(
                                tagRequest.getPhoto().getUrl()
                                        + "?size="
                                        + ViewUtil
                                                .getBigImageSize(TagMeRequestActivity.this)
                                        + "&style=1")) {
                            tagRequest.getPhoto().setProgress(
                                    dpp.getProgress());
                        }
                    }
                    // Any progress below 100 refreshes the placeholder, even when the notification
                    // came from a different URL. The refresh uses the progress stored on this
                    // invite's photo.
                    if (dpp.getProgress() < 100) {
                        updateCheckinImage();
                    }
                }
            }
        });
    }

    /**
     * Loads the big photo through the cache into the placeholder view. It passes the stored
     * progress along with the loading and broken-image drawables and the progress bar. It does
     * nothing until the invite is loaded.
     */
    private void updateCheckinImage() {
        if (tagRequest != null) {
            ViewUtil.setCacheImage(remoteResourceManager,
                    defaultImageView, tagRequest.getPhoto().getUrl() + "?size="
                            + ViewUtil.getBigImageSize(this) + "&style=1",
                    R.drawable.loading, R.drawable.bg_broken_img_big, true,
                    progressBarImage, tagRequest.getPhoto().getProgress());
            if (tagRequest.getPhoto().getProgress() == -1) {
                // a failed load (-1) can be retried by tapping the image
                defaultImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The progress is checked again at tap time because a later notification
                        // may have changed it. It is set to 0 before the reload, so further taps
                        // do nothing until a new failure is stored as -1.
                        if (tagRequest.getPhoto().getProgress() == -1) {
                            tagRequest.getPhoto().setProgress(0);
                            ViewUtil.setCacheImage(remoteResourceManager,
                                    defaultImageView,
                                    tagRequest.getPhoto().getUrl() + "?size="
                                            + ViewUtil.getBigImageSize(TagMeRequestActivity.this)
                                            + "&style=1", R.drawable.loading,
                                    R.drawable.bg_broken_img_big, true,
                                    progressBarImage, tagRequest.getPhoto()
                                            .getProgress());
                        }
                    }
                });
            }
        }
    }
}
