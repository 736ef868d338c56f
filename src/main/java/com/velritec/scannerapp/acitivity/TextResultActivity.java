/*
 * Shows the text passed in the resultText extra in a single view; a missing extra gives null,
 * which the TextView shows as empty text.
 */
package com.velritec.scannerapp.acitivity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velritec.scannerapp.R;

/**
 * Shows the text recognised in a document, given as "resultText".
 */
public class TextResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_result);
        TextView resultText = findViewById(R.id.result_text);
        resultText.setText(getIntent().getStringExtra("resultText"));
    }
}
