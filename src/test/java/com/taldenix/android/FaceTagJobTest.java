/*
 * Runs end-to-end Robolectric checks of photo face tagging against a local ApiServer that is
 * started before each test and stopped after it. Setup signs in one account, then creates a second
 * account and befriends it. postPhoto uploads a JPEG and posts it as a check-in. cachedPhoto
 * requests the large image and waits until the app's RemoteResourceManager holds it, which the tag
 * screens rely on. The first test tags the friend through the tagger and picker screens, shows the
 * result on the tag page, and saves again. The second test adds a tag through the API, switches
 * the stored account to the friend, and accepts the tag from its notification.
 */
package com.taldenix.android;

import static com.taldenix.android.SignJobSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.api.StatusAddRequest;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.FaceRectSet;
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

import java.util.List;

/** Tag a friend on one's photo, then see the tag on the photo's tag page. */
@RunWith(RobolectricTestRunner.class)
public class FaceTagJobTest {

    /**
     * Created fresh in signIn and stopped in stopServer, so no test sees another's accounts,
     * photos or tags.
     */
    private ApiServer server;
    private Context app;
    /**
     * The app's own agent, used here to call the server directly for setup and for checking what
     * the screens saved.
     */
    private APIAgent agent;
    /**
     * Kept for the tag JSON's source_id, the account switch and the tagged-photo lookup in the
     * second test.
     */
    private String bobId;

    @Before
    public void signIn() throws Exception {
        // Makes AsyncTasks run inline on the calling thread, so server calls the screens start
        // have finished before settle() returns and the assertions read their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = SignJobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        agent = ActivityUtil.getAgent(app);
        // Every later PrefUtil.getAuthorization call acts as this account, until the second test
        // switches it with saveAccount.
        SignJobSupport.signedIn("ann", "secret");
        bobId = SignJobSupport.createAccount("bob", "pw");
        SignJobSupport.befriend("bob", bobId);
    }

    @After
    public void stopServer() {
        SignJobSupport.stopServer(server);
    }

    /** Ann posts a photo check-in; returns the photo's id. */
    private String postPhoto() throws Exception {
        Authorization auth = PrefUtil.getAuthorization(app);
        // Upload is two calls: doPreUploadPhotoUrl's JSON gives the "url" the 400-size JPEG is
        // sent to, and that reply carries the "token" for the check-in and the "id" returned to
        // the caller.
        JSONObject uploaded = new JSONObject(agent.doPreUploadPhoto(auth,
                new JSONObject(agent.doPreUploadPhotoUrl(auth)).getString("url"), SignJobSupport.jpeg(400)));
        ApiAgentHelper helper = ActivityUtil.getAgentHelper(app);
        // The check-in uses venue "v1" at the same coordinates the map tests read back for that
        // venue, and it is public, so the photo is a normal post.
        helper.requestApi(new StatusAddRequest("checkin", "with friends", "v1", null, null,
                "31.2401", "121.4905", uploaded.getString("token"), null,
                APIAgent.PRIVACY_SETTING.PUBLIC, "", null));
        // Nothing reaches the server until call(); without it the photo has an id but belongs to
        // no post.
        helper.call();
        return uploaded.getString("id");
    }

    /** The large photo's address as the screens build it, once it is in the image cache. */
    private Uri cachedPhoto(String photoId) throws Exception {
        // The address must match the screens' character for character, because it is both the
        // cache key checked below and the "server_existing_photo" extra the tag screens read.
        Uri uri = Uri.parse(server.baseUrl() + "/photos/" + photoId + ".jpg?size="
                + ViewUtil.getBigImageSize(app) + "&style=1");
        RemoteResourceManager cache = ((TaldeNixApplication) app).getRemoteResourceManager();
        cache.request(uri);
        // At most 400 polls of 50 ms, so about 20 seconds; the uri is returned even if the image
        // never arrives, and the failure then shows up in a later assertion.
        for (int i = 0; i < 400 && !cache.exists(uri); i++) {
            Thread.sleep(50);
        }
        return uri;
    }

    @Test
    public void tagAFriendOnAPhotoAndSeeHimOnItsTagPage() throws Exception {
        String photoId = postPhoto();
        // the post page opens the tagger once the large photo is in the cache
        Uri uri = cachedPhoto(photoId);
        // The same extras the post page passes: no "with" list, opened from a story, and the photo
        // by server id and cached address.
        Intent tagIntent = new Intent(app, ImageTagFacesActivity.class).putExtra("has_with", false)
                .putExtra("is_from", "story").putExtra("server_existing_photo_id", photoId)
                .putExtra("server_existing_photo", uri);
        ImageTagFacesActivity tagger = Robolectric.buildActivity(ImageTagFacesActivity.class, tagIntent)
                .setup().get();
        settle();

        // a tap on the photo draws a box and opens the friend picker
        View photo = tagger.findViewById(R.id.image_preview);
        // Half of width_dimen is used for both x and y, so a 320-pixel dimension taps at (160,
        // 160), inside the preview.
        float centre = app.getResources().getDimension(R.dimen.width_dimen) / 2;
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent; the picker start asserted next shows that this alone makes
        // the screen place a box.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, centre, centre, 0));
        // This intent is also the request that receiveResult below answers.
        Intent pick = shadowOf(tagger).getNextStartedActivityForResult().intent;
        assertEquals(AddTagFriendActivity.class.getName(), pick.getComponent().getClassName());

        // A fresh picker is built from that intent, because Robolectric records the start but does
        // not launch the screen.
        AddTagFriendActivity picker = Robolectric.buildActivity(AddTagFriendActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.edit_search)).setText("bob");
        settle();
        ListView friends = picker.findViewById(R.id.list_view_user);
        // Position 1 of the filtered list is clicked; the picker finishing shows the choice was
        // taken.
        friends.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        // Hands the picker's result back to the tagger by hand, as the system would after the
        // picker finishes.
        shadowOf(tagger).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        tagger.findViewById(R.id.imageprocess_confirm).performClick();
        // The negative button of the confirm dialog is the one pressed here; the success toast and
        // the finishing tagger that follow show this path saves the tags.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(app.getString(R.string.tagging_procedure_success), ShadowToast.getTextOfLatestToast());
        assertTrue(tagger.isFinishing());

        // the post page hands the photo's tags to the tag page, which lists bob
        List<FaceRect> tags = JsonUtil.toFaceRectList(agent.getTaggedUserByPhotoId(
                PrefUtil.getAuthorization(app), photoId, PrefUtil.getUserId(app)));
        // The server's tags are wrapped in a FaceRectSet and passed as "tag_faces", as the post
        // page does.
        FaceRectSet set = new FaceRectSet();
        set.setFaceRects(tags);
        ImageTagFacesShowActivity show = Robolectric.buildActivity(ImageTagFacesShowActivity.class,
                new Intent(app, ImageTagFacesShowActivity.class).putExtra("tag_faces", set)
                        .putExtra("server_existing_photo", uri)
                        .putExtra("server_existing_photo_id", photoId)).setup().get();
        ListView tagged = show.findViewById(R.id.user_list_view);
        // Footer rows are subtracted, leaving two rows, and row 1 is checked to be the tagged
        // friend.
        assertEquals(2, tagged.getAdapter().getCount() - tagged.getFooterViewsCount());
        View row = tagged.getAdapter().getView(1, null, tagged);
        assertEquals("bob", ((TextView) row.findViewById(R.id.text_user_name)).getText().toString());

        // saving the tags again from the tag page keeps bob tagged once
        show.findViewById(R.id.do_tag_procedure_btn).performClick();
        // The tag page's button starts the tagger again; that recorded intent is built into a new
        // tagger and confirmed the same way.
        ImageTagFacesActivity again = Robolectric.buildActivity(ImageTagFacesActivity.class,
                shadowOf(show).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.imageprocess_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // Still exactly one tag, so saving existing tags again does not add a duplicate.
        assertEquals(1, JsonUtil.toFaceRectList(agent.getTaggedUserByPhotoId(
                PrefUtil.getAuthorization(app), photoId, PrefUtil.getUserId(app))).size());
    }

    @Test
    public void theTaggedFriendAcceptsTheTagFromHisNotification() throws Exception {
        String photoId = postPhoto();
        // Adds the tag straight through the API: one box with corners at 0.3 and 0.6 of the
        // photo's size, naming bobId as source_id.
        agent.addTagOnPhoto(PrefUtil.getAuthorization(app), photoId,
                "[{\"p1\":\"0.3,0.3\",\"p2\":\"0.6,0.6\",\"source_id\":\"" + bobId
                        + "\",\"target\":\"taldenix\"}]", 0);
        // From here the stored account is bob, so the notification fetch and the accept run as the
        // tagged friend.
        PrefUtil.saveAccount(app, "bob", "pw", bobId, "");
        // The returned uri is not needed; the call only makes sure the photo is cached before the
        // request screen opens.
        cachedPhoto(photoId);

        // the tag request notification, as the notifications screen opens it
        JSONObject notification = new JSONObject(agent.doNotificationGet(PrefUtil.getAuthorization(app),
                1, 20, 2, null)).getJSONArray("items").getJSONObject(0);
        // The first notification must be the tag request; its link value is the photo id passed as
        // "pid".
        assertEquals("tag_req", notification.getJSONObject("link").getString("type"));
        TagMeRequestActivity request = Robolectric.buildActivity(TagMeRequestActivity.class,
                new Intent(app, TagMeRequestActivity.class)
                        .putExtra("id_notifications", notification.getString("id"))
                        .putExtra("pid", notification.getJSONObject("link").getString("value")))
                .setup().get();
        settle();
        // The request screen names the account that made the tag.
        assertEquals("ann", ((TextView) request.findViewById(R.id.text_user_name)).getText().toString());
        View yes = request.findViewById(R.id.yes_me);
        assertEquals(View.VISIBLE, yes.getVisibility());

        yes.performClick();
        settle();
        assertEquals(app.getString(R.string.tag_request_accept), ShadowToast.getTextOfLatestToast());
        // The screen reports RESULT_OK and returns the notification id, so its caller can tell
        // which notification was handled.
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        assertEquals(notification.getString("id"),
                shadowOf(request).getResultIntent().getStringExtra("id_notifications"));
        // the photo is now among bob's tagged photos
        assertEquals(1, new JSONObject(agent.doTaggedPhotoUser(PrefUtil.getAuthorization(app), bobId, 1, 20))
                .getJSONArray("items").length());
    }
}
