/*
 * Feeds a RecyclerView of theme-store rows, each a ThemeCategory whose type picks the row layout:
 * an auto-scrolling banner pager, a category title, a horizontal strip of newest themes, a single
 * theme card, or an ad view row. Callers fill the list with setThemesList, addThemesList and
 * setBanner, and the setters keep a banner row at index 0 once one is there; removeAdsForVip drops
 * an ad row. Theme cards load their promotion image with Glide, may later swap in an animated
 * preview, and report clicks through the OnItemClickListener, which must be set before any click.
 * The newest strip nests a second ThemeAdapter in inner mode, which sizes and pads cards as one
 * horizontal row rather than a two-column grid.
 */
package com.lorvidor.android.keyboard.ui.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.listener.OnItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.AutoScrollViewPager;
import com.lorvidor.android.keyboard.view.MelonsAdView;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order; getItemViewType returns each row's type directly, and the setters
     * keep a type-1 banner row at index 0 when one is present.
     */
    private final ArrayList<ThemeCategory> mThemeDataItemVos = new ArrayList<>();

    private OnItemClickListener onItemClickListener;
    private Context context;
    private int itemWidth;
    private int innerItemWidth;
    private int itemHeight;
    private int padding;
    private LayoutInflater inflater;
    private RequestManager glide;
    private boolean isInner;
    private Handler handler;
    /**
     * Holds the first banner pager bound by this adapter; it is public and is only assigned while
     * still null, so later binds never replace it.
     */
    public AutoScrollViewPager viewPager;
    /**
     * Passed unchanged to nested adapters; 1000L enables the animated preview after a card image
     * loads, and 1002L shows the badge flag as a GIF.
     */
    private long type;
    /**
     * Decides which position parity gets the wider left padding in the grid when a banner row
     * leads; refreshed by removeAdsForVip.
     */
    private boolean isVip;

    /**
     * Sizes are derived once from the screen width: on a 1080 px screen at density 3, padding is
     * 12, itemWidth 540, innerItemWidth 528 and itemHeight (540 - 12) * 2 / 3 = 352.
     */
    ThemeAdapter(Context context, RequestManager glide, boolean isInner, long type) {
        this.context = context;
        padding = ScreenUtil.dip2px(this.context, 4);
        itemWidth = ScreenUtil.getScreenWidth(this.context) / 2;
        innerItemWidth = ScreenUtil.getScreenWidth(this.context) / 2 - padding;
        itemHeight = (itemWidth - padding) * 2 / 3;
        inflater = LayoutInflater.from(this.context);
        this.glide = glide;
        this.isInner = isInner;
        this.type = type;
        isVip = PurchaseUtil.isSubscribed(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are the row types from getItemViewType: 1 banner, 2 category title, 3 newest
        // strip, 4 theme card, 5 ad row; any other type yields a null holder.
        switch (viewType) {
            case 1:
                return new SlidesHolder(inflater.inflate(R.layout.theme_slides_layout, parent, false));
            case 2:
                return new CategoryHolder(inflater.inflate(R.layout.theme_category_layout, parent, false));
            case 3:
                return new NewestHolder(inflater.inflate(R.layout.theme_newest_layout, parent, false));
            case 4:
                View view = inflater.inflate(R.layout.item_theme_store, parent, false);
                // Grid cards get a fixed half-screen size here; inner cards are sized per position
                // in onBindViewHolder because the first and last cards differ.
                if (!isInner) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                    layoutParams.width = itemWidth;
                    layoutParams.height = itemHeight;
                    view.setLayoutParams(layoutParams);
                }
                return new ThemeViewHolder(view);
            case 5:
                return new AdsHolder(inflater.inflate(R.layout.theme_ad_category_layout, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // While on screen the banner holder is kept out of the recycled pool, so its running
        // auto-scroll pager is not handed to another position; detaching makes it recyclable
        // again.
        if (holder instanceof SlidesHolder) {
            holder.setIsRecyclable(false);
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof SlidesHolder) {
            holder.setIsRecyclable(true);
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ThemeViewHolder) {
            ThemeViewHolder themeHolder = (ThemeViewHolder) holder;
            // Nothing is bound when the row or its theme data is null.
            if (mThemeDataItemVos.get(position) != null && mThemeDataItemVos.get(position).getThemeDataItemVo() != null) {
                final ThemeDataItemVo themeDataItemVo = mThemeDataItemVos.get(position).getThemeDataItemVo();
                String[] tags = themeDataItemVo.getTags();
                String package_name = themeDataItemVo.getPackage_name();
                // The previous theme's pending load is cleared and the placeholder reset before
                // loading, so a recycled holder never shows the previous theme's image.
                glide.clear(themeHolder.imageView);
                themeHolder.imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
                // Click callbacks pass false for the preview image and true for the download icon,
                // so the listener can tell the two apart.
                themeHolder.imageView.setOnClickListener(view -> onItemClickListener.onItemClick(view, position, themeDataItemVo, false));
                themeHolder.smileyLoadingView.setVisibility(View.VISIBLE);
                themeHolder.smileyLoadingView.start();
                // A load starts only when both the package name and promotion image are non-empty;
                // the loading view is then stopped by the success callback in loadRoundImage.
                if (!TextUtils.isEmpty(package_name) && !TextUtils.isEmpty(themeDataItemVo.getPromotion_image())) {
                    loadRoundImage(context, themeDataItemVo.getPromotion_image(), themeHolder.imageView, tags, themeDataItemVo, position, themeHolder.smileyLoadingView, themeHolder.contentView);
                } else {
                    // Nothing is loaded, so nothing else would stop the loading view.
                    themeHolder.smileyLoadingView.setVisibility(View.GONE);
                    themeHolder.smileyLoadingView.stop();
                }

                // The download icon shows whenever the package name is null or that package is not
                // installed on this device.
                if (package_name != null && Utils.isApkInstalled(context, package_name)) {
                    themeHolder.downLoadIcon.setVisibility(View.GONE);
                } else {
                    themeHolder.downLoadIcon.setVisibility(View.VISIBLE);
                }

                // Badge precedence: a "44" tag overrides the new badge with a flag (an animated
                // GIF when type is 1002L, a static image otherwise); the badge is hidden only when
                // the item is neither new nor tagged.
                if (themeDataItemVo.isHasNew()) {
                    themeHolder.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                    themeHolder.dynamicBackgroundSign.setImageResource(R.drawable.ic_new);
                }

                if (tags != null && tags.length > 0 && isDynamic(tags)) {
                    themeHolder.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                    if (type == 1002L) {
                        // show gif image
                        glide.asGif().load(R.drawable.ic_dynamic_flag).into(themeHolder.dynamicBackgroundSign);
                    } else {
                        themeHolder.dynamicBackgroundSign.setImageResource(R.drawable.ic_static_flag);
                    }
                } else if (!themeDataItemVo.isHasNew()) {
                    themeHolder.dynamicBackgroundSign.setVisibility(View.GONE);
                }

                themeHolder.downLoadIcon.setOnClickListener(view -> {
                    onItemClickListener.onItemClick(view, position, themeDataItemVo, true);
                    AnalysisHelper.onEvent(context, "ThemeStoreItemDownloadClick");
                });

                // In the horizontal strip the first and last cards take the full itemWidth and
                // double padding on their outer edge, while middle cards take innerItemWidth with
                // even padding; with the numbers above, edge cards are 540 px wide with 24 px
                // outer padding and middle cards 528 px.
                if (isInner) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) themeHolder.itemView.getLayoutParams();
                    if (position == 0) {
                        layoutParams.width = itemWidth;
                        themeHolder.container.setPadding(padding * 2, padding, padding, padding);
                    } else if (position == mThemeDataItemVos.size() - 1) {
                        layoutParams.width = itemWidth;
                        themeHolder.container.setPadding(padding, padding, padding * 2, padding);
                    } else {
                        layoutParams.width = innerItemWidth;
                        themeHolder.container.setPadding(padding, padding, padding, padding);
                    }
                    layoutParams.height = itemHeight;
                    themeHolder.itemView.setLayoutParams(layoutParams);
                } else {
                    // type 1 is the banner row
                    if (mThemeDataItemVos.get(0).getType() == 1) {
                        // In the grid isVip flips which parity gets the double left padding; for a
                        // non-VIP user at density 3, position 1 gets 24 px on the left and
                        // position 2 gets 24 px on the right.
                        if (isVip) {
                            if (position % 2 == 0) {
                                themeHolder.container.setPadding(padding * 2, padding, padding, padding);
                            } else {
                                themeHolder.container.setPadding(padding, padding, padding * 2, padding);
                            }
                        } else {
                            if (position % 2 == 1) {
                                themeHolder.container.setPadding(padding * 2, padding, padding, padding);
                            } else {
                                themeHolder.container.setPadding(padding, padding, padding * 2, padding);
                            }
                        }
                    } else {
                        // Without a leading banner, even positions get the wider left edge and odd
                        // ones the wider right edge.
                        if (position % 2 == 0) {
                            themeHolder.container.setPadding(padding * 2, padding, padding, padding);
                        } else {
                            themeHolder.container.setPadding(padding, padding, padding * 2, padding);
                        }

                    }
                }
            }

        } else if (holder instanceof CategoryHolder) {
            ((CategoryHolder) holder).categoryName.setText(mThemeDataItemVos.get(position).getCategoryName());
        } else if (holder instanceof NewestHolder) {
            // A newest row without a list binds nothing.
            if (mThemeDataItemVos.get(position).getNewestList() == null) {
                return;
            }
            NewestHolder newestHolder = (NewestHolder) holder;
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            newestHolder.recyclerView.setLayoutManager(manager);
            // Each bind builds a fresh inner adapter that shares glide, type and the click
            // listener, so the strip shows exactly this row's newest list.
            ThemeAdapter adapter = new ThemeAdapter(context, glide, true, type);
            newestHolder.recyclerView.setAdapter(adapter);
            adapter.setThemesList(mThemeDataItemVos.get(position).getNewestList());
            adapter.setOnItemClickListener(onItemClickListener);
        } else if (holder instanceof SlidesHolder) {
            SlidesHolder slidesHolder = (SlidesHolder) holder;
            ViewGroup.LayoutParams layoutParams = slidesHolder.viewPager.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height keeps a 177:399 ratio to the screen width minus 48 dp; at 1080 px and density
            // 3 that is (1080 - 144) * 177 / 399 = 415 px.
            layoutParams.height = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(context, 48)) * 177 / 399;
            slidesHolder.viewPager.setLayoutParams(layoutParams);
            slidesHolder.viewPager.setStopScrollWhenTouch(true);
            AdsPagerAdapter adapter = new AdsPagerAdapter(context, mThemeDataItemVos.get(position).getBannerList());
            slidesHolder.viewPager.setAdapter(adapter);
            // Starting at page 300 of the endless adapter leaves pages to swipe back to; with 4
            // banners page 300 shows banner 0.
            slidesHolder.viewPager.setCurrentItem(300);
            slidesHolder.viewPager.setOffscreenPageLimit(3);
            // Must follow setCurrentItem, since the first selected dot is read from the pager's
            // current item; the banner list must be non-empty.
            initIndicator(slidesHolder.indicator, slidesHolder.viewPager, mThemeDataItemVos.get(position).getBannerList().size());
            slidesHolder.viewPager.startAutoScroll();
            slidesHolder.viewPager.scrollOnce();
            if (viewPager == null) {
                viewPager = slidesHolder.viewPager;
            }
        } else if (holder instanceof AdsHolder) {
        }
    }

    @Override
    public int getItemCount() {
        return mThemeDataItemVos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type doubles as the view type, so onCreateViewHolder must handle every type the
        // data can hold.
        return mThemeDataItemVos.get(position).getType();
    }

    /**
     * Refreshes isVip and removes only the first type-5 row; the full refresh is issued only when
     * such a row was found.
     */
    public void removeAdsForVip() {
        isVip = PurchaseUtil.isSubscribed(context);
        ThemeCategory category = null;
        for (ThemeCategory categories : mThemeDataItemVos) {
            if (categories.getType() == 5) {
                category = categories;
                break;
            }
        }

        if (category != null) {
            mThemeDataItemVos.remove(category);
            notifyDataSetChanged();
        }
    }

    /**
     * True when any tag equals "44"; an empty array gives false.
     */
    private boolean isDynamic(String[] tags) {
        for (String tag : tags) {
            if ("44".equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Endless banner pager: pages map onto the banner list by position modulo its size, and each
     * page is a fresh rounded image view added to and removed from the container.
     */
    private class AdsPagerAdapter extends PagerAdapter {
        private Context context;
        private List<ThemeDataItemVo> bannerList;

        AdsPagerAdapter(Context context, List<ThemeDataItemVo> bannerList) {
            this.context = context;
            this.bannerList = bannerList;
        }

        @Override
        public int getCount() {
            // Reports Integer.MAX_VALUE pages so swiping never reaches an end; the real count is
            // the size of bannerList.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The banner list must be non-empty or the modulo divides by zero; page 301 with 4
            // banners shows banner 1.
            ThemeDataItemVo dataItemVo = bannerList.get(position % bannerList.size());
            String package_name = dataItemVo.getPackage_name();
            RoundedImageView view = new RoundedImageView(context);
            view.setCornerRadius(ScreenUtil.dip2px(context, 4));
            view.setPadding(ScreenUtil.dip2px(context, 0), 0, ScreenUtil.dip2px(context, 0), 0);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // The placeholder is chosen by page position and stays in place for pages lacking
            // either a package name or a promotion image URL.
            view.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
            view.setOnClickListener(view1 -> {
                AnalysisHelper.onEvent(context, "KeyboardThemeBannerSelect", package_name);
                // The position passed is the pager page, which can be far beyond the banner count.
                onItemClickListener.onItemClick(view1, position, dataItemVo, false);
            });
            if (!TextUtils.isEmpty(package_name) && !TextUtils.isEmpty(dataItemVo.getPromotion_image_url())) {
                // 展示推广图
                glide.asDrawable().load(dataItemVo.getPromotion_image_url()).apply(new RequestOptions().placeholder(PlaceHolderUtils.getInstance().getPlaceHolder(context, position))).into(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page when its adapter reports a
            // data change.
            return PagerAdapter.POSITION_NONE;
        }
    }

    private static class SlidesHolder extends RecyclerView.ViewHolder {
        AutoScrollViewPager viewPager;
        LinearLayout indicator;

        SlidesHolder(View view) {
            super(view);
            viewPager = view.findViewById(R.id.auto_slides);
            indicator = view.findViewById(R.id.ll_indicator);
        }
    }

    private static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        CategoryHolder(View view) {
            super(view);
            categoryName = view.findViewById(R.id.category_name);
        }
    }

    private static class NewestHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        NewestHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recycler_newest);
        }
    }

    private static class AdsHolder extends RecyclerView.ViewHolder {
        MelonsAdView melonsAdView;

        AdsHolder(View view) {
            super(view);
            melonsAdView = view.findViewById(R.id.melons_ad_view);
        }
    }

    /**
     * Card views are looked up once per holder; container carries the per-position padding set in
     * onBindViewHolder.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView downLoadIcon;
        ImageView dynamicBackgroundSign;
        RelativeLayout container;
        CardView contentView;
        SmileyLoadingView smileyLoadingView;

        ThemeViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.keyboard_main_item_image);
            downLoadIcon = view.findViewById(R.id.download_icon);
            dynamicBackgroundSign = view.findViewById(R.id.dynamic_sign);
            container = view.findViewById(R.id.ll_container);
            smileyLoadingView = view.findViewById(R.id.loading_view);
            contentView = view.findViewById(R.id.content_view);
        }
    }

    /**
     * Builds one dot per banner, so size must be greater than 0. Each call replaces the
     * page-change listeners of the pager it is given with one for these dots.
     */
    private void initIndicator(final LinearLayout indicator, final ViewPager viewPager, final int size) {
        // Old dots are removed first, so rebinding the same holder does not add a second set.
        indicator.removeAllViews();
        int viewSize = ScreenUtil.dip2px(context, 15);
        for (int i = 0; i < size; i++) {
            View tmpView = new View(context);
            tmpView.setBackgroundResource(R.drawable.sticker_home_viewpage_normal);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                // Every dot after the first gets a 6 dp left gap; each dot is a 15 dp square.
                lp.leftMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
            }
            lp.width = viewSize;
            lp.height = viewSize;
            tmpView.setLayoutParams(lp);
            indicator.addView(tmpView);
        }
        // A pager still at page 0 highlights the dot for page 300, where onBindViewHolder starts
        // it.
        if (viewPager.getCurrentItem() == 0) {
            indicator.getChildAt(300 % size).setBackgroundResource(
                    R.drawable.sticker_home_viewpage_selected);
        } else {
            indicator.getChildAt(viewPager.getCurrentItem() % size).setBackgroundResource(
                    R.drawable.sticker_home_viewpage_selected);
        }
        // Clearing first leaves one listener per pager across rebinds; it also removes any
        // listener other code added to that pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Exactly one dot, page position modulo the dot count, shows as selected; page 302
                // with 4 dots selects the third.
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    if (position % indicator.getChildCount() != i) {
                        indicator.getChildAt(i).setBackgroundResource(
                                R.drawable.sticker_home_viewpage_normal);
                    } else {
                        indicator.getChildAt(i).setBackgroundResource(
                                R.drawable.sticker_home_viewpage_selected);
                    }
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    void setBanner(ThemeCategory category) {
        synchronized (mThemeDataItemVos) {
            // Replaces an existing banner at index 0 or inserts the new one there; the refresh is
            // issued after the lock is released.
            if (mThemeDataItemVos.size() > 0 && mThemeDataItemVos.get(0).getType() == 1) {
                mThemeDataItemVos.remove(0);
            }
            mThemeDataItemVos.add(0, category);
        }
        notifyDataSetChanged();
    }

    void setThemesList(ArrayList<ThemeCategory> themesList) {
        synchronized (mThemeDataItemVos) {
            // Keeps the current first row only if it is a banner, so a banner set earlier survives
            // a reload; every other row is replaced by themesList.
            if (mThemeDataItemVos.size() > 0) {
                ThemeCategory temp = mThemeDataItemVos.get(0);
                mThemeDataItemVos.clear();
                if (temp.getType() == 1) {
                    mThemeDataItemVos.add(temp);
                }
            }
            mThemeDataItemVos.addAll(themesList);
        }
        notifyDataSetChanged();
    }

    void addThemesList(ArrayList<ThemeCategory> themesList) {
        synchronized (mThemeDataItemVos) {
            // Appends with no duplicate check, so categories passed twice appear twice.
            mThemeDataItemVos.addAll(themesList);
        }
        notifyDataSetChanged();
    }

    private void loadGif(final ImageView imageView, final ThemeDataItemVo themeDataItemVo, final int position) {
        Drawable drawable = imageView.getDrawable();
        // The drawable currently shown serves as placeholder so the static image stays until the
        // GIF arrives; the listener only records on the item whether the GIF loaded and returns
        // false so Glide still updates the view.
        glide.asGif().load(themeDataItemVo.getPreview_gif_image_url()).apply(new RequestOptions().placeholder(drawable).diskCacheStrategy(DiskCacheStrategy.ALL)).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                themeDataItemVo.setGifLoaded(false);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                themeDataItemVo.setGifLoaded(true);
                return false;
            }
        }).into(imageView);
    }

    private void loadRoundImage(Context context, String url, final ImageView imageView, final String[] tags, final ThemeDataItemVo themeDataItemVo, final int position, SmileyLoadingView loadingView, View contentView) {
        // Falls back to a request manager for the given context when none was passed to the
        // constructor.
        if (this.glide == null) {
            this.glide = Glide.with(context);
        }
        glide.load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // For type 1000L the GIF check runs later through a handler, created on first use
                // on the current thread's looper, rather than from inside this callback.
                if (type == 1000L) {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.post(() -> {
                        // The preview GIF is requested only when tags exist, the first tag is
                        // non-empty, some tag is "44" and a GIF URL is present.
                        if (tags != null && tags.length > 0 && !TextUtils.isEmpty(tags[0]) && isDynamic(tags) && !TextUtils.isEmpty(themeDataItemVo.getPreview_gif_image_url())) {
                            loadGif(imageView, themeDataItemVo, position);
                        }
                    });

                }
                // The loading view is stopped only here on success; returning false lets Glide
                // still place the drawable in the target.
                loadingView.setVisibility(View.GONE);
                loadingView.stop();
                return false;
            }
        }).into(imageView);
    }

    /**
     * Must be called before any card or banner click, since the click handlers call the listener
     * without a null check.
     */
    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
