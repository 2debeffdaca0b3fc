/*
 * Reads one position when constructed and requests no updates, so the value never changes
 * afterwards. Callers check canGetLocation and, when it is false, can call showSettingsAlert to
 * send the user to the system location settings. Without a fix, latitude and longitude both read
 * 0.
 */
package com.bw.mobilepod.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's position: the last known fix of GPS, else of the network.
 */
public class GPSTracker {

    Context context;
    Location location;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // getLastKnownLocation can return null even with GPS on, when there is no fix yet,
                // and that null lets the network be tried next.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        // The AlertDialog needs a context that can show windows, such as an Activity. The positive
        // button starts the settings screen from that same context.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("ตั้งค่า GPS");
        builder.setMessage("ไม่พบตำแหน่งปัจจุบัน กรุณาเปิด GPS");
        builder.setPositiveButton("ตั้งค่า", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
