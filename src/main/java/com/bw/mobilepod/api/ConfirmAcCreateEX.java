/*
 * Runs one background POST that asks the server to build a trip-expense form from the invoices the
 * user selected, and sends the outcome back to PodConfirmActivity. The constructor prepares the
 * HTTP client, the request and a progress dialog. onPreExecute shows the dialog, doInBackground
 * posts the selected invoices and reads the whole reply, and onPostExecute parses the JSON, always
 * dismisses the dialog and then calls one activity callback tagged "ex". The context must be a
 * PodConfirmActivity, or the casts in onPostExecute throw ClassCastException.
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

public class ConfirmAcCreateEX  extends AsyncTask<String, String, String> {
    HttpClient httpclient;
    HttpPost httppost;
    private Context context ;
    List<NameValuePair> nameValuePairs;
    private DialogConnect dialogConnect;
    /**
     * doInBackground reads listInvoice from this shared object, so the selections in place at
     * execute time are the ones sent.
     */
    private MainData allData ;

    public ConfirmAcCreateEX (Context context1, String url, MainData data) {
        allData = data;
        context = context1;
        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(url);
        nameValuePairs = new ArrayList<NameValuePair>();
        dialogConnect = new DialogConnect(context, this);
        dialogConnect.setTitle("MOBILE POD");
        dialogConnect.setMessage("กำลังสร้างแบบฟอร์มค่าเที่ยว");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogConnect.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // Each selected invoice adds a pair in the same order, so the server can match txtC1Arr[i]
        // to txtBr[i]. For invoices A (selected, branch 01), B (not selected) and C (selected,
        // branch 02), the form is A, 01, C, 02. With nothing selected, an empty form is posted.
        for (int j=0; j < allData.listInvoice.size(); j++) {
            if (allData.listInvoice.get(j).selected) {
                nameValuePairs.add(new BasicNameValuePair("txtC1Arr[]", allData.listInvoice.get(j).c1_doccode));
                nameValuePairs.add(new BasicNameValuePair("txtBr[]", allData.listInvoice.get(j).br_code));
            }
        }

        try{
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            // readLine drops line endings and the loop puts back "\n", so the text ends with a
            // newline, which JSONObject treats as trailing whitespace.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            return sb.toString();
        }
        catch(Exception e){
            Log.e("POD Message c1", e.toString());
            // A null return means any failure (network, encoding or stream) and is treated by
            // onPostExecute as no connection, not as bad data.
            return null;
        }

    }

    protected void onPostExecute(String result){
        // Logs the raw reply, including "null" when the request failed.
        Log.e("POD Message res EX", "" + result);

        if(result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // getString throws JSONException when "status" is missing, which sends the flow to
                // the parse-error branch.
                String status = jsonObj.getString("status");
                if (status.equals("ok")) {
                    // The "result" value is read as a string and passed as-is to
                    // getResultCreateEx.
                    String resultEx = jsonObj.getString("result");
                    dialogConnect.dismiss();
                    ((PodConfirmActivity) context).getResultCreateEx(resultEx);
                }else{
                    dialogConnect.dismiss();
                    ((PodConfirmActivity) context).errorGetData("ex");
                }

            } catch (final JSONException e) {
                dialogConnect.dismiss();
                Log.e("POD Message c1", "Error parsing data " + e.toString());
                ((PodConfirmActivity) context).errorGetData("ex");
            }


        }else{
            // Reached only when doInBackground returned null, so the activity hears of a
            // connection failure and not a data error.
            dialogConnect.dismiss();
            ((PodConfirmActivity) context).cannotConnectToServer("ex");
        }

    }
}
