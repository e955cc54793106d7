/*
 * Callback that receives a new keyboard text size as a float.
 */
package com.lorvidor.android.keyboard.listener;

public interface OnKeyboardTextSizeChangeListener {
    void onTextSizeChanged(float size);
}
