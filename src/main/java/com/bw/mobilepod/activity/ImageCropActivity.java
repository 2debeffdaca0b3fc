/*
 * Lets the user pick the four corners of a document in an image and crops it to them. The image is
 * shared through the static MyConstants.selectedImageBitmap. After layout, a scaled copy is
 * displayed, corner points are detected on it and placed on the polygon view, and a full-image
 * outline is used when the shape is not valid. Submit maps the corners back to the full-size
 * image, writes the crop into the same static field and opens the enhance screen, whose OK result
 * closes this screen with OK too.
 */
package com.bw.mobilepod.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.helper.MyConstants;
import com.bw.mobilepod.libraries.NativeClass;
import com.bw.mobilepod.libraries.PolygonView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.MatOfPoint2f;

public class ImageCropActivity extends AppCompatActivity {

    /**
     * Supplies both the corner detection (getPoint) and the four-point crop (getScannedBitmap)
     * used below.
     */
    NativeClass nativeClass;
    PolygonView polygonView;
    ImageView imageView;
    FrameLayout holderImageCrop;
    /**
     * Full-size source image; the displayed bitmap is a scaled copy, and crop coordinates are
     * mapped back to this one.
     */
    Bitmap selectedImageBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        initializeElement();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            // REQ_IMG_ENHANCE is the request code used in btnSubmit. When enhancement returns OK,
            // this screen also returns OK and closes, so the caller gets one result for the whole
            // chain.
            if (requestCode == MyConstants.REQ_IMG_ENHANCE) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private void initializeElement() {
        nativeClass = new NativeClass();

        holderImageCrop = (FrameLayout) findViewById(R.id.holderImageCrop);
        imageView = (ImageView) findViewById(R.id.imageView);
        polygonView = (PolygonView) findViewById(R.id.polygonView);

        // Queued with post so it runs after the holder has been laid out and getWidth/getHeight
        // report its size rather than zero.
        holderImageCrop.post(new Runnable() {
            @Override
            public void run() {
                initializeCropping();
            }
        });
    }

    private void initializeCropping() {
        // Reads the image a caller must have placed in MyConstants before starting this screen.
        selectedImageBitmap = MyConstants.selectedImageBitmap;
        Bitmap scaledBitmap = scaledBitmap(selectedImageBitmap, holderImageCrop.getWidth(), holderImageCrop.getHeight());
        imageView.setImageBitmap(scaledBitmap);
        // Detection runs on the scaled bitmap actually shown, so the points are already in
        // on-screen coordinates for the polygon view.
        Bitmap tempBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Map<Integer, PointF> pointFMap = getEdgePoints(tempBitmap);
        polygonView.setPoints(pointFMap);
        polygonView.setVisibility(View.VISIBLE);

        int padding = (int) getResources().getDimension(R.dimen.scanPadding);
        // The polygon view is made the size of the shown bitmap plus the padding on each side and
        // centered like the image, so its points line up with the picture. Example: a 1000x500
        // bitmap with 16 px padding gives a 1032x532 view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tempBitmap.getWidth() + 2*padding, tempBitmap.getHeight() + 2*padding);
        layoutParams.gravity = Gravity.CENTER;
        polygonView.setLayoutParams(layoutParams);
    }

    public void btnSubmit(View view) {
        // The crop overwrites the shared static image, so the enhance screen reads the cropped
        // result from the same field.
        MyConstants.selectedImageBitmap = getCroppedImage();
        startActivityForResult(new Intent(getApplicationContext(), ImageEnhanceActivity.class), MyConstants.REQ_IMG_ENHANCE);
    }

    protected Bitmap getCroppedImage() {
        Map<Integer, PointF> mapPoints = polygonView.getPoints();
        // The ratios turn display coordinates into source coordinates. Example: a 2000 px wide
        // source in a 1000 px wide image view gives xRatio 2, so a corner at x = 300 becomes x =
        // 600.
        float xRatio = (float) selectedImageBitmap.getWidth() / imageView.getWidth();
        float yRatio = (float) selectedImageBitmap.getHeight() / imageView.getHeight();
        // Keys 0 to 3 are the four ordered corners from the polygon view; each is scaled before
        // being passed to the crop.
        float x1 = (mapPoints.get(0).x) * xRatio;
        float x2 = (mapPoints.get(1).x) * xRatio;
        float x3 = (mapPoints.get(2).x) * xRatio;
        float x4 = (mapPoints.get(3).x) * xRatio;
        float y1 = (mapPoints.get(0).y) * yRatio;
        float y2 = (mapPoints.get(1).y) * yRatio;
        float y3 = (mapPoints.get(2).y) * yRatio;
        float y4 = (mapPoints.get(3).y) * yRatio;
        return nativeClass.getScannedBitmap(selectedImageBitmap, x1, y1, x2, y2, x3, y3, x4, y4);
    }

    private Bitmap scaledBitmap(Bitmap bitmap, int width, int height) {
        Matrix m = new Matrix();
        // ScaleToFit.CENTER scales by the smaller factor so the aspect ratio is kept. Example:
        // 2000x1000 into a 1000x800 holder scales by 0.5 and gives a 1000x500 bitmap.
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    private Map<Integer, PointF> getEdgePoints(Bitmap tempBitmap) {
        List<PointF> pointFList = getContourEdgePoints(tempBitmap);
        return orderedValidEdgePoints(tempBitmap, pointFList);
    }

    private List<PointF> getContourEdgePoints(Bitmap tempBitmap) {
        // A null result means no contour was found and takes the grid branch; otherwise every
        // detected point is passed on.
        MatOfPoint2f point = nativeClass.getPoint(tempBitmap);
        List<PointF> pointFList = new ArrayList<>();
        List<org.opencv.core.Point> cvPoints = new ArrayList<>();
        if (point == null) {
            // no contour found: use a 3x3 grid of points over the bitmap
            cvPoints.add(new org.opencv.core.Point(0, 0));
            // Half-width and half-height use integer division, so an odd size such as 1001 gives
            // 500.
            cvPoints.add(new org.opencv.core.Point(tempBitmap.getWidth() / 2, 0));
            cvPoints.add(new org.opencv.core.Point(tempBitmap.getWidth(), 0));
            cvPoints.add(new org.opencv.core.Point(0, tempBitmap.getHeight() / 2));
            cvPoints.add(new org.opencv.core.Point(tempBitmap.getWidth() / 2, tempBitmap.getHeight() / 2));
            cvPoints.add(new org.opencv.core.Point(tempBitmap.getWidth(), tempBitmap.getHeight() / 2));
            cvPoints.add(new org.opencv.core.Point(0, tempBitmap.getHeight()));
            cvPoints.add(new org.opencv.core.Point(tempBitmap.getWidth() / 2, tempBitmap.getHeight()));
            cvPoints.add(new org.opencv.core.Point(tempBitmap.getWidth(), tempBitmap.getHeight()));
        } else {
            cvPoints.addAll(Arrays.asList(point.toArray()));
        }

        // Converts the OpenCV double points to PointF floats, the type the polygon view works
        // with.
        for (int i = 0; i < cvPoints.size(); i++) {
            pointFList.add(new PointF((float) cvPoints.get(i).x, (float) cvPoints.get(i).y));
        }
        return pointFList;
    }

    /**
     * Corners of the whole bitmap: key 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
     */
    private Map<Integer, PointF> getOutlinePoints(Bitmap tempBitmap) {
        Map<Integer, PointF> outlinePoints = new HashMap<>();
        outlinePoints.put(0, new PointF(0, 0));
        outlinePoints.put(1, new PointF(tempBitmap.getWidth(), 0));
        outlinePoints.put(2, new PointF(0, tempBitmap.getHeight()));
        outlinePoints.put(3, new PointF(tempBitmap.getWidth(), tempBitmap.getHeight()));
        return outlinePoints;
    }

    private Map<Integer, PointF> orderedValidEdgePoints(Bitmap tempBitmap, List<PointF> pointFList) {
        // The polygon view orders the raw points into its corner map; if it judges that shape
        // invalid, the crop starts from the full image outline instead.
        Map<Integer, PointF> pointFMap = polygonView.getOrderedPoints(pointFList);
        if (!polygonView.isValidShape(pointFMap)) {
            pointFMap = getOutlinePoints(tempBitmap);
        }
        return pointFMap;
    }
}
