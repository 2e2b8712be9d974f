/*
 * Drives the personal screen end to end under Robolectric: every test opens the main screen,
 * clicks its personal button and starts the activity that click requested, then clicks controls
 * and checks visibility, toasts and text. Sign-in takes the user name from the signin.user system
 * property and an optional session length from signin.session.seconds. The name is set before each
 * test, and both properties are cleared after it. restart nulls the app's static singletons by
 * reflection, and the tests use it to check that sign-in, speed and the camera toggle still hold
 * afterwards. Work posted to the main looper runs only when a helper idles it. Background work is
 * awaited by polling with short sleeps.
 */
package com.baidu.liteduapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.liteduapp.activities.PersonalActivity;
import com.baidu.liteduapp.service.TtsManager;
import com.baidu.liteduapp.util.AppSettings;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.ufosdk.FeedbackInputActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Jobs 14-19: the personal screen, opened from the main screen's `personal` button. Native
 * graphics as in AppStartTest, so both share one sandbox (the speech library loads once a JVM).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class PersonalActivityTest {

    /**
     * Before each test, clears singletons left by an earlier test in the same JVM, then sets a
     * fixed user name that sign-in will use unless a test clears it.
     */
    @Before
    public void freshProcess() throws Exception {
        restart();
        System.setProperty("signin.user", "小明");
    }

    /**
     * Clearing the singletons and both properties afterwards means a session length or user name
     * set here cannot reach the next test that shares this sandbox.
     */
    @After
    public void clearSettings() throws Exception {
        restart();
        System.clearProperty("signin.user");
        System.clearProperty("signin.session.seconds");
    }

    /** Drops the app's singletons, as a new process would, so they read the stored settings again. */
    private static void restart() throws Exception {
        // Each pair is a class name and the static field holding its shared instance; a renamed
        // class or field makes Class.forName or getDeclaredField throw, and every test then fails
        // in setup.
        String[][] singletons = {{"com.baidu.liteduapp.account.AccountManager", "sInstance"},
                {"com.baidu.liteduapp.service.SpeedSetting", "instance"},
                {"com.baidu.liteduapp.service.TtsManager", "instance"},
                {"com.baidu.liteduapp.util.SharedPrefs", "prefs"},
                {"com.baidu.uvccamera4.UVCCameraManager", "sSelf"}};
        for (String[] s : singletons) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            // Passing null as the target object works only because each of these fields is static.
            f.set(null, null);
        }
    }

    /**
     * Starts the app, clicks the personal button and starts the intent that click recorded as next
     * started; the class check fails fast if the button opens any other screen.
     */
    private static Activity openPersonal() {
        Activity main = AppRunner.startApp();
        main.findViewById(R.id.personal).performClick();
        Activity personal = AppRunner.start(shadowOf(main).getNextStartedActivity());
        assertEquals(PersonalActivity.class, personal.getClass());
        return personal;
    }

    /**
     * Idles the main looper after the click so that toasts, view changes and other posted work
     * finish before the caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A successful sign-in shows the name and the faces row and hides the login button. The
     * portrait arrives later, so the loop waits up to 250 rounds of 20 ms, about 5 s, for a
     * drawable.
     */
    @Test
    public void signInShowsNameAndFriendsAndOutlivesRestart() throws Exception {
        Activity personal = openPersonal();
        assertFalse(shown(personal, R.id.layout_userinfo));
        click(personal, R.id.button_login);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", text(personal, R.id.username));
        assertTrue(shown(personal, R.id.layout_faces));
        assertFalse(shown(personal, R.id.button_login));
        ImageView portrait = personal.findViewById(R.id.headimg);
        for (int i = 0; i < 250 && portrait.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(portrait.getDrawable() != null);

        // After the singletons are dropped, the user is shown again without a second click, so the
        // sign-in must be stored and not only held in memory.
        restart();
        personal = openPersonal();
        assertEquals("小明", text(personal, R.id.username));
        assertTrue(shown(personal, R.id.layout_faces));
    }

    /**
     * Sign-out must undo every visible sign-in effect, and that must be stored too: after a
     * restart the login button is back.
     */
    @Test
    public void signOutShowsLoginButtonAgain() throws Exception {
        Activity personal = openPersonal();
        click(personal, R.id.button_login);
        click(personal, R.id.logout);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(personal, R.id.button_login));
        assertFalse(shown(personal, R.id.layout_userinfo));
        assertFalse(shown(personal, R.id.layout_faces));

        restart();
        assertTrue(shown(openPersonal(), R.id.button_login));
    }

    /**
     * Two failure paths. With no active network, the toast says so and no user info appears. With
     * the network back but signin.user cleared, the toast carries code -1 and the no-user message.
     */
    @Test
    public void signInFailsWithoutNetworkOrUser() {
        Activity personal = openPersonal();
        ConnectivityManager cm = (ConnectivityManager) personal.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The NetworkInfo in use before is kept so that the second half of the test can restore
        // the connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(personal, R.id.button_login);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(personal, R.id.layout_userinfo));

        shadowOf(cm).setActiveNetworkInfo(network);
        System.clearProperty("signin.user");
        click(personal, R.id.button_login);
        assertEquals("登录失败(-1):no user signed in", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(personal, R.id.layout_userinfo));
    }

    /**
     * A 1 second session is set before sign-in. After 1.1 s have passed and the user name has
     * changed, reopening the screen must sign in again on its own, which the fresh success toast
     * and the new name prove.
     */
    @Test
    public void lapsedSessionSignsInAgainOnResume() throws Exception {
        System.setProperty("signin.session.seconds", "1");
        Activity personal = openPersonal();
        click(personal, R.id.button_login);
        // Back finishes the personal activity; isFinishing confirms the click reached it.
        personal.findViewById(R.id.back).performClick();
        assertTrue(personal.isFinishing());

        Thread.sleep(1100);
        // Resetting toasts ensures the success toast checked below comes from the automatic
        // sign-in on reopening, not from the earlier click.
        ShadowToast.reset();
        System.clearProperty("signin.session.seconds");
        System.setProperty("signin.user", "小红");
        personal = openPersonal();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小红", text(personal, R.id.username));
    }

    /**
     * Each click moves the speed one step round a three-step cycle and pushes the matching value
     * into the speech engine's params. Fast gives 7, very fast 9 and normal 5, so clicks one to
     * four give 7, 9, 5 and 7. The fourth click proves the wrap back to fast.
     */
    @Test
    public void speedCyclesReachesTtsAndOutlivesRestart() throws Exception {
        Activity personal = openPersonal();
        assertEquals("语速：正常", text(personal, R.id.speed));
        String[] names = {"语速：快", "语速：很快", "语速：正常", "语速：快"};
        String[] engine = {"7", "9", "5", "7"};
        for (int i = 0; i < names.length; i++) {
            click(personal, R.id.speed);
            assertEquals(names[i], text(personal, R.id.speed));
            assertEquals(engine[i], ttsParams().get("speed"));
        }
        // After a restart with the engine params emptied, the screen shows fast again, and getting
        // TtsManager puts speed 7 back, so the choice is stored and reapplied when speech starts.
        restart();
        ttsParams().clear();
        assertEquals("语速：快", text(openPersonal(), R.id.speed));
        TtsManager.getInstance();
        assertEquals("7", ttsParams().get("speed"));
    }

    /**
     * Reads the speech engine's private params map by reflection; the map returned is the engine's
     * own, so clear on it empties the engine's params.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> ttsParams() throws Exception {
        Field f = SpeechSynthesizer.class.getDeclaredField("params");
        f.setAccessible(true);
        return (Map<String, String>) f.get(SpeechSynthesizer.getInstance());
    }

    /**
     * The camera-rotate row stays hidden until a USB device is listed and its attach is broadcast.
     * Then its toggle flips from off to on, and the stored setting follows.
     */
    @Test
    public void cameraRotateRowOnlyWithUsbCameraAndToggleIsKept() throws Exception {
        assertFalse(shown(openPersonal(), R.id.layout_test_camera));

        Context app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The builder needs a serial reader; this one answers every package with the same serial.
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 2760, 1, 239, 2, 1, "maker", "camera",
                "1.0", new UsbConfiguration[0], null, false, false, false, false, true).build(
                new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // The shadow manager must list the device before the attach broadcast goes out, and idling
        // delivers that broadcast before the screen is opened.
        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        shadowOf(Looper.getMainLooper()).idle();

        Activity personal = openPersonal();
        assertTrue(shown(personal, R.id.layout_test_camera));
        assertEquals("摄像头旋转测试：关", text(personal, R.id.camera_rotate));
        click(personal, R.id.camera_rotate);
        assertEquals("摄像头旋转测试：开", text(personal, R.id.camera_rotate));
        // The setting is saved off the main thread, so this polls up to 100 times 20 ms, about 2
        // s, without idling the looper.
        for (int i = 0; i < 100 && !AppSettings.isTestCameraSetting(app); i++) {
            Thread.sleep(20);
        }
        assertTrue(AppSettings.isTestCameraSetting(app));
    }

    @Test
    public void versionLineShowsAppVersion() {
        assertEquals("版本：1.0.0", text(openPersonal(), R.id.version));
    }

    /**
     * The feedback button opens the feedback activity. The test types into its text field and taps
     * the send control, then waits up to 500 rounds of 20 ms, about 10 s, for the activity to
     * finish with a thank-you toast.
     */
    @Test
    public void feedbackOpensAndSends() throws Exception {
        AppRunner.useServer();
        Activity personal = openPersonal();
        click(personal, R.id.feedback);
        Activity feedback = AppRunner.start(shadowOf(personal).getNextStartedActivity());
        assertEquals(FeedbackInputActivity.class, feedback.getClass());

        // The views are found by position. The content root's first child is a vertical layout
        // whose child 1 is the text field and whose child 0 is a row holding the send control at
        // index 1. Any layout change breaks these casts and indexes.
        LinearLayout root = (LinearLayout) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText("按钮太小");
        ((LinearLayout) root.getChildAt(0)).getChildAt(1).performClick();
        for (int i = 0; i < 500 && !feedback.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(feedback.isFinishing());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
