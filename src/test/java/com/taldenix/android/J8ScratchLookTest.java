package com.taldenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.taldenix.android.autoupdate.UpdateDialog;
import com.taldenix.android.server.ApiServer;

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
public class J8ScratchLookTest {
    static void save(View v, String name) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/j8-look/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void look() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ApiServer server = SignJobSupport.startServer();
        SignJobSupport.signedIn("ann", "secret");
        Activity a = Robolectric.buildActivity(PrefNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(a.getWindow().getDecorView(), "pref");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UpdateDialog.class).putExtra("detail", "Faster feed and a new camera");
        save(Robolectric.buildActivity(UpdateDialog.class, i).setup().get().getWindow().getDecorView(), "update");
        save(Robolectric.buildActivity(UserFeedbackActivity.class).setup().get().getWindow().getDecorView(), "feedback");
        Activity s = Robolectric.buildActivity(SyncActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(s.getWindow().getDecorView(), "sync");
        SignJobSupport.stopServer(server);
    }
}
