/*
 * Covers the sticker store end to end against the stub server. The tests download a free pack and
 * then delete it, keep recycled list rows tied to the pack they show, buy a locked pack first with
 * billing refused and then with billing accepted, send a like, open the designer page and share a
 * sticker. Downloads are checked through StickerProvider row counts and files under StickerUtil's
 * sticker directory. openDetail builds StickerDetailActivity directly for a pack found in
 * getStickerPacks' result.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.search.StickerProvider;
import com.lorvidor.android.keyboard.ui.MainActivity;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;

import com.lorvidor.android.keyboard.StubServerRule;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import static com.lorvidor.android.keyboard.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

    @Rule
    public final StubServerRule mServerRule = new StubServerRule();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The billing response is static, so each test resets it to unavailable; otherwise an OK
        // set in one test would carry into the locked-pack test, which expects a refusal first.
        BillingClient.setPurchaseResponseForTest(BillingClient.BillingResponse.BILLING_UNAVAILABLE);
    }

    @Test
    public void getOnFreePackDownloadsItAndDeleteUndoesIt() throws Exception {
        // The controller is kept so the activity can be paused and resumed after the subscription
        // preference changes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = main.findViewById(R.id.sticker_home_recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.sticker_get_bt).performClick();
        TextView state = row.findViewById(R.id.doanload_state);
        // Both must hold: the provider has the pack's five stickers, and the row's label has
        // changed.
        waitFor(() -> stickerRows(1) == 5 && "Added".contentEquals(state.getText()));
        // Sticker ids 101 to 105 are saved as non-empty files under the pack's id directory, 1.
        for (int id = 101; id <= 105; id++) {
            assertTrue(new File(StickerUtil.getStickerDirectory(mApp) + "/1/" + id + ".png").length() > 0);
        }
        // The count rises from the server's 350 to 351 after this download.
        assertEquals("351", ((TextView) row.findViewById(R.id.download_size)).getText().toString());
        assertEquals(1, StickerUtil.getDownloadedStickerPacks(mApp).get(0).getId());

        StickerDetailActivity detail = openDetail(1);
        assertEquals("Added", ((TextView) detail.findViewById(R.id.sticker_get_bt_text)).getText().toString());
        // Pressing the button on an added pack asks for confirmation; the positive button deletes
        // the pack.
        detail.findViewById(R.id.sticker_get_bt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion queued on the main looper before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stickerRows(1));
        assertFalse(new File(StickerUtil.getStickerDirectory(mApp) + "/1").exists());
        assertEquals("Get", ((TextView) detail.findViewById(R.id.sticker_get_bt_text)).getText().toString());

        // back on the list as a subscriber: the ad row is gone
        StickerHomeAdapter adapter = (StickerHomeAdapter) list.getAdapter();
        int rows = adapter.getItemCount();
        // The ad data is set while the user is not yet a subscriber.
        adapter.setAdStickerPackData(2);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("is_subscribed", true).commit();
        // Pause and resume make the activity read the subscription preference again; the count
        // must stay the same and position 2 must no longer be view type 1.
        controller.pause().resume();
        assertEquals(rows, adapter.getItemCount());
        assertNotEquals(1, adapter.getItemViewType(2));
    }

    @Test
    public void rowsShowAndOpenOnlyTheirCurrentPack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.sticker_home_recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        StickerHomeAdapter adapter = (StickerHomeAdapter) list.getAdapter();

        // a diff update puts Faces on top: the Cats row moves down without a rebind
        List<StickerPackData> rows = new ArrayList<>(adapter.getStickerData());
        // The item at index 3 moves to index 0 and the others shift down one. Cats goes from
        // position 0 to position 1, and the old index 2 becomes index 3.
        rows.add(0, rows.remove(3));
        adapter.setStickerList(rows);
        // Idling lets the diff update reach the list before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        holder.itemView.performClick();
        // Pack id 1 is Cats, so the click opens the row's current pack, not whatever first bound
        // that view.
        assertEquals(1, shadowOf(main).getNextStartedActivity().<StickerPack>getParcelableExtra("stickerPack").getId());

        // Get on Cats, then the row is reused for Dogs before its delayed state change
        holder.itemView.findViewById(R.id.sticker_get_bt).performClick();
        // The holder is rebound to index 3 while the Cats download is still pending.
        adapter.bindViewHolder(holder, 3);
        waitFor(() -> stickerRows(1) == 5 && holder.itemView.findViewById(R.id.detail_image04).getVisibility() == View.VISIBLE);
        // Two seconds of looper time let the delayed state change run. The holder must still show
        // its new pack's count, 260, and "Get", not the Cats result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("260", ((TextView) holder.itemView.findViewById(R.id.download_size)).getText().toString());
        assertEquals("Get", ((TextView) holder.itemView.findViewById(R.id.doanload_state)).getText().toString());

        // Dogs' previews still paused (as in a fling) when the row is reused for a two-sticker pack
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(2);
        RequestManager glide = Glide.with(list);
        glide.pauseRequests();
        // This binding starts preview loads that stay paused.
        adapter.bindViewHolder(reused, 3);
        StickerPack cats = adapter.getStickerData().get(1).getStickerPack();
        // Cats is cut to its first two stickers, so only two of the four preview slots have
        // anything to show.
        cats.getStickers().subList(2, cats.getStickers().size()).clear();
        adapter.bindViewHolder(reused, 1);
        glide.resumeRequests();
        waitFor(() -> reused.itemView.findViewById(R.id.detail_image02).getVisibility() == View.VISIBLE);
        // Slots 3 and 4 stay invisible even after the paused requests resume, so they get no image
        // meant for the earlier binding.
        assertEquals(View.INVISIBLE, reused.itemView.findViewById(R.id.detail_image03).getVisibility());
        assertEquals(View.INVISIBLE, reused.itemView.findViewById(R.id.detail_image04).getVisibility());
    }

    @Test
    public void lockedPackOpensBuySheetUnpaidThenPaidPurchaseDownloads() throws Exception {
        // Pack 2 is locked, so Get opens a buy sheet instead of downloading.
        StickerDetailActivity detail = openDetail(2);
        detail.findViewById(R.id.sticker_get_bt).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.buy);
        assertEquals("$0.99", ((TextView) sheet.findViewById(R.id.new_price)).getText().toString());
        sheet.performClick();
        // Idling delivers the billing result; with billing unavailable a toast shows and nothing
        // is stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stickerRows(2));

        BillingClient.setPurchaseResponseForTest(BillingClient.BillingResponse.OK);
        // The same sheet is clicked again after the purchase response is switched to OK.
        sheet.performClick();
        // The paid pack stores four rows, and its last sticker file, 204.png, is on disk.
        waitFor(() -> stickerRows(2) == 4);
        assertTrue(new File(StickerUtil.getStickerDirectory(mApp) + "/2/204.png").exists());
    }

    @Test
    public void likeIsCountedByServer() throws Exception {
        StickerDetailActivity detail = openDetail(1);
        detail.findViewById(R.id.bottom_like_bt).performClick();
        // The like goes to the server, and the test waits until the stub has counted one like for
        // pack 1.
        waitFor(() -> mServerRule.server().likes(1) == 1);
        assertEquals("121", ((TextView) detail.findViewById(R.id.like_size)).getText().toString());
        assertTrue(StickerUtil.getStickerLiked(1));
    }

    @Test
    public void authorRowOpensDesignerPageWithOnlyTheirPacks() throws Exception {
        StickerDetailActivity detail = openDetail(3);
        // The author row starts DesignerActivity; the test builds it from the captured intent,
        // because Robolectric does not launch it.
        detail.findViewById(R.id.auther_view).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        DesignerActivity designer = Robolectric.buildActivity(DesignerActivity.class, intent).setup().get();
        assertEquals("Leo", ((TextView) designer.findViewById(R.id.designer_name)).getText().toString());
        RecyclerView list = designer.findViewById(R.id.designer_recycler);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        StickerHomeAdapter adapter = (StickerHomeAdapter) list.getAdapter();
        // Exactly one pack is listed, so the designer page holds only this author's packs.
        assertEquals(1, adapter.getItemCount());
        assertEquals("Dogs", adapter.getStickerData().get(0).getStickerPack().getName());
    }

    @Test
    public void detailGridTapOpensShareWithStickerPreview() throws Exception {
        StickerDetailActivity detail = openDetail(1);
        RecyclerView grid = detail.findViewById(R.id.sticker_detail_recyclerview);
        // Position 1 is the pack's second sticker, 102.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        Bundle extra = intent.getBundleExtra("stickerExtra");
        assertEquals(mServerRule.server().baseUrl() + "/files/cats_102.png", extra.getString("stickerUrl"));
        assertEquals("102_love", extra.getString("DetailShareStickerName"));
        StickerShareActivity share = Robolectric.buildActivity(StickerShareActivity.class, intent).setup().get();
        ImageView preview = share.findViewById(R.id.sticker_imageview);
        waitFor(() -> preview.getVisibility() == View.VISIBLE && preview.getDrawable() != null);
        // no messenger installed: the system chooser gets the downloaded sticker
        share.findViewById(R.id.share_icon4).performClick();
        // The share starts only after the sticker has been fetched, so the test waits for the
        // started activity rather than reading it at once.
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        // The started intent is the system chooser, and the send intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The stream is a file URI ending in the share_sticker/share_temp.png path, the copy the
        // chooser receives.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/share_sticker/share_temp.png"));
    }

    /**
     * Finds the pack by id in HttpRequestUtils.getStickerPacks and starts its detail screen with
     * source 1, as the home list does. An id that is missing fails the test with an
     * AssertionError.
     */
    private StickerDetailActivity openDetail(int packId) {
        for (StickerPack pack : HttpRequestUtils.getStickerPacks(mApp)) {
            if (pack.getId() == packId) {
                Intent intent = new Intent(mApp, StickerDetailActivity.class)
                        .putExtra("stickerPack", pack).putExtra("stickerFrom", 1);
                return Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
            }
        }
        throw new AssertionError("no pack " + packId);
    }

    /**
     * Counts the provider rows stored for the pack; the id is passed as a string selection
     * argument, and the cursor is closed on return.
     */
    private int stickerRows(int packId) {
        try (Cursor cursor = mApp.getContentResolver().query(Uri.parse(StickerProvider.CONTENT_URI + "/sticker"),
                null, "sticker_pack_id=?", new String[]{"" + packId}, null)) {
            return cursor.getCount();
        }
    }

}
