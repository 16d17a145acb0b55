/*
 * Inflates the main_left layout into this LinearLayout and caches its navigation entries, header
 * image and text views, and scroll view, so callers can attach listeners and fill in user data
 * through the getters. Both constructors run initView, so every lookup happens once at
 * construction and each getter returns that cached reference. setPmButton replaces only the cached
 * field; the inflated view stays in the layout.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldenix.android.R;

/**
 * 主界面Layout--左边
 */
public class MainLeftView extends LinearLayout {
	/**
	 * Each field holds the child found by id in the inflated layout, or null if the layout has no
	 * view with that id.
	 */
	private View feedNavView, messageNavView, friendsNavView, wechatNavView, findNavView,
			dealNavView, badgeNavView, venueNavView, settingNavView;
	private ImageView avatarImage, userCoverImage;
	private TextView nameText, cityText , pmButton;
	private ScrollView mainLeftScrollView;
	public MainLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public MainLeftView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Inflating with this as root attaches the layout's views as children here, which must
		// happen before the findViewById calls below or they would all return null.
		LayoutInflater.from(getContext()).inflate(R.layout.main_left, this);
		// 左边切换nav的布局
		feedNavView = findViewById(R.id.feed_nav_layout);
		messageNavView = findViewById(R.id.msg_nav_layout);
		friendsNavView = findViewById(R.id.friends_nav_layout);
		wechatNavView = findViewById(R.id.wechat_nav_layout);
		findNavView = findViewById(R.id.find_nav_layout);
		dealNavView = findViewById(R.id.deal_nav_layout);
		badgeNavView = findViewById(R.id.badge_nav_layout);
		venueNavView = findViewById(R.id.venue_nav_layout);
		settingNavView = findViewById(R.id.setting_nav_layout);
		
		// nav 头部的用户头像,背景,姓名和城市等
		avatarImage = (ImageView) findViewById(R.id.image_avatar);
		// These casts throw ClassCastException if the layout uses another view type for the id.
		userCoverImage = (ImageView) findViewById(R.id.user_cover);
		nameText = (TextView) findViewById(R.id.text_screeen_name);
		cityText = (TextView) findViewById(R.id.text_where);
		// The private-message button is held as a TextView, so callers set its text, such as a
		// message count, through getPmButton.
		pmButton = (TextView) findViewById(R.id.nav_msg_num_text);
		mainLeftScrollView=(ScrollView) findViewById(R.id.main_left_scroll_view);
		
	}


	public View getFeedNavView() {
		return feedNavView;
	}

	/**
	 * @return 消息
	 */
	public View getMessageNavView() {
		return messageNavView;
	}

	/**
	 * @return 好友
	 */
	public View getFriendsNavView() {
		return friendsNavView;
	}

	/**
	 * @return 微信
	 */
	public View getWechatNavView() {
		return wechatNavView;
	}


	/**
	 * @return 团购
	 */
	public View getDealNavView() {
		return dealNavView;
	}

	/**
	 * @return 勋章
	 */
	public View getBadgeNavView() {
		return badgeNavView;
	}

	public View getVenueNavView() {
		return venueNavView;
	}

	/**
	 * @return 设置
	 */
	public View getSettingNavView() {
		return settingNavView;
	}


	/**
	 * @return 当前用户top背景
	 */
	public ImageView getUserCoverImage() {
		return userCoverImage;
	}

	/**
	 * @return 当前用户头像
	 */
	public ImageView getAvatarImage() {
		return avatarImage;
	}

	/**
	 * @return 当前用户name
	 */
	public TextView getNameText() {
		return nameText;
	}

	/**
	 * @return 当前用户city
	 */
	public TextView getCityText() {
		return cityText;
	}

	/**
	 * @return 私信按钮
	 */
	public TextView getPmButton() {
		return pmButton;
	}

	/**
	 * 设置私信按钮
	 */
	public void setPmButton(TextView pmButton) {
		// Changes only which TextView getPmButton returns; the view in the inflated layout is
		// neither removed nor replaced.
		this.pmButton = pmButton;
	}

	public ScrollView getMainLeftScrollView() {
		return mainLeftScrollView;
	}

	public View getFindNavView() {
		return findNavView;
	}
	
	
}
