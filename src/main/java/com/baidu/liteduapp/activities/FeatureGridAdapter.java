/*
 * Fills a grid with the main screen's feature list, one text cell per feature. The count and items
 * are read from the activity's features list each time. A cell is styled as selected when its
 * feature id equals the activity's selectedFeature. Because both values are read at bind time, the
 * grid reflects changes to either only after it rebinds.
 */
package com.baidu.liteduapp.activities;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.base.FeatureItem;

class FeatureGridAdapter extends BaseAdapter {
    final MainActivity activity;

    FeatureGridAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.activity.features.size();
    }

    @Override
    public Object getItem(int position) {
        return this.activity.features.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids stay tied to the current order of the features
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeatureViewHolder holder;
        // A new cell is inflated once and its text view cached in a holder stored as the view tag;
        // a recycled cell reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.view_gridview_item, null);
            holder = new FeatureViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (FeatureViewHolder) convertView.getTag();
        }
        FeatureItem item = this.activity.features.get(position);
        // Both branches set style and background, because a recycled view keeps the previous row's
        // look.
        if (item.id == this.activity.selectedFeature) {
            holder.nameView.setTextAppearance(this.activity.getApplicationContext(), R.style.Mode_Seleted_Styled);
            holder.nameView.setBackgroundColor(Color.WHITE);
        } else {
            holder.nameView.setTextAppearance(this.activity.getApplicationContext(), R.style.Mode_Selete_Styled);
            holder.nameView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.nameView.invalidate();
        holder.nameView.setText(item.getDisplayName(this.activity.getApplicationContext()));
        return convertView;
    }
}
