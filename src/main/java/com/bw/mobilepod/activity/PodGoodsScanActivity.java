/*
 * Shows the goods booked for one delivery and lets a driver count them onto or off the vehicle,
 * then saves the counts. onCreate reads mainData and action_type from the intent and starts
 * connectGetGoodsScan, which fills goodsScanList and builds the adapter. Camera scans (btnScanner
 * to onActivityResult), Enter from a hardware scanner and the plus and minus buttons all change
 * scanQty on the same GoodsScan objects. btnSubmitScan copies counted items into submitList,
 * checks every item against its booked qty, and either opens the confirm dialog or shows an error.
 * Saving posts submitList as JSON, then moves to the drop list after a load or the invoice list
 * otherwise.
 */
package com.bw.mobilepod.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.CustomClickListener;
import com.bw.mobilepod.adapter.GoodsScanAdapter;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqGoodsScan;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetGoodsScan;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.GoodsScan;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PodGoodsScanActivity extends AppCompatActivity {

    /**
     * The two action_type values this screen compares against; any value other than LOAD_TYPE is
     * shown and routed as an unload.
     */
    public static final String LOAD_TYPE = "LOAD";
    public static final String UNLOAD_TYPE = "UNLOAD";

    ApiServiceInterface apiService;
    LoadingDialog loadingDialog;
    ErrorDialog errorDialog;
    CompleteDialog completeDialog;

    TextView txvGoodsScanHeader, txvCustName;
    RecyclerView rcvGoodsScan;
    EditText edtScanField;

    /**
     * Set only when the load succeeds; stays null before that, so scans and submits do nothing
     * until then.
     */
    List<GoodsScan> goodsScanList;
    GoodsScanAdapter adapter;
    /**
     * Rebuilt on each submit from items with scanQty above zero; it holds the same objects as
     * goodsScanList, not copies.
     */
    List<GoodsScan> submitList;
    /**
     * Comes from the server with the list; read only in btnSubmitScan to decide whether a short
     * count may still be confirmed.
     */
    boolean isLatestScan;

    String action_type;

    MainData mainData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod_goods_scan);

        Intent intent = getIntent();
        // mainData must be present, since initUI and every request read its fields; it is also
        // passed on unchanged to the next page.
        mainData = (MainData) intent.getSerializableExtra("mainData");
        action_type = intent.getStringExtra("action_type");

        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this);
        completeDialog = new CompleteDialog(this, true, true);

        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        initUI();
        connectGetGoodsScan();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null when the result was not a scan request, so only then is
        // it handed to super; a cancelled scan gives null contents and is ignored.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                String barcode = scanResult.getContents();
                if (barcode != null) {
                    addScanValue(barcode);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void initUI() {

        txvGoodsScanHeader = (TextView) this.findViewById(R.id.txvGoodsScanHeader);
        txvCustName = (TextView) this.findViewById(R.id.txvCustName);

        rcvGoodsScan = (RecyclerView) this.findViewById(R.id.rcvGoodsScan);
        edtScanField = (EditText) this.findViewById(R.id.edtScanField);

        rcvGoodsScan.setLayoutManager(new LinearLayoutManager(this));
        rcvGoodsScan.addItemDecoration(new SpacingItemDecoration(0));


        // The header text is chosen by action_type: the LOAD text when it equals LOAD_TYPE
        // exactly, the unload text for anything else.
        txvGoodsScanHeader.setText(action_type.equals(LOAD_TYPE) ? "โหลดสินค้าขึ้นรถ" : "นำสินค้าลงจากรถ");

        txvCustName.setText(mainData.recDataFromBill.cus_Localname);

        //-- enter key from hardware scanner
        edtScanField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key release of Enter, so each scan is added once; the field is
                // cleared and true is returned so the key goes no further.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    String barcode = edtScanField.getText().toString();
                    if (barcode != null) {
                        addScanValue(barcode);
                    }

                    edtScanField.setText("");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Asks the server for the booked items of this vehicle, document, delivery type, customer and
     * action. Retrofit calls back on the main thread, so the views and lists can be touched
     * directly there.
     */
    public void connectGetGoodsScan() {
        errorDialog = new ErrorDialog(this);

        loadingDialog.show();
        Call<GetGoodsScan> recallGetGoodsScan = apiService.getGoodsScan(mainData.vhcCode, mainData.c1Doccode, mainData.c1DeliverType, mainData.recDataFromBill.cus_Localname, action_type);
        recallGetGoodsScan.enqueue(new Callback<GetGoodsScan>() {
            @Override
            public void onResponse(Call<GetGoodsScan> call, Response<GetGoodsScan> response) {
                if (response.isSuccessful()) {
                    GetGoodsScan body = response.body();
                    if (body.status.equalsIgnoreCase("ok")) {
                        goodsScanList = body.goodsScanList;
                        isLatestScan = body.isLatestScan;

                        // The adapter is built only after the list arrives; before this, adapter
                        // is null.
                        setRecycleView();
                    } else {
                        errorDialog.show(body.error);
                    }

                } else {
                    // A non-2xx reply shows the HTTP message; in every branch the loading dialog
                    // is closed.
                    errorDialog.show(response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetGoodsScan> call, Throwable t) {
                loadingDialog.dismiss();
                errorDialog.show(t.getMessage());
            }
        });

    }

    public void setRecycleView() {
        // The second argument is false here and true in the confirm dialog's summary adapter.
        adapter = new GoodsScanAdapter(goodsScanList, false);
        rcvGoodsScan.setAdapter(adapter);

        adapter.onPlusItemClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v, int pos) {
                GoodsScan goodsScan = goodsScanList.get(pos);
                // Counts are kept as strings, so they are parsed, changed and written back.
                // Example: qty "3", scanQty "2" becomes "3"; a further tap leaves it at "3".
                int scanQty = Integer.parseInt(goodsScan.scanQty);
                int bookQty = Integer.parseInt(goodsScan.qty);

                if (bookQty > scanQty) {

                    scanQty += 1;
                    goodsScan.scanQty = String.valueOf(scanQty);

                    adapter.notifyDataSetChanged();
                }

            }
        });

        adapter.onNegateItemClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v, int pos) {
                GoodsScan goodsScan = goodsScanList.get(pos);
                int scanQty = Integer.parseInt(goodsScan.scanQty);

                // The minus button stops at zero, so a count never goes negative.
                if (scanQty > 0) {

                    scanQty -= 1;
                    goodsScan.scanQty = String.valueOf(scanQty);
                    adapter.notifyDataSetChanged();

                }

            }
        });

    }

    public void addScanValue(String barcode) {


        // Counts nothing until a load has finished. Only the first item whose barcode matches,
        // ignoring case, is counted. Items with a null barcode (made "" by a submit) can be raised
        // only with the plus button.
        if (goodsScanList == null) {
            return;
        }
        for (GoodsScan x : goodsScanList) {
            if (x.barcode != null && x.barcode.length() > 0) {
                if (x.barcode.equalsIgnoreCase(barcode)) {

                    // The same cap as the plus button: a scan beyond the booked qty is ignored.
                    int scanQty = Integer.parseInt(x.scanQty);
                    int bookQty = Integer.parseInt(x.qty);

                    if (bookQty > scanQty) {
                        scanQty = scanQty + 1;
                        x.scanQty = String.valueOf(scanQty);

                        adapter.notifyDataSetChanged();
                    }

                    adapter.notifyDataSetChanged();

                    break;
                }

            }
        }
    }


    /**
     * Needs submitList from btnSubmitScan. The request, with the employee code and action_type, is
     * turned into JSON by Gson and sent as a text/plain body.
     */
    public void connectInsertGoodsLoadItem(String employeeCode)
    {
        errorDialog = new ErrorDialog(this);

        loadingDialog.show();

        ReqGoodsScan request = new ReqGoodsScan(submitList, employeeCode, action_type);

        // convert to json
        Gson gson = new Gson();
        String stringObject = gson.toJson(request);
        
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), stringObject);
        
        Call<DefaultResponse> recallInsertGoodsLoadItem = apiService.insertGoodsScan(body);
        recallInsertGoodsLoadItem.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()) {
                    DefaultResponse body = response.body();
                    if (body.status.equalsIgnoreCase("ok")) {
                        // On success the complete dialog runs toBackPage when closed, which opens
                        // the next list page.
                        completeDialog.show("บันทึกข้อมูลสำเร็จ", new CompleteDialog.PageFinishInterface() {
                            @Override
                            public void onPageFinish() {
                                toBackPage();
                            }
                        });

                    } else {
                        errorDialog.show(body.error);
                    }

                } else {
                    errorDialog.show(response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                loadingDialog.dismiss();
                errorDialog.show(t.getMessage());
            }
        });

    }

    /**
     * Shows the counted items in a full-width summary for a last check; it cannot be cancelled by
     * back or an outside touch, so only Save or Cancel closes it.
     */
    private void dialogConfirmGoodsScan() {
        final Dialog dialog = new Dialog(PodGoodsScanActivity.this);
        dialog.setContentView(R.layout.dialog_confirm_goods_scan);
        dialog.setTitle(action_type.equals(LOAD_TYPE) ? "โหลดของขึ้นรถ" : "นำของลงรถ");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //set width to fullscreen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView txvSummaryHerder = (TextView) dialog.findViewById(R.id.txvSummaryHerder);
        txvSummaryHerder.setText(action_type.equals(LOAD_TYPE) ? "ยืนยันโหลดสินค้าขึ้นรถ" : "ยืนยันนำสินค้าลงจากรถ");

        RecyclerView rcvGoodsScan = (RecyclerView) dialog.findViewById(R.id.rcvGoodsScan);
        rcvGoodsScan.setLayoutManager(new LinearLayoutManager(PodGoodsScanActivity.this));
        rcvGoodsScan.addItemDecoration(new SpacingItemDecoration(0));
        GoodsScanAdapter summaryAdapter = new GoodsScanAdapter(submitList, true);
        rcvGoodsScan.setAdapter(summaryAdapter);

        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save closes the dialog before posting; Cancel leaves submitList and the counts
                // as they are, so the driver can go on counting.
                dialog.dismiss();
                connectInsertGoodsLoadItem(mainData.employeeCode);
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Takes a View so it fits a click-handler signature. Nothing happens when the list has not
     * loaded.
     */
    public void btnSubmitScan(View v) {

        String msgError = action_type.equalsIgnoreCase(LOAD_TYPE) ? "นำสินค้าขึ้นรถไม่หมด" : "นำสินค้าลงจากรถไม่หมด";
        boolean checkForMemo = false;
        errorDialog = new ErrorDialog(this);

        submitList = new ArrayList<>();
        //----- find error list
        if (goodsScanList != null) {
            for (GoodsScan goodsScan : goodsScanList) {

                // A null barcode becomes "" so the error text can include it; addScanValue skips
                // empty barcodes afterwards.
                if (goodsScan.barcode == null) {
                    goodsScan.barcode = "";
                }

                // Items with a zero count stay out of the submission but are still checked against
                // their booked qty below.
                if (Integer.parseInt(goodsScan.scanQty) > 0) {
                    submitList.add(goodsScan);
                }

                // The booked and counted values are compared as strings. Example: qty "3" with
                // scanQty "2" is a mismatch, and so is qty "3" with scanQty "0".
                if (!goodsScan.qty.equalsIgnoreCase(goodsScan.scanQty)) {
                    if (!checkForMemo) {
                        checkForMemo = true;
                        // only the first mismatched item is reported
                        msgError = "สินค้า : " + goodsScan.items_name + "\n"
                                + "\u0e3aBarcode : " + goodsScan.barcode + "\n"
                                + msgError + "\n"
                                + "กรุณาตรวจนับใหม่อีกครั้ง";
                    }

                }

            }

            if (submitList.size() > 0) {

                // Confirmation is allowed when every item matches, or when the action is not
                // UNLOAD and the server did not flag the latest scan. Example: a LOAD with a short
                // item and isLatestScan false still confirms; the same with isLatestScan true, or
                // any short UNLOAD, shows the error.
                if ((!action_type.equalsIgnoreCase(UNLOAD_TYPE) && !isLatestScan) || !checkForMemo) {
                    dialogConfirmGoodsScan(); //go to confirm dialog
                } else {
                    errorDialog.show(msgError);
                }

            } else {
                // Reached when nothing has been counted at all.
                Toast.makeText(this, "ยังไม่ได้ตรวจนับสินค้า", Toast.LENGTH_LONG).show();
            }

        }

    }


    //------ for scanner
    public void btnScanner(View v) {
        // Starts the ZXing scan with camera 0 and a fixed orientation; the result returns through
        // onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
        integrator.setPrompt("Scan Barcode or QR Code");
        integrator.setCameraId(0);
        integrator.setOrientationLocked(true);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    public void goToInv() {
        Intent nextPage = new Intent(getApplicationContext(), PodInvoiceListActivity.class);
        nextPage.putExtra("mainData", mainData);
        startActivity(nextPage);
    }

    public void goToDrop() {
        Intent nextPage = new Intent(getApplicationContext(), PodDropListActivity.class);
        nextPage.putExtra("mainData", mainData);
        startActivity(nextPage);
    }

    /**
     * A load goes on to the drop list and anything else to the invoice list, each with the same
     * mainData.
     */
    public void toBackPage() {
        if (action_type.equalsIgnoreCase(LOAD_TYPE)) {
            goToDrop();
        } else {
            goToInv();
        }
    }

    @Override
    public void onBackPressed() {

        // Back leads to the same page as a finished save, and finish removes this screen from the
        // stack.
        toBackPage();
        finish();
    }
}
