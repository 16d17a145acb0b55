/*
 * Shows a photo that the server has already tagged, with its face rectangles drawn over it and a
 * list of the tagged faces beneath. onCreate reads the face set, photo Uri and photo id from the
 * launching intent, draws them and fills the list straight away, without a network call. A header
 * button hands the same three extras back to ImageTagFacesActivity for re-tagging. When a refresh
 * broadcast for the same photo id arrives, doRefreshTagUsers starts UpdateTagTask, which refetches
 * the tagged users and redraws both the image and the list. Both receivers registered in onCreate
 * are unregistered in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.taldenix.android.adapter.TagUsersAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.TagUsersRefresher;
import com.taldenix.android.nativeapp.action.TagUsersRefresherReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.FaceRectSet;
import com.taldenix.android.nativeapp.view.TagFacesShowView;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.io.IOException;
import java.util.List;

public class ImageTagFacesShowActivity extends Activity implements TagUsersRefresher {
    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Face rectangles passed in under "tag_faces"; they seed both the image overlay and the list
     * before any refresh.
     */
    private FaceRectSet frs;

    private TagFacesShowView mImageView;

    private ListView userListView;

    private String photoId;//服务器返回的已打标签照片的id

    private Uri photoUri;//服务器返回的已打标签照片

    private TagUsersAdapter tagUsersAdapter;
    /**
     * Holds the last refresh task so doUpdateTagTask can decide whether to start another.
     */
    private AsyncTask<Void, Void, List<FaceRect>> updateTagTask;

    private View loadingView;
    private Button beginTagButton;

    private ExitReceiver signOutReceiver;
    private TagUsersRefresherReceiver tagUsersRefresherReceiver;

    private RemoteResourceManager remoteResourceManager;

    /**
     * Help page address sent to PrivacySettingActivity under the "data" extra when the bottom bar
     * is tapped.
     */
    private static String url = "http://embeddedpage.app.example/support/photo_tag";
    private View bottomHelp;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null checks mean each receiver is created and registered only once per instance;
        // onDestroy unregisters exactly these two.
        if (null == signOutReceiver) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        if (null == tagUsersRefresherReceiver) {
            tagUsersRefresherReceiver = new TagUsersRefresherReceiver(this);
            registerReceiver(tagUsersRefresherReceiver,
                    ActivityUtil.getRefreshTagUsersIntentFilter());
        }
        remoteResourceManager = ((TaldeNixApplication) getApplication()).getRemoteResourceManager();
        setContentView(R.layout.image_tag_faces_show);

        userListView = (ListView) findViewById(R.id.user_list_view);
        frs = (FaceRectSet) getIntent().getSerializableExtra("tag_faces");
        photoId = getIntent().getStringExtra("server_existing_photo_id");
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.image_tag_faces_show_header, null);
        // Passing false makes the header unselectable, and it shifts every list position by one.
        userListView.addHeaderView(headerView, null, false);
        View loadingLayout = inflater.inflate(R.layout.loading, null);
        loadingView = loadingLayout.findViewById(R.id.view_loading);
        // The loading footer stays in the list and is only toggled visible or gone; it shows while
        // UpdateTagTask runs.
        userListView.addFooterView(loadingLayout, null, false);//显示loading提示
        mImageView = (TagFacesShowView) findViewById(R.id.image_preview);
        photoUri = (Uri) getIntent().getParcelableExtra("server_existing_photo");
        Bitmap existing_photo = null;
        try {
            // The photo bytes come from RemoteResourceManager's stream for the server Uri and are
            // decoded here in onCreate.
            existing_photo = BitmapFactory.decodeStream(remoteResourceManager
                    .getInputStream(photoUri));
        } catch (IOException e) {//加载远程uri图片失败
            Toast.makeText(this, getString(R.string.message_convert_existing_photo_fail),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        mImageView.setmBitmap(existing_photo);
        // Draws the rectangles from the intent so the faces are outlined before any refresh.
        mImageView.setRects(frs.getFaceRects());

        beginTagButton = (Button) headerView.findViewById(R.id.do_tag_procedure_btn);
        beginTagButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageTagFacesShowActivity.this,
                        ImageTagFacesActivity.class);
                // The face set is only forwarded when present, while the photo Uri and id are
                // always forwarded.
                if (null != frs) {
                    intent.putExtra("tag_faces", frs);
                }
                intent.putExtra("server_existing_photo", photoUri);
                intent.putExtra("server_existing_photo_id", photoId);
                startActivity(intent);
            }
        });
        // The adapter is tied to this photo id, and onDestroy calls its removeObserver.
        tagUsersAdapter = new TagUsersAdapter(this, photoId);
        userListView.setAdapter(tagUsersAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the list header
                FaceRect faceRect = (FaceRect) tagUsersAdapter.getItem(position - 1);
                // Only faces matched to a Taldenix friend open a user summary. Rows for other faces
                // ignore the click.
                if (faceRect.getFriendSearch().getTaldenixFriend() != null) {
                    UserSummaryUtil.jumpToUserSummaryPage(ImageTagFacesShowActivity.this, faceRect
                            .getFriendSearch().getTaldenixFriend().getId(), null, null, false, 0,
                            null);
                }
            }
        });

        // Clearing first, then adding, makes the list hold exactly the intent's faces; the footer
        // is hidden because no load is pending.
        tagUsersAdapter.clear();
        tagUsersAdapter.addAll(frs.getFaceRects());
        tagUsersAdapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        
        bottomHelp=findViewById(R.id.bottom_bar);
        bottomHelp.setClickable(true);
        bottomHelp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ImageTagFacesShowActivity.this,PrivacySettingActivity.class);
                intent.putExtra("data", url);
                startActivity(intent);
            }
        });
    }

    /**
     * Teardown frees the bitmap, detaches the adapter observer and unregisters both receivers.
     * Android throws IllegalArgumentException when a receiver that was never registered is
     * unregistered, so these calls must stay paired with the registrations in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageView.releaseBitmap();
        tagUsersAdapter.removeObserver();
        unregisterReceiver(signOutReceiver);
        unregisterReceiver(tagUsersRefresherReceiver);
        System.gc();
    }

    /**
     * Only DialogId.LOADING gets a dialog built here; every other id goes to the default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Called by the refresh receiver. A broadcast for another photo is ignored: with this.photoId
     * "p1", a call with "p2" does nothing, and nothing ever runs when this activity has no photo
     * id.
     */
    @Override
    public void doRefreshTagUsers(String photoId) {
        if (null != this.photoId && this.photoId.equals(photoId)) {
            doUpdateTagTask();
        }
    }

    private void doUpdateTagTask() {
        // A new UpdateTagTask starts only when ActivityUtil.checkTask returns false for the stored
        // task.
        if (!ActivityUtil.checkTask(updateTagTask)) {
            updateTagTask = new UpdateTagTask().execute();
        }
    }

    /**
     * Closes the screen when the top bar is tapped.
     */
    public void onTopBarClick(View v) {
        finish();
    }

    /**
     * Refreshes in three steps. onPreExecute empties the list and the drawn rectangles on the UI
     * thread and shows the footer. doInBackground fetches and parses the tagged faces.
     * onPostExecute redraws from the result, and the response field carries success or failure
     * between the two.
     */
    public class UpdateTagTask extends AsyncTask<Void, Void, List<FaceRect>> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            tagUsersAdapter.clear();
            tagUsersAdapter.notifyDataSetChanged();
            loadingView.setVisibility(View.VISIBLE);
            // Empties the image view's rectangle list in place, so no stale outlines stay on
            // screen while loading.
            mImageView.getRects().clear();
            mImageView.invalidate();
        }

        @Override
        protected List<FaceRect> doInBackground(Void... params) {
            // This local shadows the activity's frs field and stays null when the request or the
            // parsing throws.
            List<FaceRect> frs = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(ImageTagFacesShowActivity.this);
                // The request sends the stored authorization, this photo id and the current user
                // id.
                String result = agent.getTaggedUserByPhotoId(PrefUtil
                        .getAuthorization(ImageTagFacesShowActivity.this), photoId, PrefUtil
                        .getUserId(ImageTagFacesShowActivity.this));
                logger.d(result);
                frs = JsonUtil.toFaceRectList(result);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                // Any exception is caught and turned into an error response, so onPostExecute
                // always finds response set.
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return frs;
        }

        @Override
        protected void onPostExecute(List<FaceRect> result) {
            if (response.isSuccess()) {
                // A null or empty result leaves the image and list empty, as onPreExecute cleared
                // them.
                if (null != result && result.size() > 0) {
                    mImageView.setRects(result);
                    mImageView.invalidate();
                    tagUsersAdapter.addAll(result);
                    tagUsersAdapter.notifyDataSetChanged();
                }
            } else {
                // Failures are passed to ActivityUtil.handleResponse, and the old faces are not
                // restored.
                ActivityUtil.handleResponse(ImageTagFacesShowActivity.this, response);
            }
            // The footer is hidden on both the success path and the failure path.
            loadingView.setVisibility(View.GONE);
        }
    }

}
