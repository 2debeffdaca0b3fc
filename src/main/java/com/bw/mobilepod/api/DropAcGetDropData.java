/*
 * Fetches the rows for one c1_doccode, delivery type and employee name from the server and hands
 * them to PodDropListActivity as parallel string arrays. The constructor keeps the three request
 * values and prepares the client, the request and the dialog. onPreExecute shows the dialog, and
 * doInBackground posts the values as a UTF-8 form on a worker thread, returning the body or null.
 * onPostExecute parses the JSON on the UI thread. It reports errors through callbacks that take no
 * arguments, and on its failure paths it notifies the activity before dismissing the dialog.
 */
package com.bw.mobilepod.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bw.mobilepod.activity.PodDropListActivity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropAcGetDropData extends AsyncTask<String, String, String> {
	
	private String URL;
	private HttpClient httpclient;
    private HttpPost httppost;
    private List<NameValuePair> nameValuePairs;
	
    private Context context;
    private DialogConnect dialogConnect;
    
    /**
     * These request values are captured in the constructor and read only in doInBackground.
     */
    String c1_doccode;
    String c1_deliveryType;
    String em_name;
    String txtFullPlate;
	String txtAlp = "";
    
	public DropAcGetDropData(Context _context, String url, String _c1_doccode, String _c1_deliveryType, String _em_name) {
		
		this.c1_doccode = _c1_doccode;
		this.c1_deliveryType = _c1_deliveryType;
		this.em_name = _em_name;
		URL = url;
		context = _context;

        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(URL);
        nameValuePairs = new ArrayList<NameValuePair>();
        
    	dialogConnect = new DialogConnect(context, DropAcGetDropData.this);
		// SET THE DIALOG CONNECTING BOX 
		dialogConnect.setTitle("MOBILE POD");
		dialogConnect.setMessage("กำลังโหลดข้อมูลปลายทาง");
    }
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        dialogConnect.show();
    }
	
	@Override
    protected String doInBackground(String... params) {
		
		// Because the argument is a String reference, String.valueOf resolves to valueOf(Object),
		// so a null field is posted as the text "null" instead of throwing.
		nameValuePairs.add(new BasicNameValuePair("c1_doccode", String.valueOf(c1_doccode)));
		nameValuePairs.add(new BasicNameValuePair("c1_deliveryType", String.valueOf(c1_deliveryType)));
		nameValuePairs.add(new BasicNameValuePair("em_name", String.valueOf(em_name)));
		
		String result = null;
		
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            InputStream inputStream = null;
            // Any failure from here through reading, including a missing entity, is caught below
            // and leaves result null, which leads to cannotConnectToServer.
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
 
            inputStream = entity.getContent();
 
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            StringBuilder stringBuilder = new StringBuilder();
            
            String line = null;
            // Each line gets its newline back, so a non-empty body ends with one, which JSONObject
            // skips as whitespace.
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
        Log.e("GetDrop", "" + result);
        
        // A failed request gives null, reported through cannotConnectToServer. An empty body fails
        // parsing and is reported through errorGetData.
        if (result != null) {
        	try {
				JSONObject jObj = new JSONObject(result);
				String status = jObj.getString("status");
				
				// Only the exact text "ok" counts as success. Any other status goes to
				// errorStatusFail, a callback separate from errorGetData, which is used for parse
				// failures.
				if (status.equals("ok")) {
					// result must be a JSON array. If it is absent or of another type,
					// JSONException routes the whole reply to errorGetData.
					JSONArray jResultList = jObj.getJSONArray("result");
					// Thirteen arrays are sized to the row count, so index i in every array
					// describes row i. An empty result array still reaches getDropFromDB, as
					// thirteen zero-length arrays.
					String[] get_CUS_LOCALNAME = new String[jResultList.length()];
					String[] get_CUS_SHIPADDR = new String[jResultList.length()];
					String[] get_CUS_SHIPSUBDISTRICT = new String[jResultList.length()];
					String[] get_CUS_SHIPDISTRICT = new String[jResultList.length()];
					String[] get_CUS_SHIPPROVINCE = new String[jResultList.length()];
					String[] get_C1_DOCCODE = new String[jResultList.length()];
					String[] get_COUNT = new String[jResultList.length()];
					String[] get_STATE2 = new String[jResultList.length()];
					String[] get_BR_CODE = new String[jResultList.length()];
					String[] get_EXPRESS = new String[jResultList.length()];
					String[] get_REMARK1 = new String[jResultList.length()];
					String[] get_REMARK2 = new String[jResultList.length()];
					String[] get_REMARK3 = new String[jResultList.length()];
					
					// Every row must carry all thirteen keys. A single missing key in any row
					// throws JSONException and discards the whole list, so the activity gets
					// errorGetData and no partial data. Example: with three rows where row 2 lacks
					// REMARK3, rows 0 and 1 are parsed but never delivered.
					for (int i = 0; i < jResultList.length(); i++) {
						get_CUS_LOCALNAME[i] = jResultList.getJSONObject(i).getString("CUS_LOCALNAME");
						get_CUS_SHIPADDR[i] = jResultList.getJSONObject(i).getString("CUS_SHIPADDR");
						get_CUS_SHIPSUBDISTRICT[i] = jResultList.getJSONObject(i).getString("CUS_SHIPSUBDISTRICT");
						get_CUS_SHIPDISTRICT[i] = jResultList.getJSONObject(i).getString("CUS_SHIPDISTRICT");
						get_CUS_SHIPPROVINCE[i] = jResultList.getJSONObject(i).getString("CUS_SHIPPROVINCE");
						get_C1_DOCCODE[i] = jResultList.getJSONObject(i).getString("C1_DOCCODE");
						get_COUNT[i] = jResultList.getJSONObject(i).getString("COUNT");
						get_STATE2[i] = jResultList.getJSONObject(i).getString("STATE2");
						get_BR_CODE[i] = jResultList.getJSONObject(i).getString("BR_CODE");
						get_EXPRESS[i] = jResultList.getJSONObject(i).getString("EXPRESS");
						get_REMARK1[i] = jResultList.getJSONObject(i).getString("REMARK1");
						get_REMARK2[i] = jResultList.getJSONObject(i).getString("REMARK2");
						get_REMARK3[i] = jResultList.getJSONObject(i).getString("REMARK3");
					}

					// On success the dialog is closed first, and the arrays are passed by
					// position, in the parameter order of getDropFromDB.
					dialogConnect.dismiss();
					((PodDropListActivity) context).getDropFromDB(
							get_CUS_LOCALNAME,
							get_CUS_SHIPADDR, 
							get_CUS_SHIPSUBDISTRICT,
							get_CUS_SHIPDISTRICT, 
							get_CUS_SHIPPROVINCE, 
							get_C1_DOCCODE, 
							get_COUNT, 
							get_STATE2,
							get_BR_CODE, 
							get_EXPRESS, 
							get_REMARK1, 
							get_REMARK2,
							get_REMARK3);

				} else {
					((PodDropListActivity) context).errorStatusFail();
					// On this path and the two failure paths below, the activity is called before
					// the dialog is dismissed, which is the reverse of the success path.
					dialogConnect.dismiss();
				}

			} catch (JSONException e) {
				Log.e("POD Message", "Error parsing data " + e.toString());
				
				((PodDropListActivity) context).errorGetData();
				dialogConnect.dismiss();
			}
        } else {
        	((PodDropListActivity) context).cannotConnectToServer();
        	dialogConnect.dismiss();
        }
    }
}
