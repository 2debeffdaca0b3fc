/*
 * Lets a vehicle record a check-in or check-out at a branch. onCreate reads the MainData extra,
 * builds the dialogs and the Retrofit service, then asks for the vehicle's branches: with exactly
 * one branch it is chosen at once, otherwise a picker dialog is shown. Choosing a branch fills the
 * name and code labels and the branch fields, then a second request decides whether the check-in
 * or the check-out button is shown. The text of txvBrCode is shared state, read as the branch code
 * by both later requests, so it must be set before either runs. Check-in may first compare the
 * device's GPS distance against the branch radius, check-out does not, and a successful update
 * finishes the activity.
 */
package com.bw.mobilepod.activity;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.BrCodeAdapter;
import com.bw.mobilepod.adapter.ItemClickListener;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqUpdateBrChkInOut;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetBrChkInOut;
import com.bw.mobilepod.api.response.GetBrCode;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.GPSTracker;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.BrCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BranchChkInOutActivity extends AppCompatActivity {

    // ui
    TextView dateTimeTV, txvBrName, txvBrCode;
    TextView ChkWordTV, ChkHintTV, ChkHint2TV;
    ImageView ChkPicIM;
    Button btnCheckIn, btnCheckOut;

    //data
    MainData mainData;
    /**
     * Branch coordinates in degrees, parsed from the chosen branch and read by btnCheckIn as the
     * centre of the allowed area.
     */
    double brLat,brLng;
    /**
     * Allowed check-in radius in metres; a null value from the server becomes 0, which turns off
     * the distance check.
     */
    int brChkInDistance;
    /**
     * Replaced by the server's list; the picker's adapter is built over it and its click handler
     * reads this list at the clicked position.
     */
    List<BrCode> brCodeList = new ArrayList<>();

    // dialog
    CompleteDialog completeDialog;
    LoadingDialog loadingDialog;
    /**
     * Replaced by a new ErrorDialog before each update request and before a distance error, so
     * later errors use whichever instance was built last.
     */
    ErrorDialog errorDialog;

    // api
    ApiServiceInterface apiService;

    // local parameter
    private static final String CHK_IN_TYPE = "CheckIn";
    /**
     * Both constants are sent as the update type, and CHK_IN_TYPE is also compared
     * case-insensitively with the server's chkInOutType.
     */
    private static final String CHK_OUT_TYPE = "CheckOut";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_check_in_out);

        // The caller must put a MainData under the key "mainData"; its vhcCode is sent with every
        // request here.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");
        completeDialog = new CompleteDialog(this,true,true);
        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this);

        // One service instance serves all three calls of this screen.
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        initUI();

        // Runs after initUI because its callbacks write into the views found there.
        connectGetVhcBrCode();

    }

    public void initUI(){
        dateTimeTV = (TextView) findViewById(R.id.dateTimeTV);
        txvBrName = (TextView)findViewById(R.id.txvBrName);
        txvBrCode = (TextView)findViewById(R.id.txvBrCode);
        ChkWordTV = (TextView)findViewById(R.id.ChkWordTV);
        ChkHintTV = (TextView)findViewById(R.id.ChkHintTV);
        ChkHint2TV = (TextView)findViewById(R.id.ChkHint2TV);
        ChkPicIM = (ImageView)findViewById(R.id.ChkPicIM);
        btnCheckIn = (Button)findViewById(R.id.btnCheckIn);
        btnCheckOut = (Button)findViewById(R.id.btnCheckOut);

        // Shows the time the screen opened; setChkInOutData sets it again when the branch state
        // arrives.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss",new Locale("th", "TH"));
        String currentDateandTime = sdf.format(new Date());
        dateTimeTV.setText(currentDateandTime);
    }

    public void connectGetVhcBrCode(){
        loadingDialog.show();
        // Fetches the branches this vehicle may use, keyed by its vehicle code.
        apiService.getVhcBrCode(mainData.vhcCode).enqueue(new Callback<GetBrCode>() {
            @Override
            public void onResponse(Call<GetBrCode> call, Response<GetBrCode> response) {
                // Dismissed first: with one branch, the state request below shows it again.
                loadingDialog.dismiss();
                if(response.isSuccessful()){

                    GetBrCode getData = response.body();

                    // Any status other than "ok", in any letter case, shows the server's error
                    // text and leaves no branch chosen.
                    if(getData.status.equalsIgnoreCase("ok")){

                        brCodeList = getData.brCodeList;

                        // Exactly one branch is taken without asking; zero or several open the
                        // picker dialog.
                        if(brCodeList.size() == 1){
                            txvBrName.setText(brCodeList.get(0).br_name);
                            txvBrCode.setText(brCodeList.get(0).br_code);
                            // br_lat and br_lng must parse as decimal numbers, and
                            // br_chkin_distance as a whole number such as "150", meaning 150
                            // metres.
                            brLat = Double.parseDouble(brCodeList.get(0).br_lat);
                            brLng = Double.parseDouble(brCodeList.get(0).br_lng);
                            brChkInDistance = Integer.parseInt(brCodeList.get(0).br_chkin_distance == null ?  "0" : brCodeList.get(0).br_chkin_distance);
                            // txvBrCode was set just above, so the state request sends this
                            // branch's code.
                            connectGetChkInOutData();
                        }else{
                            dialogBrCode();
                        }

                    }else{
                        errorDialog.show(getData.error);
                    }

                }else{
                    errorDialog.show(response.message());
                }
            }

            @Override
            public void onFailure(Call<GetBrCode> call, Throwable t) {
                loadingDialog.dismiss();
                errorDialog.show(t.toString());
            }
        });
    }

    /**
     * Builds a modal branch picker that can be neither cancelled nor closed by touching outside,
     * so a branch must be chosen to go on.
     */
    private void dialogBrCode() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_br_code);
        dialog.setTitle("เลือกหน่วยงาน");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Copies the window's current attributes and only widens the dialog to full width, keeping
        // its height to its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        RecyclerView rcvBrCode = (RecyclerView) dialog.findViewById(R.id.rcvBrCode);
        rcvBrCode.setLayoutManager(new LinearLayoutManager(this));
        rcvBrCode.addItemDecoration(new SpacingItemDecoration(5));
        final BrCodeAdapter myAdapter = new BrCodeAdapter(this, brCodeList);
        rcvBrCode.setAdapter(myAdapter);

        myAdapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                txvBrName.setText(brCodeList.get(position).br_name);
                // Appending an empty string turns the code into a String before it is shown.
                txvBrCode.setText(brCodeList.get(position).br_code+"");
                brLat = Double.parseDouble(brCodeList.get(position).br_lat);
                brLng = Double.parseDouble(brCodeList.get(position).br_lng);
                brChkInDistance = Integer.parseInt(brCodeList.get(position).br_chkin_distance == null ?  "0" : brCodeList.get(position).br_chkin_distance);
                // Closed before the state request so its loading dialog is not shown behind the
                // picker.
                dialog.dismiss();
                connectGetChkInOutData();
            }
        });

        EditText edtSearchEnter = (EditText) dialog.findViewById(R.id.edtSearchEnter);
        //set textWatcher each time when changing text
        edtSearchEnter.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //after the change calling the method and passing the search input
                myAdapter.filter(s.toString());

            }
        });

        dialog.show();
    }

    /**
     * Asks the server whether the next step for this vehicle at the chosen branch is check-in or
     * check-out, sending the code shown in txvBrCode.
     */
    public void connectGetChkInOutData(){
        loadingDialog.show();
        apiService.getBrChkInOut(mainData.vhcCode,txvBrCode.getText().toString()).enqueue(new Callback<GetBrChkInOut>() {
            @Override
            public void onResponse(Call<GetBrChkInOut> call, Response<GetBrChkInOut> response) {
                if(response.isSuccessful()){

                    GetBrChkInOut getData = response.body();

                    if(getData.status.equalsIgnoreCase("ok")){
                        setChkInOutData(getData);
                    }else{
                        errorDialog.show(getData.error);
                    }

                }else{
                    errorDialog.show(response.message());
                }
                // Dismissed after whichever branch above ran, so every response ends the loading
                // state.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetBrChkInOut> call, Throwable t) {
                loadingDialog.dismiss();
                errorDialog.show(t.toString());
            }
        });
    }

    /**
     * Refreshes the clock, then a chkInOutType of "CheckIn" in any case shows the check-in text,
     * image and button only; every other value shows the check-out set instead.
     */
    public void setChkInOutData(GetBrChkInOut getData){

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss",new Locale("th", "TH"));
        String currentDateandTime = sdf.format(new Date());
        dateTimeTV.setText(currentDateandTime);

        if(getData.chkInOutType.equalsIgnoreCase(CHK_IN_TYPE)){
            ChkWordTV.setText("ลงเวลาเข้าหน่วยงาน");
            ChkHintTV.setText("กดปุ่ม เข้าหน่วยงาน เพื่อบันทึกเวลา");
            ChkHint2TV.setText("ที่เข้าถึงหน่วยงาน");
            ChkPicIM.setImageResource(R.drawable.im_chk_in_img);
            btnCheckOut.setVisibility(View.GONE);
            btnCheckIn.setVisibility(View.VISIBLE);
        }else{
            ChkWordTV.setText("ลงเวลาออกจากหน่วยงาน");
            ChkHintTV.setText("กดปุ่ม ออกจากหน่วยงาน เพื่อบันทึกเวลา");
            ChkHint2TV.setText("ที่ออกจากหน่วยงาน");
            ChkPicIM.setImageResource(R.drawable.im_chk_out_img);
            btnCheckOut.setVisibility(View.VISIBLE);
            btnCheckIn.setVisibility(View.GONE);
        }

    }

    /**
     * Posts the vehicle code, branch code and type; an "ok" status closes the screen, any other
     * result shows an error and keeps it open.
     */
    private void connectUpdateChkInOutData(final String chkInOutType) {
        // The flag given here differs from the one used for the distance error in btnCheckIn.
        errorDialog = new ErrorDialog(this, true);
        loadingDialog.show();

        ReqUpdateBrChkInOut body = new ReqUpdateBrChkInOut(mainData.vhcCode,txvBrCode.getText().toString(),chkInOutType);
        apiService.updateBrChkInOut(body)
                .enqueue(new Callback<DefaultResponse>() {
                    @Override
                    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                        if (response.isSuccessful()) {
                            DefaultResponse res = response.body();

                            if (res.status.equalsIgnoreCase("ok")) {
                                // Closing here returns to the previous screen; the loading dialog
                                // is still dismissed below.
                                finish();
                            } else {
                                errorDialog.show(res.error);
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
     * Called from the layout on the check-in button. Without a location the settings alert is
     * shown and nothing is sent; with a radius above 0 the device must lie within it. Example:
     * radius 200, distance 235.8 m gives 235, which is more than 200, so the error is shown; 199.9
     * m gives 199 and the update is sent.
     */
    public void btnCheckIn(View view){
        GPSTracker gpsTracker = new GPSTracker(this);
        if(gpsTracker.canGetLocation()){
            if(brChkInDistance > 0){
                double myLat = gpsTracker.getLatitude();
                double myLng = gpsTracker.getLongitude();
                double distanceDiff = distFrom(brLat,brLng,myLat,myLng);
                // The cast drops the fraction, so 200.9 m counts as 200 and passes a 200 m radius.
                int realDistance = (int)distanceDiff;

                if(realDistance > brChkInDistance && brChkInDistance != 0){
                    errorDialog = new ErrorDialog(this,false);
                    errorDialog.show("ลงเวลาเข้าหน่วยงานไม่ได้\nเนื่องจากอยู่ห่างไกลจุดลงเวลาเกิน "+ brChkInDistance +" เมตร");
                }else{
                    connectUpdateChkInOutData(CHK_IN_TYPE);
                }

            }else{
                // A radius of 0 means no distance limit, so the update is sent at once.
                connectUpdateChkInOutData(CHK_IN_TYPE);
            }
        }else{
            gpsTracker.showSettingsAlert();
        }

    }

    /**
     * Check-out sends the update without any location check.
     */
    public void btnCheckOut(View view){
        connectUpdateChkInOutData(CHK_OUT_TYPE);
    }

    /**
     * Haversine great-circle distance between two points given in degrees, returned in metres on a
     * sphere of mean radius 6371 km. Example: a latitude change of 0.001 degree at the same
     * longitude gives about 6371000 × 0.001 × π / 180 ≈ 111.2 m.
     */
    public double distFrom(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371; //kilometers
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.pow(Math.sin(dLng/2), 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        // c is the central angle in radians; times the radius in kilometres and 1000 it becomes
        // metres.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = (earthRadius * c * 1000);

        return dist;
    }

}
