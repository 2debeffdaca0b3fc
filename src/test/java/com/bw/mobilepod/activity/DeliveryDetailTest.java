/*
 * Walks the after-delivery form: the C1 list opened from the menu, one C1's four-row form, its
 * currency sum, the signature dialog and the upload, then the same C1 read back from the history
 * tab. openList waits until the waiting list holds the expected number of C1s and openForm until
 * the form has its four rows, so fill and row can address rows by position. The server starts each
 * run with one delivery_details row: the first test waits for two after a save, and the failing
 * test still finds one.
 */
package com.bw.mobilepod.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bw.mobilepod.AppTest;
import com.bw.mobilepod.R;
import com.bw.mobilepod.helper.CanvasView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeliveryDetailTest extends AppTest {

    /**
     * The waiting argument is 2 before a save and 1 after, because a saved C1 leaves the waiting
     * list for the history list.
     */
    private DeliveryC1ListActivity openList(MenuActivity menu, int waiting) {
        menu.btnDeliveryDetail(null);
        DeliveryC1ListActivity c1s = next(menu, DeliveryC1ListActivity.class);
        waitUntil("C1 lists", () -> c1s.rcvManifestWait.getAdapter().getItemCount() == waiting);
        return c1s;
    }

    private DeliveryDetailActivity openForm(Activity c1s, int listId, int position) {
        row(c1s.findViewById(listId), position).performClick();
        DeliveryDetailActivity form = next(c1s, DeliveryDetailActivity.class);
        // The rows arrive asynchronously; every C1 form here has four, so four means fully loaded.
        waitUntil("form rows", () -> form.rcvDeliveryDetail.getAdapter().getItemCount() == 4);
        return form;
    }

    /**
     * Fills rows from 0 in order; fewer values leave later rows as they are, and an empty string
     * clears a row.
     */
    private static void fill(DeliveryDetailActivity form, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) row(form.rcvDeliveryDetail, i).findViewById(R.id.edtValue)).setText(values[i]);
        }
    }

    @Test
    public void aSignedFormReachesTheServerAndMovesTheC1ToHistory() {
        MenuActivity menu = startLoggedIn(MenuActivity.class);
        DeliveryC1ListActivity c1s = openList(menu, 2);
        assertEquals("C1-6701001", text(row(c1s.rcvManifestWait, 0), R.id.txvManifest));
        DeliveryDetailActivity form = openForm(c1s, R.id.rcvManifestWait, 0);
        assertEquals("C1-6701001", text(form, R.id.txvManifestNo));
        View mileage = row(form.rcvDeliveryDetail, 0);
        assertEquals("เลขไมล์สิ้นสุด", text(mileage, R.id.txvTopic));
        // Red order numbers mark required rows and black ones optional rows, and the save check
        // reports on the red rows: mileage at row 0 is required, row 2 is not.
        assertEquals(Color.RED, ((TextView) mileage.findViewById(R.id.txvOrderRow)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) row(form.rcvDeliveryDetail, 2).findViewById(R.id.txvOrderRow)).getCurrentTextColor());

        // fuel and toll are the currency rows: 1500.50 + .5
        fill(form, "125900", "1500.50", ".5", "ส่งครบ");
        // The sum is printed the way a Java double prints, "1501.0", not with two decimals.
        assertEquals("1501.0", text(form, R.id.txvSumCurrency));

        form.btnSave(null);
        // The save opens the signature dialog; running the looper 100 ms lets it lay out, so the
        // pad has a non-zero size to draw on.
        Dialog sign = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) sign.findViewById(R.id.edtCreateName)).setText("สมชาย ใจดี");
        CanvasView pad = sign.findViewById(R.id.cavSignName);
        assertTrue(pad.getWidth() > 0 && pad.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        // A single stroke from (10,10) to (80,60) gives the pad a drawing to write out as the
        // signature file.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 60, 0));
        sign.findViewById(R.id.btnSave).performClick();
        // Two rows: the one the server started with, plus this form.
        waitUntil("saved form", () -> server.rows("delivery_details").size() == 2);

        JsonObject saved = server.find("delivery_details", "C1", "C1-6701001", "ACTION_TYPE", "AFTER_DELIVERY");
        JsonObject values = saved.getAsJsonObject("VALUES");
        assertEquals("125900", values.get("A01").getAsString());
        assertEquals("1500.50", values.get("A02").getAsString());
        // ".5" is sent as "0.5" while "1500.50" keeps its trailing zero, so only the leading-dot
        // form is rewritten.
        assertEquals("0.5", values.get("A03").getAsString());
        assertEquals("ส่งครบ", values.get("A04").getAsString());
        assertEquals("1501.0", saved.get("SUM_CURRENCY").getAsString());
        assertEquals("สมชาย ใจดี", saved.get("CREATE_NAME").getAsString());
        Map.Entry<String, byte[]> file = server.files().entrySet().iterator().next();
        // The key is the delivery_sign folder, the fixed prefix, SIGN, an 8-digit date part and a
        // 6-digit time part, ending in .jpg.
        assertTrue(file.getKey().matches("delivery_sign/DH-0002_SIGN_\\d{8}_\\d{6}\\.jpg"));
        // The row's SIGN_FILE names exactly the uploaded file, which is how the two are tied
        // together.
        assertEquals(saved.get("SIGN_FILE").getAsString(), file.getKey());
        assertTrue(file.getValue().length > 0);

        // the complete dialog closes itself after three seconds and the form with it
        savedAndFinished(form);

        DeliveryC1ListActivity again = openList(menu, 1);
        // Switches to the history tab; the asserts below check that the wait tab is hidden with
        // GONE.
        again.returnLLClick(null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.lnlHistory).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.lnlWait).getVisibility());
        View done = row(again.rcvManifestHistory, 0);
        assertEquals("C1-6701001", text(done, R.id.txvManifest));
        // The history row shows the date exactly as the server stored it.
        assertEquals(saved.get("DETAIL_DATE").getAsString(), text(done, R.id.txvDetailDate));

        DeliveryDetailActivity view = openForm(again, R.id.rcvManifestHistory, 0);
        // Opened from history, the form is read-only: save is hidden, fields are disabled, and the
        // values and sum are loaded from the stored row.
        assertEquals(View.GONE, view.findViewById(R.id.btnSave).getVisibility());
        EditText fuel = row(view.rcvDeliveryDetail, 1).findViewById(R.id.edtValue);
        assertEquals("1500.50", fuel.getText().toString());
        assertFalse(fuel.isEnabled());
        assertEquals("1501.0", text(view, R.id.txvSumCurrency));
    }

    @Test
    public void anEmptyRequiredRowOrASignatureThatCannotBeWrittenStopsTheSaveAndSendsNothing() throws Exception {
        DeliveryC1ListActivity c1s = openList(startLoggedIn(MenuActivity.class), 2);
        DeliveryDetailActivity form = openForm(c1s, R.id.rcvManifestWait, 1);
        // Rows 1 and 3 stay empty and the required-row check refuses the save with a toast.
        fill(form, "125900", "", "40", "");
        Dialog before = ShadowDialog.getLatestDialog();
        form.btnSave(null);
        assertEquals("กรุณากรอกหัวข้อสีแดงให้ครบ", ShadowToast.getTextOfLatestToast());
        // The same latest dialog proves the signature dialog never opened.
        assertEquals(before, ShadowDialog.getLatestDialog());

        fill(form, "125900", "1500", "40", "ส่งครบ");
        // From here writing the signature fails, as the toast below reports.
        signatureFolderTaken();
        form.btnSave(null);
        Dialog sign = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) sign.findViewById(R.id.edtCreateName)).setText("สมชาย ใจดี");
        sign.findViewById(R.id.btnSave).performClick();
        // The failure toast comes straight from the dialog's save, before anything is sent.
        assertEquals("บันทึกลายเซ็นไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
        // Flushes queued work so that a late send would show in the call list before asserting
        // none happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.calls().contains("insert_delivery_detail_sign.php"));
        // Still only the row the server started with.
        assertEquals(1, server.rows("delivery_details").size());
    }
}
