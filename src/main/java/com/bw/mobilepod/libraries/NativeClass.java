/*
 * Page scanning in two steps. getPoint proposes four corners from edge detection on a downscaled
 * grayscale copy; getScannedBitmap maps the four corners the user confirmed onto an upright
 * rectangle with a perspective warp. Both go through toMat and toBitmap, which repack ARGB ints as
 * 3-channel BGR bytes and back, so alpha is dropped and the output is opaque. The static block
 * loads the OpenCV natives before any Mat is made.
 */
package com.bw.mobilepod.libraries;

import android.graphics.Bitmap;

import com.bw.mobilepod.helper.MathUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a page's corners in a photo and straightens the page, with OpenCV. Bitmaps and Mats
 * (8-bit BGR) are converted through their pixels.
 */
public class NativeClass {

    static {
        // The natives bind to the class loader that loads them, so they are loaded from here.
        nu.pattern.OpenCV.loadLocally();
    }

    private static final double DOWNSCALE_IMAGE_SIZE = 500;
    /**
     * Fraction of the downscaled image's area that a candidate quadrilateral must exceed.
     */
    private static final double AREA_LOWER_THRESHOLD = 0.1;

    /**
     * The four corners, in source pixels, of the largest four-sided convex outline covering at
     * least a tenth of the image; null when there is none.
     */
    public MatOfPoint2f getPoint(Bitmap bitmap) {
        Mat src = toMat(bitmap);
        // Searched on a copy at most 500px on its longer side.
        double ratio = Math.min(1, DOWNSCALE_IMAGE_SIZE / Math.max(src.width(), src.height()));
        Mat gray = new Mat();
        Imgproc.resize(src, gray, new Size(Math.round(src.width() * ratio), Math.round(src.height() * ratio)));
        Imgproc.cvtColor(gray, gray, Imgproc.COLOR_BGR2GRAY);
        // Smoothing first keeps noise and texture from turning into Canny edges.
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);
        Mat edges = new Mat();
        Imgproc.Canny(gray, edges, 30, 90);
        // Closes small gaps between edge segments.
        Imgproc.dilate(edges, edges, Mat.ones(3, 3, CvType.CV_8U));

        List<MatOfPoint> contours = new ArrayList<>();
        // RETR_LIST returns every contour, nested ones included, without a hierarchy, so inner
        // outlines are candidates too.
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        // Starts at the threshold and then tracks the best area so far, so only larger
        // quadrilaterals replace it; a 500x375 copy gives 18750.
        double largestArea = gray.rows() * gray.cols() * AREA_LOWER_THRESHOLD;
        MatOfPoint2f largest = null;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = MathUtils.toMatOfPointFloat(contour);
            MatOfPoint2f approx = new MatOfPoint2f();
            // Simplifies the closed contour with a tolerance of 2% of its perimeter, so a page's
            // ragged outline collapses to four vertices.
            Imgproc.approxPolyDP(curve, approx, 0.02 * Imgproc.arcLength(curve, true), true);
            double area = Math.abs(Imgproc.contourArea(approx));
            // Needs exactly four vertices, an area beyond the best so far, and convexity;
            // isContourConvex takes an integer MatOfPoint, hence the conversion.
            if (approx.rows() == 4 && area > largestArea
                    && Imgproc.isContourConvex(MathUtils.toMatOfPointInt(approx))) {
                largestArea = area;
                largest = approx;
            }
        }
        // Scales the corners back to source pixels by 1/ratio. They stay in approxPolyDP's vertex
        // order, not sorted as top-left first.
        return largest == null ? null : MathUtils.scaleRectangle(largest, 1 / ratio);
    }

    /**
     * The page between the corners top-left (x1, y1), top-right (x2, y2), bottom-left (x3, y3) and
     * bottom-right (x4, y4), straightened to a rectangle as wide and tall as its longer sides.
     */
    public Bitmap getScannedBitmap(Bitmap bitmap, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // Taking the longer of each pair of opposite sides keeps the page from shrinking; a top of
        // 800 and a bottom of 760 give a width of 800.
        double width = Math.max(Math.hypot(x2 - x1, y2 - y1), Math.hypot(x4 - x3, y4 - y3));
        double height = Math.max(Math.hypot(x3 - x1, y3 - y1), Math.hypot(x4 - x2, y4 - y2));
        MatOfPoint2f from = new MatOfPoint2f(new Point(x1, y1), new Point(x2, y2), new Point(x3, y3), new Point(x4, y4));
        // Points must be listed in the same order as in from, so each corner lands on its own
        // rectangle corner.
        MatOfPoint2f to = new MatOfPoint2f(new Point(0, 0), new Point(width, 0), new Point(0, height), new Point(width, height));
        Mat page = new Mat();
        Imgproc.warpPerspective(toMat(bitmap), page, Imgproc.getPerspectiveTransform(from, to),
                new Size(Math.round(width), Math.round(height)));
        return toBitmap(page);
    }

    private static Mat toMat(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] bgr = new byte[w * h * 3];
        for (int i = 0; i < argb.length; i++) {
            // The byte cast keeps the low 8 bits, so blue, green and red come from bits 0-7, 8-15
            // and 16-23; alpha is dropped.
            bgr[3 * i] = (byte) argb[i];
            bgr[3 * i + 1] = (byte) (argb[i] >> 8);
            bgr[3 * i + 2] = (byte) (argb[i] >> 16);
        }
        Mat mat = new Mat(h, w, CvType.CV_8UC3);
        mat.put(0, 0, bgr);
        return mat;
    }

    private static Bitmap toBitmap(Mat mat) {
        int w = mat.cols(), h = mat.rows();
        byte[] bgr = new byte[w * h * 3];
        mat.get(0, 0, bgr);
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            // & 0xFF undoes Java's signed bytes; without it, values above 127 would sign-extend
            // into the higher channels.
            argb[i] = 0xFF000000 | (bgr[3 * i + 2] & 0xFF) << 16 | (bgr[3 * i + 1] & 0xFF) << 8 | (bgr[3 * i] & 0xFF);
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }
}
