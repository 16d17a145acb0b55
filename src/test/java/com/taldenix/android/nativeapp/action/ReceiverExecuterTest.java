package com.taldenix.android.nativeapp.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.taldenix.android.FollowFriendsActivity;
import com.taldenix.android.nativeapp.constant.IntentAction;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * FollowFriendsActivity marks onRefreshFriendList for REFRESH_USER_FRIEND_LIST; the handler marks
 * the friend list stale by zeroing updateTimestamp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiverExecuterTest {

    private Application app;
    private FollowFriendsActivity activity;
    private Field updateTimestamp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(FollowFriendsActivity.class).get();
        updateTimestamp = FollowFriendsActivity.class.getDeclaredField("updateTimestamp");
        updateTimestamp.setAccessible(true);
        updateTimestamp.setLong(activity, 12345L);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void markedActionReachesTheMarkedMethod() throws Exception {
        new ReceiverExecuter(app, activity);

        broadcast(IntentAction.REFRESH_USER_FRIEND_LIST);

        assertEquals(0L, updateTimestamp.getLong(activity));
    }

    @Test
    public void otherActionsAndReleasedExecutersReachNothing() throws Exception {
        ReceiverExecuter executer = new ReceiverExecuter(app, activity);

        broadcast(IntentAction.REFRESH_TAB);
        assertEquals(12345L, updateTimestamp.getLong(activity));

        executer.release();
        broadcast(IntentAction.REFRESH_USER_FRIEND_LIST);
        assertEquals(12345L, updateTimestamp.getLong(activity));
    }
}
