/*
 * Stand-in for the Baidu user-feedback SDK's input screen. Its views are built in code, on a light
 * theme so that the dark colours the app sets read: a title bar with the send button, a field for
 * the feedback and one for the contact. Sending POSTs the form fields "content" and "contact" to
 * ${duapp.server}/feedback (system property "duapp.server") off the main thread; on success it
 * toasts and finishes, otherwise it toasts and stays.
 */
package com.baidu.ufosdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FeedbackInputActivity extends Activity implements View.OnClickListener {
    private EditText mContent;
    private EditText mContact;
    private Button mSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        LinearLayout titleBar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText("意见反馈");
        title.setTextSize(20);
        title.setTextColor(UfoSDK.sTitleTextColor);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mSend = new Button(this);
        mSend.setText("发送");
        mSend.setTextColor(UfoSDK.sRightBtnTextColor);
        mSend.setOnClickListener(this);
        titleBar.addView(mSend);

        mContent = new EditText(this);
        mContent.setHint("请输入您的意见和建议");
        mContent.setMinLines(4);
        mContact = new EditText(this);
        mContact.setHint("联系方式（选填）");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar);
        root.addView(mContent);
        root.addView(mContact);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        final String content = mContent.getText().toString().trim();
        final String contact = mContact.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        mSend.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean sent = post(content, contact);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSend.setEnabled(true);
                        if (sent) {
                            Toast.makeText(FeedbackInputActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(FeedbackInputActivity.this, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, "ufosdk-feedback").start();
    }

    private static boolean post(String content, String contact) {
        String server = System.getProperty("duapp.server");
        // With duapp.server unset, nothing is sent and the screen shows the failure toast and
        // stays open, whereas the SDK's own screen sends to its own feedback service.
        if (server == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            byte[] body = ("content=" + URLEncoder.encode(content, "UTF-8")
                    + "&contact=" + URLEncoder.encode(contact, "UTF-8")).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(server + "/feedback").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            android.util.Log.w("UfoSDK", "feedback: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
