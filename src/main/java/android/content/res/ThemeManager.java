/*
 * Crops, turns and scales a capture of the display into a bitmap of the requested size.
 * takeScreenshot checks its arguments, gets the whole display from captureDisplay and draws it
 * through one matrix, so captureDisplay is the only source of pixels.
 */
package android.content.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Client of the vendor theme service, reached through getSystemService("themes"). It hands out
 * screenshots of a display area, such as the blurred background of a float dialog.
 */
public class ThemeManager {

    protected final Context mContext;

    public ThemeManager(Context context) {
        mContext = context;
    }

    /**
     * Takes the crop area of the display, in the display's natural orientation, turns it by
     * rotation (a Surface.ROTATION_* value) and scales it to width x height.
     *
     * @return the screenshot, or null when the display could not be captured
     */
    public Bitmap takeScreenshot(Rect crop, int width, int height, int rotation) {
        // A zero or negative size, a null crop or an empty crop returns null before any capture is
        // attempted.
        if (width <= 0 || height <= 0 || crop == null || crop.isEmpty()) {
            return null;
        }
        Bitmap display = captureDisplay();
        if (display == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The matrix moves the crop to the origin, turns it a quarter turn per rotation step,
        // shifts the turned area back to the origin and scales it to fit. For a 100x200 crop with
        // rotation 1, the turned area spans -200..0 by 0..100, so it is moved right by 200 and
        // scaled by width/200 and height/100.
        matrix.setTranslate(-crop.left, -crop.top);
        matrix.postRotate(rotation * 90);
        RectF turned = new RectF(0, 0, crop.width(), crop.height());
        Matrix turn = new Matrix();
        turn.setRotate(rotation * 90);
        turn.mapRect(turned);
        matrix.postTranslate(-turned.left, -turned.top);
        matrix.postScale(width / turned.width(), height / turned.height());

        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // Bitmap filtering smooths the result when the scale is not 1.
        canvas.drawBitmap(display, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Detaches the bitmap from the canvas before it is returned.
        canvas.setBitmap(null);
        return shot;
    }

    /**
     * The whole display in its natural orientation. The capture belongs to the host's display
     * server, which does not hand it to this library, so there is none here.
     */
    protected Bitmap captureDisplay() {
        return null;
    }
}
