/*
 * Callback that reports a clicked view together with its list position.
 */
package com.bw.mobilepod.adapter;

import android.view.View;

public interface CustomClickListener {
    void onCustomClick(View view, int position);
}
