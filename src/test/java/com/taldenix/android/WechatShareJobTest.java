/*
 * Checks sharing a post to WeChat while the WeChat SDK reports no installed app. A check-in made
 * through SignJobSupport gives a post, whose page is opened. The top-right button there opens a
 * pull-down menu whose first entry is the WeChat share, and choosing it must show the no-WeChat
 * toast. WXEntryActivity is then built directly and must already be finishing.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.server.ApiServer;
import com.taldenix.android.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a post to WeChat from its page. No WeChat app is installed here, so the app
 * says so; WeChat's callback screen closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatShareJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("ann", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void shareAPostWithoutWechatInstalled() throws Exception {
        // checkIn returns JSON text; its post_id names the new post that the detail screen is
        // opened on, made with the signed-in user's authorization.
        String postId = new JSONObject(SignJobSupport.checkIn(PrefUtil.getAuthorization(app), "v1", "coffee time"))
                .getString("post_id");
        CmmentNewActivity detail = Robolectric.buildActivity(CmmentNewActivity.class,
                new Intent(app, CmmentNewActivity.class).putExtra("post_id", postId)).setup().get();
        // Robolectric's paused main looper holds posted tasks until it is idled, so this runs them
        // before the menu is used.
        shadowOf(Looper.getMainLooper()).idle();

        detail.findViewById(R.id.main_top_btn_right).performClick();
        ListView menu = detail.findViewById(R.id.lv_pull_down_menu);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_pull_down_menu).getVisibility());
        View first = menu.getAdapter().getView(0, null, menu);
        assertEquals(app.getString(R.string.text_share_to_weixin), ((TextView) first.findViewById(R.id.tv_str)).getText().toString());
        // Acts as a tap on the first entry, at position 0 with id 0, passing the row view built
        // above.
        menu.performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.text_no_weixin), ShadowToast.getTextOfLatestToast());

        // WeChat's callback entry hands the intent on and closes
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
    }
}
