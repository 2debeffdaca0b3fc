/*
 * Wraps a non-cancelable MaterialDialog that shows a completion message. It either shows the
 * message as given or runs a countdown that dismisses it. When built with isFinish, dismissing
 * also finishes the host Activity and then calls an optional PageFinishInterface callback.
 */
package com.bw.mobilepod.helper;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.afollestad.materialdialogs.MaterialDialog;

public class CompleteDialog {

    Context context;
    boolean isFinish = false;
    boolean isAutoDismiss = false;

    PageFinishInterface pageFinishInterface;

    MaterialDialog completeDialog;

    /**
     * When isFinish is true, the context must be an Activity, because dismiss casts it to one.
     */
    public CompleteDialog(Context context, boolean isFinish, boolean isAutoDismiss) {
        this.context = context;
        this.isFinish = isFinish;
        this.isAutoDismiss = isAutoDismiss;

        completeDialog = new MaterialDialog.Builder(context)
                .title("สำเร็จ")
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();
    }

    public void show(String message) {
        if (isAutoDismiss) {
            autoDismiss(message);
        } else {
            completeDialog.setContent(message);
        }
        completeDialog.show();
    }

    /**
     * The callback is kept in a field and never cleared, so a later show(message) call still fires
     * it on dismiss.
     */
    public void show(String message, PageFinishInterface pageFinishInterface) {
        this.pageFinishInterface = pageFinishInterface;
        if (isAutoDismiss) {
            autoDismiss(message);
        } else {
            completeDialog.setContent(message);
        }
        completeDialog.show();
    }

    private void autoDismiss(final String message) {
        // Counts 3000 ms with 1000 ms ticks; each tick shows the whole seconds left, e.g. 2400 ms
        // remaining gives message + " (2)". When the count ends, dismiss() is called.
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                completeDialog.setContent(message + " (" + millisUntilFinished / 1000 + ")");
            }

            public void onFinish() {
                dismiss();
            }
        }.start();
    }

    public void dismiss() {
        // The Activity is finished before the callback runs, and the dialog itself is dismissed
        // last in both cases.
        if (isFinish) {
            finishActivity();
            if (pageFinishInterface != null) {
                pageFinishInterface.onPageFinish();
            }
        }
        completeDialog.dismiss();
    }

    private void finishActivity() {
        ((Activity) context).finish();
    }

    public interface PageFinishInterface {
        void onPageFinish();
    }
}
