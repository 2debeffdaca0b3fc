/*
 * Wraps an indeterminate ProgressDialog tied to one AsyncTask. Cancelling the dialog with back
 * calls cancel(true) on the task, which may interrupt its worker; touching outside does nothing.
 * Callers set the title and message, show the dialog before the task runs and dismiss it when the
 * task is done.
 */
package com.bw.mobilepod.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Progress dialog of a server task; backing out of it cancels the task.
 */
public class DialogConnect {

    ProgressDialog progressDialog;

    public DialogConnect(Context context, final AsyncTask<?, ?, ?> task) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel(true);
            }
        });
    }

    public void setTitle(String title) {
        progressDialog.setTitle(title);
    }

    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    public void show() {
        progressDialog.show();
    }

    public void dismiss() {
        // The guard makes dismiss harmless when the dialog was never shown or is already gone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
