// Part of the stand-in of the app's PHP server (a test/run replacement, not the real server):
// registration, profile and password (get_user_register, insert_user_register, get_user_detail, update_change_password).
package stub;

import com.google.gson.JsonObject;

import static stub.StubServer.str;

public class UserPaths {

    static final String[] FIELDS = {"firstName", "lastName", "cardNo", "telNo", "birthDate", "positionId", "alpPlate", "plate",
            "province", "contractType", "ownerFirstName", "ownerLastName"};
    static final String[] PHOTOS = {"IMG_CARD", "IMG_LICENSE", "IMG_FRONT_CAR", "IMG_REAR_CAR", "IMG_LEFT_CAR", "IMG_RIGHT_CAR"};
    static final String[] PHOTO_FIELDS = {"cardImagePart", "licenseImagePart", "frontCarImagePart", "rearCarImagePart",
            "leftCarImagePart", "rightCarImagePart"};

    public static void register(StubServer s) {
        s.on("get_user_register.php", req -> lists(s, StubServer.ok()));
        s.on("insert_user_register.php", req -> save(s, req.json(), req));
        s.on("get_user_detail.php", req -> detail(s, req.query("em_code")));
        s.on("update_change_password.php", req -> changePassword(s, req.json()));
    }

    static JsonObject lists(StubServer s, JsonObject r) {
        r.add("listBranch", s.rows("branches").deepCopy());
        r.add("listPosition", s.rows("positions").deepCopy());
        r.add("listProvince", s.rows("provinces").deepCopy());
        r.add("listContractType", s.rows("contractTypes").deepCopy());
        return r;
    }

    /** em_code "" registers a new user (all six photos needed); otherwise updates that employee, keeping photos not sent. */
    static JsonObject save(StubServer s, JsonObject in, Req req) {
        String emCode = str(in, "em_code");
        JsonObject user = emCode.isEmpty() ? null : s.find("users", "EM_CODE", emCode);
        JsonObject branch = s.find("branches", "BRID", str(in, "br_id"));
        JsonObject position = s.find("positions", "POSITION_ID", str(in, "positionId"));
        if (!emCode.isEmpty() && user == null) {
            return StubServer.error("ไม่พบพนักงานรหัส " + emCode);
        } else if (branch == null || position == null) {
            return StubServer.error("ไม่พบหน่วยงานหรือตำแหน่งที่เลือก");
        } else if (emCode.isEmpty() && s.find("users", "USERNAME", str(in, "username")) != null) {
            return StubServer.error("ชื่อผู้ใช้ " + str(in, "username") + " มีในระบบแล้ว");
        }
        for (String photo : PHOTOS) {
            if (emCode.isEmpty() && req.file(photo) == null) {
                return StubServer.error("ไม่ได้รับรูป " + photo);
            }
        }
        if (user == null) {
            user = new JsonObject();
            emCode = newCode(s, "users", "EM_CODE", "EM%04d");
            user.addProperty("EM_CODE", emCode);
            s.rows("users").add(user);
        }
        user.addProperty("USERNAME", str(in, "username"));
        user.addProperty("PASSWORD", str(in, "password"));
        user.addProperty("EM_NAME", str(in, "firstName") + " " + str(in, "lastName"));
        user.addProperty("BR_CODE", branch.get("BRCODE").getAsString());
        user.addProperty("BR_ID", branch.get("BRID").getAsString());
        user.addProperty("POSITION_NAME", position.get("POSITION_NAME").getAsString());
        for (String field : FIELDS) {
            user.addProperty(field, str(in, field));
        }
        for (String photo : PHOTOS) {
            if (req.file(photo) != null) {
                s.keepFile(emCode + "_" + photo + ".jpg", req.file(photo));
            }
        }
        if (s.find("vehicles", "PLATE", str(in, "plate"), "PROVINCE", str(in, "province")) == null) {
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("VHC_CODE", newCode(s, "vehicles", "VHC_CODE", "VHC%03d"));
            vehicle.addProperty("PLATE", str(in, "plate"));
            vehicle.addProperty("PROVINCE", str(in, "province"));
            s.rows("vehicles").add(vehicle);
        }
        return StubServer.ok();
    }

    static String newCode(StubServer s, String section, String key, String format) {
        int n = s.rows(section).size();
        String code;
        do {
            code = String.format(format, ++n);
        } while (s.find(section, key, code) != null);
        return code;
    }

    static JsonObject detail(StubServer s, String emCode) {
        JsonObject user = s.find("users", "EM_CODE", emCode);
        if (user == null) {
            return StubServer.error("ไม่พบพนักงานรหัส " + emCode);
        }
        JsonObject r = lists(s, StubServer.ok());
        for (String field : FIELDS) {
            r.addProperty(field, str(user, field));
        }
        r.addProperty("brId", str(user, "BR_ID"));
        for (int i = 0; i < PHOTOS.length; i++) {
            String key = emCode + "_" + PHOTOS[i] + ".jpg";
            r.addProperty(PHOTO_FIELDS[i], s.file(key) == null ? null : s.url() + "files/" + key);
        }
        return r;
    }

    static JsonObject changePassword(StubServer s, JsonObject in) {
        JsonObject user = s.find("users", "EM_CODE", str(in, "em_code"), "PASSWORD", str(in, "password"));
        if (user == null) {
            return StubServer.error("รหัสผ่านเดิมไม่ถูกต้อง");
        }
        user.addProperty("PASSWORD", str(in, "newPassword"));
        return StubServer.ok();
    }
}
