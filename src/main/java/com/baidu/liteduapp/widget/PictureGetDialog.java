/*
 * Lets the user pick camera or gallery, or back out, and reports the pick to one optional
 * callback. Camera and gallery notify first and then dismiss, which skips cancel(), so
 * onCancelClick is not reported for them. The cancel button, back key, outside touches and
 * unconsumed touches on the decor view all end in cancel(), which reports onCancelClick.
 */
package com.baidu.liteduapp.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.baidu.liteduapp.R;

public class PictureGetDialog extends EyeDialog implements View.OnClickListener {

    private Button mBtnCamera, mBtnGallery,mBtnCancel;
    private OnPictureSelectCallback mCallback;

    public PictureGetDialog(Context context) {
        super(context);
    }

    public void setOnPictureSelectCallback(OnPictureSelectCallback callback){
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The int overload matters here because it is the one that installs the base class's
        // cancel-on-touch listener.
        setContentView(R.layout.dialog_picture_type_selected);
        mBtnCamera = myFindViewById(R.id.camera);
        mBtnGallery = myFindViewById(R.id.gallery);
        mBtnCancel = myFindViewById(R.id.cancel);

        mBtnCamera.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The callback is notified before dismiss(), so the dialog is still showing while it
            // runs.
            case R.id.camera:
                if(mCallback != null)
                    mCallback.onCameraClick();
                dismiss();
                break;
            case R.id.gallery:
                if(mCallback != null)
                    mCallback.onGalleryClick();
                dismiss();
                break;
            case R.id.cancel:
                cancel();
                break;
        }
    }

    @Override
    public void cancel() {
        // The callback runs after the dialog is cancelled, and it runs on every call to cancel(),
        // including repeated ones.
        super.cancel();
        if(mCallback != null)
            mCallback.onCancelClick();
        Log.e("TTT","cancel");
    }

    public interface OnPictureSelectCallback{
        void onCameraClick();
        void onGalleryClick();
        void onCancelClick();
    }
}
