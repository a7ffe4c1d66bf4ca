/*
 * Tracks up to two fingers by pointer id. Each move fits a step matrix that carries their last
 * points onto the new ones, post-concatenates it into the caller's matrix and tells the listener.
 * Any other action re-reads the fingers, so events must come in order, starting from the down.
 */
package com.landeZo.Birthday_Photo_Frames;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Turns touches into changes of one matrix, in place: one finger moves it, two fingers zoom and
 * turn it about the fingers. Each move maps the previous finger points onto the current ones.
 */
class MatrixGestureDetector {

    interface OnMatrixChangeListener {
        void onChange(Matrix matrix);
    }

    private final Matrix matrix;
    private final OnMatrixChangeListener listener;
    private final Matrix step = new Matrix();
    private final int[] ids = new int[2];
    private final float[] src = new float[4];
    private final float[] dst = new float[4];
    private int count;

    public MatrixGestureDetector(Matrix matrix, OnMatrixChangeListener listener) {
        this.matrix = matrix;
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            if (count == 0) return;
            for (int i = 0; i < count; i++) {
                int index = event.findPointerIndex(ids[i]);
                dst[2 * i] = event.getX(index);
                dst[2 * i + 1] = event.getY(index);
            }
            // One pair gives a pure shift; two also scale and turn, e.g. (100,100),(200,100)
            // moving to (50,100),(250,100) scales by 2 about (150,100).
            step.setPolyToPoly(src, 0, dst, 0, count);
            matrix.postConcat(step);
            listener.onChange(matrix);
            // Without this copy each move would reapply the whole movement since the down.
            System.arraycopy(dst, 0, src, 0, 2 * count);
        } else {
            // A finger went down or up: start again from the fingers still down, so the photo does
            // not jump.
            boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP;
            // An up still lists the lifted finger at the action index, so it is skipped; after
            // ACTION_UP count is 0.
            int lifted = up ? event.getActionIndex() : -1;
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                if (i == lifted) continue;
                ids[count] = event.getPointerId(i);
                src[2 * count] = event.getX(i);
                src[2 * count + 1] = event.getY(i);
                count++;
            }
        }
    }
}
