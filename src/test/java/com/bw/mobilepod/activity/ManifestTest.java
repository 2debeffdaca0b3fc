/*
 * Covers building a branch manifest and returning invoices. manifestScreen opens the manifest
 * screen from the menu and waits for its delivery types. branchInvoices opens the branch invoice
 * picker from it and waits for its adapter. choose taps rows there, submits, and passes the result
 * into the manifest screen's onActivityResult by hand. The tests then save, confirm, and check
 * what the server kept, and that kept invoices drop out of the picker and out of the return list.
 */
package com.bw.mobilepod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bw.mobilepod.AppTest;
import com.bw.mobilepod.R;
import com.bw.mobilepod.model.BranchInvoice;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManifestTest extends AppTest {

    /**
     * Set by manifestScreen and by the tests that open the return screen;
     * returnedInvoicesLeaveTheReturnList opens that screen twice from the same menu.
     */
    private MenuActivity menu;

    private ManifestCreateActivity manifestScreen() {
        menu = startLoggedIn(MenuActivity.class);
        menu.btnManifestCreate(null);
        ManifestCreateActivity manifest = next(menu, ManifestCreateActivity.class);
        // The manifest screen loads its delivery types asynchronously; the test waits for a
        // non-empty list so btnDeliveryType has rows to offer.
        waitUntil("delivery types", () -> !manifest.listDeliveryType.isEmpty());
        return manifest;
    }

    private BranchInvoiceActivity branchInvoices(ManifestCreateActivity manifest) {
        manifest.btnAddInvoice(null);
        BranchInvoiceActivity branch = next(manifest, BranchInvoiceActivity.class);
        waitUntil("branch invoices", () -> branch.invAdapter != null);
        return branch;
    }

    /** Taps the rows, submits, and hands the result back to the manifest screen. */
    private List<BranchInvoice> choose(ManifestCreateActivity manifest, BranchInvoiceActivity branch, int... rows) {
        for (int position : rows) {
            row(branch.rcvInvoice, position).performClick();
        }
        branch.btnSubmit(null);
        // btnSubmit must finish the picker with RESULT_OK; only then is its result intent passed
        // on.
        assertTrue(branch.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(branch).getResultCode());
        // Calls onActivityResult directly with the manifest's request code, so the manifest screen
        // fills its send and return lists before the test goes on.
        manifest.onActivityResult(ManifestCreateActivity.REQ_MANIFEST_INVOICE, Activity.RESULT_OK, shadowOf(branch).getResultIntent());
        // The same result intent carries the chosen invoices as a serializable list; the unchecked
        // cast expects it to hold BranchInvoice items.
        return (List<BranchInvoice>) shadowOf(branch).getResultIntent().getSerializableExtra(BranchInvoiceActivity.RETURN_LIST_MANIFEST_INVOICE);
    }

    /** Taps a row of the RecyclerView of the latest plain dialog. */
    private static void pickInDialog(int listId, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        row((RecyclerView) dialog.findViewById(listId), position).performClick();
        // Each of these pickers closes its dialog on a tap, and the test checks that here.
        assertFalse(dialog.isShowing());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive-button handler run before the test waits on the
        // server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aManifestOfChosenInvoicesIsKeptAndTheyLeaveTheBranchList() {
        ManifestCreateActivity manifest = manifestScreen();
        BranchInvoiceActivity branch = branchInvoices(manifest);
        assertEquals(5, branch.invAdapter.getItemCount());
        // Rows 0, 2 and 4 of the five split into two to send and one to return, as the two labels
        // below count.
        assertEquals(3, choose(manifest, branch, 0, 2, 4).size());
        assertEquals("ส่งสินค้า (2)", manifest.SendTV.getText().toString());
        assertEquals("สินค้าคืน (1)", manifest.ReturnTV.getText().toString());

        // the cross takes IV-6701105 off the send list again
        row(manifest.rcvInvoice, 1).findViewById(R.id.imvCross).performClick();
        // Three chosen less the crossed one leaves two, counting the send and return lists
        // together.
        assertEquals("2", manifest.txvSumInvoice.getText().toString());
        manifest.returnLLClick(null);
        assertEquals(View.VISIBLE, manifest.rcvReturn.getVisibility());
        assertEquals("IV-6701103", text(row(manifest.rcvReturn, 0), R.id.txvInvoiceNo));

        manifest.btnDeliveryType(null);
        // Delivery type row 1 and hub row 1 give the DELIVERY_TYPE and HUB_BR_CODE checked below.
        pickInDialog(R.id.rcvDeliveryType, 1);
        manifest.btnHub(null);
        pickInDialog(R.id.rcvBrCode, 1);
        assertEquals("สาขาชลบุรี", manifest.btnHub.getText().toString());
        manifest.btnSave(null);
        confirm();
        waitUntil("manifest kept", () -> server.rows("branch_manifests").size() == 1);

        JsonObject kept = server.rows("branch_manifests").get(0).getAsJsonObject();
        assertEquals("ผ่านศูนย์", kept.get("DELIVERY_TYPE").getAsString());
        assertEquals("CBI01", kept.get("HUB_BR_CODE").getAsString());
        assertEquals("VHC001", kept.get("VHC_CODE").getAsString());
        assertEquals("EM0001", kept.get("EM_CODE").getAsString());
        // INVOICES and RETURNS are JSON arrays, so each whole array is compared through its
        // toString.
        assertEquals("[\"IV-6701101\"]", kept.get("INVOICES").toString());
        assertEquals("[\"IV-6701103\"]", kept.get("RETURNS").toString());

        BranchInvoiceActivity again = branchInvoices(manifest);
        // Five branch invoices less the two kept in the manifest leave three, and none of them may
        // be a kept one.
        assertEquals(3, again.invAdapter.getItemCount());
        for (int i = 0; i < 3; i++) {
            String no = text(row(again.rcvInvoice, i), R.id.txvInvoiceNo);
            assertFalse(no, no.equals("IV-6701101") || no.equals("IV-6701103"));
        }
    }

    @Test
    public void theProvinceFilterNarrowsTheBranchList() {
        ManifestCreateActivity manifest = manifestScreen();
        BranchInvoiceActivity branch = branchInvoices(manifest);
        branch.btnProvince(null);
        pickInDialog(R.id.rcvProvince, 1);
        // Picking a province writes its name into the search field, and the list narrows from five
        // rows to three.
        assertEquals("ชลบุรี", branch.edtSearchEnter.getText().toString());
        assertEquals(3, branch.invAdapter.getItemCount());
        // a row tapped in the narrowed list is the invoice shown there
        List<BranchInvoice> chosen = choose(manifest, branch, 0);
        assertEquals(1, chosen.size());
        assertEquals("IV-6701102", chosen.get(0).invoiceNo);
    }

    @Test
    public void aManifestWithoutADeliveryTypeStopsAndSendsNothing() {
        ManifestCreateActivity manifest = manifestScreen();
        choose(manifest, branchInvoices(manifest), 0);
        manifest.btnSave(null);
        // A missing delivery type is reported in a MaterialDialog rather than a toast, and the
        // insert request is never made.
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("กรุณาประเภทการจัดส่ง", error.getContentView().getText().toString());
        assertFalse(server.calls().contains("insert_manifest_create.php"));
    }

    @Test
    public void aFailedLoadOfTheReturnsOrTheBranchInvoicesIsShownAndSelectAllStillWorks() {
        server.data().remove("return_invoices"); // the server fails on both lists
        server.data().remove("branch_invoices");
        menu = startLoggedIn(MenuActivity.class);
        menu.btnReturnInvoice(null);
        ReturnInvoiceActivity returns = next(menu, ReturnInvoiceActivity.class);
        assertEquals("Internal Server Error", error());
        ShadowDialog.getLatestDialog().dismiss();
        // After a failed load, select all and unselect all must still run without throwing;
        // nothing else is asserted about them.
        returns.btnSelectAll(null);
        returns.btnUnSelectAll(null);

        ManifestCreateActivity manifest = manifestScreen();
        manifest.btnAddInvoice(null);
        BranchInvoiceActivity branch = next(manifest, BranchInvoiceActivity.class);
        assertEquals("Internal Server Error", error());
        branch.btnSelectAll(null);
        branch.btnUnSelectAll(null);
    }

    @Test
    public void returnedInvoicesLeaveTheReturnList() {
        menu = startLoggedIn(MenuActivity.class);
        menu.btnReturnInvoice(null);
        ReturnInvoiceActivity returns = next(menu, ReturnInvoiceActivity.class);
        waitUntil("return invoices", () -> returns.invAdapter != null);
        assertEquals(3, returns.invAdapter.getItemCount());
        assertEquals("ส่งไม่สำเร็จ", text(row(returns.rcvInvoice, 1), R.id.txvStatus));
        row(returns.rcvInvoice, 0).performClick();
        row(returns.rcvInvoice, 1).performClick();
        // Rows 0 and 1 are selected, so IV-6701301 and IV-6701302 are marked returned, while
        // IV-6701303 stays unreturned.
        returns.btnSubmit(null);
        confirm();
        // Waits on the second selected invoice, then checks that the first got a RETURNED_BY and
        // that the unselected one stayed at "0".
        waitUntil("returned", () -> "1".equals(server.find("return_invoices", "INV_NO", "IV-6701302").get("RETURNED").getAsString()));
        assertEquals("สมชาย ใจดี", server.find("return_invoices", "INV_NO", "IV-6701301").get("RETURNED_BY").getAsString());
        assertEquals("0", server.find("return_invoices", "INV_NO", "IV-6701303").get("RETURNED").getAsString());

        menu.btnReturnInvoice(null);
        ReturnInvoiceActivity reopened = next(menu, ReturnInvoiceActivity.class);
        waitUntil("return invoices", () -> reopened.invAdapter != null);
        // Reopened from the same menu, the list shows only the invoice that was left unreturned.
        assertEquals(1, reopened.invAdapter.getItemCount());
        assertEquals("IV-6701303", text(row(reopened.rcvInvoice, 0), R.id.txvInvoiceNo));
    }
}
