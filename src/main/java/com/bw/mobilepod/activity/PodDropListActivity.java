/*
 * Lists the delivery drops of one C1 document for the vehicle in mainData and sends the driver to
 * the next screen for the drop they tap. On resume it either reloads drops for the C1 doc code
 * already set in mainData or asks the server for the vehicle's C1 list. It picks that list's only
 * entry itself, or shows a chooser when there are several. conDbGetDrop starts a DropAcGetDropData
 * task, and getDropFromDB takes drop results as parallel arrays, orders them, shows them, sends a
 * job-accept update and fetches the before-delivery fields. If any fields come back, a form that
 * can't be cancelled must be saved, and while it is open isBeforeDeliveryOpen stops onResume from
 * reloading.
 */
package com.bw.mobilepod.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.DeliveryDetailAdapter;
import com.bw.mobilepod.adapter.ItemClickListener;
import com.bw.mobilepod.adapter.PodDropAdapter;
import com.bw.mobilepod.adapter.PodDropC1Adapter;
import com.bw.mobilepod.adapter.SpacingItemDecoration;
import com.bw.mobilepod.api.ApiClient;
import com.bw.mobilepod.api.ApiServiceInterface;
import com.bw.mobilepod.api.DropAcGetDropData;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.api.request.ReqInsertDeliveryDetail;
import com.bw.mobilepod.api.request.ReqUpdateBookingJobAccept;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetDeliveryDetailData;
import com.bw.mobilepod.api.response.GetPodC1List;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.ErrorDialog;
import com.bw.mobilepod.helper.LoadingDialog;
import com.bw.mobilepod.model.DeliveryDetail;
import com.bw.mobilepod.model.Drop;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PodDropListActivity extends AppCompatActivity {
    /** Variables **/
    MainData mainData;
    /**
     * Built in onCreate against Server_Address.server_service; every Retrofit call in this
     * activity goes through this one instance.
     */
    ApiServiceInterface apiService;
    LoadingDialog loadingDialog;
    /**
     * Replaced in connectUpdateBookingJobAccept by an instance built with a false flag, so any
     * later use gets that replacement.
     */
    ErrorDialog errorDialog;
    /**
     * Raw C1 entries from the server, each parsed as doc code before the first slash and deliver
     * type as the first word after it; the single-entry path and the chooser parse them the same
     * way.
     */
    List<String> c1List;
    /**
     * Before-delivery fields for the current C1; the form's adapter, the save check and the insert
     * request all read this same list.
     */
    List<DeliveryDetail> dataList;

    /**
     * Drops in display order: unfinished express, unfinished normal, finished express, finished
     * normal; rebuilt from scratch on every load.
     */
    ArrayList<Drop> dropList;
    /**
     * Holds whichever alert was shown last; each of the three alert methods overwrites it.
     */
    AlertDialog myAlertDialog;
    /** Components **/
    EditText seaET;
    TextView plateTV, plateProvTV, sumDropTV, sumSendingDropTV;
    RecyclerView rcvDrop;
    PodDropAdapter adapter;
    /**
     * isSearchWatched stops a second TextWatcher being added; isBeforeDeliveryOpen is true from
     * showing the form until a valid save.
     */
    boolean isSearchWatched, isBeforeDeliveryOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod_drop_list);
        // Every caller must pass MainData under the "mainData" key; initUI and onResume read its
        // fields directly.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");

        loadingDialog = new LoadingDialog(PodDropListActivity.this);
        errorDialog = new ErrorDialog(PodDropListActivity.this);
        apiService = ApiClient.getClient(Server_Address.server_service).create(ApiServiceInterface.class);
        // Views must be bound here because onResume, which runs next, can lead to getDropFromDB
        // writing to the summary TextViews.
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, but nothing reloads while the before-delivery form is open.
        // Once a C1 doc code is set, returning to this screen reloads the drops for that code
        // instead of asking for a C1 again.
        if(isBeforeDeliveryOpen) {
            return;
        }
        // A non-empty doc code means a C1 was chosen earlier, for example before the refresh menu
        // item or a return from another screen.
        if(mainData.c1Doccode.length() > 0) {
            conDbGetDrop();
        } else {
            connectGetPodC1List();
        }
    }

    public void initUI() {
        seaET = (EditText) findViewById(R.id.searchET);

        plateTV = (TextView) findViewById(R.id.plateTV);
        plateProvTV = (TextView) findViewById(R.id.plateProvTV);

        sumDropTV = (TextView) findViewById(R.id.sumDropTV);
        sumSendingDropTV = (TextView) findViewById(R.id.sumSendingDrop);

        plateTV.setText(mainData.vhcPlate);
        plateProvTV.setText(mainData.vhcPlateProvince);

        rcvDrop = (RecyclerView) findViewById(R.id.rcvDrop);
        rcvDrop.setLayoutManager(new LinearLayoutManager(this));
        rcvDrop.addItemDecoration(new SpacingItemDecoration(10));
    }

    public void connectGetPodC1List() {
        loadingDialog.show();
        Callback<GetPodC1List> callback = new Callback<GetPodC1List>() {
            @Override
            public void onResponse(Call<GetPodC1List> call, Response<GetPodC1List> response) {
                if(response.isSuccessful()) {
                    GetPodC1List body = response.body();
                    if(body.status.equalsIgnoreCase("ok")) {
                        c1List = body.c1List;
                        // An empty list shows nothing and loads no drops; the loading dialog is
                        // still dismissed below.
                        if(c1List.size() > 0) {
                            if(c1List.size() == 1) {
                                //ถ้ามีค่าแค่ตัวเดียว
                                String fullC1 = c1List.get(0);
                                // Each entry must contain a slash. For "A1/B2 C3", the doc code is
                                // "A1", split[1] is "B2 C3" and the deliver type is "B2".
                                String[] split = fullC1.split("/");
                                mainData.c1Doccode = split[0];

                                String tempDeliType = split[1];
                                mainData.c1DeliverType = tempDeliType.split(" ")[0];

                                conDbGetDrop();
                            } else {
                                // มีงานมากกว่า 1 ต้องให้เลือก
                                dialogPodC1();
                            }
                        }
                    } else {
                        // A non-ok status shows the alert from errorStatusFail.
                        errorStatusFail();
                    }
                } else {
                    Log.e(response.code() + "", response.message());
                }
                // Runs after conDbGetDrop or dialogPodC1 has been started, so with several entries
                // the chooser is already on screen.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetPodC1List> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                loadingDialog.dismiss();
            }
        };
        // The C1 list is looked up by vehicle code alone.
        apiService.getPodC1List(mainData.vhcCode).enqueue(callback);
    }

    private void dialogPodC1() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pod_drop_c1);
        dialog.setTitle("เลือกเอกสาร C1");
        // The chooser can't be dismissed by back or an outside touch; tapping an entry is the only
        // way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // Attributes are copied from the window first so that only width and height change, then
        // stretched to the full screen width.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RecyclerView rcvC1 = (RecyclerView) dialog.findViewById(R.id.rcvPodC1);
        rcvC1.setLayoutManager(new LinearLayoutManager(this));
        rcvC1.addItemDecoration(new SpacingItemDecoration(5));

        PodDropC1Adapter c1Adapter = new PodDropC1Adapter(this, c1List);
        rcvC1.setAdapter(c1Adapter);

        c1Adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same parse as the single-entry case, so a chosen entry sets both doc code and
                // deliver type before drops load.
                dialog.dismiss();
                String fullC1 = c1List.get(position);
                String[] split = fullC1.split("/");
                mainData.c1Doccode = split[0];

                String tempDeliType = split[1];
                mainData.c1DeliverType = tempDeliType.split(" ")[0];

                conDbGetDrop();
            }
        });

        dialog.show();
    }

    public void conDbGetDrop() {
        // Runs asynchronously with the C1 doc code, deliver type and employee name from mainData.
        new DropAcGetDropData(PodDropListActivity.this, Server_Address.get_drop,
                mainData.c1Doccode, mainData.c1DeliverType, mainData.employeeName).execute();
    }

    public void getDropFromDB(String[] cus_Localname, String[] geo_Add, String[] geo_Sub, String[] geo_Dis,
                                       String[] geo_Prv, String[] c1_Doccode, String[] sum_AllInv, String[] sum_Status2, String[] br_code,
                                       String[] sum_Express, String[] remark1,String[] remark2,String[] remark3) {
        // The arrays are read by the same index, so every array must be at least as long as
        // cus_Localname.
        dropList = new ArrayList<>();
        // The arrays are parallel and indexed together up to cus_Localname.length, so every other
        // array must be at least that long.
        for(int i = 0; i < cus_Localname.length; i++) {
            Drop drop = new Drop(c1_Doccode[i], cus_Localname[i], geo_Add[i], geo_Sub[i], geo_Dis[i],
                    geo_Prv[i], sum_Status2[i], sum_AllInv[i], br_code[i],sum_Express[i], remark1[i],
                    remark2[i], remark3[i]);
            dropList.add(drop);
        }

        ArrayList<Drop> tempSendingExpressList = new ArrayList<>();
        ArrayList<Drop> tempCompleteList = new ArrayList<>();
        ArrayList<Drop> tempSendingList = new ArrayList<>();
        ArrayList<Drop> tempCompleteExpressList = new ArrayList<>();

        //เพิ่มข้อูลเข้า Array List

        int i = 0, countDrop = 0;
        // A drop is complete when sum_AllInv equals sum_Status2 as strings, and express when
        // sum_Express isn't "0". For example "5","5","2" is complete express, and "5","3","0" is
        // unfinished normal and adds one to countDrop.
        for (; i < dropList.size(); i++) {
            if(!dropList.get(i).sum_Express.equalsIgnoreCase("0") &&
                    TextUtils.equals(dropList.get(i).sum_AllInv, dropList.get(i).sum_Status2)) {
                tempCompleteExpressList.add(dropList.get(i));
            } else if (TextUtils.equals(dropList.get(i).sum_AllInv, dropList.get(i).sum_Status2)) {
                tempCompleteList.add(dropList.get(i));
            } else {
                if(!dropList.get(i).sum_Express.equalsIgnoreCase("0")) {
                    tempSendingExpressList.add(dropList.get(i));
                } else {
                    tempSendingList.add(dropList.get(i));
                }
                // countDrop counts only unfinished drops, express or not.
                countDrop++;
            }
        }

        // The unfinished express list becomes the base, so those drops come first and the others
        // are appended in fixed order.
        dropList = tempSendingExpressList;
        dropList.addAll(tempSendingList);
        dropList.addAll(tempCompleteExpressList);
        dropList.addAll(tempCompleteList);

        // The total includes completed drops; the second counter shows only the unfinished ones.
        sumDropTV.setText(dropList.size()+"");
        sumSendingDropTV.setText(countDrop+"");

        listShow();
        // Both calls use the current mainData.c1Doccode and run at the same time as the list is
        // shown; the form only appears once the second call answers.
        connectUpdateBookingJobAccept();
        connectGetDeliveryDetailData();
    }

    public void listShow() {
        // Each load makes a new adapter; the watcher reads the adapter field, so it always filters
        // the newest one.
        adapter = new PodDropAdapter(this, dropList);
        rcvDrop.setAdapter(adapter);

        adapter.onItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Drop drop = dropList.get(position);
                // Copies the tapped drop's C1, branch and customer address into mainData, which is
                // passed on to the next screen.
                mainData.c1Doccode = drop.c1_Doccode;
                mainData.brCode = drop.br_code;
                mainData.recDataFromBill.cus_Localname = drop.cus_Localname;
                mainData.recDataFromBill.geo_Add = drop.geo_Add;
                mainData.recDataFromBill.geo_Subdist = drop.geo_Sub;
                mainData.recDataFromBill.geo_Dist = drop.geo_Dis;
                mainData.recDataFromBill.geo_Prov = drop.geo_Prv;

                // Clearing the text fires the existing watcher with an empty filter; the seaET
                // call after it does nothing once the watcher is installed.
                seaET.setText("");
                seaET();
                // A drop whose sum_Status2 is "0" goes to check-in/out, any other drop to the
                // invoice list; finish then removes this screen from the back stack.
                if(drop.sum_Status2.equalsIgnoreCase("0")) {
                    Intent intent = new Intent(getApplicationContext(), PodCustChkInOutActivity.class);
                    intent.putExtra("mainData", mainData);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), PodInvoiceListActivity.class);
                    intent.putExtra("mainData", mainData);
                    startActivity(intent);
                }
                finish();
            }
        });
        // Installs the watcher on the first load only.
        seaET();
    }

    public void seaET() {
        // One watcher is enough: it filters through whichever adapter is current.
        if(isSearchWatched) {
            return;
        }
        isSearchWatched = true;
        seaET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Search text is lowercased with the device locale before being passed to the
                // adapter's filter.
                String text =  seaET.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });
    }

    private void connectUpdateBookingJobAccept() {
        // Swaps the activity-wide errorDialog for this instance before the request is sent.
        errorDialog = new ErrorDialog(PodDropListActivity.this, false);
        ReqUpdateBookingJobAccept request = new ReqUpdateBookingJobAccept(mainData.vhcCode, mainData.c1Doccode);

        Callback<DefaultResponse> callback = new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.isSuccessful()) {
                    DefaultResponse body = response.body();
                    // Unlike the other calls here, failures of this update are shown to the user
                    // instead of only logged.
                    if (!body.status.equalsIgnoreCase("ok")) {
                        errorDialog.show(body.error);
                    }
                } else {
                    errorDialog.show(response.message());
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                errorDialog.show(t.toString());
            }
        };
        apiService.updateBookingJobAccept(request).enqueue(callback);
    }

    public void connectGetDeliveryDetailData() {
        loadingDialog.show();
        Callback<GetDeliveryDetailData> callback = new Callback<GetDeliveryDetailData>() {
            @Override
            public void onResponse(Call<GetDeliveryDetailData> call, Response<GetDeliveryDetailData> response) {
                if (response.isSuccessful()) {
                    GetDeliveryDetailData body = response.body();
                    if (body.status.equalsIgnoreCase("ok")) {
                        dataList = body.delivery_detail_list;
                        // An empty list opens no form, so isBeforeDeliveryOpen stays false and
                        // later resumes reload normally.
                        if(dataList.size() > 0) {
                            dialogBeforeDeliveryDetail();
                        }
                    } else {
                        Log.e("error", "error");
                    }
                } else {
                    Log.e(response.code() + "", response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetDeliveryDetailData> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                loadingDialog.dismiss();
            }
        };
        // The mode strings "CREATE" and "BEFORE_DELIVERY" match the ones given to the form adapter
        // and the insert request.
        apiService.getDeliveryDetailData(mainData.c1Doccode, mainData.vhcCode, "CREATE", "BEFORE_DELIVERY").enqueue(callback);
    }

    public void dialogBeforeDeliveryDetail() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_before_delivery_detail);
        dialog.setTitle("กรอกข้อมูลก่อนจัดส่ง");
        // Back and outside touches can't close the form; only a Save that passes the check does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView txvBeforeTitle = (TextView) dialog.findViewById(R.id.txvBeforeTitle);
        txvBeforeTitle.setText("เริ่มจัดส่ง C1 : " + mainData.c1Doccode);

        RecyclerView rcvDeliDetail = (RecyclerView) dialog.findViewById(R.id.rcvDeliveryDetail);
        rcvDeliDetail.setLayoutManager(new LinearLayoutManager(this));

        DeliveryDetailAdapter ddAdapter = new DeliveryDetailAdapter(this, dataList,
                "CREATE", "BEFORE_DELIVERY");
        rcvDeliDetail.setAdapter(ddAdapter);

        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is blocked when any item with DT_IS_IMPORTANT "1" has an empty DD_VALUE; a
                // toast is shown and the form stays open.
                boolean isCorrectValue = true;
                for(DeliveryDetail item : dataList) {
                    if(item.DT_IS_IMPORTANT.equalsIgnoreCase("1") && item.DD_VALUE.length() == 0) {
                        isCorrectValue = false;
                        break;
                    }
                }

                if(isCorrectValue) {
                    // The insert is sent, then the form is closed and the flag cleared so the next
                    // resume reloads drops.
                    connectInsertDeliveryDetailSign();
                    dialog.dismiss();
                    isBeforeDeliveryOpen = false;
                } else {
                    Toast.makeText(PodDropListActivity.this, "กรุณากรอกหัวข้อสีแดงให้ครบ", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
        // Set after show, so onResume skips reloading for as long as the form is up.
        isBeforeDeliveryOpen = true;
    }

    public void connectInsertDeliveryDetailSign() {
        loadingDialog.show();
        // The empty strings and "0" are sent exactly as written here, together with the current C1
        // doc code, vehicle code and the filled field list.
        ReqInsertDeliveryDetail request = new ReqInsertDeliveryDetail("", mainData.c1Doccode,
                mainData.vhcCode, dataList, "0", "", "BEFORE_DELIVERY");

        Gson gson = new Gson();
        String json = gson.toJson(request);

        // The request is serialized with Gson and sent as a text/plain body, not with a JSON media
        // type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), json);
        Callback<DefaultResponse> callback = new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if(response.isSuccessful()) {
                    DefaultResponse body = response.body();
                    if (!body.status.equalsIgnoreCase("ok")) {
                        Log.e("error", body.error);
                    }
                } else {
                    Log.e(response.code() + "", response.message());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                loadingDialog.dismiss();
            }
        };
        apiService.insertDeliveryDetail(requestBody).enqueue(callback);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drop_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The two ids are checked in separate ifs, and the call to super.onOptionsItemSelected
        // below runs for every item.
        if(id == R.id.logout) {
            super.onBackPressed();
        }
        if(id == R.id.refesh) {
            // Clears the list, then reloads drops for the C1 already in mainData without asking
            // for a C1 again.
            dropList = new ArrayList<>();
            conDbGetDrop();
        }

        return super.onOptionsItemSelected(item);
    }

    public void errorGetData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("MOBILE POD ERROR");
        builder.setMessage("การรับข้อมูลผิดพลาด กรุณาตรวจสอบการเชื่อมต่อหรือแจ้งผู้ดูแลระบบ");
        // The only button closes the alert; this alert and the next two differ only in their
        // message and button label.
        builder.setPositiveButton("ปิด", (dialog, which) -> dialog.dismiss());
        myAlertDialog = builder.show();
    }

    public void cannotConnectToServer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("MOBILE POD ERROR");
        builder.setMessage("ไม่สามารถเชื่อมต่อเซิฟเวอร์ได้ กรุณาตรวจสอบการเชื่อมต่อ");
        builder.setPositiveButton("ปิด", (dialog, which) -> dialog.dismiss());
        myAlertDialog = builder.show();
    }

    /**
     * Called when the C1 list request answers with a status other than ok.
     */
    public void errorStatusFail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("MOBILE POD ERROR");
        builder.setMessage("คุณไม่มีงานในขณะนี้");
        builder.setPositiveButton("ตกลง", (dialog, which) -> dialog.dismiss());
        myAlertDialog = builder.show();
    }
}
