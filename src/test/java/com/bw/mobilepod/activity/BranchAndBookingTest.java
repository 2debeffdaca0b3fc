/*
 * Drives the branch check-in/out and job-booking screens from the menu against the fake server in
 * `server`, then checks the stored rows and how each screen looks on the next visit.
 * openCheckInOut and openBooking press the menu button, take the started activity and wait until
 * the screen has loaded its state, so tests open screens only through them before tapping
 * anything. Each test keeps one menu, so a second open reads back what the first one stored, and
 * stored rows are read by index in the order they were sent.
 */
package com.bw.mobilepod.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bw.mobilepod.AppTest;
import com.bw.mobilepod.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BranchAndBookingTest extends AppTest {

    /**
     * Compares strictly with VISIBLE, so INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(BranchChkInOutActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private BranchChkInOutActivity openCheckInOut(MenuActivity menu) {
        menu.btnBranchCheckInOut(null);
        BranchChkInOutActivity screen = next(menu, BranchChkInOutActivity.class);
        // Either button is accepted because which one appears depends on what the server already
        // holds for this vehicle; until one is visible the screen has not loaded its state.
        waitUntil("check-in state", () -> shown(screen, R.id.btnCheckIn) || shown(screen, R.id.btnCheckOut));
        return screen;
    }

    private BookingJobActivity openBooking(MenuActivity menu) {
        menu.btnBookingJob(null);
        BookingJobActivity screen = next(menu, BookingJobActivity.class);
        // The status word stays empty until the booking state arrives, so a non-empty text marks
        // the screen as ready.
        waitUntil("booking state", () -> text(screen, R.id.ChkWordTV).length() > 0);
        return screen;
    }

    @Test
    public void checkInInsideTheBranchIsKeptAndTheNextVisitOffersCheckOut() {
        MenuActivity menu = startLoggedIn(MenuActivity.class);
        placeDeviceAt(13.7570, 100.5020); // about 80 m from BKK01, which allows 500 m
        BranchChkInOutActivity screen = openCheckInOut(menu);
        assertEquals("BKK01", text(screen, R.id.txvBrCode));
        // No check-in is stored yet, so only check-in is offered.
        assertFalse(shown(screen, R.id.btnCheckOut));

        screen.btnCheckIn(null);
        // The screen closes itself once the send is done, so isFinishing is the signal that the
        // row has reached the server.
        waitUntil("check-in sent", screen::isFinishing);
        JsonObject kept = server.rows("branch_chk_inout").get(0).getAsJsonObject();
        assertEquals("VHC001", kept.get("VHC_CODE").getAsString());
        assertEquals("BKK01", kept.get("BR_CODE").getAsString());
        assertEquals("CheckIn", kept.get("CHK_INOUT_TYPE").getAsString());

        // Reopening through the same menu reads back the stored CheckIn, so the screen switches to
        // the check-out button and its wording.
        BranchChkInOutActivity again = openCheckInOut(menu);
        assertTrue(shown(again, R.id.btnCheckOut));
        assertFalse(shown(again, R.id.btnCheckIn));
        assertEquals("ลงเวลาออกจากหน่วยงาน", text(again, R.id.ChkWordTV));
        again.btnCheckOut(null);
        waitUntil("check-out sent", again::isFinishing);
        // Index 1: the check-out is appended as a second row rather than replacing the check-in.
        assertEquals("CheckOut", server.rows("branch_chk_inout").get(1).getAsJsonObject().get("CHK_INOUT_TYPE").getAsString());
    }

    @Test
    public void checkInFromTooFarIsRefusedAndSendsNothing() {
        MenuActivity menu = startLoggedIn(MenuActivity.class);
        placeDeviceAt(13.3611, 100.9847); // at CBI01, some 70 km away
        BranchChkInOutActivity screen = openCheckInOut(menu);
        screen.btnCheckIn(null);
        // The refusal dialog is shown at once on the tap, so it can be read without waiting.
        MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("ลงเวลาเข้าหน่วยงานไม่ได้\nเนื่องจากอยู่ห่างไกลจุดลงเวลาเกิน 500 เมตร", refused.getContentView().getText().toString());
        // Runs the main looper 500 ms ahead so that any delayed send would already have happened
        // before asserting that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(server.calls().contains("update_br_chk_inout.php"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aBookedJobIsKeptAndThenShownAsBooked() {
        MenuActivity menu = startLoggedIn(MenuActivity.class);
        BookingJobActivity screen = openBooking(menu);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnBookingJob).getVisibility());

        screen.btnBookingJob(null);
        // Waits on the server's row count rather than on the screen, since the row is what the
        // next open reads.
        waitUntil("booking kept", () -> server.rows("booking_jobs").size() == 1);
        JsonObject kept = server.rows("booking_jobs").get(0).getAsJsonObject();
        assertEquals("VHC001", kept.get("VHC_CODE").getAsString());
        assertEquals("BKK01", kept.get("BR_CODE").getAsString());
        savedAndFinished(screen);

        BookingJobActivity again = openBooking(menu);
        assertEquals("ลงชื่อพร้อมรับงานไปแล้ว", text(again, R.id.ChkWordTV));
        // The second open finds the stored booking, shows the booked wording and hides the button
        // with GONE, so booking is no longer offered.
        assertEquals(View.GONE, again.findViewById(R.id.btnBookingJob).getVisibility());
    }

    @Test
    public void aVehicleWithTwoBranchesPicksOneThroughTheSearch() {
        // Stores a second driver and vehicle under the keys WelcomeActivity defines, so the launch
        // below logs in as that vehicle instead of going through startLoggedIn.
        app.getSharedPreferences(WelcomeActivity.Pref_UserData, Context.MODE_PRIVATE).edit()
                .putString(WelcomeActivity.Edit_Username, "driver2").putString(WelcomeActivity.Edit_Password, "654321")
                .putString(WelcomeActivity.Edit_VhcPlate, "71-5678").putString(WelcomeActivity.Edit_VhcProvince, "ชลบุรี")
                .apply();
        MenuActivity menu = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MenuActivity.class);
        placeDeviceAt(13.7570, 100.5020);
        menu.btnBranchCheckInOut(null);
        BranchChkInOutActivity screen = next(menu, BranchChkInOutActivity.class);
        // A vehicle with two branches gets a picker dialog instead of a branch; both conditions
        // are needed because an earlier dialog can still be the latest one.
        waitUntil("branch picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rcvBrCode) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rows = picker.findViewById(R.id.rcvBrCode);
        assertEquals(2, rows.getAdapter().getItemCount());

        ((EditText) picker.findViewById(R.id.edtSearchEnter)).setText("bkk");
        // Typing lower-case "bkk" leaves only BKK01 of the two rows, and the adapter count changes
        // at once, without waiting.
        assertEquals(1, rows.getAdapter().getItemCount());
        row(rows, 0).performClick();
        // Tapping a row dismisses the picker and hands that branch to the screen.
        assertFalse(picker.isShowing());
        waitUntil("check-in state", () -> shown(screen, R.id.btnCheckIn));
        assertEquals("BKK01", text(screen, R.id.txvBrCode));

        // the distance is checked against the picked branch's position
        screen.btnCheckIn(null);
        waitUntil("check-in sent", screen::isFinishing);
        JsonObject kept = server.rows("branch_chk_inout").get(0).getAsJsonObject();
        // VHC002 is the vehicle of the second driver logged in above, not the default one.
        assertEquals("VHC002", kept.get("VHC_CODE").getAsString());
        assertEquals("BKK01", kept.get("BR_CODE").getAsString());
    }
}
