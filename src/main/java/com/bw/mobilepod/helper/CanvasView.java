/*
 * Custom view that records touches into one Path and redraws it with a 6px black stroke with round
 * caps and joins. Every gesture adds to the same path until clearCanvas resets it.
 */
package com.bw.mobilepod.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: draws the finger's strokes.
 */
public class CanvasView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a new subpath, so separate strokes are not joined by a
                // line.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as cancel or extra pointers, are not consumed and draw
                // nothing.
                return false;
        }
        invalidate();
        // Returning true for DOWN is what makes this view receive the following MOVE and UP
        // events.
        return true;
    }

    public void clearCanvas() {
        path.reset();
        invalidate();
    }
}
