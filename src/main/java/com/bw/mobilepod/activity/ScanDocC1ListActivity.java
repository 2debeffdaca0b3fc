/*
 * Shows the scan-document manifests for the vehicle held in MainData and opens ScanDocActivity for
 * the one tapped. onCreate reads MainData from the intent, builds the API service and binds an
 * empty adapter; every onResume calls connectGetManifestList, whose callback replaces the list
 * field and rebuilds the adapter through setRecycleView.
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
import com.bw.mobilepod.adapter.ScanDocC1Adapter;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.response.GetScanDocC1List;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.ScanDocManifest;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanDocC1ListActivity extends AppCompatActivity {

    /**
     * Starts empty so the first setRecycleView in onCreate has a list to bind; each successful
     * response replaces it wholesale rather than appending.
     */
    List<ScanDocManifest> scanDocManifestList = new ArrayList<>();
    RecyclerView rcvScanManifest;
    ScanDocC1Adapter adapter;

    MainData mainData;
    ApiServiceInterface apiService;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_doc_c1_list);

        // Must be supplied by the launching intent under "mainData", since connectGetManifestList
        // reads its vhcCode.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");
        loadingDialog = new LoadingDialog(this);
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);

        initUI();
        // Binds the empty list at once so the RecyclerView has an adapter before the server
        // answers.
        setRecycleView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on resume refreshes the list every time the user comes back, for example from
        // ScanDocActivity.
        connectGetManifestList();
    }

    public void initUI() {
        rcvScanManifest = (RecyclerView) findViewById(R.id.rcvScanManifest);
        rcvScanManifest.setLayoutManager(new LinearLayoutManager(this));
    }

    public void connectGetManifestList() {
        loadingDialog.show();

        Call<GetScanDocC1List> call = apiService.getScanDocC1List(mainData.vhcCode);
        call.enqueue(new Callback<GetScanDocC1List>() {
            @Override
            public void onResponse(Call<GetScanDocC1List> call, Response<GetScanDocC1List> response) {
                if (response.isSuccessful()) {
                    GetScanDocC1List respBody = response.body();
                    // Status is compared ignoring case; any other status only logs the error and
                    // leaves the previously shown list in place.
                    if (respBody.status.equalsIgnoreCase("ok")) {
                        scanDocManifestList = respBody.manifestList;
                        // A new adapter is built instead of notifying the old one, because the
                        // field now points to a different list object.
                        setRecycleView();
                    } else {
                        Log.e("error", respBody.error);
                    }
                } else {
                    Log.e("" + response.code(), response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetScanDocC1List> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    public void setRecycleView() {
        adapter = new ScanDocC1Adapter(this, scanDocManifestList);
        rcvScanManifest.setAdapter(adapter);
        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getApplicationContext(), ScanDocActivity.class);
                // The listener reads the field at click time; setRecycleView runs right after each
                // reassignment, so the position indexes the same list the adapter shows.
                intent.putExtra("ScanDocManifest", scanDocManifestList.get(position));
                intent.putExtra("req_type", "MANIFEST");
                startActivity(intent);
            }
        });
    }
}
