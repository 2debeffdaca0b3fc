/*
 * Posts the invoices in MainData.listInvoiceReturn, together with the confirmed position, vehicle
 * code and employee code, to the server to record received goods. It uses the same task flow as
 * the other server calls: dialog in onPreExecute, form POST in doInBackground, then parsing in
 * onPostExecute. The server's result string then goes to
 * PodInvoiceListActivity.getInsertReturnGoods. The dialog is dismissed before every callback.
 */
package com.bw.mobilepod.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bw.mobilepod.activity.PodInvoiceListActivity;
import com.bw.mobilepod.data.MainData;
import com.bw.mobilepod.helper.DialogConnect;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceAcInsertReceiveGoods extends AsyncTask<String, String, String> {
    ArrayList<String> part;
    private HttpClient httpclient;
    private HttpPost httppost;
    private String URL;
    /**
     * Read on the background thread in doInBackground; it supplies the invoice list and the scalar
     * fields that are posted.
     */
    private MainData allData;
    private List<NameValuePair> nameValuePairs;
    private Context context;
    private DialogConnect dialogConnect;

    public InvoiceAcInsertReceiveGoods(Context context, String Url, MainData data) {
        allData = data;
        URL = Url;
        this.context = context;
        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(URL);
        nameValuePairs = new ArrayList<NameValuePair>();
        dialogConnect = new DialogConnect(context, this);
        dialogConnect.setTitle("MOBILE POD");
        dialogConnect.setMessage("กำลังบันทึกข้อมูล");
    }

    protected void onPreExecute() {
        super.onPreExecute();
        dialogConnect.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // Each invoice adds three bracketed keys in a fixed order, so the server can pair them by
        // position: two invoices send INV_NO[], BR_CODE[], C1_DOCCODE[] for the first, then the
        // same three for the second. An empty list sends only the four fields below.
        for (int i = 0; i < allData.listInvoiceReturn.size(); i++) {
            nameValuePairs.add(new BasicNameValuePair("INV_NO[]", allData.listInvoiceReturn.get(i).inv));
            nameValuePairs.add(new BasicNameValuePair("BR_CODE[]", allData.listInvoiceReturn.get(i).br_code));
            nameValuePairs.add(new BasicNameValuePair("C1_DOCCODE[]", allData.listInvoiceReturn.get(i).c1_doccode));
        }

        // These four are sent once, after all invoice entries.
        nameValuePairs.add(new BasicNameValuePair("LAT", allData.cfLatitude));
        nameValuePairs.add(new BasicNameValuePair("LNG", allData.cfLongitude));
        nameValuePairs.add(new BasicNameValuePair("VHC_CODE", allData.vhcCode));
        nameValuePairs.add(new BasicNameValuePair("EM_CODE", allData.employeeCode));

        String result = null;
        InputStream is = null;
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            // A failure is only logged; the null result becomes cannotConnectToServer.
            Log.e("POD Message con", e.toString());
        }
        return result;
    }

    protected void onPostExecute(String result) {
        Log.e("POD Message con", "" + result);
        if (result != null) {
            try {
                JSONObject jRoot = new JSONObject(result);
                String status = jRoot.getString("status");
                // Only the exact lowercase "ok" counts as success.
                if (status.equals("ok")) {
                    String jResultList = jRoot.getString("result");
                    // The value is discarded, but getString still throws if reason is absent, so
                    // an ok reply without reason is handled as a parse error.
                    jRoot.getString("reason");
                    dialogConnect.dismiss();
                    ((PodInvoiceListActivity) context).getInsertReturnGoods(jResultList);
                } else {
                    dialogConnect.dismiss();
                    ((PodInvoiceListActivity) context).errorGetData();
                }
            } catch (JSONException e) {
                dialogConnect.dismiss();
                Log.e("POD Message con", "Error parsing data " + e.toString());
                ((PodInvoiceListActivity) context).errorGetData();
            }
        } else {
            // No body means doInBackground caught an exception.
            dialogConnect.dismiss();
            ((PodInvoiceListActivity) context).cannotConnectToServer();
        }
    }
}
