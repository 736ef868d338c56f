/*
 * Shows a stored ID card: takes the DocumentParcel from the intent and loads the image at its
 * imagePath into the image view.
 */
package com.velritec.scannerapp.acitivity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velritec.scannerapp.R;
import com.velritec.scannerapp.utils.BitmapUtils;

import model.DocumentParcel;

/**
 * Opens an ID card from its "documentParcel" and shows its image.
 */
public class IDCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);
        DocumentParcel documentParcel = getIntent().getParcelableExtra("documentParcel");
        ImageView imageView = findViewById(R.id.image_view);
        // loadBitmap gives null for a missing or undecodable file, and a null bitmap leaves the
        // view blank.
        imageView.setImageBitmap(BitmapUtils.loadBitmap(documentParcel.imagePath));
    }
}
