// Part of the stand-in of the app's PHP server (a test/run replacement, not the real server):
// the leave paths (get_leave_list, get_leave_create, insert_leave_create, get_leave_view) over the
// seed sections leave_types, leave_reasons, vehicle_crew and leaves.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stub.StubServer.now;


public class LeavePaths {

    static final String[] LIST_KEYS = {"LEAVE_DOC_CODE", "LEAVE_TYPE_DESC", "EMPLOYEE_NAME", "BRNAME", "CREATE_DATETIME",
            "START_DATE", "END_DATE", "LEAVE_STATUS", "LEAVE_STATUS_DESC"};

    public static void register(StubServer s) {
        s.on("get_leave_list.php", req -> list(s, req));
        s.on("get_leave_create.php", req -> create(s, req));
        s.on("insert_leave_create.php", req -> insert(s, req));
        s.on("get_leave_view.php", req -> view(s, req));
    }

    static JsonObject list(StubServer s, Req req) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.rows("leaves")) {
            JsonObject leave = e.getAsJsonObject();
            if (leave.get("VHC_CODE").getAsString().equals(req.query("vhc_code"))) {
                JsonObject row = new JsonObject();
                for (String key : LIST_KEYS) {
                    row.add(key, leave.get(key));
                }
                rows.add(row);
            }
        }
        JsonObject r = StubServer.ok();
        r.add("listLeave", rows);
        return r;
    }

    static JsonObject create(StubServer s, Req req) {
        JsonObject vehicle = s.find("vehicles", "PLATE", req.query("vhcPlate"));
        if (vehicle == null) {
            return StubServer.error("ไม่พบรถทะเบียน " + req.query("vhcPlate"));
        }
        JsonArray types = new JsonArray();
        for (JsonElement e : s.rows("leave_types")) {
            JsonObject t = e.getAsJsonObject();
            types.add(t.get("LEAVE_TYPE_DESC").getAsString() + " / " + t.get("LEAVE_TYPE_NO").getAsString());
        }
        JsonArray employees = new JsonArray();
        for (JsonElement e : s.rows("vehicle_crew")) {
            if (e.getAsJsonObject().get("VHC_CODE").getAsString().equals(vehicle.get("VHC_CODE").getAsString())) {
                employees.add(e.getAsJsonObject().get("EM_NAME").getAsString());
            }
        }
        JsonArray branches = new JsonArray();
        for (JsonElement e : s.rows("branches")) {
            JsonObject b = e.getAsJsonObject();
            branches.add(b.get("BRNAME").getAsString() + " / " + b.get("BRCODE").getAsString());
        }
        JsonObject r = StubServer.ok();
        r.add("listLeaveType", types);
        r.add("listLeaveReason", s.rows("leave_reasons").deepCopy());
        r.add("listEmployee", employees);
        r.add("listBrCode", branches);
        return r;
    }

    static JsonObject insert(StubServer s, Req req) {
        JsonObject in = req.json();
        JsonObject type = s.find("leave_types", "LEAVE_TYPE_NO", in.get("leaveTypeNo").getAsString());
        JsonObject branch = s.find("branches", "BRCODE", in.get("brCode").getAsString());
        if (s.find("vehicles", "VHC_CODE", in.get("vhcCode").getAsString()) == null || type == null || branch == null) {
            return StubServer.error("ข้อมูลการลาไม่ถูกต้อง");
        }
        JsonObject leave = new JsonObject();
        leave.addProperty("LEAVE_DOC_CODE", String.format("LV%05d", s.rows("leaves").size() + 1));
        leave.addProperty("VHC_CODE", in.get("vhcCode").getAsString());
        leave.addProperty("EMPLOYEE_NAME", in.get("employeeName").getAsString());
        leave.addProperty("TEL_NO", in.get("telNo").getAsString());
        leave.addProperty("LEAVE_TYPE_NO", type.get("LEAVE_TYPE_NO").getAsString());
        leave.addProperty("LEAVE_TYPE_DESC", type.get("LEAVE_TYPE_DESC").getAsString());
        leave.addProperty("BRCODE", branch.get("BRCODE").getAsString());
        leave.addProperty("BRNAME", branch.get("BRNAME").getAsString());
        leave.addProperty("REASON", in.get("leaveReason").getAsString());
        leave.addProperty("START_DATE", in.get("startDate").getAsString());
        leave.addProperty("END_DATE", in.get("endDate").getAsString());
        leave.addProperty("CREATE_DATETIME", now());
        leave.addProperty("LEAVE_STATUS", "1");
        leave.addProperty("LEAVE_STATUS_DESC", "รออนุมัติ");
        s.rows("leaves").add(leave);
        return StubServer.ok();
    }

    static JsonObject view(StubServer s, Req req) {
        JsonObject leave = s.find("leaves", "LEAVE_DOC_CODE", req.query("leave_doc_code"));
        if (leave == null) {
            return StubServer.error("ไม่พบเอกสารการลา " + req.query("leave_doc_code"));
        }
        JsonObject r = StubServer.ok();
        r.add("employeeName", leave.get("EMPLOYEE_NAME"));
        r.add("telNo", leave.get("TEL_NO"));
        r.add("leaveStatus", leave.get("LEAVE_STATUS"));
        r.add("leaveStatusDesc", leave.get("LEAVE_STATUS_DESC"));
        r.add("leaveType", leave.get("LEAVE_TYPE_DESC"));
        r.add("branch", leave.get("BRNAME"));
        r.add("startDate", leave.get("START_DATE"));
        r.add("endDate", leave.get("END_DATE"));
        r.add("reason", leave.get("REASON"));
        return r;
    }
}
