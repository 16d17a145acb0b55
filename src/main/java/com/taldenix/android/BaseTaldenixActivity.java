package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.task.InvitationToWechatTast;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.view.MainLeftView;
import com.taldenix.android.usersummary.UserVenueListNewActivity;

import slidingmenu.lib.SlidingMenu;

/**
 * Base of the screens with the side menu. initSlidingMenu puts the screen's content into a
 * SlidingMenu whose menu is a MainLeftView: its header shows the signed-in user, and each of its
 * entries opens that entry's screen with "from_left_nav" set.
 */
public class BaseTaldenixActivity extends Activity {
	private Logger logger = Logger.getInstance(getClass());

	protected SlidingMenu menu;
	protected MainLeftView mainLeftView;
	/**
	 * Time of the last refresh of the counts shown on the side menu; 0 makes the next
	 * updateLeftMenu refresh them.
	 */
	protected long timestamp;
	/** The signed-in user's id, read again on every resume. */
	protected String userId;
	/** The screen's notification center count task, if it has one. */
	protected AsyncTask<Void, Void, Integer> updateNotificationTask;

	private String className;
	private RemoteResourceManager manager;

	private AsyncTask<Void, Void, User> updateUserTask;
	private AsyncTask<Void, Void, Integer> updateUnreadMessageTask;

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, not once, so a sign-in or sign-out made on another screen is seen
		// when this one comes back.
		userId = PrefUtil.getUserId(this);
	}

	/**
	 * Must run after setContentView: the content set there goes into the sliding menu.
	 * 
	 * @param className
	 *            the calling screen's class name; its own entry only closes the menu
	 */
	protected void initSlidingMenu(String className) {
		this.className = className;
		manager = ActivityUtil.getRemoteResourceManager(this);
		mainLeftView = new MainLeftView(this);

		// android.R.id.content holds the layout set by setContentView as its first child.
		ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		// A view can have only one parent, so the layout leaves the content view before
		// SlidingMenu takes it, and the menu then takes its place.
		contentParent.removeView(content);
		menu = new SlidingMenu(this);
		menu.setMenu(mainLeftView);
		menu.setContent(content);
		contentParent.addView(menu);

		setupNav(mainLeftView.getFeedNavView(), FeedActivityNew.class);
		setupNav(mainLeftView.getMessageNavView(), MessagesActivity.class);
		setupNav(mainLeftView.getFriendsNavView(), AddFriendFromMailNewActivity.class);
		setupNav(mainLeftView.getFindNavView(), ExploreAIconsActivity.class);
		setupNav(mainLeftView.getDealNavView(), DealListActivity.class);
		setupNav(mainLeftView.getBadgeNavView(), BadgesSummaryActivity.class);
		setupNav(mainLeftView.getVenueNavView(), UserVenueListNewActivity.class);
		setupNav(mainLeftView.getSettingNavView(), PrefNewActivity.class);
		// The header avatar works as an entry too, opening the user's summary.
		setupNav(mainLeftView.getAvatarImage(), UserSummaryNewbieActivity.class);
		mainLeftView.getWechatNavView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteFromWechat();
			}
		});
		// Fills the header at once; with timestamp still 0 this also loads the unread count.
		updateLeftMenu();
	}

	private void setupNav(View navView, final Class<? extends Activity> target) {
		navView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLeftNavActivity(target);
			}
		});
	}

	/**
	 * Opens the screen of a side menu entry. The feed stays under the screens it opens; any other
	 * screen gives its place to the new one, so Back from there leads to the feed.
	 */
	private void toLeftNavActivity(Class<? extends Activity> target) {
		// Tapping the current screen's own entry only closes the menu, so no second copy of the
		// screen is started.
		if (target.getName().equals(className)) {
			menu.showContent();
			return;
		}
		// getAccountUser never returns null, so user and its id are passed without a check.
		User user = getAccountUser();
		Intent intent = new Intent(this, target);
		intent.putExtra(ActivityUtil.KEY_FROM_LEFT_NAV, true);
		intent.putExtra("user", user);
		intent.putExtra("id", user.getId());
		if (target == UserVenueListNewActivity.class) {
			intent.putExtra("MODE_TYPE", UserVenueListNewActivity.TYPE.USER);
		}
		if (target == FeedActivityNew.class) {
			// Brings the feed already in the stack to the front and drops the screens above it,
			// instead of stacking a new feed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		startActivity(intent);
		if (this instanceof FeedActivityNew) {
			menu.showContent();
		} else {
			finish();
		}
	}

	/**
	 * Shares the invitation to a WeChat chat, or says that WeChat is not installed.
	 */
	private void inviteFromWechat() {
		WechatFunctions wechat = WechatFunctions.newInstance(this);
		if (wechat.isInstalled()) {
			new InvitationToWechatTast(getString(R.string.text_invite_wechat_title),
					getString(R.string.text_invite_wechat_description), getAccountUser().getAvatar(), this, wechat,
					WechatFunctions.WX_SCENE_TYPE.SESSION).execute();
		} else {
			Toast.makeText(this, R.string.text_no_weixin, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The signed-in user as last saved, or one made of the saved id, nick and avatar when no user
	 * was saved yet.
	 */
	private User getAccountUser() {
		User user = null;
		String json = PrefUtil.getAccountUserJson(this);
		// Missing or empty JSON skips parsing. A parse failure is only logged, and both cases fall
		// back to the user built below.
		if (!TextUtils.isEmpty(json)) {
			try {
				user = JsonUtil.toUser(json);
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			}
		}
		if (user == null) {
			// The saved nick and avatar are "0" when none was saved.
			user = new User();
			user.setId(PrefUtil.getUserId(this));
			if (!"0".equals(PrefUtil.getUserNick(this))) {
				user.setNick(PrefUtil.getUserNick(this));
			}
			if (!"0".equals(PrefUtil.getUserAvatar(this))) {
				user.setAvatar(PrefUtil.getUserAvatar(this));
			}
		}
		return user;
	}

	/**
	 * Opens the side menu when it is closed and closes it when it is open.
	 */
	protected void toggleMenu() {
		menu.toggle();
	}

	/**
	 * Closes the side menu if it is open.
	 * 
	 * @return true when the menu was open, so the caller's Back went to closing it
	 */
	protected boolean toggleShowingMenu(boolean animate) {
		// menu is null until initSlidingMenu runs, so a screen without the side menu can call this
		// and get false.
		if (menu != null && menu.isMenuShowing()) {
			menu.showContent(animate);
			return true;
		}
		return false;
	}

	/**
	 * Shows the signed-in user's name, city, avatar and cover on the menu header, and refreshes
	 * the unread messages count once it has expired.
	 */
	protected void updateLeftMenu() {
		User user = getAccountUser();
		mainLeftView.getNameText().setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));
		mainLeftView.getCityText().setText(PrefUtil.getUserCity(this));
		ViewUtil.setRoundCacheImage(manager, mainLeftView.getAvatarImage(), user.getAvatar(),
				R.drawable.img_default_avatar_round, true);
		// An empty or unreadable cover JSON leaves whatever cover image is showing now.
		String coverUrl = null;
		try {
			coverUrl = JsonUtil.toUserCover(PrefUtil.getAccountUserCoverUrlJson(this));
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
		}
		if (!TextUtils.isEmpty(coverUrl)) {
			ViewUtil.setCacheImage(manager, mainLeftView.getUserCoverImage(), coverUrl + "?size=400",
					R.drawable.default_cover, true);
		}
		if (ActivityUtil.checkDataExpired(timestamp)) {
			doUpdateUnreadMessage();
		}
	}

	/**
	 * Shows a cover that was just chosen, before it can be loaded from the server.
	 */
	protected void updateLeftCoverBitmap(Bitmap bitmap) {
		mainLeftView.getUserCoverImage().setImageBitmap(bitmap);
	}

	/**
	 * Puts the menu back as it is before anyone signs in: closed, with an empty header.
	 */
	protected void toLeftNavRawStatus() {
		menu.showContent();
		mainLeftView.getNameText().setText("");
		mainLeftView.getCityText().setText("");
		mainLeftView.getAvatarImage().setImageResource(R.drawable.img_default_avatar_round);
		mainLeftView.getUserCoverImage().setImageResource(R.drawable.default_cover);
		mainLeftView.getPmButton().setVisibility(View.GONE);
	}

	/**
	 * Loads the signed-in user again, saves it and shows it on the menu.
	 */
	protected void doUpdateUserTask() {
		// A new task starts only when checkTask returns false for the last one; the field keeps
		// the new task for the next check.
		if (!ActivityUtil.checkTask(updateUserTask))
			updateUserTask = new UpdateUserTask().execute();
	}

	/**
	 * Loads the unread messages count and shows it on the messages entry.
	 */
	protected void doUpdateUnreadMessage() {
		if (!ActivityUtil.checkTask(updateUnreadMessageTask))
			updateUnreadMessageTask = new UpdateUnreadMessageTask().execute();
	}

	/**
	 * Fetches the signed-in user and saves its JSON. On success the menu is drawn again from the
	 * saved copy; on failure handleResponse gets the error.
	 */
	private class UpdateUserTask extends AsyncTask<Void, Void, User> {
		private ResponseMessage response;

		@Override
		protected User doInBackground(Void... params) {
			User result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(BaseTaldenixActivity.this);
				String json = agent.doUsersShow(PrefUtil.getAuthorization(BaseTaldenixActivity.this),
						PrefUtil.getUserId(BaseTaldenixActivity.this), 4, 1);
				result = JsonUtil.toUser(json);
				if (result != null) {
					// Only JSON that parses to a user is saved, so otherwise getAccountUser keeps
					// the last good copy.
					PrefUtil.saveAccountUserJson(BaseTaldenixActivity.this, json);
				}
				// Success means only that nothing threw; a null user still counts, and the menu is
				// redrawn from what was saved before.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(User result) {
			if (response.isSuccess()) {
				// updateLeftMenu reads the user back from the preferences, not from result.
				updateLeftMenu();
			} else {
				ActivityUtil.handleResponse(BaseTaldenixActivity.this, response);
			}
		}
	}

	/**
	 * Fetches the unread messages count, which stays 0 when the call fails.
	 */
	private class UpdateUnreadMessageTask extends AsyncTask<Void, Void, Integer> {
		private ResponseMessage response;

		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;
			try {
				APIAgent agent = ActivityUtil.getAgent(BaseTaldenixActivity.this);
				String json = agent.doMessageUnread(PrefUtil.getAuthorization(BaseTaldenixActivity.this));
				result = JsonUtil.toMessagesList(json).getNumUnreadMessages();
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (response.isSuccess()) {
				// Set only on success. A failed load leaves the old timestamp, so the count's age
				// runs from the last load that worked.
				timestamp = System.currentTimeMillis();
				// Zero or less hides the badge instead of showing 0.
				if (result > 0) {
					mainLeftView.getPmButton().setText(String.valueOf(result));
					mainLeftView.getPmButton().setVisibility(View.VISIBLE);
				} else {
					mainLeftView.getPmButton().setVisibility(View.GONE);
				}
			} else {
				ActivityUtil.handleResponse(BaseTaldenixActivity.this, response);
			}
		}
	}
}
