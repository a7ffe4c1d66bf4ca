/*
 * Adapter for a ViewPager. instantiateItem builds and adds a fresh ImageView for each page on
 * demand, destroyItem removes it, and each view is its own page key, so isViewFromObject compares
 * identity. Every page shares the caller's intent and changes it in place, so each tap overwrites
 * idofframe while the other extras the caller set stay.
 */
package com.landeZo.Birthday_Photo_Frames;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page a frame, in the order of MainActivity's drawableids. A tap adds the page's position as
 * idofframe to the prepared intent and starts it.
 */
class ViewImageFrames extends PagerAdapter {

    /**
     * The index is the page position and so the idofframe value sent; this order decides which
     * frame a tap picks.
     */
    final int[] frameids = new int[]{R.drawable.f1,R.drawable.f2,R.drawable.f3,R.drawable.f4,R.drawable.f5,R.drawable.f6,
            R.drawable.f7,R.drawable.f8,R.drawable.f9,R.drawable.f10,R.drawable.f11,R.drawable.f12};
    Context context;
    Intent intent;

    public ViewImageFrames(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public int getCount() {
        return frameids.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(frameids[position]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("idofframe", position);
                context.startActivity(intent);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
