/*
 * Callback receiving a long-pressed row's view and its adapter position.
 */
package com.bw.mobilepod.adapter;

import android.view.View;

public interface ItemLongClickListener {
    void onItemLongClick(View view, int position);
}
