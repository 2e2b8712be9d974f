/*
 * Collects face photos and a name, then registers them as a friend of the user given by the "uid"
 * extra. The grid starts with the photo from the "filename" extra, and onPhotoReady appends more.
 * Tapping the trailing add cell opens the photo dialog, and a long press asks to remove a photo.
 * doAddFaces checks the input, disables the add button, decodes each path into a downscaled Bitmap
 * and calls FaceApiManager.registerFriend with mFaceListener. The activity closes when an
 * ACTION_CLOSE_ACTIVITY broadcast arrives, and errors re-enable the button.
 */
package com.baidu.idl.faceapisdk.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.idl.faceapisdk.FaceApiManager;
import com.baidu.idl.faceapisdk.FaceApiManager.FaceApiListener;
import com.baidu.idl.faceapisdk.register.FaceRegisterManager;
import com.baidu.idl.faceapisdk.request.FaceApiErrorCode;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.activities.BaseAddPhotoActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FaceRegisterActivity extends BaseAddPhotoActivity implements OnClickListener, OnItemClickListener, OnItemLongClickListener{

    private static final String TAG = FaceRegisterActivity.class.getSimpleName();
    private EditText mEdtName;
    private Button mBtnAdd;
    private ImageView mIvBack;

    /*
     * Grid of face photos.
     */
    private GridView mGrid;
    private FaceRegAdapter mAdapter;
    /**
     * This same list object is handed to FaceRegAdapter, so edits here reach the grid after
     * notifyDataSetChanged.
     */
    private List<String> mFacePathList = new ArrayList<String>();

    /**
     * Closes this activity once the faces have been registered.
     */
    private class CloseReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            // The filter registered in onCreate admits only this action; on it the button is
            // re-enabled before the activity finishes.
            if (intent.getAction().equals(FaceRegisterManager.ACTION_CLOSE_ACTIVITY))
            {
                Toast.makeText(getApplicationContext(), getString(R.string.str_success_add_face), Toast.LENGTH_LONG).show();
                mBtnAdd.setEnabled(true);
                FaceRegisterActivity.this.finish();
            }
        }
    }
    private String mUid;
    private CloseReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_register);
         
         DuEyeApplication app = (DuEyeApplication) getApplication();
         
        /**
         * The user id and the first face photo are passed in by the caller.
        */
        mUid = getIntent().getStringExtra("uid");
        String filename = getIntent().getStringExtra("filename");
        // The first photo comes from the caller, so the grid opens with one photo cell followed by
        // the add cell.
        mFacePathList.add(filename);
        
        mBtnAdd = (Button) findViewById(R.id.add);
        mBtnAdd.setOnClickListener(this);
        mIvBack = (ImageView) findViewById(R.id.back);
        mIvBack.setOnClickListener(this);
        mEdtName = (EditText) findViewById(R.id.username);

        // grid
        mGrid = (GridView) findViewById(R.id.grid);
        mAdapter = new FaceRegAdapter(this, app.getUniversalImageLoader(), mFacePathList);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        mGrid.setOnItemLongClickListener(this);

        
        //registration broadcast
        mReceiver = new CloseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FaceRegisterManager.ACTION_CLOSE_ACTIVITY);
        // Stays registered for the life of the activity and is unregistered in onDestroy, so the
        // broadcast can close it even while it is not in front.
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id) {
        case R.id.back:
            // back
            finish();
            break;
        case R.id.add:
            doAddFaces();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPhotoReady(String filePath) {
        // Each new path goes to the end of the list, so the new photo appears just before the add
        // cell.
        mFacePathList.add(filePath);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the trailing add cell, whose position equals the list size, opens the photo dialog;
        // taps on photo cells do nothing.
        if (position >= mFacePathList.size()) {
            showPhotoDialog();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        Log.d(TAG, "onItemLongClick");
        Builder builder = new Builder(this);
        builder.setMessage(getString(R.string.str_reg_del_face));

        builder.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the last grid cell is the "add" tile, not a photo
                if (position < mFacePathList.size()) {
                    mFacePathList.remove(position);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }

    private void doAddFaces() {
        // Stops early when every photo was removed by long press or when no name was typed;
        // nothing is sent in either case.
        if (mFacePathList == null || mFacePathList.size() == 0) {
            Toast.makeText(this, getString(R.string.str_reg_pls_add_photo), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mEdtName.getEditableText() == null || mEdtName.getEditableText().length() == 0) {
            Toast.makeText(this, getString(R.string.str_reg_pls_input_text), Toast.LENGTH_SHORT).show();
            return;
        }
        // Blocks repeated submits; re-enabled by onError or by CloseReceiver.
        mBtnAdd.setEnabled(false);
        Toast.makeText(this, getString(R.string.str_add_face), Toast.LENGTH_SHORT).show();
        Log.d(TAG, "add faces : " + mFacePathList);
        //Register function do here.
        
        String username = mEdtName.getEditableText().toString() + ":" + Calendar.getInstance().getTimeInMillis();
        
        FaceApiManager.getInstance().registerFriend(getApplicationContext(),
                mUid, getBitmapFromPathList(),
                username,
                mFaceListener);
    }

    /**
     * Decodes each path on the calling thread with inSampleSize from
     * DuEyeApplication.UPLOAD_FACE_SCALE. A sample size of 4 gives a quarter of the width and
     * height, and BitmapFactory rounds to powers of two. A file that cannot be decoded adds a null
     * entry, so the list stays aligned with the paths.
     */
    private List<Bitmap> getBitmapFromPathList() {
        List<Bitmap> ret = new ArrayList<Bitmap>();
        for (String path : mFacePathList) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = DuEyeApplication.UPLOAD_FACE_SCALE;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            ret.add(bitmap);
        }
        return ret;
    }
    
    private FaceApiListener mFaceListener = new FaceApiListener() {

        @Override
        public void onSuccess() {
            // Nothing changes on success here; the activity closes only through the close
            // broadcast.
            Log.e(TAG, "onRegisterSucess");
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Unlocks the add button so the user can retry after the error is shown.
            mBtnAdd.setEnabled(true);
            // The shown text is looked up by code in FaceApiErrorCode; the server's errorMsg is
            // only logged.
            String shownMsg = FaceApiErrorCode.getErrorMsg(errorCode);
            Toast.makeText(getApplicationContext(), shownMsg, Toast.LENGTH_LONG).show();
            Log.e(TAG, "onRegisterError " + errorCode +
                    ", msg : " + errorMsg);
            Log.e(TAG, "" + shownMsg);
        }
    };
}
