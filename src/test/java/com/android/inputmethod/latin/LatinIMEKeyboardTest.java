/*
 * Robolectric tests that drive LatinIME end to end. setUp places an EditText and the service's
 * input view in a real test activity, then starts input through a wrapper that records committed
 * content instead of passing it on. Keys are tapped by sending touch events at key centres.
 * Sticker and GIF data come from StubServerRule's stub server, and waitFor polls until background
 * work has finished. The tests cover kaomoji, favourite and personal stickers, the inline sticker
 * search popup, and GIF search, including a server outage.
 */
package com.android.inputmethod.latin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.search.StickerProvider;
import com.lorvidor.android.keyboard.ui.sticker.GalleryStickerActivity;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;

import com.lorvidor.android.keyboard.StubServerRule;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import static com.lorvidor.android.keyboard.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LatinIMEKeyboardTest {
    /**
     * Every content commit from the IME ends up here; a thread-safe list lets the test read it
     * while polling.
     */
    private final List<InputContentInfo> mCommitted = new CopyOnWriteArrayList<>();
    /**
     * Supplies the stub server; a test can stop it to simulate the network being down.
     */
    @Rule
    public final StubServerRule mServerRule = new StubServerRule();
    private Context mContext;
    private LatinIME mIme;
    private EditText mEditText;
    private View mInputView;

    @Before
    public void setUp() {
        // The static flag outlives each test in the same process, and the GIF test turns it on, so
        // it is reset here.
        KiwiApplication.isInSearchMode = false;
        mContext = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        mEditText = new EditText(activity);
        root.addView(mEditText);
        activity.setContentView(root);
        mIme = Robolectric.buildService(LatinIME.class).create().get();
        // The input view is added to the activity so that its views are attached and laid out,
        // which the clicks and view-holder lookups rely on.
        mInputView = mIme.onCreateInputView();
        root.addView(mInputView);
        // The default editor acts as a chat app that accepts images, so stickers and GIFs can be
        // committed as content.
        startInput("com.example.chat", "image/*");
    }


    private void startInput(String packageName, String... mimeTypes) {
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills the EditorInfo from the EditText first, so the package and
        // MIME types set next override it. startInput(null) leaves the package null and the MIME
        // list empty.
        android.view.inputmethod.InputConnection ic = mEditText.onCreateInputConnection(info);
        info.packageName = packageName;
        // The wrapper records each commitContent and reports success without forwarding it; all
        // other calls reach the EditText's real connection.
        EditorInfoCompat.setContentMimeTypes(info, mimeTypes);
        ((InputMethod) mIme.onCreateInputMethodInterface()).startInput(new InputConnectionWrapper(ic, false) {
            @Override
            public boolean commitContent(InputContentInfo content, int flags, Bundle opts) {
                mCommitted.add(content);
                return true;
            }
        }, info);
        mIme.onStartInputView(info, false);
        // Runs the main-thread work that starting the input view posted.
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by 20 ms and runs the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }


    /** Taps the key with this code on the key view. */
    private void press(int code) {
        KeyboardView view = mInputView.findViewById(R.id.keyboard_view);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // Key coordinates are relative to the keyboard, so the view padding is added.
                // Example: a key at x 0 with width 36 and no padding is touched at x 18.
                float x = key.x + key.width / 2f + view.getPaddingLeft();
                float y = key.y + key.height / 2f + view.getPaddingTop();
                long t = SystemClock.uptimeMillis();
                // A DOWN followed by an UP 10 ms later makes a short tap, not a long press.
                view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        // The test fails when the current keyboard layout has no key with that code.
        fail("no key " + code);
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Each character's code is used as the key code, so only characters present on the
            // shown layout can be typed.
            press(c);
        }
    }

    private StickerPack cacheCats() throws InterruptedException {
        // Takes the first pack from the stub server, caches it with no callback, and waits until
        // its files exist on disk.
        StickerPack cats = HttpRequestUtils.getStickerPacks(mContext).get(0);
        StickerUtil.cacheStickerPack(mContext, cats, null);
        waitFor(() -> StickerUtil.stickerExistence(mContext, cats.getId()));
        return cats;
    }

    private RecyclerView openStickerPanel() {
        // The key with code -202 is expected to bring up the sticker panel.
        press(-202);
        RecyclerView panel = mInputView.findViewById(R.id.sticker_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    @Test
    public void kaomojiTapTypesAndRecords() throws Exception {
        press(-201);
        ViewPager pager = mInputView.findViewById(R.id.kaomoji_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The kaomoji pager is expected to have 16 category pages, from "Happy" to "New Year's".
        assertEquals(16, pager.getAdapter().getCount());
        assertEquals("Happy", pager.getAdapter().getPageTitle(0));
        assertEquals("New Year's", pager.getAdapter().getPageTitle(15));
        RecyclerView page = null;
        // Finds the first pager child that is a RecyclerView page.
        for (int i = 0; page == null; i++) {
            if (pager.getChildAt(i) instanceof RecyclerView) {
                page = (RecyclerView) pager.getChildAt(i);
            }
        }
        // Typing first shows that the kaomoji tap appends to the existing text instead of
        // replacing it.
        type("ok");
        TextView first = (TextView) page.getChildAt(0);
        first.performClick();
        assertEquals("ok" + first.getText(), mEditText.getText().toString());
        String history = PreferenceManager.getDefaultSharedPreferences(mContext).getString("kaomoji_history", "");
        // History is stored as a JSON array with the latest entry first.
        assertTrue(history, history.startsWith("[\"" + first.getText()));
    }

    @Test
    public void favouriteStickerSentOrFailureToast() throws Exception {
        cacheCats();
        RecyclerView panel = openStickerPanel();
        RecyclerView.Adapter adapter = panel.getAdapter();
        // The expected layout is 8 items, written as 2 + 1 + 5, with view type 2 at position 1 and
        // type 1 at position 2; position 3 is the item that gets tapped.
        assertEquals(2, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(2 + 1 + 5, adapter.getItemCount());
        panel.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.sticker_item).performClick();
        // Sharing completes off the click, so the test waits for the commit.
        waitFor(() -> !mCommitted.isEmpty());
        assertEquals("image/gif", mCommitted.get(0).getDescription().getMimeType(0));

        // Restarting input with no package and no MIME types makes the editor refuse content, so
        // the same tap must show the failure toast.
        startInput(null);
        panel = openStickerPanel();
        panel.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.sticker_item).performClick();
        waitFor(() -> mContext.getString(R.string.sticker_share_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The failed send adds nothing, so only the first commit remains.
        assertEquals(1, mCommitted.size());
    }

    @Test
    public void personalStickerAddedFromGallery() throws Exception {
        GalleryStickerActivity activity = Robolectric.buildActivity(GalleryStickerActivity.class).setup().get();
        // Setting up the activity is expected to launch a GET_CONTENT image pick at once; the test
        // answers it with a local file.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri image = Uri.fromFile(new File("stubs/stubserver/files/cats_101.png").getAbsoluteFile());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The activity finishes once the picked image has been handled.
        waitFor(activity::isFinishing);

        RecyclerView.Adapter adapter = openStickerPanel().getAdapter();
        // After the personal sticker is added, the panel is expected to show 3 items, with view
        // type 0 at position 1 and type 3 at position 2.
        assertEquals(3, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(3, adapter.getItemViewType(2));
        File[] personal = new File(StickerUtil.getStickerDirectory(mContext) + "/personal").listFiles();
        // Equal lengths show that the personal copy holds all of the picked file's bytes.
        assertEquals(new File("stubs/stubserver/files/cats_101.png").length(), personal[0].length());
    }

    @Test
    public void searchPopupForWholeWordSendsAndRaisesPriority() throws Exception {
        StickerPack cats = cacheCats();
        type("hell");
        // "hell" alone does not open the popup; it opens only once the whole word "hello" has been
        // typed.
        assertFalse(mIme.mSearchStickerView.isShowing());
        type("o");
        assertTrue(mIme.mSearchStickerView.isShowing());
        assertEquals("hello", mEditText.getText().toString());

        ViewGroup list = mIme.mSearchStickerView.getContentView().findViewById(R.id.sticker_list);
        // Results load in the background; the stub data yields exactly one sticker for this word.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.sticker_view).performClick();
        waitFor(() -> !mCommitted.isEmpty());
        // Sending from the popup removes the typed word from the editor and closes the popup.
        assertEquals("", mEditText.getText().toString());
        assertFalse(mIme.mSearchStickerView.isShowing());
        // The provider row for sticker 101 of the cached pack is expected to have its priority
        // raised to 1 by this single send.
        try (Cursor c = mContext.getContentResolver().query(Uri.parse(StickerProvider.CONTENT_URI + "/sticker"),
                new String[]{"priority"}, "sticker_pack_id = ? AND sticker_id = ?",
                new String[]{"" + cats.getId(), "101"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        type("zzz");
        // A word with no matching sticker keeps the popup closed.
        assertFalse(mIme.mSearchStickerView.isShowing());
    }

    @Test
    public void gifSearchShowsResultsAndSends() throws Exception {
        View keys = mInputView.findViewById(R.id.keyboard_view);
        EditText query = mInputView.findViewById(R.id.gif_search);
        // The key with code -203 switches to GIF search mode and shows its panel.
        press(-203);
        assertTrue(KiwiApplication.isInSearchMode);
        assertEquals(View.VISIBLE, mInputView.findViewById(R.id.gif_search_panel).getVisibility());
        // Pressing Enter on an empty query leaves the results hidden and the keys showing.
        press('\n');
        assertEquals(View.INVISIBLE, mInputView.findViewById(R.id.search_body).getVisibility());
        assertEquals(View.VISIBLE, keys.getVisibility());

        type("catx");
        press(Keyboard.KEYCODE_DELETE);
        assertEquals("cat", query.getText().toString());
        // While in search mode, typed keys and delete act on the query field, not on the chat
        // editor.
        assertEquals("", mEditText.getText().toString());
        press('\n');
        // Submitting a query hides the keys to make room for the results.
        assertEquals(View.GONE, keys.getVisibility());
        RecyclerView results = mInputView.findViewById(R.id.flow_recycler_view);
        // The stub server is expected to return two results for "cat".
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 2);
        results.getChildAt(0).performClick();
        waitFor(() -> !mCommitted.isEmpty());
        assertEquals("image/gif", mCommitted.get(0).getDescription().getMimeType(0));
        // The sent GIF is recorded in the GIF history preference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getString("gif_history", "").contains("gifcat"));

        query.performClick();
        // Tapping the query field brings the keys back for editing.
        assertEquals(View.VISIBLE, keys.getVisibility());
        mInputView.findViewById(R.id.iv_search_back).performClick();
        // Back leaves search mode, so typed keys go to the chat editor again.
        assertFalse(KiwiApplication.isInSearchMode);
        assertEquals(View.GONE, mInputView.findViewById(R.id.gif_search_panel).getVisibility());
        type("a");
        assertEquals("a", mEditText.getText().toString());
    }

    @Test
    public void gifSearchShowsRetryWhenServerDown() throws Exception {
        // With the server stopped, the search request fails and the retry view should appear in
        // place of the results.
        mServerRule.server().stop();
        press(-203);
        type("cat");
        press('\n');
        waitFor(() -> mInputView.findViewById(R.id.ll_failed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mInputView.findViewById(R.id.flow_recycler_view).getVisibility());
    }
}
