package com.selnolix.safe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: runs the app in Robolectric against the server stand-in, launching
 * the manifest's launcher activity; prints the texts on its screen and writes a screenshot under
 * target/screenshots.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is read from the launch intent, so a manifest change of launcher is
        // followed.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent gives the activity a real launch's action and category;
        // setup() brings it to resumed and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName() + " (server " + System.getProperty("api.base.url") + ")");
        for (String text : texts(root)) {
            System.out.println(text);
        }
        // Only the latest dialog is printed, and only while still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                System.out.println(text);
            }
        }
        // Sized to the laid-out decor view; the NATIVE graphics mode makes draw() render real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
