/*
 * An Application class that keeps process-wide state in statics: the application context, a lazily
 * built theme factory and two flags read across the keyboard. It also has helpers for Glide
 * sticker options, the locale tag and copies of preference string sets.
 */
package com.lorvidor.android.keyboard;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactory;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class KiwiApplication extends Application {

    private static Context sContext;
    private static KeyboardThemeFactory sKeyboardThemeFactory;

    // 切换主题后只展示一次点击特效
    public static boolean shouldShowEffectOnce;
    // 键盘正处于GIF搜索模式
    public static boolean isInSearchMode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Statics last for the process, so getContext returns null only before onCreate.
        sContext = getApplicationContext();
        // The factory is built on first request, from the application context.
        sKeyboardThemeFactory = null;
    }

    public static Context getContext() {
        return sContext;
    }

    public static RequestOptions getStickerRequestOptions(Context context) {
        return new RequestOptions()
                .placeholder(PlaceHolderUtils.getInstance().getPlaceHolder(context, 0))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static String getCurrentLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The language with its country when it has one, such as en_US, or just en.
        return locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "_" + locale.getCountry());
    }

    public static Set<String> getStickerBuys(Context context) {
        return getSet(context, "sticker_buys");
    }

    public static Set<String> getStickerAdWatchs(Context context) {
        return getSet(context, "sticker_ad_watchs");
    }

    private static Set<String> getSet(Context context, String key) {
        // Returns a copy of the stored set, empty when the key is missing, so callers may change
        // it without touching the preference's own set.
        return new HashSet<>(PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(key, new HashSet<>()));
    }

    /**
     * Synchronized so that concurrent first calls create only one factory.
     */
    public static synchronized KeyboardThemeFactory getKeyboardThemeFactory(Context context) {
        if (sKeyboardThemeFactory == null) {
            sKeyboardThemeFactory = new KeyboardThemeFactory(context.getApplicationContext());
        }
        return sKeyboardThemeFactory;
    }
}
