/*
 * Shows a vehicle manifest's after-delivery detail items and, in create mode, lets the user fill
 * them in, sign and upload them. onCreate reads the manifest data and mode from the launching
 * intent and fills the header views. It binds an empty list, then replaces it with the list
 * fetched from the server. Save checks the required items, opens a dialog that collects a name and
 * a drawn signature, saves the signature as a JPEG, and posts it with the items as JSON in one
 * multipart request. The fetched dh_doc_code is kept between the fetch and the upload and sent
 * back with the items.
 */
package com.bw.mobilepod.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.DeliveryDetailAdapter;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqInsertDeliveryDetail;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetDeliveryDetailData;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.CanvasView;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.DeliveryDetail;
import com.google.gson.Gson;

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

public class DeliveryDetailActivity extends AppCompatActivity {

    /**
     * View references filled by initUI; every later method that touches them depends on initUI
     * having run first.
     */
    Button btnSave;
    Button btnClear;
    TextView txvHeader;
    TextView txvManifestNo;
    TextView txvCreateDate;
    TextView txvDetailDate;
    TextView txvSumCurrency;
    RecyclerView rcvDeliveryDetail;

    /**
     * Set only when dialogSignName builds the dialog, so saveCanvas can draw it only after that
     * dialog has been opened.
     */
    CanvasView cavSignName;

    MainData mainData;
    /**
     * Mode passed in by the caller; "CREATE" (any case) shows the Save and Clear buttons, and any
     * other value gives a read-only view. It is also sent to the fetch call and the adapter.
     */
    String reqType;
    public static final String BEFORE_DELIVERY_TYPE = "BEFORE_DELIVERY";
    public static final String AFTER_DELIVERY_TYPE = "AFTER_DELIVERY";

    ApiServiceInterface apiService;

    DeliveryDetailAdapter adapter;
    /**
     * Starts empty so the first adapter and currency sum have a list to work on before the server
     * reply arrives; the fetch later replaces this reference with a new list.
     */
    List<DeliveryDetail> dataList = new ArrayList<>();
    /**
     * Null until the fetch returns status "ok"; it is sent back unchanged in the insert request.
     */
    String dh_doc_code;

    LoadingDialog loadingDialog;
    CompleteDialog completeDialog;


    final String IMAGE_SIGH_DIRECTORY_NAME = "MOBILE POD SIGH";
    /**
     * Header text shown in create mode; VIEW_HEADER is used for every other mode.
     */
    final String CREATE_HEADER = "บักทึกรายละเอียดเอกสารเดินรถ";
    final String VIEW_HEADER = "เรียกดูรายละเอียดเอกสารเดินรถ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_detail);

        Intent intent = getIntent();
        mainData = (MainData) intent.getSerializableExtra("mainData");
        reqType = intent.getStringExtra("reqType");

        loadingDialog = new LoadingDialog(DeliveryDetailActivity.this);
        completeDialog = new CompleteDialog(DeliveryDetailActivity.this, true, true);

        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        // Order matters: setData and setRecycleView write into views that initUI looks up, and the
        // fetch needs the adapter that setRecycleView creates.
        initUI();
        setData();
        setRecycleView();

        connectGetDeliveryDetailData();
    }

    public void initUI(){
        txvHeader = (TextView)findViewById(R.id.txvHeader);
        txvManifestNo = (TextView)findViewById(R.id.txvManifestNo);
        txvCreateDate = (TextView)findViewById(R.id.txvCreateDate);
        txvDetailDate = (TextView)findViewById(R.id.txvDetailDate);
        txvSumCurrency = (TextView)findViewById(R.id.txvSumCurrency);

        btnSave = (Button)findViewById(R.id.btnSave);
        btnClear = (Button)findViewById(R.id.btnClear);

        rcvDeliveryDetail = (RecyclerView)findViewById(R.id.rcvDeliveryDetail);
        rcvDeliveryDetail.setLayoutManager(new LinearLayoutManager(DeliveryDetailActivity.this));
    }

    public void setData(){
        // All three labels come from mainData.delivery_detail_manifest, so a missing "mainData"
        // extra would fail here.
        txvManifestNo.setText(mainData.delivery_detail_manifest.c1);
        txvCreateDate.setText(mainData.delivery_detail_manifest.create_datetime);
        txvDetailDate.setText(mainData.delivery_detail_manifest.detail_date);

        if(reqType.equalsIgnoreCase("CREATE")){
            txvHeader.setText(CREATE_HEADER);
            btnSave.setVisibility(View.VISIBLE);
            btnClear.setVisibility(View.VISIBLE);
        }else {
            txvHeader.setText(VIEW_HEADER);
            btnSave.setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
        }
    }

    public void setRecycleView(){
        // A new adapter is built on each call because the fetch swaps dataList for a different
        // list object, and the old adapter would keep the old one.
        adapter = new DeliveryDetailAdapter(DeliveryDetailActivity.this, dataList,reqType, AFTER_DELIVERY_TYPE);
        rcvDeliveryDetail.setAdapter(adapter);
        // The total is recomputed from whatever list was just bound: 0.0 at startup, then the
        // fetched values.
        setSumCurrency();
    }

    public void connectGetDeliveryDetailData(){
        loadingDialog.show();
        // Sends manifest c1, vehicle code, mode and the after-delivery type; the loading dialog
        // shown above is dismissed on every path through both callbacks.
        apiService.getDeliveryDetailData(mainData.delivery_detail_manifest.c1,mainData.vhcCode,reqType,AFTER_DELIVERY_TYPE).enqueue(new Callback<GetDeliveryDetailData>() {
            @Override
            public void onResponse(Call<GetDeliveryDetailData> call, Response<GetDeliveryDetailData> response) {
                if (response.isSuccessful()){
                    GetDeliveryDetailData data = response.body();
                    if(data.status.equalsIgnoreCase("ok")){
                        // Only an "ok" status replaces the list and document code; any other
                        // status or HTTP error keeps the current (possibly empty) list and is only
                        // logged.
                        dataList = data.delivery_detail_list;
                        dh_doc_code = data.dh_doc_code;
                        setRecycleView();
                    }else {
                        Log.e("error","error" );
                    }
                }else {
                    Log.e(response.code()+"",response.message());
                }
                loadingDialog.dismiss();
            }
            @Override
            public void onFailure(Call<GetDeliveryDetailData> call, Throwable t) {
                Log.e("onFailure",""+t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    public void connectInsertDeliveryDetailSign(String sign_name){
        loadingDialog.show();

        // The total is read from the label text rather than recomputed, so it is whatever
        // setSumCurrency last wrote.
        ReqInsertDeliveryDetail reqData = new ReqInsertDeliveryDetail(dh_doc_code,mainData.delivery_detail_manifest.c1,mainData.vhcCode,dataList,txvSumCurrency.getText().toString(),sign_name,AFTER_DELIVERY_TYPE);

        String data = new Gson().toJson(reqData);

        MultipartBody.Part multiPart;
        RequestBody requestBody;

        // The signature file is written before the upload is built; if it fails, the loading
        // dialog is closed and a toast is shown instead of sending anything.
        String signPath = saveCanvas();
        if (signPath == null) {
            loadingDialog.dismiss();
            Toast.makeText(DeliveryDetailActivity.this, "บันทึกลายเซ็นไม่สำเร็จ", Toast.LENGTH_LONG).show();
            return;
        }
        File uriFile = new File(signPath);
        RequestBody requestFile = RequestBody.create(okhttp3.MediaType.parse("*/*"), uriFile);
        // The image goes in the multipart part named "IMG_SIGN" with the saved file's own name, so
        // the server receives the SIGN_ddMMyyyy_HHmmss.jpg name.
        multiPart = MultipartBody.Part.createFormData("IMG_SIGN", uriFile.getName(), requestFile);
        // The Gson JSON of the request travels as a plain-text body beside the image part.
        requestBody = RequestBody.create(MediaType.parse("text/plain"), data);

        apiService.insertDeliveryDetailSign(multiPart,requestBody).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()){
                    DefaultResponse data = response.body();
                    // On "ok" the completion dialog is shown; a non-ok status or HTTP error is
                    // only logged, so the user sees the loading dialog close and nothing else.
                    if (data.status.equalsIgnoreCase("ok")){
                        completeDialog.show("บันทึกข้อมูลสำเร็จ");
                    }else {
                        Log.e("error", data.error);
                    }
                }else {
                    Log.e(response.code()+"",response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Log.e("onFailure",""+t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Adds up DD_VALUE for items whose DT_IS_CURRENCY is "1" and whose value is not empty.
     * Example: values ".5" and "2" on currency items and "7" on a non-currency item give 2.5,
     * shown as "2.5"; with no currency values the label reads "0.0".
     */
    public void setSumCurrency(){
        Double sumCurrency = 0.0;
        for (DeliveryDetail detail : dataList){
            if (detail.DT_IS_CURRENCY.equalsIgnoreCase("1") &&  detail.DD_VALUE.length() > 0){

                if(detail.DD_VALUE.charAt(0) == '.'){// a value entered as .235 becomes 0.235
                    // This rewrite is stored back into the item, so the list that is later
                    // uploaded holds the padded value too.
                    detail.DD_VALUE = "0" + detail.DD_VALUE;
                }

                sumCurrency = sumCurrency + Double.parseDouble(detail.DD_VALUE);
            }
        }
        txvSumCurrency.setText(sumCurrency + "");
    }

    /**
     * Empties every item's value in place; the adapter still holds the same list objects, so
     * notifying it is enough to redraw them.
     */
    public void btnClear(View view) {
        for (DeliveryDetail detail : dataList){
            detail.DD_VALUE = "";
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Save is blocked by the first item whose DT_IS_IMPORTANT is "1" and whose value is empty;
     * only when none are empty does the signature dialog open.
     */
    public void btnSave(View view) {
        boolean requestComplete = true;
        for (DeliveryDetail detail : dataList){
            if (detail.DT_IS_IMPORTANT.equalsIgnoreCase("1") && detail.DD_VALUE.length() == 0){
                requestComplete = false;
                break;
            }
        }
        if(requestComplete){
            dialogSignName();
        }else {
            Toast.makeText(DeliveryDetailActivity.this,"กรุณากรอกหัวข้อสีแดงให้ครบ",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the signature dialog each time it is called and points cavSignName at the new canvas,
     * replacing any canvas from an earlier dialog.
     */
    private void dialogSignName(){
        final Dialog dialog = new Dialog(DeliveryDetailActivity.this);
        dialog.setContentView(R.layout.dialog_sign_name);
        dialog.setTitle("กรอกข้อมูล");
        // Both settings together mean the dialog closes only through its own Save or Cancel
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Starting from the window's current attributes keeps its other settings while only the
        // width is stretched to the screen.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        final EditText edtCreateName = (EditText)dialog.findViewById(R.id.edtCreateName);
        cavSignName = (CanvasView)dialog.findViewById(R.id.cavSignName);
        Button btnSave = (Button)dialog.findViewById(R.id.btnSave);
        Button btnClearSign = (Button)dialog.findViewById(R.id.btnClearSign);
        Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edtCreateName.getText().toString();
                if (name.length() > 0){
                    // The upload starts before dismiss, so the signature canvas is drawn while its
                    // dialog is still showing; an empty name keeps the dialog open with a toast.
                    connectInsertDeliveryDetailSign(name);
                    dialog.dismiss();
                }else {
                    Toast.makeText(getApplicationContext(),"กรุณากรอกชื่อผู้กรอกข้อมูล",Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnClearSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cavSignName.clearCanvas();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Saves the current signature as a quality-100 JPEG named SIGN_ddMMyyyy_HHmmss.jpg in local
     * time. Returns null if the folder cannot be created or the file cannot be written. Two saves
     * within the same second share a name, and the later one overwrites the earlier.
     */
    public String saveCanvas(){
        // Files go into a folder under the shared public Pictures directory; mkdirs is only tried
        // when the folder is absent.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_SIGH_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_SIGH_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_SIGH_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        String dateString = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "SIGN_" + dateString + ".jpg");
        String imagePath = mediaFile.getAbsolutePath();

        // The bitmap takes the canvas view's current width and height, so the saved image matches
        // the size of the view on screen.
        Bitmap bitmap = Bitmap.createBitmap(cavSignName.getWidth(),
                cavSignName.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        cavSignName.draw(canvas);

        try {
            FileOutputStream outputStream = new FileOutputStream(mediaFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            bitmap.recycle();
        }catch (Exception e){
            return null;
        }

        return imagePath;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu supplies the Back item handled below.
        getMenuInflater().inflate(R.menu.delivery_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.back:
                // Calls the superclass handler directly, bypassing the empty override below, so
                // this menu item is how the user leaves the screen.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty, so the device Back button has no effect on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
