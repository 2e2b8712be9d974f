/*
 * Checks recognition from the main screen end to end. start brings up the app with the test server
 * and creates and sizes the camera preview surface itself. choose picks a feature in the grid.
 * recognise loads a JPEG into the shadow camera, taps a trigger view and waits until the result
 * text is not empty. photo builds each picture, so every test controls the colour or text the
 * server sees. Other checks read speech and network log lines through ShadowLog, plus the
 * clipboard, dialogs, toasts and stored settings. waitFor idles the main looper and sleeps,
 * because results come back on other threads.
 */
package com.baidu.liteduapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.general.GeneralFeature;
import com.baidu.liteduapp.util.AppSettings;
import com.baidu.liteduapp.views.CameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 2 and 4-11: recognition from the main screen, through the server stand-in. The test does
 * the host's part: it creates the preview's surface (which opens the camera and hands it to
 * FeatureManager) and gives the camera the picture it takes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN", shadows = AppRunner.HostCamera.class)
public class RecognitionTest {

    /** A photo as the sensor gives it: the app turns it by 90 degrees. */
    static byte[] photo(int colour, String text) {
        // Draws a 900×300 landscape frame in one colour, with optional text on baseline 190 at
        // size 100. It is then rotated by -90 degrees into a 300×900 bitmap and JPEG-encoded at
        // quality 90, the orientation the class comment gives for the sensor.
        Bitmap b = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(100);
        new Canvas(b).drawText(text, 40, 190, paint);
        Matrix m = new Matrix();
        m.postRotate(-90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(b, 0, 0, 900, 300, m, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The server is chosen before the app starts. surfaceCreated comes before surfaceChanged, the
     * order a real surface reports them in. A width of 720 and height of 1280 give a portrait
     * preview size.
     */
    static Activity start() {
        AppRunner.useServer();
        Activity main = AppRunner.startApp();
        CameraPreview preview = main.findViewById(R.id.preview);
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 720, 1280);
        return main;
    }

    /** A user taps the feature in the grid. */
    static void choose(Activity main, int position) {
        // Passes the child at that position as the view and the position as both position and id,
        // so the click arrives as if the user had tapped that cell.
        GridView grid = main.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Gives the condition up to 750 rounds of idle plus 20 ms, about 15 s. On timeout it returns
     * quietly, so callers must assert afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Points the camera at the picture, taps the view and waits for the result text. */
    static String recognise(Activity main, int viewId, byte[] picture) throws InterruptedException {
        // The picture is a static field on the shadow camera, so it must be set before the tap
        // that takes it.
        AppRunner.HostCamera.picture = picture;
        TextView result = main.findViewById(R.id.text_result);
        main.findViewById(viewId).performClick();
        // The wait ends at the first non-empty result text, so a text still on screen from an
        // earlier call would end it at once.
        waitFor(() -> result.getText().length() > 0);
        return result.getText().toString();
    }

    /** Waits for the app to log text under tag (what TtsManager hands its engine, what ApiClient sends). */
    static void assertLogged(String tag, String text) throws InterruptedException {
        // Matches by substring over every line logged under the tag so far, so lines logged
        // earlier in the same test also count.
        BooleanSupplier logged = () -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
        waitFor(logged);
        assertTrue(tag + ": " + text, logged.getAsBoolean());
    }

    /**
     * Feature 0 is general recognition. A plain coloured photo gives a colour name with a trailing
     * comma and space. The copy button appears, and the same text is handed to speech and reported
     * by the API client. describe and the screenshot only produce output for a person reading the
     * run.
     */
    @Test
    public void generalRecognitionShowsSpeaksAndRecordsTheResult() throws Exception {
        Activity main = start();
        choose(main, 0);
        assertEquals("红色物体, ", recognise(main, R.id.recog, photo(0xFFD02020, "")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_copy_to_clipboard).getVisibility());
        assertLogged("TtsManager", "baidu tts : 红色物体, ");
        assertLogged("ApiClient", "result=红色物体, ");
        System.out.println(AppRunner.describe(main));
        AppRunner.screenshot(main, "general.png");
    }

    /**
     * A black photo yields no result: the no-result message fills the result view and the copy
     * button stays gone.
     */
    @Test
    public void generalRecognitionWithoutWordsIsAnError() throws Exception {
        Activity main = start();
        choose(main, 0);
        assertEquals("没有识别出结果", recognise(main, R.id.recog, photo(Color.BLACK, "")));
        assertEquals(View.GONE, main.findViewById(R.id.text_copy_to_clipboard).getVisibility());
    }

    /**
     * Feature 2 is money, and the trigger's description names it. Three photo colours give two
     * note names and then the no-result message, so the grid choice holds across repeated taps.
     */
    @Test
    public void moneyChosenInTheGridNamesTheNote() throws Exception {
        Activity main = start();
        choose(main, 2);
        assertEquals("执行钱币\n识别", main.findViewById(R.id.recog).getContentDescription().toString());
        assertEquals("100元", recognise(main, R.id.recog, photo(0xFFD02020, "")));
        assertEquals("五毛", recognise(main, R.id.recog, photo(0xFF20C0C0, "")));
        assertEquals("没有识别出结果", recognise(main, R.id.recog, photo(Color.GRAY, "")));
    }

    /**
     * Feature 3 reads back the text drawn onto the photo.
     */
    @Test
    public void ocrReadsTheText() throws Exception {
        Activity main = start();
        choose(main, 3);
        assertEquals("HELLO WORLD", recognise(main, R.id.recog, photo(Color.WHITE, "HELLO WORLD")));
    }

    /**
     * Tapping the small captured image opens a dialog that repeats the result text and shows the
     * photo.
     */
    @Test
    public void resultDialogShowsPhotoAndText() throws Exception {
        Activity main = start();
        choose(main, 0);
        String text = recognise(main, R.id.recog, photo(0xFF2020D0, ""));
        main.findViewById(R.id.image_capture_bottom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.text_result)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.image_capture)).getDrawable());
    }

    @Test
    public void copyPutsTheResultOnTheClipboard() throws Exception {
        Activity main = start();
        choose(main, 0);
        String text = recognise(main, R.id.recog, photo(0xFF20D020, ""));
        main.findViewById(R.id.text_copy_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each tap moves the flash through on, off and auto, then back to on. The description names
     * the mode, and the camera parameters hold the matching mode. The stored value is (i + 1) % 3,
     * so taps one to four store 1, 2, 0 and 1. A second start then restores on from the stored
     * value.
     */
    @Test
    public void flashlightCyclesAndIsKept() throws Exception {
        Activity main = start();
        String[] modes = {"on", "off", "auto", "on"};
        String[] names = {"闪光灯打开", "闪光灯关闭", "闪光灯自动", "闪光灯打开"};
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.switch_flashlight).performClick();
            assertFlash(main, names[i], modes[i]);
            // A fresh local per round, effectively final, so that the lambda can capture it.
            int mode = (i + 1) % 3;
            waitFor(() -> AppSettings.getFlashLightMode(main) == mode);
            assertEquals(mode, AppSettings.getFlashLightMode(main));
        }
        assertFlash(start(), "闪光灯打开", "on");
    }

    static void assertFlash(Activity main, String name, String mode) {
        assertEquals(name, main.findViewById(R.id.switch_flashlight).getContentDescription().toString());
        // Reads the preview's private camera field by reflection to see the parameters actually
        // set on it.
        Camera camera = ReflectionHelpers.getField(main.findViewById(R.id.preview), "camera");
        assertEquals(mode, camera.getParameters().getFlashMode());
    }

    /**
     * The tap guide shows on first use, and tapping it starts recognition itself. Once hidden, the
     * stored flag keeps it hidden on the next start.
     */
    @Test
    public void tapGuideShowsOnceAndStartsRecognition() throws Exception {
        Activity main = start();
        choose(main, 0);
        View guide = main.findViewById(R.id.guide_tap);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals("红色物体, ", recognise(main, R.id.guide_tap, photo(0xFFD02020, "")));
        assertEquals(View.GONE, guide.getVisibility());
        waitFor(() -> AppSettings.isGuideTapShown(main));
        assertEquals(View.GONE, start().findViewById(R.id.guide_tap).getVisibility());
    }

    /**
     * Two requests are started back to back, and only the second photo's result may reach the
     * screen. The watcher records every non-empty text. Waiting for two checkRequestId log lines
     * lets the first request come back and be dropped before the list is checked.
     */
    @Test
    public void newestRequestWins() throws Exception {
        Activity main = start();
        choose(main, 0);
        TextView result = main.findViewById(R.id.text_result);
        List<String> shown = new ArrayList<>();
        result.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    shown.add(s.toString());
                }
            }
        });
        // This first tap starts a request whose answer must be discarded; recognise then makes the
        // second request.
        AppRunner.HostCamera.picture = photo(0xFFD02020, "");
        main.findViewById(R.id.recog).performClick();
        assertEquals("绿色物体, ", recognise(main, R.id.recog, photo(0xFF20D020, "")));
        waitFor(() -> ShadowLog.getLogsForTag("FeatureManager").stream().filter(l -> l.msg.startsWith("checkRequestId")).count() >= 2);
        assertEquals(List.of("绿色物体, "), shown);
    }

    /**
     * With no network, the spoken message reports it and no photo is taken, which the empty
     * thumbnail shows.
     */
    @Test
    public void noNetworkTakesNoPhotoAndSaysSo() throws Exception {
        Activity main = start();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRunner.HostCamera.picture = photo(0xFFD02020, "");
        main.findViewById(R.id.recog).performClick();
        assertLogged("TtsManager", "baidu tts : 网络未连接，请检查网络");
        assertNull(((ImageView) main.findViewById(R.id.image_capture_bottom)).getDrawable());
    }

    /**
     * The en-rUS qualifier overrides the class's Chinese locale, so the description and the result
     * come back in English.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void englishDeviceGetsTheTranslatedResult() throws Exception {
        Activity main = start();
        choose(main, 0);
        assertEquals("Start\nGeneral", main.findViewById(R.id.recog).getContentDescription().toString());
        assertEquals("red object,", recognise(main, R.id.recog, photo(0xFFD02020, "")));
    }

    /** A camera whose preview has not started again: takePicture fails, as on a device. */
    @Implements(Camera.class)
    public static class NotPreviewingCamera extends AppRunner.HostCamera {
        /**
         * Throws on every capture in place of HostCamera's picture delivery, only in the test that
         * names this shadow.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            throw new RuntimeException("takePicture failed");
        }
    }

    /**
     * The thrown exception must end in the camera-failed toast; idling once lets that toast be
     * posted.
     */
    @Test
    @Config(shadows = NotPreviewingCamera.class)
    public void failedCaptureSaysTheCameraFailed() throws Exception {
        Activity main = start();
        choose(main, 0);
        main.findViewById(R.id.recog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("相机打开失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calls GeneralFeature directly: the photo goes into the params as base64 without line breaks,
     * processing starts and is cancelled at once. The test then waits for the log line showing the
     * response was parsed. The report list must still be empty, so a cancel before the answer
     * suppresses the report.
     */
    @Test
    public void cancelledGeneralRecognitionReportsNothing() throws Exception {
        start();
        List<String> reported = new ArrayList<>();
        byte[] jpeg = photo(0xFFD02020, "");
        FeatureProcessParams params = new FeatureProcessParams();
        params.setImageurl(Base64.encodeToString(jpeg, Base64.NO_WRAP));
        GeneralFeature feature = new GeneralFeature();
        BooleanSupplier answered = () -> ShadowLog.getLogsForTag("ApiClient").stream()
                .anyMatch(l -> l.msg.equals("getDataClass : GeneralRecognizeResponse"));
        // Clearing the log first keeps a response line from start() or an earlier request from
        // satisfying the wait.
        ShadowLog.clear();
        feature.process(jpeg, params, AppRunner.reportTo(reported));
        feature.cancel();
        waitFor(answered);
        assertTrue(answered.getAsBoolean());
        assertEquals(List.of(), reported);
    }
}
