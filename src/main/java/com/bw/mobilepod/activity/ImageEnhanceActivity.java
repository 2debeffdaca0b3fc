/*
 * Lets the user choose between the page bitmap handed in through MyConstants.selectedImageBitmap
 * and a thresholded black-and-white copy, then hands the chosen one back through the same static
 * field. onCreate reads the field once into originalBitmap. The black-and-white copy is computed
 * on first request and cached in blackWhiteBitmap. show keeps shownBitmap in step with the
 * ImageView, so btnSubmit writes back exactly what is on screen.
 */
package com.bw.mobilepod.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.helper.MyConstants;

/**
 * Shows the cropped page (MyConstants.selectedImageBitmap) as it is or as a clean black-and-white
 * page; btnSubmit leaves the one shown in MyConstants.selectedImageBitmap and returns RESULT_OK.
 */
public class ImageEnhanceActivity extends AppCompatActivity {

    ImageView imgEnhance;
    Bitmap originalBitmap;
    Bitmap blackWhiteBitmap;
    Bitmap shownBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_enhance);
        imgEnhance = (ImageView) findViewById(R.id.imgEnhance);
        originalBitmap = MyConstants.selectedImageBitmap;
        show(originalBitmap);
    }

    private void show(Bitmap bitmap) {
        // shownBitmap must change together with the view because btnSubmit relies on it; it starts
        // as the original, so submitting without a choice hands the input back unchanged.
        shownBitmap = bitmap;
        imgEnhance.setImageBitmap(bitmap);
    }

    public void btnOriginal(View view) {
        show(originalBitmap);
    }

    public void btnBlackWhite(View view) {
        // Computed once per activity, so switching back and forth between the two versions reuses
        // the first result.
        if (blackWhiteBitmap == null) {
            blackWhiteBitmap = toBlackWhite(originalBitmap);
        }
        show(blackWhiteBitmap);
    }

    public void btnSubmit(View view) {
        MyConstants.selectedImageBitmap = shownBitmap;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A pixel turns black when it is darker than 90% of the mean of the square around it (side
     * 1/16 of the page's shorter side), else white: text stays, shading and paper tint go.
     */
    private Bitmap toBlackWhite(Bitmap bitmap) {
        // r is the window half-width, so the side is 2r+1: a 1600x2400 page gives r = 1600/32 =
        // 50, a 101px square. Images under 64px on the short side still get r = 1.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), r = Math.max(1, Math.min(w, h) / 32);
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            // Replaces each ARGB pixel in place with its luma in the range 0-255; pure red, for
            // example, gives 255*299/1000 = 76.
            px[i] = (Color.red(px[i]) * 299 + Color.green(px[i]) * 587 + Color.blue(px[i]) * 114) / 1000;
        }
        // Sums over each row's window, then over each column's window of those.
        int[] rowSum = new int[w * h];
        for (int y = 0; y < h; y++) {
            int s = 0;
            for (int x = -r; x < w; x++) {
                // Running sum: adds the pixel entering at x+r, drops the one leaving at x-r-1, and
                // counts pixels outside the row as 0, so at x it covers columns
                // max(0,x-r)..min(w-1,x+r). Starting at x = -r primes the window before x reaches
                // 0.
                s += (x + r < w ? px[y * w + x + r] : 0) - (x - r - 1 >= 0 ? px[y * w + x - r - 1] : 0);
                if (x >= 0) {
                    rowSum[y * w + x] = s;
                }
            }
        }
        int[] column = new int[h];
        for (int x = 0; x < w; x++) {
            int s = 0;
            for (int y = -r; y < h; y++) {
                // Same sliding window down column x over the row sums, so column[y] ends up as the
                // sum of the clipped square around (x, y).
                s += (y + r < h ? rowSum[(y + r) * w + x] : 0) - (y - r - 1 >= 0 ? rowSum[(y - r - 1) * w + x] : 0);
                if (y >= 0) {
                    column[y] = s;
                }
            }
            int width = Math.min(x + r, w - 1) - Math.max(x - r, 0) + 1;
            for (int y = 0; y < h; y++) {
                // count is the number of pixels actually inside the clipped square, so border
                // pixels are compared with a true mean rather than one diluted by zeros; with r =
                // 2 at the corner (0,0) it is 3*3 = 9.
                long count = (long) width * (Math.min(y + r, h - 1) - Math.max(y - r, 0) + 1);
                // The test gray < 0.9*sum/count is rearranged to gray*count*10 < sum*9 to stay in
                // integers, and long holds the product. Overwriting px here is sound because
                // rowSum already holds every value the sums need, and px is read only at this same
                // index.
                px[y * w + x] = px[y * w + x] * count * 10 < column[y] * 9L ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
