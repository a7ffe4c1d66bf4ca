/*
 * Drives MainActivity under Robolectric with native graphics, so bitmaps really decode, draw and
 * compress, and starts it with Imagepath and idofframe as the chooser does. Helpers write a solid
 * PNG photo and drain the main looper and AsyncTask's serial executor, so loading, saving and
 * sharing finish before the checks. Tests compare pixels of the drawn view or the saved JPEG with
 * the frame and photo colours, check the intents started for sharing and rating, and cover menu
 * use before loading and an unreadable photo.
 */
package com.landeZo.Birthday_Photo_Frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The editor's menu and loading, from MainActivity started as the frame chooser starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Opaque, and PNG keeps it exact, so the drawn view is compared for equality while the JPEG
     * check allows drift.
     */
    private static final int PHOTO = 0xFF3366CC;
    /**
     * Chooser position 3, where ViewImageFrames shows f4, the drawable that frameColour reads.
     */
    private static final int FRAME = 3;
    private static final String STORE = "details?id=com.landeZo.Birthday_Photo_Frames";

    /** A solid photo larger than the view, so that it is downsampled and shrunk to its width. */
    private static String photo() throws Exception {
        Bitmap photo = Bitmap.createBitmap(1000, 1500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file).toString();
    }

    private static int frameColour() {
        // Top-left pixel of the frame drawable itself, which the tests expect at the view's
        // corners, where the stretched frame lies over the photo.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.f4)
                .getPixel(0, 0);
    }

    private static ActivityController<MainActivity> editor(String imagepath) {
        Intent intent = new Intent().putExtra("Imagepath", imagepath).putExtra("idofframe", FRAME);
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    /** Waits for the AsyncTasks started so far, which run one after another, and their results. */
    private static void finishBackgroundWork() throws Exception {
        // Runs queued main-thread work first, so any task it starts is on the executor before the
        // marker.
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        // The serial executor runs one task at a time in order, so the marker finishes only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        // Task results come back as main-looper messages, so onPostExecute needs a second idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity loadedEditor() throws Exception {
        // setup creates, starts and resumes the activity and makes it visible, so the view has
        // been laid out with a size.
        MainActivity activity = editor(photo()).setup().get();
        finishBackgroundWork();
        assertTrue(activity.imgviewmain.imageloaded);
        return activity;
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "BirthdayPhotoFrames");
    }

    private static void assertClose(int expected, int actual) {
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8);
        assertTrue(Math.abs(Color.green(expected) - Color.green(actual)) < 8);
        assertTrue(Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    @Test
    public void composeDrawsThePhotoUnderTheStretchedFrame() throws Exception {
        MainActivity activity = loadedEditor();
        NewImageView view = activity.imgviewmain;
        assertFalse(activity.alertDialog.isShowing());
        assertEquals(view.getWidth(), view.realtimeimage.getWidth());

        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // The corners show the frame over the photo; the centre shows the photo through the frame.
        assertEquals(frameColour(), drawn.getPixel(1, 1));
        assertEquals(frameColour(), drawn.getPixel(view.getWidth() - 2, view.getHeight() - 2));
        assertEquals(PHOTO, drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void saveWritesTheViewSizedJpeg() throws Exception {
        MainActivity activity = loadedEditor();
        // Calls the activity's onOptionsItemSelected, as a tap on that menu item would.
        shadowOf(activity).clickMenuItem(R.id.savethisimage);
        finishBackgroundWork();

        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_profile.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG has the view's size, not the 1000 by 1500 size of the photo.
        assertEquals(activity.imgviewmain.getWidth(), jpeg.getWidth());
        assertEquals(activity.imgviewmain.getHeight(), jpeg.getHeight());
        // JPEG compression shifts colours a little, so each channel may differ by up to 7; alpha
        // is not compared.
        assertClose(frameColour(), jpeg.getPixel(2, 2));
        assertClose(PHOTO, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2));
    }

    @Test
    public void shareWaitsForTheAdThenSharesTheJpeg() throws Exception {
        MainActivity activity = loadedEditor();
        shadowOf(activity).clickMenuItem(R.id.sharethisimage);
        assertTrue(activity.alertDialog.isShowing());
        // Advances the looper clock by 1310 ms so that work the share posted with a delay runs; by
        // then the dialog must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1310));
        assertFalse(activity.alertDialog.isShowing());
        // Then the share's background work finishes and its chooser is started.
        finishBackgroundWork();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content: URI from the provider with this authority, not a file: URI.
        assertEquals("content", stream.getScheme());
        assertEquals("com.landeZo.Birthday_Photo_Frames.provider", stream.getAuthority());
        // The last segment is taken as a file name in the save folder and must name a non-empty
        // file.
        assertTrue(new File(folder(), stream.getLastPathSegment()).length() > 0);
    }

    @Test
    public void rateOpensTheStoreAndFallsBackToItsWebPage() {
        // Loading is never waited for in this test.
        MainActivity activity = editor("file:///photo.png").setup().get();
        shadowOf(activity).clickMenuItem(R.id.ratethisapp);
        // With activity checks off, Robolectric's default, startActivity succeeds with no handler,
        // so the market: intent is recorded.
        assertEquals(Uri.parse("market://" + STORE), shadowOf(activity).getNextStartedActivity().getData());

        // Nothing handles market: here, but a browser handles the web page.
        Uri web = Uri.parse("http://play.google.com/store/apps/" + STORE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // From here an intent that nothing resolves throws ActivityNotFoundException, so the
        // market: intent fails and the second click must fall back to the web page registered
        // above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.ratethisapp);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareAppSendsTheStoreLink() {
        MainActivity activity = editor("file:///photo.png").setup().get();
        shadowOf(activity).clickMenuItem(R.id.sharethisapp);

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Birthday Photo Frames", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/" + STORE));
    }

    @Test
    public void saveAndShareBeforeLoadingOnlySayThereIsNoImage() {
        // Only created, so the menu is used before loading completes.
        MainActivity activity = editor("file:///photo.png").create().get();
        shadowOf(activity).clickMenuItem(R.id.savethisimage);
        assertEquals("No Image to Save", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.sharethisimage);
        assertEquals("No Image to Share", ShadowToast.getTextOfLatestToast());

        // Two seconds of looper time, longer than the 1310 ms share wait, lets any delayed step
        // run, showing that nothing is saved or started later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(folder().exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back cancels the loading dialog and leaves the editor.
        activity.alertDialog.cancel();
        // Dialog.cancel delivers its listener through a message, so the looper must run before the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadablePhotoClosesTheLoadingDialog() throws Exception {
        // No file exists at this path, so decoding gives no image.
        MainActivity activity = editor("file:///missing/photo.png").setup().get();
        finishBackgroundWork();
        assertFalse(activity.imgviewmain.imageloaded);
        assertFalse(activity.alertDialog.isShowing());
    }
}
