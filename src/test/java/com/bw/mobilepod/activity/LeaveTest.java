/*
 * Drives the leave screens end to end under Robolectric, against the test server that AppTest
 * provides. leaveList opens the list from the menu of a logged-in user and waits for its adapter.
 * createScreen opens the create screen from that list and waits until its picker data has loaded,
 * so the picker buttons have rows to show. pick and date answer whichever dialog opened last, so
 * each must follow the button that opened it. The first test also reopens the saved leave from the
 * list to check the read-only view.
 */
package com.bw.mobilepod.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bw.mobilepod.AppTest;
import com.bw.mobilepod.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LeaveTest extends AppTest {

    /**
     * Kept so the test can pause and resume the list after the create screen closes; leaveList
     * hands back only the activity.
     */
    private ActivityController<LeaveListActivity> list;

    /** Picks a row of the MaterialDialog list that a picker button opened. */
    static void pick(int position) {
        // Casts the latest dialog, so it throws if the last dialog opened was not a
        // MaterialDialog.
        row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), position).performClick();
    }

    static void date(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so date(2024, 2, 5) picks 5 March, and the
        // saved START_DATE is "5-3-2024".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks that the positive click posted, so the chosen date reaches
        // the screen before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LeaveListActivity leaveList() {
        MenuActivity menu = startLoggedIn(MenuActivity.class);
        menu.btnLeaveList(null);
        list = Robolectric.buildActivity(LeaveListActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        waitUntil("leave list", () -> list.get().rcvLeave.getAdapter() != null);
        return list.get();
    }

    private LeaveCreateActivity createScreen(LeaveListActivity leaveList) {
        leaveList.btnLeaveCreate(null);
        LeaveCreateActivity create = next(leaveList, LeaveCreateActivity.class);
        // listEmployee is set once the picker data arrives; tapping btnEmployee earlier would
        // leave the picker with nothing to show.
        waitUntil("pickers", () -> create.listEmployee != null);
        return create;
    }

    @Test
    public void aLeaveCreatedFromTheListIsKeptListedAndShown() {
        LeaveListActivity leaveList = leaveList();
        // The fixture list shows two leaves, and their status labels are drawn in different
        // colours.
        assertEquals(2, leaveList.rcvLeave.getAdapter().getItemCount());
        assertEquals(Color.parseColor("#55dd55"), ((TextView) row(leaveList.rcvLeave, 0).findViewById(R.id.txvLeaveStatus)).getCurrentTextColor());
        assertEquals(Color.parseColor("#ff5555"), ((TextView) row(leaveList.rcvLeave, 1).findViewById(R.id.txvLeaveStatus)).getCurrentTextColor());

        LeaveCreateActivity create = createScreen(leaveList);
        create.btnEmployee(null);
        pick(1);
        create.edtTelNo.setText("0891234567");
        create.btnLeaveReason(null);
        pick(1);
        create.btnStartDate(null);
        date(2024, 2, 5);
        create.btnFinishDate(null);
        date(2024, 2, 6);
        create.btnBranch(null);
        pick(1);
        create.btnLeaveType(null);
        pick(0);
        assertEquals("ลาป่วย / 1", create.btnLeaveType.getText().toString());
        create.btnSave(null);
        // The save adds the fourth leave row on the server, and get(3) below reads it back.
        waitUntil("saved", () -> server.rows("leaves").size() == 4);

        JsonObject kept = server.rows("leaves").get(3).getAsJsonObject();
        assertEquals("VHC001", kept.get("VHC_CODE").getAsString());
        assertEquals("สมปอง ช่วยยก", kept.get("EMPLOYEE_NAME").getAsString());
        assertEquals("0891234567", kept.get("TEL_NO").getAsString());
        assertEquals("CBI01", kept.get("BRCODE").getAsString());
        assertEquals("1", kept.get("LEAVE_TYPE_NO").getAsString());
        assertEquals("ไปพบแพทย์", kept.get("REASON").getAsString());
        assertEquals("5-3-2024", kept.get("START_DATE").getAsString());
        assertEquals("6-3-2024", kept.get("END_DATE").getAsString());

        // the complete dialog closes the screen by itself; back on the list, it reloads
        savedAndFinished(create);
        // Drives the list through onPause and onResume, as returning to it does, which makes it
        // load again and show the new leave as its third row.
        list.pause().resume();
        waitUntil("reloaded list", () -> leaveList.rcvLeave.getAdapter().getItemCount() == 3);
        View added = row(leaveList.rcvLeave, 2);
        assertEquals("LV00004", text(added, R.id.txvLeaveDoc));
        assertEquals("รออนุมัติ", text(added, R.id.txvLeaveStatus));

        // Tapping a listed leave opens the same create screen in view mode: fields disabled,
        // status shown, save hidden.
        added.performClick();
        LeaveCreateActivity view = next(leaveList, LeaveCreateActivity.class);
        waitUntil("leave view", () -> view.btnStatusDesc.getVisibility() == View.VISIBLE);
        assertEquals("สมปอง ช่วยยก", view.edtName.getText().toString());
        assertEquals("สาขาชลบุรี", view.btnBranch.getText().toString());
        assertEquals("ลาป่วย", view.btnLeaveType.getText().toString());
        assertEquals("5-3-2024", view.btnStartDate.getText().toString());
        assertEquals("รออนุมัติ", view.btnStatusDesc.getText().toString());
        assertFalse(view.edtReason.isEnabled());
        assertEquals(View.GONE, view.btnSave.getVisibility());
    }

    @Test
    public void savingWithoutAReasonStopsAndSendsNothing() {
        // Only an employee and a phone number are given. The dates, branch and type are unset as
        // well, so the expected toast shows that the reason is checked before any request is made.
        LeaveCreateActivity create = createScreen(leaveList());
        create.btnEmployee(null);
        pick(0);
        create.edtTelNo.setText("0891234567");
        create.btnSave(null);
        assertEquals("กรุณากรอกเหตุผลการลา", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("insert_leave_create.php"));
    }
}
