/*
 * Caches one grid cell's name view so recycled cells skip the lookup.
 */
package com.baidu.liteduapp.activities;

import android.widget.TextView;

class FeatureViewHolder {
    public TextView nameView;
}
