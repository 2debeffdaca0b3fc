/*
 * Shows a non-cancelable dialog from the loading layout with a message and a chronometer that
 * counts time elapsed since show. dismiss stops the count.
 */
package com.bw.mobilepod.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.widget.Chronometer;
import android.widget.TextView;

import com.bw.mobilepod.R;

public class LoadingDialog {

    Dialog dialog;

    Chronometer cnmChronometer;
    TextView txvLoadingText;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_loading_time_count);
        // Back press and outside touches are turned off, so only dismiss() closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        cnmChronometer = (Chronometer) dialog.findViewById(R.id.cnmChronometer);
        txvLoadingText = (TextView) dialog.findViewById(R.id.txvLoadingText);
    }

    public void show(String message) {
        dialog.show();
        txvLoadingText.setText(message);
        // Resetting the base on each show makes the count restart from zero every time.
        cnmChronometer.setBase(SystemClock.elapsedRealtime());
        cnmChronometer.start();
    }

    public void show() {
        dialog.show();
        txvLoadingText.setText("กำลังโหลดข้อมูล");
        cnmChronometer.setBase(SystemClock.elapsedRealtime());
        cnmChronometer.start();
    }

    public void dismiss() {
        // Stopping the chronometer before dismissing ends its ticking until the next show.
        cnmChronometer.stop();
        dialog.dismiss();
    }
}
