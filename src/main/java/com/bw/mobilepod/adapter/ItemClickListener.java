/*
 * Callback receiving a tapped row's view and its adapter position.
 */
package com.bw.mobilepod.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
