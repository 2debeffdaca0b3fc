/*
 * Declares the app's HTTP endpoints for Retrofit, each mapped to a PHP script relative to the
 * Retrofit base URL. Three request styles appear: multipart posts that carry a JSON string in the
 * "req_json" part, plus any file parts; JSON posts whose request object is turned into the body by
 * the converter; and GETs whose arguments become query parameters. Each method only builds a Call,
 * and nothing is sent until the caller executes or enqueues it, so the caller owns threading and
 * callbacks. Every response body is parsed into the Get* class or DefaultResponse named in the
 * method's return type.
 */
package com.bw.mobilepod.api;

import com.bw.mobilepod.api.request.ReqInsertBookingJob;
import com.bw.mobilepod.api.request.ReqInsertLeaveCreate;
import com.bw.mobilepod.api.request.ReqInsertManifestCreate;
import com.bw.mobilepod.api.request.ReqUpdateBookingJobAccept;
import com.bw.mobilepod.api.request.ReqUpdateBrChkInOut;
import com.bw.mobilepod.api.request.ReqUpdateCustChkInOut;
import com.bw.mobilepod.api.request.ReqUpdateReturnInvoice;
import com.bw.mobilepod.api.response.DefaultResponse;
import com.bw.mobilepod.api.response.GetBookingJob;
import com.bw.mobilepod.api.response.GetBrChkInOut;
import com.bw.mobilepod.api.response.GetBrCode;
import com.bw.mobilepod.api.response.GetBrInvoiceList;
import com.bw.mobilepod.api.response.GetCustChkInOut;
import com.bw.mobilepod.api.response.GetDeliveryC1List;
import com.bw.mobilepod.api.response.GetDeliveryDetailData;
import com.bw.mobilepod.api.response.GetGoodsScan;
import com.bw.mobilepod.api.response.GetLeaveCreate;
import com.bw.mobilepod.api.response.GetLeaveList;
import com.bw.mobilepod.api.response.GetLeaveView;
import com.bw.mobilepod.api.response.GetLogin;
import com.bw.mobilepod.api.response.GetLoginUser;
import com.bw.mobilepod.api.response.GetManifestCreate;
import com.bw.mobilepod.api.response.GetMenu;
import com.bw.mobilepod.api.response.GetPodC1List;
import com.bw.mobilepod.api.response.GetRegisterData;
import com.bw.mobilepod.api.response.GetReturnInvoiceList;
import com.bw.mobilepod.api.response.GetScanDocC1List;
import com.bw.mobilepod.api.response.GetUserDetail;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiServiceInterface {

    /**
     * Sends only the JSON part to the same script that insertDeliveryDetailSign uses, so the
     * server gets a request with no file part.
     */
    @Multipart
    @POST("insert_delivery_detail_sign.php")
    Call<DefaultResponse> insertDeliveryDetail(
            @Part("req_json") RequestBody jsonString
    );

    /**
     * Same endpoint as insertDeliveryDetail, with a signature file part added ahead of the JSON
     * part.
     */
    @Multipart
    @POST("insert_delivery_detail_sign.php")
    Call<DefaultResponse> insertDeliveryDetailSign(
            @Part MultipartBody.Part file,
            @Part("req_json") RequestBody jsonString
    );

    /**
     * Goods scan data travels only as the req_json text part. No file is attached.
     */
    @Multipart
    @POST("insert_goods_scan.php")
    Call<DefaultResponse> insertGoodsScan(
            @Part("req_json") RequestBody jsonString
    );

    @Multipart
    @POST("insert_pod_sign.php")
    Call<DefaultResponse> insertPODSign(
            @Part MultipartBody.Part file,
            @Part("req_json") RequestBody jsonString
    );

    /**
     * Retrofit adds each element of the list as its own part, so an empty list sends only
     * req_json.
     */
    @Multipart
    @POST("insert_pod_image.php")
    Call<DefaultResponse> insertPODImage(
            @Part List<MultipartBody.Part> files,
            @Part("req_json") RequestBody jsonString
    );

    /**
     * Sends one PDF file part and its JSON metadata; the POD variant below follows the same
     * pattern.
     */
    @Multipart
    @POST("insert_c1_scan_doc_pdf.php")
    Call<DefaultResponse> insertC1ScanDocPdf(
            @Part MultipartBody.Part file,
            @Part("req_json") RequestBody jsonString
    );

    @Multipart
    @POST("insert_pod_scan_doc_pdf.php")
    Call<DefaultResponse> insertPODScanDocPdf(
            @Part MultipartBody.Part file,
            @Part("req_json") RequestBody jsonString
    );

    /**
     * Six separate file parts in fixed order. Retrofit leaves out a part that is null, so fewer
     * than six files can be sent.
     */
    @Multipart
    @POST("insert_user_register.php")
    Call<DefaultResponse> insertRegisterData(
            @Part MultipartBody.Part file1,
            @Part MultipartBody.Part file2,
            @Part MultipartBody.Part file3,
            @Part MultipartBody.Part file4,
            @Part MultipartBody.Part file5,
            @Part MultipartBody.Part file6,
            @Part("req_json") RequestBody jsonString
    );

    /**
     * The password change goes as a multipart text part, so its values stay out of the query
     * string.
     */
    @Multipart
    @POST("update_change_password.php")
    Call<DefaultResponse> updateChangePassword(
            @Part("req_json") RequestBody jsonString
    );

    /**
     * The explicit Content-Type header goes with a body that the Retrofit converter serializes
     * from ReqInsertManifestCreate.
     */
    @Headers("Content-Type: application/json")
    @POST("insert_manifest_create.php")
    Call<DefaultResponse> insertManifestCreate(
            @Body ReqInsertManifestCreate body
    );

    @Headers("Content-Type: application/json")
    @POST("insert_leave_create.php")
    Call<DefaultResponse> insertLeaveCreate(
            @Body ReqInsertLeaveCreate body
    );

    @Headers("Content-Type: application/json")
    @POST("insert_booking_job.php")
    Call<DefaultResponse> insertBookingJob(
            @Body ReqInsertBookingJob body
    );

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null vhcCode sends the
     * request without vhc_code.
     */
    @GET("get_delivery_c1_list.php")
    Call<GetDeliveryC1List> getDeliveryC1List(
            @Query("vhc_code") String vhcCode
    );

    /**
     * The four arguments map in order to c1, vhc_code, req_type and action_type. Swapping
     * arguments that share the type String still compiles but sends the wrong values.
     */
    @GET("get_delivery_detail_data.php")
    Call<GetDeliveryDetailData> getDeliveryDetailData(
            @Query("c1") String c1,
            @Query("vhc_code") String vhcCode,
            @Query("req_type") String reqType,
            @Query("action_type") String actionType
    );

    @GET("get_scan_doc_c1_list.php")
    Call<GetScanDocC1List> getScanDocC1List(
            @Query("vhc_code") String vhcCode
    );

    @GET("get_booking_job.php")
    Call<GetBookingJob> getBookingJob(
            @Query("vhc_code") String vhcCode,
            @Query("br_code") String brCode
    );

    @GET("get_br_chk_inout.php")
    Call<GetBrChkInOut> getBrChkInOut(
            @Query("vhc_code") String vhcCode,
            @Query("br_code") String brCode
    );

    @GET("get_return_invoice_list.php")
    Call<GetReturnInvoiceList> getReturnInvoiceList(
            @Query("vhc_code") String vhcCode,
            @Query("br_code") String brCode
    );

    @GET("get_br_invoice_list.php")
    Call<GetBrInvoiceList> getBrInvoiceList(
            @Query("br_code") String brCode
    );

    /**
     * The Java name cusName maps to the wire name cust_name. The query names here must match what
     * the PHP script reads.
     */
    @GET("get_cust_chk_inout.php")
    Call<GetCustChkInOut> getCustChkInOut(
            @Query("vhc_code") String vhcCode,
            @Query("c1_doccode") String c1Doccode,
            @Query("c1_deliveryType") String c1DeliveryType,
            @Query("cust_name") String cusName
    );

    @GET("get_menu.php")
    Call<GetMenu> getMenu(
            @Query("vhc_code") String vhcCode
    );

    @GET("get_leave_list.php")
    Call<GetLeaveList> getLeaveList(
            @Query("vhc_code") String vhcCode
    );

    @GET("get_leave_view.php")
    Call<GetLeaveView> getLeaveView(
            @Query("leave_doc_code") String leaveDocCode
    );

    /**
     * This query key is camelCase (vhcPlate), unlike the snake_case keys used elsewhere.
     */
    @GET("get_leave_create.php")
    Call<GetLeaveCreate> getLeaveCreate(
            @Query("vhcPlate") String vhcPlate
    );

    /**
     * Takes no parameters, so every caller gets the same response.
     */
    @GET("get_manifest_create.php")
    Call<GetManifestCreate> getManifestCreate(
    );

    @GET("get_goods_scan.php")
    Call<GetGoodsScan> getGoodsScan(
            @Query("vhc_code") String vhcCode,
            @Query("c1_doccode") String c1Doccode,
            @Query("c1_deliveryType") String c1DeliveryType,
            @Query("cust_name") String cusName,
            @Query("action_type") String actionType
    );

    /**
     * Retrofit URL-encodes all four values into the query string of the GET.
     */
    @GET("get_login_user.php")
    Call<GetLoginUser> getLoginUser(
            @Query("loginUsername") String loginUsername,
            @Query("loginPassword") String loginPassword,
            @Query("loginPlate") String loginPlate,
            @Query("loginProvince") String loginProvince
    );

    @GET("get_user_detail.php")
    Call<GetUserDetail> getUserDetail(
            @Query("em_code") String emCode
    );

    @GET("get_pod_c1_list.php")
    Call<GetPodC1List> getPodC1List(
            @Query("vhc_code") String vhcCode
    );

    @GET("get_login.php")
    Call<GetLogin> getLogin(
    );

    @GET("get_user_register.php")
    Call<GetRegisterData> getRegisterData(
    );

    /**
     * Returns the same GetBrCode type as getBrCode, but filtered by vehicle code through vhc_code.
     */
    @GET("get_vhc_br_code.php")
    Call<GetBrCode> getVhcBrCode(
            @Query("vhc_code") String vhcCode
    );

    @GET("get_br_code.php")
    Call<GetBrCode> getBrCode(
    );

    /**
     * Only the status fields of DefaultResponse are available here; no dedicated response type is
     * declared.
     */
    @GET("get_app_version.php")
    Call<DefaultResponse> getAppVersion(
    );

    /**
     * This and the update calls below post JSON bodies built by the converter from their Req*
     * objects.
     */
    @Headers("Content-Type: application/json")
    @POST("update_booking_job_accept.php")
    Call<DefaultResponse> updateBookingJobAccept(
            @Body ReqUpdateBookingJobAccept body
    );

    @Headers("Content-Type: application/json")
    @POST("update_br_chk_inout.php")
    Call<DefaultResponse> updateBrChkInOut(
            @Body ReqUpdateBrChkInOut body
    );

    @Headers("Content-Type: application/json")
    @POST("update_return_invoice.php")
    Call<DefaultResponse> updateReturnInvoice(
            @Body ReqUpdateReturnInvoice body
    );

    @Headers("Content-Type: application/json")
    @POST("update_cust_chk_inout.php")
    Call<DefaultResponse> updateCustChkInOut(
            @Body ReqUpdateCustChkInOut body
    );
}
