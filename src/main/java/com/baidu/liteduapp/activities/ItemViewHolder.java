package com.baidu.liteduapp.activities;

import android.view.View;
import android.widget.ImageView;

/**
 * Per-row cache of child views plus the row's label, so recycled rows skip repeated view lookups.
 */
class ItemViewHolder {
    public View contentView;
    public ImageView imageView;
    public String label;
    public View rootView;

    ItemViewHolder() {
    }
}
