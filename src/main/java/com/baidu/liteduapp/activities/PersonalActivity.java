/*
 * Personal settings screen. It shows either the signed-in user's avatar, name and faces entry or a
 * login button, plus rows for speech speed, camera rotation, version and feedback. refreshUserInfo
 * runs on every resume and after logout, and it starts a fresh login when the stored session is no
 * longer valid. Each settings tap updates the stored value, refreshes the row's label and
 * announces the new text for accessibility users.
 */
package com.baidu.liteduapp.activities;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.account.AccountCallback;
import com.baidu.liteduapp.account.AccountManager;
import com.baidu.liteduapp.service.SpeedSetting;
import com.baidu.liteduapp.util.AppSettings;
import com.baidu.liteduapp.util.DeviceInfo;
import com.baidu.ufosdk.UfoSDK;
import com.baidu.uvccamera4.UVCCameraManager;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;

    /* camera settings */
    private TextView speedText;
    private TextView rotateText;

    /* user info */
    private View facesButton;
    private ImageView avatarImage;
    private TextView usernameText;
    private Button loginButton;
    private TextView logoutButton;
    private View userInfoLayout;
    private View facesLayout;

    /* feedback */
    private TextView versionText;
    private TextView feedbackButton;
    private AccountManager accountManager;
    private DuEyeApplication app;

    /* userinfo */

    private AccountCallback loginListener = new LoginListener(this);

    final void refreshUserInfo() {
        // When logged in, the screen shows the user info, the faces row and the logout button.
        // When logged out, it shows only the login button.
        if (accountManager.isLogin()) {
            userInfoLayout.setVisibility(View.VISIBLE);

            // The image loader fetches the avatar in the background from the account's portrait
            // URL.
            app.getImageLoader().displayImage(accountManager.getPortraitUrl(), avatarImage);

            if (null != accountManager.getAccountInfo()) {
                usernameText.setText(accountManager.getAccountInfo().username);
            }

            facesLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);


            // A logged-in user whose session has expired triggers a new login, and login first
            // checks the network.
            if (!accountManager.isSessionValid()) {
                login();
            }

        } else {
            userInfoLayout.setVisibility(View.GONE);
            facesLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        }
    }


    /**
     * update camera rotate text
     */
    private void updateRotateText(boolean state) {
        // Builds the label followed by an on or off suffix taken from the given state.
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.setting_camera_rotate));

        if (state) {
            builder.append(getString(R.string.setting_on));
        } else {
            builder.append(getString(R.string.setting_off));
        }

        rotateText.setText(builder.toString());
    }

    private void login() {
        // check network
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetif = cm.getActiveNetworkInfo();
        // Login needs an active network that is both available and connected. Otherwise a toast is
        // shown and no login starts.
        if (activeNetif == null || !activeNetif.isAvailable() || !activeNetif.isConnected()) {
            Toast.makeText(this, getString(R.string.str_no_network), Toast.LENGTH_LONG).show();
            return;
        }

        accountManager.login(this, loginListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.logout:
                // Logout is followed by refreshUserInfo, so the login button appears at once.
                AccountManager.getInstance(this).logout();
                Toast.makeText(this, getString(R.string.str_logout), Toast.LENGTH_SHORT).show();
                refreshUserInfo();
                break;
            case R.id.button_login:
                Toast.makeText(this, getString(R.string.str_login_hint), Toast.LENGTH_SHORT).show();
                login();
                break;
            case R.id.faces:
                startActivity(new Intent(this, FacesActivity.class));
                break;
            case R.id.speed:
                // nextSpeed moves to the following speed. The label is then read back from the
                // same singleton, so it matches the stored value.
                SpeedSetting.getInstance(getApplicationContext()).nextSpeed();
                String text = SpeedSetting.getInstance(getApplicationContext()).getSpeedName();
                // The new name is set before the announcement, so the spoken text matches the
                // visible label.
                speedText.setText(text);
                speedText.announceForAccessibility(text);
                break;
            case R.id.camera_rotate:
                // toggleTestCameraSetting flips the setting and returns the new state, which
                // decides the label text.
                boolean state = AppSettings.toggleTestCameraSetting(this);
                updateRotateText(state);
                rotateText.announceForAccessibility(rotateText.getText());
                break;
            case R.id.feedback:
                // Colours are ARGB ints, and 0xff333333 is opaque dark grey. Both colours are set
                // before the feedback intent is built.
                UfoSDK.setTitleTextColor(0xff333333);   // title color
                UfoSDK.setRightBtnTextColor(0xff333333);
                Intent feedbackIntent = UfoSDK.getInputIntent(this);
                startActivity(feedbackIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        app = (DuEyeApplication) getApplication();
        accountManager = AccountManager.getInstance(getApplicationContext());

        rotateText = (TextView) findViewById(R.id.camera_rotate);
        updateRotateText(AppSettings.isTestCameraSetting(this));
        rotateText.setOnClickListener(this);

        View testLayout = findViewById(R.id.layout_test_camera);
        // The rotation row appears only if the external camera is connected when the screen is
        // created. It is not updated later.
        if (!UVCCameraManager.getInstance(this).isCameraConnected()) {
            testLayout.setVisibility(View.GONE);
        }

        speedText = (TextView) findViewById(R.id.speed);
        speedText.setText(SpeedSetting.getInstance(this).getSpeedName());
        speedText.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        userInfoLayout = findViewById(R.id.layout_userinfo);
        avatarImage = (ImageView) findViewById(R.id.headimg);
        usernameText = (TextView) findViewById(R.id.username);
        logoutButton = (TextView) findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        facesLayout = findViewById(R.id.layout_faces);
        facesLayout.setOnClickListener(this);

        facesButton = findViewById(R.id.faces);
        facesButton.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.version);
        // Shows the version label followed by the app's version name.
        versionText.setText(getString(R.string.setting_version) + DeviceInfo.getVersionName(this));

        feedbackButton = (TextView) findViewById(R.id.feedback);
        feedbackButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so returning from login or from other screens refreshes the account
        // section.
        refreshUserInfo();
    }
}
