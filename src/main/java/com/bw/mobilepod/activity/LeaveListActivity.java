/*
 * Lists the leave documents for the vehicle in mainData and opens LeaveCreateActivity in view mode
 * for a tapped row or in create mode from the create button. The list is reloaded on every
 * onResume, so it is fetched again when the user returns from creating a leave. Load failures are
 * only logged, with no dialog shown.
 */
package com.bw.mobilepod.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.ItemClickListener;
import com.bw.mobilepod.adapter.LeaveAdapter;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.response.GetLeaveList;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.Leave;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveListActivity extends AppCompatActivity {

    LoadingDialog loadingDialog;
    ErrorDialog   errorDialog;

    ApiServiceInterface apiService;

    RecyclerView     rcvLeave;
    LeaveAdapter     adapter;
    List<Leave>      listData;

    MainData mainData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_list);

        Intent intent = getIntent();
        // mainData is passed on to LeaveCreateActivity with the leave document code set on its
        // leaveData.
        mainData = (MainData) intent.getSerializableExtra("mainData");

        apiService    = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);
        loadingDialog = new LoadingDialog(this);
        errorDialog   = new ErrorDialog(this);

        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectGetLeaveList();
    }

    public void initUI() {
        rcvLeave = findViewById(R.id.rcvLeave);

        rcvLeave.setLayoutManager(new LinearLayoutManager(this));
        // Adds spacing between rows through SpacingItemDecoration.
        rcvLeave.addItemDecoration(new SpacingItemDecoration(10));
    }

    private void connectGetLeaveList() {
        loadingDialog.show();
        // The list is requested by vhcCode.
        Call<GetLeaveList> call = apiService.getLeaveList(mainData.vhcCode);

        call.enqueue(new Callback<GetLeaveList>() {

            @Override
            public void onResponse(Call<GetLeaveList> call, Response<GetLeaveList> response) {
                if (response.isSuccessful()) {
                    GetLeaveList data = response.body();
                    if (data.status.equalsIgnoreCase("ok")) {
                        listData = data.listLeave;
                        setRecycleView();
                    } else {
                        Log.e("error", "error");
                    }
                } else {
                    // The HTTP status code is used as the log tag.
                    Log.e(""+response.code(), response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetLeaveList> call, Throwable t) {
                // Log error here since request failed
                Log.e("onFailure", "" + t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Builds a new adapter for each load, and the click listener is attached to that new adapter.
     */
    private void setRecycleView() {
        adapter = new LeaveAdapter(this, listData);
        rcvLeave.setAdapter(adapter);

        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the listData of the latest load, and the chosen document
                // code travels to LeaveCreateActivity through mainData.leaveData.
                mainData.leaveData.leaveDocCode = listData.get(position).leaveDocCode;
                toLeaveCreate(LeaveCreateActivity.TYPE_VIEW);
            }
        });
    }

    public void btnLeaveCreate(View view) {
        toLeaveCreate(LeaveCreateActivity.TYPE_CREATE);
    }

    /**
     * Both entry points go through here; editType must be one of LeaveCreateActivity's TYPE
     * constants for that screen to load anything.
     */
    public void toLeaveCreate(String editType) {
        Intent intent = new Intent(this, LeaveCreateActivity.class);
        intent.putExtra("mainData", mainData);
        intent.putExtra("editType", editType);
        startActivity(intent);
    }
}
