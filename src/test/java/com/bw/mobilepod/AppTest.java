package com.bw.mobilepod;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.bw.mobilepod.activity.ImageCropActivity;
import com.bw.mobilepod.activity.ImageEnhanceActivity;
import com.bw.mobilepod.activity.WelcomeActivity;
import com.bw.mobilepod.data.MainData;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server on loopback (the app points at it through the
 * mobilepod.server property, set before any app class reads Server_Address), reset before each
 * test, and the device's permissions granted. Native graphics, so that Bitmaps and JPEG files
 * hold real pixels (the scan chain reads them).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final StubServer server = StubServer.start(0);

    static {
        System.setProperty("mobilepod.server", server.url());
    }

    protected Application app;

    @Before
    public void setUpServerAndDevice() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // One external storage root under Pictures/ as on a phone, at one path for all tests
        // (FileProvider keeps the roots it has resolved).
        java.nio.file.Path storage = java.nio.file.Paths.get("target", "sdcard").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    /** Lets answers still on their way arrive within this test, not the next one. */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the success dialog, then lets its three-second count-down close the screen. */
    protected static void completeDialogCloses() {
        waitUntil("success dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Waits for the activity to start the given screen and starts it the way the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            started[0] = shadowOf(from).peekNextStartedActivity();
            return started[0] != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The login that WelcomeActivity finds saved: driver1 in vehicle 70-1234. */
    protected void saveLogin() {
        app.getSharedPreferences(WelcomeActivity.Pref_UserData, Context.MODE_PRIVATE).edit()
                .putString(WelcomeActivity.Edit_Username, "driver1")
                .putString(WelcomeActivity.Edit_Password, "123456")
                .putString(WelcomeActivity.Edit_VhcPlate, "70-1234")
                .putString(WelcomeActivity.Edit_VhcProvince, "กรุงเทพมหานคร")
                .apply();
    }

    /** Starts the app and logs in with the saved login; returns the menu screen. */
    protected <T extends Activity> T startLoggedIn(Class<T> menuType) {
        saveLogin();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return next(welcome, menuType);
    }

    /** The mainData that an activity was started with. */
    protected static MainData mainData(Activity activity) {
        return (MainData) activity.getIntent().getSerializableExtra("mainData");
    }

    /** Corners (x, y) of the page in pagePhoto(): top-left, top-right, bottom-left, bottom-right. */
    protected static final float[] PAGE = {150, 80, 630, 100, 120, 520, 650, 540};

    /** An 800x600 photo of a white page with lines of text, tilted on a dark desk. */
    protected static Bitmap pagePhoto() {
        int[] px = new int[800 * 600];
        int[] ring = {0, 1, 3, 2};
        for (int i = 0; i < px.length; i++) {
            int x = i % 800, y = i / 800;
            boolean onPage = true;
            for (int k = 0; k < 4; k++) {
                float ax = PAGE[2 * ring[k]], ay = PAGE[2 * ring[k] + 1];
                float bx = PAGE[2 * ring[(k + 1) % 4]], by = PAGE[2 * ring[(k + 1) % 4] + 1];
                onPage &= (bx - ax) * (y - ay) - (by - ay) * (x - ax) >= 0;
            }
            boolean text = x >= 200 && x < 560 && y >= 150 && y < 480 && (y - 150) % 40 < 12;
            px[i] = !onPage ? 0xFF3C3228 : text ? 0xFF444444 : 0xFFEBEBE1;
        }
        return Bitmap.createBitmap(px, 800, 600, Bitmap.Config.ARGB_8888);
    }

    private static long lastPageSecond;

    /**
     * Plays the camera for a ScanDocActivity that has just asked for a photo (its btnScan): writes
     * pagePhoto() as a JPEG to the intent's EXTRA_OUTPUT, returns RESULT_OK, then goes through
     * ImageCropActivity (the corners it found) and ImageEnhanceActivity (black-and-white when
     * asked, else as it is) back to the scan screen, which then lists one more page.
     */
    protected void playCamera(Activity scanDoc, boolean blackWhite) {
        ShadowActivity.IntentForResult camera = shadowOf(scanDoc).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the FileProvider Uri content://com.bw.mobilepod.provider/mobile_pod/<name> of a file in Pictures/MOBILE POD
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MOBILE POD/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            assertTrue(pagePhoto().compress(Bitmap.CompressFormat.JPEG, 90, out));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(scanDoc).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ImageCropActivity crop = nextForResult(scanDoc, ImageCropActivity.class);
        shadowOf(Looper.getMainLooper()).idle(); // the corners are set once the screen is laid out
        crop.btnSubmit(null);
        ImageEnhanceActivity enhance = nextForResult(crop, ImageEnhanceActivity.class);
        if (blackWhite) {
            enhance.btnBlackWhite(null);
        }
        enhance.btnSubmit(null);
        deliverResult(crop, enhance);
        // The scan screen names its pages by the second; a real camera takes longer than that.
        while (System.currentTimeMillis() / 1000 == lastPageSecond) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        deliverResult(scanDoc, crop);
        lastPageSecond = System.currentTimeMillis() / 1000;
    }

    /** Starts the screen that an activity started for a result (the next one it asked for). */
    protected static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    protected static void deliverResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
