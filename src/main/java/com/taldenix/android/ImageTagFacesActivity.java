/*
 * Shows a photo, either a local file or a remote image decoded through RemoteResourceManager, in a
 * TagFacesView, and lets the user attach a friend to each face rectangle. The rectangles come from
 * the "tag_faces" extra or from face detection. Each friend chosen in a picker arrives in
 * onActivityResult, which assigns it to the rectangle at the view's deal position and adds an
 * avatar entry to the tag row. Confirming does one of three things: broadcasts the forwarded
 * inIntent with the tagged faces, uploads the tags for an existing server photo through
 * addTagTask, or returns them with setResult. The activity observes RemoteResourceManager so
 * avatars are redrawn when their images arrive, and it removes that observer and its exit receiver
 * in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.database.RecentTagFriendDBUtil;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.FaceRectSet;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.view.TagFacesView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageTagFacesActivity extends Activity implements Observer {
	
	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * Intent passed in "image_intent". When non-null, the activity is one step of a chain and
	 * hands this intent on by broadcast, on confirm, on back, or when no faces are found.
	 */
	private Intent inIntent;
	public String tempFilePath;
	private TagFacesView mImageView;
	private Button confirmButton;
	private FaceRectSet frs;
	private List<FaceRect> frOutput;
	private TableRow tagUserTableRow;
	/**
	 * Comes from "image_can_delete" and only governs entries for preset rects; entries added after
	 * a pick in onActivityResult always get a delete icon.
	 */
	private boolean deleteIconShow;
	private RemoteResourceManager remoteResourceManager;
	
	/**
	 * Avatar views, each tagged with its FaceRect, so a rect's view can be found when its avatar
	 * loads or it is deleted; its size after upload is the tagged count.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	private Uri photoUri;
	private ExitReceiver signOutReceiver;

	/**
	 * Set on confirm from "server_existing_photo_id"; a non-null value selects the upload path.
	 */
	private String photo_id = null;
	private AsyncTask<Void, Void, String> addTagTask;
	/**
	 * 0 or 1, set by the sync dialog button just before doAddTagTask and passed to addTagOnPhoto.
	 */
	private int sync_sns;
	/**
	 * The preset rect count here and the avatar count in now_size give the analytics delta: for
	 * example, 2 preset rects and 5 avatar views report 3 new tags.
	 */
	private int original_size;
	private int now_size;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered before any early finish below, so the unregister in onDestroy always has a
		// receiver to remove.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		
		remoteResourceManager = ((TaldeNixApplication) getApplication())
				.getRemoteResourceManager();
		// Lets update() hear about remote resources, such as avatar images, as they finish
		// loading.
		remoteResourceManager.addObserver(this);

		inIntent = (Intent) getIntent().getParcelableExtra("image_intent");
		deleteIconShow = getIntent().getBooleanExtra("image_can_delete", false);
		if (inIntent == null) {
			tempFilePath = getIntent().getStringExtra("image_process");
		} else {
			String fromActivity = inIntent.getStringExtra("from_activity");
			// An image coming from WriteTipActivity skips tagging and is handed straight back by
			// broadcast.
			if (fromActivity.equals("com.taldenix.android.WriteTipActivity")) {
				sendBroadcast(inIntent);
				finish();
				return;
			}

			tempFilePath = inIntent.getStringExtra("image_process");
		}
		setContentView(R.layout.image_tagfaces);

		frs = (FaceRectSet) getIntent()
				.getSerializableExtra("tag_faces");
		original_size = (frs==null)?0:frs.getFaceRects().size();
		mImageView = (TagFacesView) findViewById(R.id.image_preview);
		
		// A local file path wins; otherwise the photo is decoded from the cached stream for the
		// "server_existing_photo" URI, and a read failure shows a toast and finishes.
		if (tempFilePath != null) {
			mImageView.setFilePath(tempFilePath);
		} else {
			// read existing photo
			photoUri = getIntent().getParcelableExtra("server_existing_photo");
			Bitmap photoImg = null;
			try {
				photoImg = BitmapFactory.decodeStream(
						remoteResourceManager.getInputStream(photoUri));
			} catch (IOException e) {
				Toast.makeText(this, getString(R.string.message_convert_existing_photo_fail), 
						Toast.LENGTH_SHORT).show();
				finish();
			}
			mImageView.setmBitmap(photoImg);
		}
		
		
		tagUserTableRow = (TableRow) findViewById(R.id.tag_users_row);

		// Without preset rects, faces are detected. In chain mode, zero faces means there is
		// nothing to tag, so the intent is forwarded at once; otherwise a tip dialog is shown.
		// Preset rects are drawn and each gets an avatar entry.
		if (frs == null) {
			mImageView.faceDetect();
			if (inIntent != null) {
				if (mImageView.getNumberOfFaceDetected() == 0) {
					sendBroadcast(inIntent);
					logger.e("=====================sendBroadcast========================");
					finish();
					return;
				} else {
					showDialog(DialogId.TAG_FRIENDS_TIP);
				}
			}
		} else {
			mImageView.setRects(frs.getFaceRects());
			for (FaceRect fr : frs.getFaceRects()) {
				addUser(fr, deleteIconShow);
			}
		}

		confirmButton = (Button) findViewById(R.id.imageprocess_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only rects that have a friend assigned count as tagged.
				List<FaceRect> faceRects = new ArrayList<FaceRect>();
				for (FaceRect f : mImageView.getRects()) {
					if (f.getFriendSearch() != null)
						faceRects.add(f);
				}

				if (inIntent != null) {
					if(faceRects.size()>0){
						FaceRectSet frs = new FaceRectSet();
						frs.setFaceRects(faceRects);
						inIntent.putExtra("tag_faces", frs);
					}
					
					
					// For example, 3 rects with 2 tagged opens TAG_FRIENDS_NOT_FINISHED. The 2
					// tags are already on inIntent, so that dialog's confirm button can broadcast
					// them as they are.
					if (faceRects.size() < mImageView.getRects().size())
						showDialog(DialogId.TAG_FRIENDS_NOT_FINISHED);
					else {
						sendBroadcast(inIntent);
						logger.e("=====================sendBroadcast========================222");
						finish();
					}
				} else {
					photo_id = getIntent().getStringExtra("server_existing_photo_id");
					if(photo_id!=null){
						frOutput = new ArrayList<FaceRect>();
						for (FaceRect f : mImageView.getRects()) {
							if (f.getFriendSearch() != null)
								frOutput.add(f);
						}
						
						// When nothing is tagged, the activity finishes without asking about sync
						// or calling the server.
						if(frOutput.size()>0){
							new AlertDialog.Builder(
									ImageTagFacesActivity.this)
									.setTitle(
											getResources().getString(
													R.string.sync_tag))
									.setMessage(
											getResources().getString(
													R.string.sync_sns_or_not))
									.setNegativeButton(
										getResources().getString(
												R.string.only_sync_to_taldenix),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												sync_sns = 0;
												dialog.dismiss();
												doAddTagTask();
											}
										}
									)
									.setPositiveButton(
										getResources().getString(
												R.string.sync_tag_to_sns),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												sync_sns = 1;
												dialog.dismiss();
												doAddTagTask();
											}

											
										}
									).show();
						} else {
							finish();
						}
					} else {
						// The result carries "tag_faces" only when at least one rect is tagged, so
						// callers must handle a missing extra.
						Intent intent = new Intent();
						if (faceRects.size() > 0) {
							FaceRectSet frs = new FaceRectSet();
							frs.setFaceRects(faceRects);
							
							intent.putExtra("tag_faces", frs);
						}

						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the manager from calling update() on a destroyed activity.
		remoteResourceManager.deleteObserver(this);
		if (mImageView != null) {
			mImageView.releaseBitmap();
		}
		unregisterReceiver(signOutReceiver);
		System.gc();
	}
	
	/**
	 * Starts a new upload only when checkTask reports false for the current task, which guards
	 * against repeated confirm taps.
	 */
	private void doAddTagTask(){
		if (!ActivityUtil.checkTask(addTagTask)){
			addTagTask = new addTagTask().execute();
		}		
	}

	/**
	 * Receives the picker's FriendSearch for the rect at getDealPosition; isNewRect marks a rect
	 * the user drew that should vanish if the pick fails.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			FriendSearch fs = (FriendSearch) data.getSerializableExtra("friend_search");
			if (mImageView.getDealPosition() < mImageView.getRects().size()) {
				// a friend may only be tagged once per photo
				for (FaceRect f : mImageView.getRects()) {
					if (f.getFriendSearch() != null
							&& f.getFriendSearch().equals(fs)) {
						if (mImageView.isNewRect()
								&& mImageView.getDealPosition() == mImageView
										.getRects().size() - 1) {
							mImageView.getRects().remove(
									mImageView.getDealPosition());
							mImageView.invalidate();
						}
						
						Toast.makeText(this, getString(R.string.text_only_tag_once),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// Only friends with a taldenix account go to the recent-tag table; sns-only friends
				// are not recorded.
				if(fs.getTaldenixFriend() != null){
					RecentTagFriendDBUtil rtfDB = new RecentTagFriendDBUtil(getApplicationContext());
					if(rtfDB.open()){
						rtfDB.saveRecentTagFriend(fs, System.currentTimeMillis());
						rtfDB.close();
					}
				}
				
				// Assigns the friend, redraws the rectangles, and adds a deletable avatar entry
				// for the rect.
				mImageView.getRects()
						.get(mImageView.getDealPosition()).setFriendSearch(fs);
				mImageView.invalidate();
				addUser(
						mImageView.getRects().get(
								mImageView.getDealPosition()), true);

				
			}
		} else {
			// A cancelled pick removes the rect only when it is the newly drawn last one; existing
			// rects keep their previous state.
			if (mImageView.isNewRect()
					&& mImageView.getDealPosition() == mImageView.getRects()
							.size() - 1) {
				mImageView.getRects().remove(mImageView.getDealPosition());
				mImageView.invalidate();
			}
		}

	}

	/**
	 * Inflates one avatar entry into the tag row and tags its image with the FaceRect, which is
	 * the key both updateAvatarImage and the delete handler search by.
	 */
	private void addUser(final FaceRect faceRect, boolean deleteShow) {
		RelativeLayout rlRowRelativeLayout = (RelativeLayout) LayoutInflater.from(
				this).inflate(R.layout.tag_user_avatar, null);

		final ImageView faceRectImageView = (ImageView) rlRowRelativeLayout
				.findViewById(R.id.image_checkin_avatar);
		ImageView deleteIcon = (ImageView) rlRowRelativeLayout
				.findViewById(R.id.delete_icon);
		tagUserTableRow.addView(rlRowRelativeLayout);
		faceRectImageView.setTag(faceRect);
		imageViews.add(faceRectImageView);
		if (deleteShow) {
			deleteIcon.setVisibility(View.VISIBLE);
			deleteIcon.setClickable(true);
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete undoes all three links: the row view, the rect in TagFacesView, and
					// the matching entry in imageViews.
					tagUserTableRow.removeView((View) v.getParent());
					mImageView.getRects().remove(faceRect);
					mImageView.invalidate();
					for(ImageView iv:imageViews){
						if(iv.getTag().equals(faceRect)){
							// The break after removal is required; continuing a for-each loop over
							// a list just modified would throw ConcurrentModificationException.
							imageViews.remove(iv);
							break;
						}
					}
				}
			});
		} else {
			deleteIcon.setVisibility(View.INVISIBLE);
			deleteIcon.setClickable(false);
		}


		updateAvatarImage(faceRect);
	}

	/**
	 * Rects whose friend has no taldenix account or no avatar keep the default layout image.
	 */
	private void updateAvatarImage(final FaceRect faceRect) {
		if (faceRect.getFriendSearch().getTaldenixFriend() == null
				|| faceRect.getFriendSearch().getTaldenixFriend().getAvatar() == null)
			return;
		
		// Finds the view tagged with this rect and lets ViewUtil load the cached avatar, with the
		// default avatar drawable as placeholder.
		for(ImageView faceRectImageView :imageViews){
			if (faceRectImageView.getTag().equals(faceRect)) {

				ViewUtil.setCacheImage(remoteResourceManager, faceRectImageView,
						faceRect.getFriendSearch().getTaldenixFriend()
								.getAvatar(), R.drawable.img_default_avatar,
						true);
				break;
			}
		
		}

	}

	@Override
	public void update(Observable observable, final Object data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data instanceof String) {
					for (FaceRect faceRect : mImageView.getRects()) {
						if (faceRect.getFriendSearch() == null
								|| faceRect.getFriendSearch().getTaldenixFriend() == null)
							continue;
						if (data.equals(faceRect.getFriendSearch()
								.getTaldenixFriend().getAvatar())) {
							updateAvatarImage(faceRect);
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the managed dialogs shown by showDialog, keyed by DialogId.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.TAG_FRIENDS_TIP:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(ResourcesUtil.getString(this, "text_faces_found"));
			builder.setPositiveButton(ResourcesUtil.getString(this,
					"text_got_it"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;

		// "Continue" just closes the dialog to keep tagging; "confirm" forwards inIntent with the
		// partial tags and finishes.
		case DialogId.TAG_FRIENDS_NOT_FINISHED:
			AlertDialog.Builder response = new AlertDialog.Builder(this);
			response.setMessage(ResourcesUtil.getString(this,
					"text_tag_not_finished"));
			response.setPositiveButton(ResourcesUtil.getString(this,
					"text_continue_tag"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			response.setNegativeButton(ResourcesUtil.getString(this,
					"text_confirm"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					sendBroadcast(inIntent);
					finish();
				}
			});

			dialog = response.create();
			break;

		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	
	
	/**
	 * Uploads frOutput for photo_id in the background behind the loading dialog. Any exception
	 * becomes an error ResponseMessage and a null result.
	 */
	private class addTagTask extends
	AsyncTask<Void, Void, String> {
		private String result;
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			APIAgent agent = ActivityUtil.getAgent(ImageTagFacesActivity.this);
			try {
				
				// Sends the authorization, the photo id, the JSON tag list and the sync flag.
				result = agent.addTagOnPhoto(
						PrefUtil
								.getAuthorization(ImageTagFacesActivity.this),
								photo_id,
								getTagFacesJsonString(frOutput),
								sync_sns);
				logger.d(result);

				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
				return null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String venueSpecial) {
			// HTTP_FORBIDDEN is handled the same way as SUCCESS: toast, broadcast and finish.
			if (Response.SUCCESS.equals(response.getResponse()) 
					|| Response.HTTP_FORBIDDEN.equals(response.getResponse())) {
            	
				now_size = imageViews.size();
				// Analytics are sent only when "is_from" is "story".
				if("story".equals(getIntent().getStringExtra("is_from"))){
					MixPanelEvent mEvent = new MixPanelEvent("Phototag-via-StoryPage");
					mEvent.put("tagged friends number", now_size - original_size);
					mEvent.track(getBaseContext());
				}
				Toast.makeText(
						getBaseContext(),
						getResources().getString(
								R.string.tagging_procedure_success),
						Toast.LENGTH_SHORT).show();

				// Broadcasts the photo id with TAG_USERS so receivers of that action can refresh
				// that photo's tags.
				Intent intent = new Intent("com.taldenix.android.intent.action.TAG_USERS");
				intent.putExtra("server_existing_photo_id", photo_id);
				sendBroadcast(intent);
				
				ActivityUtil.doRefreshVenueRecent(ImageTagFacesActivity.this);

				ImageTagFacesActivity.this.finish();
				
			} else {
				Toast.makeText(
						getBaseContext(),
						getResources().getString(
								R.string.tagging_procedure_fail),
						Toast.LENGTH_SHORT).show();
			}
			// The loading dialog is removed on both outcomes; on failure the activity stays open
			// so the user can retry.
			removeDialog(DialogId.LOADING);
		}
	}
	
	
	/**
	 * Builds one object per tagged rect. For example, rect {10,20,110,140} gives p1 "10,20" and p2
	 * "110,140". A taldenix friend is preferred as the source, with target "taldenix"; otherwise
	 * the sns friend's id and type are used. It returns null when no rect is tagged.
	 */
	private String getTagFacesJsonString(List<FaceRect> frOutput)
			throws JSONException {
		JSONArray tagsJsonArray = new JSONArray();
		JSONObject tagFaceJsonObject;
		for (FaceRect fr : frOutput) {
			if (fr.getFriendSearch() == null)
				continue;
			tagFaceJsonObject = new JSONObject();
			tagFaceJsonObject
					.put("p1", fr.getRect()[0] + "," + fr.getRect()[1]);
			tagFaceJsonObject
					.put("p2", fr.getRect()[2] + "," + fr.getRect()[3]);

			if (fr.getFriendSearch().getTaldenixFriend() != null) {
				tagFaceJsonObject.put("source_id", fr.getFriendSearch()
						.getTaldenixFriend().getId());
				tagFaceJsonObject.put("target", "taldenix");
			} else {
				tagFaceJsonObject.put("source_id", fr.getFriendSearch()
						.getSnsFriend().getId());
				tagFaceJsonObject.put("target", fr.getFriendSearch()
						.getSnsFriend().getType());
			}
			tagsJsonArray.put(tagFaceJsonObject);
		}
		if (tagsJsonArray.length() > 0) {
			return tagsJsonArray.toString();
		} else {
			return null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventProcessed = false;

		// In chain mode, back forwards inIntent instead of cancelling, so the chain continues
		// without tags.
		if (KeyEvent.KEYCODE_BACK == keyCode && inIntent != null) {
			sendBroadcast(inIntent);
			finish();
			
			eventProcessed = true;
		} else {
			eventProcessed = super.onKeyDown(keyCode, event);
		}
		return eventProcessed;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Managed dialogs are saved with the instance state, so the loading dialog is removed
		// first to keep it from reappearing after recreation with no task behind it.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

}
