/*
 * Callbacks to hide a float button and to hide or show the keyboard.
 */
package com.lorvidor.android.keyboard.listener;

public interface OnActivityChangeListener {
    void hideFloatButton();

    void hideKeyboard();

    void showKeyboard();
}
