/*
 * Shows a full-screen dimmed overlay holding a spinning LoadingIconView, added straight to the
 * WindowManager rather than to an activity layout. show builds a fresh OverlayContainer, moves the
 * single icon view into it, adds it as a window and starts the spin. dismiss removes the most
 * recent container. The OverlayContainer calls back into dismiss on the back key and, when
 * cancelable is set, on a touch release.
 */
package com.baidu.liteduapp.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class OverlayWindow {

	private OverlayContainer container;
	private Context context;
	private LoadingIconView content;
	/**
	 * An ARGB value whose alpha of 0x55 (85 of 255, about one third) gives a translucent black
	 * dim.
	 */
	private int backgroundColor = 0x55000000;

	/**
	 * Package-private so that OverlayContainer can read it when handling a touch.
	 */
	boolean cancelable = true;
	/**
	 * Nothing in this class changes it; when it is false, show marks the window as not focusable.
	 */
	private boolean focusable = true;

	public OverlayWindow(Context context) {
		this.context = context;
		this.content = new LoadingIconView(context);
	}

	public void show() {
		// Each show creates a new container and moves the icon into it. dismiss removes only the
		// container from the latest show.
		this.container = new OverlayContainer(this, this.context);
		this.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		this.container.setGravity(Gravity.CENTER);
		this.container.setBackgroundColor(this.backgroundColor);
		// A view can have only one parent, so the icon is detached from an earlier container
		// first; otherwise addView would throw IllegalStateException.
		if (this.content.getParent() != null) {
			((ViewGroup) this.content.getParent()).removeView(this.content);
		}
		this.container.addView(this.content);
		WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// A format with alpha is needed so that the translucent background blends with what lies
		// underneath.
		params.format = PixelFormat.RGBA_8888;
		if (!focusable)
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManager.addView(this.container, params);
		this.content.startSpinning();
	}

	public void setIcon(int resId) {
		this.content.setIcon(resId);
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * Clearing container makes a repeated call do nothing, and any failure from removeView is
	 * printed and swallowed.
	 */
	public void dismiss() {
		try {
			if (this.container != null) {
				WindowManager windowManager = (WindowManager) this.context
						.getSystemService(Context.WINDOW_SERVICE);
				windowManager.removeView(this.container);
				this.container = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
