/*
 * Login screen that, on every resume, fetches the province list, makes sure camera, storage and
 * location permissions have been asked for, then fetches the server's app version and compares it
 * with the installed one, offering the returned update link. The steps chain through callbacks:
 * connectGetRegisterData, chkPermission, connectGetAppVersion, getAppVersion; an error at any step
 * shows errorDialog and stops the chain. The user picks a province from a dialog built on the
 * fetched list and enters plate, username and password. A successful login fills MainData, saves
 * the entered credentials and plate in the preferences named by WelcomeActivity, opens
 * MenuActivity and finishes this screen.
 */
package com.bw.mobilepod.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.ItemClickListener;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.adapter.TextAdapter;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetLogin;
import com.bw.mobilepod.api.response.GetLoginUser;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLoginActivity extends AppCompatActivity {

    /**
     * The empty body swallows Back, so the ways out are a successful login, the register screen or
     * the exit menu item.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Filled from the province response; until it arrives the province dialog shows no rows.
     */
    List<String> listProvince = new ArrayList<>();

    MainData mainData;
    ApiServiceInterface apiService;

    LoadingDialog loadingDialog;
    ErrorDialog errorDialog;

    EditText edtPlate;
    Button btnProvince;
    EditText edtUsername;
    EditText edtPassword;

    /**
     * Request code for the permission prompt raised in chkPermission.
     */
    public static final int PERMISSION_STORAGE = 100;
    TextView haveUpdate;
    TextView appVersionTV;
    /**
     * Set only by a successful version response; it stays null before that, which the update menu
     * item checks.
     */
    String updateLink;
    /**
     * Keeps the prompt to a single showing per activity instance, since each resume re-enters
     * chkPermission.
     */
    boolean permissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        // Must be supplied by the launching intent, because a successful login writes into it and
        // it is passed on to MenuActivity and UserRegisterActivity.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");
        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this);
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts the whole chain, including the one after the permission prompt
        // closes and after returning from registration or the update link.
        connectGetRegisterData();
    }

    private void initUI() {
        edtPlate = (EditText) findViewById(R.id.edtPlate);
        btnProvince = (Button) findViewById(R.id.btnProvince);
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        haveUpdate = (TextView) findViewById(R.id.haveUpdateTV);
        appVersionTV = (TextView) findViewById(R.id.appVersionTV);
    }

    public void connectGetRegisterData() {
        loadingDialog.show();

        Call<GetLogin> call = apiService.getLogin();
        call.enqueue(new Callback<GetLogin>() {
            @Override
            public void onResponse(Call<GetLogin> call, Response<GetLogin> response) {
                if (response.isSuccessful()) {
                    GetLogin respBody = response.body();
                    // Only an ok status moves on to the permission step; any other status, HTTP
                    // error or failure ends the chain, so no version check runs.
                    if (respBody.status.equalsIgnoreCase("ok")) {
                        listProvince = respBody.listProvince;
                        chkPermission();
                    } else {
                        errorDialog.show(respBody.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                // Dismissed on every path of both callbacks, after the next step has already been
                // started on success.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetLogin> call, Throwable t) {
                errorDialog.show(t.toString());
                loadingDialog.dismiss();
            }
        });
    }

    private void chkPermission()  {
        // all three permissions are requested if any of them is missing, once: the resume after
        // the prompt goes on to the version check, whatever the answer
        if (permissionAsked || (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED))
            connectGetAppVersion();
        else {
            // Set before requestPermissions because the prompt pauses the activity and the
            // following resume comes back here through connectGetRegisterData.
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_STORAGE);
        }
    }

    public void connectGetAppVersion() {
        loadingDialog.show();

        Call<DefaultResponse> call = apiService.getAppVersion();
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()) {
                    DefaultResponse respBody = response.body();
                    if (respBody.status.equalsIgnoreCase("ok")) {
                        // getAppVersion runs before updateLink is assigned, but the link is read
                        // only when the user taps the dialog's button later, by which time it
                        // holds this response's value.
                        getAppVersion(respBody.data);
                        updateLink = respBody.updateLink;
                    } else {
                        errorDialog.show(respBody.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                errorDialog.show(t.toString());
                loadingDialog.dismiss();
            }
        });
    }

    public void getAppVersion(String new_AppVersion) {
        //ดึงเวอร์ชั่นจากเครื่อง
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Read from the installed package's versionName and shown in appVersionTV whether or not
        // an update is needed.
        String current_appVersion = pInfo.versionName;
        appVersionTV.setText("Version " + current_appVersion);

        //เทียบเวอร์ชั่นของ Server
        if (!current_appVersion.equalsIgnoreCase(new_AppVersion)) {
            haveUpdate.setVisibility(View.VISIBLE);

            AlertDialog.Builder alertUpdate = new AlertDialog.Builder(this);
            alertUpdate.setTitle("MOBILE POD UPDATE");
            alertUpdate.setMessage("กรุณาอัพเดทเวอร์ชั่น");
            alertUpdate.setPositiveButton("อัพเดทเดี๋ยวนี้", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Opens updateLink with whatever app handles ACTION_VIEW for that URI.
                    Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse(updateLink));
                    startActivity(i);
                    dialog.dismiss();
                }
            });
            // Skipping only closes the dialog; the haveUpdate label stays visible and the update
            // menu item still opens the link.
            alertUpdate.setNegativeButton("ข้ามไปก่อน", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alertUpdate.show();
        }
    }

    /**
     * Username and password are kept exactly as entered, while the employee and vehicle fields,
     * including vhcCode, come from the response.
     */
    public void connectGetLoginUser(final String username, final String password, final String plate, final String province) {
        loadingDialog.show();

        Call<GetLoginUser> call = apiService.getLoginUser(username, password, plate, province);
        call.enqueue(new Callback<GetLoginUser>() {
            @Override
            public void onResponse(Call<GetLoginUser> call, Response<GetLoginUser> response) {
                if (response.isSuccessful()) {
                    GetLoginUser respBody = response.body();
                    if (respBody.status.equalsIgnoreCase("ok")) {
                        mainData.username = username;
                        mainData.password = password;
                        mainData.employeeCode = respBody.employeeCode;
                        mainData.employeeName = respBody.employeeName;
                        mainData.employeePositionName = respBody.employeePositionName;
                        mainData.employeeBrCode = respBody.employeeBrCode;
                        mainData.employeeBrID = respBody.employeeBrID;
                        mainData.vhcCode = respBody.vhc_code;
                        mainData.vhcPlate = respBody.vhc_plate;
                        mainData.vhcPlateProvince = respBody.vhc_plate_province;

                        // Stored under WelcomeActivity's keys; apply writes in the background, and
                        // the plate and province saved are the entered ones, not the server's
                        // vhc_plate values.
                        SharedPreferences sprfUserData = getSharedPreferences(WelcomeActivity.Pref_UserData, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sprfUserData.edit();
                        editor.putString(WelcomeActivity.Edit_Username, username);
                        editor.putString(WelcomeActivity.Edit_Password, password);
                        editor.putString(WelcomeActivity.Edit_VhcPlate, plate);
                        editor.putString(WelcomeActivity.Edit_VhcProvince, province);
                        editor.apply();

                        // Called only after MainData is filled, because goToMenu puts that object
                        // into the intent.
                        goToMenu();
                    } else {
                        errorDialog.show(respBody.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetLoginUser> call, Throwable t) {
                errorDialog.show(t.toString());
                loadingDialog.dismiss();
            }
        });
    }

    public void btnProvince(View view) {
        // Create custom dialog object
        final Dialog dialog = new Dialog(this);
        // Include dialog_province layout
        dialog.setContentView(R.layout.dialog_province);
        // Set dialog title
        dialog.setTitle("เลือกจังหวัด");
        //set dialog width
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first means only width and height change; MATCH_PARENT
        // stretches the dialog to the window width.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        RecyclerView rcvProvince = (RecyclerView) dialog.findViewById(R.id.rcvProvince);
        rcvProvince.setLayoutManager(new LinearLayoutManager(this));
        rcvProvince.addItemDecoration(new SpacingItemDecoration(5));
        // Bound to the current listProvince; picking a row writes that name into the button text,
        // which btnLogin later sends as the province.
        TextAdapter adapter = new TextAdapter(this, listProvince);
        rcvProvince.setAdapter(adapter);
        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                btnProvince.setText(listProvince.get(position));
                dialog.dismiss();
            }
        });

        // now that the dialog is set up, it's time to show it
        dialog.show();
    }

    public void btnLogin(View view) {
        // All four fields must be non-empty; the province is read from the button's text, set by
        // the province dialog, and whitespace counts as filled in.
        if (edtUsername.getText().length() == 0 || edtPassword.getText().length() == 0 || edtPlate.getText().length() == 0 || btnProvince.getText().length() == 0) {
            Toast.makeText(this, "กรุณากรอก ทะเบียนรถ จังหวัด ชื่อผู้ใช้ และรหัสผ่าน", Toast.LENGTH_SHORT).show();
            return;
        }

        connectGetLoginUser(edtUsername.getText().toString(), edtPassword.getText().toString(), edtPlate.getText().toString(), btnProvince.getText().toString());
    }

    public void goToMenu() {
        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        intent.putExtra("mainData", mainData);
        startActivity(intent);
        // Finishing removes the login screen, so Back from the menu does not return here.
        finish();
    }

    /**
     * This screen is not finished, so coming back resumes it and reruns the fetch chain.
     */
    public void btnRegister(View view) {
        Intent intent = new Intent(getApplicationContext(), UserRegisterActivity.class);
        intent.putExtra("mainData", mainData);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.exit) {
            finish();
        }
        // The update item does nothing until a version response has set updateLink; both items
        // still fall through to the superclass.
        if(id == R.id.update && updateLink != null) {
            Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse(updateLink));
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }
}
