/*
 * Builds the stickers tab list in stages. When the view is created, a pool thread fetches the
 * server's packs and posts them to the main thread. There they become pack rows, followed by the
 * designer banner row. Only after that list is set, and only for users without a subscription, is
 * a native ad requested and placed as an ad row. onResume binds all rows again and removes the ads
 * once a subscription exists. Taps open the pack detail page with source code 1.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;
import com.lorvidor.android.keyboard.view.WrapContentLinearLayoutManager;

import java.util.List;

/**
 * The stickers tab: the server's packs, the designer banner and, for non-subscribers, a native ad row.
 */
public class StickerHomeFragment extends BaseFragment {

    private static final String TAG = "StickerHomeFragment";
    /**
     * The row index for the ad. It is clamped to the item count, so a list with fewer rows gets
     * the ad at its end; e.g. one row gives index 1.
     */
    private static final int AD_POSITION = 2;

    private StickerHomeAdapter mAdapter;
    /**
     * Bound to the main looper, so results posted from the pool thread reach the views on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RequestManager glide = Glide.with(this);
        RecyclerView recyclerView = view.findViewById(R.id.sticker_home_recycler);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Source code 1 marks the main list, which makes the detail grid load resized thumbnails.
        mAdapter = new StickerHomeAdapter(getContext(), glide, (v, position, data, from) ->
                StickerDetailActivity.startStickerDetailActivity(getContext(), data.getStickerPack(), from), 1);
        // a locked pack is bought or unlocked on its detail page
        mAdapter.setGetButtonClickListener((stickerPack, downloadState, position) -> {
            if (downloadState == 3) {
                StickerDetailActivity.startStickerDetailActivity(getContext(), stickerPack, 1);
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new PauseOnFling(glide));
        loadStickerPacks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // a pack may have been added or deleted on its detail page
        mAdapter.notifyDataSetChanged();
        // Checked on each resume, so a subscription that began while the tab was away also drops
        // an ad row already shown.
        if (PurchaseUtil.isSubscribed(getContext())) {
            mAdapter.removeAds();
        }
    }

    private void loadStickerPacks() {
        // The application context is captured because the fragment may be detached before the
        // fetch returns, when getContext would give null.
        Context context = getContext().getApplicationContext();
        ThreadManager.getInstance().getShortPool().execute(() -> {
            List<StickerPack> packs = HttpRequestUtils.getStickerPacks(context);
            mHandler.post(() -> showStickerPacks(packs));
        });
    }

    private void showStickerPacks(List<StickerPack> packs) {
        // getView is null once the view has been destroyed, so a late result is dropped instead of
        // reaching the adapter; a null list is dropped as well.
        if (packs == null || getView() == null) {
            return;
        }
        List<StickerPackData> list = StickerPackData.packRows(packs);
        // The banner row always goes last, after every pack row.
        list.add(mAdapter.getDesignerStickerPackData());
        mAdapter.setStickerList(list);
        // The ad is requested only after the pack list is set, so the position clamp sees the real
        // row count.
        if (!PurchaseUtil.isSubscribed(getContext())) {
            loadAd();
        }
    }

    private void loadAd() {
        Context context = getContext().getApplicationContext();
        AdLoader adLoader = new AdLoader.Builder(context, getString(R.string.admob_theme_feed_id))
                .forAppInstallAd(ad -> {
                    mAdapter.setAppInstallAd(ad);
                    // Both ad kinds are inserted the same way: the callback stores its ad, then
                    // places the ad row.
                    mAdapter.setAdStickerPackData(Math.min(AD_POSITION, mAdapter.getItemCount()));
                })
                .forContentAd(ad -> {
                    mAdapter.setAppContentAd(ad);
                    mAdapter.setAdStickerPackData(Math.min(AD_POSITION, mAdapter.getItemCount()));
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.e(TAG, "sticker list ad failed: " + errorCode);
                    }
                })
                .build();
        Bundle extras = new Bundle();
        // Setting npa to "1" asks AdMob for a non-personalized ad when personalization is not
        // allowed.
        if (!AnalysisHelper.shouldPersonalized(context)) {
            extras.putString("npa", "1");
        }
        adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }
}
