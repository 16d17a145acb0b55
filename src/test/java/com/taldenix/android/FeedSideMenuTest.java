package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The home feed's side menu: opening it and choosing an entry starts that entry's screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedSideMenuTest {

    private ApiServer server;

    @Before
    public void signIn() throws Exception {
        server = SignJobSupport.startServer();
        SignJobSupport.signedIn("reader", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void choosingMessagesInTheSideMenuStartsMessagesFromTheNav() {
        FeedActivityNew feed = Robolectric.buildActivity(FeedActivityNew.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) {
            // screens the feed opens by itself on start are not the menu's
        }

        feed.onTopBarClick(feed.findViewById(R.id.left_layout));
        assertTrue(feed.menu.isMenuShowing());
        assertEquals(feed.getString(R.string.text_setting), ((TextView) ((ViewGroup) feed.findViewById(
                R.id.setting_nav_layout)).getChildAt(0)).getText().toString());
        feed.findViewById(R.id.msg_nav_layout).performClick();

        Intent started = app.getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("from_left_nav", false));
    }
}
