/*
 * Hosts two tabs showing the photos a user is tagged in, a thumbnail view and the feed view, both
 * started with the same "id" and "user" extras under a title built from the user's nick and name.
 * An ExitReceiver is registered in onCreate and unregistered in onDestroy. onCreateDialog builds
 * the option dialog that the feed activity requests through getParent(): it takes the long-pressed
 * event from the current tab through CommonEventLongClickable and offers comments, venue and,
 * outside the thumbnail tab, saving the image from the feed adapter's cache. The dialog is removed
 * after every choice or cancel, so each request rebuilds it with the current event.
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
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.UserAlbumAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.TabsUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.User;

import java.io.InputStream;

public class UserTaggedAlbumTabActivity extends TabActivity {

    private final Logger logger = Logger.getInstance(getClass());

    private String userId;
    private User user;
    private ExitReceiver signOutReceiver;
    private TabHost tabHost;
    private TextView userAlbumTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.discover);
        findViewById(R.id.layout_title).setVisibility(View.GONE);
        findViewById(R.id.layout_title_2).setVisibility(View.VISIBLE);
        userAlbumTitle = (TextView) findViewById(R.id.title_text);

        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        userId = getIntent().getStringExtra("id");
        // The "user" extra must be present, since its nick and name are read directly for the
        // title.
        user = (User) getIntent().getSerializableExtra("user");
        userAlbumTitle.setText(getString(R.string.text_tagged_user_photos,
                                         DataUtil.getAlternativeString(user.getNick(), user.getName())));
        tabHost = getTabHost();
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
        Resources res = getResources();
        // The thumbnail tab is added first, so TabHost shows it by default.
        Intent intent = new Intent().setClass(this, UserTaggedAlbumThumbActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("user", user);
        // The localized label doubles as the tab's tag.
        TabSpec spec  = tabHost.newTabSpec(res.getString(R.string.text_thumb_mode)).setContent(intent);
        setCustomizedTabIndicator(spec, tabHost.getTabWidget(), res.getString(R.string.text_thumb_mode));
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, UserTaggedAlbumActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("user", user);
        spec = tabHost.newTabSpec(res.getString(R.string.text_feed_mode)).setContent(intent);
        setCustomizedTabIndicator(spec, tabHost.getTabWidget(), res.getString(R.string.text_feed_mode));
        tabHost.addTab(spec);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a refresh item with the REFRESH id, which the feed activity handles by reloading
        // page 1.
        menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(signOutReceiver);
    }

    private void setCustomizedTabIndicator(TabSpec spec, ViewGroup root, String title) {
        // Inflated against the tab widget with attachToRoot false, so the widget's layout
        // parameters apply without adding the view; TabsUtil.setTabIndicator attaches it.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator_view, root, false);
        view.findViewById(R.id.tab_cust).setBackgroundResource(R.drawable.tab_venue);
        TextView text = (TextView) view.findViewById(R.id.title);
        text.setText(title);
        TabsUtil.setTabIndicator(spec, title, null, view);
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;
            case DialogId.OPTION:
                // The option dialog is only built when the current tab exposes its long-pressed
                // event through CommonEventLongClickable.
                if (getCurrentActivity() instanceof CommonEventLongClickable) {
                    // The event is captured when the dialog is built; removing the dialog after
                    // use makes the next request capture the new one.
                    final CommonEvent longclickCommonEvent = ((CommonEventLongClickable) getCurrentActivity()).getLongclickCommonEvent();
                    String[] optionItems;
                    // Option indices follow array order: 0 comments, 1 venue, 2 save image, and
                    // the thumbnail tab gets only the first two.
                    if (getCurrentActivity() instanceof UserTaggedAlbumThumbActivity) {
                        optionItems = new String[] { getString(R.string.content_view_all_comments_count), getString(R.string.content_view_venue) };
                    } else {
                        optionItems = new String[] { getString(R.string.content_view_all_comments_count), getString(R.string.content_view_venue), getString(R.string.content_save_image) };
                    }
                    dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.text_option)
                    .setItems(optionItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                final Intent intent = new Intent(UserTaggedAlbumTabActivity.this, CommentActivity.class);
                                intent.putExtra("common_event", longclickCommonEvent);
                                // Started from the current child activity so its onActivityResult
                                // receives the COMMENT_NOREFRESH result and can patch the item.
                                getCurrentActivity().startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
                            } else if (which == 1) {
                                final Intent intent = new Intent(UserTaggedAlbumTabActivity.this, VenueSummaryActivity.class);
                                intent.putExtra("guid", longclickCommonEvent.getLocationGuid());
                                intent.putExtra("venue_name", longclickCommonEvent.getLocationName());
                                startActivity(intent);
                            } else if (which == 2) {
                                if (getCurrentActivity() instanceof UserTaggedAlbumActivity) {
                                    if(ActivityUtil.isSDCARDMounted()){
                                        InputStream in = null;
                                        if (getCurrentActivity() instanceof UserTaggedAlbumActivity) {
                                            // The cache key is the photo URL plus a size from
                                            // ViewUtil.getBigImageSize and style=1; a null stream
                                            // means the big image is not cached yet, reported as
                                            // still downloading.
                                            UserAlbumAdapter uag = ((UserTaggedAlbumActivity) getCurrentActivity()).albumListAdapter;
                                            in = uag.getCacheImageIuputStream(longclickCommonEvent.getPhoto().getUrl() + "?size="
                                                    + ViewUtil.getBigImageSize(UserTaggedAlbumTabActivity.this) + "&style=1");
                                        }
                                        if (in == null) {
                                            Toast.makeText(UserTaggedAlbumTabActivity.this, getString(R.string.message_image_downloading), Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                // Any exception while writing the file shows the
                                                // failure toast and is logged.
                                                ActivityUtil.savePhotoFile(UserTaggedAlbumTabActivity.this, in);
                                                Toast.makeText(UserTaggedAlbumTabActivity.this, getString(R.string.message_svae_image_completed), Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                Toast.makeText(UserTaggedAlbumTabActivity.this, getString(R.string.message_svae_image_fail), Toast.LENGTH_SHORT).show();
                                                logger.e(e.getMessage(), e);
                                            }
                                        }
                                    } else {
                                        Toast.makeText(UserTaggedAlbumTabActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            // Removing instead of dismissing forces onCreateDialog to run again on
                            // the next showDialog, so a later long-press does not reuse this
                            // event.
                            removeDialog(DialogId.OPTION);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling also removes the dialog, for the same reason.
                            removeDialog(DialogId.OPTION);
                        }
                    })
                    .create();
                }
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The loading dialog is dropped before the state is saved so it is not restored.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }
}
