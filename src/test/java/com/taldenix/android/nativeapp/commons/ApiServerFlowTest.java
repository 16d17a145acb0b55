package com.taldenix.android.nativeapp.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.taldenix.android.nativeapp.commons.api.StatusAddRequest;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.NetwrokData;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.server.ApiServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Sign up, sign in, venue search, check-in and feed through APIAgent and JsonUtil against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerFlowTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty("taldenix.api.host", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("taldenix.api.host");
        server.stop();
    }

    private static APIAgent agent() {
        return new APIAgent("android", null, "en", 7);
    }

    private static String nearbySearch(double lat, double lon, String q) throws Exception {
        return JsonUtil.locationSearchJsonString(lat, lon, "shanghai", q, 0f,
                new NetwrokData.CellInfo(), null, 1);
    }

    @Test
    public void signUpSignInSearchCheckInAndSeeItInTheFeed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // sign up, as SignUpNewActivity does
        User created = JsonUtil.toUser(agent().doAccountCreate("ann@site.example", "ann", "pw1",
                "shanghai", "31.2401", "121.4905"));
        assertTrue(created.isIs_new());
        assertEquals("ann", created.getNick());

        // sign in, as SignInBaseTask does
        JSONArray signIn = JsonUtil.toMultiapiResultJsonArray(agent().doMultiapi("ann", "pw1",
                JsonUtil.signInJsonString(7)));
        User user = JsonUtil.toUser(signIn.getString(0));
        assertEquals(created.getId(), user.getId());
        assertEquals(0, JsonUtil.toUserFriendsNew(signIn.getString(1)).getItemsNum());
        PrefUtil.saveAccount(context, "ann", "pw1", user.getId(), user.getCity());
        Authorization auth = PrefUtil.getAuthorization(context);

        // venue search near a point, as PlaceActivity does: nearest first
        List<Venue> venues = JsonUtil.toVenueSet(JsonUtil.toMultiapiResultJsonArray(
                agent().doMultiapi(auth, nearbySearch(31.2358, 121.4823, null))).getString(0))
                .getVenueList();
        assertEquals("Lanzhou Noodle House", venues.get(0).getName());
        Venue cafe = JsonUtil.toVenueSet(JsonUtil.toMultiapiResultJsonArray(
                agent().doMultiapi(auth, nearbySearch(31.2358, 121.4823, "coffee"))).getString(0))
                .getVenueList().get(0);
        assertEquals("Bund Beans Coffee", cafe.getName());

        // check in, as CheckInActivity does
        ApiAgentHelper helper = ActivityUtil.getAgentHelper(context);
        ApiResponse<FeedBack> response = helper.requestApi(new StatusAddRequest("checkin",
                "coffee time", cafe.getGuid(), null, null, "31.2401", "121.4905", "", null,
                APIAgent.PRIVACY_SETTING.PUBLIC, "", null));
        helper.call();
        FeedBack feedBack = response.getResponse();
        assertNotNull(feedBack.getPostId());
        assertTrue(feedBack.isBecomeMayor());
        assertFalse(feedBack.getPoints().isEmpty());
        assertEquals(cafe.getGuid(), feedBack.getLocation().getGuid());

        // the feed now shows it, as FeedActivityNew loads it
        EventsList feed = JsonUtil.toEventsList(agent().doV1EventLists(auth, 0, 20, null, null,
                1, 1, 0), true);
        assertEquals(1, feed.getItems().size());
        EventsList.Event event = feed.getItems().get(0);
        assertEquals(feedBack.getPostId(), event.getId());
        assertEquals("checkin", event.getType());
        assertEquals("coffee time", event.getBody());
        assertEquals(cafe.getGuid(), event.getLocation().getGuid());
        assertEquals(user.getId(), event.getUser().getId());
    }

    @Test
    public void wrongPasswordAndUnknownVenueTakeTheErrorPaths() throws Exception {
        agent().doAccountCreate(null, "bob", "secret", "shanghai", "31.23", "121.47");

        try {
            agent().doMultiapi("bob", "wrong", JsonUtil.signInJsonString(7));
            fail();
        } catch (Exception e) {
            assertEquals(Response.HTTP_UNAUTHORIZED,
                    ResponseMessage.getErrorResponseMessage(e).getResponse());
        }
        try {
            agent().doVenueShow(new Authorization("bob", "secret"), "no-such-venue");
            fail();
        } catch (Exception e) {
            ResponseMessage message = ResponseMessage.getErrorResponseMessage(e);
            assertEquals(Response.HTTP_NOT_FOUND, message.getResponse());
            assertEquals("no such venue", message.getErrorMessage());
        }
    }
}
