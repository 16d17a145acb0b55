package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.api.CommentsRequest;
import com.taldenix.android.nativeapp.commons.api.StatusAddRequest;
import com.taldenix.android.nativeapp.model.Comment;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** Job 13: a post's detail page, opened by its id, takes a comment and shows it under the post. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailJobTest {

    private ApiServer server;
    private Context app;

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = ApiServer.start();
        System.setProperty("taldenix.api.host", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        String created = ActivityUtil.getAgent(app).doAccountCreate("ann@example.org", "ann", "secret", "", "", "");
        PrefUtil.saveAccount(app, "ann", "secret", new JSONObject(created).getString("id"), "");
    }

    @After
    public void stopServer() {
        System.clearProperty("taldenix.api.host");
        server.stop();
    }

    private String checkIn(String body) throws Exception {
        ApiAgentHelper helper = ActivityUtil.getAgentHelper(app);
        ApiResponse<FeedBack> response = helper.requestApi(new StatusAddRequest("checkin", body, "v1",
                null, null, "31.2401", "121.4905", "", null, APIAgent.PRIVACY_SETTING.PUBLIC, "", null));
        helper.call();
        return response.getResponse().getPostId();
    }

    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void commentOnAPostOpenedByItsId() throws Exception {
        String postId = checkIn("coffee time");
        CmmentNewActivity detail = Robolectric.buildActivity(CmmentNewActivity.class,
                new Intent(app, CmmentNewActivity.class).putExtra("post_id", postId)).setup().get();
        settle();

        ListView list = detail.findViewById(R.id.list_view_comment);
        TextView postBody = list.findViewById(R.id.text_post_body);
        assertEquals("coffee time", postBody.getText().toString());

        ((EditText) detail.findViewById(R.id.edit_reply)).setText("nice place");
        detail.findViewById(R.id.button_send).performClick();
        settle();

        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("ann\u00a0\u00a0\u00a0nice place",
                ((TextView) row.findViewById(R.id.text_post_body)).getText().toString());
        ApiAgentHelper helper = ActivityUtil.getAgentHelper(app);
        ApiResponse<List<Comment>> stored = helper.requestApi(new CommentsRequest(postId, ""));
        helper.call();
        assertEquals("nice place", stored.getResponse().get(0).getPostBody());
    }
}
