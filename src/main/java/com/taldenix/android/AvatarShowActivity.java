/*
 * Shows a user's profile: a large avatar, up to four album thumbnails, rows of profile fields,
 * interests and linked social accounts. onCreate builds the fixed rows from the User passed in the
 * intent, then starts three AsyncTasks that fetch the avatar album, the interests and the synced
 * accounts, and each fills in its part on the UI thread. Images load through the application's
 * shared RemoteResourceManager, which notifies this activity as an Observer so that update() can
 * redraw the large image or the matching thumbnail. On the user's own profile, tapping an empty
 * slot starts image picking; the processed file path reaches refreshImageView, is uploaded to the
 * slot in the shared field index, and the album is then fetched again.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.AlbumImageAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ImageUploader;
import com.taldenix.android.nativeapp.action.ImageUploaderReceiver;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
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
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.AvatarAlbum;
import com.taldenix.android.nativeapp.model.AvatarAlbum.Item;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.InterestList;
import com.taldenix.android.nativeapp.model.InterestPairValues;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserSyncSns;
import com.taldenix.android.nativeapp.view.UnableScrollBadGridView;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AvatarShowActivity extends Activity implements Observer,
		ImageUploader {

	private final Logger logger = Logger.getInstance(getClass());

	private View rightTopLayout;

	private TextView topMainTitle;
	private TextView topRightView;
	private ImageView avatar0;
	private ImageView avatar1;
	private ImageView avatar2;
	private ImageView avatar3;
	private ImageView avatarImage;
	/**
	 * The four thumbnail views, indexed the same way as the first four album items, so
	 * avatarArray[i] always shows avatarAlbum.getItems().get(i).
	 */
	private ImageView[] avatarArray;

	private ProgressBar avatarProgressBar;
	private LinearLayout userInfoLayout;
	/**
	 * URL of the large image; it starts as the intent's value and, once chosen from the album,
	 * carries a "?size=320" suffix; update() compares load notifications against it.
	 */
	private String avatar;
	private User user;
	private boolean selfId;
	private LayoutInflater layoutInflater;
	/**
	 * Slot shared by picking, upload and the large-image tap; -1 means no slot yet, and it is kept
	 * across instance-state restore.
	 */
	private int index = -1;
	private View syncLayout;
	private UnableScrollBadGridView syncSnsGridView;
	private AlbumImageAdapter syncSnsAdapter;
	private RemoteResourceManager remoteResourceManager;
	/**
	 * Holds the large image URL and its load progress; a progress of -1 makes a tap on the large
	 * image retry the load instead of opening the gallery.
	 */
	private Photo photo;
	/**
	 * Set on any activity result and returned to the caller when back is pressed.
	 */
	private boolean shouldRefreshUserInSummary;
	private ExitReceiver signOutReceiver;
	/**
	 * Null until an album fetch succeeds; both click handlers ignore taps while it is null.
	 */
	private AvatarAlbum avatarAlbum;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 登出广播
		if (null == signOutReceiver) {
			// The null checks keep each receiver from being registered twice; both are
			// unregistered in onDestroy.
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}
		// 上传图片回调广播
		if (null == imageUploadReceiver) {
			imageUploadReceiver = new ImageUploaderReceiver(this);
			registerReceiver(imageUploadReceiver,
					ActivityUtil.getImageUploadIntentFilter());
		}

		// Registering as observer lets the shared cache report finished downloads; onDestroy
		// removes this registration so the manager stops calling a destroyed activity.
		remoteResourceManager = ((TaldeNixApplication) getApplication())
				.getRemoteResourceManager();
		remoteResourceManager.addObserver(this);

		setContentView(R.layout.avatar_show);

		layoutInflater = LayoutInflater.from(this);

		userInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
		userInfoLayout.removeAllViews();
		userInfoLayout.setOrientation(LinearLayout.VERTICAL);

		avatarImage = (ImageView) findViewById(R.id.big_avatar);
		avatarProgressBar = (ProgressBar) findViewById(R.id.big_avatar_progressbar);
		// The intent's avatar URL is shown first, before the album has loaded.
		avatar = getIntent().getStringExtra("user_avatar");
		photo = new Photo();
		photo.setUrl(avatar);
		// The intent must carry a User; it is dereferenced without a null check throughout
		// onCreate.
		user = (User) getIntent().getSerializableExtra("user");

		topMainTitle = (TextView) findViewById(R.id.main_top_title);
		topMainTitle.setText(DataUtil.getAlternativeString(user.getNick(),
				user.getName()));
		// Decides whether the edit button and the add-picture buttons on empty slots are shown.
		selfId = ActivityUtil.checkAccountUserId(this, user.getId());

		avatar0 = (ImageView) findViewById(R.id.avatar0);
		avatar1 = (ImageView) findViewById(R.id.avatar1);
		avatar2 = (ImageView) findViewById(R.id.avatar2);
		avatar3 = (ImageView) findViewById(R.id.avatar3);
		topRightView = (TextView) findViewById(R.id.main_top_btn_right);
		topRightView.setText(getResources().getString(
				R.string.text_user_info_edit));
		rightTopLayout = findViewById(R.id.right_layout);
		if (selfId) {
			rightTopLayout.setVisibility(View.VISIBLE);
		} else {
			rightTopLayout.setVisibility(View.GONE);
		}

		avatarArray = new ImageView[4];
		avatarArray[0] = avatar0;
		avatarArray[1] = avatar1;
		avatarArray[2] = avatar2;
		avatarArray[3] = avatar3;

		// 相册按钮的初始化
		for (int i = 0; i < avatarArray.length; i++) {
			// Each listener captures its own slot position, 0 to 3.
			setAvatarImageOnClickListener(avatarArray[i], i);
		}

		// 自我简介
		if (!TextUtils.isEmpty(user.getBio())) {
			// title
			View rl = layoutInflater.inflate(R.layout.list_item_title, null);
			TextView textView = (TextView) rl.findViewById(R.id.title);
			textView.setText(getString(R.string.text_user_bio));
			userInfoLayout.addView(rl);
			// 自我简介
			rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			textInfo.setText(user.getBio());
			userInfoLayout.addView(rl);
		}

		// 同步的社交网络账号
		syncLayout = layoutInflater.inflate(R.layout.sync_sns_gridview, null);
		// The accounts section is added hidden; UpdateUserSnsTask shows it only when the list it
		// receives is non-empty.
		syncSnsGridView = (UnableScrollBadGridView) syncLayout
				.findViewById(R.id.grid_view_badges);
		syncSnsAdapter = new AlbumImageAdapter(this);
		syncSnsGridView.setAdapter(syncSnsAdapter);
		syncSnsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserSyncSns userSyncSns = (UserSyncSns) syncSnsAdapter.getItem(position);
				// Tapping an account opens its URL with ACTION_VIEW, so the system picks the app
				// that handles it.
				Uri uri = Uri.parse(userSyncSns.getUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		syncLayout.setVisibility(View.GONE);
		userInfoLayout.addView(syncLayout);

		// Loads the large image after the bio rows exist, using the intent URL and the progress
		// held in photo.
		updateAvatarImage(avatar);

		// 用户基本信息
		View r = layoutInflater.inflate(R.layout.list_item_title, null);
		TextView textView = (TextView) r.findViewById(R.id.title);
		textView.setText(getString(R.string.text_user_info));
		userInfoLayout.addView(r);

		// 常驻城市
		View rll = layoutInflater.inflate(R.layout.list_item_textview, null);
		TextView textInf = (TextView) rll.findViewById(R.id.text_info);
		// The city row is added unconditionally, even when the city is empty.
		textInf.setText(getString(R.string.text_colon,
				getString(R.string.text_user_staying_city), user.getCity()));
		userInfoLayout.addView(rll);

		// 家乡
		if (!TextUtils.isEmpty(user.getExtraInfo().getHometown())) {
			View divider = layoutInflater.inflate(R.layout.list_item_divider,
					null);
			userInfoLayout.addView(divider);
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			textInfo.setText(getString(R.string.text_colon,
					getString(R.string.text_user_hometown), user
							.getExtraInfo().getHometown()));
			userInfoLayout.addView(rl);
		}

		// 性别
		if (user.getSex() != 0) {
			View divider = layoutInflater.inflate(R.layout.list_item_divider,
					null);
			userInfoLayout.addView(divider);
			// A sex of 0 is skipped; any other value is used directly as an index into
			// R.array.sex, so it must lie inside that array.
			String[] sexArray = getResources().getStringArray(R.array.sex);
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			textInfo.setText(getString(R.string.text_colon,
					getString(R.string.text_user_sex), sexArray[user.getSex()]));
			userInfoLayout.addView(rl);
		}

		// 生日
		if ((ActivityUtil.checkAccountUserId(this, user.getId()) || user
				.isIsFriend())
				&& !TextUtils.isEmpty(user.getBirthday())
				&& !user.getBirthday().substring(0, 4).equals("0000")
				&& !user.getBirthday().substring(5, 7).equals("00")
				&& !user.getBirthday().substring(8, 10).equals("00")) {
			// Shown only to the user or friends, and only when the year (chars 0-4), month (5-7)
			// and day (8-10) are all non-zero; for example "1990-00-15" is hidden because its
			// month is "00".
			View divider = layoutInflater.inflate(R.layout.list_item_divider,
					null);
			userInfoLayout.addView(divider);
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			textInfo.setText(getString(R.string.text_colon,
					getString(R.string.text_user_birthday), user.getBirthday()));
			userInfoLayout.addView(rl);
		}

		// 行业
		if (!TextUtils.isEmpty(user.getExtraInfo().getVocation())
				&& !user.getExtraInfo().getVocation().equals("none")) {
			// The literal value "none" is treated like an empty vocation and hidden.
			View divider = layoutInflater.inflate(R.layout.list_item_divider,
					null);
			userInfoLayout.addView(divider);
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			textInfo.setText(getString(R.string.text_colon,
					getString(R.string.text_user_vocation), user.getExtraInfo()
							.getVocation()));
			userInfoLayout.addView(rl);
		}

		// 工作单位
		if (!TextUtils.isEmpty(user.getExtraInfo().getCompany())) {
			View divider = layoutInflater.inflate(R.layout.list_item_divider,
					null);
			userInfoLayout.addView(divider);
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			textInfo.setText(getString(R.string.text_colon,
					getString(R.string.text_user_company), user.getExtraInfo()
							.getCompany()));
			userInfoLayout.addView(rl);
		}

		// 毕业学校
		if (!TextUtils.isEmpty(user.getExtraInfo().getSchool())) {
			View divider = layoutInflater.inflate(R.layout.list_item_divider,
					null);
			userInfoLayout.addView(divider);
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			textInfo.setText(getString(R.string.text_colon,
					getString(R.string.text_user_school), user.getExtraInfo()
							.getSchool()));
			userInfoLayout.addView(rl);
		}

		// QQ
		if ((ActivityUtil.checkAccountUserId(this, user.getId()) || user
				.isIsFriend())
				&& !TextUtils.isEmpty(user.getExtraInfo().getQq())) {
			// QQ, like MSN and birthday, is shown only to the user themself or to a friend.
			View divider = layoutInflater.inflate(R.layout.list_item_divider,
					null);
			userInfoLayout.addView(divider);
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			textInfo.setText(getString(R.string.text_colon,
					getString(R.string.text_user_qq), user.getExtraInfo()
							.getQq()));
			userInfoLayout.addView(rl);
		}

		// msn
		if ((ActivityUtil.checkAccountUserId(this, user.getId()) || user
				.isIsFriend())
				&& !TextUtils.isEmpty(user.getExtraInfo().getMsn())) {
			View divider = layoutInflater.inflate(R.layout.list_item_divider,
					null);
			userInfoLayout.addView(divider);
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			textInfo.setText(getString(R.string.text_colon,
					getString(R.string.text_user_msn), user.getExtraInfo()
							.getMsn()));
			userInfoLayout.addView(rl);
		}

		// 婚姻状况
		if (user.getRelationship() != 0) {
			View divider = layoutInflater.inflate(R.layout.list_item_divider,
					null);
			userInfoLayout.addView(divider);
			// A relationship of 0 is skipped; other values index R.array.relationship directly and
			// must stay inside it.
			String[] relationshipArray = getResources().getStringArray(
					R.array.relationship);
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			textInfo.setText(getString(R.string.text_colon,
					getString(R.string.text_user_relationship),
					relationshipArray[user.getRelationship()]));
			userInfoLayout.addView(rl);
		}

		// 个人主页
		if (!TextUtils.isEmpty(user.getWebsite())) {
			View divider = layoutInflater.inflate(R.layout.list_item_divider,
					null);
			userInfoLayout.addView(divider);
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);
			// Linkify turns the web address in the row into a tappable link.
			textInfo.setAutoLinkMask(Linkify.WEB_URLS);
			textInfo.setText(getString(R.string.text_colon,
					getString(R.string.text_user_website), user.getWebsite()));
			userInfoLayout.addView(rl);
		}

		// The three fetches run after the fixed rows exist, so the interest rows added later land
		// at the bottom of userInfoLayout.
		doUpdateAvatarAlbum();
		doUpdateInterest();
		doUpdateUserSns();

	}

	/**
	 * A thumbnail tap is ignored until the album has loaded; a slot whose URL is null starts image
	 * picking and records the slot in index so the later upload targets it, and a filled slot
	 * opens AvatarGalleryActivity at that position, whose result returns as AVATAR_GALLERY.
	 */
	private void setAvatarImageOnClickListener(ImageView avatarImage,
			final int position) {
		avatarImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (avatarAlbum == null || user == null) {
					return;
				}

				// Reads item position directly, so the album must hold at least as many items as
				// there are thumbnails.
				if (avatarAlbum.getItems().get(position).getUrl() == null) {
					if (ActivityUtil.isSDCARDMounted()) {
						ActivityUtil.pickImageOrShowDialog(AvatarShowActivity.this);
						// Picking is asynchronous, so recording the slot after starting it still
						// happens before any upload reads index.
						index = position;
					} else {
						Toast.makeText(AvatarShowActivity.this,
								getString(R.string.message_no_sdcard),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(AvatarShowActivity.this,
							AvatarGalleryActivity.class);
					intent.putExtra("data", avatarAlbum);
					intent.putExtra("position", position);
					intent.putExtra("user_name", DataUtil.getAlternativeString(
							user.getNick(), user.getName()));
					intent.putExtra("is_self", selfId);
					startActivityForResult(intent, RequestCodeId.AVATAR_GALLERY);
				}

			}

		});
	}

	/**
	 * A new task starts only when ActivityUtil.checkTask returns false for the stored one; the
	 * field is shared with doRefreshAvatarAlbum, so the first load and later refreshes gate each
	 * other.
	 */
	private void doUpdateAvatarAlbum() {
		if (!ActivityUtil.checkTask(updateAvatarAlbumTask)) {
			updateAvatarAlbumTask = new UpdateAvatarAlbumTask().execute();
		}
	}

	// 初始化相册按钮
	private void setupAvatarAlbum(boolean needDefault) {
		// Does nothing until an album with an item list is present.
		if (avatarAlbum == null || avatarAlbum.getItems() == null) {
			return;
		}

		List<Item> avatars = avatarAlbum.getItems();

		// 默认图片的处理
		for (int i = 0; i < 4 && i < avatars.size(); i++) {
			// Picks the first of at most four items whose URL is non-empty and flagged as avatar;
			// for items [empty, a (not avatar), b (avatar)] it chooses slot 2 and, only with
			// needDefault, shows b at size 320 as the large image.
			if (!TextUtils.isEmpty(avatars.get(i).getUrl())
					&& avatars.get(i).isAvatar()) {

				// needDefault 时把第一张头像显示为大图,否则只记录其位置
				if (needDefault) {
					index = i;
					avatar = avatars.get(i).getUrl() + "?size=320";
					photo.setUrl(avatar);
					updateAvatarImage(avatar);
				} else if (index == -1) {
					index = i;
				}
				break;
			}
		}

		// 相册的处理，当list里面实际的item大于等于两个时候才显示相册
		int num = 0;
		// Counts filled items across the whole list, not just the first four.
		for (Item s : avatarAlbum.getItems()) {
			if (!TextUtils.isEmpty(s.getUrl())) {
				num++;
			}
		}
		// Thumbnails change only when at least two pictures exist; with a single picture the
		// thumbnails stay as the layout defines them.
		if (num >= 2) {
			for (int i = 0; i < avatarArray.length; i++) {
				// Requires at least four items; filled slots show their picture, and empty ones
				// turn into add buttons only on the user's own profile.
				if (!TextUtils.isEmpty(avatars.get(i).getUrl())) {
					avatarArray[i].setVisibility(View.VISIBLE);
					avatarArray[i].setClickable(true);
					updateAvatarAlbum(avatarArray[i], avatars.get(i).getUrl());
				} else {
					if (selfId) {
						avatarArray[i].setVisibility(View.VISIBLE);
						avatarArray[i]
								.setImageResource(R.drawable.btn_add_picture);
						avatarArray[i].setClickable(true);
					}
				}
			}
		}
	}

	/**
	 * Same single-task gating as the album fetch, using its own field.
	 */
	private void doUpdateUserSns() {
		if (!ActivityUtil.checkTask(updateUserSnsTask)) {
			updateUserSnsTask = new UpdateUserSnsTask().execute();
		}
	}

	private void doUpdateInterest() {
		if (!ActivityUtil.checkTask(updateInterestTask)) {
			updateInterestTask = new UpdateInterestTask().execute();
		}
	}

	/**
	 * The section title appears only when there is at least one pair; for two pairs the rows added
	 * are title, row, divider, row, because the divider goes before every row but the first.
	 */
	private void addInterest(LinearLayout userInfoLayout,
			InterestPairValues interestPairValues) {
		if (interestPairValues.getPairValue().size() > 0) {
			// title
			View rl = layoutInflater.inflate(R.layout.list_item_title, null);
			TextView textView = (TextView) rl.findViewById(R.id.title);
			textView.setText(getString(R.string.text_user_interest));
			userInfoLayout.addView(rl);
		}

		// list
		boolean isFirst = true;
		for (String[] values : interestPairValues.getPairValue()) {
			if (!isFirst) {
				View divider = layoutInflater.inflate(
						R.layout.list_item_divider, null);
				userInfoLayout.addView(divider);
			}
			View rl = layoutInflater.inflate(R.layout.list_item_textview, null);
			TextView textInfo = (TextView) rl.findViewById(R.id.text_info);

			// Each pair is [label, value], joined by the text_colon format string.
			textInfo.setText(getString(R.string.text_colon, values[0],
					values[1]));
			userInfoLayout.addView(rl);
			isFirst = false;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Undoes each registration made in onCreate, so neither the cache nor the broadcasts call
		// back into this destroyed activity.
		remoteResourceManager.deleteObserver(this);
		unregisterReceiver(imageUploadReceiver);
		unregisterReceiver(signOutReceiver);
		syncSnsAdapter.removeObserver();
	}

	// 返回键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK with the refresh flag, letting the caller know whether any
		// sub-screen was visited; other keys keep their default handling.
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent it = new Intent();
			it.putExtra("should_refresh_user_summary",
					shouldRefreshUserInSummary);
			setResult(Activity.RESULT_OK, it);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 更新大头像
	private void updateAvatarImage(String avatarUrl) {
		// Loads through the cache with a progress bar, passing the current download progress so
		// the bar reflects it.
		ViewUtil.setCacheImage(remoteResourceManager, avatarImage, avatarUrl,
				R.drawable.img_default_avatar_huge,
				R.drawable.bg_broken_img_big, true, avatarProgressBar,
				photo.getProgress());
		avatarImage.setClickable(true);
		// The click listener is rebound on every redraw, so it always reads the current avatar,
		// photo and index.
		avatarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a failed load (progress -1) a tap resets progress to 0 and reloads avatar
				// rather than the avatarUrl argument.
				if (photo.getProgress() == -1) {
					photo.setProgress(0);
					ViewUtil.setCacheImage(remoteResourceManager, avatarImage,
							avatar, R.drawable.img_default_avatar_huge,
							R.drawable.bg_broken_img_big, true,
							avatarProgressBar, photo.getProgress());
				} else {
					// Otherwise the tap opens the gallery only when the album is loaded, a slot is
					// chosen and that slot has a URL.
					if (avatarAlbum == null || user == null || index == -1
							|| avatarAlbum.getItems().get(index).getUrl() == null) {
						return;
					}

					Intent intent = new Intent(AvatarShowActivity.this,
							AvatarGalleryActivity.class);
					intent.putExtra("data", avatarAlbum);
					intent.putExtra("position", index);
					intent.putExtra("user_name", DataUtil.getAlternativeString(
							user.getNick(), user.getName()));
					intent.putExtra("is_self", selfId);
					startActivityForResult(intent, RequestCodeId.AVATAR_GALLERY);
				}
			}
		});
	}

	public void update(Observable observable, final Object data) {
		// Notifications may arrive off the main thread, so all view changes are posted to the UI
		// thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				// A String payload is the URL of an image that finished loading.
				if (data instanceof String) {
					// 大图片
					if (data.equals(avatar)) {
						updateAvatarImage(avatar);
					}
					// 相册
					if (avatarAlbum != null) {
						List<Item> items = avatarAlbum.getItems();
						for (int i = 0; i < avatarArray.length; i++) {
							String url = items.get(i).getUrl();
							// Thumbnails are requested with a "?size=120" suffix, so the match
							// uses it; an item URL u is redrawn when "u?size=120" arrives, and
							// only the first matching slot is updated.
							if (data.equals(url + "?size=120")) {
								updateAvatarAlbum(avatarArray[i], url);
								break;
							}
						}
					}
				} else if (data instanceof DataPhotoProgress) {
					// A progress payload updates only the current large photo's progress, but the
					// large image is redrawn whichever URL it names.
					DataPhotoProgress dpp = (DataPhotoProgress) data;
					if (dpp.getImageUrl().equals(photo.getUrl())) {
						photo.setProgress(dpp.getProgress());
					}
					updateAvatarImage(photo.getUrl());
				}
			}
		});
	}

	/* 相册缩略图 */
	private void updateAvatarAlbum(ImageView avatarImageView, String imageUrl) {
		// The "?size=120" suffix here must stay identical to the one update() compares against.
		ViewUtil.setCacheImage(remoteResourceManager, avatarImageView, imageUrl
				+ "?size=120", R.drawable.img_default_avatar_large, true);
	}

	private ImageUploaderReceiver imageUploadReceiver;

	/**
	 * Path of the processed image, set by refreshImageView and read by the upload task.
	 */
	private File file;

	/**
	 * Holds either an UpdateAvatarAlbumTask or a RefreshAvatarAlbumTask.
	 */
	private AsyncTask<Void, Void, AvatarAlbum> updateAvatarAlbumTask;

	private AsyncTask<Void, Void, InterestPairValues> updateInterestTask;

	private AsyncTask<Void, Void, List<UserSyncSns>> updateUserSnsTask;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Set for every result, including cancelled ones.
		shouldRefreshUserInSummary = true;

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RequestCodeId.PICK_IMAGE_FROM_GALLERY:// 相机拍照之后
			case RequestCodeId.PICK_IMAGE_FROM_CAMERA:// 相册选图片之后
				// 进入到裁减界面
				new PickImageResultTask(requestCode, data,
						AvatarShowActivity.this, CropImageActivity.class)
						.execute();
				break;
			case RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA:// 裁减图片之后
				ActivityUtil.toImageEffectFromJPcamera(this, data,
						getComponentName().getClassName(), false);
				break;
			case RequestCodeId.AVATAR_GALLERY:// 从相册中回来(相册可能有修改)
				// When the gallery returns no album the previous one is kept; either way the first
				// avatar item becomes the large image.
				if (data != null
						&& (AvatarAlbum) data.getSerializableExtra("data") != null) {
					avatarAlbum = (AvatarAlbum) data
							.getSerializableExtra("data");
				}
				setupAvatarAlbum(true);
				break;
			default:
				break;
			}
		} else if (resultCode == 1
				&& requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
			// Result code 1 from that screen with "other" set to "gallary" sends the user to the
			// gallery picker; data must be non-null in this branch.
			if ("gallary".equals(data.getStringExtra("other"))) {
				ActivityUtil.pickImageFromGallery(this);
			}
		}
	}

	// 创建dialog
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			// The loading dialog can be dismissed with back while a task is still running.
			dialog.setCancelable(true);
			break;
		case DialogId.PICK_PHOTO:
			dialog = DialogFactory.createPickPhotoDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void refreshImageView(Intent data) {
		// Reads the processed image path from the "image_process" extra and uploads it to the slot
		// recorded in index.
		file = new File(data
				.getStringExtra("image_process"));

		// 上传
		doUploadUserImage();
	}

	private AsyncTask<Void, Void, String> updateUserImageTask;

	/**
	 * Upload gating uses its own field, so an upload can run alongside an album fetch.
	 */
	private void doUploadUserImage() {
		if (!ActivityUtil.checkTask(updateUserImageTask)) {
			updateUserImageTask = new UploadUserImageTask().execute();
		}
	}

	/**
	 * Stores the refresh in the same field as the first album load, so one cannot start while the
	 * other runs.
	 */
	private void doRefreshAvatarAlbum() {
		if (!ActivityUtil.checkTask(updateAvatarAlbumTask)) {
			updateAvatarAlbumTask = new RefreshAvatarAlbumTask().execute();
		}
	}

	/**
	 * Shows the loading dialog, uploads file to slot index, and on success refetches the album and
	 * refreshes the signed-in user; the dialog is removed on both outcomes.
	 */
	private class UploadUserImageTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(AvatarShowActivity.this);
				result = agent.doAvatarAlbumUpload(PrefUtil
						.getAuthorization(AvatarShowActivity.this), index, file);
				logger.d(result);
				// response is assigned on both paths, so onPostExecute can always read it.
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
				doRefreshAvatarAlbum();
				ActivityUtil.doRefreshUser(AvatarShowActivity.this);
			} else {
				ActivityUtil.handleResponse(AvatarShowActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}

	}

	/**
	 * Fetches the album again after an upload and makes the uploaded slot the large image.
	 */
	private class RefreshAvatarAlbumTask extends
			AsyncTask<Void, Void, AvatarAlbum> {

		private ResponseMessage response;

		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
			// Placeholders replace the large image and the uploaded slot's thumbnail while
			// loading; index must be 0 to 3 here.
			avatarImage.setImageResource(R.drawable.img_default_avatar_huge);
			AvatarShowActivity.this.avatarArray[index]
					.setImageResource(R.drawable.img_default_avatar_large);
		}

		@Override
		protected AvatarAlbum doInBackground(Void... objects) {
			String json = null;
			AvatarAlbum result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(AvatarShowActivity.this);
				json = agent.doAvatarAlbumList(PrefUtil
						.getAuthorization(AvatarShowActivity.this), user
						.getId());
				logger.d(json);

				result = JsonUtil.toAvatarAlbum(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		protected void onPostExecute(AvatarAlbum result) {
			if (response.isSuccess()) {
				avatarAlbum = result;
				// The uploaded slot becomes the large image at size 320, and photo is pointed at
				// the same URL so progress notifications match it.
				avatar = avatarAlbum.getItems().get(index).getUrl()
						+ "?size=320";
				photo.setUrl(avatar);
				updateAvatarImage(avatar);
				updateAvatarAlbum(AvatarShowActivity.this.avatarArray[index],
						avatarAlbum.getItems().get(index).getUrl());
			} else {
				ActivityUtil.handleResponse(AvatarShowActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}

	}

	/**
	 * Fills the linked-accounts grid; an empty list keeps the section hidden.
	 */
	private class UpdateUserSnsTask extends
			AsyncTask<Void, Void, List<UserSyncSns>> {
		private ResponseMessage response;

		protected void onPreExecute() {
		}

		@Override
		protected List<UserSyncSns> doInBackground(Void... objects) {
			String json = null;
			List<UserSyncSns> result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(AvatarShowActivity.this);
				json = agent.doSyncsGetUserSns(PrefUtil
						.getAuthorization(AvatarShowActivity.this), user
						.getId());
				logger.d(json);
				result = JsonUtil.toUserSyncSnsList(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		protected void onPostExecute(List<UserSyncSns> result) {
			if (response.isSuccess()) {
				if (result.size() > 0) {
					syncLayout.setVisibility(View.VISIBLE);
					syncSnsAdapter.clear();
					syncSnsAdapter.addAll(result);
					syncSnsAdapter.notifyDataSetChanged();
				} else {
					syncLayout.setVisibility(View.GONE);
				}
			} else {
				ActivityUtil.handleResponse(AvatarShowActivity.this, response);
			}
		}
	}

	/**
	 * First album load; setupAvatarAlbum(false) keeps the intent's large image and only records
	 * the avatar slot.
	 */
	private class UpdateAvatarAlbumTask extends
			AsyncTask<Void, Void, AvatarAlbum> {

		private ResponseMessage response;

		@Override
		protected AvatarAlbum doInBackground(Void... objects) {
			String json = null;
			AvatarAlbum result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(AvatarShowActivity.this);
				json = agent.doAvatarAlbumList(PrefUtil
						.getAuthorization(AvatarShowActivity.this), user
						.getId());
				logger.d(json);

				result = JsonUtil.toAvatarAlbum(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		protected void onPostExecute(AvatarAlbum result) {
			if (response.isSuccess()) {

				avatarAlbum = result;
				setupAvatarAlbum(false);
			} else {
				ActivityUtil.handleResponse(AvatarShowActivity.this, response);
			}
		}

	}

	/**
	 * Makes two requests: the first response is parsed into an InterestList, which is passed with
	 * the user's own interest response to toInterestPairValues to build the label-value pairs.
	 */
	private class UpdateInterestTask extends
			AsyncTask<Void, Void, InterestPairValues> {

		private ResponseMessage response;

		@Override
		protected InterestPairValues doInBackground(Void... objects) {
			String json = null;
			InterestPairValues result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(AvatarShowActivity.this);
				json = agent.doUserListInterest(PrefUtil
						.getAuthorization(AvatarShowActivity.this));
				logger.d(json);
				InterestList interestList = JsonUtil.toInterestList(json);

				json = agent.doUserGetInterest(PrefUtil
						.getAuthorization(AvatarShowActivity.this), user
						.getId());
				logger.d(json);
				result = JsonUtil.toInterestPairValues(interestList, json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		protected void onPostExecute(InterestPairValues result) {
			if (response.isSuccess()) {
				addInterest(userInfoLayout, result);
			} else {
				ActivityUtil.handleResponse(AvatarShowActivity.this, response);
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A saved -1 leaves the field alone; any other saved slot overwrites it, so a slot chosen
		// before the activity was recreated stays the upload target.
		if (savedInstanceState.getInt("index", -1) != -1) {
			index = savedInstanceState.getInt("index", -1);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the loading dialog before the superclass saves state keeps it from being shown
		// again when the activity is restored.
		outState.putInt("index", index);
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	public void onTopBarClick(View view) {
		// The left button finishes without setting a result, unlike the back key; the right button
		// opens profile editing.
		switch (view.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.main_top_btn_right:
			startActivity(new Intent(this, UserInfoEditActivity.class));
			break;
		}
	}

}
