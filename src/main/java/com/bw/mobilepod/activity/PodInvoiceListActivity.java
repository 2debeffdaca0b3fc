/*
 * Shows the invoices of one drop in two tabs, send and return, and lets the driver pick invoices
 * to confirm, record as received goods, scan, or navigate to. MainData comes in as an intent
 * extra, is read for the customer and document keys, is filled with the selections and
 * coordinates, and is passed to every screen started from here. The activity passes itself to the
 * InvoiceAcGetInv, InvoiceAcInsertReceiveGoods and DropAcGetLatLng requests.
 * getInvFromSiteAdminDB, getInsertReturnGoods and getLatLngFromDB take their replies, and the two
 * error-dialog methods report failures. A successful receive-goods insert empties both lists and
 * fetches the invoices again.
 */
package com.bw.mobilepod.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.adapter.PodInvoiceAdapter;
import com.bw.mobilepod.api.DropAcGetLatLng;
import com.bw.mobilepod.api.InvoiceAcGetInv;
import com.bw.mobilepod.api.InvoiceAcInsertReceiveGoods;
import com.bw.mobilepod.api.Server_Address;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.data.SignData;
import com.bw.mobilepod.helper.GPSTracker;
import com.bw.mobilepod.model.Invoice;

import java.util.ArrayList;

public class PodInvoiceListActivity extends AppCompatActivity {

    /**
     * Shared screen-to-screen state: customer name and address, document code and deliver type are
     * read from it, and the selected invoices and GPS coordinates are written into it before it is
     * sent on.
     */
    MainData mainData;
    /**
     * Both lists are rebuilt on each invoice reply, and the adapters built in listShow are given
     * these same list objects.
     */
    ArrayList<Invoice> send_List;
    ArrayList<Invoice> return_List;
    /**
     * Reused for both lists, so after listShow it holds the return-list adapter.
     */
    PodInvoiceAdapter adapter;
    ListView SendLV, ReturnLV;

    TextView txvSend, txvReturn, txvCustName, txvSubDist;
    LinearLayout lnlUnderSend, lnlUnderReturn, lnlSend, lnlReturn;

    AlertDialog myAlertDialog;

    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod_invoice_list);

        // initUI reads recDataFromBill straight away, so the extra must be present.
        mainData = (MainData) getIntent().getSerializableExtra("mainData");

        initUI();
        // Runs after initUI so the text views exist when the reply fills in the tab counts.
        conSiteAdminDbGetInv();
    }

    public void initUI() {
        txvCustName = (TextView) findViewById(R.id.txvCustName);
        txvSubDist = (TextView) findViewById(R.id.txvSubDist);

        txvSend = (TextView) findViewById(R.id.txvSend);
        txvReturn = (TextView) findViewById(R.id.txvReturn);
        lnlUnderSend = (LinearLayout) findViewById(R.id.lnlUnderSend);
        lnlUnderReturn = (LinearLayout) findViewById(R.id.lnlUnderReturn);
        lnlSend = (LinearLayout) findViewById(R.id.lnlSend);
        lnlReturn = (LinearLayout) findViewById(R.id.lnlReturn);

        txvCustName.setText(mainData.recDataFromBill.cus_Localname);
        txvSubDist.setText(mainData.recDataFromBill.geo_Subdist + " " + mainData.recDataFromBill.geo_Dist + " " + mainData.recDataFromBill.geo_Prov);

    }

    /**
     * Highlights the send header, dims the return header and shows only the send panel;
     * returnLLClick is its mirror image.
     */
    public void sendLLClick(View v) {
        txvSend.setTextColor(getResources().getColor(R.color.colorBlack));
        lnlUnderSend.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        txvReturn.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        lnlUnderReturn.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        lnlSend.setVisibility(View.VISIBLE);
        lnlReturn.setVisibility(View.GONE);
    }

    public void returnLLClick(View v) {
        txvReturn.setTextColor(getResources().getColor(R.color.colorBlack));
        lnlUnderReturn.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        txvSend.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        lnlUnderSend.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        lnlReturn.setVisibility(View.VISIBLE);
        lnlSend.setVisibility(View.GONE);
    }

    public void conSiteAdminDbGetInv() {
        // The invoice query is keyed by the customer's local name, the document code and the
        // deliver type.
        new InvoiceAcGetInv(this, Server_Address.get_inv,
                mainData.recDataFromBill.cus_Localname, mainData.c1Doccode, mainData.c1DeliverType).execute();
    }

    /**
     * All arrays are parallel and are read by index up to inv_no.length, so any shorter array
     * throws. An empty result shows two empty lists with counts of 0.
     */
    public void getInvFromSiteAdminDB(String[] inv_no, String[] doc_status,
                                      String[] br_code, String[] brid, String[] c1_doccode,
                                      String[] doc_date, String[] doc_time, String[] doc_id,
                                      String[] br_lat, String[] br_lng, String[] doc_invtype,
                                      String[] receive_goods, String[] ref_no, String[] remark1, String[] remark2, String[] remark3) {

        // New lists on every reply, so a refetch replaces the previous invoices instead of
        // appending to them.
        send_List = new ArrayList<>();
        return_List = new ArrayList<>();

        for (int i = 0; i < inv_no.length; i++) {

            Invoice invoice = new Invoice(inv_no[i], doc_status[i], br_code[i], brid[i],
                    c1_doccode[i], doc_date[i], doc_time[i], doc_id[i], br_lat[i],
                    br_lng[i],doc_invtype[i], 1, receive_goods[i], ref_no[i], remark1[i], remark2[i], remark3[i]);

            // An invoice goes to the return tab only when its document type differs from this
            // string and its receive_goods is not "2". Matching either condition sends it to the
            // send tab.
            if (!doc_invtype[i].equalsIgnoreCase("ของส่งไป") && !receive_goods[i].equalsIgnoreCase("2")) {
                return_List.add(invoice);
            } else {
                send_List.add(invoice);
            }
        }

        //sort
        ArrayList<Invoice> list_notClick = new ArrayList<>();
        ArrayList<Invoice> list_clicked = new ArrayList<>();

        // Stable partition: invoices with status 2, 4, 5 or 6 move after all others, each group
        // keeping its order, so statuses [2, 3, 6, 1] end up as [3, 1, 2, 6].
        for (int i = 0; i < send_List.size(); i++) {

            if (send_List.get(i).invStatus.equalsIgnoreCase("2")
                    || send_List.get(i).invStatus.equalsIgnoreCase("6")
                    || send_List.get(i).invStatus.equalsIgnoreCase("4")
                    || send_List.get(i).invStatus.equalsIgnoreCase("5")) {
                list_clicked.add(send_List.get(i));
            } else {
                list_notClick.add(send_List.get(i));
            }

        }

        // Refills the same list object instead of assigning a new one.
        send_List.clear();
        send_List.addAll(list_notClick);
        send_List.addAll(list_clicked);

        listShow();
        // Tab labels carry the list sizes, e.g. three return invoices give the return label
        // followed by "(3)".
        txvReturn.setText("รับสินค้า (" + return_List.size() + ")");
        txvSend.setText("ส่งสินค้า (" + send_List.size() + ")");
    }

    public void listShow() {
        // Fresh adapters on every call, so calling listShow again redraws rows with the current
        // selected flags.
        adapter = new PodInvoiceAdapter(this, R.layout.activity_pod_invoice_list, send_List);
        SendLV = (ListView) findViewById(R.id.SendLV);
        SendLV.setAdapter(adapter);
        SendLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        adapter = new PodInvoiceAdapter(this, R.layout.activity_pod_invoice_list, return_List);
        ReturnLV = (ListView) findViewById(R.id.ReturnLV);
        ReturnLV.setAdapter(adapter);
    }

    /**
     * Counts the selected invoices in the send list only.
     */
    public int sumSelect() {
        int sum = 0;
        for (int i = 0; i < send_List.size(); i++) {
            if (send_List.get(i).selected) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Selects only send invoices whose status is "3"; the others keep their current flag.
     */
    public void checkAll(View v) {
        for (int i = 0; i < send_List.size(); i++) {
            if (send_List.get(i).invStatus.equalsIgnoreCase("3")) {
                send_List.get(i).selected = true;
            }
        }
        listShow();
        sumSelect();
    }

    /**
     * Clears the flag on every send invoice.
     */
    public void unCheckAll(View v) {
        for (int i = 0; i < send_List.size(); i++) {
            send_List.get(i).selected = false;
        }
        listShow();
        sumSelect();
    }

    public void saveReceiveGoods(View v) {
        // The position is fetched first so the coordinates are in mainData before the insert
        // request is built.
        gps();
    }

    public void gps() {
        // A new tracker is created on each save press.
        gps = new GPSTracker(PodInvoiceListActivity.this);

        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            // Stored as strings in mainData, which is the object the insert request receives.
            mainData.cfLatitude = String.valueOf(latitude);
            mainData.cfLongitude = String.valueOf(longitude);

            connInsertReceiveGoods();
        } else {
            // Without a location nothing is sent; the user is only prompted to enable location.
            gps.showSettingsAlert();
        }
    }

    private void connInsertReceiveGoods() {
        // Rebuilt on each save so selections from an earlier attempt do not carry over.
        mainData.listInvoiceReturn = new ArrayList<>();

        for (int i = 0; i < return_List.size(); i++) {

            if (return_List.get(i).selected) {
                mainData.listInvoiceReturn.add(return_List.get(i));
            }

        }

        // With no selected return invoice a toast is shown and no request is made.
        if (mainData.listInvoiceReturn.size() > 0) {
            new InvoiceAcInsertReceiveGoods(this, Server_Address.insert_receive_goods, mainData).execute();
        } else {
            Toast.makeText(getApplicationContext(), "กรุณาเลือกรายการบิล", Toast.LENGTH_SHORT).show();
        }
    }

    public void getInsertReturnGoods(String result) {
        // Any reply other than "success" leaves both lists as they are; on success the views are
        // emptied until the refetch fills them again.
        if (result.equalsIgnoreCase("success")) {
            send_List = new ArrayList<>();
            return_List = new ArrayList<>();

            listShow();
            conSiteAdminDbGetInv();
        }
    }

    public void goToConf(View v) {
        // Copies the selected send invoices into mainData; with none selected the screen stays
        // open and shows a toast.
        mainData.listInvoice = new ArrayList<>();

        for (int i = 0; i < send_List.size(); i++) {
            if (send_List.get(i).selected) {
                mainData.listInvoice.add(send_List.get(i));
            }
        }

        if (mainData.listInvoice.size() > 0) {

            // Resets the scanned documents, image paths and signature so the confirm screen starts
            // empty for this selection.
            mainData.listConfirmScanDoc = new ArrayList<>();
            mainData.listConfirmImagePart = new ArrayList<>();
            mainData.signData = new SignData();

            Intent intent = new Intent(getApplicationContext(), PodConfirmActivity.class);
            intent.putExtra("mainData", mainData);
            startActivity(intent);
            // Finishing removes this screen, so returning here goes through a new launch.
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "กรุณาเลือกรายการบิล", Toast.LENGTH_SHORT).show();
        }
    }

    private void conDbGetLatLng(String br, String localName) {
        // Coordinates are looked up by branch code and customer local name.
        new DropAcGetLatLng(this, Server_Address.cus_name_chk, br, localName).execute();
    }

    public void navigate() {

        // If either coordinate is empty a toast is shown; otherwise a driving-directions URL is
        // built, e.g. lat 13.7 and lng 100.5 give daddr=13.7,100.5.
        if (mainData.recDataFromBill.cus_Lng.length() == 0
                || mainData.recDataFromBill.cus_Lat.length() == 0) {
            Toast.makeText(getApplicationContext(), "ไม่พบข้อมูลตำแหน่งปลายทาง", Toast.LENGTH_SHORT).show();
        } else {
            Intent wayLocation = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + mainData.recDataFromBill.cus_Lat + "," + mainData.recDataFromBill.cus_Lng + "&mode=driving"));

            // Pins the intent to the Google Maps activity instead of letting the system pick a
            // handler.
            wayLocation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(wayLocation);
        }
    }

    /**
     * Every row overwrites the last, so only the final row is used. An empty result leaves no
     * coordinates, not an earlier drop's.
     */
    public void getLatLngFromDB(String[] cus_Lat, String[] cus_Lng) {
        mainData.recDataFromBill.cus_Lat = mainData.recDataFromBill.cus_Lng = "";
        for (int i = 0; i < cus_Lat.length; i++) {
            mainData.recDataFromBill.cus_Lat = cus_Lat[i];
            mainData.recDataFromBill.cus_Lng = cus_Lng[i];
        }

        navigate();
    }

    public void btnNavigate(View v) {
        // Each press starts a new coordinate lookup, and navigate runs from that reply rather than
        // from the stored values.
        conDbGetLatLng(mainData.brCode, mainData.recDataFromBill.cus_Localname);
    }

    public void btnGoodsScan(View v) {
        Intent intent = new Intent(PodInvoiceListActivity.this, PodGoodsScanActivity.class);
        intent.putExtra("mainData", mainData);
        // Opens the goods scan screen in UNLOAD mode.
        intent.putExtra("action_type", "UNLOAD");

        startActivity(intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back starts the drop list again with the current mainData and finishes this screen
        // instead of just popping the stack.
        Intent intent = new Intent(getApplicationContext(), PodDropListActivity.class);
        intent.putExtra("mainData", mainData);
        startActivity(intent);

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.invoice, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu's back item does the same as the back key, then still hands the item to the
        // superclass.
        if (id == R.id.back) {

            Intent intent = new Intent(getApplicationContext(), PodDropListActivity.class);
            intent.putExtra("mainData", mainData);
            startActivity(intent);

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Alert for a reply that could not be read; the dialog is kept in myAlertDialog, and
     * cannotConnectToServer does the same for a failed connection.
     */
    public void errorGetData(){
        AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
        myAlert.setTitle("MOBILE POD ERROR");
        myAlert.setMessage("การรับข้อมูลผิดพลาด " +
                "กรุณาตรวจสอบการเชื่อมต่อหรือแจ้งผู้ดูแลระบบ");
        myAlert.setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        myAlertDialog = myAlert.show();
    }

    public void cannotConnectToServer(){
        AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
        myAlert.setTitle("MOBILE POD ERROR");
        myAlert.setMessage("ไม่สามารถเชื่อมต่อเซิฟเวอร์ได้ " +
                "กรุณาตรวจสอบการเชื่อมต่อ");
        myAlert.setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        myAlertDialog = myAlert.show();
    }
}
