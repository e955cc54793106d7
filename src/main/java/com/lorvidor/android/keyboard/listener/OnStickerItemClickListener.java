/*
 * Callback for a sticker pack item tap, with the view, its position, the pack data and an int
 * source.
 */
package com.lorvidor.android.keyboard.listener;

import android.view.View;

import com.lorvidor.android.keyboard.ui.sticker.StickerPackData;

public interface OnStickerItemClickListener {
    void onItemClick(View view, int position, StickerPackData stickerPackData, int from);
}
