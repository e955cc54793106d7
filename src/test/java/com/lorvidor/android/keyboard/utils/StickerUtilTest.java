package com.lorvidor.android.keyboard.utils;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

import org.json.JSONObject;
import com.lorvidor.android.keyboard.StubServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerUtilTest {

    @Rule
    public final StubServerRule mServerRule = new StubServerRule();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void downloadStateFollowsLockUnlockAndDownload() throws Exception {
        StickerPack locked = StickerPack.fromJson(new JSONObject("{\"id\":7,\"free\":false,\"play_purchase_id\":\"p7\"}"));
        assertEquals(3, StickerUtil.checkStickerDownloadState(locked));
        mPrefs.edit().putStringSet("sticker_buys", Collections.singleton("p7")).commit();
        assertEquals(2, StickerUtil.checkStickerDownloadState(locked));
        mPrefs.edit().remove("sticker_buys").putStringSet("sticker_ad_watchs", Collections.singleton("7")).commit();
        assertEquals(2, StickerUtil.checkStickerDownloadState(locked));
        mPrefs.edit().remove("sticker_ad_watchs").putBoolean("is_subscribed", true).commit();
        assertEquals(2, StickerUtil.checkStickerDownloadState(locked));

        StickerPack free = HttpRequestUtils.getStickerPacks(RuntimeEnvironment.getApplication()).get(3);
        assertEquals(1, StickerUtil.checkStickerDownloadState(free));
        // hold every worker so the download is seen in progress
        CountDownLatch gate = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            ThreadManager.getInstance().getShortPool().execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        StickerUtil.cacheStickerPack(RuntimeEnvironment.getApplication(), free, null);
        assertEquals(4, StickerUtil.checkStickerDownloadState(free));
        gate.countDown();
        long end = System.currentTimeMillis() + 10000;
        while (StickerUtil.checkStickerDownloadState(free) != 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, StickerUtil.checkStickerDownloadState(free));
        StickerUtil.deleteSticker(free.getId());
        assertEquals(1, StickerUtil.checkStickerDownloadState(free));
        assertTrue(StickerUtil.getDownloadedStickerPacks(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
