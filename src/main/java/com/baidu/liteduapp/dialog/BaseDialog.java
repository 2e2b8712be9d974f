/*
 * Base for the app's dialogs: it applies the alert_dialog style, cancels on outside taps, and
 * shows only when its context resolves to a live, visible activity. Subclasses use
 * setContentView(int) to get touch-to-cancel on the decor view, and findView for typed view
 * lookups.
 */
package com.baidu.liteduapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.baidu.liteduapp.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.alert_dialog);
        // Always cancel the dialog while click on other space of the screen out of the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Unwraps at most one ContextWrapper layer. Returns false when no activity is found, when it
     * is finishing, or when its decor view is missing or not VISIBLE.
     */
    private static boolean isActivityValid(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        if (activity == null || activity.isFinishing() || activity.getWindow().peekDecorView() == null
                || activity.getWindow().peekDecorView().getVisibility() != View.VISIBLE) {
            return false;
        }
        return true;
    }

    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this overload installs the listener, so touches that no child view consumes cancel
        // the dialog.
        getWindow().getDecorView().setOnTouchListener(new CancelOnTouchListener(this));
    }

    @Override
    public void show() {
        if (isActivityValid(getContext())) {
            super.show();
        }
    }
}
