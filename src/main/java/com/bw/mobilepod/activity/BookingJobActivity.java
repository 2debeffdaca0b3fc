/*
 * Shows a screen where a driver signs in as ready to take jobs at one branch. On start, it fetches
 * the branches tied to the vehicle code carried in the intent's MainData. With exactly one branch,
 * that branch is used directly; otherwise the user picks one from a searchable dialog. The chosen
 * branch code is kept only as the text of txvBrCode, and both the booking-status lookup and the
 * booking insert read it from there. The status reply decides whether the sign-in button is shown,
 * and pressing it posts the booking.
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
import com.bw.mobilepod.api.request.ReqInsertBookingJob;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetBookingJob;
import com.bw.mobilepod.api.response.GetBrCode;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.BrCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class BookingJobActivity extends AppCompatActivity {
    /**
     * Compared case-insensitively with the server's bookingType; a match means the vehicle has not
     * yet signed in for this branch.
     */
    private static final String BOOKING_TYPE = "Booking";

    /**
     * Must arrive as the intent extra "mainData"; every request reads its vhcCode.
     */
    MainData mainData;

    ApiServiceInterface apiService;
    ErrorDialog errorDialog;
    LoadingDialog loadingDialog;
    CompleteDialog completeDialog;

    TextView dateTimeTV;
    Button btnBookingJob;
    TextView txvBrName;
    TextView txvBrCode;

    TextView ChkWordTV;
    TextView ChkHintTV;
    TextView ChkHint2TV;
    ImageView ChkPicIM;

    /**
     * Starts empty and is replaced by the server's list; the picker adapter and its click handler
     * both index into it.
     */
    List<BrCode> brCodeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_job);

        mainData = (MainData) getIntent().getSerializableExtra("mainData");

        completeDialog = new CompleteDialog(BookingJobActivity.this, true, true);
        loadingDialog = new LoadingDialog(BookingJobActivity.this);
        errorDialog = new ErrorDialog(BookingJobActivity.this);

        // Builds the Retrofit service proxy for the service address; all three requests go through
        // it.
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);


        // Views are bound before the branch request starts, so its callback can write to them.
        initUI();
        connectGetVhcBrCode();
    }

    public void initUI() {
        dateTimeTV = (TextView) findViewById(R.id.dateTimeTV);
        txvBrName = (TextView) findViewById(R.id.txvBrName);
        txvBrCode = (TextView) findViewById(R.id.txvBrCode);

        ChkWordTV = (TextView) findViewById(R.id.ChkWordTV);
        ChkHintTV = (TextView) findViewById(R.id.ChkHintTV);
        ChkHint2TV = (TextView) findViewById(R.id.ChkHint2TV);
        ChkPicIM = (ImageView) findViewById(R.id.ChkPicIM);

        btnBookingJob = (Button) findViewById(R.id.btnBookingJob);

        // HH is a zero-padded 24-hour clock, so 2:05:09 pm is shown as 14:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", new Locale("th", "TH"));
        String currentDateandTime = sdf.format(new Date());
        dateTimeTV.setText(currentDateandTime);
    }



    public void connectGetVhcBrCode() {
        loadingDialog.show();
        Call<GetBrCode> getBrCodeCall = apiService.getVhcBrCode(mainData.vhcCode);
        getBrCodeCall.enqueue(new retrofit2.Callback<GetBrCode>() {
            @Override
            public void onResponse(Call<GetBrCode> call, Response<GetBrCode> response) {
                // Dismissed first on every response path: with one branch, the booking request
                // below shows it again. onFailure dismisses the loading dialog on its own.
                loadingDialog.dismiss();
                // A non-2xx reply shows the HTTP message, while a 2xx reply with a status other
                // than "ok" (in any case) shows the server's error text.
                if (response.isSuccessful()) {
                    GetBrCode getBrCode = response.body();
                    if (getBrCode.status.equalsIgnoreCase("ok")) {
                        brCodeList = getBrCode.brCodeList;

                        // Only a list of exactly one branch skips the picker; a list of zero or
                        // several entries opens the dialog.
                        if (brCodeList.size() == 1) {
                            txvBrName.setText(brCodeList.get(0).br_name);
                            txvBrCode.setText(brCodeList.get(0).br_code);

                            connectGetBookingJob();
                        } else {
                            dialogBrCode();
                        }
                    } else {
                        errorDialog.show(getBrCode.error);
                    }
                } else {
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
     * The dialog cannot be cancelled by back or outside touch, so the flow only continues when a
     * branch is tapped.
     */
    private void dialogBrCode() {
        final Dialog dialog = new Dialog(BookingJobActivity.this);
        dialog.setContentView(R.layout.dialog_br_code);
        dialog.setTitle("เลือกหน่วยงาน");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Copies the window's current attributes first so that only width and height change: full
        // width, with height wrapping the list.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        RecyclerView rcvBrCode = (RecyclerView) dialog.findViewById(R.id.rcvBrCode);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rcvBrCode.setLayoutManager(linearLayoutManager);
        rcvBrCode.addItemDecoration(new SpacingItemDecoration(5));

        final BrCodeAdapter brAdapter = new BrCodeAdapter(this, brCodeList);

        rcvBrCode.setAdapter(brAdapter);
        brAdapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The picked branch is written into the text views, which then act as the store
                // for the selected branch code.
                txvBrName.setText(brCodeList.get(position).br_name);
                txvBrCode.setText(brCodeList.get(position).br_code+"");

                dialog.dismiss();
                // The dialog is dismissed before the status request starts, so the loading dialog
                // is not layered under the picker.
                connectGetBookingJob();
            }
        });

        EditText edtSearchEnter = (EditText) dialog.findViewById(R.id.edtSearchEnter);
        // Only afterTextChanged is used; each edit passes the whole current text to the adapter's
        // filter.
        edtSearchEnter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                brAdapter.filter(editable.toString());
            }
        });
        dialog.show();
    }


    /**
     * Reads the branch from txvBrCode, so it must run only after a branch has been set, either
     * directly or from the picker.
     */
    public void connectGetBookingJob() {
        loadingDialog.show();
        Call<GetBookingJob> getBookingJobCall = apiService.getBookingJob(mainData.vhcCode, txvBrCode.getText().toString());
        getBookingJobCall.enqueue(new retrofit2.Callback<GetBookingJob>() {
            @Override
            public void onResponse(Call<GetBookingJob> call, Response<GetBookingJob> response) {
                if (response.isSuccessful()) {
                    GetBookingJob getBookingJob = response.body();
                    if (getBookingJob.status.equalsIgnoreCase("ok")) {
                        setData(getBookingJob);
                    } else {
                        errorDialog.show(getBookingJob.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                // Dismissed after the reply is handled, which also clears the dialog shown again
                // after the branch step.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetBookingJob> call, Throwable t) {
                loadingDialog.dismiss();
                errorDialog.show(t.toString());
            }
        });
    }

    /**
     * Refreshes the timestamp on each status reply, then sets prompt texts, image and button
     * visibility from bookingType.
     */
    public void setData(GetBookingJob getBookingJob){
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", new Locale("th", "TH"));
        String currentDateandTime = sdf.format(new Date());
        dateTimeTV.setText(currentDateandTime);

        // With "Booking", the check-list image and the sign-in button are shown; any other value
        // shows the already-signed texts and removes the button from layout with GONE.
        if (getBookingJob.bookingType.equalsIgnoreCase(BOOKING_TYPE)){
            ChkWordTV.setText("ลงชื่อพร้อมรับงาน");
            ChkHintTV.setText("กดปุ่ม ลงชื่อรับงาน เพื่อลงรายชื่อ");
            ChkHint2TV.setText("พร้อมรับงาน");

            ChkPicIM.setImageResource(R.drawable.ic_check_list);
            btnBookingJob.setVisibility(View.VISIBLE);
        }else{
            ChkWordTV.setText("ลงชื่อพร้อมรับงานไปแล้ว");
            ChkHintTV.setText("ตรวจสอบงานจากหัวหน้างาน เพื่อเริ่มการจัดส่ง");
            ChkHint2TV.setText("และยืนยันการจัดส่ง");

            ChkPicIM.setImageResource(R.drawable.im_chk_out_img);
            btnBookingJob.setVisibility(View.GONE);
        }
    }


    /**
     * Sends the vehicle code and the currently shown branch code as the booking request.
     */
    private void connectUpdateBookingJob() {
        // Replaces the shared error dialog field, so errors from this call and from any later call
        // use this instance.
        errorDialog = new ErrorDialog(BookingJobActivity.this, true);
        loadingDialog.show();
        ReqInsertBookingJob reqInsertBookingJob = new ReqInsertBookingJob(mainData.vhcCode, txvBrCode.getText().toString());

        Call<DefaultResponse> updateBookingJobCall = apiService.insertBookingJob(reqInsertBookingJob);
        updateBookingJobCall.enqueue(new retrofit2.Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()) {
                    DefaultResponse defaultResponse = response.body();
                    if (defaultResponse.status.equalsIgnoreCase("ok")) {
                        // The complete dialog built in onCreate reports success; the button stays
                        // visible.
                        completeDialog.show("บันทึกข้อมูลสำเร็จ");
                    } else {
                        errorDialog.show(defaultResponse.error);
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
     * Its public (View) signature is the form Android needs for a click handler named in a layout;
     * it only starts the booking insert.
     */
    public void btnBookingJob(View view) {
        connectUpdateBookingJob();
    }
}
