/*
 * Shows the theme store. On view creation it fetches the list on a background pool, posts the JSON
 * back to the main thread, and turns banners and categories into ThemeCategory rows for a
 * two-column grid. Taps on a card come back through onItemClick, and the preview dialog's button
 * comes back through onClicked, which either applies an installed theme or opens the store page
 * for it. mThemeAdapter is shared with onResume, which has the adapter drop ad rows once the user
 * is subscribed.
 */
package com.lorvidor.android.keyboard.ui.theme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.DownloadButtonListener;
import com.lorvidor.android.keyboard.listener.OnItemClickListener;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The themes tab: loads the theme list from the server into a two-column ThemeAdapter. A theme
 * opens its preview, where an installed theme can be applied and a missing one downloaded.
 */
public class ThemeStoreFragment extends BaseFragment implements OnItemClickListener, DownloadButtonListener {
    private RecyclerView mRecyclerView;
    private View mLoadingView;
    /**
     * Null until the first successful load; onResume checks it, so a resume before the list
     * arrives does nothing.
     */
    private ThemeAdapter mThemeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_store, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.theme_recycler_view);
        mLoadingView = view.findViewById(R.id.theme_loading);
        loadThemes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad rows are only added when rows are built for a non-subscriber, so this covers a
        // subscription that became active while the list was already shown.
        if (mThemeAdapter != null && PurchaseUtil.isSubscribed(getContext())) {
            mThemeAdapter.removeAdsForVip();
        }
    }

    private void loadThemes() {
        // The worker and the posted callback hold only the application context and the handler,
        // not the fragment's activity, while the request runs.
        Context context = getContext().getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        ThreadManager.getInstance().getShortPool().execute(() -> {
            JSONObject json = HttpRequestUtils.getThemes(context);
            // Parsing and view work happen on the main thread; only the blocking network call runs
            // on the pool thread.
            handler.post(() -> showThemes(json));
        });
    }

    private void showThemes(JSONObject json) {
        // The response can arrive after the fragment is detached or its view destroyed; touching
        // mLoadingView or mRecyclerView then would act on stale or missing views.
        if (!isAdded() || getView() == null) {
            return;
        }
        // The spinner is hidden on failure too, so a null json leaves an empty screen with no
        // retry.
        mLoadingView.setVisibility(View.GONE);
        if (json == null) {
            return;
        }
        // list_id becomes 0 when the JSON lacks it. A new adapter is made per load, and
        // Glide.with(this) ties its image loads to this fragment's lifecycle.
        ThemeAdapter adapter = new ThemeAdapter(getContext(), Glide.with(this), false, json.optLong("list_id"));
        adapter.setOnItemClickListener(this);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        // Theme cards fill one column, every other row spans both.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 4 ? 1 : 2;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        mThemeAdapter = adapter;

        // Banners go to the adapter separately rather than into rows, and only when the array
        // holds at least one theme.
        ArrayList<ThemeDataItemVo> banners = toThemes(json.optJSONArray("banners"));
        if (!banners.isEmpty()) {
            adapter.setBanner(new ThemeCategory(1, null, null, null, banners));
        }
        // Example: categories [newest with 3 themes, another with 2] for a non-subscriber give
        // rows 2, 3 (holding three type-4 rows), 5, 2, 4, 4.
        ArrayList<ThemeCategory> rows = new ArrayList<>();
        JSONArray categories = json.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            rows.add(new ThemeCategory(2, category.optString("name"), null, null, null));
            ArrayList<ThemeCategory> cards = new ArrayList<>();
            for (ThemeDataItemVo vo : toThemes(category.optJSONArray("themes"))) {
                cards.add(new ThemeCategory(4, null, vo, null, null));
            }
            // A "newest" category becomes one full-width row wrapping its cards; any other type
            // puts its cards straight into the grid, two per line.
            if ("newest".equals(category.optString("type"))) {
                rows.add(new ThemeCategory(3, null, null, cards, null));
            } else {
                rows.addAll(cards);
            }
            // One ad row after the first category, for non-subscribers only.
            if (i == 0 && !PurchaseUtil.isSubscribed(getContext())) {
                rows.add(new ThemeCategory(5, null, null, null, null));
            }
        }
        // Rows are handed over in one call after the loop; an absent "categories" array gives an
        // empty list.
        adapter.setThemesList(rows);
    }

    /**
     * A null array gives an empty list; each element is parsed by ThemeDataItemVo.fromJson.
     */
    private static ArrayList<ThemeDataItemVo> toThemes(JSONArray array) {
        ArrayList<ThemeDataItemVo> themes = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            themes.add(ThemeDataItemVo.fromJson(array.optJSONObject(i)));
        }
        return themes;
    }

    @Override
    public void onItemClick(View view, int position, ThemeDataItemVo themeDataItemVo, boolean isDownload) {
        if (isDownload) {
            // The card's download icon goes straight to the store page.
            onClicked(themeDataItemVo.getPackage_name(), false);
        } else {
            // The fragment is passed as the dialog's DownloadButtonListener, so the dialog's
            // button lands in onClicked with the theme's package name.
            DialogUtils.showDialog(getActivity(), new String[]{themeDataItemVo.getPreview_image()}, themeDataItemVo.getPackage_name(), this);
        }
    }

    @Override
    public void onClicked(String packageName, boolean installed) {
        // installed true makes the package the enabled add-on of the keyboard theme factory;
        // otherwise a market: URI opens the package's page in the installed app store.
        if (installed) {
            KiwiApplication.getKeyboardThemeFactory(getContext()).setEnabledAddOn(packageName);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
    }
}
