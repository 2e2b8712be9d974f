package com.baidu.liteduapp.activities;

import android.view.View;
import android.widget.ImageView;

/**
 * Per-row cache of child views plus the file the row shows, so recycled rows skip repeated view
 * lookups.
 */
class ItemViewHolder {
    public View addFaceView;
    public ImageView imageView;
    public String filename;
    public View imageLayout;
}
