// Part of the stand-in of the app's PHP server (a test/run replacement, not the real server):
// the paths of start, login and menu (get_app_version, get_login, get_login_user, get_menu).
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LoginPaths {

    static final String[] MENU_BUTTONS = {"btnPOD", "btnLeaveList", "btnBranchCheckInOut", "btnDeliveryDetail", "btnBookingJob"};

    public static void register(StubServer s) {
        s.on("get_app_version.php", req -> appVersion(s));
        s.on("get_login.php", req -> login(s));
        s.on("get_login_user.php", req -> loginUser(s, req));
        s.on("get_menu.php", req -> menu(s, req));
    }

    static JsonObject appVersion(StubServer s) {
        JsonObject app = s.data().getAsJsonObject("app");
        JsonObject r = StubServer.ok();
        r.addProperty("data", app.get("version").getAsString());
        r.addProperty("updateLink", app.get("updateLink").getAsString());
        return r;
    }

    static JsonObject login(StubServer s) {
        JsonObject r = StubServer.ok();
        r.add("listProvince", s.rows("provinces").deepCopy());
        return r;
    }

    static JsonObject loginUser(StubServer s, Req req) {
        JsonObject user = s.find("users", "USERNAME", req.query("loginUsername"), "PASSWORD", req.query("loginPassword"));
        if (user == null) {
            return StubServer.error("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง");
        }
        String plate = req.query("loginPlate");
        String province = req.query("loginProvince");
        JsonObject vehicle = s.find("vehicles", "PLATE", plate, "PROVINCE", province);
        if (vehicle == null) {
            return StubServer.error("ไม่พบรถทะเบียน " + plate + " จังหวัด " + province + " ในระบบ");
        }
        JsonObject r = StubServer.ok();
        r.addProperty("employeeCode", user.get("EM_CODE").getAsString());
        r.addProperty("employeeName", user.get("EM_NAME").getAsString());
        r.addProperty("employeeBrCode", user.get("BR_CODE").getAsString());
        r.addProperty("employeeBrID", user.get("BR_ID").getAsString());
        r.addProperty("employeePositionName", user.get("POSITION_NAME").getAsString());
        r.addProperty("vhc_code", vehicle.get("VHC_CODE").getAsString());
        r.addProperty("vhc_plate", vehicle.get("PLATE").getAsString());
        r.addProperty("vhc_plate_province", vehicle.get("PROVINCE").getAsString());
        return r;
    }

    static JsonObject menu(StubServer s, Req req) {
        String vhcCode = req.query("vhc_code");
        if (s.find("vehicles", "VHC_CODE", vhcCode) == null) {
            return StubServer.error("ไม่พบข้อมูลรถรหัส " + vhcCode);
        }
        int open = 0;
        for (JsonElement e : s.rows("c1")) {
            JsonObject c1 = e.getAsJsonObject();
            if (c1.get("VHC_CODE").getAsString().equals(vhcCode) && !"1".equals(c1.get("CLOSED").getAsString())) {
                open++;
            }
        }
        JsonObject setting = s.data().getAsJsonObject("menu").getAsJsonObject(vhcCode);
        JsonObject r = StubServer.ok();
        r.addProperty("txvBadgePOD", String.valueOf(open));
        for (String button : MENU_BUTTONS) {
            r.addProperty(button, setting != null && setting.has(button) ? setting.get(button).getAsString() : "1");
        }
        return r;
    }
}
