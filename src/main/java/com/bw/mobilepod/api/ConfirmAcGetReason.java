/*
 * Loads the reasons for one confirmation type in the background and passes them to
 * PodConfirmActivity. The type code given to the constructor is posted as txtTypeId. The reply
 * must hold a "result" array whose objects carry CF_REASONNAME and CF_REASONID, and these become
 * two parallel arrays for getReasonFromDB. As in the other confirm tasks, a progress dialog covers
 * the request and is dismissed on every path. Failures are reported with the tag "cfr", through
 * errorGetData for a bad status or JSON and through cannotConnectToServer when no reply arrived.
 */
package com.bw.mobilepod.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bw.mobilepod.activity.PodConfirmActivity;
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

public class ConfirmAcGetReason extends AsyncTask<String, String, String> {
    private String URL ;
    HttpClient httpclient;
    /**
     * Kept until doInBackground runs, and only then added to the form.
     */
    String cfTypeCode ;
    HttpPost httppost;
    private Context context ;
    List<NameValuePair> nameValuePairs;
    private DialogConnect dialogConnect;
    String txtAlp = "";

    public ConfirmAcGetReason(Context context1, String url, String typeCode) {
        cfTypeCode = typeCode;
        URL = url;
        context = context1;
        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(URL);
        nameValuePairs = new ArrayList<NameValuePair>();
        dialogConnect = new DialogConnect(context, this);
        dialogConnect.setTitle("MOBILE POD");
        dialogConnect.setMessage("กำลังดึงหมายเหตุการจัดส่ง");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogConnect.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // String.valueOf turns a null type code into the text "null", so a request is still sent.
        // The pair is added on the background thread just before the entity is built.
        nameValuePairs.add(new BasicNameValuePair("txtTypeId", String.valueOf(cfTypeCode)));
        try{
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            // Returns the whole body with a "\n" after each line; parsing is left to onPostExecute
            // on the UI thread.
            return sb.toString();
        }
        catch(Exception e){
            Log.e("POD Message", e.toString());
            return null;
        }

    }

    protected void onPostExecute(String result){

        if(result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                String status = jsonObj.getString("status");
                // Only the exact status "ok" leads to reading the result array. Any other value is
                // reported as a data error.
                if (status.equals("ok")) {
                    JSONArray jResultList = jsonObj.getJSONArray("result");
                    String[] reasonName = new String[jResultList.length()];
                    // Both arrays are sized from the same JSON array, so reasonName[i] and
                    // reasonCode[i] always describe the same reason. For one element
                    // {CF_REASONNAME:R, CF_REASONID:5}, the activity gets [R] and ["5"].
                    String[] reasonCode = new String[jResultList.length()];

                    for (int i = 0; i < jResultList.length(); i++) {
                        // getString throws if an element lacks either key, and the catch below
                        // then reports "cfr" instead of delivering partial arrays.
                        reasonName[i] = jResultList.getJSONObject(i).getString("CF_REASONNAME");
                        reasonCode[i] = jResultList.getJSONObject(i).getString("CF_REASONID");
                    }
                    dialogConnect.dismiss();
                    ((PodConfirmActivity) context).getReasonFromDB(reasonName,reasonCode);
                }else{
                    dialogConnect.dismiss();
                    ((PodConfirmActivity) context).errorGetData("cfr");
                }

            } catch (final JSONException e) {
                dialogConnect.dismiss();
                Log.e("POD Message", "Error parsing data " + e.toString());

                ((PodConfirmActivity) context).errorGetData("cfr");
            }


        }else{
            // A null result means doInBackground caught an exception, so this branch stands for
            // any request failure, not just being offline.
            dialogConnect.dismiss();
            ((PodConfirmActivity) context).cannotConnectToServer("cfr");
        }

    }
}
