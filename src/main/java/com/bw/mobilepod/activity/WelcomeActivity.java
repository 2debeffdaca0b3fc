/*
 * Decides where the app opens after startup. On every resume it first asks once for camera,
 * storage and fine-location permissions. It then fetches the server's app version through
 * Retrofit; if that differs from the installed versionName, it offers an update link. Otherwise,
 * or after the user skips, it reads saved credentials from the "UserData" preferences and
 * re-checks them with the login service. Success fills MainData and opens MenuActivity, missing or
 * rejected credentials open UserLoginActivity, and both paths finish this activity, while network
 * or HTTP failures stop the chain at an error dialog.
 */
package com.bw.mobilepod.activity;

import android.Manifest;
import android.app.AlertDialog;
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
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetLoginUser;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.ErrorDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Filled only after a successful stored login, then passed as the "mainData" extra to the next
     * screen; the login screen receives it still unfilled.
     */
    MainData mainData = new MainData();

    ApiServiceInterface apiService;
    ErrorDialog errorDialog;

    /**
     * Preference file name and keys, kept public and static so other classes can reach the same
     * file; the four credential keys are read in chkUserPref and written or blanked in
     * connectGetLoginUser.
     */
    public static String Pref_UserData = "UserData"; //ชื่อ File Preferences
    public static String Edit_Username = "Username";
    public static String Edit_Password = "Password ";
    public static String Edit_VhcPlate = "VhcPlate";
    public static String Edit_VhcProvince = "VhcProvince";

    /**
     * Filled in onCreate; getAppVersion compares its versionName with the server value.
     */
    PackageInfo pInfo;
    /**
     * Assigned right after getAppVersion is called, but the update button can only be pressed
     * later on the UI thread, so the link is already set by then.
     */
    String updateLink;
    /**
     * Limits the prompt to one request per activity instance; without it each resume after a
     * denial would ask again instead of moving on.
     */
    boolean permissionAsked;

    TextView txvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        errorDialog = new ErrorDialog(WelcomeActivity.this);
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        initUI();
        try {

            // Flags 0 fetch only the basic package fields, which is enough for versionName.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            txvVersion.setText(pInfo.versionName + "");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen, for example from the browser opened
        // by the update button, repeats the whole check.
        chkPermission();

    }

    private void initUI() {

        txvVersion = (TextView) findViewById(R.id.txvVersion);

    }

    private void chkPermission() {

        // When all three permissions are already granted, no prompt appears and the version check
        // starts at once.
        if (!permissionAsked && (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)) {

            // At least one permission is missing: ask for all of them, once. The resume after the
            // prompt goes on with the start, whatever the answer.
            permissionAsked = true;
            ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    UserLoginActivity.PERMISSION_STORAGE);


        } else {

            connectGetAppVersion();

        }

    }

    public void connectGetAppVersion() {

        // Retrofit delivers these callbacks on the Android main thread, so they can show dialogs
        // directly.
        Call<DefaultResponse> call = apiService.getAppVersion();
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

                if (response.isSuccessful()) {

                    DefaultResponse defaultResponse = response.body();
                    // A status of "ok" in any letter case means data holds the server version and
                    // updateLink holds the download address; any other status shows the server's
                    // error text.
                    if (defaultResponse.status.equalsIgnoreCase("ok")) {

                        getAppVersion(defaultResponse.data);
                        updateLink = defaultResponse.updateLink;


                    } else {
                        errorDialog.show(defaultResponse.error);
                    }

                } else {
                    // HTTP errors and transport failures both end the start at the dialog, and
                    // only a later resume tries again.
                    errorDialog.show(response.message());
                }

            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                errorDialog.show(t.toString());
            }
        });

    }

    public void getAppVersion(String version) {

        // A plain case-insensitive string compare, not a numeric order: server "1.2" against
        // installed "1.10" counts as a mismatch, so any difference, older or newer, prompts.
        if (!pInfo.versionName.equalsIgnoreCase(version)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);

            builder.setTitle("MOBILE POD UPDATE");
            builder.setMessage("กรุณาอัพเดทเวอร์ชั่น");

            builder.setPositiveButton("อัพเดทเดี๋ยวนี้", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The start does not continue after this, so this screen stays open until it
                    // is resumed and checks again.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink));
                    startActivity(intent);

                    dialog.dismiss();

                }
            });

            builder.setNegativeButton("ข้ามไปก่อน", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    // Skipping goes on to the stored login as if the versions matched.
                    chkUserPref();

                }
            });

            builder.show();

        } else {

            chkUserPref();

        }

    }

    /**
     * Auto-login is tried only when all four saved values are non-empty. For example, a saved
     * username and password with a province of "" go to the login screen, as do the blank values
     * left by a rejected login.
     */
    private void chkUserPref() {

        SharedPreferences preferences = getSharedPreferences(Pref_UserData, Context.MODE_PRIVATE);
        String username = preferences.getString(Edit_Username, "");
        String password = preferences.getString(Edit_Password, "");
        String vhcPlate = preferences.getString(Edit_VhcPlate, "");
        String vhcProvince = preferences.getString(Edit_VhcProvince, "");

        if (username.length() > 0
                && password.length() > 0
                && vhcPlate.length() > 0
                && vhcProvince.length() > 0) {

            connectGetLoginUser(username, password, vhcPlate, vhcProvince);

        } else {
            goToLogin();
        }

    }


    public void connectGetLoginUser(final String username, final String password, final String vhcPlate, final String vhcProvince) {

        Call<GetLoginUser> call = apiService.getLoginUser(username, password, vhcPlate, vhcProvince);
        call.enqueue(new Callback<GetLoginUser>() {
            @Override
            public void onResponse(Call<GetLoginUser> call, Response<GetLoginUser> response) {

                if (response.isSuccessful()) {

                    GetLoginUser loginUser = response.body();
                    if (loginUser.status.equalsIgnoreCase("ok")) {


                        // The credentials are the ones that were sent, while the employee and
                        // vehicle fields come from the response body.
                        mainData.username = username;
                        mainData.password = password;

                        mainData.employeeCode = loginUser.employeeCode;
                        mainData.employeeName = loginUser.employeeName;
                        mainData.employeePositionName = loginUser.employeePositionName;
                        mainData.employeeBrCode = loginUser.employeeBrCode;
                        mainData.employeeBrID = loginUser.employeeBrID;

                        mainData.vhcCode = loginUser.vhc_code;
                        mainData.vhcPlate = loginUser.vhc_plate;
                        mainData.vhcPlateProvince = loginUser.vhc_plate_province;

                        // Stores the four values that just succeeded; apply() writes
                        // asynchronously, so it does not hold up goToMenu.
                        SharedPreferences preferences = getSharedPreferences(Pref_UserData, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(Edit_Username, username);
                        editor.putString(Edit_Password, password);
                        editor.putString(Edit_VhcPlate, vhcPlate);
                        editor.putString(Edit_VhcProvince, vhcProvince);
                        editor.apply();

                        goToMenu();


                    } else {
                        /**
                         * กรณีที่ตรวจสอบบัญชีไม่ ok มา ให้ clear sharedpreferences
                         */
                        SharedPreferences preferences = getSharedPreferences(Pref_UserData, Context.MODE_PRIVATE);
                        // Blanking the values instead of removing the keys is enough, because the
                        // empty strings make chkUserPref choose the login screen next time.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(Edit_Username, "");
                        editor.putString(Edit_Password, "");
                        editor.putString(Edit_VhcPlate, "");
                        editor.putString(Edit_VhcProvince, "");
                        editor.apply();

                        goToLogin();

                    }

                } else {
                    // HTTP failures leave the saved credentials untouched, so the next start tries
                    // them again.
                    errorDialog.show(response.message());
                }

            }

            @Override
            public void onFailure(Call<GetLoginUser> call, Throwable t) {
                errorDialog.show(t.toString());
            }
        });

    }


    public void goToMenu() {

        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        intent.putExtra("mainData", mainData);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back on the menu does not
        // return here.
        finish();

    }

    public void goToLogin() {

        Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
        intent.putExtra("mainData", mainData);
        startActivity(intent);
        // Finishing here too means the login screen never returns to this startup check on back.
        finish();

    }
}
