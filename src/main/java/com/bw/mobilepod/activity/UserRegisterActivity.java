/*
 * Drives a driver self-registration form: on start it loads branch, position, province and
 * contract-type lists from the server, then collects typed fields, picked options and six scanned
 * photos. Picker dialogs and scan results write straight into the shared reqBody, while btnSave
 * copies the typed fields into it after validation. The path fields record which photos exist:
 * empty means not yet captured. Submission runs btnSave, then dialogConfirm, then
 * connectInsertRegisterData, which sends reqBody as JSON together with the six images as multipart
 * parts. On destroy every stored image path is handed to ImageUtils for deletion.
 */
package com.bw.mobilepod.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.BrCodeAdapter;
import com.bw.mobilepod.adapter.EmPositionAdapter;
import com.bw.mobilepod.adapter.ItemClickListener;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.adapter.TextAdapter;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqInsertRegisterData;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetRegisterData;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.ImageUtils;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.BrCode;
import com.bw.mobilepod.model.EmPosition;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds all form state as fields, so the pickers, scan results, validation and upload all read and
 * write the same objects rather than passing values between methods.
 */
public class UserRegisterActivity extends AppCompatActivity {

    /**
     * Each scan button starts ScanDocActivity with one of these six distinct codes, and
     * onActivityResult uses the code to decide which photo slot the returned image fills.
     */
    public static final int REQ_CARD_SCAN = 1001;
    public static final int REQ_LICENSE_SCAN = 1002;
    public static final int REQ_FRONT_CAR = 1003;
    public static final int REQ_REAR_CAR = 1004;
    public static final int REQ_LEFT_CAR = 1005;
    public static final int REQ_RIGHT_CAR = 1006;

    /**
     * Created once in onCreate and reused by every network call and validation step, so each
     * request shows and dismisses the same loading dialog.
     */
    LoadingDialog loadingDialog;
    ErrorDialog errorDialog;
    CompleteDialog completeDialog;

    /**
     * Retrofit service built against Server_Address.server_service; both the lookup-data request
     * and the register request go through it.
     */
    ApiServiceInterface apiService;

    //Edittext
    EditText edtUsername, edtPassword, edtConfirmPassword;
    EditText edtFirstName, edtLastName;
    EditText edtCardNo, edtTelNo;
    EditText edtAplPlate, edtPlate;
    EditText edtOwnerFirstName, edtOwnerLastName;

    //Button
    Button btnBirthDate, btnPosition, btnContractType, btnBranch, btnProvince;


    ImageView imvCard, imvLicense, imvFrontCar, imvRearCar, imvLeftCar, imvRightCar, imvOwnerCheck;
    /**
     * Toggled only by imvOwnerCheck to switch the checkbox icon; it is not copied into reqBody.
     */
    boolean ownerCheck = false;

    /**
     * These start empty and are replaced wholesale when connectGetRegisterData succeeds, so a
     * picker opened before that response shows no rows.
     */
    List<BrCode> listBranch = new ArrayList<>();
    List<EmPosition> listPosition = new ArrayList<>();
    List<String> listContractType = new ArrayList<>();
    List<String> listProvince = new ArrayList<>();
    /**
     * Request body assembled piece by piece: the pickers set position, contract type, province and
     * branch; onActivityResult sets the upload flags; and btnSave sets the text fields just before
     * confirmation.
     */
    ReqInsertRegisterData reqBody = new ReqInsertRegisterData();

    /**
     * Each holds the file path of a captured photo, or the empty string if none has been taken
     * yet; btnSave uses length zero to detect a missing photo.
     */
    String cardImagePart = "";
    String licenseImagePart = "";
    String frontCarImagePart = "";
    String rearCarImagePart = "";
    String leftCarImagePart = "";
    String rightCarImagePart = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialogs and apiService must exist before initUI and connectGetRegisterData run,
        // because the lookup request shows loadingDialog straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);

        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this);
        completeDialog = new CompleteDialog(this, true, true);

        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        // Views are bound first so the lookup request's callbacks and the text watchers have
        // non-null targets.
        initUI();
        connectGetRegisterData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Every path is passed, including ones still empty because that photo was never taken, so
        // deleteAllFile receives empty strings in that case.
        ImageUtils.deleteAllFile(cardImagePart);
        ImageUtils.deleteAllFile(licenseImagePart);
        ImageUtils.deleteAllFile(frontCarImagePart);
        ImageUtils.deleteAllFile(rearCarImagePart);
        ImageUtils.deleteAllFile(leftCarImagePart);
        ImageUtils.deleteAllFile(rightCarImagePart);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed scans leave the previous path, preview and upload flag unchanged.
        if (resultCode == RESULT_OK){
            if (requestCode == REQ_CARD_SCAN) {
                // ScanDocActivity returns a list of paths under LIST_SCAN_DOC; only the first
                // entry is used, as the single image for this slot.
                ArrayList<String> listImagePath = (ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC");
                cardImagePart = listImagePath.get(0);
                Bitmap bm = BitmapFactory.decodeFile(cardImagePart);
                imvCard.setImageBitmap(bm);
                // Each branch sets the matching upload flag, so reqBody reports which photos are
                // attached when it is serialized.
                reqBody.isUploadCard = true;

            } else if (requestCode == REQ_LICENSE_SCAN) {
                ArrayList<String> listImagePath = (ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC");
                licenseImagePart = listImagePath.get(0);
                Bitmap bm = BitmapFactory.decodeFile(licenseImagePart);
                imvLicense.setImageBitmap(bm);
                reqBody.isUploadLicense = true;

            } else if (requestCode == REQ_FRONT_CAR) {
                ArrayList<String> listImagePath = (ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC");
                frontCarImagePart = listImagePath.get(0);
                Bitmap bm = BitmapFactory.decodeFile(frontCarImagePart);
                imvFrontCar.setImageBitmap(bm);
                reqBody.isUploadFrontCar = true;

            } else if (requestCode == REQ_REAR_CAR) {
                ArrayList<String> listImagePath = (ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC");
                rearCarImagePart = listImagePath.get(0);
                Bitmap bm = BitmapFactory.decodeFile(rearCarImagePart);
                imvRearCar.setImageBitmap(bm);
                reqBody.isUploadRearCar = true;

            } else if (requestCode == REQ_LEFT_CAR) {
                ArrayList<String> listImagePath = (ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC");
                leftCarImagePart = listImagePath.get(0);
                Bitmap bm = BitmapFactory.decodeFile(leftCarImagePart);
                imvLeftCar.setImageBitmap(bm);
                reqBody.isUploadLeftCar = true;

            } else if (requestCode == REQ_RIGHT_CAR) {
                ArrayList<String> listImagePath = (ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC");
                rightCarImagePart = listImagePath.get(0);
                Bitmap bm = BitmapFactory.decodeFile(rightCarImagePart);
                imvRightCar.setImageBitmap(bm);
                reqBody.isUploadRightCar = true;

            } else {
                // Reached only for an OK result with a request code other than the six scan codes.
                Toast.makeText(this, "Req_Else", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds every input view and attaches dash-inserting watchers to the ID-card and phone fields;
     * it must run before any handler that reads these fields.
     */
    private void initUI(){
        edtUsername = findViewById(R.id.edtUsername);
        edtPassword = findViewById(R.id.edtPassword);
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword);
        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtCardNo = findViewById(R.id.edtCardNo);
        edtTelNo = findViewById(R.id.edtTelNo);
        edtAplPlate = findViewById(R.id.edtAplPlate);
        edtPlate = findViewById(R.id.edtPlate);
        edtOwnerFirstName = findViewById(R.id.edtOwnerFirstName);
        edtOwnerLastName = findViewById(R.id.edtOwnerLastName);

        btnBirthDate = findViewById(R.id.btnBirthDate);
        btnPosition = findViewById(R.id.btnPosition);
        btnContractType = findViewById(R.id.btnContractType);
        btnBranch = findViewById(R.id.btnBranch);
        btnProvince = findViewById(R.id.btnProvince);

        imvCard = findViewById(R.id.imvCard);
        imvLicense = findViewById(R.id.imvLicense);
        imvFrontCar = findViewById(R.id.imvFrontCar);
        imvRearCar = findViewById(R.id.imvRearCar);
        imvLeftCar = findViewById(R.id.imvLeftCar);
        imvRightCar = findViewById(R.id.imvRightCar);
        imvOwnerCheck = findViewById(R.id.imvOwnerCheck);

        // Formats the card number as the user types by inserting a dash before the last character
        // at fixed lengths; btnSave strips the dashes again before checking length.
        edtCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                int input_length = input.length();
                // After a dash has just been inserted, or when a deletion leaves a trailing dash,
                // no further insertion happens.
                if (input.endsWith("-")){
                    return;
                }
                // Typing 13 digits one by one gives 1, 1-2 at length 2, 1-2345-6 at length 7,
                // 1-2345-67890-1 at length 13 and 1-2345-67890-12-3 at length 16. Each insertion
                // makes the text one character longer, which is never another trigger length, so
                // the re-entrant call below does nothing.
                if (input_length == 2 || input_length == 7 || input_length == 13 || input_length == 16 ){
                    String sWord = new StringBuilder(input).insert(input.length() - 1, "-").toString(); //set - symbol before last character
                    // setText fires this watcher again with the new text; that nested call returns
                    // without changes because the new length is not in the trigger set.
                    edtCardNo.setText(sWord);
                    // Moves the cursor back to the end, since setText would otherwise reset it and
                    // later digits would land in the wrong place.
                    edtCardNo.setSelection(sWord.length());
                }
            }
        });

        // Formats the phone number the same way but at lengths 4 and 8: typing 0812345678 gives
        // 081-2, then 081-234-5, ending as 081-234-5678 with 10 digits.
        edtTelNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                int input_length = input.length();
                if (input.endsWith("-")){
                    return;
                }
                if (input_length == 4 || input_length == 8 ){
                    String sWord = new StringBuilder(input).insert(input.length() - 1, "-").toString(); //set - symbol before last character
                    edtTelNo.setText(sWord);
                    edtTelNo.setSelection(sWord.length());
                }
            }
        });
    }

    /**
     * Fetches the lookup lists shown in the picker dialogs; the call is asynchronous and the
     * loading dialog covers the screen until a callback dismisses it.
     */
    public void connectGetRegisterData(){
        loadingDialog.show();

        Call<GetRegisterData> call = apiService.getRegisterData();
        call.enqueue(new Callback<GetRegisterData>() {
            @Override
            public void onResponse(Call<GetRegisterData> call, Response<GetRegisterData> response) {
                if (response.isSuccessful()){
                    GetRegisterData rs = response.body();
                    // Status is compared case-insensitively, so ok and OK both count as success;
                    // any other status shows the server's error text.
                    if (rs.status.equalsIgnoreCase("ok")){
                        // The lists are replaced by reference, so picker dialogs opened later bind
                        // their adapters to the server lists.
                        listBranch = rs.listBranch;
                        listPosition = rs.listPosition;
                        listProvince = rs.listProvince;
                        listContractType = rs.listContractType;
                    } else {
                        errorDialog.show(rs.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                // Dismissed on every response path, whether it is a success, a server error or an
                // HTTP error.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetRegisterData> call, Throwable t) {
                errorDialog.show(t.toString());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Opens a date picker preset to today and writes the chosen date into the button's text;
     * btnSave later reads the date back from that text.
     */
    public void btnBirthDate(View view){
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // DatePicker months are zero-based, which is why the listener adds one before formatting.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        String sDay, sMonth;

                        // Pads single digits to two places: day 5 becomes 05 and day 12 stays 12.
                        if (dayOfMonth < 10){
                            sDay = "0"+dayOfMonth;
                        } else {
                            sDay = String.valueOf(dayOfMonth);
                        }

                        if ((monthOfYear + 1) < 10){
                            sMonth = "0"+(monthOfYear+1);
                        } else {
                            sMonth = String.valueOf(monthOfYear+1);
                        }

                        // Picking 5 March 2000 arrives as year 2000, monthOfYear 2 and day 5, and
                        // is shown as 05-03-2543 because 543 is added to the picker's year.
                        btnBirthDate.setText(sDay + "-"+sMonth+"-"+(year+543));
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Opens a full-width list of positions; tapping a row sets the button label and
     * reqBody.positionId, then closes the dialog.
     */
    public void btnPosition(View view){
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_position);
        dialog.setTitle("เลือกตำแหน่ง");
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // The dialog's current window attributes are copied first so that only width and height
        // change; the width is widened to fill the screen.
        lp.copyFrom(window.getAttributes());

        // Set the width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Set the new window attributes
        window.setAttributes(lp);
        RecyclerView recyclerView = dialog.findViewById(R.id.rcvPosition);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        // The adapter is given listPosition as it stands now, which is empty until
        // connectGetRegisterData has succeeded.
        EmPositionAdapter adapter = new EmPositionAdapter(this, listPosition);
        recyclerView.setAdapter(adapter);
        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the activity's list directly, so the adapter rows
                // must be in the same order as listPosition.
                btnPosition.setText(listPosition.get(position).positionName);
                reqBody.positionId = listPosition.get(position).positionId;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same pattern as btnPosition but over plain strings: the chosen contract type becomes both
     * the label and reqBody.contractType.
     */
    public void btnContractType(View view){
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_contract_type);
        dialog.setTitle("เลือกสัญญา");
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());

        // Set the width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Set the new window attributes
        window.setAttributes(lp);
        RecyclerView recyclerView = dialog.findViewById(R.id.rcvContractType);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        TextAdapter adapter = new TextAdapter(this, listContractType);
        recyclerView.setAdapter(adapter);
        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                btnContractType.setText(listContractType.get(position));
                reqBody.contractType = listContractType.get(position);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Province picker built the same way; the selected string is stored unchanged in
     * reqBody.province.
     */
    public void btnProvince(View view){
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_province);
        dialog.setTitle("เลือกจังหวัด");
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());

        // Set the width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Set the new window attributes
        window.setAttributes(lp);
        RecyclerView recyclerView = dialog.findViewById(R.id.rcvProvince);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        TextAdapter adapter = new TextAdapter(this, listProvince);
        recyclerView.setAdapter(adapter);
        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                btnProvince.setText(listProvince.get(position));
                reqBody.province = listProvince.get(position);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Branch picker that also adds a search box which narrows the adapter's rows as the user
     * types.
     */
    public void btnBranch(View view){
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_br_code);
        dialog.setTitle("เลือกหน่วยงาน");
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());

        // Set the width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Set the new window attributes
        window.setAttributes(lp);
        RecyclerView recyclerView = dialog.findViewById(R.id.rcvBrCode);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        BrCodeAdapter adapter = new BrCodeAdapter(this, listBranch);
        recyclerView.setAdapter(adapter);
        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The label shows the branch name, while reqBody receives the branch id.
                btnBranch.setText(listBranch.get(position).br_name);
                reqBody.br_id = listBranch.get(position).br_id;
                dialog.dismiss();
            }
        });

        EditText edtSearchEnter = dialog.findViewById(R.id.edtSearchEnter);
        edtSearchEnter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Each edit passes the whole current search text to the adapter's filter, not just
                // the last change.
                adapter.filter(text);
            }
        });

        dialog.show();
    }

    /**
     * All six scan buttons launch ScanDocActivity with an empty listConfirmScanDoc and req_type
     * INVOICE; only the request code differs, and that code decides the target slot in
     * onActivityResult.
     */
    public void btnScanCard(View view){
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        intent.putExtra("listConfirmScanDoc", new ArrayList<>());
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_CARD_SCAN);
    }

    public void btnScanLicense(View view){
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        intent.putExtra("listConfirmScanDoc", new ArrayList<>());
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_LICENSE_SCAN);
    }

    public void btnFrontCar(View view){
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        intent.putExtra("listConfirmScanDoc", new ArrayList<>());
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_FRONT_CAR);
    }

    public void btnRearCar(View view){
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        intent.putExtra("listConfirmScanDoc", new ArrayList<>());
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_REAR_CAR);
    }

    public void btnLeftCar(View view){
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        intent.putExtra("listConfirmScanDoc", new ArrayList<>());
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_LEFT_CAR);
    }

    public void btnRightCar(View view){
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        intent.putExtra("listConfirmScanDoc", new ArrayList<>());
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_RIGHT_CAR);
    }

    /**
     * Flips the checkbox state and icon and copies the driver's first and last names into the
     * owner fields; the copy happens on both check and uncheck, and the owner fields stay
     * editable.
     */
    public void imvOwnerCheck(View view){
        ownerCheck = !ownerCheck;
        imvOwnerCheck.setImageResource(ownerCheck ? R.drawable.ic_check : R.drawable.ic_ckb_false);
        edtOwnerFirstName.setText(edtFirstName.getText());
        edtOwnerLastName.setText(edtLastName.getText());
    }

    /**
     * Validates the form top to bottom and shows only the first failing rule; reqBody is filled
     * and confirmation requested only when every check passes.
     */
    public void btnSave(View view){
        String username = edtUsername.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        String confirmPassword = edtConfirmPassword.getText().toString().trim();
        String firstName = edtFirstName.getText().toString().trim();
        String lastName = edtLastName.getText().toString().trim();
        // Dashes added by the text watchers are removed here, so the 13-digit and 10-digit checks
        // count digits only.
        String cardNo = edtCardNo.getText().toString().trim().replace("-", "");
        // Picker-backed values such as birth date, position, province, contract type and branch
        // are read from button text, so an untouched button fails only if its label is empty.
        String birthDate = btnBirthDate.getText().toString().trim();
        String telNo = edtTelNo.getText().toString().trim().replace("-", "");
        String position = btnPosition.getText().toString().trim();
        String ownerFirstName = edtOwnerFirstName.getText().toString().trim();
        String ownerLastName = edtOwnerLastName.getText().toString().trim();
        String aplPlate = edtAplPlate.getText().toString().trim();
        String plate = edtPlate.getText().toString().trim();
        String province = btnProvince.getText().toString().trim();
        String contractType = btnContractType.getText().toString().trim();
        String branch = btnBranch.getText().toString().trim();

        // A username shorter than 4 characters or a password shorter than 6 is rejected; the other
        // text fields only need to be non-empty.
        if (username.length() < 4){
            errorDialog.show("กรุณากรอกชื่อผู้ใช้\nอย่างน้อย 4 ตัวอักษร");
        } else if (password.length() < 6){
            errorDialog.show("กรุณากรอกรหัสผ่าน\nอย่างน้อย 6 ตัวอักษร");
        } else if (confirmPassword.length() == 0){
            errorDialog.show("กรุณากรอกยืนยันรหัสผ่าน");
        } else if (firstName.length() == 0){
            errorDialog.show("กรุณากรอกชื่อ");
        } else if (lastName.length() == 0){
            errorDialog.show("กรุณากรอกนามสกุล");
        } else if (cardNo.length() < 13){
            errorDialog.show("กรุณากรอกเลขบัตรประชาชนให้ครบ 13 ตัวอักษร");
        } else if (birthDate.length() == 0){
            errorDialog.show("กรุณาเลือกวันเกิด");
        } else if (telNo.length() < 10){
            errorDialog.show("กรุณากรอกเบอร์โทรให้ครบ 10 ตัวอักษร");
        } else if (position.length() == 0){
            errorDialog.show("กรุณาเลือกตำแหน่ง");
        } else if (ownerFirstName.length() == 0){
            errorDialog.show("กรุณากรอกชื่อเจ้าของรถ");
        } else if (ownerLastName.length() == 0){
            errorDialog.show("กรุณากรอกนามสกุลเจ้าของรถ");
        } else if (aplPlate.length() == 0){
            errorDialog.show("กรุณากรอกทะเบียนชุดหน้า");
        } else if (plate.length() == 0){
            errorDialog.show("กรุณากรอกทะเบียนชุดหลัง");
        } else if (province.length() == 0){
            errorDialog.show("กรุณาเลือกจังหวัด");
        } else if (contractType.length() == 0){
            errorDialog.show("กรุณาเลือกสัญญา");
        } else if (branch.length() == 0){
            errorDialog.show("กรุณาเลือกหน่วยงาน");
        } else if (cardImagePart.length() == 0){
            errorDialog.show("กรุณาถ่ายภาพบัตรประชาชน");
        } else if (licenseImagePart.length() == 0){
            errorDialog.show("กรุณาถ่ายภาพใบขับขี่");
        } else if (frontCarImagePart.length() == 0){
            errorDialog.show("กรุณาถ่ายภาพหน้ารถ");
        } else if (rearCarImagePart.length() == 0){
            errorDialog.show("กรุณาถ่ายภาพท้ายรถ");
        } else if (leftCarImagePart.length() == 0){
            errorDialog.show("กรุณาถ่ายด้านซ้ายของรถ");
        } else if (rightCarImagePart.length() == 0){
            errorDialog.show("กรุณาถ่ายภาพด้านขวาของรถ");
        } else if (!password.equals(confirmPassword)){
            errorDialog.show("กรุณากรอกรหัสผ่านและยืนยันรหัสผ่านให้ตรงกัน");
        } else {
            // Only the typed fields are set here; picker ids and upload flags were written into
            // reqBody earlier by the dialogs and scan results.
            reqBody.username = username;
            reqBody.password = password;
            reqBody.firstName = firstName;
            reqBody.lastName = lastName;
            reqBody.cardNo = cardNo;
            reqBody.birthDate = birthDate;
            reqBody.telNo = telNo;
            reqBody.ownerFirstName = ownerFirstName;
            reqBody.ownerLastName = ownerLastName;
            reqBody.alpPlate = aplPlate;
            reqBody.plate = plate;
            // Nothing is sent yet; the request goes out only if the user accepts the confirmation
            // dialog.
            dialogConfirm();
        }
    }

    /**
     * Asks for confirmation; the positive button starts the upload and the negative button only
     * closes the dialog, leaving all entered data in place.
     */
    public void dialogConfirm(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("ยืนยันการสมัคร");
        alertDialog.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                connectInsertRegisterData();
            }
        });
        alertDialog.setNegativeButton("ไม่ใช่", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Sends the registration as one multipart request: reqBody serialized as JSON in a text part,
     * plus one file part per photo.
     */
    public void connectInsertRegisterData(){
        loadingDialog.show();

        // Gson serializes reqBody's current fields, including the upload flags and the picker ids
        // set earlier.
        String reqInput = new Gson().toJson(reqBody);
        RequestBody req = RequestBody.create(MediaType.parse("text/plain"), reqInput);

        // Each part name tells the server which photo the file is; the paths are non-empty here
        // because btnSave checked them before dialogConfirm.
        MultipartBody.Part part_card = getMultiPart(cardImagePart, "IMG_CARD");
        MultipartBody.Part part_license = getMultiPart(licenseImagePart, "IMG_LICENSE");
        MultipartBody.Part part_front_car = getMultiPart(frontCarImagePart, "IMG_FRONT_CAR");
        MultipartBody.Part part_rear_car = getMultiPart(rearCarImagePart, "IMG_REAR_CAR");
        MultipartBody.Part part_left_car = getMultiPart(leftCarImagePart, "IMG_LEFT_CAR");
        MultipartBody.Part part_right_car = getMultiPart(rightCarImagePart, "IMG_RIGHT_CAR");

        Call<DefaultResponse> call = apiService.insertRegisterData(part_card, part_license, part_front_car, part_rear_car, part_left_car, part_right_car, req);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()){
                    DefaultResponse rs = response.body();
                    // Success is a case-insensitive ok status and shows the completion dialog; any
                    // other status shows rs.error.
                    if (rs.status.equalsIgnoreCase("ok")){
                        completeDialog.show("บันทึกข้อมูลสำเร็จ");
                    } else {
                        errorDialog.show(rs.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                // As in the lookup call, the loading dialog is closed on every outcome so the
                // screen is never left blocked.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                errorDialog.show(t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Wraps a file path as a form-data part named by the caller, using the file's own name as the
     * filename and a wildcard media type.
     */
    private MultipartBody.Part getMultiPart(String imagePart, String name){
        final File file = new File(imagePart);
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        return MultipartBody.Part.createFormData(name, file.getName(), requestFile);
    }

    /**
     * Back navigation goes through this dialog: the positive button finishes the activity, which
     * discards the form and, through onDestroy, the captured images.
     */
    public void dialogAlertBack(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ต้องการย้อนกลับ");
        builder.setMessage("ข้อมูลจะถูกลบทั้งหมด");
        builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                back();
            }
        });
        builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Finishing triggers onDestroy, where the stored image paths are deleted.
     */
    public void back(){
        finish();
    }

    @Override
    public void onBackPressed() {
        dialogAlertBack();
    }
}
