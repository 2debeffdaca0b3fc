/*
 * Wraps a non-cancelable MaterialDialog for alerts. Its single positive button is the only way to
 * close it. The second constructor can also finish the host Activity from that button, which
 * requires the context to be an Activity.
 */
package com.bw.mobilepod.helper;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ErrorDialog {

    MaterialDialog errorDialog;

    public ErrorDialog(Context context) {
        // Back press and outside touches are turned off, so the user must press the button.
        errorDialog = new MaterialDialog.Builder(context)
                .title("แจ้งเตือน")
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText("ตกลง")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The field is already set when a click happens, because build() returns
                        // before any click can arrive.
                        errorDialog.dismiss();
                    }
                })
                .build();
    }

    public ErrorDialog(Context context, boolean isFinishActivity) {
        errorDialog = new MaterialDialog.Builder(context)
                .title("แจ้งเตือน")
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText("ตกลง")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Both captured values come from constructor parameters that are never
                        // reassigned, so the anonymous class can read them.
                        if (isFinishActivity) {
                            ((Activity) context).finish();
                        }
                        errorDialog.dismiss();
                    }
                })
                .build();
    }

    /**
     * The new title stays in place, so later show(message) calls reuse it and not the builder's
     * title.
     */
    public void show(String title, String message) {
        errorDialog.setTitle(title);
        errorDialog.setContent(message);
        errorDialog.show();
    }

    public void show(String message) {
        errorDialog.setContent(message);
        errorDialog.show();
    }

    public void dismiss() {
        errorDialog.dismiss();
    }
}
