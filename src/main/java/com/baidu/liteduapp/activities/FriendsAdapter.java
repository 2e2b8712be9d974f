/*
 * Shows the faces screen's friends list as rows with an avatar and a name. Count and items come
 * from the activity's friends list, and the row position serves as the id. Each avatar is loaded
 * from the friend's image URL through the activity's image loader. The name shown is the part of
 * the stored username before the first colon.
 */
package com.baidu.liteduapp.activities;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.liteduapp.R;

class FriendsAdapter extends BaseAdapter {
    final FacesActivity activity;

    FriendsAdapter(FacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.activity.friends.size();
    }

    @Override
    public Object getItem(int position) {
        return this.activity.friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FriendViewHolder holder;
        // A recycled row already carries its holder as the tag; only a new row is inflated and
        // gets its child views looked up.
        if (view != null) {
            holder = (FriendViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.view_friend_item, null);
            holder = new FriendViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.img);
            holder.username = (TextView) view.findViewById(R.id.username);
            view.setTag(holder);
        }
        String imageUrl = this.activity.friends.get(position).imageurl;
        // For example, the username "Anna:123" splits into ["Anna", "123"] and "Anna" is shown; a
        // username without a colon is shown whole.
        String[] info = this.activity.friends.get(position).username.split(":");
        String user = "";
        if (info != null && info.length > 0) {
            user = info[0];
        }
        Log.e(FacesActivity.TAG, "" + holder);
        Log.e(FacesActivity.TAG, "" + holder.avatar);
        Log.e(FacesActivity.TAG, "" + imageUrl);
        // The activity's shared image loader fills the cached avatar view from the row's URL.
        this.activity.imageLoader.displayImage(imageUrl, holder.avatar);
        holder.username.setText(user);
        return view;
    }
}
