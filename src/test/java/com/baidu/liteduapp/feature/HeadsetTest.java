package com.baidu.liteduapp.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.baidu.liteduapp.AppRunner;
import com.baidu.liteduapp.broadcast.PressGestureManager;
import com.baidu.liteduapp.service.TtsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Jobs 25 and 26: the headset button's gestures (broadcast/MediaButtonReceiver ->
 * PressGestureManager) and what they hand to TtsManager, whose engine answers with its licence
 * error. Also the timing rules and ChangeFeatureMode's order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HeadsetTest {

    /** A fresh start's gesture and feature state (these live in statics). */
    @Before
    @After
    public void reset() {
        PressGestureManager.awaitingFirstClick = true;
        PressGestureManager.awaitingFirstPress = true;
        ChangeFeatureMode.mIsFirstLongPress = true;
        FeatureManager.getInstance().changeFeature(1);
    }

    private static void key(int action) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_STOP));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A press lasts a few milliseconds, as a finger's does, so no two key-ups share one. */
    private static void click() throws InterruptedException {
        key(KeyEvent.ACTION_DOWN);
        Thread.sleep(5);
        key(KeyEvent.ACTION_UP);
    }

    private static void wait300ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    private static long runsByButton() {
        return count("StatUtil", "event_use_feature_via_press");
    }

    /** Waits until text has reached the engine once and the engine has refused it since. */
    private static void awaitRefused(String text) throws InterruptedException {
        for (int i = 0; i < 250 && !refusedAfterSpeaking(text); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, count("TtsManager", "baidu tts : " + text));
        assertTrue(refusedAfterSpeaking(text));
    }

    private static boolean refusedAfterSpeaking(String text) {
        List<String> messages = ShadowLog.getLogsForTag("TtsManager").stream()
                .map(l -> l.msg).collect(Collectors.toList());
        int spoken = messages.indexOf("baidu tts : " + text);
        return spoken >= 0 && messages.subList(spoken, messages.size()).stream()
                .anyMatch(m -> m.startsWith("onError : (-8)"));
    }

    @Test
    public void headsetClicksRecogniseChangeFeatureAndRepeat() throws Exception {
        AppRunner.startApp();
        // Single click: recognition runs once its 300 ms for a second click are over.
        click();
        assertEquals(0, runsByButton());
        wait300ms();
        assertEquals(1, runsByButton());

        // Double click: the first says the current feature, the next moves on and says it; no
        // single click follows.
        click();
        click();
        wait300ms();
        click();
        click();
        wait300ms();
        assertEquals(2, FeatureManager.getInstance().getFeatureMode());
        awaitRefused("人脸识别");
        assertEquals(1, runsByButton());

        // Long press (2 s or more): the last result again.
        FeatureManager.getInstance().mLastResult = "一只猫";
        key(KeyEvent.ACTION_DOWN);
        Thread.sleep(2000);
        key(KeyEvent.ACTION_UP);
        wait300ms();
        awaitRefused("一只猫");
        assertEquals(1, runsByButton());
    }

    @Test
    public void singleClickWhileSpeakingStopsSpeech() throws Exception {
        Field speaking = TtsManager.class.getDeclaredField("speaking");
        speaking.setAccessible(true);
        speaking.set(TtsManager.getInstance(), true);
        click();
        wait300ms();
        for (int i = 0; i < 250 && TtsManager.getInstance().isSpeaking(); i++) {
            Thread.sleep(20);
        }
        assertFalse(TtsManager.getInstance().isSpeaking());
        assertEquals(0, runsByButton());
    }

    /**
     * An English device speaks through the system-engine path; that speech is marked speaking
     * until the engine answers, as the other path's is, so stop() can cut it off.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void englishSpeechCountsAsSpeakingUntilTheEngineAnswers() throws Exception {
        TtsManager tts = TtsManager.getInstance();
        Field field = TtsManager.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(tts);
        // Holds the tts thread, so the check below runs right after the text was handed on and
        // before the engine's answer.
        CountDownLatch hold = new CountDownLatch(1);
        CountDownLatch checked = new CountDownLatch(1);
        boolean[] speakingAfterSpeak = new boolean[1];
        handler.post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        tts.speak("hello", TtsManager.nextSequence());
        handler.post(() -> {
            speakingAfterSpeak[0] = tts.isSpeaking();
            checked.countDown();
        });
        hold.countDown();
        assertTrue(checked.await(5, TimeUnit.SECONDS));
        assertEquals(1, ShadowLog.getLogsForTag("TtsManager").stream()
                .filter(l -> l.msg.startsWith("system tts : ") && l.msg.endsWith(" , hello")).count());
        assertTrue(speakingAfterSpeak[0]);
        for (int i = 0; i < 250 && tts.isSpeaking(); i++) {
            Thread.sleep(20);
        }
        assertFalse(tts.isSpeaking());
    }

    @Test
    public void changeModeAnnouncesFirstThenCycles1237AndResetsAfter20s() {
        ChangeFeatureMode mode = ChangeFeatureMode.getInstance();
        mode.changeMode();
        assertEquals(1, FeatureManager.getInstance().getFeatureMode());
        for (int expected : new int[] {2, 3, 7, 1}) {
            mode.changeMode();
            assertEquals(expected, FeatureManager.getInstance().getFeatureMode());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        mode.changeMode();
        assertEquals(1, FeatureManager.getInstance().getFeatureMode());
        // After remote help (mode 5, outside the cycle) the next mode is the first.
        FeatureManager.getInstance().changeFeature(5);
        mode.changeMode();
        assertEquals(1, FeatureManager.getInstance().getFeatureMode());
    }
}
