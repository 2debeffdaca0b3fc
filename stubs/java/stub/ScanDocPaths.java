// Part of the stand-in of the app's PHP server (a test/run replacement, not the real server):
// the paths of document scanning (get_scan_doc_c1_list, insert_c1_scan_doc_pdf). A C1 whose PDF
// has been kept gets SCAN_DOC (the kept file's name) and leaves the list.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class ScanDocPaths {

    public static void register(StubServer s) {
        s.on("get_scan_doc_c1_list.php", req -> c1List(s, req));
        s.on("insert_c1_scan_doc_pdf.php", req -> insertPdf(s, req));
    }

    static JsonObject c1List(StubServer s, Req req) {
        String vhcCode = req.query("vhc_code");
        if (s.find("vehicles", "VHC_CODE", vhcCode) == null) {
            return StubServer.error("ไม่พบข้อมูลรถรหัส " + vhcCode);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : s.rows("c1")) {
            JsonObject c1 = e.getAsJsonObject();
            if (c1.get("VHC_CODE").getAsString().equals(vhcCode) && !c1.has("SCAN_DOC")) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"C1_DOCCODE", "CREATE_DATETIME", "BR_CODE"}) {
                    row.add(key, c1.get(key));
                }
                list.add(row);
            }
        }
        JsonObject r = StubServer.ok();
        r.add("manifestList", list);
        return r;
    }

    static JsonObject insertPdf(StubServer s, Req req) {
        String c1Doccode = req.json().get("c1_doccode").getAsString();
        JsonObject c1 = s.find("c1", "C1_DOCCODE", c1Doccode, "BR_CODE", req.json().get("br_code").getAsString());
        if (c1 == null) {
            return StubServer.error("ไม่พบ C1 " + c1Doccode);
        }
        byte[] pdf = req.file("SCAN_DOC");
        if (pdf == null || !new String(pdf, 0, Math.min(5, pdf.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            return StubServer.error("ไฟล์สแกนเอกสารไม่ใช่ PDF");
        }
        String name = "scan_doc/" + req.fileName("SCAN_DOC");
        s.keepFile(name, pdf);
        c1.addProperty("SCAN_DOC", name);
        return StubServer.ok();
    }
}
