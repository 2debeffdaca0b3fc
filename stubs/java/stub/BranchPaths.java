// Part of the stand-in of the app's PHP server (a test/run replacement, not the real server):
// branch check-in/out and booking (get_vhc_br_code, get_br_chk_inout, update_br_chk_inout, get_booking_job,
// insert_booking_job). "vehicle_branches" says which vehicle serves which branch; check-ins/outs are kept in
// "branch_chk_inout" (the last one of a vehicle at a branch decides the next), bookings in "booking_jobs"
// (open while ACCEPTED is "0").
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stub.StubServer.now;


public class BranchPaths {

    public static void register(StubServer s) {
        s.on("get_vhc_br_code.php", req -> vhcBranches(s, req));
        s.on("get_br_chk_inout.php", req -> served(s, req.query("vhc_code"), req.query("br_code"), () -> chkInOut(s, req.query("vhc_code"), req.query("br_code"))));
        s.on("update_br_chk_inout.php", req -> served(s, req.json().get("vhc_code").getAsString(), req.json().get("br_code").getAsString(), () -> updateChkInOut(s, req.json())));
        s.on("get_booking_job.php", req -> served(s, req.query("vhc_code"), req.query("br_code"), () -> bookingJob(s, req.query("vhc_code"), req.query("br_code"))));
        s.on("insert_booking_job.php", req -> served(s, req.json().get("vhc_code").getAsString(), req.json().get("br_code").getAsString(), () -> insertBookingJob(s, req.json())));
    }

    static JsonObject vhcBranches(StubServer s, Req req) {
        String vhcCode = req.query("vhc_code");
        if (s.find("vehicles", "VHC_CODE", vhcCode) == null) {
            return StubServer.error("ไม่พบข้อมูลรถรหัส " + vhcCode);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : s.rows("vehicle_branches")) {
            if (e.getAsJsonObject().get("VHC_CODE").getAsString().equals(vhcCode)) {
                list.add(s.find("branches", "BRCODE", e.getAsJsonObject().get("BRCODE").getAsString()).deepCopy());
            }
        }
        JsonObject r = StubServer.ok();
        r.add("brCodeList", list);
        return r;
    }

    /** The answer of a path that needs the vehicle to serve the branch; an error otherwise. */
    static JsonObject served(StubServer s, String vhcCode, String brCode, java.util.function.Supplier<JsonObject> answer) {
        if (s.find("vehicle_branches", "VHC_CODE", vhcCode, "BRCODE", brCode) == null) {
            return StubServer.error("รถรหัส " + vhcCode + " ไม่ได้สังกัดหน่วยงาน " + brCode);
        }
        return answer.get();
    }

    static String nextChkInOut(StubServer s, String vhcCode, String brCode) {
        String next = "CheckIn";
        for (JsonElement e : s.rows("branch_chk_inout")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("VHC_CODE").getAsString().equals(vhcCode) && row.get("BR_CODE").getAsString().equals(brCode)) {
                next = "CheckIn".equals(row.get("CHK_INOUT_TYPE").getAsString()) ? "CheckOut" : "CheckIn";
            }
        }
        return next;
    }

    static JsonObject chkInOut(StubServer s, String vhcCode, String brCode) {
        JsonObject r = StubServer.ok();
        r.addProperty("chkInOutType", nextChkInOut(s, vhcCode, brCode));
        return r;
    }

    static JsonObject updateChkInOut(StubServer s, JsonObject body) {
        String vhcCode = body.get("vhc_code").getAsString();
        String brCode = body.get("br_code").getAsString();
        String type = body.get("chkInOutType").getAsString();
        if (!type.equals(nextChkInOut(s, vhcCode, brCode))) {
            return StubServer.error("CheckIn".equals(type) ? "ลงเวลาเข้าหน่วยงานไปแล้ว" : "ยังไม่ได้ลงเวลาเข้าหน่วยงาน");
        }
        JsonObject row = new JsonObject();
        row.addProperty("VHC_CODE", vhcCode);
        row.addProperty("BR_CODE", brCode);
        row.addProperty("CHK_INOUT_TYPE", type);
        row.addProperty("CHK_DATETIME", now());
        s.rows("branch_chk_inout").add(row);
        return StubServer.ok();
    }

    static JsonObject bookingJob(StubServer s, String vhcCode, String brCode) {
        JsonObject r = StubServer.ok();
        r.addProperty("bookingType", s.find("booking_jobs", "VHC_CODE", vhcCode, "BR_CODE", brCode, "ACCEPTED", "0") == null ? "Booking" : "Booked");
        return r;
    }

    static JsonObject insertBookingJob(StubServer s, JsonObject body) {
        String vhcCode = body.get("vhc_code").getAsString();
        String brCode = body.get("br_code").getAsString();
        if (s.find("booking_jobs", "VHC_CODE", vhcCode, "BR_CODE", brCode, "ACCEPTED", "0") != null) {
            return StubServer.error("ลงชื่อพร้อมรับงานไปแล้ว");
        }
        JsonObject row = new JsonObject();
        row.addProperty("VHC_CODE", vhcCode);
        row.addProperty("BR_CODE", brCode);
        row.addProperty("BOOKING_DATETIME", now());
        row.addProperty("ACCEPTED", "0");
        s.rows("booking_jobs").add(row);
        return StubServer.ok();
    }

}
