/*
 * Screen for creating a new leave request or viewing an existing one, chosen by the "editType"
 * extra. In create mode it fetches the branch, leave-type, reason and employee pick-lists, which
 * feed the selection dialogs; the user fills the form, and btnSave validates it into
 * mainData.leaveData before posting it. In view mode it fetches one leave document by
 * mainData.leaveData.leaveDocCode, fills the form and locks it. Each network call shows the shared
 * loading dialog and dismisses it on every response or failure path.
 */
package com.bw.mobilepod.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bw.mobilepod.R;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqInsertLeaveCreate;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetLeaveCreate;
import com.bw.mobilepod.api.response.GetLeaveView;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveCreateActivity extends AppCompatActivity {

    LoadingDialog    loadingDialog;
    ErrorDialog      errorDialog;
    CompleteDialog   completeDialog;
    EditText         edtName, edtTelNo, edtReason;
    Button           btnEmployee, btnStartDate, btnFinishDate, btnBranch, btnLeaveType, btnLeaveReason, btnStatusDesc, btnSave;
    /**
     * Pick-lists filled only by connectGetLeaveCreate; the selection dialogs read them, so in view
     * mode they stay unset.
     */
    List<String>     listBrCode, listLeaveType, listLeaveReason, listEmployee;
    ApiServiceInterface apiService;
    MainData mainData;

    /**
     * Values compared case-insensitively against the "editType" extra in onCreate;
     * LeaveListActivity passes these constants.
     */
    public final static String TYPE_CREATE = "CREATE";
    public final static String TYPE_VIEW   = "VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_create);

        Intent intent   = getIntent();
        // mainData carries vhcPlate and vhcCode for the requests and leaveData, which holds the
        // document code in view mode and the validated form values in create mode.
        mainData        = (MainData) intent.getSerializableExtra("mainData");

        String editType = intent.getStringExtra("editType");

        apiService      = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        completeDialog  = new CompleteDialog(this, true, true);
        loadingDialog   = new LoadingDialog(this);
        errorDialog     = new ErrorDialog(this);

        // Views must be bound before either load starts, because both callbacks write to them.
        initUI();

        // Any other editType value loads nothing and leaves the layout's default visibility.
        if (editType.equalsIgnoreCase(TYPE_CREATE)) {
            connectGetLeaveCreate();
        } else if (editType.equalsIgnoreCase(TYPE_VIEW)) {
            connectGetLeaveView();
        }
    }

    public void initUI() {
        edtName      = findViewById(R.id.edtName);
        edtTelNo     = findViewById(R.id.edtTelNo);
        edtReason   = findViewById(R.id.edtReason);

        btnEmployee  = findViewById(R.id.btnEmployee);
        btnStartDate = findViewById(R.id.btnStartDate);
        btnFinishDate= findViewById(R.id.btnFinishDate);
        btnBranch    = findViewById(R.id.btnBranch);
        btnLeaveType = findViewById(R.id.btnLeaveType);
        btnLeaveReason = findViewById(R.id.btnLeaveReason);
        btnStatusDesc = findViewById(R.id.btnStatusDesc);
        btnSave      = findViewById(R.id.btnSave);
    }

    /**
     * Click handler that opens a date picker starting at today and writes the chosen date into the
     * button's text, which validateInput later reads as the start date.
     */
    public void btnStartDate(View view) {
        final Calendar c = Calendar.getInstance();

        int yy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH);
        int dd = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added: dayOfMonth 5 and
                        // monthOfYear 2 give "5-3-<year>", with no zero padding.
                        btnStartDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, yy, mm, dd);
        datePickerDialog.show();
    }

    /**
     * Same as btnStartDate but fills btnFinishDate, read by validateInput as the end date.
     */
    public void btnFinishDate(View view) {
        final Calendar c = Calendar.getInstance();

        int yy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH);
        int dd = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        btnFinishDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, yy, mm, dd);
        datePickerDialog.show();
    }

    public void connectGetLeaveCreate() {
        loadingDialog.show();
        // Create mode looks the pick-lists up by the vehicle plate.
        Call<GetLeaveCreate> call = apiService.getLeaveCreate(mainData.vhcPlate);

        call.enqueue(new Callback<GetLeaveCreate>() {
            @Override
            public void onResponse(Call<GetLeaveCreate> call, Response<GetLeaveCreate> response) {
                // Three outcomes: HTTP success with status "ok" stores the lists; HTTP success
                // with another status shows the server's error text; an HTTP error shows the
                // response message.
                if (response.isSuccessful()) {
                    GetLeaveCreate data = response.body();
                    if (data.status.equalsIgnoreCase("ok")) {
                        listBrCode      = data.listBrCode;
                        listLeaveType   = data.listLeaveType;
                        listLeaveReason = data.listLeaveReason;
                        listEmployee    = data.listEmployee;

                        setCreateData();
                    } else {
                        errorDialog.show(data.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                // Dismissed after either branch so the spinner never stays up after a response.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetLeaveCreate> call, Throwable t) {
                loadingDialog.dismiss();
                errorDialog.show(t.toString());
            }
        });
    }

    /**
     * Create mode hides the status label and shows the save button; the list dialogs become usable
     * once the lists above are stored.
     */
    public void setCreateData() {
        btnStatusDesc.setVisibility(View.GONE);
        btnSave.setVisibility(View.VISIBLE);
    }

    public void connectGetLeaveView() {
        loadingDialog.show();
        // View mode fetches a single document by the code set on mainData.leaveData before this
        // activity was started.
        Call<GetLeaveView> call = apiService.getLeaveView(mainData.leaveData.leaveDocCode);

        call.enqueue(new Callback<GetLeaveView>() {
            @Override
            public void onResponse(Call<GetLeaveView> call, Response<GetLeaveView> response) {
                if (response.isSuccessful()) {
                    GetLeaveView data = response.body();
                    if (data.status.equalsIgnoreCase("ok")) {
                        setViewData(data);
                    } else {
                        errorDialog.show(data.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetLeaveView> call, Throwable t) {
                loadingDialog.dismiss();
                errorDialog.show(t.toString());
            }
        });
    }

    /**
     * Copies the fetched document into the form, colours the status, then disables editing so the
     * screen is read-only.
     */
    public void setViewData(GetLeaveView data) {
        edtName.setText(data.employeeName);
        edtTelNo.setText(data.telNo);
        btnLeaveType.setText(data.leaveType);
        btnStartDate.setText(data.startDate);
        btnFinishDate.setText(data.endDate);
        btnBranch.setText(data.branch);
        edtReason.setText(data.reason);
        btnStatusDesc.setText(data.leaveStatusDesc);

        // leaveStatus "2" shows the status in green, "3" in red, and any other value in black.
        if (data.leaveStatus.equalsIgnoreCase("2")) {
            btnStatusDesc.setTextColor(Color.parseColor("#55dd55"));
        } else if (data.leaveStatus.equalsIgnoreCase("3")) {
            btnStatusDesc.setTextColor(Color.parseColor("#ff5555"));
        } else {
            btnStatusDesc.setTextColor(Color.BLACK);
        }

        edtName.setEnabled(false);
        edtTelNo.setEnabled(false);
        edtReason.setEnabled(false);

        // Buttons are made non-clickable instead of disabled, so their text keeps its normal look
        // while their pick dialogs can no longer open.
        btnStartDate.setClickable(false);
        btnFinishDate.setClickable(false);
        btnBranch.setClickable(false);
        btnLeaveType.setClickable(false);

        btnStatusDesc.setVisibility(View.VISIBLE);
        // Pickers that only help fill the form, and the save button, are hidden in view mode.
        btnEmployee.setVisibility(View.GONE);
        btnLeaveReason.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
    }

    /**
     * Posts the validated form; it must run after validateInput, which copies the form values into
     * mainData.leaveData.
     */
    private void connectInsertLeaveCreate() {
        // Replaces the shared errorDialog field, so every later error in this activity uses this
        // new instance.
        errorDialog = new ErrorDialog(this, false);
        loadingDialog.show();

        // The insert request is keyed by vhcCode, while the pick-list lookup used vhcPlate.
        ReqInsertLeaveCreate reqData = new ReqInsertLeaveCreate(mainData.leaveData.employeeName, mainData.leaveData.telNo, mainData.leaveData.brCode, mainData.vhcCode, mainData.leaveData.leaveTypeNo, mainData.leaveData.leaveReason, mainData.leaveData.startDate, mainData.leaveData.endDate);

        Call<DefaultResponse> call = apiService.insertLeaveCreate(reqData);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()) {
                    DefaultResponse data = response.body();
                    if (data.status.equalsIgnoreCase("ok")) {
                        // Success shows the completion dialog built in onCreate.
                        completeDialog.show("บันทึกข้อมูลสำเร็จ");
                    } else {
                        errorDialog.show(data.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                loadingDialog.dismiss();
                errorDialog.show(t.toString());
            }
        });
    }

    /**
     * Checks the fields in a fixed order (name, phone, reason, start, finish, branch, leave type),
     * stops at the first empty one with a toast, and stores each accepted value in
     * mainData.leaveData along the way. Values accepted before a failure stay stored.
     */
    private boolean validateInput() {

        String name      = edtName.getText().toString();
        String telNo     = edtTelNo.getText().toString();
        String reason   = edtReason.getText().toString();

        String startDate = btnStartDate.getText().toString();
        String finishDate = btnFinishDate.getText().toString();
        String branch    = btnBranch.getText().toString();
        String leaveType = btnLeaveType.getText().toString();

        if (name.length() > 0) {
            mainData.leaveData.employeeName = name;
        } else {
            Toast.makeText(this, "กรุณากรอกชื่อผู้ขอลา", Toast.LENGTH_LONG).show();
            return false;
        }

        if (telNo.length() > 0) {
            mainData.leaveData.telNo = telNo;
        } else {
            Toast.makeText(this, "กรุณากรอกเบอร์โทรศัพท์", Toast.LENGTH_LONG).show();
            return false;
        }


        if (reason.length() > 0) {
            mainData.leaveData.leaveReason = reason;
        } else {
            Toast.makeText(this, "กรุณากรอกเหตุผลการลา", Toast.LENGTH_LONG).show();
            return false;
        }

        // The date buttons hold the date text only after a date has been picked, so an empty label
        // means no date was chosen.
        if (startDate.length() > 0) {
            mainData.leaveData.startDate = startDate;
        } else {
            Toast.makeText(this, "กรุณาเลือกวันที่เริ่มการลา", Toast.LENGTH_LONG).show();
            return false;
        }

        if (finishDate.length() > 0) {
            mainData.leaveData.endDate = finishDate;
        } else {
            Toast.makeText(this, "กรุณาเลือกวันสิ้นสุดการลา", Toast.LENGTH_LONG).show();
            return false;
        }

        // Branch items are expected to contain "/"; the text between the first and second slash,
        // trimmed, is stored: "Head Office / 01" splits into "Head Office " and " 01" and gives
        // "01".
        if (branch.length() > 0) {
            String[] split = branch.split("/");
            mainData.leaveData.brCode = split[1].trim();
        } else {
            Toast.makeText(this, "กรุณาเลือกหน่วยงาน", Toast.LENGTH_LONG).show();
            return false;
        }

        // Leave-type items use the same "/" layout as branch items, and the trimmed part after the
        // first slash becomes leaveTypeNo.
        if (leaveType.length() > 0) {
            String[] split = leaveType.split("/");
            mainData.leaveData.leaveTypeNo = split[1].trim();
        } else {
            Toast.makeText(this, "กรุณาเลือกประเภทการลา", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Shows listBrCode in a list dialog and puts the whole chosen item text on the button; the
     * code is split out only later in validateInput.
     */
    public void btnBranch(View view) {
        new MaterialDialog.Builder(this)
                .title("หน่วยงาน")
                .items(listBrCode)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        btnBranch.setText(text.toString());
                    }
                }).positiveText("ยกเลิก").show();
    }

    /**
     * Same pattern as btnBranch for the leave types; the button keeps the full item text.
     */
    public void btnLeaveType(View view) {
        new MaterialDialog.Builder(this)
                .title("ประเภทการลา")
                .items(listLeaveType)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        btnLeaveType.setText(text.toString());
                    }
                }).positiveText("ยกเลิก").show();
    }

    /**
     * Appends the chosen reason to what is already typed, with no separator, so picking twice
     * joins both texts end to end.
     */
    public void btnLeaveReason(View view) {
        new MaterialDialog.Builder(this)
                .title("เลือกเหตุผล")
                .items(listLeaveReason)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        String s = edtReason.getText().toString()+text.toString();
                        edtReason.setText(s);
                    }
                }).positiveText("ยกเลิก").show();
    }

    /**
     * Puts the chosen employee item into the name field, where it can still be edited.
     */
    public void btnEmployee(View view) {
        new MaterialDialog.Builder(this)
                .title("เลือกข้อขอลา")
                .items(listEmployee)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        edtName.setText(text.toString());
                    }
                }).positiveText("ยกเลิก").show();
    }

    /**
     * The request is sent only when every field passes validation.
     */
    public void btnSave(View view) {
        if (validateInput()) {
            connectInsertLeaveCreate();
        }
    }
}
