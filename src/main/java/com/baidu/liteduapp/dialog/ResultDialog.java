/*
 * Full-screen, untitled dialog showing a captured bitmap with its result text, and tapping the
 * image dismisses it. It extends Dialog directly, so BaseDialog's activity check and
 * touch-to-cancel listener do not apply. The bitmap and text are held from construction and bound
 * to the views in onCreate.
 */
package com.baidu.liteduapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.liteduapp.R;

/**
 * 显示拍照结果界面
 */
public class ResultDialog extends Dialog implements View.OnClickListener {

    private ImageView imageView;

    private TextView resultTextView;

    private Bitmap bitmap;

    private String text;

    /**
     * 创建拍摄结果
     *
     * @param context
     * @param bitmap  照片
     * @param text    结果
     */
    public ResultDialog(Context context, Bitmap bitmap, String text) {
        super(context);
        this.bitmap = bitmap;
        this.text = text;
    }

    private void initView() {
        // Inflating with a null parent drops the layout root's params, so the window size is set
        // explicitly in onCreate.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_show_result, null);
        setContentView(rootView);
        imageView = (ImageView) rootView.findViewById(R.id.image_capture);
        imageView.setOnClickListener(this);
        resultTextView = (TextView) rootView.findViewById(R.id.text_result);
        imageView.setImageBitmap(bitmap);
        resultTextView.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_capture:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView sets the content, because window features cannot be requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initView();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }
}
