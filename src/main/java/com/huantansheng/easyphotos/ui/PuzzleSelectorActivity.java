package com.huantansheng.easyphotos.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Not written yet (the editor issue).
 */
public class PuzzleSelectorActivity extends AppCompatActivity {
}
