/*
 * Collects the receiver's name and phone number and a signature drawn on a CanvasView. On save the
 * signature is written as a JPEG in the public Pictures folder, and a SignData holding the name,
 * phone and image path is returned to the caller with RESULT_OK under RETURN_SIGN_DATA. A name is
 * required before anything is saved, and a failed image write keeps the screen open.
 */
package com.bw.mobilepod.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.data.SignData;
import com.bw.mobilepod.helper.CanvasView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PodSignNameActivity extends AppCompatActivity {

    /**
     * Name of the subfolder created under the public Pictures directory.
     */
    final String IMAGE_SIGH_DIRECTORY_NAME = "MOBILE POD SIGH";
    public static final String RETURN_SIGN_DATA = "SIGN_DATA";
    /**
     * Request code made public for callers that start this screen for a result.
     */
    public static final int REQ_SIGN_NAME = 1003;

    MainData allUpData;

    CanvasView cavSignName;
    EditText edtReceiverName, edtTelNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod_sign_name);

        // Read from the intent but not part of the result, which carries only SignData.
        allUpData = (MainData) this.getIntent().getSerializableExtra("mainData");
        initUI();
    }

    private void initUI() {
        cavSignName = (CanvasView) findViewById(R.id.cavSignName);
        edtReceiverName = (EditText) findViewById(R.id.edtReceiverName);
        edtTelNo = (EditText) findViewById(R.id.edtTelNo);
    }

    public void btnClearSign(View view) {
        cavSignName.clearCanvas();
    }


    /**
     * Returns null when the directory cannot be created or the file cannot be written.
     */
    public String saveCanvas(){
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_SIGH_DIRECTORY_NAME);
        File imageFile;

        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.d(IMAGE_SIGH_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_SIGH_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // The file name is made from day, month, year, hour, minute and second, e.g. SIGN_
        // followed by that stamp and ".jpg".
        String timeStamp =
                new SimpleDateFormat("ddMMyyyy_HHmmss",
                        Locale.getDefault()).format(new Date());
        String imageFileName = "SIGN_" + timeStamp + ".jpg";

        Bitmap b;//content of cavSignName

        imageFile = new File(folder.getPath() + File.separator + imageFileName);
        String imageFilePath = imageFile.getAbsolutePath();

        // The bitmap takes the view's current size, so the canvas must already be laid out with a
        // non-zero width and height.
        b = Bitmap.createBitmap(cavSignName.getWidth(), cavSignName.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Drawing the view onto the bitmap's canvas copies what is on screen, strokes included.
        cavSignName.draw(c);

        try {
            FileOutputStream os = new FileOutputStream(imageFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            // The bitmap is recycled only after a successful write.
            b.recycle();
        } catch (Exception e) {
            return null;
        }

        return imageFilePath;
    }

    public void btnSignSave(View view) {

        String recvName = edtReceiverName.getText().toString();
        // Only the receiver name is checked; the phone number may be empty.
        if (recvName.length() > 0) {

            SignData signData = new SignData();
            signData.recvName = recvName;
            signData.telNo = edtTelNo.getText().toString();
            signData.deliveryScore = edtTelNo.getText().toString();
            // The image is saved only once the name is present, so an empty name writes no file.
            signData.signImgPart = saveCanvas();
            if (signData.signImgPart == null) {
                // no signature image: the receiver signs again
                Toast.makeText(this, "บันทึกลายเซ็นไม่สำเร็จ", Toast.LENGTH_LONG).show();
                return;
            }
            signData.isHaveSignName = true;

            Intent intent = new Intent();
            intent.putExtra(RETURN_SIGN_DATA, signData);
            // The caller reads the SignData from the result intent under RETURN_SIGN_DATA.
            setResult(RESULT_OK, intent);

            this.finish();

        } else {
            Toast.makeText(this,"กรุณากรอกชื่อผู้รับ",Toast.LENGTH_LONG).show();
        }
    }

    public void btnCancel(View view){
        // Calls the superclass handler directly, bypassing the override below, so the screen
        // closes without setting a result.
        super.onBackPressed();
    }

    // The back key is ignored; leaving goes through btnCancel.
    @Override
    public void onBackPressed() {

    }
}
