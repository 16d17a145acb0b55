/*
 * Hosts one user's album as two tabs: thumbnail mode with UserAlbumThumbActivity and feed mode
 * with UserAlbumActivity. Both tabs receive the "id" and "user" extras this activity was started
 * with. Children request DialogId.OPTION from it. onCreateDialog then reads the long-pressed event
 * from the current tab through CommonEventLongClickable and builds a menu. The entries depend on
 * whether userId is the signed-in account and which tab is active. An ExitReceiver is registered
 * at creation and unregistered in onDestroy.
 */
package com.taldenix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.UserAlbumAdapter;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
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
import com.taldenix.android.nativeapp.model.User;

import java.io.InputStream;

public class UserAlbumTabActivity extends TabActivity {

	private ExitReceiver							signOutReceiver;
	private User									user;
	private String									userId;
	private TabHost									tabHost;
	private TextView								userAlbumTitle;
	private final Logger							logger	= Logger.getInstance(this.getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover);
		findViewById(R.id.layout_title).setVisibility(View.GONE);
		findViewById(R.id.layout_title_2).setVisibility(View.VISIBLE);
		userAlbumTitle = (TextView) findViewById(R.id.title_text);

		// The field is null on each new instance, so the receiver is registered once per instance
		// and later unregistered in onDestroy.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		userId = getIntent().getStringExtra("id");
		user = (User) getIntent().getSerializableExtra("user");

		// set user alias name
		userAlbumTitle.setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));

		tabHost = getTabHost();
		tabHost.getTabWidget().setVisibility(View.VISIBLE);
		Resources res = getResources();
		Intent intent = new Intent().setClass(this, UserAlbumThumbActivity.class);
		intent.putExtra("id", userId);
		intent.putExtra("user", user);
		// The same string serves as the tab tag and its label.
		TabHost.TabSpec spec = tabHost.newTabSpec(res.getString(R.string.text_thumb_mode)).setContent(intent);
		setCustomizedTabIndicator(spec, tabHost.getTabWidget(), res.getString(R.string.text_thumb_mode));
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, UserAlbumActivity.class);
		intent.putExtra("id", userId);
		intent.putExtra("user", user);
		spec = tabHost.newTabSpec(res.getString(R.string.text_feed_mode)).setContent(intent);
		setCustomizedTabIndicator(spec, tabHost.getTabWidget(), res.getString(R.string.text_feed_mode));
		tabHost.addTab(spec);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds item 2001; UserAlbumActivity reloads only for an item whose id equals
		// MenuItemId.REFRESH.
		menu.add(Menu.NONE, 2001, Menu.NONE, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}

	private void setCustomizedTabIndicator(TabHost.TabSpec spec, ViewGroup parent, String labelName) {
		// Inflated against the tab widget for its layout params but not attached; TabsUtil hands
		// it to the spec as the indicator.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator_view, parent, false);
		tabIndicator.findViewById(R.id.tab_cust).setBackgroundResource(R.drawable.tab_venue);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelName);
		TabsUtil.setTabIndicator(spec, labelName, null, tabIndicator);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.OPTION:
			// If the current tab cannot supply a long-pressed event, dialog stays null.
			if (getCurrentActivity() instanceof CommonEventLongClickable) {
				final CommonEvent longclickCommonEvent = ((CommonEventLongClickable) getCurrentActivity()).getLongclickCommonEvent();
				String items[];
				// Item order sets the meaning of which: 0 is comments and 1 is venue in every
				// menu. Owners see delete last: in thumb mode as index 2, and in feed mode as
				// index 3 after save at 2. Non-owners get save at 2 in feed mode only.
				if (ActivityUtil.checkAccountUserId(this, userId)) {
					if (getCurrentActivity() instanceof UserAlbumThumbActivity) {

						items = new String[] { getString(R.string.content_view_all_comments_count), getString(R.string.content_view_venue),
								getString(R.string.text_delete) };
					} else {
						items = new String[] { getString(R.string.content_view_all_comments_count), getString(R.string.content_view_venue),
								getString(R.string.content_save_image), getString(R.string.text_delete) };
					}
				} else {
					if (getCurrentActivity() instanceof UserAlbumThumbActivity) {

						items = new String[] {

								getString(R.string.content_view_all_comments_count), getString(R.string.content_view_venue) };
					} else {
						items = new String[] { getString(R.string.content_view_all_comments_count), getString(R.string.content_view_venue),
								getString(R.string.content_save_image) };
					}
				}

				dialog = new AlertDialog.Builder(this).setTitle(R.string.text_option).setItems(items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (0 == which) {
							Intent i = new Intent(UserAlbumTabActivity.this, CmmentNewActivity.class);
							i.putExtra("post_id", longclickCommonEvent.getPostId());
							// Started from the child, so the result reaches the child's
							// onActivityResult, where UserAlbumActivity handles COMMENT_NOREFRESH.
							getCurrentActivity().startActivityForResult(i, RequestCodeId.COMMENT_NOREFRESH);
						} else if (1 == which) {
							Intent i = new Intent(UserAlbumTabActivity.this, VenueSummaryActivity.class);
							i.putExtra("guid", longclickCommonEvent.getLocationGuid());
							i.putExtra("venue_name", longclickCommonEvent.getLocationName());
							startActivity(i);
						} else if (2 == which) {
							// Index 2 means save in feed mode; in thumb mode it appears only in
							// the owner's menu and means delete.
							if (getCurrentActivity() instanceof UserAlbumActivity) {
								if (ActivityUtil.isSDCARDMounted()) {

									InputStream in = null;
									if (getCurrentActivity() instanceof UserAlbumActivity) {
										UserAlbumAdapter uag = ((UserAlbumActivity) getCurrentActivity()).albumListAdapter;
										in = uag.getCacheImageIuputStream(longclickCommonEvent.getPhoto().getUrl() + "?size="
												+ ViewUtil.getBigImageSize(UserAlbumTabActivity.this) + "&style=1");
									}
									if (in == null) {
										Toast.makeText(UserAlbumTabActivity.this, getString(R.string.message_image_downloading),
												Toast.LENGTH_SHORT).show();
									} else {
										try {
											ActivityUtil.savePhotoFile(UserAlbumTabActivity.this, in);
											Toast.makeText(UserAlbumTabActivity.this, getString(R.string.message_svae_image_completed),
													Toast.LENGTH_SHORT).show();
										} catch (Exception e) {
											Toast.makeText(UserAlbumTabActivity.this, getString(R.string.message_svae_image_fail),
													Toast.LENGTH_SHORT).show();
											logger.e(e.getMessage(), e);
										}
									}
								} else {
									Toast.makeText(UserAlbumTabActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
								}
							} else {
								// The current tab is cast to EventTimeDeleter, which it must
								// implement to run the delete.
								DialogFactory.createDeleteDialog(getCurrentActivity(), longclickCommonEvent.getPostId(),
										(EventTimeDeleter) getCurrentActivity()).show();
							}
						} else if (3 == which) {
							DialogFactory.createDeleteDialog(getCurrentActivity(), longclickCommonEvent.getPostId(),
									(EventTimeDeleter) getCurrentActivity()).show();
						}
						// The dialog is removed after every choice, since a kept dialog would be
						// reused with the old event and items on the next long press.
						removeDialog(DialogId.OPTION);
					}

				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancelling removes it too, for the same reason.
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
	protected void onSaveInstanceState(android.os.Bundle outState) {
		// Dropping the managed loading dialog keeps it from being recreated when the activity's
		// state is restored.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	};

}
