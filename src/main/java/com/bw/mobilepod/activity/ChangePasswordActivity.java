/*
 * Lets the user change their password: the username field is filled from the passed-in MainData,
 * and three password fields are checked before anything is sent. The flow runs in a fixed order:
 * btnSave validates and builds reqBody, dialogConfirm asks for confirmation, and
 * connectUpdateChangePassword posts reqBody and handles the reply. On an "ok" status the new
 * password is written both to the shared MainData object and to the user-data SharedPreferences,
 * so later screens and later launches see it.
 */
package com.bw.mobilepod.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.bw.mobilepod.R;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqUpdateChangePassword;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {
    LoadingDialog loadingDialog;
    ErrorDialog errorDialog;
    CompleteDialog completeDialog;
    ApiServiceInterface apiService;
    MainData mainData;
    /**
     * Set only by btnSave after every check passes, then read by connectUpdateChangePassword and
     * its callback, so the network call must never run before a successful btnSave.
     */
    ReqUpdateChangePassword reqBody;


    EditText
            edtUsername,
            edtPassword,
            edtNewPassword,
            edtConfirmNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Callers must supply this extra, because setData dereferences mainData right away.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");
        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this);
        completeDialog = new CompleteDialog(this, true, true);
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);
        initUI();
        // initUI has to run first, because setData writes into edtUsername, which initUI looks up.
        setData();
    }

    private void initUI(){
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
        edtConfirmNewPassword = (EditText) findViewById(R.id.edtConfirmNewPassword);
    }

    public void setData(){
        edtUsername.setText(mainData.username);
    }

    /**
     * The checks run in order and only the first failure is shown; for example, a current password
     * of "abc12" (5 characters) gets the first message whatever the other fields hold. Values are
     * trimmed first, so "  12345 " counts as 5 characters and fails.
     */
    public void btnSave(View view){
        String pass = edtPassword.getText().toString().trim();
        String newPass = edtNewPassword.getText().toString().trim();
        String confirmNewPass = edtConfirmNewPassword.getText().toString().trim();
        if(pass.length()<6){
            errorDialog.show("กรุณากรอกรหัสผ่าน\nอย่างน้อย 6 ตัวอักษร");
        } else if(newPass.length()<6){
            errorDialog.show("กรุณากรอกรหัสผ่านใหม่\nอย่างน้อย 6 ตัวอักษร");
        } else if(confirmNewPass.length()<6){
            errorDialog.show("กรุณากรอกยืนยันรหัสผ่านใหม่\nอย่างน้อย 6 ตัวอักษร");
        } else if(!newPass.equals(confirmNewPass)){
            errorDialog.show("กรุณากรอกรหัสผ่านใหม่และยืนยันรหัสผ่านใหม่ ให้ตรงกัน");
        } else {
            // The request is keyed by employeeCode from MainData, not by the text in the username
            // field.
            reqBody = new ReqUpdateChangePassword(mainData.employeeCode,pass,newPass);
            dialogConfirm();
        }
    }

    /**
     * "Yes" dismisses the dialog and starts the request; "No" only dismisses it, and the next
     * btnSave overwrites any reqBody left behind.
     */
    public void dialogConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ยืนยันเปลี่ยนรหัสผ่าน");
        builder.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                connectUpdateChangePassword();
            }
        });
        builder.setNegativeButton("ไม่ใช่", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    public void connectUpdateChangePassword() {
        loadingDialog.show();
        // The request object is serialised to JSON with Gson and sent as a text/plain body.
        String json = new Gson().toJson(reqBody);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json);
        Call<DefaultResponse> call = apiService.updateChangePassword(body);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()) {
                    DefaultResponse res = response.body();
                    // The status is compared ignoring case, so "OK" also counts as success; any
                    // other status shows the server's error text.
                    if(res.status.equalsIgnoreCase("ok")){
                        // The in-memory MainData and the stored preference are both updated.
                        // apply() writes to disk in the background, so the call returns before the
                        // write is done.
                        mainData.password = reqBody.newPassword;
                        SharedPreferences sharedPref = getSharedPreferences(WelcomeActivity.Pref_UserData, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(WelcomeActivity.Edit_Password, mainData.password);
                        editor.apply();
                        completeDialog.show("บันทึกข้อมูลสำเร็จ");
                    } else {
                        errorDialog.show(res.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                // Runs after every response branch; onFailure dismisses the dialog too, so the
                // loading dialog never stays open.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                errorDialog.show(t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
