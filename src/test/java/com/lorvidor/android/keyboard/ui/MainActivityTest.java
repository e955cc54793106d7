package com.lorvidor.android.keyboard.ui;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.ui.sticker.StickerDetailActivity;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = StubServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", mServer.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void stickersTabListsServerPacksWithPreviewsAndOpensDetail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.sticker_home_recycler);
        // 4 packs + the designer banner
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cats", ((TextView) row.findViewById(R.id.sticker_name)).getText().toString());
        assertEquals("350", ((TextView) row.findViewById(R.id.download_size)).getText().toString());
        assertEquals("Get", ((TextView) row.findViewById(R.id.doanload_state)).getText().toString());
        ImageView preview = row.findViewById(R.id.detail_image04);
        waitFor(() -> preview.getVisibility() == View.VISIBLE && preview.getDrawable() != null);
        assertEquals(2, list.getAdapter().getItemViewType(4));

        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerDetailActivity.class.getName(), intent.getComponent().getClassName());
        StickerPack pack = intent.getParcelableExtra("stickerPack");
        assertEquals(5, pack.getStickers().size());
        assertEquals(mServer.baseUrl() + "/files/cats_101.png", pack.getStickers().get(0).getFullUrl());
        assertEquals(1, intent.getIntExtra("stickerFrom", 0));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
