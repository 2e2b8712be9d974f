/*
 * Checks the update flow the app runs on start, with the server from AppRunner.useServer answering
 * according to standin.update.* system properties that each test sets. Before each test the
 * ClientUpdater singleton is cleared by reflection; after each test the properties are cleared so
 * they do not reach the next one. startAndCheck launches the app and polls the log for the
 * updater's result line, because the check completes asynchronously. upgrade then presses the
 * upgrade button and steps the main looper, recording each distinct message the download dialog
 * shows.
 */
package com.baidu.liteduapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.clientupdate.ClientUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 13: at the app's start the update check; a newer version shows the dialog, and the
 * download shows its progress and finishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class AppUpdateTest {

    /** A new app process: the update client starts again with this test's application. */
    @Before
    public void newProcess() throws Exception {
        // Clearing the static sInstance field drops any client left by an earlier test in this
        // JVM.
        Field self = ClientUpdater.class.getDeclaredField("sInstance");
        self.setAccessible(true);
        self.set(null, null);
        AppRunner.useServer();
    }

    @After
    public void noUpdate() {
        System.clearProperty("standin.update.version");
        System.clearProperty("standin.update.forced");
        System.clearProperty("standin.update.changelog");
    }

    /** Starts the app and waits for its update check; the dialog it shows, or null. */
    private static AlertDialog startAndCheck() throws InterruptedException {
        AppRunner.startApp();
        // Waits up to 500 × 20 ms, about 10 s, for the result line; on timeout it carries on and
        // the caller's dialog checks decide.
        for (int i = 0; i < 500 && !checked(); i++) {
            Thread.sleep(20);
        }
        // Runs the main-thread tasks posted after the result, such as showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The newest dialog Robolectric has seen in this test, or null if none was shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean checked() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppUpdateManager")) {
            // Matches only the message prefix, so any result line counts, whatever its outcome.
            if (item.msg.startsWith("result : ")) {
                return true;
            }
        }
        return false;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the upgrade button and follows the download dialog; its messages, in order. */
    private static List<String> upgrade(AlertDialog dialog) throws InterruptedException {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread tasks one at a time until a different dialog becomes the latest
        // one, which is then the download dialog.
        while (ShadowAlertDialog.getLatestAlertDialog() == dialog) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        AlertDialog download = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<String> shown = new ArrayList<String>();
        // At most 1000 steps, ending early once the dialog closes or shows the finished text; that
        // text is recorded if a step produced it, but no step runs after it.
        for (int i = 0; i < 1000 && download.isShowing() && !message(download).equals("下载完成"); i++) {
            // When no main-thread task is queued, sleep 5 ms so other threads have time to post
            // one.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (!download.isShowing()) {
                break;
            }
            // Records only changes, so a percentage shown over several steps is listed once.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(message(download))) {
                shown.add(message(download));
            }
        }
        return shown;
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        System.setProperty("standin.update.version", "1.0.0");
        // With the server reporting 1.0.0 no dialog may appear, so the latest dialog is null.
        assertNull(startAndCheck());
    }

    @Test
    public void newerVersionShowsChangeLogAndDownloadShowsProgress() throws Exception {
        System.setProperty("standin.update.version", "1.0.1");
        System.setProperty("standin.update.changelog", "修复了识别的问题");
        AlertDialog dialog = startAndCheck();
        assertTrue(dialog.isShowing());
        assertEquals("修复了识别的问题", message(dialog));
        // A non-forced update keeps its cancel button.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        List<String> shown = upgrade(dialog);
        // The first text recorded must be 0% progress, so the dialog starts from zero.
        assertEquals("下载进度：0%", shown.get(0));
        assertTrue(shown.toString(), shown.contains("下载进度：100%"));
        assertFalse(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).isShowing());
        Context app = RuntimeEnvironment.getApplication();
        // The file must exist in the app's external Downloads files directory under the name
        // update-<version>.apk and be non-empty.
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update-1.0.1.apk").length() > 0);
    }

    @Test
    public void forcedUpdateHasNoCancelAndShowsFinished() throws Exception {
        System.setProperty("standin.update.version", "2.0.0");
        System.setProperty("standin.update.forced", "true");
        AlertDialog dialog = startAndCheck();
        // A forced update hides the cancel button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        upgrade(dialog);
        AlertDialog download = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(download.isShowing());
        assertEquals(View.GONE, download.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Runs the remaining posted tasks so the final message is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载完成", message(download));
    }

    @Test
    public void forcedUpdateWhoseDownloadFailsClosesItsDialog() throws Exception {
        System.setProperty("standin.update.version", "2.0.0");
        System.setProperty("standin.update.forced", "true");
        AlertDialog dialog = startAndCheck();
        // Cleared only after the check, so the check still saw an update but the download request
        // runs without the version set.
        System.clearProperty("standin.update.version");

        upgrade(dialog);
        // Even a forced update's download dialog must close when the download fails.
        assertFalse(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).isShowing());
    }
}
