/*
 * Starts the gallery pick from onCreate and passes on, as a URI string, only a successful result
 * that has data. Finishing after a success too takes the launcher off the back stack.
 */
package com.landeZo.Birthday_Photo_Frames;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher. Asks the gallery for a photo and hands its URI to SelectImageFrame under Imagepath.
 * It finishes either way, so a cancelled pick closes the app.
 */
public class SelectImage extends AppCompatActivity {

    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK alone is not enough, since the result intent or its URI can be null.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, SelectImageFrame.class);
            intent.putExtra("Imagepath", data.getData().toString());
            startActivity(intent);
        }
        finish();
    }
}
