/*
 * Loads the invoice list for a customer local name, c1 and delivery type from the server in the
 * background and passes it to PodInvoiceListActivity. The dialog is shown in onPreExecute and the
 * form is posted in doInBackground, which returns the raw body or null. onPostExecute splits each
 * JSON row into sixteen parallel arrays. The dialog is dismissed before any activity callback,
 * whether the result is success, a non-ok status, a parse error or no response.
 */
package com.bw.mobilepod.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public class InvoiceAcGetInv extends AsyncTask<String, String, String> {
    private HttpClient httpclient;
    private HttpPost httppost;
    private String URL;
    private List<NameValuePair> nameValuePairs;
    /**
     * Every callback casts this to PodInvoiceListActivity without checking, so the task must be
     * started from that activity.
     */
    private Context context;
    private DialogConnect dialogConnect;
    /**
     * These three values are posted as txtCusLocal, txtC1 and c1_deliveryType; String.valueOf
     * sends a null as the text "null".
     */
    String cus_Localname;
    String c1;
    String c1_deliveryType;
    String txtAlp = "";

    public InvoiceAcGetInv(Context context, String Url, String cuLocalName, String c1, String deliveryType) {
        this.cus_Localname = cuLocalName;
        this.c1 = c1;
        this.c1_deliveryType = deliveryType;
        URL = Url;
        this.context = context;
        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(URL);
        nameValuePairs = new ArrayList<NameValuePair>();
        dialogConnect = new DialogConnect(context, this);
        dialogConnect.setTitle("MOBILE POD");
        dialogConnect.setMessage("กำลังโหลดข้อมูลบิล");
    }

    protected void onPreExecute() {
        super.onPreExecute();
        dialogConnect.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // Fields are added at run time; since an AsyncTask runs only once per instance, each field
        // appears exactly once in the request.
        nameValuePairs.add(new BasicNameValuePair("txtCusLocal", String.valueOf(cus_Localname)));
        nameValuePairs.add(new BasicNameValuePair("txtC1", String.valueOf(c1)));
        nameValuePairs.add(new BasicNameValuePair("c1_deliveryType", String.valueOf(c1_deliveryType)));

        String result = null;
        InputStream is = null;
        try {
            // UTF-8 is used both to encode the form and to decode the reply, so non-ASCII names
            // survive the round trip.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips terminators, so "\n" is re-added per line; the trailing newline
                // is ignored by the JSON parser.
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            // Any exception here is only logged; result stays null and onPostExecute treats that
            // as no connection.
            Log.e("POD Message", e.toString());
        }
        return result;
    }

    protected void onPostExecute(String result) {
        // Logs the raw body, or the text "null" when the request failed, before any parsing.
        Log.e("Inv result : ", "" + result);
        if (result != null) {
            try {
                JSONObject jRoot = new JSONObject(result);
                String status = jRoot.getString("status");
                // This status check ignores case, so "OK" also counts as success.
                if (status.equalsIgnoreCase("ok")) {

                    JSONArray jResultList = jRoot.getJSONArray("result");

                    // One slot per element of result, with index i meaning the same invoice row in
                    // every array; for example inv_no[2] and doc_status[2] both come from
                    // result[2], and an empty result gives sixteen zero-length arrays.
                    String[] receive_goods = new String[jResultList.length()];
                    String[] inv_no = new String[jResultList.length()];
                    String[] doc_status = new String[jResultList.length()];
                    String[] br_code = new String[jResultList.length()];
                    String[] brid = new String[jResultList.length()];
                    String[] c1_doccode = new String[jResultList.length()];
                    String[] doc_date = new String[jResultList.length()];
                    String[] doc_time = new String[jResultList.length()];
                    String[] doc_id = new String[jResultList.length()];
                    String[] br_lng = new String[jResultList.length()];
                    String[] br_lat = new String[jResultList.length()];
                    String[] doc_invtype = new String[jResultList.length()];
                    String[] ref_no = new String[jResultList.length()];
                    String[] remark1 = new String[jResultList.length()];
                    String[] remark2 = new String[jResultList.length()];
                    String[] remark3 = new String[jResultList.length()];

                    // The inner try catches a missing field in any row; one bad row discards the
                    // whole list and reports errorGetData, so a partial list never reaches the
                    // activity.
                    try {
                        for (int i = 0; i < jResultList.length(); i++) {
                            receive_goods[i] = jResultList.getJSONObject(i).getString("RECEIVE_GOODS");
                            inv_no[i] = jResultList.getJSONObject(i).getString("INV_NO");
                            doc_status[i] = jResultList.getJSONObject(i).getString("DOC_STATUS");
                            br_code[i] = jResultList.getJSONObject(i).getString("BR_CODE");
                            brid[i] = jResultList.getJSONObject(i).getString("BRID");
                            c1_doccode[i] = jResultList.getJSONObject(i).getString("C1_DOCCODE");
                            doc_date[i] = jResultList.getJSONObject(i).getString("DOC_DATE");
                            doc_time[i] = jResultList.getJSONObject(i).getString("DOC_TIME");
                            doc_id[i] = jResultList.getJSONObject(i).getString("DOC_ID");
                            br_lat[i] = jResultList.getJSONObject(i).getString("BR_LAT");
                            br_lng[i] = jResultList.getJSONObject(i).getString("BR_LNG");
                            doc_invtype[i] = jResultList.getJSONObject(i).getString("DOC_INVTYPE");
                            ref_no[i] = jResultList.getJSONObject(i).getString("REF_NO");
                            remark1[i] = jResultList.getJSONObject(i).getString("REMARK1");
                            remark2[i] = jResultList.getJSONObject(i).getString("REMARK2");
                            remark3[i] = jResultList.getJSONObject(i).getString("REMARK3");
                        }

                        // The callback's argument order differs from the parse order (br_lat
                        // before br_lng, receive_goods after doc_invtype), so any change must keep
                        // getInvFromSiteAdminDB's parameter order in step.
                        dialogConnect.dismiss();

                        ((PodInvoiceListActivity) this.context).getInvFromSiteAdminDB(inv_no, doc_status, br_code, brid,
                                c1_doccode, doc_date, doc_time, doc_id, br_lat, br_lng, doc_invtype, receive_goods, ref_no, remark1, remark2, remark3);
                    } catch (JSONException e) {
                        dialogConnect.dismiss();
                        Log.e("POD Message", "Error parsing data " + e.toString());
                        ((PodInvoiceListActivity) context).errorGetData();
                    }
                } else {
                    // Any status other than ok, in any case, is reported as a data error.
                    dialogConnect.dismiss();
                    ((PodInvoiceListActivity) context).errorGetData();
                }
            } catch (JSONException e) {
                // Reached when the body is not JSON or lacks status or result.
                dialogConnect.dismiss();
                Log.e("POD Message", "Error parsing data " + e.toString());
                ((PodInvoiceListActivity) context).errorGetData();
            }
        } else {
            // Null means the request threw inside doInBackground.
            dialogConnect.dismiss();
            ((PodInvoiceListActivity) context).cannotConnectToServer();
        }
    }
}
