/*
 * Callback for a font item tap, with the font name, an int status and the item's position.
 */
package com.lorvidor.android.keyboard.listener;

public interface OnFontItemClickListener {
    void onFontItemClick(String name, int status, int position);
}
