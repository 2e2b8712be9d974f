/*
 * Base dialog that shows only while an owning Activity can be found and is usable, and, once a
 * layout resource id is set, cancels itself on any touch that reaches the decor view without a
 * child consuming it. The one-argument constructor applies the alert style and allows cancelling
 * by back key and outside touch. Subclasses look up views with the generic helper and hook their
 * behaviour into cancel().
 */
package com.baidu.liteduapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.liteduapp.R;

/**
 * 
 * 1. 所有点击事件回调都是唯一，不能多个只能一个 2. 出现时调用 setCancelButtonClick/setConfirmButtonClick
 * 来定制点击行为
 * 
 */
public class EyeDialog extends Dialog {
    public static final int CLICK_CANCEL = -1;
    public static final int CLICK_CONFIM = 1;

    // /////////////////////////////////// 定义外部接口变量////////////////////////////
    protected DialogInterface.OnClickListener mCancelClickListener;
    /**
     * Each setter holds one listener per button; a later call replaces the earlier one.
     */
    protected DialogInterface.OnClickListener mConfirmClickListener;

    /**
     * Unlike the one-argument constructor, this one leaves the cancelable and touch-outside
     * settings untouched.
     */
    public EyeDialog(final Context context, int theme) {
        super(context, theme);
    }

    public EyeDialog(Context context) {
        super(context, R.style.alert_dialog);
        // 这两行代码控制 dialog 在按 back 键和点击外部时的取消逻辑
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    // ///////////////////////////////////////对外接口////////////////////////////////
    public void setCancelButtonClick(
            DialogInterface.OnClickListener cancelClickListener) {
        mCancelClickListener = cancelClickListener;
    }

    public void setConfirmButtonClick(
            DialogInterface.OnClickListener confirmClickListener) {
        mConfirmClickListener = confirmClickListener;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this int overload installs the listener. cancel() is virtual, so a subclass
        // override also runs on these touches; returning false leaves the event to normal
        // dispatch.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EyeDialog.this.cancel();
                return false;
            }
        });
    }

    @Override
    public void show() {
        if (isValidToShow(getContext())) {
            super.show();
        }
    }

    /**
     * The Activity is either the context itself or the direct base of one ContextWrapper; anything
     * else gives null, which blocks showing.
     */
    private static boolean isValidToShow(Context context) {
        Activity ownerActivity = null;
        if (context instanceof Activity) {
            ownerActivity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                ownerActivity = (Activity) baseContext;
            }
        }

        // For example, when called from a finishing Activity, or from one whose decor view is
        // missing or not VISIBLE, show() returns without adding the dialog window.
        return !(ownerActivity == null || ownerActivity.isFinishing()
                || ownerActivity.getWindow().peekDecorView() == null || ownerActivity
                .getWindow().peekDecorView().getVisibility() != View.VISIBLE);
    }

    /**
     * Because of the unchecked cast, a wrong view type fails with ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T myFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
