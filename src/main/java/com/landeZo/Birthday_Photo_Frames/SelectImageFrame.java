package com.landeZo.Birthday_Photo_Frames;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Forwards the picked image to MainActivity through a prepared intent. Imagepath must be present,
 * because Uri.parse is not guarded. idofframe is not set here: ViewImageFrames adds the tapped
 * frame's position before it starts the intent.
 */
public class SelectImageFrame extends AppCompatActivity {

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image_frame);
        Intent intent = getIntent();
        String extra = intent.getStringExtra("Imagepath");
        Uri uri = Uri.parse(extra);
        Intent intent1 = new Intent(this,MainActivity.class);
        intent1.putExtra("Imagepath",uri.toString());
        viewPager = findViewById(R.id.ViewPager);
        ViewImageFrames viewImageFrames = new ViewImageFrames(this,intent1);
        viewPager.setAdapter(viewImageFrames);
    }
}
