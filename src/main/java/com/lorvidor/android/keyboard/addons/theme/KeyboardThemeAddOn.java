/*
 * Wraps a theme package's Context, looks up that package's palette style by name, and builds a
 * ResourceMapping that turns the app's attr ids into the package's ids through their entry names.
 * Attr ids differ between packages, so palette code reads a theme's style with the translated ids.
 */
package com.lorvidor.android.keyboard.addons.theme;

import android.content.Context;
import android.content.res.Resources;

/**
 * A keyboard theme: the app's own built-in theme or an installed theme package. Its id is the
 * package name.
 */
public class KeyboardThemeAddOn {
    /** Name of the palette style a theme package may define, as the app's own fallback does. */
    static final String PALETTE_STYLE_NAME = "SettingPalettesView";

    private final Context mPackageContext;
    private final int mSettingPaletteViewResId;
    private final ResourceMapping mResourceMapping;

    KeyboardThemeAddOn(Context localContext, Context packageContext) {
        mPackageContext = packageContext;
        // getIdentifier returns 0 when the package defines no style of that name.
        mSettingPaletteViewResId = packageContext.getResources().getIdentifier(PALETTE_STYLE_NAME, "style", packageContext.getPackageName());
        // Attr names come from the app's resources, and the matching ids come from the theme
        // package.
        mResourceMapping = new ResourceMapping(localContext.getResources(), packageContext);
    }

    public CharSequence getId() {
        return mPackageContext.getPackageName();
    }

    /** The theme's palette style, 0 when the theme has none. */
    public int getSettingPaletteViewResId() {
        return mSettingPaletteViewResId;
    }

    public ResourceMapping getResourceMapping() {
        return mResourceMapping;
    }

    public Context getPackageContext() {
        return mPackageContext;
    }

    /** Maps the app's attr ids to the theme package's attr ids of the same name. */
    public static class ResourceMapping {
        private final Resources mLocalResources;
        private final Resources mRemoteResources;
        private final String mRemotePackage;

        ResourceMapping(Resources localResources, Context packageContext) {
            mLocalResources = localResources;
            mRemoteResources = packageContext.getResources();
            mRemotePackage = packageContext.getPackageName();
        }

        /** Each entry is the remote attr id, or 0 when the theme package has no such attr. */
        public int[] getRemoteStyleableArrayFromLocal(int[] localStyleableArray) {
            // The result has the same length and order as the input, so a local styleable index
            // addresses both arrays.
            int[] remote = new int[localStyleableArray.length];
            for (int i = 0; i < localStyleableArray.length; i++) {
                // Entry names match across packages but ids do not; e.g. the local attr
                // spvContentColor is looked up by that name as an attr in the remote package.
                String name = mLocalResources.getResourceEntryName(localStyleableArray[i]);
                remote[i] = mRemoteResources.getIdentifier(name, "attr", mRemotePackage);
            }
            return remote;
        }
    }
}
