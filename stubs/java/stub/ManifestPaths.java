// Part of the stand-in of the app's PHP server (a test/run replacement, not the real server):
// manifest creation and bill returns (get_manifest_create, get_br_invoice_list, insert_manifest_create,
// get_return_invoice_list, update_return_invoice) over the seed sections manifest_delivery_types,
// branch_invoices, branch_manifests and return_invoices.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stub.StubServer.now;
import static stub.StubServer.str;

public class ManifestPaths {

    static final String[] ADDRESS_KEYS = {"DOC_ID", "INV_NO", "CUS_NAME", "CUS_SHIPSUBDISTRICT", "CUS_SHIPDISTRICT", "CUS_SHIPPROVINCE"};
    static final String DIRECT = "ส่งตรง";

    public static void register(StubServer s) {
        s.on("get_manifest_create.php", req -> manifestCreate(s));
        s.on("get_br_invoice_list.php", req -> list(s, "branch_invoices", "BR_CODE", req.query("br_code"), null, null, "DOC_INVTYPE"));
        s.on("insert_manifest_create.php", req -> insertManifest(s, req.json()));
        s.on("get_return_invoice_list.php", req -> list(s, "return_invoices", "BR_CODE", req.query("br_code"),
                "VHC_CODE", req.query("vhc_code"), "C1_DOCCODE", "BR_CODE", "DOC_STATUS"));
        s.on("update_return_invoice.php", req -> updateReturn(s, req.json()));
    }

    static JsonObject manifestCreate(StubServer s) {
        JsonObject r = StubServer.ok();
        r.add("listHub", s.rows("branches").deepCopy());
        r.add("listDeliveryType", s.rows("manifest_delivery_types").deepCopy());
        return r;
    }

    /** The open rows (not on a manifest, not returned) of a section for the branch (and vehicle), with their provinces. */
    static JsonObject list(StubServer s, String section, String key, String value, String key2, String value2, String... extra) {
        JsonArray rows = new JsonArray();
        JsonArray provinces = new JsonArray();
        for (JsonElement e : s.rows(section)) {
            JsonObject inv = e.getAsJsonObject();
            if (!inv.get(key).getAsString().equals(value) || (key2 != null && !inv.get(key2).getAsString().equals(value2)) || !open(inv)) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String k : ADDRESS_KEYS) {
                row.add(k, inv.get(k));
            }
            for (String k : extra) {
                row.add(k, inv.get(k));
            }
            rows.add(row);
            if (!provinces.contains(inv.get("CUS_SHIPPROVINCE"))) {
                provinces.add(inv.get("CUS_SHIPPROVINCE"));
            }
        }
        JsonObject r = StubServer.ok();
        r.add("listInvoice", rows);
        r.add("listProvince", provinces);
        return r;
    }

    static boolean open(JsonObject inv) {
        return inv.has("MANIFEST_NO") ? inv.get("MANIFEST_NO").getAsString().isEmpty() : "0".equals(inv.get("RETURNED").getAsString());
    }

    static JsonObject insertManifest(StubServer s, JsonObject in) {
        String brCode = in.get("br_code").getAsString();
        String type = str(in, "deliveryType");
        String hub = str(in, "hub_br_code");
        if (s.find("vehicles", "VHC_CODE", in.get("vhc_code").getAsString()) == null) {
            return StubServer.error("ไม่พบข้อมูลรถ");
        }
        if (!s.rows("manifest_delivery_types").contains(in.get("deliveryType"))) {
            return StubServer.error("ไม่พบประเภทการจัดส่ง " + type);
        }
        if (type.equals(DIRECT) ? !hub.equals(DIRECT) : s.find("branches", "BRCODE", hub) == null) {
            return StubServer.error("ไม่พบศูนย์ที่จะส่งต่อ " + hub);
        }
        List<JsonObject> invoices = new ArrayList<>();
        JsonArray sendNos = new JsonArray();
        JsonArray returnNos = new JsonArray();
        for (String listKey : new String[]{"invoiceList", "returnList"}) {
            for (JsonElement e : in.getAsJsonArray(listKey)) {
                String no = e.getAsJsonObject().get("INV_NO").getAsString();
                JsonObject inv = s.find("branch_invoices", "INV_NO", no, "BR_CODE", brCode, "MANIFEST_NO", "");
                if (inv == null) {
                    return StubServer.error("บิล " + no + " ไม่อยู่ในรายการของสาขา");
                }
                invoices.add(inv);
                (listKey.equals("invoiceList") ? sendNos : returnNos).add(no);
            }
        }
        if (invoices.isEmpty()) {
            return StubServer.error("กรุณาเลือกบิล");
        }
        String manifestNo = String.format("MF%05d", s.rows("branch_manifests").size() + 1);
        JsonObject manifest = new JsonObject();
        manifest.addProperty("MANIFEST_NO", manifestNo);
        for (String k : new String[]{"vhc_code", "br_code", "br_id", "em_code", "em_name", "em_position"}) {
            manifest.add(k.toUpperCase(), in.get(k));
        }
        manifest.addProperty("DELIVERY_TYPE", type);
        manifest.addProperty("HUB_BR_CODE", hub);
        manifest.add("INVOICES", sendNos);
        manifest.add("RETURNS", returnNos);
        manifest.addProperty("CREATE_DATETIME", now());
        s.rows("branch_manifests").add(manifest);
        for (JsonObject inv : invoices) {
            inv.addProperty("MANIFEST_NO", manifestNo);
        }
        return StubServer.ok();
    }

    static JsonObject updateReturn(StubServer s, JsonObject in) {
        List<JsonObject> invoices = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray("invoiceList")) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject inv = s.find("return_invoices", "INV_NO", sent.get("INV_NO").getAsString(),
                    "C1_DOCCODE", sent.get("C1_DOCCODE").getAsString(), "RETURNED", "0");
            if (inv == null) {
                return StubServer.error("ไม่พบบิล " + sent.get("INV_NO").getAsString() + " ในรายการคืนบิล");
            }
            invoices.add(inv);
        }
        if (invoices.isEmpty()) {
            return StubServer.error("กรุณาเลือกบิลที่ต้องการคืน");
        }
        for (JsonObject inv : invoices) {
            inv.addProperty("RETURNED", "1");
            inv.add("RETURNED_BY", in.get("em_name"));
            inv.addProperty("RETURNED_DATETIME", now());
        }
        return StubServer.ok();
    }

}
