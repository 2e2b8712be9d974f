/*
 * Drives the VoiceController singleton through Robolectric's SpeechRecognizer shadow. The tests
 * wait for the app to create a recognizer, push recognised text or an error into it, then check
 * the feature mode, StatUtil logs, broadcasts and prompt sounds. The app makes a new recognizer
 * for wake-up listening and for each recognition session, so next(old) tells them apart. setUp and
 * tearDown cancel voice and wait until neither wakeUpActive nor recognizing is set, because the
 * controller's state outlives each test.
 */
package com.baidu.liteduapp.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.baidu.liteduapp.AppRunner;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.FeatureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 23 and 24: voice commands after the wake word, their error paths, and EyeVoiceService's
 * four actions. The test does the host's part: it says words through Robolectric's
 * SpeechRecognizer and gives the prompt sounds their media info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class VoiceTest {
    /**
     * Filled by the media info provider with every data source a MediaPlayer is given, in play
     * order; tests compare it with prompt(...) values.
     */
    private final List<DataSource> prompts = new ArrayList<>();
    private VoiceController voice;

    @Before
    public void setUp() {
        // Each prompt gets 500 ms of media info so players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            prompts.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        voice = VoiceController.getInstance();
        idle();
    }

    /** Leaves the process-wide voice and feature state as a fresh start has it. */
    @After
    public void tearDown() {
        idle();
        // Tests move the feature (wakeWord… leaves it at 7), so mode 1 is restored for the next
        // test.
        FeatureManager.getInstance().changeFeature(1);
    }

    private void idle() {
        voice.cancelVoice();
        // The flags are polled, not read once, since the test waits for both to clear after
        // cancelVoice.
        await(() -> !voice.wakeUpActive && !voice.recognizing);
    }

    private static void await(BooleanSupplier done) {
        // Up to 500 rounds of running the main looper and sleeping 20 ms, about 10 s, before the
        // assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The recognizer the app starts next (wake-up or a recognition session). */
    private static SpeechRecognizer next(SpeechRecognizer old) {
        // A recognizer equal to old does not count; with old null, any existing recognizer does.
        await(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && ShadowSpeechRecognizer.getLatestSpeechRecognizer() != old);
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    private static void say(SpeechRecognizer recognizer, String text) {
        Bundle results = new Bundle();
        // One candidate under RESULTS_RECOGNITION, delivered through the shadow as the
        // recognizer's onResults.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(recognizer).triggerOnResults(results);
    }

    private static DataSource prompt(int raw) {
        // Built the same way for each raw id, so equal ids give equal DataSources in the list
        // comparisons.
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw);
    }

    private static Intent lastBroadcast(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = null;
        // Keeps overwriting, so the latest matching broadcast wins; null if there is none.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static void startService(int action) {
        Intent intent = new Intent(Consts.INTENT_ACTION_START_VOICE).putExtra("action", action);
        // Actions as the service test shows them: 1 starts wake-up listening, 2 cancels it, 3
        // starts recognition, 4 stops it.
        Robolectric.buildService(EyeVoiceService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void wakeWordThenFeatureNameRunsThatFeature() {
        AppRunner.startApp();
        SpeechRecognizer wakeUp = next(null);
        say(wakeUp, "小度小度");
        SpeechRecognizer session = next(wakeUp);
        say(session, "请帮我文字识别");

        // 文字识别 selects mode 7, logged as OCR via voice.
        await(() -> FeatureManager.getInstance().getFeatureMode() == 7);
        assertTrue(ShadowLog.getLogsForTag("StatUtil").stream()
                .anyMatch(l -> l.msg.contains("event_use_feature_via_voice, OCR")));
        assertEquals("请帮我文字识别",
                lastBroadcast(Consts.INTENT_ACTION_RECOGNITION_RESULT).getStringExtra("KeyOriginalText"));
        // Back to listening for the wake word.
        next(session);
        // Exactly two prompts: bing when the session starts, suc after the command succeeds.
        assertEquals(Arrays.asList(prompt(R.raw.bing), prompt(R.raw.suc)), prompts);
    }

    @Test
    public void unknownTextAndRecognitionErrorPlayFailure() {
        // Action 1 starts wake-up listening without starting the app.
        startService(1);
        SpeechRecognizer wakeUp = next(null);
        say(wakeUp, "小度小度");
        SpeechRecognizer session = next(wakeUp);
        say(session, "今天天气怎么样");
        // Unknown text gives a new wake-up recognizer and the fail prompt, and leaves the mode at
        // 1.
        wakeUp = next(session);
        assertEquals(prompt(R.raw.fail), prompts.get(prompts.size() - 1));
        assertEquals(1, FeatureManager.getInstance().getFeatureMode());

        say(wakeUp, "小度小度");
        session = next(wakeUp);
        // A network error must be broadcast with its code and also play fail.
        shadowOf(session).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        await(() -> lastBroadcast(Consts.INTENT_ACTION_ERROR_RECOGNITION_RESULT) != null);
        assertEquals(SpeechRecognizer.ERROR_NETWORK,
                lastBroadcast(Consts.INTENT_ACTION_ERROR_RECOGNITION_RESULT).getIntExtra("KeyErrorCode", 0));
        assertEquals(prompt(R.raw.fail), prompts.get(prompts.size() - 1));
        // Wake-up listening comes back 200 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        next(session);
    }

    @Test
    public void serviceTakesWakeUpCancelRecogniseAndStop() {
        Intent start = new Intent(Consts.INTENT_ACTION_START_VOICE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest must route this action to a service.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(start, 0));

        startService(1);
        SpeechRecognizer wakeUp = next(null);
        startService(2);
        // Cancel is seen as the wake-up recognizer being destroyed.
        await(() -> shadowOf(wakeUp).isDestroyed());

        startService(3);
        SpeechRecognizer session = next(wakeUp);
        assertEquals(Arrays.asList(prompt(R.raw.bing)), prompts);
        // Waiting for recognizing ensures action 4 meets a running session.
        await(() -> voice.recognizing);
        startService(4);
        await(() -> !voice.recognizing);
        // Stopped, so a new recognition session can start.
        startService(3);
        next(session);
    }
}
