/*
 * Works through the two comment pages, the likers list, the activity-icon discovery screen and
 * long-press on a comment, with an ApiServer per test and a signed-in user. Posts, likes, tips and
 * comments are seeded through the API agent or ApiAgentHelper. The screen is then built from an
 * Intent carrying post_id, guid, or the intent the previous screen started, and settle() runs
 * before its list is read. Rows are usually read through adapter.getView, which builds a row
 * without layout. The long-press test instead scrolls and dispatches real touch events, so the
 * list's own gesture handling runs.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.api.CommentsRequest;
import com.taldenix.android.nativeapp.commons.api.StatusAddRequest;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.Comment;
import com.taldenix.android.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * A post's pages take comments and show them under the post (the newer page opened by
 * the post's id, the older one from a venue's tips); discovery lists posts by activity icon.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailJobTest {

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
    public void commentOnAPostOpenedByItsId() throws Exception {
        // checkIn returns the server's JSON reply, whose post_id names the new post.
        String postId = new JSONObject(SignJobSupport.checkIn(PrefUtil.getAuthorization(app), "v1", "coffee time"))
                .getString("post_id");
        // Twelve extra accounts, fan0 to fan11, each like the post; with the signed-in user's like
        // later, that makes 13 likers.
        for (int i = 0; i < 12; i++) {
            SignJobSupport.createAccount("fan" + i, "pw");
            ActivityUtil.getAgent(app).doStatusesLike(new Authorization("fan" + i, "pw"), postId, 1);
        }
        CmmentNewActivity detail = Robolectric.buildActivity(CmmentNewActivity.class,
                new Intent(app, CmmentNewActivity.class).putExtra("post_id", postId)).setup().get();
        settle();

        ListView list = detail.findViewById(R.id.list_view_comment);
        // The post body is found through the list, since the post is shown inside it, above the
        // comments.
        TextView postBody = list.findViewById(R.id.text_post_body);
        assertEquals("coffee time", postBody.getText().toString());

        ((EditText) detail.findViewById(R.id.edit_reply)).setText("nice place");
        detail.findViewById(R.id.button_send).performClick();
        settle();

        // After sending, the list holds two entries: the post, then the new reply at position 1.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(1, null, list);
        // The author's name and the comment are joined by three no-break spaces in the row text.
        assertEquals("ann\u00a0\u00a0\u00a0nice place",
                ((TextView) row.findViewById(R.id.text_post_body)).getText().toString());
        // requestApi registers the request and returns its response holder; call() sends it, so
        // the response is read only after call().
        ApiAgentHelper helper = ActivityUtil.getAgentHelper(app);
        ApiResponse<List<Comment>> stored = helper.requestApi(new CommentsRequest(postId, ""));
        helper.call();
        // Index 0 is the only comment stored, which proves the reply reached the server and was
        // not just added to the screen.
        assertEquals("nice place", stored.getResponse().get(0).getPostBody());

        // ann's like makes 13: the likers' page reaches all of them
        list.findViewById(R.id.image_do_like).performClick();
        // The like control opens a popup window; the like is sent by the button inside it, found
        // through the latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.zan_imagebutton).performClick();
        settle();
        GridView likers = list.findViewById(R.id.image_gridview);
        // Clicking the last cell of the likers grid opens the page listing all likers.
        likers.performItemClick(null, likers.getAdapter().getCount() - 1, 0);
        AllLikeUserActivity all = Robolectric.buildActivity(AllLikeUserActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // 13 is the twelve fans plus the signed-in user.
        assertEquals(app.getString(R.string.text_like_user_friend_num, 13),
                ((TextView) all.findViewById(R.id.like_user_num)).getText().toString());
        View more = all.findViewById(R.id.button_show_more);
        // A visible show-more button means the first page lists fewer than all 13.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        settle();
        ListView people = all.findViewById(R.id.list_view_like_user);
        // After show-more all 13 are listed.
        assertEquals(13, SignJobSupport.rows(people));
        // fan0 liked first and sits last at position 12, so the list runs from newest like to
        // oldest.
        assertEquals("fan0", ((TextView) people.getAdapter().getView(12, null, people)
                .findViewById(R.id.text_user_name)).getText().toString());
    }

    @Test
    public void commentOnATipOpenedFromTheVenuesTips() throws Exception {
        ActivityUtil.getAgent(app).doLbsTip(PrefUtil.getAuthorization(app), "v1",
                "Ask for the window seats, the river view is lovely", null, null);
        // The tips page gets both the venue id and the Venue model fetched from the server, as the
        // venue page would pass them.
        VenueTipActivity tips = Robolectric.buildActivity(VenueTipActivity.class,
                new Intent(app, VenueTipActivity.class).putExtra("guid", "v1").putExtra("venue",
                        JsonUtil.toVenue(ActivityUtil.getAgent(app).doVenueShow(PrefUtil.getAuthorization(app), "v1"))))
                .setup().get();
        settle();
        ListView tipList = tips.findViewById(R.id.list_view_tip);
        // The tip row starts CommentActivity for a result, so the intent is read with
        // getNextStartedActivityForResult.
        tipList.performItemClick(tipList.getAdapter().getView(0, null, tipList), 0, 0);
        CommentActivity detail = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(tips).getNextStartedActivityForResult().intent).setup().get();
        settle();

        ((EditText) detail.findViewById(R.id.edit_reply)).setText("so true");
        detail.findViewById(R.id.button_send).performClick();
        settle();

        // The toast confirms the reply was sent before the list is checked.
        assertEquals(app.getString(R.string.message_reply_finish), ShadowToast.getTextOfLatestToast());
        ListView list = detail.findViewById(R.id.list_view_comment);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("ann\u00a0\u00a0\u00a0so true",
                ((TextView) row.findViewById(R.id.text_post_body)).getText().toString());
    }

    @Test
    public void discoverPostsByTheirActivityIcon() throws Exception {
        // a photo check-in marked "Working" makes that icon the most used
        Authorization auth = PrefUtil.getAuthorization(app);
        APIAgent agent = ActivityUtil.getAgent(app);
        // Upload is two steps: ask for an upload URL, send the 64-unit JPEG there, and keep the
        // returned token for the post.
        String token = new JSONObject(agent.doPreUploadPhoto(auth,
                new JSONObject(agent.doPreUploadPhotoUrl(auth)).getString("url"), SignJobSupport.jpeg(64))).getString("token");
        ApiAgentHelper helper = ActivityUtil.getAgentHelper(app);
        helper.requestApi(new StatusAddRequest("checkin", "at my desk", "v1", null, null, "31.2401",
                "121.4905", token, null, APIAgent.PRIVACY_SETTING.PUBLIC, "2", null));
        // call() sends the check-in; its token attaches the uploaded photo.
        helper.call();

        // as the side menu's discovery entry opens it
        ExploreAIconsActivity explore = Robolectric.buildActivity(ExploreAIconsActivity.class,
                new Intent(app, ExploreAIconsActivity.class).putExtra(ActivityUtil.KEY_FROM_LEFT_NAV, true))
                .setup().get();
        settle();
        GridView icons = explore.findViewById(R.id.hot_icons_gridview);
        // The grid shows three icons.
        assertEquals(3, icons.getAdapter().getCount());
        // Position 0 is expected to be the most-used icon, the one the photo check-in was marked
        // with.
        icons.performItemClick(null, 0, 0);
        AIconPolyActivity poly = Robolectric.buildActivity(AIconPolyActivity.class,
                shadowOf(explore).getNextStartedActivity()).setup().get();
        settle();

        TextView title = poly.findViewById(R.id.layout_header).findViewById(R.id.main_top_title);
        assertEquals("Working", title.getText().toString());
        ListView photos = poly.findViewById(R.id.aicon_poly_list);
        // One row: the single photo posted under that icon.
        assertEquals(1, SignJobSupport.rows(photos));
    }

    @Test
    public void longPressOnACommentKeepsTheTypedReply() throws Exception {
        String postId = new JSONObject(SignJobSupport.checkIn(PrefUtil.getAuthorization(app), "v1", "coffee time"))
                .getString("post_id");
        SignJobSupport.createAccount("bob", "pw");
        // A comment from another account puts a comment row at position 1, below the post.
        ActivityUtil.getAgent(app).doStatusesComment(new Authorization("bob", "pw"), postId, "see you there");
        CmmentNewActivity detail = Robolectric.buildActivity(CmmentNewActivity.class,
                new Intent(app, CmmentNewActivity.class).putExtra("post_id", postId)).setup().get();
        settle();
        EditText reply = detail.findViewById(R.id.edit_reply);
        // Text typed before the long press; the final assertion checks it is still there after the
        // dialog opens.
        reply.setText("half typed");

        // bob's comment scrolled into view, pressed past the long-press timeout, then released
        ListView list = detail.findViewById(R.id.list_view_comment);
        // setSelection(1) scrolls so the comment row is laid out and can be touched.
        list.setSelection(1);
        settle();
        // getChildAt counts only laid-out rows, so the adapter position is offset by the first
        // visible one; if position 1 is first visible, this is child 0.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        // Touches the row's centre, so the point is well inside its bounds.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock 200 ms past the long-press timeout, so the long-press check
        // posted on ACTION_DOWN fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The release reuses the same down time, so the list treats it as the end of the same
        // gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();

        // The long press opens a dialog whose list offers three options.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        assertEquals("half typed", reply.getText().toString());
    }
}
