package com.taldenix.android;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.taldenix.android.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does: the API stand-in runs and the app is pointed at it, the
 * manifest's launcher activity is started and left to route, and the screen it routes to is
 * printed and saved as target/start-screen.png.
 *
 *     mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is stopped in the finally block, so it is shut down even when starting the
        // launcher or the routing assertion throws.
        ApiServer server = SignJobSupport.startServer();
        try {
            System.out.println("API stand-in: " + server.baseUrl());
            Intent launch = SignJobSupport.launcherIntent();
            System.out.println("Launcher activity: " + launch.getComponent().getClassName());
            Activity launcher = SignJobSupport.start(launch);

            // The launcher activity only routes, so it is not saved. The screen saved is the
            // activity it started, which has to be started by hand.
            Intent next = SignJobSupport.nextStarted(launcher);
            assertNotNull("the launcher activity did not route", next);
            File png = save(SignJobSupport.start(next), "target/start-screen.png");
            System.out.println("Screen shown: " + next.getComponent().getClassName());
            System.out.println("Saved: " + png.getAbsolutePath());
        } finally {
            SignJobSupport.stopServer(server);
        }
    }

    private static File save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480x800 whatever its content wants, so the PNG
        // always has that size.
        int width = 480, height = 800;
        for (int pass = 0; pass < 2; pass++) { // a pager adds its pages during the first pass
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        // This creates target/ on a first run. The path must name a parent directory, or
        // getParentFile() returns null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
