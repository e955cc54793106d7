package com.lorvidor.android.keyboard.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.lorvidor.android.keyboard.ui.theme.ThemeStoreTest.installTheme;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    private static final String NEON = "com.example.theme.neon";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void textSizeDialogSavesTheSizeForTheEnabledThemeAndTellsTheListener() {
        installTheme(mApp, NEON);
        KiwiApplication.getKeyboardThemeFactory(mApp).setEnabledAddOn(NEON);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Float> sizes = new ArrayList<>();
        Dialog dialog = DialogUtils.showResizeTextSizeDialog(activity, activity.findViewById(R.id.main_tabs), sizes::add);
        SeekBar seekBar = dialog.findViewById(R.id.size_size_seek_bar);
        assertEquals(20, seekBar.getProgress());
        assertTrue(sizes.isEmpty());

        seekBar.setProgress(30);
        assertEquals(1.1f, sizes.get(0), 0.001f);
        assertEquals(1.1f, SharedPrefsUtil.getKeyboardTextSize(mApp, NEON, 1f), 0.001f);
        assertEquals(1.0f, SharedPrefsUtil.getKeyboardTextSize(mApp, mApp.getPackageName(), 1f), 0.001f);
        // 1.05 is stored a hair below itself; reopening must still find step 25
        seekBar.setProgress(25);
        dialog.findViewById(R.id.size_ensure).performClick();
        assertFalse(dialog.isShowing());
        dialog = DialogUtils.showResizeTextSizeDialog(activity, activity.findViewById(R.id.main_tabs), sizes::add);
        assertEquals(25, ((SeekBar) dialog.findViewById(R.id.size_size_seek_bar)).getProgress());
    }

    @Test
    public void sortGuideClosesOnTapOnlyAfterThreeSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = DialogUtils.showSortGuideDialog(activity);
        View root = (View) dialog.findViewById(R.id.image_keyboard).getParent();
        assertFalse(root.performClick());
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        root.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void contactsPermissionGuideNamesTheAppAndEnableIsPassedOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        AlertDialog dialog = (AlertDialog) DialogUtils.showContactsPermissionGuideDialog(activity,
                d -> calls.add("dismiss"), (d, which) -> calls.add("enable"));
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Emoji Keyboard "));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[enable, dismiss]", calls.toString());
    }
}
