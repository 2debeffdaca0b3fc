/*
 * Lets a driver record arriving at or leaving a customer drop. onCreate reads the shared MainData
 * from the intent, builds the API service, fills the header and asks the server which step is due.
 * The reply decides which of the two buttons is shown. The visible button reads GPS coordinates
 * and posts them with its type, and an "ok" reply opens the invoice list. A separate navigate
 * action looks up the drop's coordinates and opens driving directions, and MainData is passed on
 * to every screen this one starts.
 */
package com.bw.mobilepod.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.DropAcGetLatLng;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqUpdateCustChkInOut;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetCustChkInOut;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.GPSTracker;
import com.bw.mobilepod.helper.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PodCustChkInOutActivity extends AppCompatActivity {

    /**
     * Sent as the type in the update request. The server's reply type is compared to CHK_IN_TYPE
     * ignoring case, and any other value is treated as check-out.
     */
    private static final String CHK_IN_TYPE = "CheckIn";
    private static final String CHK_OUT_TYPE = "CheckOut";

    //Connection
    ApiServiceInterface apiService;
    /**
     * Read from the "mainData" intent extra and put into every outgoing intent. Its vehicle,
     * document, branch and customer fields are the keys for both API calls.
     */
    MainData mainData;

    //Alert
    AlertDialog myAlertDialog;
    LoadingDialog loadingDialog;
    ErrorDialog errorDialog;

    TextView dateTimeTV, txvCustName, ChkWordTV, ChkHintTV, ChkHint2TV;
    Button btnCheckIn, btnCheckOut;
    ImageView ChkPicIM;

    /**
     * Holds the type from the last fetch reply. The button handlers send their own constants, not
     * this field.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod_cust_chk_in_out);

        // Must be set before initUI, which reads the customer name from it; a missing extra leaves
        // it null.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");

        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this);

        //API
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        // initUI has to run before the fetch, because setChkInOutData writes into the views that
        // initUI looks up.
        initUI();
        connectGetChkInOutData();
    }

    public void initUI() {
        dateTimeTV = (TextView) findViewById(R.id.dateTimeTV);
        txvCustName = (TextView) findViewById(R.id.txvCustName);
        ChkWordTV = (TextView) findViewById(R.id.ChkWordTV);
        ChkHintTV = (TextView) findViewById(R.id.ChkHintTV);
        ChkHint2TV = (TextView) findViewById(R.id.ChkHint2TV);
        ChkPicIM = (ImageView) findViewById(R.id.ChkPicIM);
        btnCheckIn = (Button) findViewById(R.id.btnCheckIn);
        btnCheckOut = (Button) findViewById(R.id.btnCheckOut);

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", new Locale("th", "TH"));
        String strDateTime = dateTimeFormat.format(new Date());
        // Shows the time the screen opened; setChkInOutData later overwrites it with the time the
        // server replied.
        dateTimeTV.setText(strDateTime);

        txvCustName.setText(mainData.recDataFromBill.cus_Localname);
    }

    public void connectGetChkInOutData() {
        // Shown before enqueue, and every callback branch dismisses it, so it stays up until a
        // reply or failure arrives.
        loadingDialog.show();

        apiService.getCustChkInOut(mainData.vhcCode, mainData.c1Doccode, mainData.c1DeliverType, mainData.recDataFromBill.cus_Localname)
                .enqueue(new Callback<GetCustChkInOut>() {
                    @Override
                    public void onResponse(Call<GetCustChkInOut> call, Response<GetCustChkInOut> response) {

                        // There are three outcomes. A 2xx reply with status "ok" updates the
                        // screen. A 2xx reply with any other status shows the server's error text.
                        // A non-2xx reply shows the HTTP message.
                        if (response.isSuccessful()) {
                            GetCustChkInOut respData = response.body();
                            if (respData.status.equalsIgnoreCase("ok")) {
                                setChkInOutData(respData);
                            } else {
                                errorDialog.show(respData.error);
                            }
                        } else {
                            errorDialog.show(response.message());
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<GetCustChkInOut> call, Throwable t) {
                        loadingDialog.dismiss();
                        errorDialog.show(t.toString());
                    }
                });
    }

    public void setChkInOutData(GetCustChkInOut data) {

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", new Locale("th", "TH"));
        String strDateTime = dateTimeFormat.format(new Date());

        dateTimeTV.setText(strDateTime);

        type = data.chkInOutType;
        // Only "CheckIn", in any letter case, takes this branch; every other value, including
        // unexpected ones, gets the check-out layout. A null type would throw here.
        if (data.chkInOutType.equalsIgnoreCase(CHK_IN_TYPE)) {
            ChkWordTV.setText("ลงเวลาเข้าปลายทาง");
            ChkHintTV.setText("กดปุ่ม เข้าปลายทาง เพื่อบันทึกเวลา");
            ChkHint2TV.setText("ที่เข้าถึงปลายทาง");
            ChkPicIM.setImageResource(R.drawable.ic_warehouse);

            // Exactly one button stays visible, so the driver can only send the step the server
            // asked for.
            btnCheckOut.setVisibility(View.GONE);
            btnCheckIn.setVisibility(View.VISIBLE);
        } else {    //checkout
            ChkWordTV.setText("ลงเวลาออกจากปลายทาง");
            ChkHintTV.setText("กดปุ่ม ออกจากปลายทาง เพื่อบันทึกเวลา");
            ChkHint2TV.setText("ที่ออกจากปลายทาง");
            ChkPicIM.setImageResource(R.drawable.ic_warehouse_comp);

            btnCheckOut.setVisibility(View.VISIBLE);
            btnCheckIn.setVisibility(View.GONE);
        }
    }

    private void connectUpdateChkInOutData(String type, String lat, String lng) {

        // Replaces the dialog built in onCreate with one made with the true flag. Errors from this
        // update, and from any later fetch, use that variant.
        errorDialog = new ErrorDialog(this, true);

        loadingDialog.show();

        // Unlike the fetch, the request carries the branch code rather than the deliver type. lat
        // and lng arrive as strings.
        ReqUpdateCustChkInOut reqUpdateCustChkInOut = new ReqUpdateCustChkInOut(mainData.vhcCode,
                mainData.c1Doccode, mainData.brCode, mainData.recDataFromBill.cus_Localname, type, lat, lng);

        apiService.updateCustChkInOut(reqUpdateCustChkInOut).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

                if (response.isSuccessful()) {
                    DefaultResponse respData = response.body();
                    if (respData.status.equalsIgnoreCase("ok")) {
                        toNextPage();
                    } else {
                        errorDialog.show(respData.error);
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

    public void toNextPage() {
        Intent intent = new Intent(this, PodInvoiceListActivity.class);
        intent.putExtra("mainData", mainData);
        startActivity(intent);
        // finish removes this screen from the back stack, so going back from the invoice list
        // skips it.
        finish();
    }

    public void btnCheckIn(View v) {
        GPSTracker gpsTracker = new GPSTracker(this);
        // When no location is available nothing is sent and the tracker's settings prompt is shown
        // instead. Otherwise a latitude of 13.75 is sent as the string "13.75".
        if (gpsTracker.canGetLocation()) {
            String lat = String.valueOf(gpsTracker.getLatitude());
            String lng = String.valueOf(gpsTracker.getLongitude());
            connectUpdateChkInOutData(CHK_IN_TYPE, lat, lng);
        } else {
            gpsTracker.showSettingsAlert();
        }
    }

    public void btnCheckOut(View v) {
        // Same flow as btnCheckIn except that it sends CHK_OUT_TYPE.
        GPSTracker gpsTracker = new GPSTracker(this);
        if (gpsTracker.canGetLocation()) {
            String lat = String.valueOf(gpsTracker.getLatitude());
            String lng = String.valueOf(gpsTracker.getLongitude());
            connectUpdateChkInOutData(CHK_OUT_TYPE, lat, lng);
        } else {
            gpsTracker.showSettingsAlert();
        }
    }

    //NAVIGATE
    private void conDbGetLatLng(String brCode, String localName) {
        DropAcGetLatLng dropAcGetLatLng = new DropAcGetLatLng(this, Server_Address.cus_name_chk, brCode, localName);
        // execute starts the lookup keyed by branch code and customer name, and this method
        // returns without waiting for it.
        dropAcGetLatLng.execute();
    }

    /**
     * Each pass overwrites the stored pair, so only the last pair is kept. Empty arrays leave both
     * empty, so no earlier drop's place is navigated to.
     */
    public void getLatLngFromDB(String[] lat, String[] lng) {
        mainData.recDataFromBill.cus_Lat = mainData.recDataFromBill.cus_Lng = "";
        // The loop is bounded by lat's length, so lng must be at least as long. For example,
        // arrays of length 3 leave lat[2] and lng[2] stored.
        for (int i = 0; i < lat.length; i++) {
            mainData.recDataFromBill.cus_Lat = lat[i];
            mainData.recDataFromBill.cus_Lng = lng[i];
        }
        navigate();
    }

    public void navigate() {
        // Both values must be non-empty, otherwise a toast is shown. A null value would throw on
        // length().
        if (mainData.recDataFromBill.cus_Lng.length() != 0 &&
                mainData.recDataFromBill.cus_Lat.length() != 0) {
            // Puts the pair into daddr as "lat,lng" with driving mode. For example, 13.7 and 100.5
            // give daddr=13.7,100.5.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + mainData.recDataFromBill.cus_Lat + "," + mainData.recDataFromBill.cus_Lng + "&mode=driving"));
            // setClassName pins the Google Maps activity, so startActivity throws
            // ActivityNotFoundException on a device without that app.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);
        } else
            Toast.makeText(getApplicationContext(), "ไม่พบข้อมูลตำแหน่งปลายทาง", Toast.LENGTH_SHORT).show();
    }

    public void btnNavigate(View v) {
        // Only starts the lookup. Directions open through getLatLngFromDB once coordinates are
        // handed to it.
        conDbGetLatLng(mainData.brCode, mainData.recDataFromBill.cus_Localname);
    }

    public void btnGoodsScan(View v) {
        Intent intent = new Intent(this, PodGoodsScanActivity.class);
        intent.putExtra("mainData", mainData);
        // Opens scanning in "LOAD" mode with the same MainData, and finish drops this screen from
        // the stack.
        intent.putExtra("action_type", "LOAD");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always starts a new drop list screen carrying MainData and finishes this one,
        // instead of relying on the back stack.
        Intent intent = new Intent(this, PodDropListActivity.class);
        intent.putExtra("mainData", mainData);
        startActivity(intent);
        finish();
    }

    public void errorGetData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("MOBILE POD ERROR");
        builder.setMessage("การรับข้อมูลผิดพลาด กรุณาตรวจสอบการเชื่อมต่อหรือแจ้งผู้ดูแลระบบ");
        builder.setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Keeps the shown dialog in myAlertDialog, replacing any earlier reference; its only
        // button dismisses it.
        myAlertDialog = builder.show();
    }

    //Cannot Connect to Server
    public void cannotConnectToServer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("MOBILE POD ERROR");
        builder.setMessage("ไม่สามารถเชื่อมต่อเซิฟเวอร์ได้ กรุณาตรวจสอบการเชื่อมต่อ");
        builder.setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Like errorGetData, but with a connection message, and it also overwrites myAlertDialog.
        myAlertDialog = builder.show();
    }
}
