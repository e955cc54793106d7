/*
 * Opens the sticker share screen by passing the activity, image address and extras unchanged to
 * StickerShareActivity.
 */
package com.lorvidor.android.keyboard.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lorvidor.android.keyboard.ui.sticker.StickerShareActivity;

public class MelonsDialogUtil {

    public static void showStickerShareDialog(Activity activity, String url, Bundle bundle) {
        StickerShareActivity.startStickerShareActivity(activity, url, bundle);
    }
}
