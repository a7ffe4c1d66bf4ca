/*
 * Builds MotionEvents by hand, sends them straight to a NewImageView holding two blank bitmaps,
 * and then reads the realtime and background layers' matrices. One finger must only shift the
 * realtime layer. A pinch must scale it about the fingers' midpoint, and after one finger lifts
 * the other must carry on moving it without a jump.
 */
package com.landeZo.Birthday_Photo_Frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Moving and zooming the photo under the frame with the fingers on NewImageView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatrixGestureDetectorTest {

    private NewImageView view;

    @Before
    public void loadImages() {
        view = new NewImageView(RuntimeEnvironment.getApplication(), null);
        view.setimage(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
    }

    /** Sends one touch event with the given fingers, each as x, y. */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new PointerProperties();
            // The id equals the index, so a finger keeps its id across events and the detector
            // finds it again by id.
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // All times, states, flags, device and source are zero and precision is 1; only the action
        // and the pointers matter here.
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private float value(Layer layer, int index) {
        float[] values = new float[9];
        layer.matrix.getValues(values);
        return values[index];
    }

    @Test
    public void oneFingerMovesThePhotoAndNotTheFrame() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Steps of (15,8) then (15,12) add up to the (30,20) checked below, since each move
        // applies only its own change.
        touch(MotionEvent.ACTION_MOVE, 25, 18);
        touch(MotionEvent.ACTION_MOVE, 40, 30);
        touch(MotionEvent.ACTION_UP, 40, 30);

        assertEquals(30, value(view.realtimeLayer, Matrix.MTRANS_X), 0.01);
        assertEquals(20, value(view.realtimeLayer, Matrix.MTRANS_Y), 0.01);
        assertTrue(view.backgroundLayer.matrix.isIdentity());
    }

    @Test
    public void pinchZoomsAboutTheFingersAndLiftingOneDoesNotJump() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down at pointer index 1, and both fingers become the new start.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        // Fingers 100 apart move to 200 apart on one line, so the fit scales by 2 about the
        // midpoint (150,100), from which each finger moved 50.
        touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);

        assertEquals(2, value(view.realtimeLayer, Matrix.MSCALE_X), 0.001);
        assertEquals(2, value(view.realtimeLayer, Matrix.MSCALE_Y), 0.001);
        // The point between the fingers stays where it was.
        float[] middle = {150, 100};
        view.realtimeLayer.matrix.mapPoints(middle);
        assertEquals(150, middle[0], 0.01);
        assertEquals(100, middle[1], 0.01);

        // The finger left down goes on moving the photo from where it is.
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 100, 250, 100);
        Matrix moved = new Matrix(view.realtimeLayer.matrix);
        moved.postTranslate(30, 0);
        touch(MotionEvent.ACTION_MOVE, 80, 100);
        assertEquals(moved, view.realtimeLayer.matrix);
    }
}
