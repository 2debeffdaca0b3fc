/*
 * Robolectric tests of the app's start, where WelcomeActivity leads to UserLoginActivity or, with
 * a login saved in preferences, straight to MenuActivity. They rely on the shared AppTest base for
 * `app`, the `server` whose data a test can edit and whose called paths it can read, and helpers
 * such as next and waitUntil. loginScreen gives a login screen from a fresh start with nothing
 * saved. fill writes the four login inputs directly. Each test then checks the screen reached,
 * which server paths were called and what went into the Pref_UserData preferences.
 */
package com.bw.mobilepod.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bw.mobilepod.AppTest;
import com.bw.mobilepod.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndLoginTest extends AppTest {

    /**
     * The action of the intent the platform's permission request starts; Robolectric records it as
     * a started activity, so a prompt can be checked like any other start.
     */
    private static final String PROMPT = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Nothing is saved, so the welcome moves on to the login screen. The version label is filled
     * only after the server's version answer arrives, as the first test shows, so checking it
     * ensures the screen's startup requests have answered before a test types into it.
     */
    private UserLoginActivity loginScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        UserLoginActivity login = next(welcome, UserLoginActivity.class);
        waitUntil("provinces and version", () -> text(login, R.id.appVersionTV).equals("Version 3.0.1.0"));
        return login;
    }

    /**
     * The province is written as the button's text because the picker does the same (see the login
     * test), and the login reads it from there.
     */
    private void fill(UserLoginActivity login, String plate, String province, String user, String password) {
        ((EditText) login.findViewById(R.id.edtPlate)).setText(plate);
        ((Button) login.findViewById(R.id.btnProvince)).setText(province);
        ((EditText) login.findViewById(R.id.edtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
    }

    @Test
    public void aDeniedPermissionIsAskedOnceAScreenAndTheStartGoesOnToTheLoginWhoseUpdateItemWaitsForItsLink() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // getNextStartedActivity also removes the prompt from the queue, so the next peek or get
        // sees only what was started after it.
        assertEquals(PROMPT, shadowOf(welcome.get()).getNextStartedActivity().getAction());
        // Pausing and resuming plays the return from the permission dialog.
        welcome.pause().resume(); // the prompt closes: denied
        // The move to the login comes only after the prompt has closed, so the test waits for a
        // start instead of reading it at once.
        waitUntil("login screen", () -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
        Intent toLogin = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login is built from the exact intent the welcome sent, so any extras it carries
        // reach the new screen.
        ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup();
        // The login asks again for the same denied permission: the request is made once per
        // screen, not once per app start.
        waitUntil("the login's prompt", () -> shadowOf(login.get()).peekNextStartedActivity() != null);
        assertEquals(PROMPT, shadowOf(login.get()).getNextStartedActivity().getAction());
        // no version answer yet, so no update link: the item opens nothing
        shadowOf(login.get()).clickMenuItem(R.id.update);
        // peek leaves the queue as it is; null means the click started nothing.
        assertNull(shadowOf(login.get()).peekNextStartedActivity());
        login.pause().resume();
        waitUntil("version", () -> text(login.get(), R.id.appVersionTV).equals("Version 3.0.1.0"));
        // After the version answer arrives, still nothing has started: the earlier click is not
        // replayed once the link exists.
        assertNull(shadowOf(login.get()).peekNextStartedActivity());
    }

    @Test
    public void savedLoginAtStartReachesTheMenu() {
        MenuActivity menu = startLoggedIn(MenuActivity.class);
        // The vehicle and employee codes in the menu's data come from the login answer, which
        // shows that the saved values were used.
        assertEquals("VHC001", mainData(menu).vhcCode);
        assertEquals("EM0001", mainData(menu).employeeCode);
        // The saved login is sent to the server again, not just trusted from preferences.
        assertTrue(server.calls().contains("get_login_user.php"));
    }

    @Test
    public void noSavedLoginReachesTheLoginScreen() {
        loginScreen();
        // With nothing saved, the start never calls the login path.
        assertFalse(server.calls().contains("get_login_user.php"));
    }

    @Test
    public void loginWithAllFieldsReachesTheMenuAndSavesTheLogin() {
        UserLoginActivity login = loginScreen();
        // The onClick method is called directly; null stands where the layout would pass the
        // clicked view.
        login.btnProvince(null);
        // the province picker lists the stand-in's provinces; pick ชลบุรี by its row
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rcvProvince), 1).performClick();
        assertEquals("ชลบุรี", ((Button) login.findViewById(R.id.btnProvince)).getText().toString());

        // The province passed here is the one just picked, so the button keeps it, while plate,
        // user and password belong to a second account.
        fill(login, "71-5678", "ชลบุรี", "driver2", "654321");
        login.btnLogin(null);
        MenuActivity menu = next(login, MenuActivity.class);

        // VHC002 rather than VHC001 shows that the answer matched this plate and user.
        assertEquals("VHC002", mainData(menu).vhcCode);
        // All four inputs are saved under WelcomeActivity's keys, which is what lets a later start
        // log in without this screen.
        SharedPreferences saved = login.getSharedPreferences(WelcomeActivity.Pref_UserData, Context.MODE_PRIVATE);
        assertEquals("driver2", saved.getString(WelcomeActivity.Edit_Username, ""));
        assertEquals("654321", saved.getString(WelcomeActivity.Edit_Password, ""));
        assertEquals("71-5678", saved.getString(WelcomeActivity.Edit_VhcPlate, ""));
        assertEquals("ชลบุรี", saved.getString(WelcomeActivity.Edit_VhcProvince, ""));
    }

    @Test
    public void anEmptyFieldShowsTheToastAndSendsNothing() {
        UserLoginActivity login = loginScreen();
        fill(login, "70-1234", "", "driver1", "123456");
        login.btnLogin(null);
        // The province is the only empty input, and the check compares the whole toast text.
        assertEquals("กรุณากรอก ทะเบียนรถ จังหวัด ชื่อผู้ใช้ และรหัสผ่าน", ShadowToast.getTextOfLatestToast());
        // Validation stops the login before any request is sent.
        assertFalse(server.calls().contains("get_login_user.php"));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        UserLoginActivity login = loginScreen();
        fill(login, "70-1234", "กรุงเทพมหานคร", "driver1", "wrong");
        login.btnLogin(null);
        // Both conditions are required: the error must be a MaterialDialog, and that dialog must
        // actually be showing.
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's content is the message from the server's error answer.
        assertEquals("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง", dialog.getContentView().getText().toString());
        // A refused login leaves the preferences file empty.
        assertTrue(login.getSharedPreferences(WelcomeActivity.Pref_UserData, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void aNewerServerVersionShowsTheUpdateDialog() {
        // Raising the server's app version above the one the app shows is what triggers the update
        // prompt.
        server.data().getAsJsonObject("app").addProperty("version", "3.0.2.0");
        // A saved login is needed so that skipping the update can go on to the menu.
        saveLogin();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The update prompt is a platform AlertDialog, unlike the MaterialDialog used for errors.
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // skipping the update goes on with the saved login
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        next(welcome, MenuActivity.class);
    }

    @Test
    public void theMenuHidesAnEntryThatGetMenuTurnsOff() {
        // The menu flags are keyed by vehicle code; '0' turns off btnLeaveList while the other
        // flags stay '1'.
        server.data().getAsJsonObject("menu").add("VHC001", com.google.gson.JsonParser.parseString(
                "{btnPOD:'1', btnLeaveList:'0', btnBranchCheckInOut:'1', btnDeliveryDetail:'1', btnBookingJob:'1'}"));
        MenuActivity menu = startLoggedIn(MenuActivity.class);
        // The flags arrive after the menu opens, so the test waits for the get_menu call and for
        // the POD badge to appear before checking visibility.
        waitUntil("menu", () -> server.calls().contains("get_menu.php")
                && menu.findViewById(R.id.txvBadgePOD).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.btnLeaveList).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnPOD).getVisibility());
        assertEquals("2", text(menu, R.id.txvBadgePOD));
    }
}
