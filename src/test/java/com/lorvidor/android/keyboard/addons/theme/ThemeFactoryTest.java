/*
 * Checks the theme factory's fallback and enabled-theme handling under Robolectric. The test reads
 * two colours from the built-in palette through the same resource mapping the keyboard uses. It
 * then enables an installed theme that has no palette resource and confirms it stays enabled. Once
 * that theme's package is deleted, the factory must hand back the very same fallback object.
 */
package com.lorvidor.android.keyboard.addons.theme;

import android.app.Application;
import android.content.res.TypedArray;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.android.inputmethod.latin.R.styleable.SettingPalettesView;
import static com.lorvidor.android.keyboard.ui.theme.ThemeStoreTest.installTheme;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeFactoryTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void enabledThemeWithoutPaletteIsUsedUntilItsPackageIsGone() {
        KeyboardThemeFactory factory = KiwiApplication.getKeyboardThemeFactory(mApp);
        KeyboardThemeAddOn fallback = factory.getFallbackTheme();
        // The built-in palette, read the way the keyboard panels read it.
        int[] attrs = fallback.getResourceMapping().getRemoteStyleableArrayFromLocal(SettingPalettesView);
        // For the built-in theme the mapping returns the local attribute array unchanged, so the
        // palette is read with the app's own styleable indices.
        assertArrayEquals(SettingPalettesView, attrs);
        TypedArray palette = fallback.getPackageContext().obtainStyledAttributes(fallback.getSettingPaletteViewResId(), attrs);
        // Index 0 and 1 are the first two attributes of SettingPalettesView; the last argument, 0,
        // is the default used when an attribute is absent.
        assertEquals(0xFFECEFF1, ThemeTypedArrayUtils.getColor(palette, palette, 0, 0));
        assertEquals(0xFF263238, ThemeTypedArrayUtils.getColor(palette, palette, 1, 0));

        installTheme(mApp, "com.example.theme.neon");
        factory.setEnabledAddOn("com.example.theme.neon");
        KeyboardThemeAddOn neon = factory.getEnabledAddOn();
        assertEquals("com.example.theme.neon", neon.getId().toString());
        // A resource id of 0 means the theme has no palette of its own; being enabled must not
        // depend on having one.
        assertEquals(0, neon.getSettingPaletteViewResId());

        shadowOf(mApp.getPackageManager()).deletePackage("com.example.theme.neon");
        // assertSame requires the cached fallback instance itself, not an equal copy.
        assertSame(fallback, factory.getEnabledAddOn());
    }
}
