/*
 * Posts the delivery confirmation for each selected invoice to the server as a UTF-8 form and
 * hands the outcome to PodConfirmActivity. The constructor prepares the HTTP client, the request
 * and the connecting dialog. onPreExecute shows the dialog on the UI thread. doInBackground builds
 * the form from the shared MainData and makes the blocking request on a worker thread.
 * onPostExecute parses the JSON reply back on the UI thread, closing the dialog before each
 * activity callback. context must be a PodConfirmActivity, or the casts in onPostExecute fail.
 */
package com.bw.mobilepod.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bw.mobilepod.activity.PodConfirmActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAcInsertConfirm extends AsyncTask<String, String, String> {
	
	private String URL;
	private HttpClient httpclient;
    private HttpPost httppost;
    /**
     * Filled only inside doInBackground. An AsyncTask instance can be executed only once, so pairs
     * never pile up from a second run of the same object.
     */
    private List<NameValuePair> nameValuePairs;
	
    private Context context;
    private DialogConnect dialogConnect;
    /**
     * Shared state that doInBackground only reads: the invoice list with its selected flags, the
     * signature, the location, and the vehicle, employee, confirm-type and reason fields.
     */
    private MainData allData;
    
	ArrayList<String> part;
    
	public ConfirmAcInsertConfirm(Context _context, String url, MainData _allData) {
		
		allData = _allData;
		URL = url;
		context = _context;

        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(URL);
        nameValuePairs = new ArrayList<NameValuePair>();
        
    	dialogConnect = new DialogConnect(context, ConfirmAcInsertConfirm.this);
		// SET THE DIALOG CONNECTING BOX 
		dialogConnect.setTitle("MOBILE POD");
		dialogConnect.setMessage("กำลังบันทึกข้อมูลการจัดส่ง");
    }
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        dialogConnect.show();
    }
	
	@Override
    protected String doInBackground(String... params) {
		
		// Each selected invoice adds nine pairs whose keys end in [], so every key repeats once
		// per invoice, and the values at the same position across those keys belong to the same
		// invoice. Unselected invoices add nothing. Example: two selected invoices give 18 array
		// pairs, plus the 12 scalar pairs below, 30 pairs in all; with none selected only the 12
		// scalar pairs are posted.
		for (int i = 0; i < allData.listInvoice.size(); i++) {
			if (allData.listInvoice.get(i).selected) {
				nameValuePairs.add(new BasicNameValuePair("txtInvNoArr[]", allData.listInvoice.get(i).inv));
				nameValuePairs.add(new BasicNameValuePair("billNoArr[]", allData.listInvoice.get(i).bill_no));
				nameValuePairs.add(new BasicNameValuePair("txtBRIdArr[]", allData.listInvoice.get(i).br_id));
				nameValuePairs.add(new BasicNameValuePair("txtBRCodeArr[]", allData.listInvoice.get(i).br_code));
				nameValuePairs.add(new BasicNameValuePair("txtC1Arr[]", allData.listInvoice.get(i).c1_doccode));
				nameValuePairs.add(new BasicNameValuePair("timeC1Arr[]", allData.listInvoice.get(i).c1_time));
				nameValuePairs.add(new BasicNameValuePair("dateC1Arr[]", allData.listInvoice.get(i).c1_date));
				nameValuePairs.add(new BasicNameValuePair("txtBRLatArr[]", allData.listInvoice.get(i).br_lat));
				nameValuePairs.add(new BasicNameValuePair("txtBRLngArr[]", allData.listInvoice.get(i).br_lng));
			}
		}
		
		String signName = "";
        
        // When no receiver name was captured, the signName field is still sent, but with an empty
        // value.
        if (allData.signData.isHaveSignName) {
        	signName = allData.signData.recvName;
        }
        
		nameValuePairs.add(new BasicNameValuePair("signName", signName));
		nameValuePairs.add(new BasicNameValuePair("c1_deliveryType", allData.c1DeliverType));
		nameValuePairs.add(new BasicNameValuePair("txtCfLat", allData.cfLatitude));
		nameValuePairs.add(new BasicNameValuePair("txtCfLng", allData.cfLongitude));
		nameValuePairs.add(new BasicNameValuePair("txtVHC", allData.vhcCode));
		nameValuePairs.add(new BasicNameValuePair("txtEMcode", allData.employeeCode));
		nameValuePairs.add(new BasicNameValuePair("em_name", allData.employeeName));
		nameValuePairs.add(new BasicNameValuePair("cusName", allData.recDataFromBill.cus_Localname));
		
		nameValuePairs.add(new BasicNameValuePair("txtCftypeId", allData.confirmTypeCode));
		nameValuePairs.add(new BasicNameValuePair("txtCftypeName", allData.confirmTypeName));
		nameValuePairs.add(new BasicNameValuePair("txtCfreasonId", allData.reasonCode));
		nameValuePairs.add(new BasicNameValuePair("txtCfreasonName", allData.reasonName));
		
		String result = null;
		
        try {
            // Keys and values are percent-encoded as UTF-8, and the reply is decoded with the same
            // charset, so non-ASCII text is written and read the same way.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            InputStream inputStream = null;
            // This is a blocking network call, which is allowed here because doInBackground runs
            // off the UI thread. Any exception from here to the close, including one from a
            // missing entity, is caught below and leaves result null.
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
 
            inputStream = entity.getContent();
 
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            StringBuilder stringBuilder = new StringBuilder();
            
            String line = null;
            // readLine drops line breaks, so one newline is added back per line. A non-empty reply
            // therefore ends with a newline, which JSONObject skips as trailing whitespace.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
           
            inputStream.close();
            result = stringBuilder.toString();
        } catch (Exception e) {
            Log.e("POD Message con", e.toString());
        }
         
        return result;
    }
	
	@Override
    protected void onPostExecute(String result){
        Log.e("POD Message con", "" + result);
        
        // A failed request gives null, reported through cannotConnectToServer. An empty or non-JSON
        // body reaches the JSONException branch and is reported through errorGetData.
        if (result != null) {
        	try {
            	JSONObject jObj = new JSONObject(result);
            	// A reply without status throws JSONException and takes the errorGetData path.
            	String status = jObj.getString("status");
            	
            	if (status.equals("ok")) {
            		// Even with status ok, the reply must also hold both result and reason; if
            		// either is missing, the catch below reports it as a data error. Only result
            		// goes to the activity, and reason is only logged.
            		String res = jObj.getString("result");
					String reason = jObj.getString("reason");
					Log.e("con res", res);
					Log.e("con res", reason);

					dialogConnect.dismiss();
					((PodConfirmActivity) context).getResultConfirm(res);

				} else {
					// Any status other than exactly "ok" (the comparison is case-sensitive) is
					// reported through errorGetData. The tag "con" tells the activity which of its
					// requests failed, since the geo and uc1 tasks share the same callbacks.
					dialogConnect.dismiss();
					((PodConfirmActivity) context).errorGetData("con");
				}
			} catch (JSONException e) {
				dialogConnect.dismiss();
				Log.e("POD Message con", "Error parsing data " + e.toString());
				((PodConfirmActivity) context).errorGetData("con");
			}
		} else {
			dialogConnect.dismiss();
			((PodConfirmActivity) context).cannotConnectToServer("con");
		}
    }
}
