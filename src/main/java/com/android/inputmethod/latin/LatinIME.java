/*
 * An input method service whose view stacks a qwerty KeyboardView, a panel area that shows either
 * a kaomoji pager or a favourite-sticker grid, and a GIF search view. All key presses funnel into
 * onCodeInput. Panel codes switch views, GIF search mode sends keys to the search box, and
 * otherwise letters and digits grow a word in WordComposer. That word is shown as composing text
 * and searched for stickers after every change. Any other character, Enter, outside text or
 * entering GIF search first commits the word through commitTyped, and the palette built in
 * onCreateInputView colours every panel.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.TypedArray;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.quicktext.kaomoji.KaomojiDataCreator;
import com.lorvidor.android.keyboard.quicktext.kaomoji.KaomojiHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.kaomoji.KaomojiPagerAdapter;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerFavor;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerFavoriteRecyclerAdapter;
import com.lorvidor.android.keyboard.search.SearchSticker;
import com.lorvidor.android.keyboard.search.SearchStickerView;
import com.lorvidor.android.keyboard.search.StickerSearchManager;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;
import com.lorvidor.android.keyboard.view.MelonsGifSearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The keyboard: qwerty keys that type words (with the sticker search popup), and the kaomoji,
 * favourite stickers and GIF search panels.
 */
public class LatinIME extends InputMethodService {
    // Key codes of qwerty.xml beyond the characters
    private static final int CODE_LETTERS = -200;
    private static final int CODE_KAOMOJI = -201;
    private static final int CODE_STICKERS = -202;
    /**
     * Unlike the other three codes, this one does not call showPanel directly; it starts GIF
     * search, which itself resets to the letters panel.
     */
    private static final int CODE_GIF = -203;

    /**
     * Package-private, and handed with the composer to the sticker popup in updateStickerSearch,
     * so the popup works on the same editor connection and typed word as the keys.
     */
    final RichInputConnection mConnection = new RichInputConnection(this);
    final WordComposer mWordComposer = new WordComposer();
    /**
     * Null until the end of onCreateInputView; setNeutralSuggestionStrip checks for that because
     * it also runs at the start of that method.
     */
    SearchStickerView mSearchStickerView;
    private View mInputView;
    private View mPanelArea;
    private ViewPager mKaomojiPager;
    private RecyclerView mStickerPanel;
    private MelonsGifSearchView mGifView;
    private KeyboardView mKeyboardView;
    private Keyboard mKeyboard;
    /**
     * Rebuilt on every onCreateInputView, so a theme change shows once the view is recreated;
     * shared by the panel background, the kaomoji tabs and adapter, and the sticker adapter.
     */
    private SettingPalettesViewParam mPalette;

    @Override
    public View onCreateInputView() {
        // Runs before mSearchStickerView is replaced below, so a popup left open by an earlier
        // input view is closed rather than orphaned.
        setNeutralSuggestionStrip();
        mPalette = createSettingPalettesViewParam(this);
        mInputView = getLayoutInflater().inflate(R.layout.keyboard_input_view, null);
        mPanelArea = mInputView.findViewById(R.id.panel_area);
        mPanelArea.setBackgroundColor(mPalette.backgroundColor);

        mKaomojiPager = mInputView.findViewById(R.id.kaomoji_pager);
        mKaomojiPager.setAdapter(new KaomojiPagerAdapter(this,
                new KaomojiHistoryRecords(PreferenceManager.getDefaultSharedPreferences(this)),
                KaomojiDataCreator.create(this), mPalette, this));
        PagerTabStrip tabStrip = mInputView.findViewById(R.id.kaomoji_tabs);
        tabStrip.setTextColor(mPalette.contentColor);
        tabStrip.setTabIndicatorColor(mPalette.contentColor);

        mStickerPanel = mInputView.findViewById(R.id.sticker_panel);
        // Four columns: the span lookup gives type 1 and 2 rows (title, add prompt) a whole row,
        // while stickers and the add button take one cell each. For example, six personal stickers
        // plus the add button fill a row of four and a row of three.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mStickerPanel.getAdapter().getItemViewType(position);
                return type == 1 || type == 2 ? 4 : 1;
            }
        });
        mStickerPanel.setLayoutManager(layoutManager);

        mGifView = mInputView.findViewById(R.id.gif_search_panel);
        mGifView.setInputService(this);

        mKeyboardView = mInputView.findViewById(R.id.keyboard_view);
        mKeyboard = new Keyboard(this, R.xml.qwerty);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // Every key, the panel-switch codes included, is handled by onCodeInput.
                onCodeInput(primaryCode, -1, -1, false);
            }

            @Override
            public void onText(CharSequence text) {
                // Multi-character key output is committed in one piece, after any word in
                // progress.
                onTextInput(text.toString());
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
        mSearchStickerView = new SearchStickerView(this);
        return mInputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // A new editor always starts with no word in progress, so composing state never carries
        // over from the previous field.
        mWordComposer.resetAndUpdateState();
        setNeutralSuggestionStrip();
        // onStartInputView can run before any view exists. When one exists, each field opens on
        // the letters panel with the keyboard shown, undoing a keyboard hidden by a GIF search.
        if (mInputView != null) {
            showPanel(CODE_LETTERS);
            mKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        // Closes the sticker popup whenever the keyboard goes away.
        setNeutralSuggestionStrip();
    }

    public void onTextInput(String text) {
        // Committing the word first keeps the order: typing "hi" and then text from a panel gives
        // "hi" followed by that text, instead of replacing the composing region.
        commitTyped();
        mConnection.commitText(text, 1);
    }

    public void onCodeInput(int code, int x, int y, boolean repeat) {
        // The control codes are handled first, so they work in GIF search mode too; every other
        // code then goes either to the search box or to the editor.
        switch (code) {
            case -14: // 退出 GIF 搜索
                leaveGifSearch();
                return;
            case -24: // 点了搜索框:键盘重新盖在结果上
                mKeyboardView.setVisibility(View.VISIBLE);
                return;
            case CODE_LETTERS:
            case CODE_KAOMOJI:
            case CODE_STICKERS:
                showPanel(code);
                return;
            case CODE_GIF:
                enterGifSearch();
                return;
        }
        // While searching, keys edit the GIF query and never reach the editor; enterGifSearch
        // committed any word before this mode began.
        if (KiwiApplication.isInSearchMode) {
            if (code == Keyboard.KEYCODE_DELETE) {
                mGifView.deleteText();
            } else if (code == '\n') {
                mGifView.searchGif();
                // The keyboard is hidden only when searching made the results body visible, giving
                // the results its space; code -24 or leaveGifSearch bring it back.
                if (mGifView.findViewById(R.id.search_body).getVisibility() == View.VISIBLE) {
                    mKeyboardView.setVisibility(View.GONE);
                }
            } else if (code >= ' ') {
                mGifView.inputCodePoint(code);
            }
            return;
        }
        if (code == Keyboard.KEYCODE_DELETE) {
            // Inside a word, delete removes its last code point and rewrites the composing text;
            // once the word is empty, the empty composing text clears it and updateStickerSearch
            // closes the popup. With no word, one char before the cursor is deleted.
            if (mWordComposer.isComposingWord()) {
                mWordComposer.deleteLast();
                mConnection.setComposingText(mWordComposer.getTypedWord(), 1);
                updateStickerSearch();
            } else {
                mConnection.deleteTextBeforeCursor(1);
            }
        } else if (Character.isLetterOrDigit(code)) {
            mWordComposer.add(code);
            mConnection.setComposingText(mWordComposer.getTypedWord(), 1);
            updateStickerSearch();
        } else if (code == '\n') {
            commitTyped();
            // Enter commits the word and tries the editor's default action first; only when no
            // action is performed is a newline typed.
            if (!sendDefaultEditorAction(true)) {
                mConnection.commitText("\n", 1);
            }
        } else if (code >= ' ') {
            commitTyped();
            // Character.toChars turns a code point above U+FFFF into its surrogate pair, so it is
            // committed whole.
            mConnection.commitText(new String(Character.toChars(code)), 1);
        }
    }

    /** No suggestions for the typed word: the sticker search popup goes away. */
    public void setNeutralSuggestionStrip() {
        if (mSearchStickerView != null) {
            mSearchStickerView.close();
        }
    }

    /**
     * A no-op without a word. Otherwise the composing text is committed as final text, then the
     * word is cleared and the popup closed; the commit must come before the reset because it reads
     * the typed word.
     */
    private void commitTyped() {
        if (mWordComposer.isComposingWord()) {
            mConnection.commitText(mWordComposer.getTypedWord(), 1);
            mWordComposer.resetAndUpdateState();
            setNeutralSuggestionStrip();
        }
    }

    private void updateStickerSearch() {
        String word = mWordComposer.getTypedWord();
        // An empty word skips the search and is treated like no results.
        List<SearchSticker> stickers = word.isEmpty() ? null : StickerSearchManager.getInstance().search(this, word);
        if (stickers == null || stickers.isEmpty()) {
            setNeutralSuggestionStrip();
            return;
        }
        // The popup is shown anchored to the input view at offset 0,0 with the live connection and
        // composer, and it is refreshed on every added or deleted letter.
        mSearchStickerView.setSearchWords(word);
        mSearchStickerView.show(mInputView, 0, 0, stickers, this, mConnection, mWordComposer);
    }

    private void showPanel(int code) {
        // Any panel switch leaves GIF search first, so the search view and keyboard are back in
        // their normal state.
        if (KiwiApplication.isInSearchMode) {
            leaveGifSearch();
        }
        // One of three states: letters hides the whole panel area, while kaomoji or stickers show
        // the area with only that child visible.
        mPanelArea.setVisibility(code == CODE_LETTERS ? View.GONE : View.VISIBLE);
        mKaomojiPager.setVisibility(code == CODE_KAOMOJI ? View.VISIBLE : View.GONE);
        mStickerPanel.setVisibility(code == CODE_STICKERS ? View.VISIBLE : View.GONE);
        if (code == CODE_STICKERS) {
            // The adapter is rebuilt each time the sticker panel opens, so personal stickers and
            // packs added since then are listed; this rereads the sticker folders every time.
            mStickerPanel.setAdapter(new StickerFavoriteRecyclerAdapter(this, createStickerFavors(), this,
                    mPalette.contentColor));
        }
    }

    private void enterGifSearch() {
        // Resetting to letters also leaves any earlier search. The word is committed before the
        // flag is set because from then on keys go to the search box, and the composing text would
        // otherwise stay behind in the editor.
        showPanel(CODE_LETTERS);
        commitTyped();
        KiwiApplication.isInSearchMode = true;
        // Stores the current field's EditorInfo with the search view before focus moves to its
        // search box.
        mGifView.saveEditorInfo(getCurrentInputEditorInfo());
        mGifView.setInputService(this);
        // A view's height is 0 before its first layout, so the keyboard's computed height backs it
        // up: a view height of 0 and a keyboard height of 700 give 700.
        mGifView.setBodyHeight(Math.max(mKeyboardView.getHeight(), mKeyboard.getHeight()));
        mGifView.setVisibility(View.VISIBLE);
        mGifView.requestSearchFocus();
    }

    private void leaveGifSearch() {
        mGifView.switchPanel();
        mKeyboardView.setVisibility(View.VISIBLE);
    }

    /** Personal stickers (or the add prompt), then each downloaded pack under its title. */
    private List<StickerFavor> createStickerFavors() {
        // Row order, e.g. with three personal files and one pack of two stickers: title, three
        // stickers, add button, pack title, two stickers. A missing or empty personal folder gives
        // the add prompt instead; listFiles returns null for a missing one.
        List<StickerFavor> favors = new ArrayList<>();
        favors.add(new StickerFavor(0, null, getString(R.string.personal_sticker_title), 1));
        String directory = StickerUtil.getStickerDirectory(this);
        File[] personal = new File(directory + "/personal").listFiles();
        if (personal != null && personal.length > 0) {
            // Sorted by path so the personal stickers keep a stable order, since listFiles
            // guarantees none.
            Arrays.sort(personal);
            for (File file : personal) {
                favors.add(new StickerFavor(0, file.getName(), "file:///" + file.getAbsolutePath(), 0));
            }
            favors.add(new StickerFavor(0, null, null, 3));
        } else {
            favors.add(new StickerFavor(0, null, null, 2));
        }
        for (StickerPack pack : StickerUtil.getDownloadedStickerPacks(this)) {
            // Title rows carry the pack name in path as well, as the title text.
            favors.add(new StickerFavor(pack.getId(), pack.getName(), pack.getName(), 1));
            for (Sticker sticker : pack.getStickers()) {
                // A downloaded sticker lives at <directory>/<pack id>/<sticker id><suffix of its
                // URL>; when that file is missing, the remote full URL is used instead.
                File file = new File(directory + "/" + pack.getId() + "/" + sticker.getId()
                        + StickerUtil.getSuffix(sticker.getFullUrl()));
                favors.add(new StickerFavor(sticker.getId(), sticker.getName(),
                        file.exists() ? file.getAbsolutePath() : sticker.getFullUrl(), 0));
            }
        }
        return favors;
    }

    /** The enabled theme's panel palette, falling back per colour to the built-in theme's. */
    private static SettingPalettesViewParam createSettingPalettesViewParam(Context context) {
        // Both themes come from the one shared factory, whose enabled theme is already the
        // built-in one when none is set or its package is gone.
        KeyboardThemeAddOn addOn = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        KeyboardThemeAddOn fallbackTheme = KiwiApplication.getKeyboardThemeFactory(context).getFallbackTheme();
        SettingPalettesViewParam param = new SettingPalettesViewParam();
        // These two always come from the app's own colours, whatever theme is enabled.
        param.darkNormalBackgroundColor = context.getResources().getColor(R.color.default_dark_setting_background_color);
        param.lightNormalBackgroundColor = context.getResources().getColor(R.color.default_light_setting_background_color);
        if (addOn.getSettingPaletteViewResId() != 0) {
            int[] styleable = R.styleable.SettingPalettesView;
            TypedArray remote = addOn.getPackageContext().obtainStyledAttributes(addOn.getSettingPaletteViewResId(),
                    addOn.getResourceMapping().getRemoteStyleableArrayFromLocal(styleable));
            TypedArray local = fallbackTheme.getPackageContext().obtainStyledAttributes(
                    fallbackTheme.getSettingPaletteViewResId(), styleable);
            param.backgroundColor = ThemeTypedArrayUtils.getColor(remote, local, R.styleable.SettingPalettesView_spvBackgroundColor, 0);
            param.contentColor = ThemeTypedArrayUtils.getColor(remote, local, R.styleable.SettingPalettesView_spvContentColor, 0);
            // Both TypedArrays are recycled once read, as the framework requires.
            remote.recycle();
            local.recycle();
        } else {
            // A theme without a palette style gets a light translucent background and black
            // content.
            param.backgroundColor = context.getResources().getColor(R.color.light_translucent_setting_background_color);
            param.contentColor = context.getResources().getColor(android.R.color.black);
        }
        // Keeps the content RGB and swaps the alpha: black 0xFF000000 gives disabled 0x7F000000
        // and pressed 0x80000000, about half opacity each.
        param.contentDisabledColor = (param.contentColor & 0x00ffffff) | 0x7f000000;
        param.contentPressedColor = (param.contentColor & 0x00ffffff) | 0x80000000;
        return param;
    }
}
