/*
 * Lists the invoices for the vehicle and branch carried in the intent's MainData, lets the user
 * tick them, and sends the ticked ones to the server as returned. onCreate builds the dialogs and
 * the Retrofit service, then connectGetInvoiceList loads dataList and listProvince. Only on a good
 * response does setRecycleView attach the adapter and the search watcher. The search box is
 * shared: typing filters the adapter, and picking a province in btnProvince writes the name into
 * it. btnSubmit counts the ticked invoices, dialogConfirm asks again, and
 * connectUpdateReturnInvoice posts them with the employee name.
 */
package com.bw.mobilepod.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.ItemClickListener;
import com.bw.mobilepod.adapter.ReturnInvoiceAdapter;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.adapter.TextAdapter;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqUpdateReturnInvoice;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetReturnInvoiceList;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.ReturnInvoice;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReturnInvoiceActivity extends AppCompatActivity {

    MainData mainData;
    ApiServiceInterface apiService;
    LoadingDialog loadingDialog;
    CompleteDialog completeDialog;
    ErrorDialog errorDialog;

    RecyclerView rcvInvoice;
    EditText edtSearchEnter;
    /**
     * Replaced wholesale by the server's list on a successful load, and the adapter is then
     * created around that list, so each item's isSelected flag is the one record of what is
     * ticked.
     */
    List<ReturnInvoice> dataList = new ArrayList<>();
    /**
     * Province names from the same response, shown by btnProvince; empty until the load succeeds.
     */
    List<String> listProvince = new ArrayList<>();

    ReturnInvoiceAdapter invAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_invoice);

        // MainData must be in the intent: its vhcCode and employeeBrCode drive the load, and
        // employeeName goes into the update request.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");
        completeDialog = new CompleteDialog(this,
                true, true);
        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this);
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);
        initUI();
        connectGetInvoiceList();
    }

    public void initUI() {
        rcvInvoice = findViewById(R.id.rcvInvoice);
        rcvInvoice.setLayoutManager(new LinearLayoutManager(this));

        edtSearchEnter = findViewById(R.id.edtSearchEnter);
    }

    /**
     * Called once per successful load, after dataList has been replaced, so the adapter wraps the
     * loaded list and the search watcher is added only then.
     */
    public void setRecycleView() {
        invAdapter = new ReturnInvoiceAdapter(this, dataList);
        rcvInvoice.setAdapter(invAdapter);

        invAdapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the flag on the model object itself, and a full refresh redraws the row's
                // ticked state.
                dataList.get(position).isSelected = !dataList.get(position).isSelected;
                invAdapter.notifyDataSetChanged();
            }
        });

        edtSearchEnter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end of the text, also when the text is set from code by
                // the province picker or cleared by getSelectedList.
                edtSearchEnter.setSelection(s.toString().length());
                // Every change, typed or set from code, re-filters the adapter with the whole
                // current text.
                invAdapter.filter(s.toString());
            }
        });
    }

    public void connectGetInvoiceList() {
        loadingDialog.show();
        Call<GetReturnInvoiceList> call = apiService.getReturnInvoiceList(mainData.vhcCode, mainData.employeeBrCode);
        call.enqueue(new Callback<GetReturnInvoiceList>() {
            @Override
            public void onResponse(Call<GetReturnInvoiceList> call, Response<GetReturnInvoiceList> response) {
                if (response.isSuccessful()) {
                    GetReturnInvoiceList data = response.body();
                    // A 2xx reply can still carry a failure: a status other than "ok" (in any
                    // case) shows the server's error text instead.
                    if (data.status.equalsIgnoreCase("ok")) {
                        dataList = data.listInvoice;
                        listProvince = data.listProvince;
                        setRecycleView();
                    } else {
                        Log.e("error", data.error);
                        errorDialog.show(data.error);
                    }
                } else {
                    // A non-2xx reply is logged with its HTTP status code as the tag, and its
                    // status message is shown.
                    Log.e("" + response.code(), response.message());
                    errorDialog.show(response.message());
                }
                // The loading dialog closes on every response path. Load errors are logged and
                // shown, and the list stays empty with no adapter set.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetReturnInvoiceList> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                errorDialog.show(t.toString());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Sets every loaded invoice, including ones hidden by the current search, because it walks
     * dataList rather than the adapter.
     */
    public void selectUnSelectAll(boolean isSelect) {
        for (ReturnInvoice data : dataList) {
            data.isSelected = isSelect;
        }
        // no adapter yet while the list is loading or after it failed to load
        if (invAdapter != null) {
            invAdapter.notifyDataSetChanged();
        }
    }

    public void btnUnSelectAll(View view) {
        selectUnSelectAll(false);
    }

    public void btnSelectAll(View view) {
        selectUnSelectAll(true);
    }

    /**
     * Clears the search box first, which through the watcher re-filters the adapter with an empty
     * string. The count comes from dataList, so ticked invoices hidden by the filter are included:
     * 3 ticked out of 20 gives a list of 3 whatever the filter showed.
     */
    private List<ReturnInvoice> getSelectedList() {
        edtSearchEnter.setText("");
        List<ReturnInvoice> list = new ArrayList<>();
        for (ReturnInvoice data : dataList) {
            if (data.isSelected)
                list.add(data);
        }
        return list;
    }

    public void btnProvince(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_province);
        dialog.setTitle("เลือกจังหวัด");

        // Copies the dialog window's attributes and widens it to the full screen width, with the
        // height wrapping the list.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final RecyclerView rcvProvince = dialog.findViewById(R.id.rcvProvince);
        rcvProvince.setLayoutManager(new LinearLayoutManager(this));
        rcvProvince.addItemDecoration(new SpacingItemDecoration(5));

        final TextAdapter adapter = new TextAdapter(this, listProvince);
        rcvProvince.setAdapter(adapter);

        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Writing the province into the main search box fires its watcher, so the invoice
                // list is filtered by that name once the dialog closes.
                edtSearchEnter.setText(listProvince.get(position));
                dialog.dismiss();
            }
        });

        // The dialog layout reuses the id edtSearchEnter, but this lookup runs on the dialog, so
        // it finds the dialog's own box and filters only the province list.
        final EditText edtSearchProvince = dialog.findViewById(R.id.edtSearchEnter);
        edtSearchProvince.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });
        dialog.show();
    }

    public void dialogConfirm() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        // The message shows how many invoices are ticked; building it also clears the search box,
        // as a side effect of getSelectedList.
        ad.setMessage("ยืนยันการคืนบิล\nจำนวน : " + getSelectedList().size() + " บิล");
        ad.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                connectUpdateReturnInvoice();
            }
        });

        ad.setNegativeButton("ไม่ใช่", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    private void connectUpdateReturnInvoice() {
        // A new ErrorDialog, built with false as its second argument, replaces the one from
        // onCreate for this update's errors.
        errorDialog = new ErrorDialog(this, false);
        loadingDialog.show();

        ReqUpdateReturnInvoice request =
                new ReqUpdateReturnInvoice(mainData.employeeName, getSelectedList());
        Call<DefaultResponse> call = apiService.updateReturnInvoice(request);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()) {
                    DefaultResponse data = response.body();
                    if (data.status.equalsIgnoreCase("ok")) {
                        completeDialog.show("บักทึกข้อมูลสำเร็จ");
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

    public void btnSubmit(View view) {
        // Nothing is sent when no invoice is ticked; a short toast asks the user to pick some
        // instead.
        if (getSelectedList().size() > 0) {
            dialogConfirm();
        } else {
            Toast.makeText(this, "กรุณาเลือกบิลที่ต้องการคืน", Toast.LENGTH_SHORT).show();
        }
    }

}
