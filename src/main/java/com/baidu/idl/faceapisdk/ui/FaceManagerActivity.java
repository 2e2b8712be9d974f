/*
 * Shows a list of names fetched for the user id passed in the "uid" intent extra. Each onStart
 * asks FaceApiManager.getAllFriends for that user. The keys of the reply's reslist map become
 * FriendItem entries in mAllFriends, and FriendsAdapter reads that list directly, so the list is
 * refilled and the adapter notified after each reply. onNewIntent only swaps the stored id, which
 * the next onStart request then uses.
 */
package com.baidu.idl.faceapisdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.R;
import com.baidu.idl.faceapisdk.FaceApiManager;
import com.baidu.idl.faceapisdk.request.allfriends.SofaFaceQueryFriendsResponse;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.idl.faceapisdk.request.friend.FriendItem;
import com.baidu.liteduapp.activities.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceManagerActivity extends BaseActivity implements OnClickListener{

    private ListView mLvFriendManager;
    private FriendsAdapter mAdapter;
    /**
     * Shared by the response callback and FriendsAdapter; it is refilled in place with clear then
     * add, so the adapter keeps reading the same list object.
     */
    private ArrayList<FriendItem> mAllFriends = new ArrayList<FriendItem>();
    /**
     * Set from the "uid" extra in onCreate and onNewIntent; getStringExtra yields null when the
     * extra is absent.
     */
    private String mUserid;
    private Button mBtnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.dimen.padding_large);
        mUserid = getIntent().getStringExtra("uid");
        mLvFriendManager = (ListView)findViewById(com.baidu.liteduapp.R.id.friendslist);
        mAdapter = new FriendsAdapter();
        mLvFriendManager.setAdapter(mAdapter);
        mBtnAdd = (Button) findViewById(com.baidu.liteduapp.R.id.add);
        mBtnAdd.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-queries each time the activity becomes visible, so coming back to it refreshes the
        // list.
        FaceApiManager.getInstance().getAllFriends(getApplicationContext(),
                mUserid, new ResponseListener<SofaFaceQueryFriendsResponse>() {

                    @Override
                    public void onResponse(int code, SofaFaceQueryFriendsResponse response,
                            String error) {
                        // A null response leaves the previous rows on screen. Only the map keys
                        // are used; the Float values are ignored.
                        if(response != null){
                            HashMap<String, Float> maps = response.result._ret.reslist;
                            mAllFriends.clear();
                            // HashMap iteration order is unspecified, so the rows are not sorted
                            // and their order can vary between replies.
                            for(String username : maps.keySet()){
                                FriendItem item = new FriendItem();
                                // Keys must contain "_": everything after the first "_" is shown,
                                // e.g. "u1_Ann_x" gives "Ann_x"; a key without "_" throws
                                // ArrayIndexOutOfBoundsException.
                                item.username = username.split("_", 2)[1];
                                mAllFriends.add(item);
                            }
                            // The adapter reads mAllFriends directly, so it must be told after the
                            // list has been rebuilt.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // No request is made here; the new id takes effect at the getAllFriends call in the next
        // onStart.
        mUserid = intent.getStringExtra("uid");
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (com.baidu.liteduapp.R.id.add == id) {
            handleClickAdd();
        }
    }

    private void handleClickAdd() {
        
    }
    
    /**
     * Caches the row's child views in the row's tag, so findViewById runs once per inflated row
     * rather than on every bind.
     */
    private static class ViewHolder {
        public ImageView mIvUserImage;
        public TextView mTvUsername;
    }
    
    
    /**
     * Reads mAllFriends directly; item ids are simply the list positions.
     */
    private class FriendsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mAllFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return mAllFriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a new row only when the ListView has none to recycle; a recycled row brings
            // its holder back through getTag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(com.baidu.liteduapp.R.layout.view_face_item, null);
                holder = new ViewHolder();
                holder.mIvUserImage = (ImageView) convertView.findViewById(com.baidu.liteduapp.R.id.userimager);
                holder.mTvUsername = (TextView) convertView.findViewById(com.baidu.liteduapp.R.id.username);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the name is bound; the image view is left as inflated, or as the recycled row
            // last had it.
            holder.mTvUsername.setText(mAllFriends.get(position).username);
            return convertView;
        }
        
    }

}
