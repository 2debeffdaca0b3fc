/*
 * Posts the branch codes of the selected invoices, together with one location and the customer
 * name, to the server, and reports the outcome to PodConfirmActivity. The flow matches the other
 * confirm tasks. The constructor prepares the client, the request and the dialog, and onPreExecute
 * shows the dialog. doInBackground builds the form from MainData and makes the blocking POST on a
 * worker thread, then onPostExecute parses the JSON on the UI thread. Failures carry the tag
 * "geo", so the activity can tell this request apart from the others that use its error callbacks.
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

public class ConfirmAcInsertRecGeo extends AsyncTask<String, String, String> {
	
	private String URL;
	private HttpClient httpclient;
    private HttpPost httppost;
    private List<NameValuePair> nameValuePairs;
	
    private Context context;
    private DialogConnect dialogConnect;
    private MainData allData;
    
	/**
	 * Nothing in this class reads or writes this list.
	 */
	ArrayList<String> part;
    
	public ConfirmAcInsertRecGeo(Context _context, String url, MainData _allData) {
		
		allData = _allData;
		URL = url;
		context = _context;

        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(URL);
        nameValuePairs = new ArrayList<NameValuePair>();
        
    	dialogConnect = new DialogConnect(context, ConfirmAcInsertRecGeo.this);
		// SET THE DIALOG CONNECTING BOX 
		dialogConnect.setTitle("MOBILE POD");
		dialogConnect.setMessage("กำลังบันทึกข้อมูลที่อยู่ผู้รับสินค้า");
    }
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        dialogConnect.show();
    }
	
	@Override
    protected String doInBackground(String... params) {
		
		// Only the branch code of each selected invoice is sent, as one txtBRCodeArr[] pair per
		// invoice in list order. Example: three selected invoices give three array pairs plus the
		// three scalar pairs below, six in all; with none selected, only the three scalar pairs
		// are posted.
		for (int i = 0; i < allData.listInvoice.size(); i++) {
			if (allData.listInvoice.get(i).selected) {
				nameValuePairs.add(new BasicNameValuePair("txtBRCodeArr[]", allData.listInvoice.get(i).br_code));
			}
		}
		
		// A single latitude/longitude pair from MainData is sent for all of the listed branch
		// codes.
		nameValuePairs.add(new BasicNameValuePair("txtCfLat", allData.cfLatitude));
		nameValuePairs.add(new BasicNameValuePair("txtCfLng", allData.cfLongitude));
		nameValuePairs.add(new BasicNameValuePair("cusName", allData.recDataFromBill.cus_Localname));
		
		String result = null;
		
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            InputStream inputStream = null;
            // Any exception while posting or reading, including one from a missing entity, is
            // caught below and leaves result null.
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
 
            inputStream = entity.getContent();
 
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            StringBuilder stringBuilder = new StringBuilder();
            
            String line = null;
            // Each line gets its newline back, so a non-empty body ends with one, which the JSON
            // parser treats as whitespace.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
           
            inputStream.close();
            result = stringBuilder.toString();
        } catch (Exception e) {
            Log.e("POD Message", e.toString());
        }
         
        return result;
    }
	
	@Override
    protected void onPostExecute(String result){
        Log.e("RecGeo result", "" + result);
        
        // A failed request gives null, reported through cannotConnectToServer. An empty or non-JSON
        // body reaches the JSONException branch and reports "geo" through errorGetData.
        if (result != null) {
			try {
            	JSONObject jObj = new JSONObject(result);
            	String status = jObj.getString("status");
            	
            	// An ok reply must also carry result and reason. If either is missing,
            	// JSONException is thrown, so even an ok reply can end up reported as a "geo" data
            	// error.
            	if (status.equals("ok")) {
					String res = jObj.getString("result");
					String reason = jObj.getString("reason");
					Log.e("RecGeo res", res);
					Log.e("RecGeo reason", reason);

					// In every branch, the dialog is closed before the activity callback runs.
					dialogConnect.dismiss();
					((PodConfirmActivity) context).getResultInsertGeo(res);

				} else {
					dialogConnect.dismiss();
					((PodConfirmActivity) context).errorGetData("geo");
				}
			} catch (JSONException e) {
				dialogConnect.dismiss();
				Log.e("POD Message", "Error parsing data " + e.toString());
				((PodConfirmActivity) context).errorGetData("geo");
			}
		} else {
			dialogConnect.dismiss();
			((PodConfirmActivity) context).cannotConnectToServer("geo");
		}
    }
}
