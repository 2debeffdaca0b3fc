/*
 * Robolectric tests of registration, the profile screen and password change, driving each screen
 * through its public fields and onClick methods and then checking the records and files the server
 * keeps. registerForm fills every input of UserRegisterActivity and uses scan to play back the
 * scan screen for a chosen number of photos. scan hands each button a small JPEG that is generated
 * once into `jpeg`, so later assertions compare uploads against those exact bytes; they need at
 * least one scan first. pick drives the list dialogs, type enters text key by key, and confirm
 * accepts the save question. Some tests log in through loginScreen and logIn, others start already
 * logged in.
 */
package com.bw.mobilepod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bw.mobilepod.AppTest;
import com.bw.mobilepod.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, profile and change of password. */
public class UserAccountTest extends AppTest {

    /**
     * The order matches the scan buttons in registerForm, so photo i is scanned with request code
     * 1001 + i; the server stores it as employee code, "_", the name and ".jpg".
     */
    private static final String[] PHOTOS = {"IMG_CARD", "IMG_LICENSE", "IMG_FRONT_CAR", "IMG_REAR_CAR", "IMG_LEFT_CAR", "IMG_RIGHT_CAR"};
    /**
     * Created on the first scan and reused, so every uploaded photo has the same bytes and can be
     * compared with this array.
     */
    private byte[] jpeg;

    /** Plays ScanDocActivity: the scan the button asked for comes back (INVOICE mode) with one JPEG file. */
    private void scan(Activity screen, Runnable button, int requestCode) throws Exception {
        // Clicks the button, checks it opened the scan screen in INVOICE mode with the expected
        // request code, then delivers a result listing one JPEG path under LIST_SCAN_DOC.
        button.run();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity(); // the same start, from the list next() reads
        assertEquals(ScanDocActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("INVOICE", started.intent.getStringExtra("req_type"));
        assertEquals(requestCode, started.requestCode);
        if (jpeg == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 16 by 12 RGB image with no alpha channel, which ImageIO's JPEG writer accepts.
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
            jpeg = out.toByteArray();
        }
        // One file per request code in the app's cache; scanning the same button again overwrites
        // that file.
        File file = new File(app.getCacheDir(), "scan" + requestCode + ".jpg");
        Files.write(file.toPath(), jpeg);
        // receiveResult matches the result to the start by its intent and returns the request code
        // the button used, as onActivityResult would receive it.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("LIST_SCAN_DOC", new ArrayList<>(List.of(file.getPath()))));
    }

    /**
     * Opens a list dialog, optionally types a search, and clicks the row at the given index. With
     * a search, the index counts rows after filtering, so the branch search uses row 0.
     */
    private static void pick(Runnable open, int list, String search, int row) {
        open.run();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (search != null) {
            ((EditText) dialog.findViewById(R.id.edtSearchEnter)).setText(search);
        }
        row(dialog.findViewById(list), row).performClick();
    }

    /**
     * Appends one character at a time, as typing would, so a text watcher sees each key; the
     * registration test checks the grouped result, for example 13 digits becoming
     * 1-2345-67890-12-3.
     */
    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /**
     * Accepts the confirmation that the save buttons open, by clicking the latest dialog's
     * positive button.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * The screen is ready once listProvince holds at least one province, so picks and logins have
     * data to match.
     */
    private UserLoginActivity loginScreen() {
        UserLoginActivity login = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), UserLoginActivity.class);
        waitUntil("provinces", () -> login.listProvince.size() > 0);
        return login;
    }

    /**
     * The province is set as the button's text, as the picker does, and the login must lead to the
     * menu.
     */
    private static MenuActivity logIn(UserLoginActivity login, String plate, String province, String user, String password) {
        login.edtPlate.setText(plate);
        login.btnProvince.setText(province);
        login.edtUsername.setText(user);
        login.edtPassword.setText(password);
        login.btnLogin(null);
        return next(login, MenuActivity.class);
    }

    /**
     * photos is the number of scan buttons played, in PHOTOS order, from 0 to 6; confirmPassword
     * lets a test make it differ from the password.
     */
    private UserRegisterActivity registerForm(UserLoginActivity login, int photos, String confirmPassword) throws Exception {
        login.btnRegister(null);
        UserRegisterActivity reg = next(login, UserRegisterActivity.class);
        // Waits for three branches and three positions, so the row indexes picked below exist.
        waitUntil("register lists", () -> reg.listBranch.size() == 3 && reg.listPosition.size() == 3);
        reg.edtUsername.setText("driver4");
        reg.edtPassword.setText("secret1");
        reg.edtConfirmPassword.setText(confirmPassword);
        reg.edtFirstName.setText("วิชัย");
        reg.edtLastName.setText("รักงาน");
        type(reg.edtCardNo, "1234567890123");
        type(reg.edtTelNo, "0891234567");
        reg.btnBirthDate(null);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 2 is March; 5 March 1990 shows as 05-03-2533, which
        // is the year plus 543.
        date.updateDate(1990, 2, 5);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the date click posted to the main thread before the next dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
        pick(() -> reg.btnPosition(null), R.id.rcvPosition, null, 1);
        pick(() -> reg.btnContractType(null), R.id.rcvContractType, null, 1);
        pick(() -> reg.btnBranch(null), R.id.rcvBrCode, "ชลบุรี", 0);
        pick(() -> reg.btnProvince(null), R.id.rcvProvince, null, 2);
        // Ticking the owner box copies the driver's name into the owner inputs, which the
        // registration test checks.
        reg.imvOwnerCheck(null);
        reg.edtAplPlate.setText("73");
        reg.edtPlate.setText("73-4567");
        Runnable[] buttons = {() -> reg.btnScanCard(null), () -> reg.btnScanLicense(null), () -> reg.btnFrontCar(null),
                () -> reg.btnRearCar(null), () -> reg.btnLeftCar(null), () -> reg.btnRightCar(null)};
        for (int i = 0; i < photos; i++) {
            // Request codes run from 1001 to 1006, one per button.
            scan(reg, buttons[i], 1001 + i);
        }
        return reg;
    }

    @Test
    public void aRegistrationWithSixPhotosReachesTheServerAndTheNewUserLogsIn() throws Exception {
        UserLoginActivity login = loginScreen();
        UserRegisterActivity reg = registerForm(login, 6, "secret1");
        assertEquals("1-2345-67890-12-3", reg.edtCardNo.getText().toString());
        assertEquals("089-123-4567", reg.edtTelNo.getText().toString());
        // The Buddhist-era date from the picker is shown and, as checked below, also sent in that
        // same form.
        assertEquals("05-03-2533", reg.btnBirthDate.getText().toString());
        assertEquals("สาขาชลบุรี", reg.btnBranch.getText().toString());
        assertEquals("วิชัย", reg.edtOwnerFirstName.getText().toString());
        reg.btnSave(null);
        // Saving asks first; the request goes out only after the question is accepted.
        confirm();
        savedAndFinished(reg);

        // The new account gets the next employee code, EM0004. The card and telephone numbers are
        // stored as bare digits, without the grouping shown on screen.
        JsonObject user = server.find("users", "USERNAME", "driver4");
        assertEquals("EM0004", user.get("EM_CODE").getAsString());
        assertEquals("1234567890123", user.get("cardNo").getAsString());
        assertEquals("0891234567", user.get("telNo").getAsString());
        assertEquals("05-03-2533", user.get("birthDate").getAsString());
        // Row 1 of the position list maps to P02, and row 0 of the branches filtered by search
        // maps to BR_ID 2.
        assertEquals("P02", user.get("positionId").getAsString());
        assertEquals("รายเที่ยว", user.get("contractType").getAsString());
        assertEquals("2", user.get("BR_ID").getAsString());
        assertEquals("รักงาน", user.get("ownerLastName").getAsString());
        // Every one of the six uploads, named EM0004_ plus the photo name, holds exactly the
        // scanned bytes.
        for (String photo : PHOTOS) {
            assertArrayEquals(photo, jpeg, server.file("EM0004_" + photo + ".jpg"));
        }

        // The new account can log in with the plate it registered and the province picked at row
        // 2.
        MenuActivity menu = logIn(login, "73-4567", "เชียงใหม่", "driver4", "secret1");
        assertEquals("EM0004", mainData(menu).employeeCode);
        assertEquals("วิชัย รักงาน", mainData(menu).employeeName);
        assertEquals("73-4567", mainData(menu).vhcPlate);
    }

    @Test
    public void aMissingPhotoOrAMismatchedConfirmationStopsTheRegistration() throws Exception {
        // Five scans leave the right-side photo missing, and the confirmation differs from the
        // password.
        UserRegisterActivity reg = registerForm(loginScreen(), 5, "secret2");
        reg.btnSave(null);
        // Photos are checked before the passwords, so the first error names the missing right-side
        // photo.
        assertEquals("กรุณาถ่ายภาพด้านขวาของรถ", error());
        // 1006 is the request code of the sixth button in PHOTOS order.
        scan(reg, () -> reg.btnRightCar(null), 1006);
        reg.btnSave(null);
        // With all photos present, the password mismatch is the next error.
        assertEquals("กรุณากรอกรหัสผ่านและยืนยันรหัสผ่านให้ตรงกัน", error());
        assertFalse(server.calls().contains("insert_user_register.php"));
        // Neither failed save sends the registration or uploads a file.
        assertTrue(server.files().isEmpty());
    }

    @Test
    public void theProfileAsksForAPhotoNotOnRecordAndSavesItWithTheTelephoneAndReadsThemBack() throws Exception {
        for (String photo : PHOTOS) { // on record: all but the card
            if (!photo.equals("IMG_CARD")) {
                // Keeping five photos on the server for EM0001 leaves the card as the only one the
                // profile must ask for.
                server.keepFile("EM0001_" + photo + ".jpg", new byte[]{1});
            }
        }
        MenuActivity menu = startLoggedIn(MenuActivity.class);
        menu.btnUserDetail(null);
        UserDetailActivity detail = next(menu, UserDetailActivity.class);
        // The profile is filled from the server after the screen opens, so the checks wait for the
        // first name.
        waitUntil("profile", () -> detail.edtFirstName.getText().length() > 0);
        assertEquals("1-1001-00123-45-6", detail.edtCardNo.getText().toString());
        assertEquals("081-234-5678", detail.edtTelNo.getText().toString());
        assertEquals("พนักงานขับรถ", detail.btnPosition.getText().toString());
        assertEquals("สาขากรุงเทพ", detail.btnBranch.getText().toString());
        // The telephone is entered grouped; the server gets only the digits, as checked below.
        detail.edtTelNo.setText("089-999-9999");
        detail.btnSave(null);
        // The save is stopped until the missing card photo is scanned.
        assertEquals("กรุณาถ่ายภาพบัตรประชาชน", error());
        scan(detail, () -> detail.btnScanCard(null), 1001);
        detail.btnSave(null);
        confirm();
        savedAndFinished(detail);

        JsonObject user = server.find("users", "EM_CODE", "EM0001");
        assertEquals("0899999999", user.get("telNo").getAsString());
        // The last name was not edited, yet it is still on record after the save.
        assertEquals("ใจดี", user.get("lastName").getAsString());
        assertArrayEquals(jpeg, server.file("EM0001_IMG_CARD.jpg"));
        // Six files: the five kept beforehand plus the newly sent card.
        assertEquals(6, server.files().size());

        // back at the start, the saved login still works (the profile sent the right username and password)
        MenuActivity again = next(next(detail, WelcomeActivity.class), MenuActivity.class);
        again.btnUserDetail(null);
        UserDetailActivity reread = next(again, UserDetailActivity.class);
        waitUntil("profile again", () -> reread.edtFirstName.getText().length() > 0);
        assertEquals("089-999-9999", reread.edtTelNo.getText().toString());
        // When the profile is opened again, it fetches the newly kept card photo from the server's
        // files path.
        waitUntil("the kept card photo fetched", () -> server.calls().contains("files/EM0001_IMG_CARD.jpg"));
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedAndTheRightOneChangesTheSavedLogin() {
        MenuActivity menu = logIn(loginScreen(), "70-1234", "กรุงเทพมหานคร", "driver1", "123456");
        menu.btnChangePassword(null);
        ChangePasswordActivity change = next(menu, ChangePasswordActivity.class);
        // The username is prefilled from the logged-in account.
        assertEquals("driver1", change.edtUsername.getText().toString());
        change.edtPassword.setText("000000");
        change.edtNewPassword.setText("abcdef");
        change.edtConfirmNewPassword.setText("abcdef");
        change.btnSave(null);
        // The confirmation is accepted, and only then does the server refuse the wrong current
        // password.
        confirm();
        assertEquals("รหัสผ่านเดิมไม่ถูกต้อง", error());
        // The refusal leaves the stored password unchanged.
        assertEquals("123456", server.find("users", "EM_CODE", "EM0001").get("PASSWORD").getAsString());

        // Only the current password is corrected; the new password and its confirmation stay as
        // typed.
        change.edtPassword.setText("123456");
        change.btnSave(null);
        confirm();
        savedAndFinished(change);
        assertEquals("abcdef", server.find("users", "EM_CODE", "EM0001").get("PASSWORD").getAsString());
        // The saved login is updated too, so the next start logs in with the new password.
        assertEquals("abcdef", change.getSharedPreferences(WelcomeActivity.Pref_UserData, Context.MODE_PRIVATE)
                .getString(WelcomeActivity.Edit_Password, ""));
    }
}
