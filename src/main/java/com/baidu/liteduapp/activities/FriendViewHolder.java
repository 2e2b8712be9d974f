/*
 * Caches a friend row's avatar and name views for reuse in recycled rows.
 */
package com.baidu.liteduapp.activities;

import android.widget.ImageView;
import android.widget.TextView;

class FriendViewHolder {
    public ImageView avatar;
    public TextView username;
}
