package com.taldenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.api.StatusAddRequest;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.server.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J4RenderTmp {
    @Test
    public void render() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ApiServer server = ApiServer.start();
        System.setProperty("taldenix.api.host", server.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        String created = ActivityUtil.getAgent(app).doAccountCreate("ann@example.org", "ann", "secret", "", "", "");
        PrefUtil.saveAccount(app, "ann", "secret", new JSONObject(created).getString("id"), "");
        ApiAgentHelper helper = ActivityUtil.getAgentHelper(app);
        ApiResponse<FeedBack> posted = helper.requestApi(new StatusAddRequest("checkin", "coffee time", "v1",
                null, null, "31.2401", "121.4905", "", null, APIAgent.PRIVACY_SETTING.PUBLIC, "", null));
        helper.call();
        ActivityUtil.getAgent(app).doStatusesComment(PrefUtil.getAuthorization(app), posted.getResponse().getPostId(), "nice place");
        ActivityUtil.getAgent(app).doLbsTip(PrefUtil.getAuthorization(app), "v1", "Ask for the window seats, the river view is lovely", null, null);
        save(Robolectric.buildActivity(CmmentNewActivity.class, new Intent(app, CmmentNewActivity.class)
                .putExtra("post_id", posted.getResponse().getPostId())).setup().get(), "/tmp/j4-comment.png");
        VenueSummaryActivity s = Robolectric.buildActivity(VenueSummaryActivity.class, new Intent(app, VenueSummaryActivity.class)
                .putExtra("guid", "v1").putExtra("venue_name", "Bund Beans Coffee")).setup().get();
        save(s, "/tmp/j4-venue.png");
        s.findViewById(R.id.venue_info).performClick();
        save(Robolectric.buildActivity(VenueOtherInfoActivity.class, shadowOf(s).getNextStartedActivity()).setup().get(), "/tmp/j4-info.png");
        s.findViewById(R.id.tip_layout).performClick();
        save(Robolectric.buildActivity(VenueTipActivity.class, shadowOf(s).getNextStartedActivity()).setup().get(), "/tmp/j4-tips.png");
        server.stop();
    }

    private static void save(Activity activity, String path) throws Exception {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
