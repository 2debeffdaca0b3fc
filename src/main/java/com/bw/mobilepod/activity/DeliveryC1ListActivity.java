/*
 * Shows the delivery manifests for the current vehicle in two tabs, waiting and history, each
 * backed by its own RecyclerView and DeliveryC1Adapter. onCreate attaches adapters over empty
 * lists, and onResume fetches the lists again each time the screen returns to the foreground,
 * replacing both lists and rebuilding the adapters. Tapping a row stores that manifest on the
 * shared MainData and opens DeliveryDetailActivity: in CREATE mode from the waiting tab and in
 * VIEW mode from history. sendLLClick and returnLLClick only restyle the tab headers and swap
 * which list container is visible.
 */
package com.bw.mobilepod.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.DeliveryC1Adapter;
import com.bw.mobilepod.adapter.ItemClickListener;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.response.GetDeliveryC1List;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.ManifestData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliveryC1ListActivity extends AppCompatActivity {
    /**
     * Passed as the "reqType" extra so the detail screen knows whether the manifest is waiting
     * (CREATE) or already in history (VIEW).
     */
    public static final String CREATE_TYPE = "CREATE";
    public static final String VIEW_TYPE = "VIEW";

    ApiServiceInterface apiService;
    LoadingDialog loadingDialog;
    MainData mainData;

    RecyclerView rcvManifestWait;
    RecyclerView rcvManifestHistory;

    TextView SendTV;
    TextView ReturnTV;
    LinearLayout UnderSendLL;
    LinearLayout UnderReturnLL;

    LinearLayout lnlWait;
    LinearLayout lnlHistory;

    /**
     * Starting empty lets the adapters be attached before the first response arrives. The callback
     * later replaces these references instead of changing the lists in place.
     */
    List<ManifestData> waitDataList = new ArrayList<>();
    List<ManifestData> historyDataList = new ArrayList<>();

    DeliveryC1Adapter adapterWait;
    DeliveryC1Adapter adapterHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_c1_list);
        mainData = (MainData) getIntent().getSerializableExtra("mainData");
        loadingDialog = new LoadingDialog(this);
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);
        initUI();
        setRecycleViewWait();
        setRecycleViewHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means that coming back from the detail screen
        // reloads both lists.
        connectGetManifestList();
    }

    public void initUI() {
        SendTV = (TextView) findViewById(R.id.txvSend);
        ReturnTV = (TextView) findViewById(R.id.txvReturn);
        UnderSendLL = (LinearLayout) findViewById(R.id.lnlUnderSend);
        UnderReturnLL = (LinearLayout) findViewById(R.id.lnlUnderReturn);
        lnlWait = (LinearLayout) findViewById(R.id.lnlWait);
        lnlHistory = (LinearLayout) findViewById(R.id.lnlHistory);
        rcvManifestWait = (RecyclerView) findViewById(R.id.rcvManifestWait);
        rcvManifestWait.setLayoutManager(new LinearLayoutManager(this));
        rcvManifestHistory = (RecyclerView) findViewById(R.id.rcvManifestHistory);
        rcvManifestHistory.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The click listener reads waitDataList when the click happens, not the list the adapter got.
     * Because this method runs again each time the field is reassigned, the clicked position
     * always indexes the same list the adapter shows.
     */
    public void setRecycleViewWait() {
        adapterWait = new DeliveryC1Adapter(this, waitDataList);
        rcvManifestWait.setAdapter(adapterWait);
        adapterWait.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen manifest travels inside mainData, which toDeliveryDetail puts into
                // the intent.
                mainData.delivery_detail_manifest = waitDataList.get(position);
                toDeliveryDetail(CREATE_TYPE);
            }
        });
    }

    public void setRecycleViewHistory() {
        adapterHistory = new DeliveryC1Adapter(this, historyDataList);
        rcvManifestHistory.setAdapter(adapterHistory);
        adapterHistory.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mainData.delivery_detail_manifest = historyDataList.get(position);
                toDeliveryDetail(VIEW_TYPE);
            }
        });
    }

    public void toDeliveryDetail(String reqType) {
        Intent i = new Intent(getApplicationContext(), DeliveryDetailActivity.class);
        i.putExtra("mainData", mainData);
        i.putExtra("reqType", reqType);
        startActivity(i);
    }

    public void connectGetManifestList() {
        loadingDialog.show();
        // The lists are looked up by the vehicle code held in mainData.
        Call<GetDeliveryC1List> call = apiService.getDeliveryC1List(mainData.vhcCode);
        call.enqueue(new Callback<GetDeliveryC1List>() {
            @Override
            public void onResponse(Call<GetDeliveryC1List> call, Response<GetDeliveryC1List> response) {
                if (response.isSuccessful()) {
                    GetDeliveryC1List res = response.body();
                    if (res.status.equalsIgnoreCase("ok")) {
                        // Both references are swapped and new adapters are built, so the listeners
                        // index the fresh lists.
                        waitDataList = res.wait_manifest_list;
                        historyDataList = res.history_manifest_list;
                        setRecycleViewWait();
                        setRecycleViewHistory();
                    } else {
                        // Failures are only logged, with no dialog. The lists already shown stay
                        // as they were until a later successful fetch.
                        Log.e("error", res.error);
                    }
                } else {
                    Log.e("" + response.code(), response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetDeliveryC1List> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The tapped tab gets black text and an accent underline, the other gets dark grey text and a
     * white underline, and only the waiting container stays visible.
     */
    public void sendLLClick(View view) {
        SendTV.setTextColor(getResources().getColor(R.color.colorBlack));
        UnderSendLL.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        ReturnTV.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        UnderReturnLL.setBackgroundColor(Color.WHITE);
        lnlWait.setVisibility(View.VISIBLE);
        lnlHistory.setVisibility(View.GONE);
    }

    /**
     * The mirror image of sendLLClick: the history tab is highlighted and only the history
     * container is shown.
     */
    public void returnLLClick(View view) {
        ReturnTV.setTextColor(getResources().getColor(R.color.colorBlack));
        UnderReturnLL.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        SendTV.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        UnderSendLL.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        lnlHistory.setVisibility(View.VISIBLE);
        lnlWait.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manifest_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // There is no break, so after onBackPressed control falls through to the superclass
            // call below.
            case R.id.back:
                super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



}
