/*
 * Robolectric tests of two magnifier widgets: ImageMagnifier's touch lens over a two-colour image,
 * and MagnifierView being dragged by raw finger movement.
 */
package cn.seltelor.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagnifierTest {

    /**
     * Renders the whole view into a fresh bitmap and reads one pixel, so the check covers
     * everything draw() paints.
     */
    private static int pixelAt(View view, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time, event time and meta state are all 0; these events only need an action and
        // coordinates.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void fingerDownDrawsTheImageTwiceAsLargeAroundIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Red left of x 100, blue from there on.
        Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(image).drawRect(0, 0, 100, 400, red);
        ImageMagnifier magnifier = new ImageMagnifier(activity);
        magnifier.setImageBitmap(image);
        magnifier.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        magnifier.layout(0, 0, 400, 400);
        // Before any touch, x 110 is right of the red strip, so it shows blue.
        assertEquals(Color.BLUE, pixelAt(magnifier, 110, 100));

        magnifier.onTouchEvent(event(MotionEvent.ACTION_DOWN, 80, 100));
        // (110, 100) now shows the image's (95, 100); outside the 200 px lens the image is plain.
        assertEquals(Color.RED, pixelAt(magnifier, 110, 100));
        // (395, 395) lies outside the lens around (80, 100), so it keeps the image's own blue.
        assertEquals(Color.BLUE, pixelAt(magnifier, 395, 395));

        magnifier.onTouchEvent(event(MotionEvent.ACTION_UP, 80, 100));
        // After ACTION_UP the lens is gone and (110, 100) is plain blue again.
        assertEquals(Color.BLUE, pixelAt(magnifier, 110, 100));
    }

    @Test
    public void dragMovesTheViewByTheFingersRawMovement() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagnifierView view = new MagnifierView(activity, Robolectric.buildAttributeSet().build());
        view.setX(50);
        view.setY(20);
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 330, 190));
        // Moving from (300, 200) to (330, 190) is +30 and −10, so x 50 becomes 80 and y 20 becomes
        // 10.
        assertEquals(80f, view.getX(), 0.01f);
        assertEquals(10f, view.getY(), 0.01f);
    }
}
