package com.lorvidor.android.keyboard.ui.theme;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.MainActivity;

import com.lorvidor.android.keyboard.StubServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;


import static com.lorvidor.android.keyboard.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ThemeStoreTest {
    static final String NEON = "com.example.theme.neon";

    @Rule
    public final StubServerRule mServerRule = new StubServerRule();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mController;

    @Test
    public void themesTabShowsBannerDotsCategoriesNewestRowAndCards() throws Exception {
        RecyclerView list = openThemesTab();
        int[] types = {1, 2, 3, 5, 2, 4, 4, 4, 4};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], list.getAdapter().getItemViewType(i));
        }
        View slides = list.findViewHolderForAdapterPosition(0).itemView;
        LinearLayout dots = slides.findViewById(R.id.ll_indicator);
        assertEquals(3, dots.getChildCount());
        // The dot of the banner on show is highlighted, the others not.
        int shown = ((ViewPager) slides.findViewById(R.id.auto_slides)).getCurrentItem() % 3;
        for (int i = 0; i < 3; i++) {
            assertEquals(i == shown ? R.drawable.sticker_home_viewpage_selected : R.drawable.sticker_home_viewpage_normal,
                    shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        assertEquals("New", title(list, 1));
        assertEquals("Popular", title(list, 4));
        RecyclerView newest = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recycler_newest);
        assertEquals(2, newest.getAdapter().getItemCount());
        View neonCard = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.VISIBLE, neonCard.findViewById(R.id.download_icon).getVisibility());
        assertEquals(View.VISIBLE, neonCard.findViewById(R.id.dynamic_sign).getVisibility());
        // The sunset card is neither new nor dynamic.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.dynamic_sign).getVisibility());
    }

    @Test
    public void previewAppliesAnInstalledThemeAndSendsAMissingOneToTheStore() throws Exception {
        installTheme(mApp, NEON);
        grantKeyboard(mApp);
        RecyclerView list = openThemesTab();
        TextView button = openPreview(list, 5);
        assertEquals("Apply", button.getText().toString());
        button.performClick();
        assertEquals(NEON, KiwiApplication.getKeyboardThemeFactory(mApp).getEnabledAddOn().getId().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        button = openPreview(list, 6);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.theme.ocean"), intent.getData());
    }

    @Test
    public void applyIsRefusedWhileTheKeyboardIsNotEnabled() throws Exception {
        installTheme(mApp, NEON);
        RecyclerView list = openThemesTab();
        openPreview(list, 5).performClick();
        assertEquals(mApp.getPackageName(), KiwiApplication.getKeyboardThemeFactory(mApp).getEnabledAddOn().getId().toString());
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(mApp).getNextStartedActivity().getAction());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adRowGoesOnceTheUserIsSubscribed() throws Exception {
        RecyclerView list = openThemesTab();
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("is_subscribed", true).commit();
        mController.pause().resume();
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemViewType(3));
    }

    private RecyclerView openThemesTab() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = mController.get();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("tab1");
        RecyclerView list = fragment.getView().findViewById(R.id.theme_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9
                && list.findViewHolderForAdapterPosition(8) != null);
        return list;
    }

    private static TextView openPreview(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.keyboard_main_item_image).performClick();
        BottomSheetDialog dialog = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.download_for_free);
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.category_name)).getText().toString();
    }

    public static void installTheme(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** This keyboard enabled and selected, as Utils.preClickCheck wants. */
    public static void grantKeyboard(Application app) {
        ComponentName ime = new ComponentName(app, LatinIME.class);
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Emoji", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.flattenToShortString());
    }

}
