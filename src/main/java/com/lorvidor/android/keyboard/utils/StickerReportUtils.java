/*
 * Reports a sticker pack action to AnalysisHelper as one event carrying the pack's identity and
 * the screen it came from.
 */
package com.lorvidor.android.keyboard.utils;

import android.os.Bundle;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

public class StickerReportUtils {

    public static void reportStickerAction(String key, StickerPack stickerPack, String from) {
        Bundle bundle = new Bundle();
        // Id and name are joined with "_", so pack 12 named "Cats" is reported as "12_Cats".
        bundle.putString("StickerName", stickerPack.getId() + "_" + stickerPack.getName());
        bundle.putString("StickerFrom", from);
        AnalysisHelper.onEvent(KiwiApplication.getContext(), key, bundle);
    }
}
