/*
 * Manages the list of photo paths for a delivery. The list starts from the "listConfirmImagePart"
 * extra. The camera app writes new JPEGs to public Pictures/MOBILE POD, and each captured path is
 * appended; a long press drops a path from the list but leaves its file in place.
 * mCurrentPhotoPath links btnCamera to onActivityResult: it is set before the camera starts and
 * read when the camera reports success. btnSave returns the whole list, while btnCancel finishes
 * without a result.
 */
package com.bw.mobilepod.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.ItemLongClickListener;
import com.bw.mobilepod.adapter.PodCameraAdapter;
import com.bw.mobilepod.adapter.SpacingItemDecoration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Photos of a delivery: takes pictures with the camera, shows them, long press removes one, and
 * returns the whole list under "LIST_ADD_IMAGE".
 */
public class PodCameraActivity extends AppCompatActivity {

    public static final String RETURN_LIST_ADD_IMAGE = "LIST_ADD_IMAGE";
    /**
     * Request code that onActivityResult matches to recognise the camera's answer.
     */
    static final int REQ_CAMERA = 1003;

    RecyclerView rcvImage;
    PodCameraAdapter adapter;
    /**
     * Shared by reference with the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<String> listData = new ArrayList<>();

    String mCurrentPhotoPath;
    private final String IMAGE_DIRECTORY_NAME = "MOBILE POD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod_camera);

        // The caller's entries are added into this activity's own list, so edits reach the caller
        // only through btnSave's result.
        listData.addAll((ArrayList<String>) getIntent().getSerializableExtra("listConfirmImagePart"));

        rcvImage = findViewById(R.id.rcvImage);
        // Two-column grid with 10px left below each row.
        rcvImage.setLayoutManager(new GridLayoutManager(this, 2));
        rcvImage.addItemDecoration(new SpacingItemDecoration(10));
        adapter = new PodCameraAdapter(this, listData);
        rcvImage.setAdapter(adapter);
        adapter.onItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // position is the pressed row's adapter position; removing it shifts the later
                // rows, and the full refresh redraws them.
                listData.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures are ignored, and the next btnCamera then replaces mCurrentPhotoPath.
        if (resultCode == RESULT_OK && requestCode == REQ_CAMERA) {
            listData.add(mCurrentPhotoPath);
            adapter.notifyDataSetChanged();
        }
    }

    public void btnCamera(View view) {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // Names the file by a second-resolution stamp, in the form IMG_yyyyMMdd_HHmmss.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
        mCurrentPhotoPath = mediaFile.getAbsolutePath();

        Uri photoURI;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            photoURI = Uri.fromFile(mediaFile);
        } else {
            photoURI = FileProvider.getUriForFile(this, "com.bw.mobilepod.provider", mediaFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to that file, so only the result code
        // is checked afterwards.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, REQ_CAMERA);
    }

    public void btnSave(View view) {
        Intent intent = new Intent();
        // The list travels as a Serializable extra, and the caller reads it under
        // RETURN_LIST_ADD_IMAGE.
        intent.putExtra(RETURN_LIST_ADD_IMAGE, listData);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void btnCancel(View view) {
        finish();
    }
}
