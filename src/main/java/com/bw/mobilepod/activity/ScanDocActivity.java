/*
 * Captures document pages with the camera, crops and shrinks each one, then either returns the
 * page paths to the caller or merges them into one PDF and uploads it. The req_type extra picks
 * the mode: INVOICE starts from paths passed in and hands the list back, while MANIFEST starts
 * empty and sends the PDF for its ScanDocManifest. Each page runs btnScan, openCamera,
 * processImage, the crop screen, then previewImage. mCurrentPhotoPath carries the photo's file
 * between these steps, and the static MyConstants.selectedImageBitmap carries the bitmap across
 * the crop screen. listData holds the pages and is shared with the grid adapter.
 */
package com.bw.mobilepod.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.ItemClickListener;
import com.bw.mobilepod.adapter.ItemLongClickListener;
import com.bw.mobilepod.adapter.PodCameraAdapter;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqInsertC1ScanDocPdf;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.helper.MyConstants;
import com.bw.mobilepod.model.ScanDocManifest;
import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanDocActivity extends AppCompatActivity {

    public static final int REQ_SCAN_DOC = 1002;
    /**
     * Extra key under which btnSave hands the page paths back to the caller in INVOICE mode.
     */
    public static final String RETURN_LIST_SCAN_DOC = "LIST_SCAN_DOC";

    /**
     * Values of the req_type extra; at start, any value other than INVOICE (compared
     * case-insensitively) takes the manifest path.
     */
    public static final String INVOICE_TYPE = "INVOICE";
    public static final String MANIFEST_TYPE = "MANIFEST";

    LoadingDialog loadingDialog;
    CompleteDialog completeDialog;
    ErrorDialog errorDialog;
    ApiServiceInterface apiService;

    ScanDocManifest scanDocManifest;

    ImageView imgPreview;
    RecyclerView rcvImage;
    PodCameraAdapter adapter;
    /**
     * Absolute paths of the saved page images, in page order; the grid adapter, the PDF builder
     * and the result intent all read this list.
     */
    List<String> listData = new ArrayList<>();

    String req_type;
    /**
     * Path of the last file named by createImageFile; the camera writes there and processImage
     * reads it back, so it must survive a recreate.
     */
    String mCurrentPhotoPath;
    private final String IMAGE_DIRECTORY_NAME = "MOBILE POD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_doc);

        Intent intent = getIntent();
        req_type = intent.getStringExtra("req_type");

        if (req_type.equalsIgnoreCase(INVOICE_TYPE)) {
            // INVOICE mode keeps pages scanned earlier, passed in under listConfirmScanDoc, so the
            // user can add to them.
            listData.addAll((ArrayList<String>) intent.getSerializableExtra("listConfirmScanDoc"));
        } else {
            scanDocManifest = (ScanDocManifest) intent.getSerializableExtra("ScanDocManifest");
            // MANIFEST mode always starts with no pages.
            listData = new ArrayList<>();
        }
        if (savedInstanceState != null) {
            // Recreated while the camera or the crop was open: the photo's path and the pages so far
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            listData = savedInstanceState.getStringArrayList("listData");
        }

        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);
        completeDialog = new CompleteDialog(this,
                true, true);
        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this, false);

        initUI();

        setRecycleView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        // Copied into an ArrayList because the bundle accepts only that type, whatever list
        // listData currently is.
        outState.putStringArrayList("listData", new ArrayList<>(listData));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_SCAN: photo taken by the camera, REQ_SCAN_RESULT: image returned from the crop screen
        if (resultCode == RESULT_OK && requestCode == MyConstants.REQ_SCAN) {
            processImage();
        } else if (resultCode == RESULT_OK && requestCode == MyConstants.REQ_SCAN_RESULT) {
            previewImage(MyConstants.selectedImageBitmap, true);
        }
    }

    public void initUI() {
        imgPreview = findViewById(R.id.imgPreview);

        rcvImage = findViewById(R.id.rcvImage);
        // Two thumbnails per row.
        rcvImage.setLayoutManager(new GridLayoutManager(this, 2));
        rcvImage.addItemDecoration(new SpacingItemDecoration(10));
    }

    public void setRecycleView() {
        if (listData.size() > 0) {
            // On open, the first page is shown as the large preview when any pages exist.
            Bitmap preImg = BitmapFactory.decodeFile(listData.get(0));
            imgPreview.setImageBitmap(preImg);
        }

        adapter = new PodCameraAdapter(this, listData);
        rcvImage.setAdapter(adapter);
        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bitmap preImg = BitmapFactory.decodeFile(listData.get(position));
                imgPreview.setImageBitmap(preImg);
            }
        });
        adapter.onItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Drops the page from the list only; its file stays on storage. The preview falls
                // back to the placeholder because it may have been showing the removed page.
                listData.remove(position);
                imgPreview.setImageResource(R.drawable.im_noavatar);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openCamera(int cameraType) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI;
        // Up to KitKat the camera gets a plain file Uri; later versions get a content Uri from the
        // app's FileProvider, which must be declared under the com.bw.mobilepod.provider
        // authority.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            photoURI = Uri.fromFile(createImageFile());
        } else {
            photoURI = FileProvider.getUriForFile(this,
                    "com.bw.mobilepod.provider", createImageFile());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, cameraType);
    }

    /**
     * Builds the target path in the MOBILE POD folder under the public Pictures directory, named
     * IMG_ plus the time in yyyyMMdd_HHmmss form. The file itself is not created here; the camera
     * writes it.
     */
    private File createImageFile() {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
        mCurrentPhotoPath = mediaFile.getAbsolutePath();
        return mediaFile;
    }

    private void processImage() {
        try {
            // Decodes the full-size photo into the static field shared with the crop screen, whose
            // result comes back as REQ_SCAN_RESULT.
            MyConstants.selectedImageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
            Intent i = new Intent(getApplicationContext(), ImageCropActivity.class);
            startActivityForResult(i, MyConstants.REQ_SCAN_RESULT);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void previewImage(Bitmap bitmap, boolean check) {
        try {
            // Passing true makes resizeAndSave delete the original camera photo once the smaller
            // copy is written, so each page keeps only its SCAN_ file.
            String path = resizeAndSave(bitmap, mCurrentPhotoPath, check);
            Bitmap preImg = BitmapFactory.decodeFile(path);
            imgPreview.setImageBitmap(preImg);
            listData.add(path);
            adapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales to a fixed size chosen by orientation, not by aspect ratio: a 3000x4000 portrait
     * photo becomes 768x1024, while 4000x3000 or a square 2000x2000 becomes 1024x768. The copy is
     * written as a JPEG at quality 100 under a SCAN_ name with a ddMMyyyy_HHmmss time. Both
     * bitmaps are recycled, so the passed-in bitmap cannot be drawn afterwards. On any exception
     * the error is logged and the path is still returned.
     */
    public String resizeAndSave(Bitmap bitmap, String mCurrentPhotoPath, boolean check) {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String timeStamp =
                new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "SCAN_" + timeStamp + ".jpg");

        try {
            int setWidth = (bitmap.getHeight() > bitmap.getWidth() ? 768 : 1024);
            int setHeight = (bitmap.getHeight() > bitmap.getWidth() ? 1024 : 768);

            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, setWidth, setHeight, false);

            FileOutputStream out = new FileOutputStream(mediaFile);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            bitmap.recycle();
            newBitmap.recycle();
            if (check)
                new File(mCurrentPhotoPath).delete();
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
        return mediaFile.getAbsolutePath();
    }

    public void dialogConfirm() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("ยืนยัน");
        ad.setMessage("บันทึกการสแกนเอกสารบิล\n" +
                "ของ C1 :" + scanDocManifest.c1_doccode);
        ad.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // "Fail" means the PDF could not be built and the error dialog is already up, so
                // nothing is sent. "Not Have" means there were no pages and leaves scanDocPdfPart
                // as it was. Any other value is the new PDF's path.
                String result = convertScanImageToPDF();
                if (!result.equalsIgnoreCase("Fail")) {
                    if (!result.equalsIgnoreCase("Not Have")) {
                        scanDocPdfPart = result;
                    }
                    connectInsertScanDocPdf();
                }
            }
        });
        ad.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    /**
     * Puts each page image on its own page of one PDF named Scan_ plus the c1_doccode, writing
     * over an earlier file of that name. Each image is scaled, keeping its ratio, to fit the page
     * width less 75 points and the full page height. On the default A4 page a 768x1024 scan fits a
     * 520x842 box and comes out at about 520x693.
     */
    private String convertScanImageToPDF() {
        if (listData.size() > 0) {
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    IMAGE_DIRECTORY_NAME);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            String pdfName = "Scan_" + scanDocManifest.c1_doccode + ".pdf";
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + pdfName);
            try {
                Document document = new Document();
                PdfWriter.getInstance(document, new FileOutputStream(mediaFile));
                document.open();
                for (int a = 0; a < listData.size(); a++) {
                    Image img = Image.getInstance(listData.get(a));
                    img.scaleToFit(document.getPageSize().getWidth() - 75 ,
                            document.getPageSize().getHeight());
                    // The first image goes on the page opened by document.open; each later one
                    // starts a new page first, so no blank page leads the file.
                    if (a == 0)
                        document.add(img);
                    else {
                        document.newPage();
                        document.add(img);
                    }
                }
                document.close();
                return mediaFile.getAbsolutePath();
            } catch (Exception e) {
                Log.e("ImgToPDF", e.toString());
                errorDialog.show("ยืนยันการจัดส่งไม่ได้",
                        "การสร้างไฟล์สแกนเอกสารผิดพลาด\n" + e.toString());
                return "Fail";
            }
        }
        return "Not Have";
    }

    /**
     * Path of the built PDF, set by dialogConfirm and read by connectInsertScanDocPdf.
     */
    String scanDocPdfPart;

    public void connectInsertScanDocPdf() {
        errorDialog = new ErrorDialog(this, false);
        loadingDialog.show();
        ReqInsertC1ScanDocPdf req =
                new ReqInsertC1ScanDocPdf(scanDocManifest.c1_doccode, scanDocManifest.br_code);
        // The upload has two multipart parts: the request object as JSON text, and the PDF file
        // under the part name SCAN_DOC with its own file name.
        String json = new Gson().toJson(req);
        RequestBody jsonReq = RequestBody.create(MediaType.parse("text/plain"), json);
        File podImg = new File(scanDocPdfPart);
        RequestBody fileReq = RequestBody.create(MediaType.parse("*/*"), podImg);
        MultipartBody.Part fileUpload = MultipartBody.Part.createFormData(
                "SCAN_DOC", podImg.getName(), fileReq);
        Call<DefaultResponse> call = apiService.insertC1ScanDocPdf(fileUpload, jsonReq);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()) {
                    DefaultResponse data = response.body();
                    if (data.status.equalsIgnoreCase("ok")) {
                        completeDialog.show("บันทึกข้อมูลสำเร็จ");
                    } else {
                        loadingDialog.dismiss();
                        errorDialog.show("ScanDoc", data.error);
                        Log.e("error", data.error);
                    }
                } else {
                    loadingDialog.dismiss();
                    errorDialog.show("ScanDoc", response.message());
                    Log.e("" + response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                errorDialog.show("ScanDoc", t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    public void btnScan(View view) {
        openCamera(MyConstants.REQ_SCAN);
    }

    public void btnSave(View view) {
        if (listData.size() > 0) {
            if (req_type.equalsIgnoreCase(MANIFEST_TYPE)) {
                dialogConfirm();
            } else {
                Intent intent = new Intent();
                // INVOICE mode hands the full list, earlier pages included, back to the caller and
                // closes; MANIFEST mode uploads instead. With no pages the button does nothing.
                intent.putExtra(RETURN_LIST_SCAN_DOC, (ArrayList<String>) listData);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    public void btnCancel(View view) {
        // Calls the superclass version directly because this class's own onBackPressed does
        // nothing.
        super.onBackPressed();
    }

    // Back key is ignored; the screen is left through btnCancel.
    @Override
    public void onBackPressed() {

    }
}
