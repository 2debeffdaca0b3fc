/*
 * Fetches latitude/longitude rows for a branch code and customer local name from the server, then
 * hands them to whichever of two activities started the task. The constructor prepares the HTTP
 * client, the POST target and the progress dialog. onPreExecute shows the dialog. doInBackground
 * posts the form and returns the raw body, or null on any failure. onPostExecute parses the body
 * on the UI thread, dismisses the dialog on every path, and then calls back into the activity.
 */
package com.bw.mobilepod.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bw.mobilepod.activity.PodCustChkInOutActivity;
import com.bw.mobilepod.activity.PodInvoiceListActivity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropAcGetLatLng extends AsyncTask<String, String, String> {
    private HttpClient httpclient;
    private HttpPost httppost;
    private String URL;
    private List<NameValuePair> nameValuePairs;
    private Context context;
    private DialogConnect dialogConnect;
    /**
     * Sent as the br_code and cust_name form fields; String.valueOf turns a null into the text
     * "null" rather than failing.
     */
    String br_code, cus_localname;

    public DropAcGetLatLng(Context context, String Url, String brCode, String cusLocalName) {
        br_code = brCode;
        cus_localname = cusLocalName;
        URL = Url;
        this.context = context;
        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(URL);
        nameValuePairs = new ArrayList<NameValuePair>();
        dialogConnect = new DialogConnect(context, this);
        dialogConnect.setTitle("MOBILE POD");
        dialogConnect.setMessage("กำลังโหลดข้อมูลพิกัดปลายทาง");
    }

    protected void onPreExecute() {
        super.onPreExecute();
        dialogConnect.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // Pairs are added at run time, not in the constructor; an AsyncTask instance runs only
        // once, so the list holds exactly these two fields.
        nameValuePairs.add(new BasicNameValuePair("br_code", String
                .valueOf(br_code)));
        Log.e("POD Message BrLatLng", br_code);
        nameValuePairs.add(new BasicNameValuePair("cust_name", String
                .valueOf(cus_localname)));
        Log.e("POD Message CusLatLng", cus_localname);

        String result = null;
        InputStream is = null;
        try {
            // The form is URL-encoded as UTF-8 so non-ASCII customer names reach the server
            // intact, and the reply is decoded with the same charset.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line terminators, so each line gets "\n" back; the trailing newline
            // does not disturb the JSON parser.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            // Any failure in encoding, sending or reading is only logged and leaves result null,
            // which onPostExecute reports as a connection failure.
            Log.e("POD Message", e.toString());
        }
        return result;
    }

    protected void onPostExecute(String result) {
        if (result != null) {
            try {
                JSONObject jRoot = new JSONObject(result);
                String status = jRoot.getString("status");
                // Only the exact lowercase status "ok" counts as success; any other value goes to
                // errorGetData.
                if (status.equals("ok")) {
                    JSONArray jResultList = jRoot.getJSONArray("result");
                    // latG and lngG are parallel, so index i of both comes from element i of
                    // result: three rows fill latG[0..2] and lngG[0..2], and an empty array yields
                    // two zero-length arrays.
                    String[] latG = new String[jResultList.length()];
                    String[] lngG = new String[jResultList.length()];

                    for (int i = 0; i < jResultList.length(); i++) {
                        latG[i] = jResultList.getJSONObject(i).getString("LAT");
                        lngG[i] = jResultList.getJSONObject(i).getString("LNG");
                    }
                    dialogConnect.dismiss();

                    // Dispatch is by the context's runtime class; any other context type gets no
                    // callback, only the dismissed dialog.
                    if (context instanceof PodInvoiceListActivity) {
                        ((PodInvoiceListActivity) context).getLatLngFromDB(latG, lngG);
                    }else if (context instanceof PodCustChkInOutActivity){
                        ((PodCustChkInOutActivity) context).getLatLngFromDB(latG, lngG);
                    }
                } else {
                    dialogConnect.dismiss();

                    if (context instanceof PodInvoiceListActivity) {
                        ((PodInvoiceListActivity) context).errorGetData();
                    }else if (context instanceof PodCustChkInOutActivity){
                        ((PodCustChkInOutActivity) context).errorGetData();
                    }
                }
            } catch (JSONException e) {
                // Reached when the body is not JSON or lacks status, result, LAT or LNG; it is
                // handled like a non-ok status.
                dialogConnect.dismiss();
                Log.e("POD Message", "Error parsing data " + e.toString());
                if (context instanceof PodInvoiceListActivity) {
                    ((PodInvoiceListActivity) context).errorGetData();
                }else if (context instanceof PodCustChkInOutActivity){
                    ((PodCustChkInOutActivity) context).errorGetData();
                }
            }
        } else {
            // A null result means doInBackground caught an exception, so this is reported as a
            // connection problem rather than a data error.
            dialogConnect.dismiss();
            if (context instanceof PodInvoiceListActivity) {
                ((PodInvoiceListActivity) context).cannotConnectToServer();
            }else if (context instanceof PodCustChkInOutActivity){
                ((PodCustChkInOutActivity) context).cannotConnectToServer();
            }
        }
    }
}
