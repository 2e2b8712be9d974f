/*
 * Drives the app under Robolectric as the Android host would. It starts the welcome activity,
 * moves the main looper's clock so the welcome screen starts its successor, and builds that
 * successor from the captured intent. The server is chosen through the
 * DuEyeApplication.SERVER_PROPERTY system property: useServer sets it once for the whole JVM,
 * while answerAll sets it for a while and puts the old value back on close. The other helpers read
 * results back out, as a text dump of visible views, a PNG of the window, or a callback that
 * collects feature answers into a list. HostCamera shares its picture through a static field, so a
 * test sets it before the app takes a picture.
 */
package com.baidu.liteduapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.liteduapp.activities.WelcomeActivity;
import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.FeatureResult;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * Test helper that does the host's part: starts the launcher activity, lets the welcome
 * animation run, and starts the screen it opens.
 */
public class AppRunner {

    /** The host's camera: Robolectric's gives an empty JPEG; this one gives the test's picture. */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        /**
         * Static, so one picture serves every camera shadow, and nothing here clears it between
         * tests.
         */
        public static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The picture goes straight to the JPEG callback, synchronously inside takePicture;
            // the shutter and raw callbacks are never called.
            jpeg.onPictureTaken(picture, null);
        }
    }
    /**
     * Created at most once: the null check below is the only place it is set, and it is never
     * reset.
     */
    private static standin.StandInServer server;

    /** Starts the server stand-in once and points the app at it (the duapp.server setting). */
    public static standin.StandInServer useServer() {
        if (server == null) {
            try {
                server = standin.StandInServer.start(0);
            } catch (Exception e) {
                // Any start failure becomes an AssertionError, so the calling test fails at once
                // instead of running with no server.
                throw new AssertionError(e);
            }
            // Set only on the first start; a later answerAll restores whatever it found, which is
            // this value.
            System.setProperty(DuEyeApplication.SERVER_PROPERTY, server.getBaseUrl());
        }
        return server;
    }

    /**
     * Points the app at a server of its own on this machine that answers every request with the
     * given JSON, until closed; closing points the app back where it was.
     */
    public static AutoCloseable answerAll(String json) throws IOException {
        // Bound to loopback on port 0, so the system picks a free port, which is read back below;
        // a backlog of 0 means the system default.
        HttpServer only = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path under / gets the same body with status 200, whatever the method or request.
        only.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is the UTF-8 byte count, not the char count, so JSON with non-ASCII text
            // is framed correctly.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        only.start();
        // Read before it is overwritten so that the closer can put it back.
        String before = System.getProperty(DuEyeApplication.SERVER_PROPERTY);
        System.setProperty(DuEyeApplication.SERVER_PROPERTY, "http://"
                + only.getAddress().getAddress().getHostAddress() + ":" + only.getAddress().getPort());
        // The closer restores the property first, then stops the server with no grace delay;
        // FriendsTest uses it in try-with-resources.
        return () -> {
            System.setProperty(DuEyeApplication.SERVER_PROPERTY, before);
            only.stop(0);
        };
    }

    /**
     * Returns the activity the welcome screen started, not the welcome activity itself.
     */
    public static Activity startApp() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Any welcome task delayed by up to three seconds of looper time runs here; a longer delay
        // would leave no started intent to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Read before the finishing check, which only confirms that the welcome screen finished,
        // not that it started anything.
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        if (!welcome.get().isFinishing()) {
            throw new AssertionError("welcome screen did not finish");
        }
        return start(next);
    }

    /** Starts the activity that intent names, as the host would. */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through its lifecycle to visible, with this intent as its
            // own.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the tasks the activity posted while starting, so its views are filled before
            // the caller reads them.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts and content descriptions of the screen, one view a line. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("Screen " + activity.getClass().getSimpleName() + ":\n");
        describe(activity.getWindow().getDecorView(), sb, "  ");
        return sb.toString();
    }

    /**
     * Every listed view gets the same indent, so the output is flat rather than a tree; a view
     * that is not VISIBLE hides its whole subtree.
     */
    private static void describe(View view, StringBuilder sb, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence desc = view.getContentDescription();
        // A view is listed only if it has non-empty text or any content description, even an empty
        // one.
        if ((text != null && text.length() > 0) || desc != null) {
            sb.append(indent).append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                // Newlines become spaces so each view stays on one line: a two-line label "A\nB"
                // is written as "A B".
                sb.append(" \"").append(text.toString().replace("\n", " ")).append('"');
            }
            if (desc != null) {
                sb.append(" [").append(desc.toString().replace("\n", " ")).append(']');
            }
            sb.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), sb, indent);
            }
        }
    }

    /** Draws the screen into target/screenshots/name. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out width and height, so the activity must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A path relative to the working directory; the mkdirs result is ignored, since an
        // existing directory also works.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new File(dir, name).getAbsolutePath());
    }

    /** A feature callback that adds each answer to the list: the result's text, or "error " and the message. */
    public static OnResultCallback reportTo(List<String> reported) {
        return new OnResultCallback() {
            @Override
            public void onResult(FeatureResult result, FeatureProcessParams param) {
                // Only content is recorded; the other fields of the result are dropped.
                reported.add(result.content);
            }

            @Override
            public void onError(int code, String msg, FeatureProcessParams param) {
                // The code is dropped: an error with message timeout is recorded as "error
                // timeout".
                reported.add("error " + msg);
            }
        };
    }
}
