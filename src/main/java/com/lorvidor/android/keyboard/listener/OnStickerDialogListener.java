/*
 * Callbacks for a sticker pack dialog: one for buying the pack and one for unlocking it for free.
 */
package com.lorvidor.android.keyboard.listener;

import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

public interface OnStickerDialogListener {
    void onStickerBuyListener(StickerPack stickerPack);

    void onStickerFreeUnlockListener(StickerPack stickerPack);
}
