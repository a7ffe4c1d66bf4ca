/*
 * Starts SelectImageFrame with only an Imagepath extra, jumps its pager to page 4 without
 * animation and clicks the view shown there. It then checks that MainActivity starts with that
 * page's index and the same path.
 */
package com.landeZo.Birthday_Photo_Frames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing a frame: a tap on a page of the chooser opens the editor with that frame. */
@RunWith(RobolectricTestRunner.class)
public class ViewImageFramesTest {

    @Test
    public void tappedPageOpensTheEditorWithItsFrame() {
        String photo = "file:///sdcard/photo.jpg";
        Intent intent = new Intent().putExtra("Imagepath", photo);
        SelectImageFrame activity = Robolectric.buildActivity(SelectImageFrame.class, intent).setup().get();
        ViewPager pager = activity.viewPager;
        assertEquals(12, pager.getAdapter().getCount());

        pager.setCurrentItem(4, false);
        // Lets the pager lay out the pages around the new item before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager also holds neighbouring pages, so the shown page is the child whose left
            // edge equals the scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        page.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("idofframe", -1));
        assertEquals(photo, started.getStringExtra("Imagepath"));
    }
}
