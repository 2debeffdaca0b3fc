/*
 * Loads a user's registration record from the server by employee code and fills an editable form
 * with it. The user can change fields, pick a branch, position, contract type and province from
 * list dialogs, and capture six photos through ScanDocActivity. The record is then validated and
 * sent back as a JSON text part plus image file parts in one multipart call. All edits collect in
 * the shared reqBody object and the six image path fields, which the load, the pickers, the scan
 * results and the save all read and write. The order is onCreate, then initUI, then the async
 * load, whose success runs setData and then setEdtFormat.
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

import com.bumptech.glide.Glide;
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
import com.bw.mobilepod.api.response.GetUserDetail;
import com.bw.mobilepod.data.MainData;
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

public class UserDetailActivity extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult matches the returned code against
     * these to decide which of the six image slots a scan fills.
     */
    public static final int REQ_CARD_SCAN = 1001;
    public static final int REQ_LICENSE_SCAN = 1002;
    public static final int REQ_FRONT_CAR = 1003;
    public static final int REQ_REAR_CAR = 1004;
    public static final int REQ_LEFT_CAR = 1005;
    public static final int REQ_RIGHT_CAR = 1006;

    ApiServiceInterface apiService;
    Button btnBirthDate, btnPosition, btnContractType, btnBranch, btnProvince;
    ErrorDialog errorDialog;
    LoadingDialog loadingDialog;
    CompleteDialog completeDialog;
    MainData mainData;
    ImageView imvCard, imvLicense, imvFrontCar, imvRearCar, imvLeftCar, imvRightCar, imvOwnerCheck;
    EditText edtFirstName, edtLastName, edtCardNo, edtTelNo, edtAplPlate, edtPlate
            , edtOwnerFirstName, edtOwnerLastName;
    /**
     * Flipped on each tap of the owner check image; in this class it only picks which icon is
     * shown.
     */
    boolean ownerCheck = false;
    /**
     * These start empty and are replaced by the lists from the user detail response, so the
     * pickers and the name lookups show nothing until that load succeeds.
     */
    List<BrCode> listBranch = new ArrayList<>();
    List<EmPosition> listPosition = new ArrayList<>();
    List<String> listContractType = new ArrayList<>(), listProvince = new ArrayList<>();
    /**
     * The single request object that is filled from the server, changed by the pickers and scans,
     * and serialized to JSON on save.
     */
    ReqInsertRegisterData reqBody = new ReqInsertRegisterData();
    /**
     * Each image path starts empty, is set from the server response and replaced by a local scan
     * path; btnSave refuses to submit while any of the six is still empty.
     */
    String cardImagePart = "", licenseImagePart = "", frontCarImagePart = ""
            , rearCarImagePart = "", leftCarImagePart = "", rightCarImagePart = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        // The employeeCode, username and password from this extra are copied into reqBody once the
        // detail load succeeds.
        mainData = (MainData) this.getIntent().getSerializableExtra("mainData");

        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this);
        completeDialog = new CompleteDialog(this, true, true);
        // One Retrofit service built against Server_Address.server_service serves both the detail
        // load and the final submit.
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        // Views must be bound before the load starts, because its callback writes straight into
        // them through setData.
        initUI();
        connectGetUserDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each of the six current paths goes to ImageUtils.deleteAllFile on destroy, whether it
        // holds a scanned file, a value from the server or an empty string.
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
        // Only a successful result is handled, so a cancelled scan leaves the previous path,
        // picture and upload flag as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CARD_SCAN) {
                // Expects a non-null data intent whose LIST_SCAN_DOC extra holds at least one
                // path; only the first entry is used, and a missing extra or an empty list throws
                // here.
                cardImagePart = ((ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC")).get(0);
                Bitmap bitmap = BitmapFactory.decodeFile(cardImagePart);
                imvCard.setImageBitmap(bitmap);
                // Records in the request that this image now comes from a new scan; the same flag
                // is set for each of the six slots below.
                reqBody.isUploadCard = true;
            } else if (requestCode == REQ_LICENSE_SCAN) {
                licenseImagePart = ((ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC")).get(0);
                Bitmap bitmap = BitmapFactory.decodeFile(licenseImagePart);
                imvLicense.setImageBitmap(bitmap);
                reqBody.isUploadLicense = true;
            } else if (requestCode == REQ_FRONT_CAR) {
                frontCarImagePart = ((ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC")).get(0);
                Bitmap bitmap = BitmapFactory.decodeFile(frontCarImagePart);
                imvFrontCar.setImageBitmap(bitmap);
                reqBody.isUploadFrontCar = true;
            } else if (requestCode == REQ_REAR_CAR) {
                rearCarImagePart = ((ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC")).get(0);
                Bitmap bitmap = BitmapFactory.decodeFile(rearCarImagePart);
                imvRearCar.setImageBitmap(bitmap);
                reqBody.isUploadRearCar = true;
            } else if (requestCode == REQ_LEFT_CAR) {
                leftCarImagePart = ((ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC")).get(0);
                Bitmap bitmap = BitmapFactory.decodeFile(leftCarImagePart);
                imvLeftCar.setImageBitmap(bitmap);
                reqBody.isUploadLeftCar = true;
            } else if (requestCode == REQ_RIGHT_CAR) {
                rightCarImagePart = ((ArrayList<String>) data.getSerializableExtra("LIST_SCAN_DOC")).get(0);
                Bitmap bitmap = BitmapFactory.decodeFile(rightCarImagePart);
                imvRightCar.setImageBitmap(bitmap);
                reqBody.isUploadRightCar = true;
            } else {
                // A successful result carrying any request code other than the six above only
                // shows a short toast.
                Toast.makeText(this, "Req_Else", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds every field, button and image view once; all later methods rely on these references
     * being non-null.
     */
    private void initUI() {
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
    }

    /**
     * Formats the loaded card and phone numbers with dashes, then attaches watchers that insert
     * dashes as the user types; setData calls it after filling the fields.
     */
    public void setEdtFormat() {
        //EditText CardNo.
        if (reqBody.cardNo.length() == 13) {
            reqBody.cardNo = new StringBuilder(reqBody.cardNo).insert(1, "-").toString();
            reqBody.cardNo = new StringBuilder(reqBody.cardNo).insert(6, "-").toString();
            reqBody.cardNo = new StringBuilder(reqBody.cardNo).insert(12, "-").toString();
            reqBody.cardNo = new StringBuilder(reqBody.cardNo).insert(15, "-").toString();
            // The text is set before the watcher is added just below, so this setText does not
            // pass through the typing logic.
            edtCardNo.setText(reqBody.cardNo);
        }
        edtCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                int textlength = text.length();
                // Text that ends in a dash is left alone.
                if (text.endsWith("-")) {
                    return;
                }

                // These lengths are reached when a digit is typed just past a group boundary; for
                // example 12 (length 2) becomes 1-2, and 1-2345-678901 (length 13) becomes
                // 1-2345-67890-1.
                if (textlength == 2 || textlength == 7 || textlength == 13 || textlength == 16) {
                    // The dash goes before the last typed character, so the new digit begins the
                    // next group.
                    String newStr = new StringBuilder(text).insert(text.length() - 1, "-").toString();
                    // This setText fires the watcher again, but the new length (3, 8, 14 or 17) is
                    // not in the list, so it does not loop.
                    edtCardNo.setText(newStr);
                    // Puts the cursor back at the end, because setText would otherwise move it.
                    edtCardNo.setSelection(newStr.length());
                }
            }
        });
        //EditText TelNo.
        if (reqBody.telNo.length() == 10) {
            reqBody.telNo = new StringBuilder(reqBody.telNo).insert(3, "-").toString();
            reqBody.telNo = new StringBuilder(reqBody.telNo).insert(7, "-").toString();
            edtTelNo.setText(reqBody.telNo);
        }
        edtTelNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                int textlength = text.length();
                if (text.endsWith("-")) {
                    return;
                }

                // Typing 0812 (length 4) gives 081-2, and 081-2345 (length 8) gives 081-234-5,
                // which keeps the 3-3-4 grouping.
                if (textlength == 4 || textlength == 8) {
                    String newStr = new StringBuilder(text).insert(text.length() - 1, "-").toString();
                    edtTelNo.setText(newStr);
                    edtTelNo.setSelection(newStr.length());
                }
            }
        });
    }

    /**
     * Shows the loading dialog and fetches the record and the picker lists for
     * mainData.employeeCode asynchronously; every outcome ends by dismissing that dialog.
     */
    public void connectGetUserDetail() {
        loadingDialog.show();
        Call<GetUserDetail> call = apiService.getUserDetail(mainData.employeeCode);
        call.enqueue(new Callback<GetUserDetail>() {
            @Override
            public void onResponse(Call<GetUserDetail> call, Response<GetUserDetail> response) {
                // An HTTP error shows the response message, and a successful call whose status is
                // not ok (compared ignoring case) shows the body's error text; neither path
                // changes the form.
                if (response.isSuccessful()) {
                    GetUserDetail body = response.body();
                    if (body.status.equalsIgnoreCase("ok")) {
                        // The picker dialogs and the setEmId and setEmPos lookups read these
                        // fields, so they are replaced before setData runs.
                        listBranch = body.listBranch;
                        listPosition = body.listPosition;
                        listProvince = body.listProvince;
                        listContractType = body.listContractType;

                        // The login values come from the intent data, not from the response, so
                        // the submitted record carries the credentials of whoever opened this
                        // screen.
                        reqBody.em_code = mainData.employeeCode;
                        reqBody.username = mainData.username;
                        reqBody.password = mainData.password;
                        reqBody.firstName = body.firstName;
                        reqBody.lastName = body.lastName;
                        reqBody.cardNo = body.cardNo;
                        reqBody.birthDate = body.birthDate;
                        reqBody.telNo = body.telNo;
                        reqBody.ownerFirstName = body.ownerFirstName;
                        reqBody.ownerLastName = body.ownerLastName;
                        reqBody.alpPlate = body.alpPlate;
                        reqBody.plate = body.plate;
                        reqBody.province = body.province;
                        reqBody.contractType = body.contractType;
                        reqBody.br_id = body.brId;
                        reqBody.positionId = body.positionId;
                        // A null image path becomes an empty string, so the length checks in
                        // btnSave and the File built in getMultiPart never get null.
                        cardImagePart = (body.cardImagePart == null) ? "" : body.cardImagePart;
                        licenseImagePart = (body.licenseImagePart == null) ? "" : body.licenseImagePart;
                        frontCarImagePart = (body.frontCarImagePart == null) ? "" : body.frontCarImagePart;
                        rearCarImagePart = (body.rearCarImagePart == null) ? "" : body.rearCarImagePart;
                        leftCarImagePart = (body.leftCarImagePart == null) ? "" : body.leftCarImagePart;
                        rightCarImagePart = (body.rightCarImagePart == null) ? "" : body.rightCarImagePart;

                        // setData runs only after reqBody and the lists are filled, since it reads
                        // both.
                        setData();
                    } else {
                        errorDialog.show(body.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetUserDetail> call, Throwable t) {
                // On a network failure the throwable's toString, including its class name, is
                // shown; the submit path shows only getMessage.
                errorDialog.show(t.toString());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Copies reqBody into the views, turns stored ids into display names, loads the six pictures,
     * then formats the card and phone fields.
     */
    public void setData() {
        edtFirstName.setText(reqBody.firstName);
        edtLastName.setText(reqBody.lastName);
        edtCardNo.setText(reqBody.cardNo);
        btnBirthDate.setText(reqBody.birthDate);
        edtTelNo.setText(reqBody.telNo);
        edtOwnerFirstName.setText(reqBody.ownerFirstName);
        edtOwnerLastName.setText(reqBody.ownerLastName);
        edtAplPlate.setText(reqBody.alpPlate);
        edtPlate.setText(reqBody.plate);
        btnProvince.setText(reqBody.province);
        btnContractType.setText(reqBody.contractType);
        // Branch and position are stored as ids, so their button text is found by searching the
        // loaded lists instead of being copied.
        setEmId();
        setEmPos();

        // Glide loads whatever the path holds; an empty path shows the placeholder.
        Glide.with(this)
                .load(cardImagePart)
                .centerCrop()
                .placeholder(R.drawable.im_noavatar).into(imvCard);
        Glide.with(this)
                .load(licenseImagePart)
                .centerCrop()
                .placeholder(R.drawable.im_noavatar).into(imvLicense);
        Glide.with(this)
                .load(frontCarImagePart)
                .centerCrop()
                .placeholder(R.drawable.im_noavatar).into(imvFrontCar);
        Glide.with(this)
                .load(rearCarImagePart)
                .centerCrop()
                .placeholder(R.drawable.im_noavatar).into(imvRearCar);
        Glide.with(this)
                .load(leftCarImagePart)
                .centerCrop()
                .placeholder(R.drawable.im_noavatar).into(imvLeftCar);
        Glide.with(this)
                .load(rightCarImagePart)
                .centerCrop()
                .placeholder(R.drawable.im_noavatar).into(imvRightCar);

        // Must run after the setText calls above, so the watchers it attaches are not triggered by
        // loading the saved values.
        setEdtFormat();
    }

    /**
     * Finds the first position whose id matches reqBody.positionId, ignoring case, and shows its
     * name; with no match the button keeps its old text, which btnSave then treats as no position
     * chosen.
     */
    public void setEmPos() {
        for (int i = 0; i < listPosition.size(); i++) {
            if (listPosition.get(i).positionId.equalsIgnoreCase(reqBody.positionId)) {
                btnPosition.setText(listPosition.get(i).positionName);
                break;
            }
        }
    }

    /**
     * Same lookup for the branch: the first br_id equal to reqBody.br_id, ignoring case, gives the
     * button text, and no match leaves the text unchanged.
     */
    public void setEmId() {
        for (int i = 0; i < listBranch.size(); i++) {
            if (listBranch.get(i).br_id.equalsIgnoreCase(reqBody.br_id)) {
                btnBranch.setText(listBranch.get(i).br_name);
                break;
            }
        }
    }

    public void btnBirthDate(View view) {
        // The picker always opens on today's date, not on the stored birth date.
        final Calendar calendarCurrent = Calendar.getInstance();
        int mYear = calendarCurrent.get(Calendar.YEAR);
        int mMonth = calendarCurrent.get(Calendar.MONTH);
        int mDay = calendarCurrent.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String cartDay, cartMonth, cartYear;
                        // The picker reports months from 0, so one is added before formatting.
                        monthOfYear += 1;

                        cartDay = (dayOfMonth < 10) ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                        // Day and month are padded to two digits; picking 5 March 2000 gives 05,
                        // 03 and, after adding 543, 2543.
                        cartMonth = (monthOfYear < 10) ? "0" + monthOfYear : String.valueOf(monthOfYear);
                        // Buddhist Era year
                        cartYear = String.valueOf(year + 543);

                        // Only the button text changes; btnSave later reads this text back into
                        // reqBody.birthDate.
                        btnBirthDate.setText(cartDay + "-" + cartMonth + "-" + cartYear);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Opens a full-width list dialog over listPosition; a tap shows the chosen name and stores its
     * id in reqBody.
     */
    public void btnPosition(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_position);
        dialog.setTitle("เลือกตำแหน่ง");
        // Set up the window
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the window's current attributes so that only width and height change when they
        // are set back.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RecyclerView recyclerView = dialog.findViewById(R.id.rcvPosition);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        // The adapter gets the same list object that the click handler indexes, so a tapped
        // position maps straight to a listPosition entry.
        EmPositionAdapter adapter = new EmPositionAdapter(this, listPosition);
        recyclerView.setAdapter(adapter);
        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                btnPosition.setText(listPosition.get(position).positionName);
                // The id written here is what is submitted; the button text is only checked for
                // being non-empty.
                reqBody.positionId = listPosition.get(position).positionId;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog pattern for listContractType; the chosen string goes to both the button and
     * reqBody.contractType.
     */
    public void btnContractType(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_contract_type);
        dialog.setTitle("เลือกสัญญา");
        // Set up the window
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RecyclerView recyclerView = dialog.findViewById(R.id.rcvContractType);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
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
     * Same dialog pattern for listProvince, plus a search field; the chosen string goes to both
     * the button and reqBody.province.
     */
    public void btnProvince(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_province);
        dialog.setTitle("เลือกจังหวัด");
        // Set up the window
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RecyclerView recyclerView = dialog.findViewById(R.id.rcvProvince);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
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
        EditText edtSearch = dialog.findViewById(R.id.edtSearchEnter);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the search text is passed to the adapter's filter, while the click
                // handler above still reads from listProvince by the tapped position.
                adapter.filter(s.toString());
            }
        });
        dialog.show();
    }

    /**
     * Branch picker built like the province one, with a search box; a tap shows br_name and stores
     * br_id in reqBody.
     */
    public void btnBranch(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_br_code);
        dialog.setTitle("เลือกหน่วยงาน");
        // Set up the window
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RecyclerView recyclerView = dialog.findViewById(R.id.rcvBrCode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        BrCodeAdapter brAdapter = new BrCodeAdapter(this, listBranch);
        recyclerView.setAdapter(brAdapter);
        brAdapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                btnBranch.setText(listBranch.get(position).br_name);
                reqBody.br_id = listBranch.get(position).br_id;
                dialog.dismiss();
            }
        });
        EditText edtSearch = dialog.findViewById(R.id.edtSearchEnter);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change of the search text is passed to the branch adapter's filter.
                brAdapter.filter(s.toString());
            }
        });
        dialog.show();
    }

    /**
     * Starts ScanDocActivity with an empty confirm list and req_type INVOICE; the request code
     * alone decides which image slot the result fills.
     */
    public void btnScanCard(View view) {
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        ArrayList<String> listConfirmScanDoc = new ArrayList<>();
        intent.putExtra("listConfirmScanDoc", listConfirmScanDoc);
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_CARD_SCAN);
    }

    /**
     * Same scan launch as the card one, but with REQ_LICENSE_SCAN, so the result fills the license
     * slot.
     */
    public void btnScanLicense(View view) {
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        ArrayList<String> listConfirmScanDoc = new ArrayList<>();
        intent.putExtra("listConfirmScanDoc", listConfirmScanDoc);
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_LICENSE_SCAN);
    }

    /**
     * Scan launch for the front-of-car slot.
     */
    public void btnFrontCar(View view) {
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        ArrayList<String> listConfirmScanDoc = new ArrayList<>();
        intent.putExtra("listConfirmScanDoc", listConfirmScanDoc);
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_FRONT_CAR);
    }

    /**
     * Scan launch for the rear-of-car slot.
     */
    public void btnRearCar(View view) {
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        ArrayList<String> listConfirmScanDoc = new ArrayList<>();
        intent.putExtra("listConfirmScanDoc", listConfirmScanDoc);
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_REAR_CAR);
    }

    /**
     * Scan launch for the left-side slot.
     */
    public void btnLeftCar(View view) {
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        ArrayList<String> listConfirmScanDoc = new ArrayList<>();
        intent.putExtra("listConfirmScanDoc", listConfirmScanDoc);
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_LEFT_CAR);
    }

    /**
     * Scan launch for the right-side slot.
     */
    public void btnRightCar(View view) {
        Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
        ArrayList<String> listConfirmScanDoc = new ArrayList<>();
        intent.putExtra("listConfirmScanDoc", listConfirmScanDoc);
        intent.putExtra("req_type", "INVOICE");
        startActivityForResult(intent, REQ_RIGHT_CAR);
    }

    /**
     * Flips the check icon and, on every tap whether checking or unchecking, copies the
     * applicant's first and last name into the owner fields.
     */
    public void imvOwnerCheck(View view) {
        ownerCheck = !ownerCheck;
        imvOwnerCheck.setImageResource(ownerCheck ? R.drawable.ic_check : R.drawable.ic_ckb_false);
        edtOwnerFirstName.setText(edtFirstName.getText());
        edtOwnerLastName.setText(edtLastName.getText());
    }

    /**
     * Reads the form, checks it, and only then writes the typed values into reqBody and asks for
     * confirmation.
     */
    public void btnSave(View view) {
        String firstName = edtFirstName.getText().toString().trim(),
                lastName = edtLastName.getText().toString().trim(),
                cardNo = edtCardNo.getText().toString().trim().replace("-", ""),
                birthDate = btnBirthDate.getText().toString().trim(),
                telNo = edtTelNo.getText().toString().trim().replace("-", ""),
                position = btnPosition.getText().toString().trim(),
                ownerFirstName = edtOwnerFirstName.getText().toString().trim(),
                ownerLastName = edtOwnerLastName.getText().toString().trim(),
                aplPlate = edtAplPlate.getText().toString().trim(),
                plate = edtPlate.getText().toString().trim(),
                contractType = btnContractType.getText().toString().trim(),
                branch = btnBranch.getText().toString().trim();

        // The checks run in a fixed order and only the first failing one shows its message, so the
        // user fixes fields one at a time.
        if (firstName.length() == 0) {
            errorDialog.show("กรุณากรอกชื่อ");
        } else if (lastName.length() == 0) {
            errorDialog.show("กรุณากรอกนามสกุล");
        } else if (cardNo.length() < 13) {
            errorDialog.show("กรุณากรอกเลขบัตรประชาชนให้ครบ 13 ตัวอักษร");
        } else if (birthDate.length() == 0) {
            errorDialog.show("กรุณาเลือกวันเกิด");
        } else if (telNo.length() < 10) {
            errorDialog.show("กรุณากรอกเบอร์โทรให้ครบ 10 ตัวอักษร");
        } else if (position.length() == 0) {
            errorDialog.show("กรุณาเลือกตำแหน่ง");
        } else if (ownerFirstName.length() == 0) {
            errorDialog.show("กรุณากรอกชื่อเจ้าของรถ");
        } else if (ownerLastName.length() == 0) {
            errorDialog.show("กรุณากรอกนามสกุลเจ้าของรถ");
        } else if (aplPlate.length() == 0) {
            errorDialog.show("กรุณากรอกทะเบียนชุดหน้า");
        } else if (plate.length() == 0) {
            errorDialog.show("กรุณากรอกทะเบียนชุดหลัง");
        } else if (contractType.length() == 0) {
            errorDialog.show("กรุณาเลือกสัญญา");
        } else if (branch.length() == 0) {
            errorDialog.show("กรุณาเลือกหน่วยงาน");
        } else if (cardImagePart.length() == 0) {
            errorDialog.show("กรุณาถ่ายภาพบัตรประชาชน");
        } else if (licenseImagePart.length() == 0) {
            errorDialog.show("กรุณาถ่ายภาพใบขับขี่");
        } else if (frontCarImagePart.length() == 0) {
            errorDialog.show("กรุณาถ่ายภาพหน้ารถ");
        } else if (rearCarImagePart.length() == 0) {
            errorDialog.show("กรุณาถ่ายภาพท้ายรถ");
        } else if (leftCarImagePart.length() == 0) {
            errorDialog.show("กรุณาถ่ายด้านซ้ายของรถ");
        } else if (rightCarImagePart.length() == 0) {
            errorDialog.show("กรุณาถ่ายภาพด้านขวาของรถ");
        } else {
            // Only typed fields are copied here; position, branch, contract type and province were
            // written into reqBody when they were picked.
            reqBody.firstName = firstName;
            reqBody.lastName = lastName;
            reqBody.cardNo = cardNo;
            reqBody.birthDate = birthDate;
            reqBody.telNo = telNo;
            reqBody.ownerFirstName = ownerFirstName;
            reqBody.ownerLastName = ownerLastName;
            reqBody.alpPlate = aplPlate;
            reqBody.plate = plate;
            dialogConfirm();
        }
    }

    /**
     * Submits only when the positive button is pressed; the negative button just closes the
     * dialog.
     */
    public void dialogConfirm() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("ยืนยันการสมัคร");
        dialog.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                connectInsertRegisterData();
            }
        });
        dialog.setNegativeButton("ไม่ใช่", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends reqBody as JSON in a text/plain part together with six image parts in one multipart
     * call, then returns to the welcome screen after the success dialog.
     */
    public void connectInsertRegisterData() {
        loadingDialog.show();
        Gson gson = new Gson();
        // reqBody is serialized as it is now, including the upload flags set by any scans.
        String jsBody = gson.toJson(reqBody);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsBody);
        // Each part may be null when its path does not name an existing local file, for example a
        // server path that was never replaced by a scan.
        MultipartBody.Part uploadFileCardImg = getMultiPart(cardImagePart, "IMG_CARD");
        MultipartBody.Part uploadFileLicenseImg = getMultiPart(licenseImagePart, "IMG_LICENSE");
        MultipartBody.Part uploadFileFrontCarImg = getMultiPart(frontCarImagePart, "IMG_FRONT_CAR");
        MultipartBody.Part uploadFileRearCarImg = getMultiPart(rearCarImagePart, "IMG_REAR_CAR");
        MultipartBody.Part uploadFileLeftCarImg = getMultiPart(leftCarImagePart, "IMG_LEFT_CAR");
        MultipartBody.Part uploadFileRightCarImg = getMultiPart(rightCarImagePart, "IMG_RIGHT_CAR");
        Call<DefaultResponse> call = apiService.insertRegisterData(uploadFileCardImg, uploadFileLicenseImg,
                uploadFileFrontCarImg, uploadFileRearCarImg, uploadFileLeftCarImg, uploadFileRightCarImg, body);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()) {
                    DefaultResponse body = response.body();
                    // Status is compared ignoring case; only ok opens the success dialog, whose
                    // finish callback moves to the welcome screen.
                    if (body.status.equalsIgnoreCase("ok")) {
                        completeDialog.show("บันทึกข้อมูลสำเร็จ", new CompleteDialog.PageFinishInterface() {
                            @Override
                            public void onPageFinish() {
                                goToWelcome();
                            }
                        });
                    } else {
                        errorDialog.show(body.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                // The loading dialog is dismissed on every response branch, and also in onFailure
                // below.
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
     * Wraps a local file as a form part under nameField with the file's own name; a path that is
     * not an existing file, including an empty one, or any exception gives null.
     */
    private MultipartBody.Part getMultiPart(String imagePath, String nameField) {
        try {
            File fileToUpload = new File(imagePath);
            if (fileToUpload.exists()) {
                RequestBody filePart = RequestBody.create(MediaType.parse("*/*"), fileToUpload);
                MultipartBody.Part file = MultipartBody.Part.createFormData(nameField, fileToUpload.getName(), filePart);
                return file;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Asks before leaving; confirming finishes the activity, which also runs the file cleanup in
     * onDestroy.
     */
    public void dialogAlertBack() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("ต้องการย้อนกลับ");
        dialog.setMessage("ข้อมูลที่แก้ไขจะถูกลบทั้งหมด");
        dialog.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                back();
            }
        });
        dialog.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void goToWelcome() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // CLEAR_TOP removes the activities above an existing WelcomeActivity in the task; this
        // method does not call finish itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void back() {
        finish();
    }

    /**
     * The back key always goes through the confirmation dialog instead of closing the screen at
     * once.
     */
    @Override
    public void onBackPressed() {
        dialogAlertBack();
    }
}
