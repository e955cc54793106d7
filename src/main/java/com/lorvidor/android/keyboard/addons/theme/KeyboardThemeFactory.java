/*
 * Reads the enabled theme's package name from default preferences on every call, checks the
 * package is still installed, and caches one KeyboardThemeAddOn for it. The built-in theme wraps
 * the app's own context, is made once, and is returned whenever no other theme applies.
 */
package com.lorvidor.android.keyboard.addons.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Knows the built-in fallback theme and which theme is enabled. The enabled theme's package name
 * is kept in default preferences under {@link #PREF_ENABLED_ID}.
 */
public class KeyboardThemeFactory {
    static final String PREF_ENABLED_ID = "theme_enabled_id";

    private final Context mContext;
    private final KeyboardThemeAddOn mFallbackTheme;
    private KeyboardThemeAddOn mEnabledAddOn;

    public KeyboardThemeFactory(Context context) {
        mContext = context;
        mFallbackTheme = new KeyboardThemeAddOn(context, context);
    }

    public KeyboardThemeAddOn getFallbackTheme() {
        return mFallbackTheme;
    }

    /** The enabled theme package, or the fallback when none is set or its package is gone. */
    public KeyboardThemeAddOn getEnabledAddOn() {
        String id = PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_ENABLED_ID, null);
        // Unset, or set to the app's own package name, both mean the built-in theme.
        if (id == null || id.equals(mFallbackTheme.getId().toString())) {
            return mFallbackTheme;
        }
        try {
            // The package context is cached, but the package is checked each time: it may have been removed.
            mContext.getPackageManager().getPackageInfo(id, 0);
            // A new add-on is built only when the enabled id changed, so repeat calls reuse the
            // package context.
            if (mEnabledAddOn == null || !id.equals(mEnabledAddOn.getId().toString())) {
                mEnabledAddOn = new KeyboardThemeAddOn(mContext, mContext.createPackageContext(id, 0));
            }
            return mEnabledAddOn;
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled theme drops the cache while the preference still names it, so each
            // later call checks the package again.
            mEnabledAddOn = null;
            return mFallbackTheme;
        }
    }

    public void setEnabledAddOn(String packageName) {
        // apply updates the in-memory preferences at once, so the next getEnabledAddOn sees the
        // new id before the write reaches disk.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(PREF_ENABLED_ID, packageName).apply();
    }
}
