/*
 * Shows one user's avatar album as a swipeable full-screen gallery that contains only the items
 * with a non-empty URL, and lets the owner set an image as the default avatar or replace it with a
 * new picture. imageIndex maps each gallery position to the album item index that the server calls
 * use. updateViewState shows the overlay controls and restarts a five-second timer, and
 * HideViewHandler hides them when it expires. A replacement goes from the pick or camera result in
 * onActivityResult to the refreshImageView callback, then to UploadUserImageTask and
 * RefreshAvatarAlbumTask. Each successful task puts the updated album into the activity result
 * under "data".
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.AvatarImageAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ImageUploader;
import com.taldenix.android.nativeapp.action.ImageUploaderReceiver;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.AvatarAlbum;
import com.taldenix.android.nativeapp.view.SmoothGallery;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AvatarGalleryActivity extends Activity implements ImageUploader {

    private final Logger logger = Logger.getInstance(getClass());

    /**
     * The `what` code for the delayed message that hides the overlay controls, and the only code
     * HideViewHandler handles itself.
     */
    private static final int MESSAGE_HIDE_VIEW = 999;

    private ExitReceiver signOutReceiver;

    private ImageUploaderReceiver imageUploadReceiver;

    private AsyncTask<Void, Void, String> setDefaultAvatarAlbumTask;

    private AsyncTask<Void, Void, AvatarAlbum> updateAvatarAlbumTask;

    private AsyncTask<Void, Void, String> updateUserImageTask;

    private AvatarImageAdapter imageAdapter;

    private SmoothGallery avatarGallery;

    private TextView userNameText;

    private TextView indexText;

    private Button setDefaultButton;

    private Button repickButton;

    private ImageView previousImage;

    private ImageView nextImage;

    private AvatarAlbum avatarAlbum;

    /**
     * The processed image chosen for upload, set by refreshImageView and read on a background
     * thread by UploadUserImageTask.
     */
    private File file;

    /**
     * True when the album belongs to the signed-in user, which enables the set-default and repick
     * buttons; it defaults to true when the "is_self" extra is absent.
     */
    private boolean selfId;

    /**
     * Gallery position to album item index, for items with a URL only. Album URLs at items 0, 2
     * and 3 give [0, 2, 3], so gallery position 1 stands for album item 2.
     */
    private List<Integer> imageIndex;

    private Handler hideViewHandler;

    /**
     * The gallery position of the last long click, kept so the save dialog's button can find the
     * image because onCreateDialog receives only a dialog id.
     */
    private int longClickPosition;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so each receiver lives exactly as long as
        // this activity instance.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        if (imageUploadReceiver == null) {
            imageUploadReceiver = new ImageUploaderReceiver(this);
            registerReceiver(imageUploadReceiver, ActivityUtil.getImageUploadIntentFilter());
        }
        setContentView(R.layout.avatar_gallery);

        Intent intent = getIntent();
        // The album must be in the "data" extra; a missing one fails at the loop below on
        // getItems().
        avatarAlbum = (AvatarAlbum) intent.getSerializableExtra("data");
        int position = intent.getIntExtra("position", 0);
        int initIndex = 0;
        String userName = intent.getStringExtra("user_name");
        selfId = intent.getBooleanExtra("is_self", true);
        hideViewHandler = new HideViewHandler();

        avatarGallery = (SmoothGallery) findViewById(R.id.gallery);
        setDefaultButton = (Button) findViewById(R.id.set_default_button);
        setDefaultButton.setVisibility(selfId ? View.VISIBLE : View.GONE);
        repickButton = (Button) findViewById(R.id.repick_button);
        repickButton.setVisibility(selfId ? View.VISIBLE : View.GONE);
        previousImage = (ImageView) findViewById(R.id.image_previous);
        nextImage = (ImageView) findViewById(R.id.image_next);
        userNameText = (TextView) findViewById(R.id.user_name);
        indexText = (TextView) findViewById(R.id.index_text);

        userNameText.setText(userName);

        imageIndex = new ArrayList<Integer>();

        imageAdapter = new AvatarImageAdapter(this, avatarAlbum);

        // Keep only items with an image; map the requested position to its index among them
        for (int i = 0; i < avatarAlbum.getItems().size(); i++) {
            // Items without a URL are left out of the gallery. For position 2 with URLs only at
            // items 0 and 2, imageIndex becomes [0, 2] and initIndex 1; if the requested item has
            // no URL, initIndex stays 0.
            if (!TextUtils.isEmpty(avatarAlbum.getItems().get(i).getUrl())) {
                imageIndex.add(i);
                if (position == i) {
                    initIndex = imageIndex.size() - 1;
                }
            }
        }

        imageAdapter.addAll(imageIndex);
        avatarGallery.setAdapter(imageAdapter);
        // Selection callbacks wait until a fling settles, so updateViewState and its hide timer
        // run once per landing rather than for every item passed.
        avatarGallery.setCallbackDuringFling(false);

        avatarGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
                updateViewState(position);
            }
        });

        avatarGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long index) {
                // Saved for the SAVE_IMAGE dialog's positive button, which reads it when pressed.
                longClickPosition = position;
                showDialog(DialogId.SAVE_IMAGE);
                return false;
            }
        });

        avatarGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long index) {
                updateViewState(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSetDefaultAvatarAlbum();
            }
        });

        repickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityUtil.isSDCARDMounted()) {
                    ActivityUtil.pickImageOrShowDialog(AvatarGalleryActivity.this);
                } else {
                    Toast.makeText(AvatarGalleryActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
                }
            }
        });

        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedItemPosition = avatarGallery.getSelectedItemPosition();
                // Stops at the first image; nextImage's handler stops at the last one in the same
                // way.
                if (selectedItemPosition > 0) {
                    avatarGallery.setSelection(selectedItemPosition - 1);
                }
            }
        });

        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedItemPosition = avatarGallery.getSelectedItemPosition();
                if (selectedItemPosition < avatarGallery.getCount() - 1) {
                    avatarGallery.setSelection(selectedItemPosition + 1);
                }
            }
        });
        // Starts on the image the caller asked for, translated into gallery position.
        avatarGallery.setSelection(initIndex);
        // Until a task succeeds the result carries no data; later successes replace it with an
        // intent holding the updated album.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(imageUploadReceiver);
        unregisterReceiver(signOutReceiver);
        // The adapter was handed this activity and the album in onCreate; its observer is released
        // here together with the receivers.
        imageAdapter.removeObserver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back always finishes without handing the key on, returning whatever result was last
            // set.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DialogId.LOADING:
                Dialog loadingDialog = DialogFactory.createLoadingDialog(this);
                loadingDialog.setCancelable(true);
                return loadingDialog;
            case DialogId.PICK_PHOTO:
                return DialogFactory.createPickPhotoDialog(this);
            // Every exit (save, cancel button or back-cancel) calls removeDialog, so the dialog is
            // built again on its next showing instead of being reused.
            case DialogId.SAVE_IMAGE: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.content_save_image);
                builder.setTitle(R.string.content_save_image);
                builder.setPositiveButton(R.string.text_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (ActivityUtil.isSDCARDMounted()) {
                            try {
                                // Reads the cached copy of the 320-size variant by appending
                                // "?size=320" to the URL of the long-clicked item. A null stream
                                // means that image is not cached yet, so the user is told it is
                                // still downloading.
                                InputStream inputStream = imageAdapter.getCacheImageIuputStream(
                                        avatarAlbum.getItems().get(imageIndex.get(longClickPosition)).getUrl() + "?size=320");
                                if (inputStream == null) {
                                    Toast.makeText(AvatarGalleryActivity.this, getString(R.string.message_image_downloading), Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        ActivityUtil.savePhotoFile(AvatarGalleryActivity.this, inputStream);
                                        Toast.makeText(AvatarGalleryActivity.this, getString(R.string.message_svae_image_completed), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Toast.makeText(AvatarGalleryActivity.this, getString(R.string.message_svae_image_fail), Toast.LENGTH_SHORT).show();
                                        logger.e(e.getMessage(), e);
                                    }
                                }
                            } catch (Exception e) {
                                // The outer catch covers the index lookups and the cache read; the
                                // inner one covers only the file write.
                                Toast.makeText(AvatarGalleryActivity.this, getString(R.string.message_svae_image_fail), Toast.LENGTH_SHORT).show();
                                logger.e(e.getMessage(), e);
                            }
                        } else {
                            Toast.makeText(AvatarGalleryActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
                        }
                        removeDialog(DialogId.SAVE_IMAGE);
                    }
                });
                builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DialogId.SAVE_IMAGE);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        removeDialog(DialogId.SAVE_IMAGE);
                    }
                });
                AlertDialog alert = builder.create();
                return alert;
            }
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY || requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA) {
                // Gallery and camera picks go through PickImageResultTask with CropImageActivity
                // as the next step. The processed file later reaches refreshImageView, which
                // starts the upload.
                new PickImageResultTask(requestCode, data, this, CropImageActivity.class).execute();
            } else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
                ActivityUtil.toImageEffectFromJPcamera(this, data, getComponentName().getClassName(), false);
            }
        } else if (resultCode == 1 && requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
            // A result code of 1 from the JP camera with "other" equal to "gallary" switches to
            // the gallery picker.
            if ("gallary".equals(data.getStringExtra("other"))) {
                ActivityUtil.pickImageFromGallery(this);
            }
        }
    }

    @Override
    public void refreshImageView(Intent data) {
        // The processed image path comes in the "image_process" extra and is stored before the
        // upload task starts, because that task reads the field.
        file = new File(data.getStringExtra("image_process"));
        doUploadUserImage();
    }

    /**
     * Takes a gallery position, not an album index, and looks up the album item through
     * imageIndex. With three images and position 2, previous is visible, next is hidden and the
     * text reads "3 / 3". Each call makes the controls visible again and restarts the idle timer.
     */
    private void updateViewState(int position) {
        if (selfId) {
            repickButton.setVisibility(View.VISIBLE);
            // Set-default is hidden and disabled when the shown image is already the avatar.
            if (avatarAlbum.getItems().get(imageIndex.get(position)).isAvatar()) {
                setDefaultButton.setEnabled(false);
                setDefaultButton.setVisibility(View.INVISIBLE);
            } else {
                setDefaultButton.setEnabled(true);
                setDefaultButton.setVisibility(View.VISIBLE);
            }
        } else {
            repickButton.setVisibility(View.GONE);
            setDefaultButton.setVisibility(View.GONE);
        }
        // With a single image the arrows and the counter would do nothing, so they stay hidden.
        if (imageIndex.size() > 1) {
            if (position <= 0) {
                previousImage.setVisibility(View.INVISIBLE);
            } else {
                previousImage.setVisibility(View.VISIBLE);
            }
            if (position >= avatarGallery.getCount() - 1) {
                nextImage.setVisibility(View.INVISIBLE);
            } else {
                nextImage.setVisibility(View.VISIBLE);
            }
            indexText.setVisibility(View.VISIBLE);
            // The counter text is left unchanged while the gallery is being touched.
            if (!avatarGallery.isTouched()) {
                indexText.setText((position + 1) + " / " + imageIndex.size());
            }
        } else {
            previousImage.setVisibility(View.INVISIBLE);
            nextImage.setVisibility(View.INVISIBLE);
            indexText.setVisibility(View.INVISIBLE);
        }
        userNameText.setVisibility(View.VISIBLE);
        // Dropping any pending message first means only the latest interaction's five-second
        // countdown can hide the controls.
        hideViewHandler.removeMessages(MESSAGE_HIDE_VIEW);
        hideViewHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_VIEW, 5000);
    }

    private void hideViewOnIdle() {
        // The owner's buttons become INVISIBLE and keep their layout space, while for other users
        // they stay GONE as they were set in onCreate.
        if (selfId) {
            repickButton.setVisibility(View.INVISIBLE);
            setDefaultButton.setVisibility(View.INVISIBLE);
        } else {
            repickButton.setVisibility(View.GONE);
            setDefaultButton.setVisibility(View.GONE);
        }
        previousImage.setVisibility(View.INVISIBLE);
        nextImage.setVisibility(View.INVISIBLE);
        userNameText.setVisibility(View.INVISIBLE);
        indexText.setVisibility(View.INVISIBLE);
    }

    private void doSetDefaultAvatarAlbum() {
        // A new task starts only when ActivityUtil.checkTask returns false for the previous one.
        // The other two do* methods follow the same rule, which keeps repeated taps from starting
        // duplicate tasks.
        if (!ActivityUtil.checkTask(setDefaultAvatarAlbumTask)) {
            setDefaultAvatarAlbumTask = new SetDefaultAvatarAlbumTask().execute();
        }
    }

    private void doUploadUserImage() {
        if (!ActivityUtil.checkTask(updateUserImageTask)) {
            updateUserImageTask = new UploadUserImageTask().execute();
        }
    }

    private void doRefreshAvatarAlbum() {
        if (!ActivityUtil.checkTask(updateAvatarAlbumTask)) {
            updateAvatarAlbumTask = new RefreshAvatarAlbumTask().execute();
        }
    }

    /**
     * Built in onCreate on the main thread, so the no-argument constructor binds it to the main
     * looper and hideViewOnIdle runs on the UI thread.
     */
    private class HideViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_HIDE_VIEW:
                    hideViewOnIdle();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private class RefreshAvatarAlbumTask extends AsyncTask<Void, Void, AvatarAlbum> {

        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // No dialog is shown while the activity is finishing; the dismissal in onPostExecute
            // has the same guard.
            if (!isFinishing()) {
                showDialog(DialogId.LOADING);
            }
        }

        @Override
        protected AvatarAlbum doInBackground(Void... params) {
            AvatarAlbum result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(AvatarGalleryActivity.this);
                // Fetches the signed-in user's album list with the stored authorization and user
                // id.
                String json = agent.doAvatarAlbumList(PrefUtil.getAuthorization(AvatarGalleryActivity.this), PrefUtil.getUserId(AvatarGalleryActivity.this));
                logger.d(json);
                result = JsonUtil.toAvatarAlbum(json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                // response is set on both paths because onPostExecute reads it. On failure the
                // result is null and is never used, since only the success branch touches it.
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AvatarAlbum result) {
            if (response.isSuccess()) {
                // Updates the album object the activity already holds, the same one the adapter
                // was constructed with, instead of replacing the reference.
                avatarAlbum.setNumItems(result.getNumItems());
                avatarAlbum.setItems(result.getItems());
                // The selection is captured before the index list is rebuilt, so the view can stay
                // on the same position.
                int position = avatarGallery.getSelectedItemPosition();

                List<Integer> temp = new ArrayList<Integer>();
                for (int i = 0; i < avatarAlbum.getItems().size(); i++) {
                    if (!TextUtils.isEmpty(avatarAlbum.getItems().get(i).getUrl())) {
                        temp.add(i);
                    }
                }

                // imageIndex is cleared and refilled rather than reassigned, so the list reference
                // held since onCreate stays the same.
                imageIndex.clear();
                imageIndex.addAll(temp);
                imageAdapter.clear();
                imageAdapter.addAll(imageIndex);

                imageAdapter.notifyDataSetChanged();
                // The old position is clamped: if the selection was position 3 and only 3 images
                // remain, the view state is taken from position 0.
                updateViewState(imageIndex.size() <= position ? 0 : position);

                Intent intent = new Intent();
                // The caller receives the refreshed album in the "data" extra, the same key this
                // activity reads its input from.
                intent.putExtra("data", avatarAlbum);
                setResult(Activity.RESULT_OK, intent);
            } else {
                ActivityUtil.handleResponse(AvatarGalleryActivity.this, response);
            }
            if (!isFinishing()){
                removeDialog(DialogId.LOADING);
            }
        }
    }

    private class UploadUserImageTask extends AsyncTask<Void, Void, String> {

        private ResponseMessage response;

        private int index;

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                showDialog(DialogId.LOADING);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // The selected gallery position is turned into an album item index on the
                // background thread, so the upload goes to that slot of the album.
                index = imageIndex.get(avatarGallery.getSelectedItemPosition());
                APIAgent agent = ActivityUtil.getAgent(AvatarGalleryActivity.this);
                result = agent.doAvatarAlbumUpload(PrefUtil.getAuthorization(AvatarGalleryActivity.this), index, file);
                logger.d(result);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (response.isSuccess()) {
                // After a successful upload the album is fetched again to get the new URL, and the
                // user's profile is refreshed.
                doRefreshAvatarAlbum();
                ActivityUtil.doRefreshUser(AvatarGalleryActivity.this);
            } else {
                ActivityUtil.handleResponse(AvatarGalleryActivity.this, response);
            }
            if (!isFinishing()) {
                removeDialog(DialogId.LOADING);
            }
        }
    }

    private class SetDefaultAvatarAlbumTask extends AsyncTask<Void, Void, String> {

        private ResponseMessage response;

        private int index;

        @Override
        protected void onPreExecute() {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // The album item index is stored in a field because onPostExecute needs it to mark
                // the new avatar.
                index = imageIndex.get(avatarGallery.getSelectedItemPosition());
                APIAgent agent = ActivityUtil.getAgent(AvatarGalleryActivity.this);
                String json = agent.doAvatarAlbumSetAvatar(PrefUtil.getAuthorization(AvatarGalleryActivity.this), index);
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
            if (response.isSuccess()) {
                // All avatar flags are cleared and only the chosen item is set, so locally exactly
                // one item is marked as the avatar.
                for (AvatarAlbum.Item item : avatarAlbum.getItems()) {
                    item.setAvatar(false);
                }
                // index is an album item index, not a gallery position, so it addresses getItems()
                // directly.
                avatarAlbum.getItems().get(index).setAvatar(true);
                imageAdapter.notifyDataSetChanged();
                // The now-default image makes updateViewState hide the set-default button.
                updateViewState(avatarGallery.getSelectedItemPosition());
                Toast.makeText(AvatarGalleryActivity.this, getString(R.string.text_set_default_avatar_successfully), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("data", avatarAlbum);
                // As after a refresh, the updated album goes back to the caller so it can show the
                // new default.
                setResult(Activity.RESULT_OK, intent);

                ActivityUtil.doRefreshUser(AvatarGalleryActivity.this);

            } else {
                ActivityUtil.handleResponse(AvatarGalleryActivity.this, response);
            }
            removeDialog(DialogId.LOADING);
        }
    }
}
