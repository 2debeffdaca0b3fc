/*
 * Holds the service base URL and the endpoint URLs built from it by appending script names. The
 * base comes from the mobilepod.server system property, or a built-in default when the property is
 * unset.
 */
package com.bw.mobilepod.api;

public class Server_Address {

    /**
     * The endpoint strings are concatenated once during class initialization, so reassigning
     * server_service later does not change them.
     */
    public static String server_service = System.getProperty("mobilepod.server", "http://203.0.113.10:8080/mobile2/sPOD/");

    public static String Address_Login = server_service + "get_login.php";
    public static String get_cf_type = server_service + "get_pod_confirm_type.php";
    public static String get_reason = server_service + "get_pod_confirm_reason.php";
    public static String get_inv = server_service + "get_inv_from_cuslocalname_and_c1.php";
    public static String cus_name_chk = server_service + "get_geoLatLng.php";
    public static String insert_confirm = server_service + "insert_and_update_cf.php";
    public static String get_drop = server_service + "get_drop_new.php";
    public static String update_c1 = server_service + "update_status_c1_close.php";
    public static String insert_rec_geo = server_service + "insert_geodata.php";
    public static String create_ex = server_service + "create_Ex.php";
    public static String app_version = server_service + "get_app_version.php";
    public static String insert_receive_goods = server_service + "insert_receive_goods.php";
}
