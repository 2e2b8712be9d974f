/*
 * Image button that shows and cycles the flash mode: auto (0) goes to on (1), then off (2), then
 * back to auto. Each change updates the icon and the content description, and announces the new
 * mode for accessibility. Every constructor starts in auto, so a saved mode must be restored with
 * setCurrentMode. The mode numbers match those CameraPreview.setFlashLight takes.
 */
package com.baidu.liteduapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.liteduapp.R;

public class FlashLightImageView extends ImageView {
	/**
	 * Only 0, 1 or 2 is ever stored, because setCurrentMode maps any other value to 0.
	 */
	private int mode = 0;

	public FlashLightImageView(Context context) {
		super(context);
		initMode();
	}

	public FlashLightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMode();
	}

	public FlashLightImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initMode();
	}
	
	private void initMode() {
		// The initial auto state is announced for accessibility as well.
		setCurrentMode(0);
	}
	
	/**
	 * Returns the new mode, for example 2 becomes 0; any unexpected stored value would step to 1.
	 */
	public int toggleMode() {
		switch (mode) {
		case 1:
			setCurrentMode(2);
			break;
		case 2:
			setCurrentMode(0);
			break;
		default:
			setCurrentMode(1);
			break;
		}
		return mode;
	}
	
	/**
	 * Any value other than 1 or 2, such as 5 or -1, becomes auto (0).
	 */
	public void setCurrentMode(int mode) {
		switch (mode) {
		case 1:
			this.mode = 1;
			setContentDescription(getContext().getString(R.string.setting_flashlight_on));
			announceForAccessibility(getContext().getString(R.string.setting_flashlight_on));
			setImageResource(R.drawable.flashlight_open);
			break;
		case 2:
			this.mode = 2;
			setContentDescription(getContext().getString(R.string.setting_flashlight_off));
			announceForAccessibility(getContext().getString(R.string.setting_flashlight_off));
			setImageResource(R.drawable.flashlight_close);
			break;
		default:
			this.mode = 0;
			setContentDescription(getContext().getString(R.string.setting_flashlight_auto));
			announceForAccessibility(getContext().getString(R.string.setting_flashlight_auto));
			setImageResource(R.drawable.flashlight_auto);
			break;
	}
    }

}
