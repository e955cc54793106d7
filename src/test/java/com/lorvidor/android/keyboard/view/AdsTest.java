package com.lorvidor.android.keyboard.view;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.ui.MainActivity;
import com.lorvidor.android.keyboard.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static com.lorvidor.android.keyboard.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    // no ad server answers: surefire's proxy settings send outside hosts to a closed local port
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void previewAsksFacebookThenAdmobForNonSubscribers() throws Exception {
        subscribe(true);
        preview();
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(admobAsked());

        subscribe(false);
        Dialog dialog = preview();
        assertFalse(admobAsked());
        waitFor(this::admobAsked);
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.banner_container)).getChildCount());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void placementTagTriesFacebookThenAdmob() throws Exception {
        MelonsAdView view = new MelonsAdView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.tag, "000000000000000_000000000000001").build());
        assertFalse(admobAsked());
        waitFor(this::admobAsked);
        assertEquals(0, view.getChildCount());
    }

    private Dialog preview() {
        DialogUtils.showDialog(mActivity, new String[1], "", null);
        return ShadowDialog.getLatestDialog();
    }

    private void subscribe(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("is_subscribed", on).commit();
    }

    /** AdLoader.loadAd's log here (no Play services). */
    private boolean admobAsked() {
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.contains("lightweight"));
    }
}
