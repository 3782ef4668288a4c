package com.mediatek.photo.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Not written yet (the editor issue).
 */
public class SelectpicturesActivity extends AppCompatActivity {
}
