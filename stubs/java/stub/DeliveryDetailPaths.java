// Part of the stand-in of the app's PHP server (a test/run replacement, not the real server):
// the delivery detail form (get_delivery_c1_list, get_delivery_detail_data, insert_delivery_detail_sign).
// Topics come from the seed's "delivery_topics" (per action_type; a topic with C1_LIST is only for those C1s);
// saved forms are kept in "delivery_details", one per C1 and action_type, with the values by DT_TOPIC_NO.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static stub.StubServer.now;


public class DeliveryDetailPaths {

    public static void register(StubServer s) {
        s.on("get_delivery_c1_list.php", req -> c1List(s, req));
        s.on("get_delivery_detail_data.php", req -> detailData(s, req));
        s.on("insert_delivery_detail_sign.php", req -> insert(s, req));
    }

    static JsonObject c1List(StubServer s, Req req) {
        String vhcCode = req.query("vhc_code");
        if (s.find("vehicles", "VHC_CODE", vhcCode) == null) {
            return StubServer.error("ไม่พบข้อมูลรถรหัส " + vhcCode);
        }
        JsonArray wait = new JsonArray();
        JsonArray history = new JsonArray();
        for (JsonElement e : s.rows("c1")) {
            JsonObject c1 = e.getAsJsonObject();
            if (!c1.get("VHC_CODE").getAsString().equals(vhcCode)) {
                continue;
            }
            String doc = c1.get("C1_DOCCODE").getAsString();
            JsonObject saved = s.find("delivery_details", "C1", doc, "ACTION_TYPE", "AFTER_DELIVERY");
            JsonObject row = new JsonObject();
            row.addProperty("C1", doc);
            row.addProperty("CREATE_DATETIME", c1.get("CREATE_DATETIME").getAsString());
            row.addProperty("DETAIL_DATE", saved == null ? "" : saved.get("DETAIL_DATE").getAsString());
            (saved == null ? wait : history).add(row);
        }
        JsonObject r = StubServer.ok();
        r.add("wait_manifest_list", wait);
        r.add("history_manifest_list", history);
        return r;
    }

    static JsonObject detailData(StubServer s, Req req) {
        String c1 = req.query("c1");
        String actionType = req.query("action_type");
        if (s.find("c1", "C1_DOCCODE", c1, "VHC_CODE", req.query("vhc_code")) == null) {
            return StubServer.error("ไม่พบเอกสาร " + c1 + " ของรถคันนี้");
        }
        JsonObject saved = s.find("delivery_details", "C1", c1, "ACTION_TYPE", actionType);
        JsonArray list = new JsonArray();
        for (JsonElement e : s.rows("delivery_topics")) {
            JsonObject topic = e.getAsJsonObject().deepCopy();
            JsonArray only = topic.has("C1_LIST") ? topic.remove("C1_LIST").getAsJsonArray() : null;
            // a form to CREATE that is kept already is not asked again
            if (!topic.remove("ACTION_TYPE").getAsString().equals(actionType)
                    || only != null && !only.contains(new JsonPrimitive(c1))
                    || saved != null && "CREATE".equals(req.query("req_type"))) {
                continue;
            }
            JsonElement value = saved == null ? null : saved.getAsJsonObject("VALUES").get(topic.get("DT_TOPIC_NO").getAsString());
            topic.addProperty("DD_VALUE", value == null ? "" : value.getAsString());
            list.add(topic);
        }
        JsonObject r = StubServer.ok();
        r.addProperty("dh_doc_code", saved == null ? "" : saved.get("DH_DOC_CODE").getAsString());
        r.add("delivery_detail_list", list);
        return r;
    }

    static JsonObject insert(StubServer s, Req req) {
        JsonObject body = req.json();
        String c1 = body.get("c1").getAsString();
        String actionType = body.get("action_type").getAsString();
        if (s.find("c1", "C1_DOCCODE", c1, "VHC_CODE", body.get("vhc_code").getAsString()) == null) {
            return StubServer.error("ไม่พบเอกสาร " + c1 + " ของรถคันนี้");
        }
        byte[] sign = req.file("IMG_SIGN");
        if ("AFTER_DELIVERY".equals(actionType) && sign == null) {
            return StubServer.error("ไม่พบลายเซ็น");
        }
        JsonObject saved = s.find("delivery_details", "C1", c1, "ACTION_TYPE", actionType);
        if (saved == null) {
            saved = new JsonObject();
            saved.addProperty("DH_DOC_CODE", String.format("DH-%04d", s.rows("delivery_details").size() + 1));
            saved.addProperty("C1", c1);
            saved.addProperty("VHC_CODE", body.get("vhc_code").getAsString());
            saved.addProperty("ACTION_TYPE", actionType);
            s.rows("delivery_details").add(saved);
        }
        JsonObject values = new JsonObject();
        for (JsonElement e : body.getAsJsonArray("delivery_detail_list")) {
            JsonObject row = e.getAsJsonObject();
            values.add(row.get("DT_TOPIC_NO").getAsString(), row.get("DD_VALUE"));
        }
        saved.add("VALUES", values);
        saved.add("SUM_CURRENCY", body.get("sum_currency"));
        saved.add("CREATE_NAME", body.get("create_name"));
        saved.addProperty("DETAIL_DATE", now());
        if (sign != null) {
            String key = "delivery_sign/" + saved.get("DH_DOC_CODE").getAsString() + "_" + req.fileName("IMG_SIGN");
            s.keepFile(key, sign);
            saved.addProperty("SIGN_FILE", key);
        }
        return StubServer.ok();
    }
}
