package com.bw.mobilepod.libraries;
// TEMP local placeholder, not committed
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import java.util.*;
public class PolygonView extends FrameLayout {
    public PolygonView(Context c, AttributeSet a) { super(c, a); }
    public void setPoints(Map<Integer, PointF> m) {}
    public Map<Integer, PointF> getPoints() { return null; }
    public Map<Integer, PointF> getOrderedPoints(List<PointF> l) { return null; }
    public boolean isValidShape(Map<Integer, PointF> m) { return false; }
}
