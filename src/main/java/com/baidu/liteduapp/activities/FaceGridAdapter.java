/*
 * Grid adapter that shows each face photo path in a shared list as an image, followed by one extra
 * add-face tile at the end. It holds the list by reference, so the owner adds or removes paths in
 * that list and then calls notifyDataSetChanged. Views are recycled through a holder kept as the
 * view tag. The holder remembers which file it last loaded.
 */
package com.baidu.liteduapp.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.liteduapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FaceGridAdapter extends BaseAdapter {
    private static final String TAG = FaceGridAdapter.class.getSimpleName();
    private List<String> faces;
    private Context context;
    private ImageLoader imageLoader;

    public FaceGridAdapter(Context context, ImageLoader loader, List<String> faces) {
        this.context = context;
        this.imageLoader = loader;
        this.faces = faces;
    }

    @Override
    public int getCount() {
        // One more than the list size, because the last position is the add tile; for example, 2
        // photos give 3 cells.
        return faces.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (view != null) {
            holder = (ItemViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_face_reg_item, null);
            holder = new ItemViewHolder();
            holder.imageLayout = view.findViewById(R.id.layout_img);
            holder.imageView = (ImageView) view.findViewById(R.id.img);
            holder.addFaceView = view.findViewById(R.id.addface);
            view.setTag(holder);
        }

        // Positions below the list size are photos, and the single position equal to the size is
        // the add tile.
        if (position < faces.size()) {
            String filename = faces.get(position);
            String uri = "file://" + filename;
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.addFaceView.setVisibility(View.GONE);
            // A new image load starts only when this recycled view last showed a different file or
            // none, so rebinding the same cell does not reload the image.
            if (TextUtils.isEmpty(holder.filename) || !holder.filename.equals(filename)) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.considerExifParams(true);
                imageLoader.displayImage(uri, holder.imageView, builder.build());
                holder.filename = filename;
            }
            holder.imageView.setContentDescription(context.getString(R.string.str_face_pic));
        } else {
            holder.imageLayout.setVisibility(View.GONE);
            holder.addFaceView.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
