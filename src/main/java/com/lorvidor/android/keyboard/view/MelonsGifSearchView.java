/*
 * Runs a GIF search panel inside the input method. The query field lives in the IME, so keyboard
 * typing reaches it through inputCodePoint and deleteText rather than normal input. searchGif
 * sends the query to Giphy and fills a two-column grid, whose adapter receives the LatinIME and
 * the saved EditorInfo. Theme colors are computed in init before the layout is inflated, then
 * applied to the views. setInputService and saveEditorInfo must be called before the click
 * handlers or searchGif run, since those use mLatinIME and mEditorInfo.
 */
package com.lorvidor.android.keyboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.GPHApi;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.GiphyClients;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.quicktext.gif.GifHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.gif.GifRecyclerAdapter;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;
import com.lorvidor.android.keyboard.utils.Utils;

public class MelonsGifSearchView extends LinearLayout {

    private EditText mSearchText;
    /**
     * Host editor's info, set by saveEditorInfo. Closing search restarts the input view with it,
     * and every new result adapter receives it.
     */
    private EditorInfo mEditorInfo;
    private View mResultBody;
    private AppCompatImageView mClearButton;

    /**
     * Built on the default shared preferences and handed to each new result adapter.
     */
    private GifHistoryRecords gifHistoryRecords;
    private LatinIME mLatinIME;
    private SettingPalettesViewParam mSettingPalettesViewParam;
    /**
     * Created lazily on the first request and reused for every later search.
     */
    private GPHApi client;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout retryLayout;
    private Button mBtRetry;
    private LinearLayout mSearchView;

    public MelonsGifSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public MelonsGifSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init must run before the views are styled below, since it fills
        // mSettingPalettesViewParam.
        init(context);

        inflate(context, R.layout.gif_search_view, this);

        mSearchText = findViewById(R.id.gif_search);
        AppCompatImageView searchBackView = findViewById(R.id.iv_search_back);
        mClearButton = findViewById(R.id.iv_search_clear);
        mResultBody = findViewById(R.id.search_body);
        View mBg = findViewById(R.id.view_mask);
        recyclerView = findViewById(R.id.flow_recycler_view);
        progressBar = findViewById(R.id.loading_progress);
        mBtRetry = findViewById(R.id.retry);
        retryLayout = findViewById(R.id.ll_failed);
        mSearchView = findViewById(R.id.ll_search);
        TextView hintText = findViewById(R.id.tv_hint);

        hintText.setTextColor(mSettingPalettesViewParam.contentColor);
        mResultBody.setBackgroundColor(mSettingPalettesViewParam.backgroundColor);
        mSearchView.setBackgroundColor(mSettingPalettesViewParam.backgroundColor);

        // Icons use the content color normally and the half-transparent disabled color when
        // disabled.
        ColorStateList iconTintList = Utils.createColorStateList(mSettingPalettesViewParam.contentColor,
                mSettingPalettesViewParam.contentDisabledColor);
        searchBackView.setSupportImageTintList(iconTintList);
        mClearButton.setSupportImageTintList(iconTintList);
        mSearchText.setTextColor(mSettingPalettesViewParam.contentColor);

        // The mask outside the panel and the back arrow close search the same way. Each leaves
        // search mode, sends code -14 to the IME, hides this view, clears the query and restarts
        // the input view with the saved editor info.
        mBg.setOnClickListener((v) -> {
            KiwiApplication.isInSearchMode = false;
            mLatinIME.onCodeInput(-14, -1, -1, false);
            setVisibility(View.GONE);
            mSearchText.setText("");
            mLatinIME.onStartInputView(mEditorInfo, false);
        });

        searchBackView.setOnClickListener((v) -> {
            KiwiApplication.isInSearchMode = false;
            mLatinIME.onCodeInput(-14, -1, -1, false);
            setVisibility(View.GONE);
            mSearchText.setText("");
            mLatinIME.onStartInputView(mEditorInfo, false);
        });

        // Tapping the field, or clearing it below, sends code -24 to the IME.
        mSearchText.setOnClickListener((v) -> {
            mLatinIME.onCodeInput(-24, -1, -1, false);
        });

        mClearButton.setOnClickListener((v) -> {
            mSearchText.setText("");
            mLatinIME.onCodeInput(-24, -1, -1, false);
        });

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text.
                if (TextUtils.isEmpty(s)) {
                    mClearButton.setVisibility(GONE);
                } else {
                    mClearButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        gifHistoryRecords = new GifHistoryRecords(sharedPref);
    }

    /**
     * Theme colors come from the enabled theme's palette attributes, falling back to the fallback
     * theme per attribute: background and content. Themes without a palette view use fixed
     * translucent-light and black colors.
     */
    private void init(Context context) {
        final KeyboardThemeAddOn addOn = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        final KeyboardThemeAddOn fallbackTheme = KiwiApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();
        // A palette view resource ID of 0 means the theme has none, so the fixed colors in the
        // else branch are used.
        final boolean hasSettingPaletteView = (addOn.getSettingPaletteViewResId() != 0);
        mSettingPalettesViewParam = new SettingPalettesViewParam();
        mSettingPalettesViewParam.darkNormalBackgroundColor =
                context.getResources().getColor(R.color.default_dark_setting_background_color);
        mSettingPalettesViewParam.lightNormalBackgroundColor =
                context.getResources().getColor(R.color.default_light_setting_background_color);

        if (hasSettingPaletteView) {
            // Remote attribute IDs are resolved through the theme's resource mapping.
            // ThemeTypedArrayUtils reads each color from spvRemote or spvLocal with 0 as the last
            // default, and both arrays are recycled after both colors are read.
            final int[] localStyleableArray = addOn.getResourceMapping().getRemoteStyleableArrayFromLocal(
                    com.android.inputmethod.latin.R.styleable.SettingPalettesView);
            final TypedArray spvRemote = addOn.getPackageContext().obtainStyledAttributes(
                    addOn.getSettingPaletteViewResId(), localStyleableArray);
            final TypedArray spvLocal = fallbackTheme.getPackageContext().obtainStyledAttributes(
                    fallbackTheme.getSettingPaletteViewResId(), com.android.inputmethod.latin.R.styleable.SettingPalettesView);
            mSettingPalettesViewParam.backgroundColor = ThemeTypedArrayUtils.getColor(spvRemote, spvLocal,
                    com.android.inputmethod.latin.R.styleable.SettingPalettesView_spvBackgroundColor, 0);
            mSettingPalettesViewParam.contentColor = ThemeTypedArrayUtils.getColor(spvRemote, spvLocal,
                    com.android.inputmethod.latin.R.styleable.SettingPalettesView_spvContentColor, 0);
            spvRemote.recycle();
            spvLocal.recycle();
        } else {
            mSettingPalettesViewParam.backgroundColor = context.getResources().getColor(
                    R.color.light_translucent_setting_background_color);
            mSettingPalettesViewParam.contentColor = context.getResources().getColor(android.R.color.black);
        }
        // Derived colors keep the content color's RGB and replace its alpha: content 0xFF202020
        // gives disabled 0x7F202020 and pressed 0x80202020.
        mSettingPalettesViewParam.contentDisabledColor = (mSettingPalettesViewParam.contentColor & 0x00ffffff)
                | 0x7f000000;
        mSettingPalettesViewParam.contentPressedColor = (mSettingPalettesViewParam.contentColor & 0x00ffffff)
                | 0x80000000;
    }

    public void setInputService(LatinIME service) {
        mLatinIME = service;
    }

    /**
     * The field is made focusable before focus is requested, so the request can succeed even if
     * the layout starts it unfocusable.
     */
    public void requestSearchFocus() {
        mSearchText.setFocusable(true);
        mSearchText.setFocusableInTouchMode(true);
        mSearchText.requestFocus();
    }

    /**
     * Sets the result area's height but leaves it INVISIBLE, which reserves the space until
     * searchGif shows it.
     */
    public void setBodyHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mResultBody.getLayoutParams();
        layoutParams.height = height;
        mResultBody.setLayoutParams(layoutParams);
        mResultBody.setVisibility(View.INVISIBLE);
    }

    /**
     * Inserts a keyboard code point at the caret, or replaces the selected range with it.
     * Character.toChars yields two chars for code points above U+FFFF, such as many emoji.
     */
    public void inputCodePoint(int codePoint) {
        final String codePointString = new String(Character.toChars(codePoint));
        final int start = mSearchText.getSelectionStart();
        final int end = mSearchText.getSelectionEnd();
        final Editable editable = mSearchText.getText();
        if (start == end) {
            editable.insert(start, codePointString);
        } else {
            editable.replace(start, end, codePointString);
        }
    }

    /**
     * Acts like backspace. With no selection it removes the one char before the caret and does
     * nothing at position 0; with a selection it removes the whole range.
     */
    public void deleteText() {
        final int start = mSearchText.getSelectionStart();
        final int end = mSearchText.getSelectionEnd();
        final Editable editable = mSearchText.getText();
        if (start == end) {
            if (start > 0) {
                editable.delete(start - 1, start);
            }
        } else {
            editable.replace(start, end, "");
        }
    }

    /**
     * An empty query does nothing. Otherwise the body is shown and the retry button is rebound to
     * this query. The search then runs, and an event records the query and the host app's package
     * name (null when no editor is active).
     */
    public void searchGif() {
        String searchText = mSearchText.getText().toString();
        if (!TextUtils.isEmpty(searchText)) {
            mResultBody.setVisibility(View.VISIBLE);

            mBtRetry.setOnClickListener((v) -> {
                requestData(searchText, recyclerView, progressBar, retryLayout);
            });

            requestData(searchText, recyclerView, progressBar, retryLayout);

            Bundle bundle = new Bundle();
            bundle.putString("name", searchText);
            EditorInfo editor = mLatinIME.getCurrentInputEditorInfo();
            if (editor != null) {
                bundle.putString("session", editor.packageName);
            } else {
                bundle.putString("session", null);
            }
            AnalysisHelper.onEvent(getContext(), "GifSearchKey", bundle);
        }
    }

    /**
     * Leaves search mode and resets the field without notifying the IME, unlike the back and mask
     * handlers.
     */
    public void switchPanel() {
        KiwiApplication.isInSearchMode = false;
        setVisibility(View.GONE);
        mSearchText.setText("");
    }

    public void saveEditorInfo(EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
    }

    public EditorInfo getEditorInfo() {
        return mEditorInfo;
    }

    /**
     * Only the progress bar is shown while loading; the callback then shows either the grid or the
     * retry layout.
     */
    private void requestData(String query, RecyclerView recyclerView, ProgressBar progressBar, LinearLayout retryLayout) {
        recyclerView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        retryLayout.setVisibility(GONE);
        RequestManager glideRequestManager = Glide.with(getContext());
        // One listener per view: the previous request's listener is dropped first.
        recyclerView.clearOnScrollListeners();
        // PauseOnFling gets the same Glide manager the adapter uses for loading images.
        recyclerView.addOnScrollListener(new PauseOnFling(glideRequestManager));
        // A fresh two-column vertical staggered layout manager is set on every request.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        if (client == null) {
            client = GiphyClients.create(getContext().getString(R.string.giphy_api_key), Uri.parse(HttpRequestUtils.getServerUrl(getContext())));
        }

        // Asks for up to 60 GIF results, with the remaining parameters passed as null. A null
        // result or null data shows the retry layout; otherwise a new adapter replaces the
        // previous one.
        client.search(query, MediaType.gif, 60, null, null, null,
                (result, e) -> {
                    if (result == null) {
                        retryLayout.setVisibility(VISIBLE);
                        progressBar.setVisibility(GONE);
                    } else {
                        if (result.getData() != null) {
                            Logger.e("sss", "result size = " + result.getData().size());
                            recyclerView.setVisibility(VISIBLE);
                            retryLayout.setVisibility(GONE);
                            progressBar.setVisibility(GONE);
                            recyclerView.setAdapter(new GifRecyclerAdapter(getContext(), result.getData(),
                                    mLatinIME, getEditorInfo(), gifHistoryRecords, mSettingPalettesViewParam, glideRequestManager));
                        } else {
                            retryLayout.setVisibility(VISIBLE);
                            progressBar.setVisibility(GONE);
                        }
                    }
                }).isDone();
    }
}
