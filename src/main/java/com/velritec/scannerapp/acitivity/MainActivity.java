package com.velritec.scannerapp.acitivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velritec.scannerapp.R;

/**
 * The launcher, where every flow of the editor and the viewers returns.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
