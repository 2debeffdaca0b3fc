// Part of the stand-in of the app's PHP server (a test/run replacement, not the real server):
// the delivery run (POD): the vehicle's C1s, booking accept, drops, customer check-in/out, goods
// loading/unloading, invoices, receiving returned goods, confirm types/reasons, the confirm chain
// and its files. Seed sections "c1", "drops", "invoices", "goods", "confirm_types",
// "confirm_reasons". A drop is one customer (CUS_LOCALNAME) of a C1; its invoices and goods carry
// the same C1_DOCCODE and customer. What the app posts is written back into those rows:
// check-in/out (CHK_IN_OUT on the drop), counted goods (LOAD_QTY / UNLOAD_QTY), RECEIVE_GOODS,
// DOC_STATUS of confirmed invoices (from the confirm type's DOC_STATUS), CLOSED of a finished C1,
// the confirmed place (LAT/LNG of the drop); photos, signature and PDF are kept per invoice.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

import static stub.StubServer.str;

public class PodPaths {

    static final String[] DROP_KEYS = {"CUS_LOCALNAME", "CUS_SHIPADDR", "CUS_SHIPSUBDISTRICT", "CUS_SHIPDISTRICT",
            "CUS_SHIPPROVINCE", "C1_DOCCODE", "BR_CODE", "EXPRESS", "REMARK1", "REMARK2", "REMARK3"};
    static final String[] INV_KEYS = {"RECEIVE_GOODS", "INV_NO", "DOC_STATUS", "BR_CODE", "BRID", "C1_DOCCODE", "DOC_DATE",
            "DOC_TIME", "DOC_ID", "BR_LAT", "BR_LNG", "DOC_INVTYPE", "REF_NO", "REMARK1", "REMARK2", "REMARK3"};
    static final String IN_DELIVERY = "3";

    static void register(StubServer s) {
        s.on("get_pod_c1_list.php", req -> c1List(s, req.query("vhc_code")));
        s.on("update_booking_job_accept.php", req -> bookingAccept(s, req.json()));
        s.on("get_drop_new.php", req -> drops(s, req.form("c1_doccode")));
        s.on("get_cust_chk_inout.php", req -> custChkInOut(s, req));
        s.on("update_cust_chk_inout.php", req -> updateCustChkInOut(s, req.json()));
        s.on("get_geoLatLng.php", req -> latLng(s, req.form("br_code"), req.form("cust_name")));
        s.on("get_goods_scan.php", req -> goods(s, req));
        s.on("insert_goods_scan.php", req -> insertGoods(s, req.json()));
        s.on("get_inv_from_cuslocalname_and_c1.php", req -> invoices(s, req.form("txtC1"), req.form("txtCusLocal")));
        s.on("insert_receive_goods.php", req -> receiveGoods(s, req));
        s.on("get_pod_confirm_type.php", req -> list(s, "confirm_types", r -> true, "CF_TYPENAME", "CF_TYPEID"));
        s.on("get_pod_confirm_reason.php", req -> list(s, "confirm_reasons",
                r -> str(r, "CF_TYPEID").equals(req.form("txtTypeId")), "CF_REASONNAME", "CF_REASONID"));
        s.on("insert_and_update_cf.php", req -> confirm(s, req));
        s.on("update_status_c1_close.php", req -> closeC1(s, req));
        s.on("create_Ex.php", req -> createEx(s, req));
        s.on("insert_geodata.php", req -> geodata(s, req));
        s.on("insert_pod_image.php", req -> podFiles(s, req, "IMG_POD[]", "pod_image"));
        s.on("insert_pod_sign.php", req -> podFiles(s, req, "IMG_SIGN", "pod_sign"));
        s.on("insert_pod_scan_doc_pdf.php", req -> podFiles(s, req, "SCAN_DOC", "pod_scan_doc"));
    }

    static List<JsonObject> where(StubServer s, String section, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.rows(section)) {
            if (p.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static List<JsonObject> invoicesOf(StubServer s, String c1, String customer) {
        return where(s, "invoices", r -> str(r, "C1_DOCCODE").equals(c1) && str(r, "CUS_LOCALNAME").equals(customer));
    }

    /** An AsyncTask answer: status ok, the result text and the reason the app reads. */
    static JsonObject result(String result) {
        JsonObject r = StubServer.ok();
        r.addProperty("result", result);
        r.addProperty("reason", result.equals("success") ? "" : result);
        return r;
    }

    static JsonObject rows(List<JsonObject> rows, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = new JsonObject();
            for (String k : keys) {
                o.addProperty(k, str(row, k));
            }
            out.add(o);
        }
        JsonObject r = StubServer.ok();
        r.add("result", out);
        return r;
    }

    static JsonObject list(StubServer s, String section, Predicate<JsonObject> p, String... keys) {
        return rows(where(s, section, p), keys);
    }

    static JsonObject c1List(StubServer s, String vhcCode) {
        JsonArray list = new JsonArray();
        for (JsonObject c1 : where(s, "c1", r -> str(r, "VHC_CODE").equals(vhcCode) && !str(r, "CLOSED").equals("1"))) {
            list.add(str(c1, "C1_DOCCODE") + "/" + str(c1, "DELIVERY_TYPE") + " " + str(c1, "CREATE_DATETIME"));
        }
        if (list.size() == 0) {
            return StubServer.error("ไม่มีงานของรถรหัส " + vhcCode);
        }
        JsonObject r = StubServer.ok();
        r.add("c1List", list);
        return r;
    }

    static JsonObject bookingAccept(StubServer s, JsonObject body) {
        JsonObject c1 = s.find("c1", "C1_DOCCODE", str(body, "c1_doccode"), "VHC_CODE", str(body, "vhc_code"));
        if (c1 == null) {
            return StubServer.error("ไม่พบเอกสาร " + str(body, "c1_doccode") + " ของรถคันนี้");
        }
        c1.addProperty("ACCEPTED", "1");
        // the vehicle's booking at that branch is now taken up by this C1, so booking opens again
        JsonObject booking = s.find("booking_jobs", "VHC_CODE", str(body, "vhc_code"), "BR_CODE", str(c1, "BR_CODE"), "ACCEPTED", "0");
        if (booking != null) {
            booking.addProperty("ACCEPTED", "1");
        }
        return StubServer.ok();
    }

    static JsonObject drops(StubServer s, String c1) {
        if (s.find("c1", "C1_DOCCODE", c1) == null) {
            return StubServer.error("ไม่พบเอกสาร " + c1);
        }
        JsonArray out = new JsonArray();
        for (JsonObject drop : where(s, "drops", r -> str(r, "C1_DOCCODE").equals(c1))) {
            JsonObject o = rows(List.of(drop), DROP_KEYS).getAsJsonArray("result").get(0).getAsJsonObject();
            List<JsonObject> invoices = invoicesOf(s, c1, str(drop, "CUS_LOCALNAME"));
            o.addProperty("COUNT", String.valueOf(invoices.size()));
            o.addProperty("STATE2", String.valueOf(invoices.stream().filter(i -> !str(i, "DOC_STATUS").equals(IN_DELIVERY)).count()));
            out.add(o);
        }
        JsonObject r = StubServer.ok();
        r.add("result", out);
        return r;
    }

    static JsonObject custChkInOut(StubServer s, Req req) {
        JsonObject drop = s.find("drops", "C1_DOCCODE", req.query("c1_doccode"), "CUS_LOCALNAME", req.query("cust_name"));
        if (drop == null) {
            return StubServer.error("ไม่พบปลายทาง " + req.query("cust_name"));
        }
        JsonObject r = StubServer.ok();
        r.addProperty("chkInOutType", str(drop, "CHK_IN_OUT").equals("CheckIn") ? "CheckOut" : "CheckIn");
        return r;
    }

    static JsonObject updateCustChkInOut(StubServer s, JsonObject body) {
        JsonObject drop = s.find("drops", "C1_DOCCODE", str(body, "c1_doccode"), "CUS_LOCALNAME", str(body, "cust_name"));
        if (drop == null) {
            return StubServer.error("ไม่พบปลายทาง " + str(body, "cust_name"));
        }
        if (str(body, "lat").isEmpty() || str(body, "lng").isEmpty()) {
            return StubServer.error("ไม่พบตำแหน่ง GPS");
        }
        drop.addProperty("CHK_IN_OUT", str(body, "chkInOutType"));
        drop.addProperty("CHK_LAT", str(body, "lat"));
        drop.addProperty("CHK_LNG", str(body, "lng"));
        drop.addProperty("CHK_VHC_CODE", str(body, "vhc_code"));
        return StubServer.ok();
    }

    static JsonObject latLng(StubServer s, String brCode, String customer) {
        return list(s, "drops", r -> str(r, "BR_CODE").equals(brCode) && str(r, "CUS_LOCALNAME").equals(customer)
                && !str(r, "LAT").isEmpty(), "LAT", "LNG");
    }

    /** LOAD counts are complete on the C1's last drop still to load; each action keeps its own counts. */
    static JsonObject goods(StubServer s, Req req) {
        String c1 = req.query("c1_doccode");
        String customer = req.query("cust_name");
        String counted = "LOAD".equals(req.query("action_type")) ? "LOAD_QTY" : "UNLOAD_QTY";
        JsonObject c1Row = s.find("c1", "C1_DOCCODE", c1, "VHC_CODE", req.query("vhc_code"));
        if (c1Row == null) {
            return StubServer.error("ไม่พบเอกสาร " + c1 + " ของรถคันนี้");
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : where(s, "goods", r -> str(r, "C1_DOCCODE").equals(c1) && str(r, "CUS_NAME").equals(customer))) {
            JsonObject o = rows(List.of(g), "C1_DOCCODE", "CUS_NAME", "BARCODE", "ITEMS_NAME", "UNIT", "QTY")
                    .getAsJsonArray("result").get(0).getAsJsonObject();
            o.addProperty("SCANQTY", g.has(counted) ? str(g, counted) : "0");
            o.addProperty("BR_CODE", str(c1Row, "BR_CODE"));
            o.addProperty("VHC_CODE", str(c1Row, "VHC_CODE"));
            list.add(o);
        }
        JsonObject r = StubServer.ok();
        r.add("goodsScanList", list);
        r.addProperty("isLatestScan", where(s, "goods", g -> str(g, "C1_DOCCODE").equals(c1)
                && !str(g, "CUS_NAME").equals(customer) && !g.has("LOAD_QTY")).isEmpty());
        return r;
    }

    static JsonObject insertGoods(StubServer s, JsonObject body) {
        String counted = "LOAD".equals(str(body, "action_type")) ? "LOAD_QTY" : "UNLOAD_QTY";
        JsonArray list = body.getAsJsonArray("goods_scan_list");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            JsonObject g = s.find("goods", "C1_DOCCODE", str(item, "C1_DOCCODE"), "CUS_NAME", str(item, "CUS_NAME"),
                    "ITEMS_NAME", str(item, "ITEMS_NAME"));
            if (g == null) {
                return StubServer.error("ไม่พบสินค้า " + str(item, "ITEMS_NAME"));
            }
            rows.add(g);
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty(counted, str(list.get(i).getAsJsonObject(), "SCANQTY"));
            rows.get(i).addProperty(counted.replace("QTY", "BY"), str(body, "create_name"));
        }
        return StubServer.ok();
    }

    static JsonObject invoices(StubServer s, String c1, String customer) {
        return rows(invoicesOf(s, c1, customer), INV_KEYS);
    }

    static JsonObject receiveGoods(StubServer s, Req req) {
        List<String> invs = req.formList("INV_NO[]");
        List<String> c1s = req.formList("C1_DOCCODE[]");
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < invs.size(); i++) {
            JsonObject inv = s.find("invoices", "INV_NO", invs.get(i), "C1_DOCCODE", c1s.get(i));
            // the app's receive tab: a bill that isn't sent goods and isn't received yet
            if (inv == null || str(inv, "DOC_INVTYPE").equals("ของส่งไป") || str(inv, "RECEIVE_GOODS").equals("2")) {
                return result("บิล " + invs.get(i) + " ไม่มีสินค้ารอรับ");
            }
            rows.add(inv);
        }
        for (JsonObject inv : rows) {
            inv.addProperty("RECEIVE_GOODS", "2");
            inv.addProperty("RECEIVE_LAT", req.form("LAT"));
            inv.addProperty("RECEIVE_LNG", req.form("LNG"));
            inv.addProperty("RECEIVE_EM_CODE", req.form("EM_CODE"));
        }
        return result("success");
    }

    static JsonObject confirm(StubServer s, Req req) {
        JsonObject type = s.find("confirm_types", "CF_TYPEID", req.form("txtCftypeId"));
        if (type == null) {
            return result("ไม่พบสถานะการจัดส่ง " + req.form("txtCftypeId"));
        }
        List<String> invs = req.formList("txtInvNoArr[]");
        List<String> c1s = req.formList("txtC1Arr[]");
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < invs.size(); i++) {
            JsonObject inv = s.find("invoices", "INV_NO", invs.get(i), "C1_DOCCODE", c1s.get(i));
            if (inv == null || !str(inv, "DOC_STATUS").equals(IN_DELIVERY)) {
                return result("บิล " + invs.get(i) + " ไม่อยู่ในสถานะกำลังจัดส่ง");
            }
            rows.add(inv);
        }
        for (JsonObject inv : rows) {
            inv.addProperty("DOC_STATUS", str(type, "DOC_STATUS"));
            for (String[] kv : new String[][]{{"CF_TYPEID", "txtCftypeId"}, {"CF_REASONID", "txtCfreasonId"},
                    {"CF_REASONNAME", "txtCfreasonName"}, {"SIGN_NAME", "signName"}, {"CF_LAT", "txtCfLat"},
                    {"CF_LNG", "txtCfLng"}, {"CF_EM_CODE", "txtEMcode"}}) {
                inv.addProperty(kv[0], req.form(kv[1]));
            }
        }
        return result("success");
    }

    static JsonObject closeC1(StubServer s, Req req) {
        for (String c1 : new LinkedHashSet<>(req.formList("txtC1Arr[]"))) {
            JsonObject row = s.find("c1", "C1_DOCCODE", c1, "VHC_CODE", req.form("txtVHC"));
            if (row == null) {
                return result("ไม่พบเอกสาร " + c1 + " ของรถคันนี้");
            }
            if (where(s, "invoices", r -> str(r, "C1_DOCCODE").equals(c1) && str(r, "DOC_STATUS").equals(IN_DELIVERY)).isEmpty()) {
                row.addProperty("CLOSED", "1");
            }
        }
        return result("success");
    }

    static JsonObject createEx(StubServer s, Req req) {
        List<String> c1s = req.formList("txtC1Arr[]");
        for (int i = 0; i < c1s.size(); i++) {
            JsonObject row = s.find("c1", "C1_DOCCODE", c1s.get(i));
            if (row == null) {
                return result("ไม่พบเอกสาร " + c1s.get(i));
            }
            row.addProperty("EX_BR_CODE", req.formList("txtBr[]").get(i));
        }
        return result("success");
    }

    static JsonObject geodata(StubServer s, Req req) {
        for (String br : new LinkedHashSet<>(req.formList("txtBRCodeArr[]"))) {
            for (JsonObject drop : where(s, "drops", r -> str(r, "BR_CODE").equals(br) && str(r, "CUS_LOCALNAME").equals(req.form("cusName")))) {
                drop.addProperty("LAT", req.form("txtCfLat"));
                drop.addProperty("LNG", req.form("txtCfLng"));
            }
        }
        return result("success");
    }

    /** Keeps the part's file(s) under <folder>/<invoice>/<file name> (several: <n>.<ext>), for each invoice sent. */
    static JsonObject podFiles(StubServer s, Req req, String part, String folder) {
        List<byte[]> files = req.files(part);
        if (files.isEmpty()) {
            return StubServer.error("ไม่พบไฟล์ " + part);
        }
        JsonArray invoices = req.json().getAsJsonArray("listInvoice");
        for (JsonElement e : invoices) {
            JsonObject inv = s.find("invoices", "INV_NO", str(e.getAsJsonObject(), "inv"), "C1_DOCCODE", str(e.getAsJsonObject(), "c1_doccode"));
            if (inv == null) {
                return StubServer.error("ไม่พบบิล " + str(e.getAsJsonObject(), "inv"));
            }
            String name = req.fileName(part);
            for (int i = 0; i < files.size(); i++) {
                String file = files.size() == 1 ? name : (i + 1) + name.substring(Math.max(0, name.lastIndexOf('.')));
                s.keepFile(folder + "/" + str(inv, "INV_NO") + "/" + file, files.get(i));
            }
            if (req.json().has("signData")) {
                inv.addProperty("RECV_NAME", str(req.json().getAsJsonObject("signData"), "recvName"));
                inv.addProperty("RECV_TEL", str(req.json().getAsJsonObject("signData"), "telNo"));
            }
        }
        return StubServer.ok();
    }
}
