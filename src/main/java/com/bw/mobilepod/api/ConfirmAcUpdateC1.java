/*
 * Sends the c1_doccode and br_code of each selected invoice, along with the vehicle code, to the
 * server, and passes the JSON outcome to PodConfirmActivity. The constructor prepares the client,
 * the request and the dialog, and onPreExecute shows the dialog. doInBackground builds the form
 * from MainData and posts it on a worker thread, returning the body text, or null on any failure.
 * onPostExecute runs on the UI thread: it closes the dialog and reports through getResultUpdateC1,
 * errorGetData or cannotConnectToServer, each tagged "uc1".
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

public class ConfirmAcUpdateC1 extends AsyncTask<String, String, String> {
	
	private String URL;
	private HttpClient httpclient;
    private HttpPost httppost;
    private List<NameValuePair> nameValuePairs;
	
    private Context context;
	private DialogConnect dialogConnect;
    private MainData allData;
    
	public ConfirmAcUpdateC1(Context _context, String url, MainData _allData) {
		
		allData = _allData;
		URL = url;
		context = _context;

        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(URL);
        nameValuePairs = new ArrayList<NameValuePair>();
        
    	dialogConnect = new DialogConnect(context, ConfirmAcUpdateC1.this);
		// SET THE DIALOG CONNECTING BOX 
		dialogConnect.setTitle("MOBILE POD");
		dialogConnect.setMessage("อัพเดทสถานะเอกสารเดินรถ");
    }
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        dialogConnect.show();
    }
	
	@Override
    protected String doInBackground(String... params) {
		
		// Each selected invoice adds two pairs, always txtC1Arr[] followed by txtBrArr[], so the
		// n-th value of each key comes from the same invoice. Example: two selected invoices plus
		// txtVHC make five pairs.
		for (int i = 0; i < allData.listInvoice.size(); i++) {
			if (allData.listInvoice.get(i).selected) {
				nameValuePairs.add(new BasicNameValuePair("txtC1Arr[]", allData.listInvoice.get(i).c1_doccode));
				nameValuePairs.add(new BasicNameValuePair("txtBrArr[]", allData.listInvoice.get(i).br_code));
			}
		}

		nameValuePairs.add(new BasicNameValuePair("txtVHC", allData.vhcCode));

		String result = null;
		
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            InputStream inputStream = null;
            // Any exception from here through reading is caught and leaves result null, which
            // onPostExecute reports as cannotConnectToServer with the tag "uc1".
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
 
            inputStream = entity.getContent();
 
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            StringBuilder stringBuilder = new StringBuilder();
            
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
           
            inputStream.close();
            // A non-empty body ends with the appended newline, which JSONObject skips as
            // whitespace.
            result = stringBuilder.toString();
        } catch (Exception e) {
            Log.e("POD Message c1", e.toString());
        }
         
        return result;
    }
	
	@Override
    protected void onPostExecute(String result){
        Log.e("POD Message res c1", "" + result);
        
        // Routing: a null result goes to cannotConnectToServer. Unparsable JSON, a missing status,
        // an ok reply without result, or any status other than "ok" all go to errorGetData.
        if (result != null) {
        	try {
            	JSONObject jObj = new JSONObject(result);
            	String status = jObj.getString("status");
            	
            	// Unlike the two insert tasks, only result is read here, so an ok reply without a
            	// reason field is still accepted.
            	if (status.equals("ok")) {
            		String res = jObj.getString("result");
            		
					dialogConnect.dismiss();
					((PodConfirmActivity) context).getResultUpdateC1(res);

				} else {
					dialogConnect.dismiss();
					((PodConfirmActivity) context).errorGetData("uc1");
				}
			} catch (JSONException e) {
				dialogConnect.dismiss();
				Log.e("POD Message c1", "Error parsing data " + e.toString());
				((PodConfirmActivity) context).errorGetData("uc1");
			}
		} else {
			dialogConnect.dismiss();
			((PodConfirmActivity) context).cannotConnectToServer("uc1");
		}
    }
}
