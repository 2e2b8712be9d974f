package com.baidu.liteduapp.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.liteduapp.AppRunner;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.account.AccountManager;
import com.baidu.liteduapp.feature.FeatureRegister;
import com.baidu.rtc.sdk.RTCClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Jobs 27-29 from the app's start. Signed out, the help screen opens with nobody listed. Signed in,
 * the help item lists the online volunteers; a tap calls one, which rings, then connects with a
 * timer; hang up (button, or back pressed twice), cancel while ringing, and the far side ending the
 * call: busy or no answer (reason spoken), or leaving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of AppStartTest, which the speech library is loaded into
@Config(qualifiers = "zh-rCN")
public class RemoteHelpTest {

    @Before
    public void setUp() {
        RTCClient.reset();
        shadowOf(getMainLooper()).idle();
        AppRunner.useServer();
        // The host's part: the ring tone the calling screen plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RTCClient.volunteerOnline("volunteer01", RTCClient.ACCEPT);
        RTCClient.volunteerOnline("volunteer02", RTCClient.BUSY);
    }

    @After
    public void signOut() {
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout();
        System.clearProperty("signin.user");
    }

    /** Starts the app, signs in on the personal screen, taps the help item, waits for the list. */
    private ListView openVolunteers() {
        Activity main = AppRunner.startApp();
        System.setProperty("signin.user", "tester");
        main.findViewById(R.id.personal).performClick();
        AppRunner.start(shadowOf(main).getNextStartedActivity()).findViewById(R.id.button_login).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = openHelp(main).findViewById(R.id.lv_contacts);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps the help item in the main screen's grid and starts the screen it opens. */
    private static Activity openHelp(Activity main) {
        GridView grid = main.findViewById(R.id.grid);
        int help = FeatureRegister.sFeatures.indexOf(FeatureRegister.getFeatureItem(FeatureRegister.FEAUTRE_HELP));
        grid.performItemClick(grid.getChildAt(help), help, help);
        Activity remote = AppRunner.start(shadowOf(main).getNextStartedActivity());
        assertSame(RemoteAssistanceActivity.class, remote.getClass());
        return remote;
    }

    /** Taps the volunteer named name; the calling screen starts, as the host would start it. */
    private ActivityController<StartVideoActivity> call(ListView list, String name) {
        RemoteAssistanceActivity remote = (RemoteAssistanceActivity) list.getContext();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(remote.mOnlineVolunteerList.get(i).doctor_name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        shadowOf(getMainLooper()).idle();
        ActivityController<StartVideoActivity> call = Robolectric.buildActivity(StartVideoActivity.class,
                shadowOf(remote).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
        return call;
    }

    /** The user's tap on hang up, which ends the screen; the host then destroys it. */
    private static void hangUp(ActivityController<StartVideoActivity> call) {
        call.get().findViewById(R.id.btn_cancel_call).performClick();
        assertTrue(call.get().isFinishing());
        call.destroy();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The text reached TtsManager, which logs every text it hands to the engine. */
    private static boolean spoken(String text) {
        return ShadowLog.getLogsForTag("TtsManager").stream().anyMatch(l -> l.msg.contains(text));
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void signedOutTheScreenOpensAndTheRtcSignInIsRefused() {
        Activity remote = openHelp(AppRunner.startApp());
        shadowOf(getMainLooper()).idle();
        assertFalse(remote.isFinishing());
        assertEquals(0, ((ListView) remote.findViewById(R.id.lv_contacts)).getAdapter().getCount());
    }

    @Test
    public void helpItemListsOnlineVolunteers() {
        ListView list = openVolunteers();
        assertEquals(2, list.getAdapter().getCount());
        RTCClient.volunteerOnline("volunteer03", RTCClient.NO_ANSWER);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    /** The names in the shown list, in its order. */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((RemoteAssistanceActivity) list.getContext()).mOnlineVolunteerList.get(i).doctor_name).append(' ');
        }
        return sb.toString().trim();
    }

    /** How many expert lists the help screen has received. */
    private static long listsReceived() {
        return ShadowLog.getLogsForTag("RemoteAssistanceActivity").stream()
                .filter(l -> l.msg.contains("getSigUserIdsByBDTest")).count();
    }

    @Test
    public void overlappingRefreshesShowEachOnlineVolunteerOnce() {
        ListView list = openVolunteers();
        long received = listsReceived();
        // One volunteer comes online as another goes offline: two refreshes overlap.
        RTCClient.volunteerOnline("volunteer03", RTCClient.NO_ANSWER);
        RTCClient.volunteerOffline("volunteer02");
        waitFor(() -> listsReceived() == received + 2);
        shadowOf(getMainLooper()).idle();
        assertEquals("王芳 张敏", names(list));
        // A later refresh still updates the list.
        RTCClient.volunteerOnline("volunteer02", RTCClient.BUSY);
        waitFor(() -> names(list).equals("王芳 李强 张敏"));
    }

    @Test
    public void anEmptyRosterKeepsTheScreenAndItsRows() throws Exception {
        ListView list = openVolunteers();
        // The next list request goes to a server whose roster is empty.
        try (AutoCloseable empty = AppRunner.answerAll(
                "{\"jsonrpc\":\"2.0\",\"id\":12345,\"result\":{\"_ret\":{\"errnum\":0,\"doctors\":[]}}}")) {
            RTCClient.volunteerOnline("volunteer03", RTCClient.NO_ANSWER);
            waitFor(() -> ShadowLog.getLogsForTag("RemoteAssistanceActivity").stream()
                    .anyMatch(l -> l.msg.equals("get doctor failure")));
        }
        assertEquals("王芳 李强", names(list));
    }

    @Test
    public void callRingsThenConnectsWithTimerAndHangsUp() {
        ActivityController<StartVideoActivity> call = call(openVolunteers(), "王芳");
        assertEquals(View.VISIBLE, shown(call.get(), R.id.tv_calling_video));
        assertEquals(View.INVISIBLE, shown(call.get(), R.id.chat_timer));
        assertEquals("ringing", RTCClient.volunteerState("volunteer01"));

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(RTCClient.ANSWER_DELAY_MS));
        assertEquals("connected", RTCClient.volunteerState("volunteer01"));
        assertEquals(View.VISIBLE, shown(call.get(), R.id.chat_timer));
        assertEquals(View.INVISIBLE, shown(call.get(), R.id.tv_calling_video));

        hangUp(call);
        assertEquals("idle", RTCClient.volunteerState("volunteer01"));
    }

    @Test
    public void backPressedTwiceHangsUp() {
        ActivityController<StartVideoActivity> call = call(openVolunteers(), "王芳");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(RTCClient.ANSWER_DELAY_MS));
        call.get().onBackPressed();
        assertFalse(call.get().isFinishing());
        call.get().onBackPressed();
        assertTrue(call.get().isFinishing());
        shadowOf(getMainLooper()).idle();
        assertEquals("idle", RTCClient.volunteerState("volunteer01"));
    }

    @Test
    public void cancelWhileRingingWithdrawsTheCall() {
        ActivityController<StartVideoActivity> call = call(openVolunteers(), "王芳");
        hangUp(call);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(RTCClient.ANSWER_DELAY_MS));
        assertEquals("idle", RTCClient.volunteerState("volunteer01"));
    }

    @Test
    public void farSideEndsTheCall_busyNoAnswerOrLeaving() {
        RTCClient.volunteerOnline("volunteer03", RTCClient.NO_ANSWER);
        ListView list = openVolunteers();
        ActivityController<StartVideoActivity> busy = call(list, "李强");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(RTCClient.ANSWER_DELAY_MS));
        assertTrue(busy.get().isFinishing());
        waitFor(() -> spoken("对方正在忙线"));
        busy.destroy();

        ActivityController<StartVideoActivity> none = call(list, "张敏");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(RTCClient.INVITE_TIMEOUT_MS));
        assertTrue(none.get().isFinishing());
        waitFor(() -> spoken("用户无应答"));
        none.destroy();

        ActivityController<StartVideoActivity> left = call(list, "王芳");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(RTCClient.ANSWER_DELAY_MS));
        RTCClient.volunteerLeave("volunteer01");
        shadowOf(getMainLooper()).idle();
        assertTrue(left.get().isFinishing());
    }
}
