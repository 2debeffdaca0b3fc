/*
 * OpenCV point helpers: they convert between integer and float point matrices, find the cosine of
 * the angle at a vertex, and scale every point of a contour.
 */
package com.bw.mobilepod.helper;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class MathUtils {

    public static MatOfPoint toMatOfPointInt(MatOfPoint2f from) {
        MatOfPoint to = new MatOfPoint();
        // Converts to 32-bit signed integer points, so the fractional part of each coordinate is
        // lost.
        from.convertTo(to, CvType.CV_32S);
        return to;
    }

    public static MatOfPoint2f toMatOfPointFloat(MatOfPoint from) {
        MatOfPoint2f to = new MatOfPoint2f();
        from.convertTo(to, CvType.CV_32FC2);
        return to;
    }

    /**
     * Returns the cosine of the angle at point0 between the vectors to point1 and point2, e.g.
     * point0 (0,0), point1 (1,0), point2 (0,1) gives 0 for a right angle. The 1e-10 keeps the
     * divisor above zero when a point coincides with point0, and the result is then 0.
     */
    public static double angle(Point point1, Point point2, Point point0) {
        double dx1 = point1.x - point0.x;
        double dy1 = point1.y - point0.y;
        double dx2 = point2.x - point0.x;
        double dy2 = point2.y - point0.y;

        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }

    /**
     * Multiplies every coordinate by scale about the origin, whatever the number of points, e.g.
     * (100,50) with scale 2 becomes (200,100).
     */
    public static MatOfPoint2f scaleRectangle(MatOfPoint2f approx, double scale) {
        List<Point> approxList = approx.toList();
        List<Point> approxScaledList = new ArrayList<>();

        for (Point point : approxList) {
            Point approxScaledPoint = new Point(point.x * scale, point.y * scale);
            approxScaledList.add(approxScaledPoint);
        }

        MatOfPoint2f approxScaled = new MatOfPoint2f();
        approxScaled.fromList(approxScaledList);
        return approxScaled;
    }
}
