/*
 * Finds the launcher through the package manager as the system would, sets it up and captures the
 * gallery pick it starts. Each test passes a result for that request back with receiveResult,
 * either the file URI of a real empty cache file or a cancellation. It then checks what starts
 * next and that the launcher finishes.
 */
package com.landeZo.Birthday_Photo_Frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Starting the app: the launcher from the manifest picks a photo and opens the frame chooser. */
@RunWith(RobolectricTestRunner.class)
public class SelectImageTest {

    /**
     * receiveResult matches this exact intent to find the request code that the result belongs to.
     */
    private Intent pick;

    /** Starts the launcher as Android resolves it and takes the gallery request it makes. */
    private Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; a null here fails the test at the next
        // line.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Taking the pick off the queue means later calls see only what the result starts.
        pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        return activity;
    }

    @Test
    public void pickedPhotoOpensTheFrameChooser() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // An empty file is enough, since the launcher only passes the URI on.
        new FileOutputStream(photo).close();
        Activity activity = startLauncher();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent started = shadow.getNextStartedActivity();
        assertEquals(SelectImageFrame.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo).toString(), started.getStringExtra("Imagepath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPickStartsNothingAndFinishes() throws Exception {
        Activity activity = startLauncher();
        ShadowActivity shadow = shadowOf(activity);
        // No data, as a cancelled pick returns.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);

        assertNull(shadow.getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
