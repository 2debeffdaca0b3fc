/*
 * Drives the last step of a delivery: the user picks a confirmation type and reason, may attach
 * photos, scanned pages and a signature through child activities, and then submits. Most of the
 * state travels in one MainData object from the launching intent, which dialogs and activity
 * results update in place. Submission is a callback chain: confirm record, C1 update, EX creation,
 * an optional receiver geo record, then the image, signature and scan-doc uploads. Each step
 * starts the next only on success and otherwise shows a retry or error dialog. At the end a fresh
 * MainData opens the next drop.
 */
package com.bw.mobilepod.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.PodConfirmInvoiceAdapter;
import com.bw.mobilepod.adapter.PodReasonAdapter;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.ConfirmAcCreateEX;
import com.bw.mobilepod.api.ConfirmAcGetConfirmType;
import com.bw.mobilepod.api.ConfirmAcGetReason;
import com.bw.mobilepod.api.ConfirmAcInsertConfirm;
import com.bw.mobilepod.api.ConfirmAcInsertRecGeo;
import com.bw.mobilepod.api.ConfirmAcUpdateC1;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqInsertPODImage;
import com.bw.mobilepod.api.request.ReqInsertPODScanDocPdf;
import com.bw.mobilepod.api.request.ReqInsertPODSign;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.data.SignData;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.GPSTracker;
import com.bw.mobilepod.helper.ImageUtils;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.Invoice;
import com.bw.mobilepod.model.Reason;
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

public class PodConfirmActivity extends AppCompatActivity {

    Button btnConfirmType,btnConfirmReason;
    TextView addressTV,conDateTV,c1TV,selSumTV,subDisTV,recTV;
    RecyclerView rcvConfirmInvoice;
    /**
     * Shared by every step of the flow. It is passed whole to the signature screen and the back
     * and next screens, and the server tasks read it, so edits made here reach all of them.
     */
    MainData mainData;
    String timeStamp;
    /**
     * Holds whichever dialog was shown last, so list item click handlers can dismiss the type or
     * reason dialog they belong to.
     */
    AlertDialog myAlertDialog;
    /**
     * Rebuilt on each server reply and read by the dialog click handlers by position, so each list
     * must stay in the same order as its adapter.
     */
    ArrayList<Reason> reasonList,cfTypeList;
    PodReasonAdapter podReasonAdapter;
    PodConfirmInvoiceAdapter adapter;
    ProgressDialog pD2;

    /**
     * Subfolder under the public Pictures directory where convertScanImageToPDF writes the merged
     * scan PDF.
     */
    private final String IMAGE_DIRECTORY_NAME = "MOBILE POD";
    /**
     * Set by the yes and no buttons in alertCheckPlace. True makes getResultCreateEx record the
     * GPS position through conInsertRecGeo before any attachment upload.
     */
    boolean isRPlace=false;

    LoadingDialog loadingDialog;
    ErrorDialog errorDialog;
    ApiServiceInterface apiService;
    /**
     * The launching intent must carry a "mainData" extra, because initUI reads its receiver and
     * invoice fields at once. The API client is built once here and reused by the three upload
     * calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod_confirm);

        mainData = (MainData) getIntent().getSerializableExtra("mainData");

        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this,false);

        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        initUI();
        listShow();
    }



    /**
     * Deletes the local scan, photo and signature files named in mainData whenever the activity is
     * destroyed. After a finished submission goToDrop calls finish, so this runs once the uploads
     * have used the files.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        for(String path : mainData.listConfirmScanDoc ){
            ImageUtils.deleteAllFile(path);
        }

        for(String path : mainData.listConfirmImagePart ){
            ImageUtils.deleteAllFile(path);
        }

        ImageUtils.deleteAllFile(mainData.signData.signImgPart);
    }

    /**
     * Each child activity returns its full list or object, which replaces the matching mainData
     * field rather than being merged with it. Results other than RESULT_OK leave mainData
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {

                if (requestCode == ScanDocActivity.REQ_SCAN_DOC) {
                    mainData.listConfirmScanDoc = (ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC");
                } else if (requestCode == 1001) {
                    mainData.listConfirmImagePart = (ArrayList<String>) data.getSerializableExtra("LIST_ADD_IMAGE");
                } else if (requestCode == PodSignNameActivity.REQ_SIGN_NAME) {
                    mainData.signData = (SignData) data.getSerializableExtra("SIGN_DATA");
                } else {
                    Toast.makeText(PodConfirmActivity.this, "Req_Else", Toast.LENGTH_SHORT).show();
                }

        }
    }
    /**
     * Fills the header views from mainData and sets up the invoice list. The date shown is the
     * time this screen was opened, not the time of submission.
     */
    public void initUI() {

        conDateTV = (TextView) findViewById(R.id.conDateTV);
        c1TV = (TextView) findViewById(R.id.c1TV);
        recTV =(TextView) findViewById(R.id.recieveTV);
        addressTV = (TextView) findViewById(R.id.addressTV);
        btnConfirmType =(Button) findViewById(R.id.btnConfirmType);
        btnConfirmReason =(Button) findViewById(R.id.btnConfirmReason);

        selSumTV = (TextView) findViewById(R.id.sumSelInvTV);
        subDisTV = (TextView) findViewById(R.id.txvSubDist);

        //setDate time in right now
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
        timeStamp = sdf.format(new Date());
        conDateTV.setText(timeStamp);

        // The district line joins sub-district, district and province with single spaces, in that
        // order.
        recTV.setText(mainData.recDataFromBill.cus_Localname);
        addressTV.setText("");
        subDisTV.setText(mainData.recDataFromBill.geo_Subdist+" "+mainData.recDataFromBill.geo_Dist+" "+mainData.recDataFromBill.geo_Prov);
        // After a back navigation these are empty strings, so the buttons start blank and
        // confirmButton will refuse to submit until both are chosen again.
        btnConfirmType.setText(mainData.confirmTypeName);
        btnConfirmReason.setText(mainData.reasonName);
        c1TV.setText(setC1());
        selSumTV.setText(String.valueOf(sumSelect()));

        //recycler view
        rcvConfirmInvoice = (RecyclerView) findViewById(R.id.rcvConfirmInvoice);
        rcvConfirmInvoice.setLayoutManager(new LinearLayoutManager(this));
        // Zero spacing keeps the rows flush. SpacingItemDecoration is still added so the gap can
        // be changed in one place.
        int spacingInPixels = 0;
        rcvConfirmInvoice.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
    }

    /**
     * Builds a comma-separated list of the invoices' C1 document codes. listInvoice must not be
     * empty, because the first entry seeds the result. A code is added only if it does not already
     * occur as a substring of the text built so far; for example, codes A, B, A give "A,B".
     */
    public String setC1(){
        String myC1 = mainData.listInvoice.get(0).c1_doccode ;

        for(int i=1;i<mainData.listInvoice.size();i++){
            if(!myC1.contains(mainData.listInvoice.get(i).c1_doccode)){
                myC1 += ","+mainData.listInvoice.get(i).c1_doccode;
            }
        }

        return  myC1;
    }

    /**
     * Counts invoices whose selected flag is set. An empty list gives 0.
     */
    public int sumSelect(){
        int totalSel=0;

        for(int i=0;i<mainData.listInvoice.size();i++){
            if(mainData.listInvoice.get(i).selected){
                totalSel++;
            }
        }

        return totalSel;
    }
    public void listShow() {

        adapter = new PodConfirmInvoiceAdapter(this,mainData.listInvoice);
        rcvConfirmInvoice.setAdapter(adapter);
    }

    /**
     * Starts the background request for confirmation types. Its reply is expected through
     * getCfTypeFromDB, which opens the selection dialog.
     */
    public void conDbGetCfType(View v) {
        new ConfirmAcGetConfirmType(PodConfirmActivity.this, Server_Address.get_cf_type).execute();
    }

    /**
     * Pairs res_common[i] with res_value[i] into one Reason, so res_value must be at least as long
     * as res_common. The list is rebuilt on every call, so entries from an earlier request are
     * dropped.
     */
    public void getCfTypeFromDB(String[] res_common,String[] res_value){
        cfTypeList = new ArrayList<>();

        for(int i=0;i<res_common.length;i++){
            Reason aReason=new Reason(res_common[i],res_value[i]);
            cfTypeList.add(aReason);
        }

        showCfTypeDialog();
    }

    /**
     * Shows the confirmation types in a list dialog. Picking one stores its name and code and
     * clears any chosen reason, because the reasons offered depend on the type code that
     * conDbGetReason sends.
     */
    public void showCfTypeDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final ListView modeList = new ListView(this);
        modeList.setDrawSelectorOnTop(true);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(modeList);
        alertDialog.setView(linearLayout);

        alertDialog.setTitle("สถานะการจัดส่ง");

        podReasonAdapter = new PodReasonAdapter(this, R.layout.adapter_pod_reason, cfTypeList);
        modeList.setAdapter(podReasonAdapter);
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position indexes cfTypeList directly, which is valid because the adapter was
                // built from that same list.
                mainData.confirmTypeName = cfTypeList.get(position).getReasonName();
                mainData.confirmTypeCode = cfTypeList.get(position).getReasonCode();

                btnConfirmType.setText(mainData.confirmTypeName);

                btnConfirmReason.setText("");
                mainData.reasonName ="";
                mainData.reasonCode="";

                myAlertDialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myAlertDialog = alertDialog.show();
    }
    /**
     * Only type codes "001" and "002" fetch reasons, and both make the same request with the
     * current code. Any other code, including the empty one left by a type reset, only shows a
     * toast asking for the delivery status.
     */
    public void conDbGetReason(View v) {

        if(mainData.confirmTypeCode.equals("001")) {
            new ConfirmAcGetReason(PodConfirmActivity.this, Server_Address.get_reason,mainData.confirmTypeCode).execute();
        }

        else if(mainData.confirmTypeCode.equals("002")){
            new ConfirmAcGetReason(PodConfirmActivity.this, Server_Address.get_reason,mainData.confirmTypeCode).execute();
        }
        else{
            Toast.makeText(getApplicationContext(),"กรุณาระบุสถานะการจัดส่ง" , Toast.LENGTH_LONG ).show();
        }

    }

    /**
     * Same pairing rule as getCfTypeFromDB. The rebuilt reasonList then backs the dialog opened by
     * showReasonDialog.
     */
    public void getReasonFromDB(String[] res_common,String[] res_value){
        reasonList = new ArrayList<>();

        for(int i=0;i<res_common.length;i++){
            Reason aReason=new Reason(res_common[i],res_value[i]);
            reasonList.add(aReason);
        }

        showReasonDialog();
    }

    /**
     * The progress dialog is shown and dismissed within this same call on the UI thread, so it
     * covers only the time spent building the dialog.
     */
    public void showReasonDialog() {

        pD2 = new ProgressDialog(PodConfirmActivity.this);
        pD2.setTitle("MOBILE POD");
        pD2.setMessage("LOADING...");

        pD2.show();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final ListView modeList = new ListView(this);
        modeList.setDrawSelectorOnTop(true);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(modeList);
        alertDialog.setView(linearLayout);

        alertDialog.setTitle("หมายเหตุการจัดส่ง");

        podReasonAdapter = new PodReasonAdapter(this, R.layout.adapter_pod_reason, reasonList);
        modeList.setAdapter(podReasonAdapter);
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Saves only the reason and leaves the confirmation type as it is, so the reason
                // stays tied to the type that was chosen before it.
                mainData.reasonName = reasonList.get(position).getReasonName();
                mainData.reasonCode = reasonList.get(position).getReasonCode();

                btnConfirmReason.setText(mainData.reasonName);


                myAlertDialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myAlertDialog = alertDialog.show();
        pD2.dismiss();
    }

    /**
     * Checks the button labels, not the stored codes. Both labels must be non-empty before the
     * flow continues to the place check.
     */
    public void confirmButton(View v) {

        String confirmType =btnConfirmType.getText().toString();
        String confirmReason =btnConfirmReason.getText().toString();

        if(confirmType.length()>0 && confirmReason.length()>0){

            // A signature is required only for confirm type "001". After signing returns through
            // REQ_SIGN_NAME, the user must press confirm again; nothing resumes automatically.
            if(!mainData.signData.isHaveSignName && mainData.confirmTypeCode.equalsIgnoreCase("001")){
                Intent intent = new Intent(getApplicationContext(),PodSignNameActivity.class);
                intent.putExtra("mainData",mainData);
                startActivityForResult(intent, PodSignNameActivity.REQ_SIGN_NAME);
            }
            else{
                alertCheckPlace();
            }

        }

        else {
            Toast.makeText(getApplicationContext(),"กรุณากรอกระบุ สถานะและหมายเหตุ ของการจัดส่ง" , Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Asks whether the current location is the receiver's place. Either answer records the choice
     * in isRPlace and then reads GPS. Closing the dialog by other means stops the flow until
     * confirm is pressed again.
     */
    public void alertCheckPlace(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_check_place );

        dialog.setTitle("MOBILE POD");

        ImageButton noIM = (ImageButton) dialog.findViewById(R.id.noIM);
        ImageButton yesIM = (ImageButton) dialog.findViewById(R.id.yesIM );


        noIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isRPlace=false;
                gps();
            }
        });

        yesIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isRPlace=true;
                gps();
            }
        });


        dialog.show();
    }
    /**
     * Stores the coordinates as strings in mainData for the server tasks. If no location can be
     * obtained, only the settings alert appears, and confirmation must be started again after
     * location is enabled.
     */
    public void gps(){
        GPSTracker gps = new GPSTracker(PodConfirmActivity.this);
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            mainData.cfLatitude =String.valueOf(latitude);
            mainData.cfLongitude =String.valueOf(longitude);

            alertConfirm();
        } else {
            gps.showSettingsAlert();
        }
    }
    /**
     * On OK the scanned pages are merged into a PDF first. "Fail" stops the submission, because
     * convertScanImageToPDF has already shown the error. "Not Have" continues without setting
     * scanDocPdfPart. Any other value is the PDF path used later by connectInsertScanDocPdf.
     */
    public void alertConfirm(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("ยืนยันการจัดส่ง");
        alertDialog.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String pathpdf=convertScanImageToPDF();
                        if(!pathpdf.equalsIgnoreCase("Fail") ){

                            if(!pathpdf.equalsIgnoreCase("Not Have")){
                                mainData.scanDocPdfPart = pathpdf;
                            }

                            conConfirmAllData();
                        }

                    }

                }
        );
        alertDialog.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myAlertDialog = alertDialog.show();


    }


    /**
     * First link of the submission chain. Its result comes back through getResultConfirm.
     */
    public void conConfirmAllData(){
        new ConfirmAcInsertConfirm(this, Server_Address.insert_confirm,mainData).execute();
    }

    /**
     * Any reply other than "success" (case ignored) offers a retry, which resubmits the whole
     * confirm record.
     */
    public void getResultConfirm(String msg){

        if(msg.equalsIgnoreCase("success")){
            conUpdatec1();
        }
        else{
            alertConfirmRetry();
        }
    }

    public void alertConfirmRetry(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("MOBILE POD ERROR" );
        builder1.setMessage("ยืนยันการจัดส่งไม่สำเร็จ กรุณาลองอีกครั้ง หรือยกเลิก");

        builder1.setPositiveButton("ลองอีกครั้ง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                conConfirmAllData();
            }
        });

        builder1.setNegativeButton("ยกเลิก", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myAlertDialog =builder1.show();
    }

    /**
     * Second link. It runs only after the confirm record succeeded, and its result returns through
     * getResultUpdateC1.
     */
    public void conUpdatec1(){
        new ConfirmAcUpdateC1(this, Server_Address.update_c1,mainData).execute();
    }

    public void getResultUpdateC1(String msg){

        if(msg.equalsIgnoreCase("success")){
            conCreateEx();
        }
        else{
            alertC1Retry();
        }
    }

    /**
     * Offers only a retry button. It has no cancel button, unlike alertConfirmRetry.
     */
    public void alertC1Retry(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("MOBILE POD ERROR" );
        builder1.setMessage("อัพเดทสถานะเอกสารเดินรถไม่สำเร็จ กรุณาลองอีกครั้ง");

        builder1.setPositiveButton("ลองอีกครั้ง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                conUpdatec1();
            }
        });


        myAlertDialog =builder1.show();
    }

    /**
     * Third link. Its result returns through getResultCreateEx, which decides which uploads
     * follow.
     */
    public void conCreateEx(){
        new ConfirmAcCreateEX(this, Server_Address.create_ex,mainData).execute();
    }

    /**
     * After EX creation succeeds, a yes to the place question first records the receiver's
     * location. Otherwise the uploads start in a fixed order: photos, then signature, then scan
     * doc. A step is skipped when it has nothing to send, and with nothing at all the finish
     * dialog appears.
     */
    public void getResultCreateEx(String msg) {

        if(msg.equalsIgnoreCase("success")){
            if(isRPlace){
                conInsertRecGeo();
            }
            else {

                if (mainData.listConfirmImagePart.size() > 0) {
                    conDbImageUpload();
                }
                else if(mainData.signData.isHaveSignName){
                    connectInsertPODSign();
                }
                else if(mainData.listConfirmScanDoc.size()>0) {
                    connectInsertScanDocPdf();
                }

                else {
                    alertFinish();
                }

            }
        }
        else{
            alertExRetry();
        }
    }

    public void alertExRetry(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("MOBILE POD ERROR" );
        builder1.setMessage("สร้างฟอร์มค้าเที่ยวไม่สำเร็จ กรุณาลองอีกครั้ง");

        builder1.setPositiveButton("ลองอีกครั้ง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                conCreateEx();
            }
        });


        myAlertDialog =builder1.show();
    }

    /**
     * Sends the stored GPS position for the receiver. It is used only when isRPlace is true.
     */
    public void conInsertRecGeo(){
        new ConfirmAcInsertRecGeo(this, Server_Address.insert_rec_geo,mainData).execute();
    }

    /**
     * On success it uses the same upload order as getResultCreateEx, so both paths reach the
     * attachments in the same sequence.
     */
    public void getResultInsertGeo(String msg){

        if(msg.equalsIgnoreCase("success")){
            if (mainData.listConfirmImagePart.size() > 0) {
                conDbImageUpload();
            }
            else if(mainData.signData.isHaveSignName) {
                connectInsertPODSign();
            }
            else if(mainData.listConfirmScanDoc.size()>0) {
                connectInsertScanDocPdf();
            }
            else {
                alertFinish();
            }
        }
        else{
            alertInsertGeoRetry();
        }
    }

    public void alertInsertGeoRetry(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("MOBILE POD ERROR" );
        builder1.setMessage("บันทึกที่อยู่ลุกค้าไม่สำเร็จ กรุณาลองอีกครั้ง");

        builder1.setPositiveButton("ลองอีกครั้ง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                conInsertRecGeo();
            }
        });


        myAlertDialog =builder1.show();
    }

    /**
     * Uploads photos when there are any and otherwise goes straight to the signature upload. Its
     * callers only call it when the photo list is non-empty.
     */
    public void conDbImageUpload() {

        if(mainData.listConfirmImagePart.size()>0){
            connectInsertPODImage();
        }
        else{
            connectInsertPODSign();
        }

    }

    /**
     * Sends all photos in one multipart request. The invoice list goes as Gson JSON in a
     * text/plain part, and each file is a part named "IMG_POD[]". A new ErrorDialog is made on
     * each call. The loading dialog stays up until alertFinish or an error path dismisses it.
     */
    public void connectInsertPODImage(){
        errorDialog = new ErrorDialog(this,false);
        loadingDialog.show();
        String json="";

        ReqInsertPODImage reqInsertPODImage = new ReqInsertPODImage(mainData.listInvoice);
        json = new Gson().toJson(reqInsertPODImage);
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), json);

        List<MultipartBody.Part> listMultipartBody = new ArrayList<>();
        for(String imagePath : mainData.listConfirmImagePart){
            File file = new File(imagePath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("IMG_POD[]", file.getName(), requestFile);
            listMultipartBody.add(body);
        }

        Call<DefaultResponse> call = apiService.insertPODImage(listMultipartBody,requestBody);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if(response.isSuccessful()){
                    DefaultResponse defaultResponse = response.body();

                    // A reply with status "ok" (case ignored) moves on to the signature upload, or
                    // to the scan doc if there is no signature, or to the finish dialog. Any other
                    // status shows the server's error text and stops the chain.
                    if(defaultResponse.status.equalsIgnoreCase("ok")){

                        if(mainData.signData.isHaveSignName){
                            connectInsertPODSign();
                        }
                        else if(mainData.listConfirmScanDoc.size()>0) {
                            connectInsertScanDocPdf();
                        }
                        else {
                            alertFinish();
                        }
                    }
                    else{
                        loadingDialog.dismiss();
                        errorDialog.show("POD Image", defaultResponse.error);
                        Log.e("error", defaultResponse.error);
                    }
                }
                else{
                    loadingDialog.dismiss();
                    errorDialog.show("POD Image",response.message());
                    Log.e(""+response.code(),response.message());
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Log.e("onFailure",""+t.getMessage());
                errorDialog.show("POD Image",t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * Uploads the signature image from signData.signImgPart as the "IMG_SIGN" part. The JSON part
     * carries the invoice list and signData together. It is reached only when signData reports a
     * signature.
     */
    public void connectInsertPODSign(){
        errorDialog = new ErrorDialog(this,false);
        loadingDialog.show();
        String json="";

        ReqInsertPODSign reqInsertPODSign = new ReqInsertPODSign(mainData.listInvoice,mainData.signData);
        json = new Gson().toJson(reqInsertPODSign);

        File file = new File(mainData.signData.signImgPart);
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("IMG_SIGN", file.getName(), requestFile);
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), json);

        Call<DefaultResponse> call = apiService.insertPODSign(body,requestBody);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if(response.isSuccessful()){
                    DefaultResponse defaultResponse = response.body();

                    if(defaultResponse.status.equalsIgnoreCase("ok")){

                        // The scan-doc upload follows only when pages were scanned. In that case
                        // scanDocPdfPart was set in alertConfirm before the chain began.
                        if(mainData.listConfirmScanDoc.size()>0) {
                            connectInsertScanDocPdf();
                        }
                        else {
                            alertFinish();
                        }
                    }
                    else{
                        loadingDialog.dismiss();
                        errorDialog.show("POD Sign", defaultResponse.error);
                        Log.e("error", defaultResponse.error);
                    }
                }
                else{
                    loadingDialog.dismiss();
                    Log.e(""+response.code(),response.message());
                    errorDialog.show("POD Sign",response.message());
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Log.e("onFailure",""+t.getMessage());
                errorDialog.show("POD Sign",t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Uploads the merged PDF as the "SCAN_DOC" part, with the invoice list as JSON. It is the last
     * upload in the chain, so success goes straight to alertFinish.
     */
    public void connectInsertScanDocPdf(){
        errorDialog = new ErrorDialog(this,false);
        loadingDialog.show();
        String json="";

        ReqInsertPODScanDocPdf reqInsertPODScanDocPdf = new ReqInsertPODScanDocPdf(mainData.listInvoice);
        json = new Gson().toJson(reqInsertPODScanDocPdf);
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), json);

        File file = new File(mainData.scanDocPdfPart);
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("SCAN_DOC", file.getName(), requestFile);

        Call<DefaultResponse> call = apiService.insertPODScanDocPdf(body,requestBody);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if(response.isSuccessful()){
                    DefaultResponse defaultResponse = response.body();

                    if(defaultResponse.status.equalsIgnoreCase("ok")){
                        alertFinish();
                    }
                    else{
                        loadingDialog.dismiss();
                        errorDialog.show("ScanDoc", defaultResponse.error);
                        Log.e("error", defaultResponse.error);
                    }
                }
                else{
                    loadingDialog.dismiss();
                    errorDialog.show("ScanDoc",response.message());
                    Log.e(""+response.code(),response.message());
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Log.e("onFailure",""+t.getMessage());
                errorDialog.show("ScanDoc",t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Closes the loading dialog left open by the uploads. The OK button is the only path to
     * goToDrop.
     */
    public void alertFinish() {
        loadingDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("บันทึกข้อมูลสำเร็จ เสร็จสิ้นการทำงาน");

        builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToDrop();
            }
        });

        myAlertDialog = builder.show();
    }

    /**
     * Starts the next drop with a fresh MainData that keeps only the vehicle and employee fields,
     * so none of this delivery's invoices or attachments carry over.
     */
    public void goToDrop(){

        MainData freshData = new MainData();
        freshData.vhcCode = mainData.vhcCode;
        freshData.vhcPlate = mainData.vhcPlate;
        freshData.vhcPlateProvince = mainData.vhcPlateProvince;
        freshData.employeeCode = mainData.employeeCode;
        freshData.employeeName = mainData.employeeName;
        freshData.employeeBrCode = mainData.employeeBrCode;
        freshData.employeeBrID = mainData.employeeBrID;
        freshData.employeePositionName = mainData.employeePositionName;

        Intent intent = new Intent(getApplicationContext(),PodDropListActivity.class);
        intent.putExtra("mainData",freshData);
        startActivity(intent);
        finish();
    }

    /**
     * Merges each scanned image into one PDF, one image per page, in list order. It returns the
     * file's absolute path, "Not Have" when there are no scans, or "Fail" after showing an error
     * dialog.
     */
    private String convertScanImageToPDF(){
        if(mainData.listConfirmScanDoc.size() > 0){
            File myDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
            if(!myDirectory.exists()) {
                myDirectory.mkdirs();
            }

            File pdfFile = new File(myDirectory.getPath() + File.separator + getPDFFileName());
            try {
                Document document = new Document();
                PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
                document.open();
                for(int i = 0; i< mainData.listConfirmScanDoc.size(); i++){
                    Image image = Image.getInstance(mainData.listConfirmScanDoc.get(i));
                    // Each image is scaled to fit the page, with 75 points taken off the page
                    // width. This leaves room for the document margins so the image is not
                    // clipped.
                    image.scaleToFit(document.getPageSize().getWidth() - 75, document.getPageSize().getHeight());

                    // The first image goes on the page opened by document.open(). Each later image
                    // calls newPage first, so N images give N pages.
                    if(i == 0) {
                        document.add(image);
                    } else {
                        document.newPage();
                        document.add(image);
                    }
                }
                document.close();

                return pdfFile.getAbsolutePath();
            }catch (Exception ex){
                Log.e("ImgToPDF",ex.toString());
                errorDialog.show("ยืนยันการจัดส่งไม่ได้","การสร้างไฟล์สแกนเอกสารผิดพลาด\n"+ex.toString());
                return "Fail";
            }
        }
        return "Not Have";
    }

    /**
     * Builds the file name from every invoice number, with "/" replaced by "_" so the number
     * cannot create subfolders. For example, invoices "A/1" and "B/2" give "Scan_A_1_B_2.pdf".
     */
    public String getPDFFileName(){
        String result = "Scan";
        for(Invoice invoice : mainData.listInvoice){
            String inv = invoice.inv.replace("/","_");
            result += "_"+inv;
        }

        result += ".pdf";
        return result;
    }

    /**
     * Passes the current photo list so the camera screen can show and extend it. The list it
     * returns replaces the one in mainData through onActivityResult.
     */
    public void btnToAddImage(View view){
        Intent intent = new Intent(getApplicationContext(),PodCameraActivity.class);
        intent.putExtra("listConfirmImagePart",mainData.listConfirmImagePart);
        startActivityForResult(intent, 1001);
    }

    /**
     * The "INVOICE" request type is passed along with the current scan list, and the returned list
     * replaces it through onActivityResult.
     */
    public void btnToScanDocument(View view){
        Intent intent = new Intent(getApplicationContext(),ScanDocActivity.class);
        intent.putExtra("listConfirmScanDoc",mainData.listConfirmScanDoc);
        intent.putExtra("req_type","INVOICE");
        startActivityForResult(intent, ScanDocActivity.REQ_SCAN_DOC);
    }

    /**
     * Lets the user sign before confirming. The returned SignData replaces mainData.signData
     * through onActivityResult.
     */
    public void btnToSignName(View view){
        Intent intent = new Intent(getApplicationContext(),PodSignNameActivity.class);
        intent.putExtra("mainData",mainData);
        startActivityForResult(intent, PodSignNameActivity.REQ_SIGN_NAME);
    }

    /**
     * Asks before going back, because back() drops the chosen type, reason, photos, scans and
     * signature.
     */
    public void dialogAlertBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ต้องการย้อนกลับ");
        builder.setMessage("ข้อมูล ภาพถ่าย, ลายเซ็น, สแกนเอกสาร จะถูกลบทั้งหมด");
        builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                back();
            }
        });

        builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myAlertDialog = builder.show();
    }

    /**
     * Clears the type, reason and attachments from mainData before handing it to the invoice list
     * screen. Invoices, vehicle and employee data are kept.
     */
    private void back(){
        mainData.reasonCode ="";
        mainData.reasonName ="";
        mainData.confirmTypeCode ="";
        mainData.confirmTypeName="";
        mainData.listConfirmImagePart = new ArrayList<>();
        mainData.listConfirmScanDoc = new ArrayList<>();
        mainData.signData = new SignData();

        Intent intent = new Intent(getApplicationContext(),PodInvoiceListActivity.class);
        intent.putExtra("mainData",mainData);
        startActivity(intent);
        finish();
    }

    /**
     * Hardware back goes through the same confirmation dialog as the menu item.
     */
    @Override
    public void onBackPressed() {
        dialogAlertBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.confirm, menu);
        return true;
    }

    /**
     * The back item opens the confirmation dialog. The event is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.back) {
            dialogAlertBack();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The error text is appended straight to the title, so it should include its own separator if
     * one is wanted.
     */
    public void errorGetData(String error){
        AlertDialog.Builder alert_error = new AlertDialog.Builder(this);
        alert_error.setTitle("MOBILE POD ERROR"+error);
        alert_error.setMessage("การรับข้อมูลผิดพลาด กรุณาตรวจสอบการเชื่อมต่อหรือแจ้งผู้ดูแลระบบ");

        alert_error.setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myAlertDialog = alert_error.show();
    }

    /**
     * Same layout as errorGetData, with a message about connecting to the server instead of
     * receiving data.
     */
    public void cannotConnectToServer(String error){
        AlertDialog.Builder alert_error = new AlertDialog.Builder(this);
        alert_error.setTitle("MOBILE POD ERROR"+error);
        alert_error.setMessage("ไม่สามารถเชื่อมต่อเซิฟเวอร์ได้ กรุณาตรวจสอบการเชื่อมต่อ");

        alert_error.setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myAlertDialog = alert_error.show();
    }
}
