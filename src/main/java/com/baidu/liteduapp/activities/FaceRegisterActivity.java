/*
 * Screen for registering a named person from one or more face photos. It starts with the photo
 * path passed in its intent and shows the paths in a grid. The grid's last tile adds another photo
 * through the inherited camera or gallery chooser, and tapping a photo asks whether to delete it.
 * On save it requires at least one photo and a name of 1 to 50 characters. It then encodes every
 * photo to Base64 and queues an upload request for the first one, giving the name and the full
 * encoded list to the upload listener.
 */
package com.baidu.liteduapp.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.uploadimage.Base64ImageUploadRequest;
import com.baidu.liteduapp.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceRegisterActivity extends PhotoActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    static final String TAG = FaceRegisterActivity.class.getSimpleName();

    FaceGridAdapter adapter;

    TextView saveButton;
    String uid;

    /**
     * The grid adapter shares this list by reference, so changes made here appear in the grid
     * after notifyDataSetChanged.
     */
    List<String> facePaths = new ArrayList<String>();

    /* views */
    private ImageView backButton;
    private EditText usernameInput;
    private GridView faceGrid;

    private void showDeleteDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.str_reg_del_face));

        // The position passed to the confirm listener comes from onItemClick and is always below
        // facePaths.size(), so it indexes a photo path.
        builder.setPositiveButton(getString(R.string.str_confirm), new RemoveFaceClickListener(this, position));
        builder.setNegativeButton(getString(R.string.str_cancel), new CancelFaceClickListener(this));
        builder.create().show();
    }

    private void submitFaces() {
        if (null == facePaths || facePaths.size() == 0) {
            Toast.makeText(this, getString(R.string.str_reg_pls_add_photo),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (null == usernameInput.getEditableText() || usernameInput.getEditableText().length() == 0) {
            Toast.makeText(this,
                    getString(R.string.str_reg_pls_input_text), Toast.LENGTH_SHORT).show();
            return;
        }

        // Length is counted in chars of the editable text, so a 51-char name is rejected with a
        // message built from the limit.
        final int max = 50;
        if (usernameInput.getEditableText().length() > max) {
            Toast.makeText(this,
                    String.format(getString(R.string.str_reg_text_limit), max), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The button is disabled before the request is queued, so a second tap cannot queue
        // another upload.
        saveButton.setEnabled(false);
        Toast.makeText(this, getString(R.string.str_add_face),
                Toast.LENGTH_SHORT).show();
        Log.d(TAG, "add faces : " + facePaths);
        final String realname = usernameInput.getEditableText().toString();

        // Every photo is compressed and encoded here on the calling thread. Only the first encoded
        // image goes into the request, and the listener receives the whole list.
        List<String> faces = buildBase64Faces();
        if (faces != null && faces.size() > 0) {
            String path = faces.get(0);

            Base64ImageUploadRequest request = new Base64ImageUploadRequest(path, new FaceUploadListener(this, realname, faces));
            DuEyeApplication.getRequestQueue().add(request);
        }

    }

    private List<String> buildBase64Faces() {
        List<String> faces = new ArrayList<String>();
        for (String path : facePaths) {
            faces.add(ImageUtil.compressToBase64(path));
        }
        return faces;
    }

    @Override
    protected void onPhotoReady(String path) {
        // PhotoActivity calls this after a camera shot or gallery pick succeeds. Appending a path
        // moves the add tile one cell to the right.
        facePaths.add(path);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                submitFaces();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        DuEyeApplication application = (DuEyeApplication) getApplication();

        uid = getIntent().getStringExtra("uid");
        String filename = getIntent().getStringExtra("filename");
        // The launching screen supplies the first photo, so the grid starts with one photo and the
        // add tile.
        facePaths.add(filename);

        saveButton = (TextView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        usernameInput = (EditText) findViewById(R.id.username);
        faceGrid = (GridView) findViewById(R.id.grid);

        adapter = new FaceGridAdapter(this, application.getImageLoader(), facePaths);
        faceGrid.setAdapter(adapter);
        faceGrid.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions inside the list are photos. The one extra position is the add tile, which
        // opens the camera or gallery chooser.
        if (position < facePaths.size()) {
            showDeleteDialog(position);
        }
        else {
            showPictureTypeDialog();

        }
    }
}
