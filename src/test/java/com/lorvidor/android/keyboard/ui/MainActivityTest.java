/*
 * Opens MainActivity against the stub server and checks the sticker home list. It waits until the
 * list holds the server's packs plus one extra row and the first row has a view. It then checks
 * that row's text and preview image, and the view type at position 4. Clicking the row must start
 * StickerDetailActivity with the pack parcelled in the intent, including its stickers' full URLs
 * built on the stub's base URL.
 */
package com.lorvidor.android.keyboard.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.ui.sticker.StickerDetailActivity;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

import com.lorvidor.android.keyboard.StubServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;



import static com.lorvidor.android.keyboard.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StubServerRule mServerRule = new StubServerRule();

    @Test
    public void stickersTabListsServerPacksWithPreviewsAndOpensDetail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.sticker_home_recycler);
        // 4 packs + the designer banner
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cats", ((TextView) row.findViewById(R.id.sticker_name)).getText().toString());
        // The download count shown is the value the stub server sends for Cats.
        assertEquals("350", ((TextView) row.findViewById(R.id.download_size)).getText().toString());
        assertEquals("Get", ((TextView) row.findViewById(R.id.doanload_state)).getText().toString());
        ImageView preview = row.findViewById(R.id.detail_image04);
        // The preview is loaded asynchronously, so the test waits until it is both visible and
        // holds a drawable.
        waitFor(() -> preview.getVisibility() == View.VISIBLE && preview.getDrawable() != null);
        // Position 4 is the row after the four packs, and it has its own view type, 2.
        assertEquals(2, list.getAdapter().getItemViewType(4));

        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerDetailActivity.class.getName(), intent.getComponent().getClassName());
        StickerPack pack = intent.getParcelableExtra("stickerPack");
        assertEquals(5, pack.getStickers().size());
        // The stub's address is part of the URL, so the expected value is built from the running
        // server rather than written out.
        assertEquals(mServerRule.server().baseUrl() + "/files/cats_101.png", pack.getStickers().get(0).getFullUrl());
        // 1 is the source value the home list passes; openDetail in StickerStoreTest sends the
        // same value.
        assertEquals(1, intent.getIntExtra("stickerFrom", 0));
    }

}
