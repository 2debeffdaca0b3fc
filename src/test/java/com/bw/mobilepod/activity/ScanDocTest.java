/*
 * Tests scanning paper pages for a C1 into one PDF. c1List opens the C1 list from the menu and
 * keeps its controller. A scan screen opened from a row gets each page through a camera, a crop
 * and an enhance screen: shoot writes a generated photo where the camera intent asks, and
 * cropAndEnhance feeds it back, submits both screens, and hands each result back in reverse order
 * of starting. pagePhoto draws a tilted page whose corners are PAGE, so the corner finder and the
 * cropped output can be checked against known geometry. Saving uploads a PDF, and the C1 then
 * drops out of the list.
 */
package com.bw.mobilepod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bw.mobilepod.AppTest;
import com.bw.mobilepod.R;
import com.bw.mobilepod.libraries.NativeClass;
import com.bw.mobilepod.libraries.PolygonView;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanDocTest extends AppTest {

    /** The C1 list opened from the menu, loaded; the controller lets the test pause and resume it. */
    private ActivityController<ScanDocC1ListActivity> c1List() {
        MenuActivity menu = startLoggedIn(MenuActivity.class);
        menu.btnScanDoc(null);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<ScanDocC1ListActivity> list = Robolectric.buildActivity(ScanDocC1ListActivity.class, intent).setup();
        // Waits for rows, not just an adapter, since the tests open row 0 right away.
        waitUntil("C1 list", () -> list.get().rcvScanManifest.getAdapter().getItemCount() > 0);
        return list;
    }

    private ScanDocActivity scanFirstC1(ScanDocC1ListActivity list) {
        row(list.rcvScanManifest, 0).performClick();
        return next(list, ScanDocActivity.class);
    }

    private void confirmSave(ScanDocActivity scan) {
        scan.btnSave(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The page's corners in an 800x600 pagePhoto, clockwise from top-left. */
    private static final float[] PAGE = {150, 80, 630, 100, 650, 540, 120, 520};

    /** A photo of a white page with lines of text, tilted on a dark desk (the 800x600 one stretched to w x h). */
    private static Bitmap pagePhoto(int w, int h) {
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            // Maps each pixel back to the 800x600 frame that PAGE uses, so the page covers the
            // same share of any size; with w=400, pixel column 100 maps to x=200.
            float x = i % w * 800f / w, y = i / w * 600f / h;
            boolean onPage = true;
            // Walks the four sides clockwise, with k a side's start and n its end in PAGE: (0,2),
            // (2,4), (4,6), then (6,0).
            for (int k = 0, n = 2; k < 8; k += 2, n = (k + 2) % 8) {
                // A point is on the page when the cross product of each edge with start-to-point
                // is non-negative. For (400,300) and the top edge: 480*220 - 20*250 = 100600,
                // which is inside.
                onPage &= (PAGE[n] - PAGE[k]) * (y - PAGE[k + 1]) - (PAGE[n + 1] - PAGE[k + 1]) * (x - PAGE[k]) >= 0;
            }
            // Text lines are 12 units tall and start every 40 units inside the box from (200,150)
            // to (560,480), which gives nine lines.
            boolean text = x >= 200 && x < 560 && y >= 150 && y < 480 && (y - 150) % 40 < 12;
            // Picks one of three ARGB colours: off the page, on a text line, or plain page.
            px[i] = !onPage ? 0xFF3C3228 : text ? 0xFF444444 : 0xFFEBEBE1;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Plays the camera after btnScan, then the crop (corners as found) and enhance screens. The photo is the crop
     * holder's size, so shown unscaled: legacy graphics keep no pixels through a scaling matrix.
     */
    private void playCamera(ScanDocActivity scanDoc, boolean blackWhite) throws Exception {
        cropAndEnhance(scanDoc, shoot(scanDoc), blackWhite);
    }

    /** The camera that btnScan opened: it writes its photo and is to return. */
    private Intent shoot(ScanDocActivity scanDoc) throws Exception {
        AppCompatActivity probe = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A throwaway activity shows the crop layout only so that holderImageCrop can be measured,
        // because the photo must match its size.
        probe.setContentView(R.layout.activity_image_crop);
        // Runs the pending layout so the holder has its measured width and height.
        shadowOf(Looper.getMainLooper()).idle();
        View holder = probe.findViewById(R.id.holderImageCrop);
        Intent camera = shadowOf(scanDoc).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The scan screen names the output URI in EXTRA_OUTPUT; the JPEG written there is the
        // photo that the rest of the flow works on.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            pagePhoto(holder.getWidth(), holder.getHeight()).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returned undelivered, so a test can recreate the scan screen before the result comes
        // back.
        return camera;
    }

    private void cropAndEnhance(ScanDocActivity scanDoc, Intent camera, boolean blackWhite) throws Exception {
        // The result carries no data intent; the photo exists only in the file that the output URI
        // named.
        shadowOf(scanDoc).receiveResult(camera, Activity.RESULT_OK, null);
        ImageCropActivity crop = next(scanDoc, ImageCropActivity.class);
        crop.btnSubmit(null);
        // Submitting the crop starts the enhance screen; results are then passed back innermost
        // first, from enhance to crop and then from crop to the scan screen.
        ImageEnhanceActivity enhance = next(crop, ImageEnhanceActivity.class);
        if (blackWhite) {
            enhance.btnBlackWhite(null);
        }
        enhance.btnSubmit(null);
        deliverResult(crop, enhance);
        // At 12.345 s this sleeps 655 ms, up to 13.000 s, so two pages taken in a loop never fall
        // in the same second.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000); // pages are named by the second; a camera is slower
        deliverResult(scanDoc, crop);
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void deliverResult(Activity to, Activity finished) {
        // The finished screen must have called finish; its result code and intent are then
        // replayed into the screen that started it.
        assertTrue(finished.isFinishing());
        // Pairs with the next intent the receiving screen started for a result, so the calls must
        // follow the order in which the screens were started.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void twoScannedPagesFromTheMenuBecomeOnePdfOfTheC1AndItLeavesTheList() throws Exception {
        ActivityController<ScanDocC1ListActivity> list = c1List();
        RecyclerView rows = list.get().rcvScanManifest;
        assertEquals(3, rows.getAdapter().getItemCount()); // VHC001's C1s
        assertEquals("C1-6701001", text(row(rows, 0), R.id.txvManifest));
        ScanDocActivity scan = scanFirstC1(list.get());
        // Pausing the list while the scan screen covers it lets the resume below trigger the
        // reload.
        list.pause();

        for (int page = 0; page < 3; page++) {
            scan.btnScan(null);
            // Only the first of the three pages goes through the black-and-white option.
            playCamera(scan, page == 0);
        }
        assertEquals(3, scan.rcvImage.getAdapter().getItemCount());
        // a long press takes the last page off again
        row(scan.rcvImage, 2).performLongClick();
        assertEquals(2, scan.rcvImage.getAdapter().getItemCount());
        // each page kept is the sheet straightened: paper up to its corners, no desk
        for (String page : scan.listData) {
            Bitmap saved = BitmapFactory.decodeFile(page);
            // Pixels 12 in from two opposite corners must have a red channel above 200, as the
            // page colour does and the desk colour does not.
            assertTrue(page, Color.red(saved.getPixel(12, 12)) > 200
                    && Color.red(saved.getPixel(saved.getWidth() - 12, saved.getHeight() - 12)) > 200);
        }

        confirmSave(scan);
        waitUntil("upload", () -> server.file("scan_doc/Scan_C1-6701001.pdf") != null);
        // The uploaded PDF, named after the C1, has the two remaining pages, not the three taken.
        assertEquals(2, new PdfReader(server.file("scan_doc/Scan_C1-6701001.pdf")).getNumberOfPages());
        // the success dialog closes the scan screen after its count-down; back on the list, it reloads
        savedAndFinished(scan);
        list.resume();
        // The saved C1 drops out: three rows become two, and C1-6701002 moves to the top.
        waitUntil("reloaded list", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals("C1-6701002", text(row(rows, 0), R.id.txvManifest));
    }

    @Test
    public void aScreenRecreatedWhileTheCameraIsOpenKeepsItsPagesAndTakesThePhoto() throws Exception {
        ScanDocC1ListActivity list = c1List().get();
        row(list.rcvScanManifest, 0).performClick();
        // Built through a controller, unlike scanFirstC1, so that recreate can run later.
        ActivityController<ScanDocActivity> scan = Robolectric.buildActivity(ScanDocActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        scan.get().btnScan(null);
        playCamera(scan.get(), false);
        scan.get().btnScan(null);
        Intent camera = shoot(scan.get());
        // The recreation falls between the shot and its result; the two pages counted afterwards
        // show that the first page and the new photo both came through it.
        scan.recreate();
        cropAndEnhance(scan.get(), camera, false);
        assertEquals(2, scan.get().rcvImage.getAdapter().getItemCount());
    }

    @Test
    public void saveWithNoPageSendsNothing() {
        ScanDocActivity scan = scanFirstC1(c1List().get());
        scan.btnSave(null);
        // With no pages, no confirm AlertDialog appears and the screen stays open; after the
        // looper runs, still no upload request has been made.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(scan.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.calls().contains("insert_c1_scan_doc_pdf.php"));
    }

    @Test
    public void aServerErrorShowsTheErrorDialog() throws Exception {
        ScanDocActivity scan = scanFirstC1(c1List().get());
        scan.btnScan(null);
        playCamera(scan, false);
        // With the C1 gone, the server rejects the save: nothing is stored, and the scan screen
        // stays open with the error.
        server.rows("c1").remove(0); // the C1 is gone from the server meanwhile
        confirmSave(scan);
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ไม่พบ C1 C1-6701001",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertTrue(server.files().isEmpty());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void nativeClassFindsThePageCornersAndNoneOnABlankImage() {
        NativeClass nativeClass = new NativeClass();
        // Copied into an ArrayList so that matched points can be removed as each corner is found.
        List<Point> found = new ArrayList<>(nativeClass.getPoint(pagePhoto(800, 600)).toList());
        assertEquals(4, found.size());
        for (int i = 0; i < PAGE.length; i += 2) {
            double x = PAGE[i], y = PAGE[i + 1];
            // Each expected corner needs a found point within 8 px, and removing matched points
            // stops one point from counting for two corners.
            assertTrue("corner " + x + "," + y + " in " + found,
                    found.removeIf(p -> Math.hypot(p.x - x, p.y - y) < 8));
        }
        Bitmap blank = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFEEEEEE);
        // A plain light image has no page edge, so getPoint returns null instead of points.
        assertNull(nativeClass.getPoint(blank));
    }

    @Test
    public void polygonViewOrdersShuffledCornersAndRejectsACrossedShape() {
        PolygonView view = new PolygonView(app, null);
        PointF tl = new PointF(150, 80), tr = new PointF(630, 100), bl = new PointF(120, 520), br = new PointF(650, 540);
        // The shuffled points come back keyed 0 to 3 as top-left, top-right, bottom-left,
        // bottom-right, which is not the clockwise order of PAGE.
        Map<Integer, PointF> ordered = view.getOrderedPoints(Arrays.asList(br, tl, bl, tr));
        assertEquals(Arrays.asList(tl, tr, bl, br), Arrays.asList(ordered.get(0), ordered.get(1), ordered.get(2), ordered.get(3)));
        assertTrue(view.isValidShape(ordered));
        // top-right dragged below the bottom-right: the sides cross
        ordered.put(1, new PointF(640, 600));
        assertFalse(view.isValidShape(ordered));
        // the crop screen's 3x3 grid, used when no page is found, is no shape
        List<PointF> grid = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Nine points, each with x of 0, 235 or 470 and y of 0, 160 or 320; once ordered,
            // isValidShape must reject them.
            grid.add(new PointF(i % 3 * 235, i / 3 * 160));
        }
        assertFalse(view.isValidShape(view.getOrderedPoints(grid)));
    }
}
