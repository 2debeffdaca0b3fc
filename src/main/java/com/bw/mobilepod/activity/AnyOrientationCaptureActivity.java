package com.bw.mobilepod.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Adds nothing to CaptureActivity and exists only as a separately named activity class.
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
    // This class does basically nothing but declare itself
}
