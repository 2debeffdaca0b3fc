/*
 * The helpers chain into each test: drops opens POD from the menu and picks a C1 in its choice
 * dialog, loaded waits for the drop adapter and the delivery-detail call, tapDrop opens a drop's
 * next screen, invoices waits for the send and return tab counts, and confirmScreen ticks every
 * invoice before opening confirmation. Child screens the app starts (camera, signature, scanner,
 * document scan) are built by hand from the captured intent and their result is fed back with
 * receiveResult, so the steps must run in the order each screen expects. Outcomes are read from
 * the fake server's tables, file map and ordered call list, and some tests edit server rows
 * mid-run to force its reply.
 */
package com.bw.mobilepod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bw.mobilepod.AppTest;
import com.bw.mobilepod.R;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delivery run from the menu's POD button: drops, check-in, goods, invoices, confirmation. */
public class DeliveryRunTest extends AppTest {

    /**
     * Row 1 of the C1 choice picks C1_SECOND in the first test; once it closes, C1_FIRST opens on
     * its own.
     */
    static final String C1_FIRST = "C1-6701001", C1_SECOND = "C1-6701002";

    JsonObject invoice(String inv) {
        return server.find("invoices", "INV_NO", inv);
    }

    /**
     * The camera and scan steps write into the "MOBILE POD" folder under the public pictures
     * directory; mkdirs covers first use, and the file itself is not created here.
     */
    static File pictures(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MOBILE POD");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** The camera: a real JPEG where the app asked for it. */
    static void photo(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            // A blank 60×80 RGB image written as JPEG through ImageIO; try-with-resources closes
            // the stream it is given, so callers pass a fresh FileOutputStream.
            ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", o);
        }
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Menu → POD; several C1s: picks the one at that row; returns the drop list once loaded. */
    PodDropListActivity drops(int c1Row) {
        MenuActivity menu = startLoggedIn(MenuActivity.class);
        menu.btnPOD(null);
        return pickC1(next(menu, PodDropListActivity.class), c1Row);
    }

    PodDropListActivity pickC1(PodDropListActivity drops, int c1Row) {
        // A showing dialog that holds the C1 list is required, because a lingering earlier dialog
        // can still be the latest one.
        waitUntil("C1 choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rcvPodC1) != null);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rcvPodC1), c1Row).performClick();
        return loaded(drops);
    }

    PodDropListActivity loaded(PodDropListActivity drops) {
        // The adapter alone can exist before the data call; after both are seen, idle runs the UI
        // work that call posted.
        waitUntil("drops", () -> drops.adapter != null && server.calls().contains("get_delivery_detail_data.php"));
        idle();
        return drops;
    }

    <T extends Activity> T tapDrop(PodDropListActivity drops, int position, Class<T> next) {
        row(drops.rcvDrop, position).performClick();
        return next(drops, next);
    }

    PodInvoiceListActivity invoices(PodInvoiceListActivity inv, int send, int ret) {
        // Each tab label carries its count in parentheses, e.g. send 2 and return 1 give "(2)" and
        // "(1)", so matching both waits until both lists are in.
        waitUntil("invoices", () -> text(inv, R.id.txvSend).equals("ส่งสินค้า (" + send + ")")
                && text(inv, R.id.txvReturn).equals("รับสินค้า (" + ret + ")"));
        return inv;
    }

    PodGoodsScanActivity goods(PodGoodsScanActivity scan) {
        // The goods adapter stays null until the goods list arrives.
        waitUntil("goods", () -> scan.adapter != null);
        return scan;
    }

    /** Picks a row of the list dialog (confirm type or reason) that the screen shows. */
    static void pick(AlertDialog dialog, int position) {
        // The dialog's first child is its ListView; performItemClick with a row built by the
        // adapter runs the same listener a tap would, passing the position as the id as well.
        ListView list = (ListView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    PodConfirmActivity confirmScreen(PodInvoiceListActivity inv) {
        // Both invoices are ticked first: the confirm screen then counts 2 selected in the first
        // test.
        inv.checkAll(null);
        inv.goToConf(null);
        return next(inv, PodConfirmActivity.class);
    }

    void chooseTypeAndReason(PodConfirmActivity confirm, int type, int reason) {
        // The type must come first; asking for reasons without one only shows a toast and calls
        // nothing, as the validation test shows.
        confirm.conDbGetCfType(null);
        waitUntil("confirm types", () -> confirm.cfTypeList != null && confirm.myAlertDialog.isShowing());
        pick(confirm.myAlertDialog, type);
        confirm.conDbGetReason(null);
        waitUntil("reasons", () -> confirm.reasonList != null && confirm.myAlertDialog.isShowing());
        pick(confirm.myAlertDialog, reason);
    }

    /** The check-place dialog's answer (its button shows the word), then the confirm dialog's OK. */
    void confirmAt(PodConfirmActivity confirm, boolean atThePlace) {
        confirm.confirmButton(null);
        // The word next to each answer image is the parent's child 1, which is checked before
        // clicking so the right answer is pressed.
        View answer = ShadowDialog.getLatestDialog().findViewById(atThePlace ? R.id.yesIM : R.id.noIM);
        assertEquals(atThePlace ? "ใช่" : "ไม่ใช่", ((TextView) ((ViewGroup) answer.getParent()).getChildAt(1)).getText().toString());
        answer.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    AlertDialog alertTitled(String title) {
        // String.valueOf keeps a null title from failing the comparison; the title tells success
        // and error dialogs apart.
        waitUntil(title, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The receiver signs in PodSignNameActivity. */
    void sign(PodConfirmActivity confirm, String name, String tel) {
        confirm.btnToSignName(null);
        Intent toSign = shadowOf(confirm).getNextStartedActivity();
        // Built from the captured intent so the sign screen gets the same extras the confirm
        // screen put in.
        PodSignNameActivity sign = Robolectric.buildActivity(PodSignNameActivity.class, toSign).setup().get();
        idle();
        ((EditText) sign.findViewById(R.id.edtReceiverName)).setText(name);
        ((EditText) sign.findViewById(R.id.edtTelNo)).setText(tel);
        sign.btnSignSave(null);
        // The sign screen's result intent goes back under the original request intent, as the
        // platform would route it.
        shadowOf(confirm).receiveResult(toSign, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
    }

    /** Ticks the return tab's first bill and receives its goods; returns that bill's number. */
    String receiveFirstReturn(PodInvoiceListActivity inv) {
        inv.returnLLClick(null);
        ListView returns = inv.findViewById(R.id.ReturnLV);
        // getView builds a fresh row for position 0; clicking its checkbox ticks that bill through
        // the adapter's listener.
        View returned = returns.getAdapter().getView(0, null, returns);
        returned.findViewById(R.id.selectCB).performClick();
        inv.saveReceiveGoods(null);
        return text(returned, R.id.txvInvoiceNo);
    }

    /** Counts saved: the summary dialog's save, then the success dialog that closes itself. */
    void saveCounts(PodGoodsScanActivity scan) {
        scan.btnSubmitScan(null);
        // The summary dialog's save sends the counts; the wait needs both the call and a showing
        // MaterialDialog, then four seconds let the self-closing success dialog time out so the
        // screen moves on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        waitUntil("goods saved", () -> server.calls().contains("insert_goods_scan.php")
                && ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void aDropFromLoadingAndCheckInToAConfirmationWithPhotoSignatureAndScanReturnsToTheDrops() throws Exception {
        // This position is what check-in stores as CHK_LAT below.
        placeDeviceAt(13.6105, 100.7302);
        PodDropListActivity drops = drops(1);
        // C1_SECOND has one drop; C1_FIRST shows 2 later.
        assertEquals("1", text(drops, R.id.sumDropTV));
        // Picking a C1 marks it accepted on the server.
        assertEquals("1", server.find("c1", "C1_DOCCODE", C1_SECOND).get("ACCEPTED").getAsString());
        PodCustChkInOutActivity chk = tapDrop(drops, 0, PodCustChkInOutActivity.class);
        waitUntil("check-in", () -> chk.btnCheckIn.getVisibility() == View.VISIBLE);

        // loading: the hardware scanner types each barcode and Enter; the rice goes up with +
        chk.btnGoodsScan(null);
        PodGoodsScanActivity load = goods(next(chk, PodGoodsScanActivity.class));
        EditText field = load.findViewById(R.id.edtScanField);
        // Three scans of the same water barcode end with a LOAD_QTY of 2 below, so the third scan
        // adds nothing to that item.
        for (int i = 0; i < 3; i++) {
            field.setText("8850001000011");
            // The scan field acts on the Enter key's ACTION_UP, which is how each barcode is
            // ended.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        View rice = row(load.rcvGoodsScan, 1);
        // the buttons read + and − besides their colour: a sign on the circle
        assertEquals(3, ((LayerDrawable) ((ImageView) rice.findViewById(R.id.imvPlus)).getDrawable()).getNumberOfLayers());
        assertEquals(2, ((LayerDrawable) ((ImageView) rice.findViewById(R.id.imvNegate)).getDrawable()).getNumberOfLayers());
        // The + on the rice row gives it a LOAD_QTY of 1, asserted below.
        rice.findViewById(R.id.imvPlus).performClick();
        assertEquals("2", load.goodsScanList.get(0).scanQty);
        saveCounts(load);
        JsonObject water = server.find("goods", "BARCODE", "8850001000011");
        assertEquals("2", water.get("LOAD_QTY").getAsString());
        // LOAD_BY is the logged-in employee's code.
        assertEquals("EM0001", water.get("LOAD_BY").getAsString());
        assertEquals("1", server.find("goods", "BARCODE", "8850001000028").get("LOAD_QTY").getAsString());

        // After the counts are saved the scan screen returns to the drop list, which loads again.
        drops = loaded(next(load, PodDropListActivity.class));
        PodCustChkInOutActivity chk2 = tapDrop(drops, 0, PodCustChkInOutActivity.class);
        waitUntil("check-in", () -> chk2.btnCheckIn.getVisibility() == View.VISIBLE);
        chk2.btnCheckIn(null);
        // Check-in opens the invoice list with two bills to send and none to take back.
        PodInvoiceListActivity inv = invoices(next(chk2, PodInvoiceListActivity.class), 2, 0);
        JsonObject drop = server.find("drops", "C1_DOCCODE", C1_SECOND);
        assertEquals("CheckIn", drop.get("CHK_IN_OUT").getAsString());
        assertEquals("13.6105", drop.get("CHK_LAT").getAsString());

        PodConfirmActivity confirm = confirmScreen(inv);
        assertEquals("2", text(confirm, R.id.sumSelInvTV));
        chooseTypeAndReason(confirm, 0, 0);
        assertEquals("ส่งสำเร็จ", text(confirm, R.id.btnConfirmType));
        assertEquals("ลูกค้ารับสินค้าครบ", text(confirm, R.id.btnConfirmReason));

        // a photo through PodCameraActivity and the device's camera
        confirm.btnToAddImage(null);
        Intent toCamera = shadowOf(confirm).getNextStartedActivity();
        // The camera screen is built from the captured intent; its capture intent is answered by
        // writing the JPEG where EXTRA_OUTPUT points before reporting RESULT_OK, as the device
        // camera would.
        PodCameraActivity camera = Robolectric.buildActivity(PodCameraActivity.class, toCamera).setup().get();
        camera.btnCamera(null);
        Intent shot = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // the content URI names the file in the app's photo folder (provider_paths.xml)
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new FileOutputStream(pictures(output.getLastPathSegment())));
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        camera.btnSave(null);
        shadowOf(confirm).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // One image part is held after the camera screen's save.
        assertEquals(1, confirm.mainData.listConfirmImagePart.size());

        sign(confirm, "สมหญิง รับของ", "0812345678");

        // a scanned page, returned the way ScanDocActivity returns it
        confirm.btnToScanDocument(null);
        Intent toScan = shadowOf(confirm).getNextStartedActivity();
        assertEquals("INVOICE", toScan.getStringExtra("req_type"));
        File page = pictures("SCAN_page1.jpg");
        photo(new FileOutputStream(page));
        ArrayList<String> pages = new ArrayList<>(Collections.singletonList(page.getAbsolutePath()));
        // The pages go back as an ArrayList of absolute paths under LIST_SCAN_DOC; ArrayList makes
        // the extra serializable.
        shadowOf(confirm).receiveResult(toScan, Activity.RESULT_OK, new Intent().putExtra("LIST_SCAN_DOC", pages));

        confirmAt(confirm, true);
        alertTitled("บันทึกข้อมูลสำเร็จ เสร็จสิ้นการทำงาน").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The tail of the call list from the confirmation onwards fixes the order: confirm, close
        // the C1, create_Ex, position, image, signature, then the scanned PDF; earlier calls are
        // cut off by indexOf.
        assertEquals(Arrays.asList("insert_and_update_cf.php", "update_status_c1_close.php", "create_Ex.php", "insert_geodata.php",
                "insert_pod_image.php", "insert_pod_sign.php", "insert_pod_scan_doc_pdf.php"),
                server.calls().subList(server.calls().indexOf("insert_and_update_cf.php"), server.calls().size()));

        // back at the drops: the closed C1 is gone, so the other one opens by itself
        PodDropListActivity after = loaded(next(confirm, PodDropListActivity.class));
        // The closed C1 no longer offers a choice, so the drop list opens C1_FIRST without the
        // dialog.
        assertEquals(C1_FIRST, after.mainData.c1Doccode);
        assertEquals("2", text(after, R.id.sumDropTV));
        assertEquals("1", server.find("c1", "C1_DOCCODE", C1_SECOND).get("CLOSED").getAsString());
        // Both invoices share the same status, reason, receiver name and phone, and each gets its
        // own image, signature and one PDF named from both invoice numbers.
        for (String no : new String[]{"IV6701-0101", "IV6701-0102"}) {
            assertEquals("2", invoice(no).get("DOC_STATUS").getAsString());
            assertEquals("R01", invoice(no).get("CF_REASONID").getAsString());
            assertEquals("สมหญิง รับของ", invoice(no).get("SIGN_NAME").getAsString());
            assertEquals("0812345678", invoice(no).get("RECV_TEL").getAsString());
            assertTrue(server.files().keySet().stream().anyMatch(k -> k.startsWith("pod_image/" + no + "/IMG_")));
            assertTrue(server.files().keySet().stream().anyMatch(k -> k.startsWith("pod_sign/" + no + "/SIGN_")));
            byte[] pdf = server.file("pod_scan_doc/" + no + "/Scan_IV6701-0101_IV6701-0102.pdf");
            // The first four bytes are the PDF file signature.
            assertEquals("%PDF", new String(pdf, 0, 4));
        }
        assertEquals("13.6105", drop.get("LAT").getAsString());
    }

    @Test
    public void unloadingWithTheCameraScannerIsRefusedNamingTheItemUntilEveryCountIsFull() {
        // Drop 1 of C1_FIRST opens straight to its invoices, with two to send and one to take
        // back.
        PodInvoiceListActivity inv = invoices(tapDrop(drops(0), 1, PodInvoiceListActivity.class), 2, 1);
        inv.btnGoodsScan(null);
        PodGoodsScanActivity unload = goods(next(inv, PodGoodsScanActivity.class));
        assertEquals("นำสินค้าลงจากรถ", text(unload, R.id.txvGoodsScanHeader));
        for (String barcode : new String[]{"8850002000017", "8850002000017"}) {
            unload.btnScanner(null);
            Intent scanner = shadowOf(unload).getNextStartedActivity();
            // The scan button starts AnyOrientationCaptureActivity, whose result comes back under
            // SCAN_RESULT.
            assertEquals(AnyOrientationCaptureActivity.class.getName(), scanner.getComponent().getClassName());
            shadowOf(unload).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
        }
        // Two camera scans of the same barcode count 2 for that item.
        assertEquals("2", unload.goodsScanList.get(0).scanQty);

        // With another item still unscanned, submitting is refused with a dialog naming the short
        // item, and nothing is sent.
        unload.btnSubmitScan(null);
        MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.getContentView().getText().toString().contains("สินค้า : เหล็กเส้น 12 มม."));
        assertTrue(refused.getContentView().getText().toString().contains("นำสินค้าลงจากรถไม่หมด"));
        assertFalse(server.calls().contains("insert_goods_scan.php"));

        refused.dismiss();
        unload.btnScanner(null);
        shadowOf(unload).receiveResult(shadowOf(unload).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "8850002000024"));
        // The third scan fills the last count, so the save goes through.
        saveCounts(unload);
        assertEquals("2", server.find("goods", "BARCODE", "8850002000017").get("UNLOAD_QTY").getAsString());
        assertEquals("1", server.find("goods", "BARCODE", "8850002000024").get("UNLOAD_QTY").getAsString());
        // Unloading writes UNLOAD_QTY only and leaves LOAD_QTY unset.
        assertFalse(server.find("goods", "BARCODE", "8850002000017").has("LOAD_QTY"));
        next(unload, PodInvoiceListActivity.class);
    }

    @Test
    public void aScanWhenTheGoodsFailedToLoadCountsNothing() {
        PodInvoiceListActivity inv = invoices(tapDrop(drops(0), 1, PodInvoiceListActivity.class), 2, 1);
        server.data().remove("goods"); // the server fails on the goods list
        inv.btnGoodsScan(null);
        PodGoodsScanActivity unload = next(inv, PodGoodsScanActivity.class);
        assertEquals("Internal Server Error", error());
        unload.btnScanner(null);
        shadowOf(unload).receiveResult(shadowOf(unload).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "8850002000017"));
        // With no goods list there is nothing to count the scan into, so goodsScanList stays null
        // and the screen stays open.
        assertNull(unload.goodsScanList);
        assertFalse(unload.isFinishing());
    }

    @Test
    public void receivingTheReturnedGoodsMovesTheInvoiceToTheSendTab() {
        placeDeviceAt(13.7221, 100.5602);
        PodInvoiceListActivity inv = invoices(tapDrop(drops(0), 1, PodInvoiceListActivity.class), 2, 1);
        // Ticks the return tab's only bill and receives it.
        assertEquals("CN6701-0001", receiveFirstReturn(inv));
        assertEquals(View.VISIBLE, inv.findViewById(R.id.lnlReturn).getVisibility());

        // Tab counts move from (2,1) to (3,0): the received bill joins the send tab.
        invoices(inv, 3, 0);
        assertEquals("2", invoice("CN6701-0001").get("RECEIVE_GOODS").getAsString());
        // RECEIVE_LAT comes from the device position set above.
        assertEquals("13.7221", invoice("CN6701-0001").get("RECEIVE_LAT").getAsString());
        assertEquals("EM0001", invoice("CN6701-0001").get("RECEIVE_EM_CODE").getAsString());
    }

    @Test
    public void confirmingNeedsATypeAndAReasonAndASignatureThatCanBeWritten() throws Exception {
        PodConfirmActivity confirm = confirmScreen(invoices(tapDrop(drops(0), 1, PodInvoiceListActivity.class), 2, 1));
        // From here writing the signature fails; the sign screen shows a toast and stays open.
        signatureFolderTaken();
        confirm.btnToSignName(null);
        PodSignNameActivity sign = Robolectric.buildActivity(PodSignNameActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        idle();
        ((EditText) sign.findViewById(R.id.edtReceiverName)).setText("สมหญิง รับของ");
        sign.btnSignSave(null);
        assertEquals("บันทึกลายเซ็นไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());

        // With neither type nor reason, confirming is refused; asking for a reason before a type
        // gives a different toast and sends no request.
        confirm.confirmButton(null);
        assertEquals("กรุณากรอกระบุ สถานะและหมายเหตุ ของการจัดส่ง", ShadowToast.getTextOfLatestToast());
        confirm.conDbGetReason(null);
        assertEquals("กรุณาระบุสถานะการจัดส่ง", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("get_pod_confirm_reason.php"));

        confirm.conDbGetCfType(null);
        waitUntil("confirm types", () -> confirm.cfTypeList != null && confirm.myAlertDialog.isShowing());
        pick(confirm.myAlertDialog, 1);
        // Clears the earlier identical toast so the assert below sees a new one.
        ShadowToast.reset();
        confirm.confirmButton(null);
        assertEquals("กรุณากรอกระบุ สถานะและหมายเหตุ ของการจัดส่ง", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("insert_and_update_cf.php"));
        // The invoice keeps status 3, since nothing was confirmed.
        assertEquals("3", invoice("IV6701-0002").get("DOC_STATUS").getAsString());
    }

    @Test
    public void checkInWithoutALocationSendsNothing() {
        // No device position is set here, so check-in opens the GPS-settings dialog instead of
        // sending.
        PodCustChkInOutActivity chk = tapDrop(drops(0), 0, PodCustChkInOutActivity.class);
        waitUntil("check-in", () -> chk.btnCheckIn.getVisibility() == View.VISIBLE);
        assertEquals("บริษัท ไทยเจริญ จำกัด", text(chk, R.id.txvCustName));
        chk.btnCheckIn(null);
        assertEquals("ตั้งค่า GPS", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        idle();
        assertFalse(server.calls().contains("update_cust_chk_inout.php"));
        assertFalse(server.find("drops", "C1_DOCCODE", C1_FIRST).has("CHK_IN_OUT"));
        // Nothing was started, so the screen stays on check-in.
        assertTrue(shadowOf(chk).peekNextStartedActivity() == null);
    }

    @Test
    public void aRefusedConfirmationStopsTheChainUntilItIsTriedAgain() {
        placeDeviceAt(13.7221, 100.5602);
        PodConfirmActivity confirm = confirmScreen(invoices(tapDrop(drops(0), 1, PodInvoiceListActivity.class), 2, 1));
        chooseTypeAndReason(confirm, 1, 0);
        // another device confirmed the invoice meanwhile: the server refuses this one
        invoice("IV6701-0002").addProperty("DOC_STATUS", "2");
        confirmAt(confirm, false);
        // The error dialog stops the chain before the C1 is closed.
        AlertDialog retry = alertTitled("MOBILE POD ERROR");
        assertEquals("ยืนยันการจัดส่งไม่สำเร็จ กรุณาลองอีกครั้ง หรือยกเลิก", String.valueOf(shadowOf(retry).getMessage()));
        assertFalse(server.calls().contains("update_status_c1_close.php"));

        invoice("IV6701-0002").addProperty("DOC_STATUS", "3");
        // Restoring status 3 and pressing the positive button retries the same confirmation, which
        // now succeeds.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        alertTitled("บันทึกข้อมูลสำเร็จ เสร็จสิ้นการทำงาน");
        // Status 6 and the chosen reason name are stored, and create_Ex runs, but no position or
        // image call is made.
        assertEquals("6", invoice("IV6701-0002").get("DOC_STATUS").getAsString());
        assertEquals("ร้านปิด", invoice("IV6701-0002").get("CF_REASONNAME").getAsString());
        assertTrue(server.calls().contains("create_Ex.php"));
        assertFalse(server.calls().contains("insert_geodata.php"));
        assertFalse(server.calls().contains("insert_pod_image.php"));
        // C1_FIRST stays open because its other drop is not yet confirmed.
        assertEquals("0", server.find("c1", "C1_DOCCODE", C1_FIRST).get("CLOSED").getAsString());
    }

    @Test
    public void theBeforeDeliveryFormOfAC1NeedsItsRequiredRowAndKeepsItsValuesAndIsAskedOnce() throws Exception {
        PodDropListActivity drops = drops(1);
        // Picking C1_SECOND shows its before-delivery form dialog.
        waitUntil("before-delivery form", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txvBeforeTitle) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        assertEquals("เริ่มจัดส่ง C1 : " + C1_SECOND, text(form, R.id.txvBeforeTitle));
        RecyclerView rows = form.findViewById(R.id.rcvDeliveryDetail);
        // Two rows; mileage comes first, required in red, with its unit.
        assertEquals(2, rows.getAdapter().getItemCount());
        View mileage = row(rows, 0);
        assertEquals("เลขไมล์เริ่มต้น", text(mileage, R.id.txvTopic));
        assertEquals("กม.", text(mileage, R.id.txvUnit));
        assertEquals(Color.RED, ((TextView) mileage.findViewById(R.id.txvOrderRow)).getCurrentTextColor());

        // the screen turned off and on while the form is open: nothing reloads or is sent again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(drops);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(drops);
        // Pause and resume keep the same dialog, and the accept call is made only once.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        settle();
        assertEquals(1, Collections.frequency(server.calls(), "update_booking_job_accept.php"));

        ((EditText) row(rows, 1).findViewById(R.id.edtValue)).setText("12");
        // Only the optional row is filled, so the save is refused with a toast, the dialog stays,
        // and nothing is sent.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("กรุณากรอกหัวข้อสีแดงให้ครบ", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        idle();
        assertFalse(server.calls().contains("insert_delivery_detail_sign.php"));

        ((EditText) mileage.findViewById(R.id.edtValue)).setText("125000");
        form.findViewById(R.id.btnSave).performClick();
        // With the mileage filled the dialog closes and both values are stored as B01 and B02.
        assertFalse(dialog.isShowing());
        waitUntil("form kept", () -> server.find("delivery_details", "C1", C1_SECOND, "ACTION_TYPE", "BEFORE_DELIVERY") != null);
        JsonObject values = server.find("delivery_details", "C1", C1_SECOND, "ACTION_TYPE", "BEFORE_DELIVERY").getAsJsonObject("VALUES");
        assertEquals("125000", values.get("B01").getAsString());
        assertEquals("12", values.get("B02").getAsString());
        // The before-delivery form uploads no file.
        assertTrue(server.files().isEmpty());

        // kept: the drops' refresh doesn't ask it again
        shadowOf(drops).clickMenuItem(R.id.refesh);
        // The refresh makes a second delivery-detail call, yet the form is still shown only once
        // and saved only once.
        waitUntil("refresh", () -> Collections.frequency(server.calls(), "get_delivery_detail_data.php") == 2);
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.txvBeforeTitle) != null).count());
        assertEquals(1, Collections.frequency(server.calls(), "insert_delivery_detail_sign.php"));
    }

    @Test
    public void eachDropNavigatesToItsOwnPlaceTheExpressBillIsCheckedOutReceivedAndDeliveredAndTheDriverStaysToTheC1sClose() {
        placeDeviceAt(13.7221, 100.5602);
        PodInvoiceListActivity shop = invoices(tapDrop(drops(0), 1, PodInvoiceListActivity.class), 2, 1);
        shop.btnNavigate(null);
        waitUntil("map", () -> shadowOf(shop).peekNextStartedActivity() != null);
        // The navigation intent carries a driving-directions address to the shop's stored
        // position, which equals the device position set above.
        assertEquals("http://maps.google.com/maps?f=d&daddr=13.7221,100.5602&mode=driving",
                shadowOf(shop).getNextStartedActivity().getDataString());

        // the express drop has no position: the code's toast, not the shop's place
        shop.onBackPressed();
        // Back returns to the drops, which reload; drop 0 is the express drop and opens its
        // check-in screen.
        PodCustChkInOutActivity chk = tapDrop(loaded(next(shop, PodDropListActivity.class)), 0, PodCustChkInOutActivity.class);
        waitUntil("check-in", () -> chk.btnCheckIn.getVisibility() == View.VISIBLE);
        chk.btnNavigate(null);
        waitUntil("no position", () -> "ไม่พบข้อมูลตำแหน่งปลายทาง".equals(ShadowToast.getTextOfLatestToast()));
        // With no destination the toast appears and no map is started.
        assertNull(shadowOf(chk).peekNextStartedActivity());

        // checked in, left, back: the screen waits for the check-out, which is kept
        chk.btnCheckIn(null);
        // Check-in opens the express invoices: none to send, one to take back.
        PodInvoiceListActivity express = invoices(next(chk, PodInvoiceListActivity.class), 0, 1);
        express.onBackPressed();
        PodCustChkInOutActivity out = tapDrop(loaded(next(express, PodDropListActivity.class)), 0, PodCustChkInOutActivity.class);
        // On returning, the screen offers check-out and does not move on by itself.
        waitUntil("check-out", () -> out.btnCheckOut.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(out).peekNextStartedActivity());
        out.btnCheckOut(null);
        express = invoices(next(out, PodInvoiceListActivity.class), 0, 1);
        // The same drop row now reads CheckOut.
        assertEquals("CheckOut", server.find("drops", "CUS_LOCALNAME", "บริษัท ไทยเจริญ จำกัด").get("CHK_IN_OUT").getAsString());

        // the express bill: received, then delivered
        assertEquals("IV6701-0003", receiveFirstReturn(express));
        PodConfirmActivity confirm = confirmScreen(invoices(express, 1, 0));
        chooseTypeAndReason(confirm, 0, 0);
        sign(confirm, "สมศักดิ์ รับด่วน", "0899999999");
        confirmAt(confirm, true);
        alertTitled("บันทึกข้อมูลสำเร็จ เสร็จสิ้นการทำงาน").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("2", invoice("IV6701-0003").get("DOC_STATUS").getAsString());

        // the next delivery still names the driver: the shop's return received, the rest returned with a reason
        PodInvoiceListActivity shop2 = invoices(tapDrop(pickC1(next(confirm, PodDropListActivity.class), 0), 0, PodInvoiceListActivity.class), 2, 1);
        assertEquals("CN6701-0001", receiveFirstReturn(shop2));
        confirm = confirmScreen(invoices(shop2, 3, 0));
        chooseTypeAndReason(confirm, 1, 0);
        confirmAt(confirm, false);
        alertTitled("บันทึกข้อมูลสำเร็จ เสร็จสิ้นการทำงาน");
        // The receiver and both confirmers are the logged-in employee, across both confirmations.
        assertEquals("EM0001", invoice("CN6701-0001").get("RECEIVE_EM_CODE").getAsString());
        for (String no : new String[]{"IV6701-0003", "IV6701-0002", "CN6701-0001"}) {
            assertEquals("EM0001", invoice(no).get("CF_EM_CODE").getAsString());
        }
        assertEquals("6", invoice("IV6701-0002").get("DOC_STATUS").getAsString());
        // With its last drop confirmed, C1_FIRST is closed.
        assertEquals("1", server.find("c1", "C1_DOCCODE", C1_FIRST).get("CLOSED").getAsString());
    }
}
