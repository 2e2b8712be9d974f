/*
 * Full-screen, title-less dialog with a transparent background that shows a bitmap and a result
 * text passed to the three-argument constructor; tapping the image closes it. The other
 * constructors leave both values null, so the image view gets no bitmap and the text view shows
 * nothing.
 */
package com.baidu.liteduapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.liteduapp.R;

public class ShowResultDialog extends Dialog implements View.OnClickListener {

    private ImageView mImageResult;
    private TextView mTextResult;
    private Bitmap mImage ;
    private String mResult;
    public ShowResultDialog(Context context, Bitmap image, String result) {
        super(context);
        mImage = image;
        mResult = result;
    }

    public ShowResultDialog(Context context) {
        super(context);
    }

    public ShowResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ShowResultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initViews, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
        // This is applied after the content is set, so the window fills the screen instead of
        // keeping the dialog's default size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void initViews() {
        // The layout is inflated with no parent, so layout params on its root are not applied;
        // sizing comes from the window layout set in onCreate.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_show_result, null);
        setContentView(rootView);
        mImageResult = rootView.findViewById(R.id.image_capture);
        mImageResult.setOnClickListener(this);

        mTextResult = rootView.findViewById(R.id.text_result);
        mImageResult.setImageBitmap(mImage);
        mTextResult.setText(mResult);
    }

    @Override
    public void onClick(View view) {
        // Only the image is given this listener, so its id is the one case handled.
        switch (view.getId()) {
            case R.id.image_capture:
                dismiss();
                break;
        }
    }
}
