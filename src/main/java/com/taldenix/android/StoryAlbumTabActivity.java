/*
 * Hosts a story album below a header that shows the author's name, the avatar and the story's
 * location. Two tabs show the same story, each receiving it through the "story_event" extra: a
 * thumbnail grid at index 0 and a scrolling feed list at index 1. The child tabs call
 * getParent().showDialog, so the option menu for a long-pressed item is built here, reading the
 * item from whichever tab is current. The activity also observes the remote resource manager so it
 * can redraw the avatar when its image is reported, and it listens for an exit broadcast. Both
 * registrations are made in onCreate and undone in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.StoryAlbumAdapter;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.TabsUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

public class StoryAlbumTabActivity extends TabActivity implements Observer,
		EventTimeDeleter {

	private final Logger logger = Logger.getInstance(getClass());

	private TextView storyLocation;

	private TextView userTitle;

	private ImageView userImage;

	private TabHost tabHost;

	private Intent intent_to_thumb_mode;

	private Intent intent_to_scroll_mode;

	/**
	 * Created and registered once in onCreate, then unregistered in onDestroy.
	 */
	private ExitReceiver signOutReceiver;

	private User user;

	private RemoteResourceManager remoteResourceManager;

	/**
	 * Comes from the caller's intent and is forwarded unchanged to both tabs. The header, the
	 * click handlers and the avatar checks all read it.
	 */
	private EventsList.Event wholePhoto;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		remoteResourceManager = ((TaldeNixApplication) getApplication())
				.getRemoteResourceManager();
		// Registering makes update() run whenever the manager notifies. The matching
		// deleteObserver in onDestroy stops callbacks to a destroyed activity.
		remoteResourceManager.addObserver(this);

		// 注册Exit的BroadcastReceiver
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		wholePhoto = (EventsList.Event) getIntent().getSerializableExtra("story_event");

		// The story must carry a user and a location, because both are read below without null
		// checks.
		user = wholePhoto.getUser();

		setContentView(R.layout.story_album_tab_header);

		// title
		userTitle = (TextView) findViewById(R.id.title_text);
		storyLocation = (TextView) findViewById(R.id.text_at);
		// Clicking the location opens the venue page using the location's guid and name.
		storyLocation.setText(wholePhoto.getLocation().getName());
		storyLocation.setClickable(true);
		storyLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StoryAlbumTabActivity.this,VenueSummaryActivity.class);
				intent.putExtra("guid", wholePhoto.getLocation().getGuid());
				intent.putExtra("venue_name", wholePhoto.getLocation().getName());
				startActivity(intent);
				
			}
		});
		
		userImage = (ImageView) findViewById(R.id.image_default_avatar);
		// Draws the avatar only when its URL is non-empty. update() repeats this whenever the
		// resource manager reports that same URL.
		updateUserImage();
		userImage.setClickable(true);
		userImage.setFocusable(true);
		userImage.setBackgroundResource(R.drawable.grid_cell_transparent);
		userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(
						StoryAlbumTabActivity.this, wholePhoto.getUser()
								.getId(), wholePhoto.getUser(), null, false,
						0, null);
			}
		});

		
		String contentText = DataUtil.getAlternativeString(user.getNick(), user
					.getName());
		userTitle.setText(contentText);

		tabHost = getTabHost();

		tabHost.getTabWidget().setVisibility(View.VISIBLE);
		Resources res = getResources();
		TabHost.TabSpec spec; // Resusable TabSpec for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)

		intent_to_thumb_mode = new Intent().setClass(this,
				StoryAlbumThumbActivity.class);
		// Both tabs receive the same story object, and each child builds its own items from it.
		intent_to_thumb_mode.putExtra("story_event", wholePhoto);

		spec = tabHost
				.newTabSpec(res.getString(R.string.text_thumb_mode))
				.setContent(intent_to_thumb_mode);
		setCustomizedTabIndicator(spec, tabHost.getTabWidget(), res
				.getString(R.string.text_thumb_mode));
		tabHost.addTab(spec);

		intent_to_scroll_mode = new Intent().setClass(this,
				StoryAlbumActivity.class);
		intent_to_scroll_mode.putExtra("story_event", wholePhoto);

		spec = tabHost.newTabSpec(res.getString(R.string.text_feed_mode))
				.setContent(intent_to_scroll_mode);
		setCustomizedTabIndicator(spec, tabHost.getTabWidget(), res
				.getString(R.string.text_feed_mode));
		// Tab order matters, since setCurrentTab(1) below refers to the feed list added here as
		// the second tab.
		tabHost.addTab(spec);
		
		// Counts 1 for the main photo only when its URL is non-empty, then adds the attached
		// posts. A total below 2 selects the feed tab instead of the default first tab. For
		// example, no main photo and one post gives 0 + 1 = 1, so tab 1 opens. A main photo with
		// one post gives 2, so the grid stays.
		int totalNum=0;
		if(!TextUtils.isEmpty(wholePhoto.getPhoto().getUrl()))totalNum++;
		
		if(totalNum+wholePhoto.getAttachedPosts().size()<2){
			// onCreate runs on the UI thread, so runOnUiThread executes this immediately rather
			// than posting it.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tabHost.bringToFront();
					tabHost.setCurrentTab(1);
				}
			});
			
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		remoteResourceManager.deleteObserver(this);
		// 注销注册的Exit的BroadcastReceiver
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.OPTION:
			// The long-pressed item lives in the current tab's activity. If that tab does not
			// implement CommonEventLongClickable, no dialog is built and dialog stays null.
			Activity currentActivity = getCurrentActivity();
			if (currentActivity instanceof CommonEventLongClickable) {
				final CommonEvent longclickCommonEvent = ((CommonEventLongClickable) currentActivity)
						.getLongclickCommonEvent();

				String[] optionItems;

				// The grid tab gets two entries, while the list tab also gets "save image", which
				// is handled as index 2 below.
				if (getCurrentActivity() instanceof StoryAlbumThumbActivity) {
					optionItems = new String[] { this
							.getString(R.string.content_view_all_comments_count),
							this.getString(R.string.content_view_venue) };

				} else {
					optionItems = new String[] {
							this
									.getString(R.string.content_view_all_comments_count),
							this.getString(R.string.content_view_venue),
							this.getString(R.string.content_save_image) };

				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				dialog = builder
						.setTitle(R.string.text_option)
						.setItems(optionItems,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which indexes optionItems: 0 is the comments page, 1 is
										// the venue page and 2 is saving the image, which only the
										// list tab offers.
										if (which == 0) { // 查看评论
											Intent intent = new Intent(
													StoryAlbumTabActivity.this,
													CommentActivity.class);
											intent.putExtra(
													"common_event",
													longclickCommonEvent);
											// Started from the current tab with request code 4001,
											// so the result comes back to its onActivityResult.
											getCurrentActivity().startActivityForResult(
													intent,
													RequestCodeId.COMMENT_NOREFRESH);
										} else if (which == 1) { // 查看地点
											Intent intent = new Intent(
													StoryAlbumTabActivity.this,
													VenueSummaryActivity.class);
											intent.putExtra(
													"guid",
													longclickCommonEvent
															.getLocationGuid());
											intent.putExtra(
													"venue_name",
													longclickCommonEvent
															.getLocationName());
											startActivity(intent);
										} else if (which == 2) {
											if (getCurrentActivity() instanceof StoryAlbumActivity) {
												// Saving needs mounted external storage. Without it,
												// only a message is shown.
												if (ActivityUtil.isSDCARDMounted()) {
													// 下载保存
													InputStream in = null;
													if (getCurrentActivity() instanceof StoryAlbumActivity) {
														// Looks up the image in the list tab's adapter cache
														// under the photo URL with the big-image size and
														// style=1 appended. A null stream gets the
														// downloading message below instead of being saved.
														StoryAlbumAdapter storyAlbumAdapter = ((StoryAlbumActivity) getCurrentActivity()).albumListAdapter;
														in = storyAlbumAdapter
																.getCacheImageIuputStream(longclickCommonEvent
																		.getPhoto()
																		.getUrl()
																		+ "?size="
																		+ ViewUtil
																				.getBigImageSize(StoryAlbumTabActivity.this)
																		+ "&style=1");
													}

													if (in == null) {
														Toast
																.makeText(
																		StoryAlbumTabActivity.this,
																		getString(R.string.message_image_downloading),
																		Toast.LENGTH_SHORT)
																.show();
													} else {
														// Any exception while saving is caught, shown as a
														// failure message and logged, so the dialog is still
														// removed afterwards.
														try {
															ActivityUtil
																	.savePhotoFile(
																			StoryAlbumTabActivity.this,
																			in);
															Toast
																	.makeText(
																			StoryAlbumTabActivity.this,
																			getString(R.string.message_svae_image_completed),
																			Toast.LENGTH_SHORT)
																	.show();
														} catch (Exception e) {
															Toast
																	.makeText(
																			StoryAlbumTabActivity.this,
																			getString(R.string.message_svae_image_fail),
																			Toast.LENGTH_SHORT)
																	.show();
															logger
																	.e(e
																			.getMessage(),
																			e);
														}
													}
												} else {
													Toast
															.makeText(
																	StoryAlbumTabActivity.this,
																	getString(R.string.message_no_sdcard),
																	Toast.LENGTH_SHORT)
															.show();

												}

											}

										}
										// A managed dialog is cached by id after its first
										// creation. Removing it after every choice, and on cancel
										// below, forces onCreateDialog to rebuild it next time
										// with the newly long-pressed item and the current tab's
										// entries.
										removeDialog(DialogId.OPTION);
									}
								}).setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										removeDialog(DialogId.OPTION);
									}
								}).create();

			}

			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Dropping the managed loading dialog before state is saved keeps it from being restored
		// with the activity.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void doDeleteTimeline(String id) {

	}

	@Override
	public void update(final Observable observable, final Object data) {
		// Posting to the UI thread lets the image view be touched whichever thread notifies. Only
		// a String equal to the author's avatar URL triggers a redraw.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data instanceof String
						&& data.equals(wholePhoto.getUser()
								.getAvatarThumb())) {
					updateUserImage();
				}

			}
		});
	}

	private void updateUserImage() {
		if (!TextUtils.isEmpty(wholePhoto.getUser()
				.getAvatarThumb())) {
			ViewUtil.setCacheImage(remoteResourceManager, userImage, wholePhoto
					.getUser().getAvatarThumb(),
					R.drawable.img_default_avatar, true);
		}

	}
	
	/**
	 * Inflates the indicator with the tab widget as root for layout parameters only, without
	 * attaching it. It then sets the background and title and passes the view to TabsUtil along
	 * with the spec.
	 */
	private void setCustomizedTabIndicator(TabHost.TabSpec spec, ViewGroup root, String title) {
		View tab = LayoutInflater.from(this).inflate(
				R.layout.story_tab_indicator_view, root, false);
		tab.findViewById(R.id.tab_cust).setBackgroundResource(
				R.drawable.tab_multi_feed);
		TextView tabHeaderTxt = (TextView) tab.findViewById(R.id.title);
		tabHeaderTxt.setText(title);
		TabsUtil.setTabIndicator(spec, title, null, tab);
	}

}
