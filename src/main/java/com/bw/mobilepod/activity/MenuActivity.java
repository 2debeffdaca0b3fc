/*
 * Menu screen that the logged-in driver reaches with a MainData extra. onCreate shows the driver's
 * name and vehicle. Every onResume asks getMenu for this vehicle code, so the visible entries and
 * the POD badge refresh whenever the user returns from a sub-screen. A loading dialog covers the
 * request and either callback dismisses it. Every entry button passes the same mainData on through
 * goTo.
 */
package com.bw.mobilepod.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.response.GetMenu;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The hub after login: get_menu.php decides which entries show ("1") and the POD badge; each
 * entry starts its screen with mainData.
 */
public class MenuActivity extends AppCompatActivity {

    MainData mainData;
    ApiServiceInterface apiService;

    LoadingDialog loadingDialog;
    ErrorDialog errorDialog;

    TextView txvName;
    TextView txvBadgePOD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Requires the "mainData" extra, because txvName below reads its fields straight away.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");
        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this);
        // Callbacks from this client run on the main thread (see ApiClient), so the callbacks
        // below may update views directly.
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        txvName = (TextView) findViewById(R.id.txvName);
        txvBadgePOD = (TextView) findViewById(R.id.txvBadgePOD);
        txvName.setText(mainData.employeeName + "\n" + mainData.vhcPlate + " " + mainData.vhcPlateProvince);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume rather than once, so counts changed on other screens appear on
        // return.
        connectGetMenu();
    }

    public void connectGetMenu() {
        loadingDialog.show();

        Call<GetMenu> call = apiService.getMenu(mainData.vhcCode);
        call.enqueue(new Callback<GetMenu>() {
            @Override
            public void onResponse(Call<GetMenu> call, Response<GetMenu> response) {
                if (response.isSuccessful()) {
                    GetMenu respBody = response.body();
                    // A 2xx answer can still carry a status other than "ok", compared ignoring
                    // case; the server's error text is then shown.
                    if (respBody.status.equalsIgnoreCase("ok")) {
                        showMenu(respBody);
                    } else {
                        errorDialog.show(respBody.error);
                    }
                } else {
                    // HTTP error status: the message from the response's status line is shown.
                    errorDialog.show(response.message());
                }
                // Dismissed after every branch so the loading dialog never stays up after an
                // answer.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetMenu> call, Throwable t) {
                // Network or conversion failure: the exception's text is shown and the dialog is
                // closed as well.
                errorDialog.show(t.toString());
                loadingDialog.dismiss();
            }
        });
    }

    private void showMenu(GetMenu menu) {
        // Entries not set here, such as user detail, change password, manifest, return invoice and
        // scan doc, keep their visibility from the layout.
        setShown(R.id.btnPOD, menu.btnPOD);
        setShown(R.id.btnLeaveList, menu.btnLeaveList);
        setShown(R.id.btnBranchCheckInOut, menu.btnBranchCheckInOut);
        setShown(R.id.btnDeliveryDetail, menu.btnDeliveryDetail);
        setShown(R.id.btnBookingJob, menu.btnBookingJob);

        // A badge appears only for a non-empty count other than "0", and only while the POD entry
        // itself is shown; txvBadgePOD "3" with btnPOD "0" leaves it hidden.
        boolean hasBadge = menu.txvBadgePOD != null && menu.txvBadgePOD.length() > 0 && !menu.txvBadgePOD.equals("0");
        txvBadgePOD.setText(hasBadge ? menu.txvBadgePOD : "");
        txvBadgePOD.setVisibility(hasBadge && "1".equals(menu.btnPOD) ? View.VISIBLE : View.GONE);
    }

    private void setShown(int id, String value) {
        // Only exactly "1" shows the view. null, "0" or any other value hides it with GONE, so it
        // takes no space.
        findViewById(id).setVisibility("1".equals(value) ? View.VISIBLE : View.GONE);
    }

    public void btnUserDetail(View view) {
        goTo(UserDetailActivity.class);
    }

    public void btnChangePassword(View view) {
        goTo(ChangePasswordActivity.class);
    }

    public void btnPOD(View view) {
        goTo(PodDropListActivity.class);
    }

    private void goTo(Class<?> activity) {
        Intent intent = new Intent(getApplicationContext(), activity);
        // Every target screen reads this same "mainData" key, just as this screen does in
        // onCreate.
        intent.putExtra("mainData", mainData);
        startActivity(intent);
    }

    public void btnDeliveryDetail(View view) {
        goTo(DeliveryC1ListActivity.class);
    }

    public void btnBranchCheckInOut(View view) {
        goTo(BranchChkInOutActivity.class);
    }

    public void btnBookingJob(View view) {
        goTo(BookingJobActivity.class);
    }

    public void btnLeaveList(View view) {
        goTo(LeaveListActivity.class);
    }

    public void btnManifestCreate(View view) {
        goTo(ManifestCreateActivity.class);
    }

    public void btnReturnInvoice(View view) {
        goTo(ReturnInvoiceActivity.class);
    }

    public void btnScanDoc(View view) {
        goTo(ScanDocC1ListActivity.class);
    }
}
