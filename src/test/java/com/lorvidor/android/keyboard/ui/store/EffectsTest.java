/*
 * Checks the effects tab of MainActivity. The tests enable an installed theme and pick an effect.
 * The choice must be stored for that theme and checked in the list, and it must read as unchecked
 * once another theme is enabled. Without keyboard access, a pick opens the input-method settings
 * and nothing is stored. openEffectsTab builds the activity, keeps it in mActivity, selects the
 * third tab and waits until row 3 has a holder. status reads a row's checkmark and returns -1 when
 * that row has no holder.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactory;
import com.lorvidor.android.keyboard.ui.MainActivity;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.lorvidor.android.keyboard.ui.theme.ThemeStoreTest.grantKeyboard;
import static com.lorvidor.android.keyboard.ui.theme.ThemeStoreTest.installTheme;
import static com.lorvidor.android.keyboard.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen gives the list room to lay out row 3, and findViewHolderForAdapterPosition
 * returns a holder only for rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class EffectsTest {
    private static final String NEON = "com.example.theme.neon";
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by openEffectsTab, so it is valid only after that call.
     */
    private MainActivity mActivity;

    @Test
    public void chosenEffectIsCheckedForTheEnabledThemeAndShowsTheKeyboard() throws Exception {
        // Without this step the pick is refused, as the second test shows.
        grantKeyboard(mApp);
        installTheme(mApp, NEON);
        KeyboardThemeFactory factory = KiwiApplication.getKeyboardThemeFactory(mApp);
        factory.setEnabledAddOn(NEON);
        RecyclerView list = openEffectsTab();
        // Before any pick, row 0, the "none" row, carries the checkmark for the newly enabled
        // theme.
        waitFor(() -> status(list, 0) == View.VISIBLE);

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> status(list, 3) == View.VISIBLE && status(list, 0) == View.GONE);
        // The choice is stored under the enabled theme's id, NEON.
        assertEquals("yellow_star", SharedPrefsUtil.getClickAnimId(mApp, NEON));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.try_edit).getVisibility());

        // Another theme has its own choice, so the checkmark goes back to "none".
        factory.setEnabledAddOn(mApp.getPackageName());
        waitFor(() -> status(list, 0) == View.VISIBLE && status(list, 3) == View.GONE);
    }

    @Test
    public void effectChoiceIsRefusedWhileTheKeyboardIsNotEnabled() throws Exception {
        RecyclerView list = openEffectsTab();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Idling runs the click's handling before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(mApp).getNextStartedActivity().getAction());
        // An empty id means no effect was stored for the built-in theme.
        assertEquals("", SharedPrefsUtil.getClickAnimId(mApp, mApp.getPackageName()));
        waitFor(() -> status(list, 0) == View.VISIBLE && status(list, 3) == View.GONE);
    }

    private RecyclerView openEffectsTab() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) mActivity.findViewById(R.id.main_tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = mActivity.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        return list;
    }

    /** The checkmark's visibility, -1 while the row is being rebound. */
    private static int status(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returning -1 for a missing holder keeps waitFor looping until the row is bound again,
        // instead of throwing.
        return holder == null ? -1 : holder.itemView.findViewById(R.id.item_effect_status).getVisibility();
    }
}
