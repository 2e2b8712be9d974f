/*
 * Tests the external USB camera. Devices are plugged in and out by updating the shadow UsbManager
 * and sending the attach or detach broadcast. The main screen swaps the phone preview for the USB
 * camera layout, and spoken announcements are counted from the log. Recognition uses a still frame
 * read from a file named in a system property, turned by the rotate setting set on the personal
 * screen. UVCCameraManager's state rules are called directly. Before each test the camera manager
 * singleton is nulled and FeatureManager's is replaced, so objects tied to an earlier application
 * are not reused.
 */
package com.baidu.liteduapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.liteduapp.feature.FeatureManager;
import com.baidu.liteduapp.util.AppSettings;
import com.baidu.uvccamera4.UVCCameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 12: the external USB camera, from the app's start; and the connect state rules of
 * UVCCameraManager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class UsbCameraTest {
    /**
     * Spoken when the camera connects; counted at the end of TtsManager log lines.
     */
    private static final String CONNECTED = "外接摄像头已连接";

    /**
     * Each test is a new app process: the camera singletons start again with this test's
     * application (the host keeps static fields between tests).
     */
    @Before
    public void newProcess() throws Exception {
        // Nulled so that the next getInstance builds a manager for this test's application.
        Field self = UVCCameraManager.class.getDeclaredField("sSelf");
        self.setAccessible(true);
        self.set(null, null);
        // The constructor is private, so reflection creates the object, and a new FeatureManager
        // is placed in its static field directly.
        Constructor<FeatureManager> create = FeatureManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        Field features = FeatureManager.class.getDeclaredField("sInstance");
        features.setAccessible(true);
        features.set(null, create.newInstance());
    }

    /**
     * Builds the same device description on each call; the serial reader returns the same serial
     * the builder was given.
     */
    static UsbDevice camera() {
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 2760, 1, 239, 2, 1, "m", "p", "1.0",
                new UsbConfiguration[0], "s", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String p) {
                        return "s";
                    }
                });
    }

    /** Plugs the device in or out, as the system reports it. */
    static void plug(UsbDevice device, boolean in) {
        // The manager's device list is updated first, so any receiver that queries the manager
        // sees the change. The matching broadcast then carries the device, and idling delivers it
        // before returning.
        Context app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        if (in) {
            shadowOf(usb).addOrUpdateUsbDevice(device, true);
        } else {
            shadowOf(usb).removeUsbDevice(device);
        }
        app.sendBroadcast(new Intent(in ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How often TtsManager was handed text, after letting its thread run. */
    static int spoken(String text) throws InterruptedException {
        // Waits a fixed 20 rounds of idle plus 20 ms, about 0.4 s, for speech on its own thread.
        // It then counts every TtsManager line since the test began that ends with the text.
        int count = 0;
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TtsManager")) {
            count += item.msg.endsWith(text) ? 1 : 0;
        }
        return count;
    }

    /**
     * On attach, the USB camera layout shows, the phone preview hides, the status light turns
     * green and the connect message is spoken once. On detach, once a second of delayed work has
     * run, all of that reverses and the disconnect message is spoken once.
     */
    @Test
    public void attachSwitchesToTheCameraAndDetachSwitchesBack() throws Exception {
        Activity main = AppRunner.startApp();
        ImageView light = main.findViewById(R.id.img_status);
        View cameraLayout = main.findViewById(R.id.layout_camera);
        UsbDevice device = camera();

        plug(device, true);
        assertEquals(View.VISIBLE, cameraLayout.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.preview).getVisibility());
        assertEquals(R.drawable.nav_light_green, shadowOf(light.getDrawable()).getCreatedFromResId());
        assertEquals(1, spoken(CONNECTED));

        plug(device, false);
        // idleFor advances the looper clock, running work posted with delays of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, cameraLayout.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.preview).getVisibility());
        assertEquals(R.drawable.nav_light_red, shadowOf(light.getDrawable()).getCreatedFromResId());
        assertEquals(1, spoken("外接摄像头已断开"));
    }

    /**
     * An 80×40 still, red on the left and blue on the right, is saved as PNG and named in
     * uvc.still. The first capture shows it unturned, and the result names red. With the rotate
     * setting on, the next capture is 40×80 with red on top.
     */
    @Test
    public void recognitionUsesTheCameraFrameTurnedByTheRotateSetting() throws Exception {
        AppRunner.useServer();
        // The still frame: left half red, right half blue.
        Bitmap still = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        new Canvas(still).drawColor(Color.RED);
        Canvas right = new Canvas(still);
        right.clipRect(40, 0, 80, 40);
        right.drawColor(Color.BLUE);
        File file = File.createTempFile("still", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            still.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("uvc.still", file.getPath());
        // The device's storage, where the camera manager saves its captures.
        File captures = new File("/sdcard/liteeye");
        captures.mkdirs();
        // The assert gives a clear message if the directory cannot be made, rather than a later
        // timeout with no photo.
        assertTrue("cannot make " + captures, captures.isDirectory());

        Activity main = AppRunner.startApp();
        plug(camera(), true);
        main.findViewById(R.id.recog).performClick();
        // A null earlier bitmap means any shown bitmap counts.
        Bitmap shown = shownPhoto(main, null);
        assertEquals(80, shown.getWidth());
        // Point (20, 20) lies in the left, red half; near absorbs JPEG colour shifts.
        assertEquals(Color.RED, near(shown.getPixel(20, 20)));
        TextView result = main.findViewById(R.id.text_result);
        for (int i = 0; i < 500 && result.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The server stand-in answers from the uploaded picture's main colours.
        assertTrue(result.getText().toString(), result.getText().toString().contains("红色"));

        main.findViewById(R.id.personal).performClick();
        Activity personal = AppRunner.start(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, personal.findViewById(R.id.layout_test_camera).getVisibility());
        personal.findViewById(R.id.camera_rotate).performClick();
        // The setting is written on a thread of its own; a user's next tap comes later than that.
        for (int i = 0; i < 100 && !AppSettings.isTestCameraSetting(personal); i++) {
            Thread.sleep(20);
        }
        // Back finishes the personal screen before the next capture on main.
        personal.findViewById(R.id.back).performClick();
        main.findViewById(R.id.recog).performClick();
        // Passing the first bitmap makes the wait skip it and return only a newly shown frame.
        Bitmap turned = shownPhoto(main, shown);
        assertEquals(40, turned.getWidth());
        assertEquals(80, turned.getHeight());
        // Turned a quarter clockwise: the left half is now on top.
        assertEquals(Color.RED, near(turned.getPixel(20, 20)));
        // Point (20, 60) lies in the lower half of the 40×80 result; after a clockwise quarter
        // turn, that is where the still's right, blue half ends up.
        assertEquals(Color.BLUE, near(turned.getPixel(20, 60)));
    }

    /** The JPEG frame's colour, rounded to pure red or blue. */
    private static int near(int pixel) {
        // Red above 200 with blue below 60 counts as red, and the reverse counts as blue. Any
        // other pixel is returned unchanged, so a failed assert shows the real value.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60 ? Color.RED
                : Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? Color.BLUE : pixel;
    }

    /**
     * Polls up to 500 rounds of 20 ms for a bitmap that is not the same object as before, and
     * throws AssertionError on timeout.
     */
    private static Bitmap shownPhoto(Activity main, Bitmap before) throws InterruptedException {
        ImageView photo = main.findViewById(R.id.image_capture_bottom);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() != before) {
                return ((BitmapDrawable) photo.getDrawable()).getBitmap();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no photo shown");
    }

    /**
     * With no camera connected, two getPicture calls report error types 1 and 3; the second call
     * differs only by passing a bitmap callback. Then attach connects, stop enters the video state
     * that counts as not connected, and start reconnects silently but broadcasts
     * ACTION_USB_CAMERA_CONNECT. After detach, start cannot connect, and a new attach connects and
     * is announced.
     */
    @Test
    public void connectStateRules() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UVCCameraManager manager = UVCCameraManager.getInstance(app);
        final List<Integer> errors = new ArrayList<Integer>();
        UVCCameraManager.PictureErrorCallback onError = new UVCCameraManager.PictureErrorCallback() {
            public void onError(int type, String msg) {
                errors.add(type);
            }
        };
        UVCCameraManager.BitmapPictureCallback onBitmap = new UVCCameraManager.BitmapPictureCallback() {
            public void onPictureReady(Bitmap bitmap) {
            }
        };
        manager.getPicture(null, null, onError);
        manager.getPicture(null, onBitmap, onError);
        assertEquals("[1, 3]", errors.toString());

        UsbDevice device = camera();
        plug(device, true);
        assertTrue(manager.isCameraConnected());
        // Video (remote help) holds the device but is no picture camera.
        manager.stopCameraPicture();
        assertEquals(UVCCameraManager.TCameraState.ECameraForVideo, manager.getCameraState());
        assertFalse(manager.isCameraConnected());
        // Back to pictures: connects again, and that connect is not announced.
        int announced = spoken(CONNECTED);
        manager.startCameraPicture();
        assertTrue(manager.isCameraConnected());
        assertEquals(announced, spoken(CONNECTED));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(UVCCameraManager.ACTION_USB_CAMERA_CONNECT, sent.get(sent.size() - 1).getAction());

        plug(device, false);
        assertEquals(UVCCameraManager.TCameraState.EDisconnected, manager.getCameraState());
        manager.startCameraPicture();
        assertFalse(manager.isCameraConnected());
        // A new attach opens the camera again, and is announced.
        plug(device, true);
        assertTrue(manager.isCameraConnected());
        assertEquals(announced + 1, spoken(CONNECTED));
    }
}
