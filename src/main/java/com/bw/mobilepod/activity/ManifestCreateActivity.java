/*
 * Builds a vehicle manifest from a driver's invoices. On creation it reads MainData from the
 * intent, loads hub and delivery-type choices from the service, and shows two lists, sent and
 * returned invoices, switched by two tabs. Invoices picked in BranchInvoiceActivity come back
 * through onActivityResult and are merged without duplicates, and tapping an item's custom control
 * removes it. The delivery-type and hub pickers write into the shared request body, and btnSave
 * adds the lists and employee data, checks both picks, asks for confirmation and posts the
 * request.
 */
package com.bw.mobilepod.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.BrCodeAdapter;
import com.bw.mobilepod.adapter.CustomClickListener;
import com.bw.mobilepod.adapter.ItemClickListener;
import com.bw.mobilepod.adapter.ManifestInvoiceAdapter;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.adapter.TextAdapter;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqInsertManifestCreate;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetManifestCreate;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.BrCode;
import com.bw.mobilepod.model.BranchInvoice;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManifestCreateActivity extends AppCompatActivity {
    /**
     * Request code for starting BranchInvoiceActivity; onActivityResult only merges the returned
     * invoices when it sees this code.
     */
    public static final int REQ_MANIFEST_INVOICE = 1001;
    LinearLayout UnderSendLL, UnderReturnLL;
    MainData mainData;
    RecyclerView rcvInvoice, rcvReturn;
    TextView SendTV, ReturnTV, txvName, txvPlate, txvSumInvoice;
    Button btnAddInvoice, btnDeliveryType, btnHub;
    /**
     * Invoices to send. The same list object is held by invAdapter and is later assigned to
     * reqBody.invoiceList, so edits show in both without copying.
     */
    List<BranchInvoice> dataList = new ArrayList<>();
    /**
     * Returned invoices, shared the same way with returnAdapter and reqBody.returnList.
     */
    List<BranchInvoice> returnList = new ArrayList<>();
    /**
     * Replaced by the server's list in connectGetManifestCreate; until that response arrives it is
     * empty, so a picker opened earlier shows no choices.
     */
    List<String> listDeliveryType = new ArrayList<>();
    /**
     * Hub branches for the hub picker, replaced the same way as listDeliveryType when the server
     * answers with status ok.
     */
    List<BrCode> listHub = new ArrayList<>();
    ManifestInvoiceAdapter invAdapter, returnAdapter;

    /**
     * Filled piece by piece: the pickers set deliveryType and hub_br_code, btnSave sets the lists
     * and employee fields, and connectInsertManifestCreate posts it.
     */
    ReqInsertManifestCreate reqBody = new ReqInsertManifestCreate();

    //* Popup
    CompleteDialog completeDialog;
    LoadingDialog loadingDialog;
    ErrorDialog errorDialog;

    //* API
    ApiServiceInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest_create);
        // initUI reads the employee name and vehicle plate from this object, and btnSave copies
        // its employee and branch fields into the request.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");

        completeDialog = new CompleteDialog(this, true, true);
        loadingDialog = new LoadingDialog(this);
        // The false flag differs from the two flags given to completeDialog; what the flags
        // control is defined in the helper classes.
        errorDialog = new ErrorDialog(this, false);
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        // Order matters: initUI finds the RecyclerViews that setRecycleView attaches adapters to,
        // and the server fetch runs last.
        initUI();
        setRecycleView();
        connectGetManifestCreate();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Only results marked RESULT_OK are handled, so a cancelled pick leaves both lists
        // unchanged.
        if (responseCode == RESULT_OK) {
            if (requestCode == REQ_MANIFEST_INVOICE) {
                // The extra key must match the one the picker activity puts its chosen invoices
                // under.
                List<BranchInvoice> tempInvoiceList = (ArrayList<BranchInvoice>) data.getSerializableExtra("RETURN_LIST_MANIFEST_INVOICE");
                addManifestInvoice(tempInvoiceList);
            } else {
                // Any other request code with RESULT_OK only shows a short toast and changes
                // nothing.
                Toast.makeText(this, "Req_Else", Toast.LENGTH_SHORT).show();
            }
        }
    }


    public void initUI() {
        txvName = (TextView) findViewById(R.id.txvName);
        txvPlate = (TextView) findViewById(R.id.txvPlate);
        txvSumInvoice = (TextView) findViewById(R.id.txvSumInvoice);
        txvName.setText(mainData.employeeName);
        txvPlate.setText(mainData.vhcPlate + " " + mainData.vhcPlateProvince);
        // Shows 0 here, because both lists are still empty when the activity is created.
        txvSumInvoice.setText("" + dataList.size());

        btnDeliveryType = (Button) findViewById(R.id.btnDeliveryType);
        btnHub = (Button) findViewById(R.id.btnHub);
        btnAddInvoice = (Button) findViewById(R.id.btnAddInvoice);

        rcvReturn = (RecyclerView) findViewById(R.id.rcvReturn);
        rcvReturn.setLayoutManager(new LinearLayoutManager(this));
        rcvInvoice = (RecyclerView) findViewById(R.id.rcvInvoice);
        rcvInvoice.setLayoutManager(new LinearLayoutManager(this));

        SendTV = (TextView) findViewById(R.id.txvSend);
        ReturnTV = (TextView) findViewById(R.id.txvReturn);

        UnderSendLL = (LinearLayout) findViewById(R.id.lnlUnderSend);
        UnderReturnLL = (LinearLayout) findViewById(R.id.lnlUnderReturn);

    }

    /**
     * Selects the send tab: it darkens its label, colours its underline with the accent colour,
     * greys the return tab and shows only the send list.
     */
    public void sendLLClick(View v) {
        SendTV.setTextColor(getResources().getColor(R.color.colorBlack));
        UnderSendLL.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        ReturnTV.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        UnderReturnLL.setBackgroundColor(Color.parseColor("#FFFFFF"));

        rcvInvoice.setVisibility(View.VISIBLE);
        rcvReturn.setVisibility(View.GONE);
    }

    /**
     * Mirror of sendLLClick that shows only the return list.
     */
    public void returnLLClick(View v) {
        ReturnTV.setTextColor(getResources().getColor(R.color.colorBlack));
        UnderReturnLL.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        SendTV.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        UnderSendLL.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        rcvReturn.setVisibility(View.VISIBLE);
        rcvInvoice.setVisibility(View.GONE);
    }

    /**
     * Each adapter wraps a field list directly, so removing from that list and calling
     * notifyDataSetChanged is enough to refresh the screen. The total label is recomputed as the
     * sum of both lists.
     */
    public void setRecycleView() {
        invAdapter = new ManifestInvoiceAdapter(this, dataList);
        rcvInvoice.setAdapter(invAdapter);
        invAdapter.onCustomItemClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view, int position) {
                // position is the index the adapter reports for the tapped row, used directly as
                // the list index.
                dataList.remove(position);
                invAdapter.notifyDataSetChanged();

                txvSumInvoice.setText("" + (dataList.size() + returnList.size()));
                SendTV.setText("ของส่ง" + " (" + dataList.size() + ")");
            }
        });

        returnAdapter = new ManifestInvoiceAdapter(this, returnList);
        rcvReturn.setAdapter(returnAdapter);
        returnAdapter.onCustomItemClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view, int position) {
                returnList.remove(position);
                returnAdapter.notifyDataSetChanged();

                txvSumInvoice.setText("" + (dataList.size() + returnList.size()));
                ReturnTV.setText("ของคืน" + " (" + returnList.size() + ")");
            }
        });
    }

    // Splits the picked invoices into send and return lists, skipping invoice numbers already present
    public void addManifestInvoice(List<BranchInvoice> dataList) {
        List<BranchInvoice> tempSendList = new ArrayList<>();
        List<BranchInvoice> tempRetList = new ArrayList<>();
        // Each incoming invoice is checked only against the lists as they were before this call,
        // so two entries with the same number in one batch are both added. Example: the send list
        // holds INV1, and the batch is inv1 (send), INV2 (send) and R1 (return); inv1 matches INV1
        // ignoring case and is skipped, so INV2 joins the send list and R1 joins the return list.
        for (BranchInvoice iv : dataList) {
            boolean iHas = false;
            // Any docType other than this send label, compared ignoring case, is treated as a
            // return.
            if (iv.docType.equalsIgnoreCase("ของส่งไป")) {
                for (BranchInvoice sv : this.dataList) {
                    if (iv.invoiceNo.equalsIgnoreCase(sv.invoiceNo)) {
                        iHas = true;
                        break;
                    }
                }
                if (!iHas) {
                    tempSendList.add(iv);
                }
            } else {
                for (BranchInvoice sv : returnList) {
                    if (iv.invoiceNo.equalsIgnoreCase(sv.invoiceNo)) {
                        iHas = true;
                        break;
                    }
                }
                if (!iHas) {
                    tempRetList.add(iv);
                }
            }
        }

        // Appending after the loop keeps the duplicate checks comparing against the earlier
        // contents only.
        this.dataList.addAll(tempSendList);
        this.returnList.addAll(tempRetList);
        invAdapter.notifyDataSetChanged();
        returnAdapter.notifyDataSetChanged();

        // Continuing the example: the send list then has 2 items and the return list 1, so the
        // total label shows 3.
        txvSumInvoice.setText("" + (this.dataList.size() + returnList.size()));
        SendTV.setText("ส่งสินค้า" + " (" + this.dataList.size() + ")");
        ReturnTV.setText("สินค้าคืน" + " (" + returnList.size() + ")");
    }

    public void connectGetManifestCreate() {
        // The loading dialog stays up until the callback runs; both onResponse and onFailure
        // dismiss it.
        loadingDialog.show();

        Call<GetManifestCreate> call = apiService.getManifestCreate();
        call.enqueue(new Callback<GetManifestCreate>() {
            @Override
            public void onResponse(Call<GetManifestCreate> call, Response<GetManifestCreate> response) {
                if (response.isSuccessful()) {
                    GetManifestCreate getManifestCreate = response.body();
                    // Status is compared with "ok" ignoring case; any other status shows the
                    // server's error text and keeps the current pick lists.
                    if (getManifestCreate.status.equalsIgnoreCase("ok")) {
                        // The fields are given new list references; the pickers read the fields
                        // when they are opened, so they pick up the new lists.
                        listHub = getManifestCreate.listHub;
                        listDeliveryType = getManifestCreate.listDeliveryType;
                    } else {
                        errorDialog.show(getManifestCreate.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetManifestCreate> call, Throwable t) {
                errorDialog.show(t.toString());
                loadingDialog.dismiss();
            }
        });
    }

    public void btnDeliveryType(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_delivery_type);
        // Copies the window's current attributes and then widens the dialog to full width while
        // its height wraps its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RecyclerView rcvDeliveryType = (RecyclerView) dialog.findViewById(R.id.rcvDeliveryType);
        rcvDeliveryType.setLayoutManager(new LinearLayoutManager(this));
        rcvDeliveryType.addItemDecoration(new SpacingItemDecoration(5));

        final TextAdapter adapter = new TextAdapter(this, listDeliveryType);
        rcvDeliveryType.setAdapter(adapter);
        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen type is shown on the button and stored in the request body.
                btnDeliveryType.setText(listDeliveryType.get(position));
                reqBody.deliveryType = listDeliveryType.get(position);

                // When the chosen type equals this direct-delivery label, the hub button and hub
                // code are both set to that same text, so btnSave's hub check passes without
                // opening the hub picker. Any other type clears the hub, so a hub has to be chosen
                // again.
                if (reqBody.deliveryType.equalsIgnoreCase("ส่งตรง")) {
                    btnHub.setText(reqBody.deliveryType);
                    reqBody.hub_br_code = reqBody.deliveryType;
                } else {
                    btnHub.setText("");
                    reqBody.hub_br_code = "";
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void btnHub(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_br_code);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RecyclerView rcvBrCode = (RecyclerView) dialog.findViewById(R.id.rcvBrCode);
        rcvBrCode.setLayoutManager(new LinearLayoutManager(this));
        rcvBrCode.addItemDecoration(new SpacingItemDecoration(5));

        // The adapter gets listHub and is narrowed by the search box below.
        final BrCodeAdapter adapter = new BrCodeAdapter(this, listHub);
        rcvBrCode.setAdapter(adapter);
        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The button shows the branch name, while the request stores the branch code.
                btnHub.setText(listHub.get(position).br_name);
                reqBody.hub_br_code = listHub.get(position).br_code;
                dialog.dismiss();
            }
        });

        EditText edtSearchEnter = (EditText) dialog.findViewById(R.id.edtSearchEnter);
        edtSearchEnter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters the list by the whole current text.
                adapter.filter(s.toString());
            }
        });

        dialog.show();
    }

    /**
     * Called only from the positive button of dialogConfirm, after btnSave has filled and checked
     * reqBody.
     */
    private void connectInsertManifestCreate() {
        // Creates a new error dialog on each submit, replacing the one made in onCreate.
        errorDialog = new ErrorDialog(this, false);
        loadingDialog.show();

        Call<DefaultResponse> call = apiService.insertManifestCreate(reqBody);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()) {
                    DefaultResponse dr = response.body();
                    // A response with status ok shows the completion dialog. Any other status, or
                    // an HTTP error, shows the error dialog, and the loading dialog is dismissed
                    // in every case.
                    if (dr.status.equalsIgnoreCase("ok")) {
                        completeDialog.show("บักทึกข้อมูลสำเร็จ");
                    } else {
                        errorDialog.show(dr.error);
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
     * Asks the user to confirm creating the manifest; only the positive button posts it, and the
     * negative button just closes the prompt.
     */
    public void dialogConfirm() {
        AlertDialog.Builder al = new AlertDialog.Builder(this);
        al.setMessage("ยืนยันการสร้างเอกสารเดินรถ");
        al.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                connectInsertManifestCreate();
            }
        });
        al.setNegativeButton("ไม่ใช่", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        al.show();
    }

    public void btnAddInvoice(View view) {
        // Passes mainData on to the picker. Its chosen invoices return through onActivityResult
        // under REQ_MANIFEST_INVOICE.
        Intent addIn = new Intent(getApplicationContext(), BranchInvoiceActivity.class);
        addIn.putExtra("mainData", mainData);
        startActivityForResult(addIn, REQ_MANIFEST_INVOICE);
    }

    public void btnSave(View view) {
        // The request takes the live lists by reference, so any change made before the post
        // completes is also sent.
        reqBody.invoiceList = dataList;
        reqBody.returnList = returnList;

        reqBody.em_code = mainData.employeeCode;
        reqBody.em_name = mainData.employeeName;
        reqBody.em_position = mainData.employeePositionName;
        reqBody.vhc_code = mainData.vhcCode;
        reqBody.br_code = mainData.employeeBrCode;
        reqBody.br_id = mainData.employeeBrID;

        // Validation reads the button labels rather than reqBody, so an empty label means nothing
        // was picked. Delivery type is checked first, so only one error shows at a time.
        String deliveryType = btnDeliveryType.getText().toString();
        String hub = btnHub.getText().toString();

        if (deliveryType.length() == 0) {
            errorDialog.show("กรุณาประเภทการจัดส่ง");
        } else if (hub.length() == 0) {
            errorDialog.show("กรุณาศูนย์ที่จะส่งต่อ");
        } else {
            dialogConfirm();
        }
    }
}
