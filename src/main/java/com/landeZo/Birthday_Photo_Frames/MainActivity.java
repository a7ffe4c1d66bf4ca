/*
 * Shows a picked photo beneath a chosen birthday frame and lets the user save or share the result,
 * rate the app or share its store link. onCreate reads the photo's Uri and frame index and shows a
 * loading dialog. Once layout gives the view a size, onStart starts MyAsynTaskForImageShow, which
 * decodes and scales both bitmaps and hands them to NewImageView. Save and share first render the
 * view into saveshareimage on the main thread, then write it as a JPEG in a background task.
 * Sharing waits for an interstitial ad when one is loaded, and showadnow carries the pending share
 * across that ad.
 */
package com.landeZo.Birthday_Photo_Frames;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    Uri fileUri;
    NewImageView imgviewmain;
    /**
     * Index into drawableids, 0 when the intent carries no idofframe; it must lie in 0..11, or the
     * frame decode throws and the image fails to load.
     */
    int idofframe;
    /**
     * Set from the view's size in the first layout pass after onStart; the decode task stretches
     * the frame to exactly this size and caps the photo's width at imageviewwidth.
     */
    int imageviewwidth, imageviewheight;
    boolean operate;
    Bitmap backgroundimage;
    Bitmap realtimeimage;
    Bitmap saveshareimage;
    /**
     * True while a share of the image waits for the interstitial to be shown and closed; it is
     * cleared once performsharethisimage has been started.
     */
    boolean showadnow;
    /**
     * Holds whichever dialog was built last, either the loading dialog from onCreate or the
     * please-wait dialog from showfullscreenad, so onPause and the decode task dismiss the current
     * one.
     */
    AlertDialog alertDialog;
    Handler handler;
    public Toast toast;
    private InterstitialAd mInterstitialAd;
    /**
     * idofframe picks one of these frames: 0 gives f1 and 11 gives f12.
     */
    final int[] drawableids = new int[]{R.drawable.f1,R.drawable.f2,R.drawable.f3,R.drawable.f4,R.drawable.f5,R.drawable.f6,
            R.drawable.f7,R.drawable.f8,R.drawable.f9,R.drawable.f10,R.drawable.f11,R.drawable.f12};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case R.id.ratethisapp:
                try{
                    performrate();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            // Renders the view before the check; both bitmaps are non-null only after the decode
            // task has set them, so an earlier tap just shows the toast.
            case R.id.savethisimage:
                try{
                    saveandshareimageoperation();
                    if(backgroundimage != null && realtimeimage != null)
                        performsavethisimage();
                    else
                        Toast.makeText(getApplicationContext(),"No Image to Save",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            case R.id.sharethisapp:
                try{
                    performsharethisapp();
                }catch (Exception e){
                    e.printStackTrace();
                }

                return true;
            case R.id.sharethisimage:
                try{
                    // Sharing goes through showfullscreenad: showadnow marks the pending share, so
                    // it runs after the ad closes, or at once when no ad is loaded.
                    saveandshareimageoperation();
                    if(backgroundimage != null && realtimeimage != null)
                    {
                        showadnow = true;
                        showfullscreenad();
                    }
                    else
                        Toast.makeText(getApplicationContext(),"No Image to Share",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When an ad is loaded, shows a non-cancelable please-wait dialog and, 1310 ms later,
     * dismisses it and shows the ad; the share then starts from onAdClosed. If the dialog is gone
     * by then, because onPause dismissed it and dropped the callback, the ad is not shown. With no
     * ad loaded, a pending share starts at once. After a save showadnow is false, so the ad may
     * show but nothing is shared.
     */
    void showfullscreenad(){
        try{
            if (mInterstitialAd.isLoaded()) {
                View layout = getLayoutInflater().inflate(R.layout.layoutpleasewaitalert,null);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setView(layout);
                builder.setCancelable(false);
                alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().setDimAmount(0.5f);
                if(!alertDialog.isShowing())alertDialog.show();
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                            // Cancels the save toast so it does not stay on screen over the ad.
                            if(toast != null)
                            {
                                toast.cancel();
                            }
                            mInterstitialAd.show();

                        }
                    }
                }, 1310);
            }
            else {

                if(showadnow)
                {
                    performsharethisimage();
                    showadnow = false;
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void performsavethisimage(){
        try{
            MyAsynTaskforsaveimage myAsynTaskforsaveimage = new MyAsynTaskforsaveimage();
            myAsynTaskforsaveimage.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes saveshareimage as a quality-100 JPEG into BirthdayPhotoFrames on external storage.
     * The name is "<current millis>_profile.jpg", so successive saves do not overwrite each other.
     * Errors are logged, and the toast then says the image was not saved.
     */
    class MyAsynTaskforsaveimage extends AsyncTask<String,String,String>
    {
        // Taken when the user taps, so a later tap's render does not change what this task
        // writes.
        final Bitmap image = saveshareimage;

        @Override
        protected String doInBackground(String... strings) {
            try{
                File mediaStorageDir = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath() + "/BirthdayPhotoFrames");
                // If the folder cannot be made, FileOutputStream throws and the catch leads to a
                // null result.
                if(!mediaStorageDir.exists())
                    mediaStorageDir.mkdirs();
                String filename = System.currentTimeMillis() + "_profile.jpg";
                File imagefile = new File(mediaStorageDir, filename);
                FileOutputStream fout = new FileOutputStream(imagefile);
                boolean written = image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                // Registers the file with the media store so gallery apps list it.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[] { imagefile.getPath() },
                        new String[] { "image/jpeg" }, null);
                fout.flush();
                fout.close();
                // The path tells onPostExecute that the whole file was written.
                if(written) return imagefile.getPath();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                if(toast != null)
                    toast.cancel();
                // s is null when the write failed.
                toast = Toast.makeText(getApplicationContext(),s != null ? "Image saved" : "Image not saved",Toast.LENGTH_SHORT);
                toast.show();
                // Also offers the interstitial after a save; showadnow is false here unless a
                // share is pending, so no share follows the ad.
                showfullscreenad();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    void performrate(){
        // Opens the store app's page for this package; when no activity handles the market scheme,
        // the catch opens the store's web page instead.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // NEW_DOCUMENT exists from API 21, and older versions use CLEAR_WHEN_TASK_RESET in its
        // place; NO_HISTORY and MULTIPLE_TASK keep the store out of this app's back stack.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    void performsharethisapp(){
        try{
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            } else {
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            // Sends a plain-text message with the store link, and the chooser asks the user for
            // the target app each time.
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Birthday Photo Frames");
            sendIntent.putExtra(Intent.EXTRA_TEXT,"Beautiful birthday photo frames included. Download this app today!" + "\n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            startActivity(Intent.createChooser(sendIntent,"Share this app using"));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void performsharethisimage(){
        try{
            MyAsynTaskforsharethisimage myAsynTaskforsharethisimage = new MyAsynTaskforsharethisimage();
            myAsynTaskforsharethisimage.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the same kind of JPEG as the save task into the same folder, then shares it as a
     * content Uri from FileProvider. The authority, the package name plus ".provider", must match
     * a provider declared for the app, or getUriForFile throws and the share is only logged.
     * Unlike a save, the file is not passed to the media scanner.
     */
    class MyAsynTaskforsharethisimage extends AsyncTask<String,String,String>
    {
        // Taken when the share starts, so a later tap's render does not change what this task
        // writes.
        final Bitmap image = saveshareimage;
        @Override
        protected String doInBackground(String... strings) {
            try{
                File mediaStorageDir = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath() + "/BirthdayPhotoFrames");
                if(!mediaStorageDir.exists())
                    mediaStorageDir.mkdirs();
                String filename = System.currentTimeMillis() + "_profile.jpg";
                File imagefile = new File(mediaStorageDir, filename);
                FileOutputStream fout = new FileOutputStream(imagefile);
                image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
                Uri uri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider",imagefile);
                Intent intent = new Intent();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // The receiving app reads the image through the provider by way of this content
                // Uri.
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share this image using"));
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Draws the whole NewImageView, frame over photo, onto a white ARGB_8888 bitmap the size of
     * the view, as first sized in onStart. It runs on the main thread before each save or share,
     * so the file matches the screen at the time of the tap.
     */
    void saveandshareimageoperation(){
        try{
            // A new bitmap each time, so a save or share still writing the last one keeps it as
            // drawn.
            saveshareimage = Bitmap.createBitmap(saveshareimage.getWidth(),saveshareimage.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(saveshareimage);
            // White shows wherever neither the photo nor an opaque part of the frame covers the
            // view.
            canvas.drawColor(Color.WHITE);
            imgviewmain.draw(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Requests the first ad now, so one may be ready by the first share.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.topini));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if(showadnow)
                {
                    performsharethisimage();
                    showadnow = false;
                }
                // An interstitial is shown once, so the next one is requested as soon as this one
                // closes.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        imgviewmain = findViewById(R.id.imageView);
        Intent intent = getIntent();
        String extra = intent.getStringExtra("Imagepath");
        idofframe = intent.getIntExtra("idofframe",0);
        fileUri = Uri.parse(extra);
        operate = false;
        showadnow = false;
        backgroundimage = null;
        realtimeimage = null;
        try{
            View layout = getLayoutInflater().inflate(R.layout.layoutloadingalert,null);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setView(layout);
            // Back cancels the loading dialog, and onCancel then leaves the activity through
            // onBackPressed; taps outside it do nothing.
            builder.setCancelable(true);
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    MainActivity.this.onBackPressed();
                }
            });
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.getWindow().setDimAmount(0.5f);
            if(!alertDialog.isShowing())alertDialog.show();
            saveshareimage = null;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            // The view has no size until layout, so this waits for the first layout pass and
            // removes the listener on its first call. imageloaded keeps a later onStart from
            // decoding again. saveshareimage gets the view's size here, and each render reuses
            // that size.
            imgviewmain.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            imgviewmain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            imageviewwidth = imgviewmain.getWidth();
                            imageviewheight = imgviewmain.getHeight();
                            if(imageviewwidth > 0 && imageviewheight > 0 && !imgviewmain.imageloaded)
                            {
                                MyAsynTaskForImageShow myAsynTaskForImageShow = new MyAsynTaskForImageShow();
                                myAsynTaskForImageShow.execute();
                                saveshareimage = Bitmap.createBitmap(imageviewwidth,imageviewheight,Bitmap.Config.ARGB_8888);
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decodes the frame and photo off the main thread. Any exception here is logged and leaves
     * realtimeimage null; setimage then fails in onPostExecute, which closes the loading dialog and
     * says the image could not be loaded.
     */
    class MyAsynTaskForImageShow extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... strings) {
            try{

                // The frame is stretched to exactly the view size, ignoring its aspect ratio, so
                // it covers the whole view.
                backgroundimage = BitmapFactory.decodeResource(getResources(),drawableids[idofframe]);
                backgroundimage = Bitmap.createScaledBitmap(backgroundimage,imageviewwidth,imageviewheight,false);
                BitmapFactory.Options  options = new BitmapFactory.Options();
                // The first pass reads only the photo's size; the stream is opened again for the
                // real decode, since this pass has consumed it.
                options.inJustDecodeBounds =  true;
                InputStream is =  getContentResolver().openInputStream(fileUri);
                BitmapFactory.decodeStream(is, null, options);
                final int photoHeight = options.outHeight;
                final int photoWidth = options.outWidth;
                // The smaller of the two rounded ratios is used, so neither side of the photo
                // drops far below the view's. For example, a 4000x3000 photo in a 1000x1500 view
                // gives heightRatio round(2.0) = 2 and widthRatio round(4.0) = 4, so inSampleSize
                // 2 decodes about 2000x1500.
                int scaleFactor = 1;
                if (photoHeight > imageviewheight || photoWidth > imageviewwidth) {
                    final int heightRatio = Math.round((float) photoHeight/ imageviewheight);
                    final int widthRatio = Math.round((float) photoWidth/ imageviewwidth);
                    scaleFactor = heightRatio < widthRatio ? heightRatio : widthRatio;
                }
                options.inSampleSize = scaleFactor;
                options.inJustDecodeBounds = false;
                InputStream is1 =  getContentResolver().openInputStream(fileUri);
                realtimeimage = BitmapFactory.decodeStream(is1, null, options);
                if(is != null)is.close();
                if(is1 != null)is1.close();
                // Shrink the photo to the view width, keeping its aspect ratio
                if(realtimeimage != null && realtimeimage.getWidth() > imageviewwidth)
                {
                    // Continuing the example, 2000x1500 has an aspect ratio of 1.333, so it
                    // becomes 1000 wide and 1000 / 1.333 = 750 high.
                    float aspectratio = (float) realtimeimage.getWidth() / realtimeimage.getHeight();
                    float newwidth = imageviewwidth;
                    float newheight = newwidth / aspectratio;
                    realtimeimage = Bitmap.createScaledBitmap(realtimeimage,Math.round(newwidth), Math.round(newheight),false);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                // The loading dialog is closed here only if setimage finished and set imageloaded.
                imgviewmain.setimage(realtimeimage,backgroundimage);
                if(imgviewmain.imageloaded && alertDialog != null){
                    if(alertDialog.isShowing())
                        alertDialog.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
                // The photo or the frame did not load: say so rather than keep loading.
                if(alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Could not load the image",Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open dialog and drops the pending ad callback, so the ad is not shown while
        // the activity is in the background.
        if(alertDialog != null) {
            if(alertDialog.isShowing())
                alertDialog.dismiss();
        }
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {

        try{
            // Drops this activity's bitmap references before finishing; the layers in NewImageView
            // keep their own references to the photo and frame.
            realtimeimage = null;
            backgroundimage = null;
            saveshareimage = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
