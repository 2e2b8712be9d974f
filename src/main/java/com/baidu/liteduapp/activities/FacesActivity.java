/*
 * Screen that lists the signed-in user's saved faces in a grid and lets the user add a new one.
 * Each time the screen starts, it shows a loading overlay that cannot be cancelled and requests
 * the friend list for the account's uid. The add button opens the inherited camera or gallery
 * chooser. When a photo comes back in mode 0, the screen opens FaceRegisterActivity with the uid
 * and the photo path.
 */
package com.baidu.liteduapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.account.AccountManager;
import com.baidu.liteduapp.http.api.FriendApi;
import com.baidu.liteduapp.http.beans.friend.FriendListResponse;
import com.baidu.liteduapp.views.OverlayWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FacesActivity extends PhotoActivity implements View.OnClickListener {
    static final String TAG = FacesActivity.class.getSimpleName();

    String uid;

    /**
     * Decides what onPhotoReady does with a returned photo. Mode 0 starts a new registration.
     */
    private int mode = 0;
    private String pendingFaceName;
    FriendsAdapter adapter;
    private DuEyeApplication app;
    ImageLoader imageLoader;
    ArrayList<FriendListResponse.OneFriend> friends = new ArrayList<FriendListResponse.OneFriend>();

    /* views */
    private View backButton;
    private View addButton;
    private GridView faceGrid;


    private void onModeSelected(String name, String path) {

    }

    /**
     * Keeps the text before the first colon; for example, "Ann:3" gives "Ann". Null or empty input
     * is returned as it is. ":" also comes back unchanged, because splitting it gives an empty
     * array.
     */
    final String trimAfterColon(String name) {
        if (!TextUtils.isEmpty(name)) {
            String[] arr = name.split(":");
            if (null != arr && arr.length > 0) {
                name = arr[0];
            }
        }
        return name;
    }


    private void initViews() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        addButton = findViewById(R.id.add);
        addButton.setOnClickListener(this);
        faceGrid = (GridView) findViewById(R.id.facemanager);

        adapter = new FriendsAdapter(this);
        faceGrid.setAdapter(adapter);
        faceGrid.setOnItemClickListener(new FriendItemClickListener(this));
    }

    private void resetMode() {
        // The mode is reset before the chooser is shown, so the returned photo starts a new
        // registration.
        mode = 0;
        showPictureTypeDialog();
    }


    private void loadFriends() {
        Log.d(TAG, "queryAllFriends");
        OverlayWindow loading = new OverlayWindow(this);
        loading.setIcon(R.drawable.loading);
        loading.setCancelable(false);
        loading.show();
        // The overlay is passed to the callback together with this activity, because this method
        // keeps no reference to it.
        new FriendApi(this).getFriendList(uid, new FriendsLoadCallback(this, loading));
    }

    @Override
    protected void onPhotoReady(String path) {
        if (mode == 1) {
            onModeSelected(pendingFaceName, path);
        } else if (mode == 0) {
            Intent intent = new Intent(this, FaceRegisterActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("filename", path);
            startActivity(intent);
        } else {
            Log.w(TAG, "Unknown mode : " + mode);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                resetMode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faces);

        uid = AccountManager.getInstance(this).getAccountInfo().uid;
        app = (DuEyeApplication) getApplication();
        imageLoader = app.getImageLoader();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the list is fetched again when the user returns from the
        // registration screen.
        loadFriends();
    }

}
