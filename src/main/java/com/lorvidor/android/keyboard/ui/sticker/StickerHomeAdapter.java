/*
 * Feeds a RecyclerView of sticker packs mixed with ad and designer rows, and picks each row's
 * layout from the type code in its StickerPackData: 1 for an ad, 2 for the designer banner, 3 for
 * a sticker pack. Callers fill the list with setStickerList, which diffs against the current
 * contents, or with setStickerListLast for appended pages. They then splice in an ad row with
 * setAdStickerPackData and supply the ad objects through the three ad setters. Binding a pack row
 * reads its download state and liked flag from StickerUtil, loads up to four preview stickers
 * through the shared Glide RequestManager, and wires taps to the download, like and open handlers.
 * Download and like taps update the row at once, then settle it through a delayed main-thread task
 * or the end of the like animation, and both check the holder's current adapter position first.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.OnStickerItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.NetworkUtil;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerReportUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.AdView;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also implements View.OnClickListener, but its onClick body is empty; row taps are handled by
 * listeners set in onBindViewHolder.
 */
public class StickerHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Holder for type-1 rows. Binding hands the stored native ad to this AdView, and leaves the
     * AdView untouched when no ad has been set.
     */
    public static class StickerAdViewHolder extends RecyclerView.ViewHolder {

        AdView adView;

        View root;

        public StickerAdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.melons_ad_view);
            root = itemView.findViewById(R.id.ll_container);
        }
    }

    /**
     * Holder for type-3 sticker pack rows. It caches every view the bind step touches, so
     * findViewById runs once per inflated row.
     */
    public static class NewStickerViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView downloadIcon;
        TextView downloadSize;
        TextView likeSize;

        TextView stickerName;

        RoundedImageView stickerIcon;
        ImageView likeIcon;

        View stickerGetBt;

        TextView doanloadState;
        ProgressBar downloadProgressBar;

        View stickerDetailVew;

        LottieAnimationView likeItemAnimationView;
        View stickerGetGroup ;

        ImageView imageView01;
        ImageView imageView02;
        ImageView imageView03;
        ImageView imageView04;
        SmileyLoadingView loadingView01;
        SmileyLoadingView loadingView02;
        SmileyLoadingView loadingView03;
        SmileyLoadingView loadingView04;
        List<ImageView> imageViews = new ArrayList<>();
        List<SmileyLoadingView>loadingViews = new ArrayList<>();

        NewStickerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            downloadIcon = itemView.findViewById(R.id.icon);
            downloadSize = itemView.findViewById(R.id.download_size);
            likeSize = itemView.findViewById(R.id.like_size);
            stickerName = itemView.findViewById(R.id.sticker_name);
            stickerIcon = itemView.findViewById(R.id.sticker_icon);
            likeIcon = itemView.findViewById(R.id.icon2);
            stickerGetBt = itemView.findViewById(R.id.sticker_get_bt);
            doanloadState =  itemView.findViewById(R.id.doanload_state);
            downloadProgressBar =itemView.findViewById(R.id.progress);
            stickerDetailVew = itemView.findViewById(R.id.sticker_detail_view);
            likeItemAnimationView = itemView.findViewById(R.id.like_item_animation_view);
            stickerGetGroup = itemView.findViewById(R.id.sticker_get_group);

            imageView01 = itemView.findViewById(R.id.detail_image01);
            imageView02 = itemView.findViewById(R.id.detail_image02);
            imageView03 = itemView.findViewById(R.id.detail_image03);
            imageView04 = itemView.findViewById(R.id.detail_image04);

            loadingView01 = itemView.findViewById(R.id.load_view01);
            loadingView02 = itemView.findViewById(R.id.load_view02);
            loadingView03 = itemView.findViewById(R.id.load_view03);
            loadingView04 = itemView.findViewById(R.id.load_view04);

            // Order matters here. Index i of imageViews must be the slot over index i of
            // loadingViews, because loadImage shows and hides both by the same index.
            imageViews.add(imageView01);
            imageViews.add(imageView02);
            imageViews.add(imageView03);
            imageViews.add(imageView04);

            loadingViews.add(loadingView01);
            loadingViews.add(loadingView02);
            loadingViews.add(loadingView03);
            loadingViews.add(loadingView04);
        }
    }

    /**
     * Holder for type-2 rows: a background image and a clickable root.
     */
    public static class StickerDesignerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View root;

        public StickerDesignerViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            imageView = itemView.findViewById(R.id.bg);
        }
    }

    /**
     * Receives taps on a row's download controls, with the download state read again at tap time
     * and the position captured at bind time.
     */
    public interface OnAdapterClickListener {

        void onButtonClick(StickerPack stickerPack, int downloadState, int position);
    }

    private Context context;
    private LayoutInflater inflater;
    private RequestManager glide;
    /**
     * Backing list for every row, with a type code per entry. Sticker pack rows hold a
     * StickerPack, while ad and designer rows hold a null pack. setStickerList, setStickerListLast
     * and the ad setters lock on this list.
     */
    private final ArrayList<StickerPackData> mStickerPackList = new ArrayList<>();

    private NativeContentAd mAppContentAd; // admob 装app content
    private NativeAppInstallAd mAppInstallAd;  // admob 装app install
    private NativeAd mNativeAd; // facebook ad

    private OnStickerItemClickListener onItemClickListener;

    /**
     * Bound to the main looper, so the delayed download completion in stickerStateButtonClick
     * touches views on the UI thread.
     */
    private Handler mHandler;
    /**
     * Source label. When it is 1, like taps are reported as "main"; any other value reports them
     * as "designer". It is also passed on with item clicks.
     */
    private int from = 0;

    private OnAdapterClickListener mOnAdapterClickListener;

    /**
     * Keeps the application context for strings, colors and drawables, but builds the inflater
     * from the context passed in, so inflated rows use that context's theme.
     */
    StickerHomeAdapter(Context context, RequestManager glide, OnStickerItemClickListener onItemClickListener, int from) {
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.glide = glide;
        this.onItemClickListener = onItemClickListener;
        mHandler = new Handler(Looper.getMainLooper());
        this.from = from;
    }

    public void setGetButtonClickListener(OnAdapterClickListener listener) {
        this.mOnAdapterClickListener = listener;
    }

    /**
     * Returns the live backing list, not a copy; changes made through it are not announced to the
     * RecyclerView.
     */
    public List<StickerPackData> getStickerData() {
        return mStickerPackList;
    }

    /**
     * Rebinds one row. -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns for a
     * holder that is no longer bound, so such calls are ignored.
     */
    public void updateState(int position) {
        if(position != -1 ){

            notifyItemChanged(position);

        }
    }

    /**
     * Maps the type code from getItemViewType to a layout and holder; any code other than 1, 2 or
     * 3 returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.item_sticker_home_ad, parent, false);
                return new StickerAdViewHolder(view);
            }
            case 2: {
                View view = inflater.inflate(R.layout.item_sticker_home_designer, parent, false);
                return new StickerDesignerViewHolder(view);
            }
            case 3: {
                View view = inflater.inflate(R.layout.item_new_sticker_home, parent, false);
                return new NewStickerViewHolder(view);
            }
        }
        return null;
    }

    /**
     * Dispatches on the holder's class rather than on the view type.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof StickerAdViewHolder) {
            StickerAdViewHolder adHolder = (StickerAdViewHolder)holder;
            // Ad sources are tried in a fixed order: Facebook, then app install, then app content,
            // and the first non-null one is shown. With none set, the AdView keeps whatever a
            // previous bind gave it.
            if(mNativeAd != null){

                adHolder.adView.setFacebookAd(mNativeAd);
                return;

            }

            if (mAppInstallAd != null) {

                adHolder.adView.setAppInstallAd(mAppInstallAd);
                return;

            }

            if (mAppContentAd != null) {

                adHolder.adView.setAppContentAd(mAppContentAd);
                return;

            }

        } else if (holder instanceof StickerDesignerViewHolder) {

            StickerDesignerViewHolder designerHolder = (StickerDesignerViewHolder)holder;
            // The background URL is fetched from remote config on every bind. A tap opens a
            // designer email share and logs an analytics event.
            String remoteString = RemoteConfigHelper.getRemoteConfigStr("designer_delivery_bg");
            glide.load(remoteString).into(designerHolder.imageView);
            designerHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ShareUtil.shareStickerDesignerEmail(context);
                    AnalysisHelper.onEvent(context, "StickerListDesignerClick");

                }
            });


        } else if (holder instanceof NewStickerViewHolder) {

            final NewStickerViewHolder stickerHolder = (NewStickerViewHolder)holder;
            StickerPack stickerPack = mStickerPackList.get(position).getStickerPack();

            // A pack with no stickers stops the binding here, before any text, image or listener
            // is set.
            if(Utils.listIsEmpty(stickerPack.getStickers())){

                return;

            }

            glide.load(stickerPack.getIconUrl()).into(stickerHolder.stickerIcon);
            stickerHolder.downloadSize.setText(String.valueOf(stickerPack.getDownloads()));

            loadImage(stickerPack,stickerHolder.imageViews,stickerHolder.loadingViews);

            stickerHolder.rootView.setOnClickListener(v ->{

                // The holder's current position: a diff update can move the row without a rebind.
                int currentPosition = stickerHolder.getAdapterPosition();
                if(onItemClickListener != null && currentPosition != RecyclerView.NO_POSITION){

                    onItemClickListener.onItemClick(v,currentPosition,mStickerPackList.get(currentPosition),from);

                }

            });

            // Read once per bind to choose the button look. The click handlers receive this value,
            // but stickerStateButtonClick reads the state again at tap time.
            int downloadStateCode = StickerUtil.checkStickerDownloadState(stickerPack);

            stickerHolder.stickerName.setText(stickerPack.getName());
            // Four views go to the same download handler: the get button, its group, the download
            // count and the download icon. Each passes the position captured at this bind.
            stickerHolder.stickerGetBt.setOnClickListener(v ->{

                stickerStateButtonClick(stickerHolder,stickerPack,downloadStateCode,position);

            });

            stickerHolder.stickerGetGroup.setOnClickListener(v -> {

                stickerStateButtonClick(stickerHolder,stickerPack,downloadStateCode,position);

            });

            // Codes 1, 2 and 3 get the add or get button, 0 gets the added look and 4 gets the
            // progress bar. Any other code leaves the look the holder already had.
            if(downloadStateCode == 2 ||
                    downloadStateCode == 1 ||
                    downloadStateCode == 3){

                setNoDownloadState(stickerHolder);

            }else if (downloadStateCode == 0) {

                setDownloadedState(stickerHolder);

            } else if (downloadStateCode == 4){

                setDownloadingState(stickerHolder);

            }

            // The liked flag is stored locally by pack id. While it is set, the row shows the
            // stored like count plus one.
            boolean isStickerLiked = StickerUtil.getStickerLiked(stickerPack.getId());
            if (isStickerLiked) {
                userLike(stickerHolder,stickerPack);
            } else {
                userUnLike(stickerHolder,stickerPack);
            }

            // Both the like icon and the like count start a like.
            stickerHolder.likeIcon.setOnClickListener(v -> {

                listLikeClick(stickerHolder,stickerPack);

            });

            stickerHolder.likeSize.setOnClickListener(v -> {
                listLikeClick(stickerHolder,stickerPack);
            });

            stickerHolder.downloadSize.setOnClickListener(v ->{
                stickerStateButtonClick(stickerHolder,stickerPack,downloadStateCode,position);
            });

            stickerHolder.downloadIcon.setOnClickListener(v ->{
                stickerStateButtonClick(stickerHolder,stickerPack,downloadStateCode,position);
            });

        }

    }

    /**
     * Draws the not-liked look with the pack's like count exactly as stored.
     */
    private void userUnLike(NewStickerViewHolder holder,StickerPack stickerPack) {

        int unLikeColor = KiwiApplication.getContext().getResources().getColor(R.color.index_tab_unselect_color);
        Drawable unLikeDrawable = KiwiApplication.getContext().getResources().getDrawable(R.drawable.sticker_like_normal);
        holder.likeSize.setText(String.valueOf(stickerPack.getLikes()));
        holder.likeIcon.setImageDrawable(unLikeDrawable);
        holder.likeSize.setTextColor(unLikeColor);

    }

    /**
     * Draws the liked look with the count plus one, the same figure listLikeClick sets on a tap,
     * so the number stays put when the row is rebound after the animation. For example, a pack
     * with 41 likes shows 42 once liked.
     */
    private void userLike(NewStickerViewHolder holder,StickerPack stickerPack) {

        int likeColor = KiwiApplication.getContext().getResources().getColor(R.color.sticker_like_click_color);
        Drawable linkDrawable = KiwiApplication.getContext().getResources().getDrawable(R.drawable.sticker_like_selected);
        holder.likeSize.setText(String.valueOf(stickerPack.getLikes() + 1));
        holder.likeIcon.setImageDrawable(linkDrawable);
        holder.likeSize.setTextColor(likeColor);

    }

    /**
     * Hides the button group and shows the progress bar; the button text is left as it was.
     */
    private void setDownloadingState(final NewStickerViewHolder holder) {

        holder.stickerGetGroup.setVisibility(View.GONE);
        holder.downloadProgressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the button group with the added text, background and color, and hides the progress
     * bar.
     */
    private void setDownloadedState(final NewStickerViewHolder holder) {

        holder.doanloadState.setText(context.getString(R.string.sticker_added_text));
        holder.stickerGetGroup.setVisibility(View.VISIBLE);
        holder.downloadProgressBar.setVisibility(View.GONE);
        holder.stickerGetBt.setBackground(context.getResources().getDrawable(R.drawable.home_sticker_added));
        holder.doanloadState.setTextColor(context.getResources().getColor(R.color.sticker_added_color));

    }

    /**
     * Shows the button group in its not-yet-added look. The remote flag is read on every call to
     * choose between the add and get wording.
     */
    private void setNoDownloadState(final NewStickerViewHolder holder){

        /**
         * boolean ：true // add
         * boolean ：false  // get
         */
        boolean addOrGetTextFlag = RemoteConfigHelper.getRemoteConfigBool("sticker_add_text_flag");

        holder.stickerGetGroup.setVisibility(View.VISIBLE);
        holder.downloadProgressBar.setVisibility(View.GONE);

        if (addOrGetTextFlag) {
            holder.doanloadState.setText(context.getString(R.string.sticker_add_text));
        } else {
            holder.doanloadState.setText(context.getString(R.string.sticker_get_text));
        }

        holder.stickerGetBt.setBackground(context.getResources().getDrawable(R.drawable.home_sticker_get));
        holder.doanloadState.setTextColor(context.getResources().getColor(R.color.kiwi_refresh));

    }

    /**
     * Handles taps on a row's download controls. Codes 1 and 2 show progress and start caching the
     * pack; 2000 ms later the row shows its download count plus one and the added look. Every tap,
     * in any state, is then passed to the adapter click listener with the freshly read state and
     * the bound position.
     */
    private void stickerStateButtonClick( final NewStickerViewHolder holder,final StickerPack stickerPack,int stickerDownloadState,int position){

        int downState = StickerUtil.checkStickerDownloadState(stickerPack);

        if(downState == 2 || downState == 1){

            setDownloadingState(holder);

            // The switch to the added look below is timed by the fixed delay alone, not by this
            // call.
            StickerUtil.cacheStickerPack(KiwiApplication.getContext(), stickerPack, null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The holder may have been recycled for another row within the delay.
                    int currentPosition = holder.getAdapterPosition();
                    // Skips the update when the holder is unbound or now shows a pack with a
                    // different id.
                    if (currentPosition == RecyclerView.NO_POSITION
                            || mStickerPackList.get(currentPosition).getStickerPack().getId() != stickerPack.getId()) {
                        return;
                    }

                    // Only the displayed count rises by one; for example, a pack with 120
                    // downloads shows 121.
                    holder.downloadSize.setText(String.valueOf(stickerPack.getDownloads() + 1));

                    setDownloadedState(holder);

                }
            },2000);

        }

        if(mOnAdapterClickListener != null){
            mOnAdapterClickListener.onButtonClick(stickerPack,downState,position);
        }

    }

    /**
     * Likes a pack from the list. It needs the network and a pack not yet liked, then stores the
     * like, updates the count and icon at once, and plays the like animation.
     */
    private void listLikeClick(NewStickerViewHolder holder,
                               StickerPack stickerPack) {

        if(!NetworkUtil.isNetworkUp(KiwiApplication.getContext())){

            return;

        }

        // The stored flag is read at tap time, so a second tap made before the rebind at
        // animation end is ignored too.
        if(StickerUtil.getStickerLiked(stickerPack.getId())){

            return;

        }

        likeClick(stickerPack);

        int likeColor = KiwiApplication.getContext().getResources().getColor(R.color.sticker_like_click_color);
        Drawable linkDrawable = KiwiApplication.getContext().getResources().getDrawable(R.drawable.sticker_like_selected);

        holder.likeSize.setText(String.valueOf(stickerPack.getLikes() + 1));
        holder.likeIcon.setImageDrawable(linkDrawable);
        holder.likeSize.setTextColor(likeColor);


        // The animation view is visible only while it plays.
        holder.likeItemAnimationView.setVisibility(View.VISIBLE);
        holder.likeItemAnimationView.playAnimation();

        // When the animation ends it hides itself, removes this listener and rebinds the row at its
        // current position, and the rebind redraws the like state from the stored flag.
        holder.likeItemAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                holder.likeItemAnimationView.setVisibility(View.GONE);
                holder.likeItemAnimationView.removeAnimatorListener(this);
                updateState(holder.getAdapterPosition());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Records the like locally, sends it to the server and reports it with its source label.
     * Storing the flag first is what makes a repeat tap return early in listLikeClick.
     */
    private void likeClick(final StickerPack stickerPack) {

        StickerUtil.setStickerLiked(stickerPack.getId());
        HttpRequestUtils.requestLikeSticker(stickerPack.getId());
        StickerReportUtils.reportStickerAction("StickerListLike",stickerPack,from == 1 ? "main" :"designer");

    }

    /**
     * Fills up to four preview slots with the pack's first stickers. Each slot shows its loading
     * indicator until Glide delivers the image. Returns without touching the views when the
     * sticker list or either slot list is empty.
     */
    private void loadImage(StickerPack stickerPack,
                           final List<ImageView> imageViews,
                           final List<SmileyLoadingView> loadingView){

        if(Utils.listIsEmpty(stickerPack.getStickers())  ||
                Utils.listIsEmpty(imageViews)            ||
                Utils.listIsEmpty(loadingView)){

            return;

        }

        // All slots are hidden and their pending loads cleared first, so slots beyond the sticker
        // count stay hidden on a recycled row. For example, a pack of 2 stickers shows slots 0 and
        // 1, while slots 2 and 3 stay invisible.
        for (int i = 0; i < imageViews.size(); i++) {

            glide.clear(imageViews.get(i));
            imageViews.get(i).setVisibility(View.INVISIBLE);
            loadingView.get(i).setVisibility(View.INVISIBLE);

        }

        // The break at index 4 caps the work at the holder's four slots; a pack of 10 stickers
        // still loads only its first four.
        for(int i = 0 ; i < stickerPack.getStickers().size(); i++){

            if(i == 4){

                break;

            }

            final int position = i;

            loadingView.get(i).setVisibility(View.VISIBLE);
            loadingView.get(i).start(-1);

            // A fixed query suffix is appended to each sticker's full URL before it is loaded.
            String stickerUrl = stickerPack.getStickers().get(i).getFullUrl();
            stickerUrl = stickerUrl +  "?imageView2/0/w/200/h/200";

            glide.load(stickerUrl).apply(
                    KiwiApplication.getStickerRequestOptions(context)
            ).listener(new RequestListener<Drawable>() {
                // On failure the loading indicator stays up and the slot stays hidden. Returning
                // false lets Glide still pass the failure on to the target.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    loadingView.get(position).setVisibility(View.VISIBLE);
                    imageViews.get(position).setVisibility(View.INVISIBLE);

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    // On success the indicator stops and the image slot appears. Returning false
                    // lets Glide set the drawable on the ImageView as usual.
                    loadingView.get(position).setVisibility(View.INVISIBLE);
                    loadingView.get(position).stop();

                    imageViews.get(position).setVisibility(View.VISIBLE);

                    return false;
                }
            }).into(imageViews.get(i));

        }

    }

    @Override
    public int getItemCount() {
        return mStickerPackList.size();
    }

    /**
     * The row type is the type code stored in each entry, which onCreateViewHolder maps to a
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return mStickerPackList.get(position).getType();
    }

    /**
     * Replaces the whole list. An empty adapter takes the new list directly with a full refresh.
     * Otherwise DiffUtil compares old and new entries by their toString text, without move
     * detection. For example, old rows A, B, C against new rows A, C, D yield the removal of B and
     * the insertion of D. The diff is worked out from the current contents, and these are replaced
     * by the new list only after the updates are dispatched.
     */
    void setStickerList(final List<StickerPackData> stickerPackDataList) {

        synchronized (mStickerPackList) {

            if(mStickerPackList.size() == 0){

                mStickerPackList.addAll(stickerPackDataList);
                notifyDataSetChanged();
                return;

            }

            final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mStickerPackList.size();
                }

                @Override
                public int getNewListSize() {
                    return stickerPackDataList.size();
                }

                // Both checks compare the same string, so a pair matched as the same item is never
                // reported as changed; rows only come and go as removals and insertions.
                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    StickerPackData oldStickerData = mStickerPackList.get(oldItemPosition);
                    StickerPackData newStickerData = stickerPackDataList.get(newItemPosition);
                    return oldStickerData.toString().equals(newStickerData.toString());
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    StickerPackData oldStickerData = mStickerPackList.get(oldItemPosition);
                    StickerPackData newStickerData = stickerPackDataList.get(newItemPosition);
                    return oldStickerData.toString().equals(newStickerData.toString());
                }
            }, false);

            diff.dispatchUpdatesTo(this);

            mStickerPackList.clear();
            mStickerPackList.addAll(stickerPackDataList);

        }

    }

    /**
     * Appends a page of rows and announces only the inserted range, which starts at the old size.
     * For example, 20 existing rows plus 10 new ones insert positions 20 to 29.
     */
    void setStickerListLast(List<StickerPackData> stickerPackDataList) {

        int position;
        synchronized (mStickerPackList) {

            position = mStickerPackList.size();
            mStickerPackList.addAll(stickerPackDataList);

        }
        notifyItemRangeInserted(position,stickerPackDataList.size());

    }

    /**
     * The three ad setters only store the ad. None of them notifies the RecyclerView, so a new ad
     * appears the next time the ad row is bound, and the bind step prefers the Facebook ad when
     * several are set.
     */
    void setAppInstallAd(NativeAppInstallAd mAppInstallAd) {

        synchronized (mStickerPackList) {

            this.mAppInstallAd = mAppInstallAd;

        }

    }

    void setAppContentAd(NativeContentAd nativeContentAd) {

        synchronized (mStickerPackList) {

            this.mAppContentAd = nativeContentAd;

        }

    }

    void setFacebookAd(NativeAd nativeAd) {

        synchronized (mStickerPackList) {

            this.mNativeAd = nativeAd;

        }

    }

    /**
     * Inserts one ad row at position, unless the list is empty, position exceeds the list size, or
     * an ad row is already present. A position equal to the size appends: with 8 rows, position 8
     * adds a ninth row, while position 9 does nothing. A negative position reaches List.add and
     * throws IndexOutOfBoundsException.
     */
    void setAdStickerPackData(int position){

        if(Utils.listIsEmpty(mStickerPackList)){

            return;

        }

        if(mStickerPackList.size() < position){

            return;

        }

        for(StickerPackData stickerPackData : mStickerPackList){

            if(stickerPackData.getType() == 1){

                return;

            }

        }

        mStickerPackList.add(position,getAdStickerPackData());
        notifyDataSetChanged();

    }

    /**
     * Removes the first ad-type row, if there is one, and refreshes all rows.
     */
    void removeAds(){

        if(Utils.listIsEmpty(mStickerPackList)){
            return;
        }

        StickerPackData adStickerPackData = null;
        for(StickerPackData stickerPackData : mStickerPackList){

            if(stickerPackData.getType() == 1){

                adStickerPackData = stickerPackData;

                break;

            }
        }

        if(adStickerPackData != null){
            mStickerPackList.remove(adStickerPackData);
            notifyDataSetChanged();
        }

    }

    /**
     * Builds a type-1 row entry with no pack; the ad branch of onBindViewHolder never reads the
     * pack.
     */
    public StickerPackData getAdStickerPackData() {
        StickerPackData stickerPackData = new StickerPackData();
        stickerPackData.setStickerPack(null);
        stickerPackData.setType(1);
        return stickerPackData;
    }

    /**
     * Builds a type-2 row entry with no pack; the designer branch that binds it never reads the
     * pack either.
     */
    public StickerPackData getDesignerStickerPackData(){
        StickerPackData stickerPackData = new StickerPackData();
        stickerPackData.setStickerPack(null);
        stickerPackData.setType(2);
        return stickerPackData;
    }

    void setOnItemClickListener(OnStickerItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {

    }
}
