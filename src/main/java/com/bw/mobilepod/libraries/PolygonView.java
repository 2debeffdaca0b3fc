/*
 * Corner editor for the crop. setPoints takes copies of the caller's points, touches drag the
 * nearest corner within the image, and getPoints hands back a map. getOrderedPoints turns an
 * unordered list, such as NativeClass's corners, into that keyed map, and isValidShape decides
 * whether the map can be warped. onDraw colours the lines primary when the shape is valid and
 * orange when it is not. Drawing and touch coordinates are shifted by padding, so image pixel
 * (0,0) sits inside the view's border.
 */
package com.bw.mobilepod.libraries;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bw.mobilepod.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Four draggable corners over the crop image, joined by lines. Points are in the image's pixels;
 * the view is the image plus scanPadding on each side, as ImageCropActivity sizes it. Keys: 0
 * top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
 */
public class PolygonView extends View {

    private final Map<Integer, PointF> points = new HashMap<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * scanPadding in pixels: the image's offset in the view, the corner circle radius, and four
     * times the line width.
     */
    private final float padding;
    /**
     * The PointF held in points itself, so moving it updates the map without a lookup; null when
     * no drag is active.
     */
    private PointF dragged;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = getResources().getDimension(R.dimen.scanPadding);
        linePaint.setStrokeWidth(padding / 4);
        cornerPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        cornerPaint.setAlpha(160);
    }

    public void setPoints(Map<Integer, PointF> pointFMap) {
        points.clear();
        for (Map.Entry<Integer, PointF> e : pointFMap.entrySet()) {
            // Fresh PointF objects, so dragging never moves the caller's points.
            points.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        }
        invalidate();
    }

    public Map<Integer, PointF> getPoints() {
        // A new map that holds the same PointF objects, so a drag still running moves points the
        // caller holds.
        return new HashMap<>(points);
    }

    /**
     * Keys each point by its quarter around the points' centre. A point on a centre line, or a
     * second point in a taken quarter, gets key -1, so the map then fails isValidShape.
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> pointFList) {
        float sumX = 0, sumY = 0;
        for (PointF p : pointFList) {
            sumX += p.x;
            sumY += p.y;
        }
        float centerX = sumX / pointFList.size(), centerY = sumY / pointFList.size();
        Map<Integer, PointF> ordered = new HashMap<>();
        for (PointF p : pointFList) {
            // Example: (10,10), (90,12), (8,95), (92,90) average to (50, 51.75) and get the keys
            // 0, 1, 2 and 3 in that order.
            int key = (p.x == centerX || p.y == centerY) ? -1
                    : (p.x < centerX ? 0 : 1) + (p.y < centerY ? 0 : 2);
            // Every clash is stored under -1, and each later -1 replaces the earlier one, so the
            // map can end up smaller than the input; isValidShape then rejects it by size.
            ordered.put(ordered.containsKey(key) ? -1 : key, p);
        }
        return ordered;
    }

    /**
     * True for exactly the keys 0-3 forming a convex shape that turns clockwise on screen through
     * top-left, top-right, bottom-right, bottom-left: crossed or mirrored corners fail.
     */
    public boolean isValidShape(Map<Integer, PointF> pointFMap) {
        // The order 0,1,3,2 walks around the outline instead of across a diagonal. get returns
        // null for missing keys, and the check below rejects them.
        PointF[] ring = {pointFMap.get(0), pointFMap.get(1), pointFMap.get(3), pointFMap.get(2)};
        if (pointFMap.size() != 4 || Arrays.asList(ring).contains(null)) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            PointF a = ring[i], b = ring[(i + 1) % 4], c = ring[(i + 2) % 4];
            // Cross product of consecutive edges. Screen y grows downward, so a positive value is
            // a clockwise turn as seen, and a zero (three points in a line) also fails. Example:
            // (0,0), (10,0), (10,10) gives 10*10 - 0*0 = 100 > 0.
            if ((b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x) <= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) {
            return;
        }
        // Checked on every draw, so the colour follows a drag live.
        linePaint.setColor(ContextCompat.getColor(getContext(),
                isValidShape(points) ? R.color.colorPrimary : R.color.colorOrange));
        canvas.save();
        // Shifts the canvas so the code below draws in image pixels.
        canvas.translate(padding, padding);
        int[] ring = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            PointF a = points.get(ring[i]), b = points.get(ring[(i + 1) % 4]);
            // A map carrying key -1 can have four entries yet lack a corner; that edge is skipped.
            if (a != null && b != null) {
                canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
            }
        }
        for (PointF p : points.values()) {
            canvas.drawCircle(p.x, p.y, padding, cornerPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Removes the padding offset so the touch is in image pixels, like the points.
        float x = event.getX() - padding, y = event.getY() - padding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corner nearest the finger, within three paddings.
                dragged = null;
                // Only corners closer than three paddings can be grabbed, and the closest one
                // wins. Returning false when none is near leaves the rest of this gesture to other
                // views.
                float nearest = 3 * padding;
                for (PointF p : points.values()) {
                    float distance = (float) Math.hypot(p.x - x, p.y - y);
                    if (distance < nearest) {
                        nearest = distance;
                        dragged = p;
                    }
                }
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    // Clamped to 0 through the image's width and height, because the view is the
                    // image plus one padding on each side.
                    dragged.set(Math.max(0, Math.min(x, getWidth() - 2 * padding)),
                            Math.max(0, Math.min(y, getHeight() - 2 * padding)));
                    invalidate();
                }
                return true;
            default:
                // UP, CANCEL and any other action end the drag.
                dragged = null;
                return true;
        }
    }
}
