/*
 * Request-code constants and a process-wide static bitmap slot, which stays null until assigned.
 */
package com.bw.mobilepod.helper;

import android.graphics.Bitmap;

public class MyConstants {


    public static final int REQ_SCAN = 1003;
    public static final int REQ_SCAN_RESULT = 1004;
    public static final int REQ_IMG_ENHANCE = 1005;
    public static Bitmap selectedImageBitmap;

}
