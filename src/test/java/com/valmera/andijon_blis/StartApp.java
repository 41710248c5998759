/*
 * Follows the app from Splash until it reaches a screen that stays put for three seconds, while a
 * local HTTP server on port 80 answers its calls until the finally block stops it. start advances
 * the main looper, grants requested permissions and builds each activity the app starts. collect
 * then gathers the visible texts of the final screen, which is also drawn into a PNG.
 */
package com.valmera.andijon_blis;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;

import dealer.DealerServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the dealer stand-in and launches Splash under Robolectric, which
 * plays the host: it creates each activity the app starts and grants the permissions it asks for.
 * Prints the screen where the app comes to rest and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        DealerServer server = new DealerServer(Path.of("stubs/seed.txt")).start(80);
        try {
            Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
            // quiet goes back to 0 on each activity switch, so the loop ends only after thirty 100
            // ms rounds in a row with no new activity.
            for (long quiet = 0; quiet < 3000; quiet += 100) {
                // idleFor runs the main looper's tasks that fall due within 100 ms of its clock;
                // the real sleep lets background threads make progress in real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                if (asked != null) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // An intent without a component is the permission request, answered just above.
                if (next != null && next.getComponent() != null) {
                    // The new activity is built from the started intent, so it keeps that intent's
                    // extras, and it replaces the activity that is watched and finally captured.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(type, next).setup().get();
                    quiet = 0;
                }
            }
            View screen = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collect(screen, texts);
            System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
            // The bitmap takes the size of the laid-out decor view; createBitmap throws if that
            // width or height is zero.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and adds each visible TextView's text, or its hint in brackets
     * when the text is empty. A view that is not VISIBLE drops its whole subtree. Buttons and
     * EditTexts are collected too, since they are TextViews.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            texts.append(" | ").append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
