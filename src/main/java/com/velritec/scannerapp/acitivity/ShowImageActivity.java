package com.velritec.scannerapp.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velritec.scannerapp.R;
import com.velritec.scannerapp.utils.BitmapUtils;

import java.io.File;

/**
 * Shows the image at the "image" path; Next hands it to the editor as a File, with the "type"
 * and paths that this screen was given.
 */
public class ShowImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        String imagePath = getIntent().getStringExtra("image");
        ImageView imageView = findViewById(R.id.image_view);
        imageView.setImageBitmap(BitmapUtils.loadBitmap(imagePath));
        findViewById(R.id.next_btn).setOnClickListener(v -> {
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("image", new File(imagePath));
            startActivity(intent);
        });
    }
}
