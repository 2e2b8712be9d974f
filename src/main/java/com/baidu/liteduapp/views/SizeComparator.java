/*
 * Orders camera sizes by ascending width alone, ignoring height; CameraPreview uses it to sort the
 * supported picture sizes.
 */
package com.baidu.liteduapp.views;

import android.hardware.Camera;

import java.util.Comparator;

class SizeComparator implements Comparator<Camera.Size> {
	final CameraPreview preview;

	SizeComparator(CameraPreview preview) {
		this.preview = preview;
	}

	public int compareSizes(Camera.Size s1, Camera.Size s2) {
		// Compares widths explicitly rather than subtracting them, and returns 0 for equal widths
		// whatever their heights.
		return s1.width == s2.width ? 0 : (s1.width > s2.width ? 1 : -1);
	}

	@Override
	public int compare(Camera.Size object1, Camera.Size object2) {
		return this.compareSizes(object1, object2);
	}
}
