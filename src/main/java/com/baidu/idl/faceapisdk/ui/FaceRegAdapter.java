package com.baidu.idl.faceapisdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.liteduapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FaceRegAdapter extends BaseAdapter {

    private static final String TAG = FaceRegAdapter.class.getSimpleName();
    private static final boolean DEBUG_PRINT = false;

    private Context mContext;
    private ImageLoader mImageLoader;
    private List<String> mFacePathList;

    public FaceRegAdapter(Context context, ImageLoader imageLoader, List<String> list) {
        mContext = context;
        mImageLoader = imageLoader;
        mFacePathList = list;
    }

    @Override
    public int getCount() {
        // One more than the path count. With 2 paths, positions 0 and 1 are photos and position 2
        // is the add cell, and an empty list still shows the add cell.
        return mFacePathList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mFacePathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_face_reg_item, null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position < mFacePathList.size()) {
            // load image from path
            String imageUri = mFacePathList.get(position);
            String loader_url = "file://" + imageUri;
            // Skips the load when a recycled cell already shows this path, so rebinding an
            // unchanged cell does not start the load again.
            if (TextUtils.isEmpty(holder.mImagePath) || !holder.mImagePath.equals(imageUri)) {
                mImageLoader.displayImage(loader_url, holder.mImageView);
                holder.mImagePath = imageUri;
            }
            holder.mImageView.setContentDescription(mContext.getString(R.string.str_face_pic));
        } else {
            // display plus icon
            holder.mImageView.setImageResource(com.baidu.android.R.drawable.ic_launcher);
            holder.mImageView.setContentDescription(mContext.getString(R.string.str_reg_add_face));
        }

        return convertView;
    }

    private static class ViewHolder {
        public ImageView mImageView;
        /**
         * Path last sent to the image loader for this cell; getView compares against it to avoid
         * repeat loads.
         */
        public String mImagePath;
    }
}
