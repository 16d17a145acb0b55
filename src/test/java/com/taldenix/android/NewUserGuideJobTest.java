/*
 * Drives the onboarding guide and the feed's recommended-user screen under Robolectric, with an
 * ApiServer started before each test and stopped after it. Each test builds the activity from an
 * Intent carrying the extras the guide reads. It then idles the main looper so queued AsyncTask
 * results are delivered, and checks which activity was started next. Every test runs as a
 * signed-in account; one test overwrites the saved password to follow the refused-account path.
 * The last test takes the feed's recommendation intent into KOLRecommendActivity and confirms the
 * follow through the API agent.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.fragment.guides.FullPageShowGuideFragmentNew;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The guide after sign-in leads to the feed; the feed offers recommended users to follow. */
@RunWith(RobolectricTestRunner.class)
public class NewUserGuideJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        server = SignJobSupport.startServer();
        // background tasks run in turn, their results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        SignJobSupport.signedIn("newbie", "secret");
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    @Test
    public void lastGuidePageLeadsToTheFeed() {
        // as SplashActivity opens it for a signed-in user who has not seen the guide
        Intent intent = new Intent(app, ShowGuideV2Activity.class).putExtra("guide_mode_old_user", true);
        // setup() runs create, start and resume, so the guide has already sent its requests when
        // this returns.
        ShowGuideV2Activity guide = Robolectric.buildActivity(ShowGuideV2Activity.class, intent).setup().get();
        // With the synchronous executor the request bodies have run, but their results wait on the
        // main looper; idling delivers them before the assertions read the state.
        shadowOf(Looper.getMainLooper()).idle();
        // The leading-guide preference reads false once the guide has run for this user.
        assertFalse(PrefUtil.getShowLeadingGuide(guide));

        // the user-info request succeeded, so Back does not leave the guide
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Compare guideLetsTheUserLeaveWhenTheServerRefusesTheAccount, where the same key press
        // finishes the activity because the request failed.
        assertFalse(guide.isFinishing());

        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // Lets the page-change callbacks run before the click, so the button acts for page 2 and
        // not page 0.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.guide_next_button).performClick();

        // getNextStartedActivity removes the intent it returns, so a second call would see only
        // later starts.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(FeedActivityNew.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so this passes only when the guide set the extra to false
        // explicitly.
        assertFalse(next.getBooleanExtra("key_should_update_user", true));
        // The guide finishes itself after starting the feed, so Back from the feed does not return
        // to it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void afterSignInTheGuideStillLeadsToAddingFriendsWhenTheScreenIsRecreated() {
        // GUIDE_SOURCE_SIGN_IN is the value that makes the last page lead to adding friends
        // instead of the feed.
        Intent intent = new Intent(app, ShowGuideV2Activity.class)
                .putExtra("show_add_friends_guide", FullPageShowGuideFragmentNew.GUIDE_SOURCE_SIGN_IN);
        ActivityController<ShowGuideV2Activity> controller = Robolectric.buildActivity(ShowGuideV2Activity.class, intent).setup();
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() destroys the activity and builds a new one from its saved state with the same
        // intent. The pager position is not set again here, so the click below acts on whatever
        // page the new instance restored.
        ShowGuideV2Activity guide = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.guide_next_button).performClick();

        assertEquals(AddFriendFromMailNewActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideLetsTheUserLeaveWhenTheServerRefusesTheAccount() {
        // Same user name and stored user id but a different password, so the guide's user-info
        // request is refused by the server.
        PrefUtil.saveAccount(app, "newbie", "wrong", PrefUtil.getUserId(app), "");
        Intent intent = new Intent(app, ShowGuideV2Activity.class).putExtra("guide_mode_old_user", true);
        ShowGuideV2Activity guide = Robolectric.buildActivity(ShowGuideV2Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With the request refused, Back now lets the user leave.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void feedOffersRecommendedUsersAndFollowsTheChosenOne() throws Exception {
        // The returned id is needed at the end to ask the server whether the follow took effect.
        String star = SignJobSupport.createAccount("star", "pw");

        // the feed opens the recommendation once, when the sign-up asked for it
        PrefUtil.setShouldShownKOLGuide(app, true);
        // Built without an intent, as a plain launch of the feed.
        FeedActivityNew feed = Robolectric.buildActivity(FeedActivityNew.class).setup().get();
        Intent next;
        Intent kolIntent = null;
        // The feed may start several activities during setup; the loop drains all of them and
        // keeps the recommendation intent if one appears.
        while ((next = shadowOf(feed).getNextStartedActivity()) != null) {
            if (KOLRecommendActivity.class.getName().equals(next.getComponent().getClassName())) {
                kolIntent = next;
            }
        }
        assertTrue(kolIntent != null);
        // The flag is cleared after use, so a second feed launch would not open the recommendation
        // again.
        assertFalse(PrefUtil.getShouldShownKOLGuide(app));

        KOLRecommendActivity kol = Robolectric.buildActivity(KOLRecommendActivity.class, kolIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = kol.findViewById(R.id.kols_list_view);
        // populateItems lays out the adapter's rows as children, so getChildAt and findViewById
        // work on them.
        shadowOf(list).populateItems();
        int row = -1;
        // Scans the laid-out rows for the one named star; row stays -1 if it is absent, and the
        // next assertion fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_user_name);
            if (name != null && "star".equals(name.getText().toString())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Before the click the row's button still offers to follow, showing the account is not yet
        // followed.
        assertEquals(kol.getString(R.string.follow),
                ((TextView) list.getChildAt(row).findViewById(R.id.btn_follow)).getText().toString());

        // Clicking the row selects that user; the header's right button then submits the selection
        // and closes the screen.
        shadowOf(list).performItemClick(row);
        kol.findViewById(R.id.main_top_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(kol.isFinishing());
        Authorization me = PrefUtil.getAuthorization(app);
        // Reads the follow state back from the server, not from the screen, so the assertion
        // proves the request was sent and stored.
        assertTrue(JsonUtil.toUser(ActivityUtil.getAgent(app).doUsersShow(me, star, 4, 0)).isIsFollowed());
    }
}
