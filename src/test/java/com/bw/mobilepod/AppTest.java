/*
 * JUnit base run under Robolectric for screen tests that talk to a StubServer over loopback. The
 * static block publishes the server URL as mobilepod.server when this class is initialised. Each
 * test then grants the camera, storage and fine-location permissions and points external storage
 * at target/sdcard. Network answers reach the main looper from other threads, so the helpers poll
 * by idling that looper until a condition holds. next and startLoggedIn chain screens the way the
 * system would.
 */
package com.bw.mobilepod;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bw.mobilepod.activity.WelcomeActivity;
import com.bw.mobilepod.data.MainData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server on loopback (the app points at it through the
 * mobilepod.server property, set before any app class reads Server_Address), reset before each
 * test, and the device's permissions granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Port 0 lets the system pick a free port; the server is static, so it is started once when
     * the class loads and then shared.
     */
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
        // About 200 ms in all: ten rounds of a 20 ms sleep, each followed by running everything
        // queued on the main looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Ten-second limit. The condition is checked after each idle, so one that already holds
        // returns after a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // InterruptedException is wrapped, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the success dialog's three-second count-down to finish the screen. */
    protected static void savedAndFinished(Activity screen) {
        waitUntil("complete dialog to finish " + screen.getLocalClassName(), () -> {
            // Each check moves the looper's clock on by one second, so a three-second countdown
            // ends after about three checks without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return screen.isFinishing();
        });
    }

    /** Waits for the error dialog (a MaterialDialog) to show; returns its text. */
    protected static String error() {
        // Both tests are needed: the latest dialog must be a MaterialDialog and must be showing,
        // so any other dialog on top does not count.
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Waits for the activity to start the given screen and starts it the way the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            // peek leaves the intent queued; getNextStartedActivity below then consumes it.
            started[0] = shadowOf(from).peekNextStartedActivity();
            return started[0] != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        // Fails unless the started intent names exactly this class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the new screen's onResume requests
        // are sent too.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The login that WelcomeActivity finds saved: driver1 in vehicle 70-1234. */
    protected void saveLogin() {
        // Same preference file and keys that WelcomeActivity reads.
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
        // Fails if WelcomeActivity starts any screen other than menuType first, or none within the
        // wait.
        return next(welcome, menuType);
    }

    /** The mainData that an activity was started with. */
    protected static MainData mainData(Activity activity) {
        return (MainData) activity.getIntent().getSerializableExtra("mainData");
    }

    /** A row of the list, laid out first (RecyclerView binds rows only in a layout). */
    protected static View row(RecyclerView rv, int position) {
        // An exact size of 1000x5000 px lays out enough rows to bind the asked position; positions
        // must fit within that height to get a holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Storage where a plain file takes the signatures' folder's name: no signature can be written. */
    protected static void signatureFolderTaken() throws java.io.IOException {
        // A fresh temp directory, so target/sdcard used by the other tests stays untouched; only
        // the public directory is redirected.
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory(java.nio.file.Paths.get("target"), "storage");
        java.nio.file.Files.createDirectories(storage.resolve("Pictures"));
        // A plain file with that name makes creating the folder of the same name fail.
        java.nio.file.Files.createFile(storage.resolve("Pictures").resolve("MOBILE POD SIGH"));
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toAbsolutePath());
    }

    /** The device's GPS: on, with its last fix at this place. */
    protected static void placeDeviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The provider is enabled as well as given a fix, because GPSTracker reads only enabled
        // providers.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
