/*
 * Draws a photo layer and then a frame layer, so the frame sits on top, and sends touches to the
 * photo so the user can move it under the frame. setimage must run before anything is drawn or any
 * touch is handled, because until then the layer list is empty.
 */
package com.landeZo.Birthday_Photo_Frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
class NewImageView extends AppCompatImageView {

    List<Layer> layers = new LinkedList<>();
    private Layer target;
    Layer realtimeLayer, backgroundLayer;
    Bitmap realtimeimage,backgroundimage;
    boolean imageloaded;
    /*======================================
        =            Constructors            =
        ======================================*/

    public NewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Placeholders only: no layer uses them, so nothing is drawn before setimage.
        realtimeimage = BitmapFactory.decodeResource(getResources(), R.drawable.mainframe);
        backgroundimage = BitmapFactory.decodeResource(getResources(), R.drawable.mainframe);
        imageloaded = false;

    }

    @Override
    protected void onSizeChanged(int newW, int newH, int oldW, int oldH) {
        super.onSizeChanged(newW, newH, oldW, oldH);
    }

    public void setimage(Bitmap realtime, Bitmap background){
        invalidate();
        this.realtimeimage = realtime;
        this.backgroundimage = background;
        // Clearing first lets a repeat call replace both layers; index 0 must stay the photo,
        // because onTouchEvent targets it.
        layers.clear();
        realtimeLayer = new Layer(getContext(),this,realtimeimage);
        backgroundLayer = new Layer(getContext(),this,backgroundimage);
        layers.add(realtimeLayer);
        layers.add(backgroundLayer);
        imageloaded = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(Layer layer : layers){
            layer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are ignored until both layers exist. Each ACTION_DOWN picks the photo, and the
        // rest of that gesture goes to it, which always reports the event as handled.
        if(layers.size() > 1){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                // Touches always move the photo layer beneath the frame
                target = layers.get(0);
                invalidate();
            }
            if(target == null) return false;

            return target.onTouchEvent(event);
        }
        return false;
    }

}
