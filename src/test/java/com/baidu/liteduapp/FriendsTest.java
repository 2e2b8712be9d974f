/*
 * Exercises adding, listing and deleting friends' faces, and face recognition, end to end under
 * Robolectric, with the app pointed at the server from AppRunner.useServer. Each test starts
 * signed in as a new user whose name comes from System.nanoTime, so friend lists start empty and
 * tests do not see each other's faces. The camera is played by writing a JPEG to the capture
 * intent's EXTRA_OUTPUT path and the gallery by registering a provider for the media authority,
 * with results fed back through receiveResult; recognition uses AppRunner.HostCamera instead.
 * Asynchronous work is awaited by waitUntil, and the loading overlay is found by looking for an
 * OverlayContainer among the window manager's views.
 */
package com.baidu.liteduapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.liteduapp.account.AccountManager;
import com.baidu.liteduapp.activities.FacesActivity;
import com.baidu.liteduapp.feature.FeatureManager;
import com.baidu.liteduapp.http.api.FriendApi;
import com.baidu.liteduapp.http.core.ResponseCallback;
import com.baidu.liteduapp.views.OverlayWindow;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 20-22 and 3: a signed-in user lists, deletes and adds friends' faces from the personal
 * screen, and face recognition on the main screen names a friend or describes a stranger. The
 * test plays the host's camera and gallery with face-like pictures it draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN", shadows = AppRunner.HostCamera.class)
public class FriendsTest {

    /**
     * Set by signIn before every test; personal is the screen opened from main's personal button.
     */
    private Activity main;
    private Activity personal;

    /** Starts the app and signs a new user in on the personal screen. */
    @Before
    public void signIn() {
        AppRunner.useServer();
        // Logs out any account left by an earlier test so the login below signs in the new user.
        AccountManager.getInstance(DuEyeApplication.getContext()).logout();
        main = AppRunner.startApp();
        main.findViewById(R.id.personal).performClick();
        personal = AppRunner.start(shadowOf(main).getNextStartedActivity());
        // A name unique to this run, set just before the login tap, so friends saved by earlier
        // runs do not show.
        System.setProperty("signin.user", "user" + System.nanoTime());
        personal.findViewById(R.id.button_login).performClick();
        // Lets the work the login posted finish before the test body runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addFriendWithCameraAndGalleryPhotos() throws Exception {
        FacesActivity faces = openFaces();
        assertEquals(Collections.emptyList(), names(faces));

        faces.findViewById(R.id.add).performClick();
        // The camera photo opens the register screen, whose grid then holds that photo.
        Activity register = AppRunner.start(takePhoto(faces, face(0)));
        GridView photos = register.findViewById(R.id.grid);
        // Tapping position 1, just after the single photo, opens the photo chooser again for the
        // gallery.
        photos.performItemClick(null, 1, 1);
        pickFromGallery(register, face(0));
        // Three items after two photos: the count includes one item besides the photos.
        assertEquals(3, photos.getAdapter().getCount());
        ((EditText) register.findViewById(R.id.username)).setText("小明");
        register.findViewById(R.id.save).performClick();
        // Saving runs asynchronously; the register screen finishes only after the add succeeds.
        waitUntil(register::isFinishing);
        assertEquals("添加亲友成功", ShadowToast.getTextOfLatestToast());

        // A newly opened friends screen loads the list again, so the friend must be stored on the
        // server.
        assertEquals(Arrays.asList("小明"), names(openFaces()));
    }

    @Test
    public void deleteFriendAfterConfirming() throws Exception {
        // Added straight through FriendApi, bypassing the screens; the list below shows them in
        // this order.
        addFriend("小红", face(0));
        addFriend("小明", face(1));
        FacesActivity faces = openFaces();
        assertEquals(Arrays.asList("小红", "小明"), names(faces));

        GridView grid = faces.findViewById(R.id.facemanager);
        // Tapping a friend asks for confirmation first; the negative button cancels and both names
        // stay.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除小红吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, names(faces).size());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        confirm();
        // The delete shows the loading overlay, and its removal marks the request as finished.
        waitUntil(() -> !loading(faces));
        assertEquals(Arrays.asList("小明"), names(faces));
        assertEquals(Arrays.asList("小明"), names(openFaces()));
    }

    /** A server that answers the friend list without a list: the loading overlay still goes. */
    @Test
    public void friendListAnswerWithoutListEndsLoading() throws Exception {
        // Every request, the friend list included, gets code 0 and an empty data object; closing
        // restores the server property.
        try (AutoCloseable noList = AppRunner.answerAll("{\"code\":0,\"msg\":\"success\",\"data\":{}}")) {
            // openFaces waits for the overlay to go, so this fails with "timed out" if the answer
            // without a list leaves loading up.
            assertEquals(Collections.emptyList(), names(openFaces()));
        }
    }

    /** Save checks in their order (photo, name, at most 50), then the server finding no face. */
    @Test
    public void saveChecksAndPhotoWithoutFace() throws Exception {
        FacesActivity faces = openFaces();
        faces.findViewById(R.id.add).performClick();
        // A plain blue square with no face, so the save passes the local checks and is rejected by
        // the server.
        Bitmap wall = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.rgb(60, 90, 160));
        Activity register = AppRunner.start(takePhoto(faces, wall));
        View save = register.findViewById(R.id.save);
        EditText name = register.findViewById(R.id.username);

        // An empty name is checked before the length.
        save.performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        // 51 characters is one over the limit; the 50 below passes on to the server.
        name.setText("名".repeat(51));
        save.performClick();
        assertEquals("姓名不能超过50个字", ShadowToast.getTextOfLatestToast());
        name.setText("名".repeat(50));
        save.performClick();
        // Save is disabled while the request runs and enabled again when it ends.
        assertFalse(save.isEnabled());
        waitUntil(save::isEnabled);
        assertEquals("添加亲友失败: 无法获取图片中人脸.", ShadowToast.getTextOfLatestToast());

        GridView photos = register.findViewById(R.id.grid);
        // Position 0 is the only photo; tapping it asks to remove it, and confirming leaves none,
        // so the photo check fails first.
        photos.performItemClick(null, 0, 0);
        confirm();
        save.performClick();
        assertEquals("请至少添加一张照片", ShadowToast.getTextOfLatestToast());
        // A failed check keeps the register screen open.
        assertFalse(register.isFinishing());
    }

    /**
     * The friends screen is re-created while the camera is in front, and the photo still reaches
     * the register screen; a gallery whose provider has no file path does not crash the screen.
     */
    @Test
    public void photoReturnsAfterRecreationAndFromGalleryWithoutPath() throws Exception {
        personal.findViewById(R.id.faces).performClick();
        // Built by hand rather than through AppRunner.start so that the controller can recreate
        // the activity later.
        ActivityController<FacesActivity> faces =
                Robolectric.buildActivity(FacesActivity.class, shadowOf(personal).getNextStartedActivity()).setup();
        waitUntil(() -> !loading(faces.get()));
        faces.get().findViewById(R.id.add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The capture intent is taken before recreation, so its EXTRA_OUTPUT path must survive it.
        Intent capture = shadowOf(faces.get()).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            f.write(jpeg(face(0)));
        }
        // Destroys and rebuilds the activity; the result goes to the new instance, which must
        // still know where the photo was written.
        faces.recreate();
        waitUntil(() -> !loading(faces.get()));
        shadowOf(faces.get()).receiveResult(capture, Activity.RESULT_OK, null);
        // The register screen gets the same file path as its filename extra.
        assertEquals(out.getPath(), shadowOf(faces.get()).getNextStartedActivity().getStringExtra("filename"));

        // This provider answers only a display name column and no file path.
        galleryAnswers(new String[] {MediaStore.Images.Media.DISPLAY_NAME}, "face.jpg");
        faces.get().findViewById(R.id.add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(faces.get()).getNextStartedActivityForResult().intent;
        // Media id 8 is never looked up by id, since the provider ignores the Uri; only the
        // missing path matters.
        shadowOf(faces.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertFalse(faces.get().isFinishing());
    }

    @Test
    public void faceRecognitionNamesFriendAndDescribesStranger() throws Exception {
        addFriend("小明", face(0));
        GridView features = main.findViewById(R.id.grid);
        // Position 1 of the feature grid is face recognition, in the order AppStartTest checks.
        features.performItemClick(features.getChildAt(1), 1, 1);

        assertEquals("小明", recognise(face(0)));
        // An unknown face gets a description with an age and a trailing comma instead of a name.
        assertTrue(recognise(face(1)).matches("一位.*岁左右的.+,"));
    }

    // --- the host's part and the user's steps

    private FacesActivity openFaces() {
        personal.findViewById(R.id.faces).performClick();
        // Each call starts a new FacesActivity from the latest intent the personal screen sent, so
        // the list is read fresh.
        FacesActivity faces = (FacesActivity) AppRunner.start(shadowOf(personal).getNextStartedActivity());
        waitUntil(() -> !loading(faces));
        return faces;
    }

    private static void confirm() {
        // Presses the positive button of the newest alert, then drains the main looper so its
        // action runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadingOverlayShowsAgainAfterItWasDismissed() {
        // The same overlay is shown, dismissed and shown again; the second show must add its view
        // to the window once more.
        OverlayWindow loading = new OverlayWindow(personal);
        loading.setIcon(R.drawable.loading);
        loading.show();
        loading.dismiss();
        loading.show();
        assertTrue(loading(personal));
        loading.dismiss();
        assertFalse(loading(personal));
    }

    private static boolean loading(Activity a) {
        // Robolectric's window manager keeps the views added to windows; an OverlayContainer among
        // them means the overlay is up.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.getClass().getSimpleName().equals("OverlayContainer")) {
                return true;
            }
        }
        return false;
    }

    private static List<String> names(FacesActivity faces) {
        GridView grid = faces.findViewById(R.id.facemanager);
        List<String> names = new ArrayList<String>();
        // Names come from the grid's laid-out child views, in grid order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.username)).getText().toString());
        }
        return names;
    }

    private void addFriend(String name, Bitmap photo) {
        // A one-element array so the anonymous callback can set it; only success is handled, so a
        // failed add ends with waitUntil timing out.
        boolean[] done = {false};
        String uid = AccountManager.getInstance(main).getAccountInfo().uid;
        List<String> images = Collections.singletonList(Base64.encodeToString(jpeg(photo), Base64.NO_WRAP));
        new FriendApi(main).addFriend(uid, name, "", images, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
    }

    /** Taps camera in the chooser; the host camera writes the photo to EXTRA_OUTPUT. */
    private static Intent takePhoto(Activity a, Bitmap photo) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The chooser starts the capture for a result; the test writes the photo to its
        // EXTRA_OUTPUT path, as a camera app would.
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            f.write(jpeg(photo));
        }
        // The result carries no data intent; the app answers by starting the register screen,
        // whose intent is returned.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps gallery in the chooser; the host gallery answers a content Uri of a stored photo. */
    private static void pickFromGallery(Activity a, Bitmap photo) throws Exception {
        File file = new File(a.getCacheDir(), "gallery.jpg");
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(jpeg(photo));
        }
        // The provider's single value is the file path of the photo stored just above.
        galleryAnswers(null, file.getPath());
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Id 7 only shapes the Uri: the provider answers every query the same way.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /**
     * Taps recognition on the main screen while the host camera sees photo; the sensor is mounted
     * turned by 90 degrees, as the app expects.
     */
    private String recognise(Bitmap photo) {
        Matrix turn = new Matrix();
        // postRotate(-90) turns the picture a quarter turn counter-clockwise, the opposite of the
        // 90-degree turn the app applies, so the face arrives upright.
        turn.postRotate(-90);
        AppRunner.HostCamera.picture = jpeg(Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), turn, true));
        // Robolectric's camera, whose takePicture HostCamera replaces to deliver the picture set
        // above.
        FeatureManager.getInstance().setLocalCamera(Camera.open());
        TextView result = main.findViewById(R.id.text_result);
        main.findViewById(R.id.recog).performClick();
        // Recognition counts as done once the result view has any text.
        waitUntil(() -> result.getText().length() > 0);
        return result.getText().toString();
    }

    /** The gallery answers every query with one row holding value, under columns (null: those asked for). */
    private static void galleryAnswers(String[] columns, Object value) {
        // Registered under the media authority that the content Uris in these tests name.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] asked, String s, String[] args, String order) {
                // Uses the caller's columns, or echoes the projection the query asked for.
                MatrixCursor c = new MatrixCursor(columns != null ? columns : asked);
                c.addRow(new Object[] {value});
                return c;
            }
            public String getType(Uri u) { return "image/jpeg"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] args) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] args) { return 0; }
        });
    }

    private static void waitUntil(BooleanSupplier done) {
        // Up to 500 rounds, about 10 s, each moving the main looper 20 ms and sleeping 20 ms of
        // real time, so background threads can post work and that work then runs.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a timeout fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A face-like picture: skin-coloured oval, dark eyes and mouth; who moves them all. */
    private static Bitmap face(int who) {
        // who 0 draws a large centred face on dark blue; any other value draws a lower, wider face
        // on light grey.
        Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(who == 0 ? Color.rgb(30, 40, 90) : Color.rgb(200, 210, 220));
        Paint p = new Paint();
        p.setColor(Color.rgb(220, 170, 140));
        c.drawOval(who == 0 ? 60 : 20, who == 0 ? 30 : 120, who == 0 ? 260 : 300, who == 0 ? 290 : 310, p);
        p.setColor(Color.rgb(20, 20, 20));
        c.drawCircle(who == 0 ? 120 : 80, who == 0 ? 120 : 180, 18, p);
        c.drawCircle(who == 0 ? 200 : 240, who == 0 ? 120 : 180, 18, p);
        c.drawRect(who == 0 ? 110 : 60, who == 0 ? 220 : 260, who == 0 ? 210 : 260, who == 0 ? 240 : 290, p);
        return b;
    }

    private static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; these bytes feed the capture files, the gallery file, uploads and
        // the camera shadow.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
