/*
 * Shows the invoices of the employee's branch as a selectable list and returns the chosen ones to
 * the calling screen. onCreate loads the invoices and province names; on success dataList and
 * listProvince are replaced and setRecycleView builds the adapter and hooks the search field.
 * Selection lives in the isSelected flag of each BranchInvoice in dataList: row taps toggle one
 * flag and the select and unselect buttons set all of them. A province picker writes a province
 * name into the search field, which filters the list through the same watcher. Submitting clears
 * the search, collects the flagged invoices and returns them with RESULT_OK.
 */
package com.bw.mobilepod.activity;

import android.app.Dialog;
import android.content.Intent;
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

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.BranchInvoiceAdapter;
import com.bw.mobilepod.adapter.ItemClickListener;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.adapter.TextAdapter;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.response.GetBrInvoiceList;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.CompleteDialog;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.BranchInvoice;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BranchInvoiceActivity extends AppCompatActivity {

    // UI
    RecyclerView rcvInvoice;
    EditText edtSearchEnter;

    // Adapter
    BranchInvoiceAdapter invAdapter;

    // Data
    MainData mainData;
    /**
     * Extra key for the result; the caller reads an ArrayList of BranchInvoice under it.
     */
    public static final String RETURN_LIST_MANIFEST_INVOICE = "RETURN_LIST_MANIFEST_INVOICE";
    /**
     * Replaced by the server's list on a successful load; the isSelected flags on these objects
     * are the whole selection state.
     */
    List<BranchInvoice> dataList = new ArrayList<>();
    /**
     * Province names for the picker; stays empty until the load succeeds.
     */
    List<String> listProvince = new ArrayList<>();


    // dialog
    CompleteDialog completeDialog;
    LoadingDialog loadingDialog;
    ErrorDialog errorDialog;

    // api
    ApiServiceInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_invoice);

        // The caller must put a MainData under the key "mainData"; its employeeBrCode selects the
        // invoices.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");
        completeDialog = new CompleteDialog(this,true,true);
        loadingDialog = new LoadingDialog(this);
        errorDialog = new ErrorDialog(this);

        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        initUI();

        connectGetInvoiceList();

    }

    public void initUI(){
        rcvInvoice = (RecyclerView)findViewById(R.id.rcvInvoice);
        rcvInvoice.setLayoutManager(new LinearLayoutManager(this));
        edtSearchEnter = (EditText)findViewById(R.id.edtSearchEnter);

    }

    /**
     * Runs from the success path of connectGetInvoiceList, binding the adapter to the newly loaded
     * dataList.
     */
    public void setRecycleView(){
        invAdapter = new BranchInvoiceAdapter(this, dataList);
        rcvInvoice.setAdapter(invAdapter);

        invAdapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the flag on the dataList item at the adapter position, then redraws all
                // rows to show the new state.
                dataList.get(position).isSelected = !dataList.get(position).isSelected;
                invAdapter.notifyDataSetChanged();
            }
        });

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
                // Keeps the cursor at the end of the text, for example after a province name is
                // set from the picker.
                edtSearchEnter.setSelection(s.toString().length());
                //after the change calling the method and passing the search input
                invAdapter.filter(s.toString());

            }
        });
    }


    public void connectGetInvoiceList(){
        loadingDialog.show();
        // Requests the invoices and provinces for the employee's branch code.
        apiService.getBrInvoiceList(mainData.employeeBrCode).enqueue(new Callback<GetBrInvoiceList>() {
            @Override
            public void onResponse(Call<GetBrInvoiceList> call, Response<GetBrInvoiceList> response) {
                if(response.isSuccessful()){

                    GetBrInvoiceList getData = response.body();

                    // On any failure the error is logged and shown. dataList stays empty, and the
                    // adapter and search watcher are not set up.
                    if(getData.status.equalsIgnoreCase("ok")){
                        dataList = getData.listInvoice;
                        listProvince = getData.listProvince;
                        setRecycleView();
                    }else{
                        Log.e("error",getData.error);
                        errorDialog.show(getData.error);
                    }

                }else{
                    // The HTTP status code is used as the log tag.
                    Log.e(response.code()+"",response.message());
                    errorDialog.show(response.message());

                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetBrInvoiceList> call, Throwable t) {
                Log.e("onFailure",""+t.getMessage());
                errorDialog.show(t.toString());
                loadingDialog.dismiss();

            }
        });
    }

    /**
     * Sets the flag on every item in dataList, whatever the search currently shows.
     */
    public void selectUnSelectAll(boolean bool){
        for(BranchInvoice tmpData : dataList){
            tmpData.isSelected = bool;
        }
        // no adapter yet while the list is loading or after it failed to load
        if(invAdapter != null){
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
     * Clears the search first, which through the watcher calls the filter with empty text, then
     * collects flagged items in dataList order; the result is empty when nothing is selected.
     */
    private List<BranchInvoice> getSelectedList(){
        edtSearchEnter.setText("");
        List<BranchInvoice> selectedList = new ArrayList<>();
        for(BranchInvoice tmpData : dataList){
            if(tmpData.isSelected){
                selectedList.add(tmpData);
            }
        }
        return selectedList;
    }

    /**
     * Opens a province picker over listProvince; tapping a name puts it into the invoice search
     * field, whose watcher then filters the invoices by it.
     */
    public void btnProvince(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_province);
        dialog.setTitle("เลือกจังหวัด");

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        RecyclerView rcvProvince = (RecyclerView) dialog.findViewById(R.id.rcvProvince);
        rcvProvince.setLayoutManager(new LinearLayoutManager(this));
        rcvProvince.addItemDecoration(new SpacingItemDecoration(5));
        final TextAdapter adapter = new TextAdapter(this, listProvince);
        rcvProvince.setAdapter(adapter);

        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is read from listProvince itself.
                edtSearchEnter.setText(listProvince.get(position));
                dialog.dismiss();
            }
        });

        // The dialog's own search field, looked up in the dialog though it shares its id with the
        // activity's field, so typing here filters only the province list.
        EditText edtSearchProvince = (EditText) dialog.findViewById(R.id.edtSearchEnter);
        //set textWatcher each time when changing text
        edtSearchProvince.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //after the change calling the method and passing the search input
                adapter.filter(s.toString());

            }
        });

        dialog.show();
    }

    /**
     * Returns RESULT_OK even when no invoice is selected; the cast holds because getSelectedList
     * builds an ArrayList.
     */
    public void btnSubmit(View view) {
        Intent mIntent = new Intent();
        mIntent.putExtra(RETURN_LIST_MANIFEST_INVOICE, (ArrayList<BranchInvoice>)getSelectedList());
        setResult(RESULT_OK, mIntent);

        finish();
    }
}
