/*
 * Menu dialog for choosing a picture source, which reports the choice to an optional
 * PictureTypeListener. Camera and gallery clicks notify the listener and then dismiss, which does
 * not go through cancel, so onCancel is not fired for them. The cancel button, outside taps and
 * decor-view touches all go through the overridden cancel.
 */
package com.baidu.liteduapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.baidu.liteduapp.R;

public class PictureTypeDialog extends BaseDialog implements View.OnClickListener {
    private Button cameraButton;
    private Button galleryButton;
    private Button cancelButton;
    private PictureTypeListener listener;

    public PictureTypeDialog(Context context) {
        super(context);
    }

    public void setListener(PictureTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Every route to cancel, touches included, reaches the listener's onCancel after the dialog
     * itself is cancelled.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener.onCancel();
        }
        Log.e("TTT", "cancel");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                if (listener != null) {
                    listener.onCameraClick();
                }
                dismiss();
                break;
            case R.id.gallery:
                if (listener != null) {
                    listener.onGalleryClick();
                }
                dismiss();
                break;
            case R.id.cancel:
                cancel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The int overload is used so BaseDialog attaches its touch-to-cancel listener. The
        // camera, gallery and cancel ids must exist in this layout.
        setContentView(R.layout.dialog_picture_type_selected);
        cameraButton = findView(R.id.camera);
        galleryButton = findView(R.id.gallery);
        cancelButton = findView(R.id.cancel);
        cameraButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
    }
}
