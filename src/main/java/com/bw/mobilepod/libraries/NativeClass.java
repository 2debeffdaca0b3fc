package com.bw.mobilepod.libraries;
// TEMP local placeholder, not committed
import android.graphics.Bitmap;
import org.opencv.core.MatOfPoint2f;
public class NativeClass {
    public MatOfPoint2f getPoint(Bitmap b) { return null; }
    public Bitmap getScannedBitmap(Bitmap b, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) { return b; }
}
