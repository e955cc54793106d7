package com.lorvidor.android.keyboard.ui;

import android.support.v7.app.AppCompatActivity;

/** Common base of the app's activities. */
public abstract class KeyboardBaseActivity extends AppCompatActivity {
}
