package com.landeZo.Birthday_Photo_Frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;

/**
 * Holds one bitmap with its own transform. A touch first maps back through the inverse matrix so
 * hit tests work in the bitmap's own pixel space.
 */
@SuppressWarnings("WeakerAccess")
class Layer implements MatrixGestureDetector.OnMatrixChangeListener{

    Matrix matrix = new Matrix();
    Matrix inverse = new Matrix();

    /**
     * The detector is built around this same matrix instance, and draw reads that field, so
     * replacing the field would cut draw off from the gestures.
     */
    MatrixGestureDetector mgd = new MatrixGestureDetector(matrix, this);

    //Invalidate this when transforms change.
    AppCompatImageView parent;

    Bitmap bitmap;
    //Using the raw bounds requires no upscale work when checking
    RectF bounds;

    public Layer(Context context, AppCompatImageView parent, Bitmap bitmap) {
        this.parent = parent;
        this.bitmap = bitmap;
        this.bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Returns true only when the touch lands inside the bitmap and on a pixel with nonzero alpha.
     */
    public boolean contains(MotionEvent e){
        matrix.invert(inverse);
        float[] pts = {e.getX(), e.getY()};
        inverse.mapPoints(pts); //pts[0] and pts[1] are now the untransformed coordinates
        //Do bounds check
        if(!bounds.contains(pts[0], pts[1])) return false;

        //Make sure the pixel is opaque
        int px = bitmap.getPixel((int)pts[0],(int)pts[1]);
        // Fully transparent pixels count as a miss even inside the bounds.
        return Color.alpha(px) != 0;
    }

    public boolean onTouchEvent(MotionEvent e){
        mgd.onTouchEvent(e);
        // Always true, so the view keeps getting the moves and the UP of a gesture it accepted on
        // DOWN.
        return true;
    }

    public void onChange(Matrix matrix){
        //The view transformation has updated
        parent.invalidate();
    }

    public void draw(Canvas canvas){
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
