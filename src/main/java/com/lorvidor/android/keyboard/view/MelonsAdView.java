/*
 * Loads one native ad into this frame as soon as it is built, using the view's tag as a Facebook
 * placement ID. An empty tag, or a Facebook load error, sends it to an AdMob AdLoader instead. A
 * loaded Facebook ad is inflated into this view and wired for clicks here. AdMob results go to two
 * static listener classes, which render an app-install or content layout that replaces this view's
 * children. The constructor computes a pixel height once; the app-install renderer uses it to size
 * its media.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MelonsAdView extends FrameLayout {

    /**
     * When empty, initAdmobAdView fills this from string resources and writes it back, so later
     * AdMob requests from this view reuse the same unit.
     */
    private String adId;
    private boolean isMediaClick;
    /**
     * Stays null when the tag holds no placement ID, in which case only the AdMob path runs.
     */
    private NativeAd nativeAd;
    /**
     * Pixel height applied to the app-install ad's media or preview image; computed once here and
     * passed into the AdMob listener.
     */
    private int height;

    public MelonsAdView(Context context) {
        this(context, null);
    }

    public MelonsAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelonsAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before initView because loading starts in this constructor and the
        // AdMob path may read adId right away.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MelonsAdView, defStyleAttr, 0);

        // adId is an explicit AdMob unit ID and mediaClickable makes the media view clickable. Both
        // are optional: a null adId makes initAdmobAdView pick a unit from resources.
        adId = typedArray.getString(R.styleable.MelonsAdView_adId);
        isMediaClick = typedArray.getBoolean(R.styleable.MelonsAdView_mediaClickable, false);
        typedArray.recycle();
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        final int spacing = ScreenUtil.dip2px(context, 9.0F);
        // Screen width minus a 9dp margin on each side, scaled to a 1024:628 aspect with integer
        // division: at 1080px wide and density 3 the margin is 27px, so (1080 - 54) * 628 / 1024 =
        // 629px.
        height = (metrics.widthPixels - spacing * 2) * 628 / 1024;

        // Loading starts from the constructor, so only a tag present by the time super returns is
        // seen.
        initView(context);
    }

    private void initView(final Context context) {
        showNativeAd(context);
    }

    private void showNativeAd(final Context context) {
        // An empty or missing tag skips Facebook entirely and goes straight to AdMob.
        String placementId = (String) getTag();
        if (TextUtils.isEmpty(placementId)) {
            initAdmobAdView(MelonsAdView.this, context);
            return;
        } else {
            nativeAd = new NativeAd(context, placementId);
        }

        // The listener is attached before loadAd so no callback is missed. On success the Facebook
        // layout is rendered into this view; on error this view is cleared and AdMob is tried.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.e("AD", "onError:" + adError.getErrorMessage());
                removeAllViews();
                initAdmobAdView(MelonsAdView.this, context);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.e("AD", "onAdLoaded");
                loadFacebookAdView(MelonsAdView.this, context);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.e("AD", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.e("AD", "onLoggingImpression");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Renders the loaded Facebook ad into parent, which is always this view here, and registers it
     * for clicks and impressions.
     */
    private void loadFacebookAdView(ViewGroup parent, Context context) {
        // Drops any earlier registration so the ad is tracked only against the views inflated
        // below.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }

        // Inflated without attaching, then added explicitly; the add must happen before the
        // AdChoices lookup below.
        View adView = LayoutInflater.from(context).inflate(com.kiwikeyboard.emoji.theme.sticker.R.layout.theme_facebook_ad_item, parent, false);
        parent.addView(adView);
        final ImageView adIcon = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_icon);
        final TextView title = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_title);
        final MediaView mediaView = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_media);
        final TextView cta = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.btn_cta);

        title.setText(nativeAd.getAdvertiserName());
        cta.setText(nativeAd.getAdCallToAction());
        final TextView sponsor = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_sign);
        sponsor.setText(nativeAd.getSponsoredTranslation());

        // Searched from this view rather than adView, which finds the container only because
        // adView was already added to the hierarchy.
        LinearLayout adChoicesContainer = findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Title, call-to-action and icon are always clickable; the media view is clickable only
        // when the mediaClickable attribute was true.
        List<View> clickableViews = new ArrayList<>();

        clickableViews.add(title);
        if (isMediaClick) {
            clickableViews.add(mediaView);
        }
        clickableViews.add(cta);
        clickableViews.add(adIcon);

        // parent is the container the ad tracks, mediaView shows the creative and adIcon shows the
        // ad's icon.
        nativeAd.registerViewForInteraction(parent, mediaView, adIcon, clickableViews);
    }

    /**
     * Requests an AdMob native ad in either the app-install or the content format. Whichever
     * format arrives is rendered into parent by the matching static listener, which replaces
     * parent's children.
     */
    private void initAdmobAdView(final ViewGroup parent, final Context context) {
        // The remote-config check only matters when no adId was given, since it decides which
        // string resource supplies the unit ID.
        boolean newUser = RemoteConfigHelper.isNewUser(context, "admob_ad_new_user_term");

        if (TextUtils.isEmpty(adId)) {
            adId = newUser ?
                    context.getString(com.kiwikeyboard.emoji.theme.sticker.R.string.admob_theme_new_user_feed_id)
                    : context.getString(com.kiwikeyboard.emoji.theme.sticker.R.string.admob_theme_feed_id);
        }

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        // The loader is built on the application context, while the listeners keep the view's
        // context for inflating layouts. Video starts muted, AdChoices sits top right, and
        // multiple images may be returned, though the renderers only use the first.
        AdLoader adLoader = new AdLoader.Builder(context.getApplicationContext(), adId)
                .forAppInstallAd(new AppInstallAdLoadedListener(context, parent, height))
                .forContentAd(new ContentAdLoadedListener(context, parent))
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setRequestMultipleImages(true)
                        .setVideoOptions(videoOptions)
                        .build())
                .build();

        // The npa=1 extra asks AdMob for non-personalized ads when AnalysisHelper says
        // personalization is not allowed; otherwise the bundle is sent empty.
        Bundle extras = new Bundle();
        boolean shouldPersonalized = AnalysisHelper.shouldPersonalized(context);
        if (!shouldPersonalized) {
            extras.putString("npa", "1");
        }

        adLoader.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build());

    }

    /**
     * Fills the app-install layout from the ad and makes it parent's only child. Video plays in
     * the media view; otherwise the first image, or a placeholder, goes in the preview. Whichever
     * one is shown gets the given height.
     */
    private static void renderNativeAppInstallAdView(Context context, ViewGroup parent, NativeAppInstallAd nativeAppInstallAd, int height) {
        parent.removeAllViews();
        // Inflated with no root, so the layout root's own layout params are not applied; the
        // addView at the end gives it parent's default params.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(com.kiwikeyboard.emoji.theme.sticker.R.layout.theme_admob_ad_appinstall_item,
                null);

        //初始化media view和image view，如果只使用media的话imageview可隐藏
        com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_media);
        ImageView previewView = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_preview);

        boolean hasVideo = nativeAppInstallAd.getVideoController().hasVideoContent();
        if (hasVideo) {
            //显示media，隐藏preview
            previewView.setVisibility(View.GONE);
            adView.setMediaView(mediaView);

            // Only the visible one of media and preview receives the computed height; the hidden
            // one keeps the layout's value.
            ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
            layoutParams.height = height;
            mediaView.setLayoutParams(layoutParams);
        } else {
            //隐藏media，显示preview
            mediaView.setVisibility(View.GONE);
            adView.setImageView(previewView);

            ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
            layoutParams.height = height;
            previewView.setLayoutParams(layoutParams);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            Drawable previewDrawble = null;
            // A null or empty image list falls back to a placeholder drawable, so the preview
            // still has content.
            if (images != null && images.size() > 0) {
                previewDrawble = images.get(0).getDrawable();
            } else {
                previewDrawble = PlaceHolderUtils.getInstance().getPlaceHolder(context, 1);
            }
            previewView.setImageDrawable(previewDrawble);
        }

        TextView tittle = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_title);
        tittle.setText(nativeAppInstallAd.getHeadline());
        adView.setHeadlineView(tittle);

        ImageView adIcon = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_icon);
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAppInstallAd.getIcon();
        if (icon != null) {
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageDrawable(icon.getDrawable());
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the rest of the row does not
            // shift.
            adIcon.setVisibility(View.INVISIBLE);
        }
        adView.setIconView(adIcon);

        TextView cta = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.btn_cta);
        cta.setText(nativeAppInstallAd.getCallToAction());
        adView.setCallToActionView(cta);

        // Called after every asset view is assigned, so the ad view binds the ad to them.
        adView.setNativeAd(nativeAppInstallAd);

        parent.addView(adView);
    }

    /**
     * Same flow as the app-install renderer, with two differences. No height is applied to media
     * or preview, and the ad's logo goes into the icon slot through setLogoView.
     */
    private static void renderNativeContentAdView(Context context, ViewGroup parent, NativeContentAd contentAd) {
        parent.removeAllViews();
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(com.kiwikeyboard.emoji.theme.sticker.R.layout.theme_admob_ad_content_item,
                null);

        //初始化media view和image view，如果只使用media的话imageview可隐藏
        com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_media);
        ImageView previewView = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_preview);

        boolean hasVideo = contentAd.getVideoController().hasVideoContent();
        if (hasVideo) {
            previewView.setVisibility(View.GONE);
            adView.setMediaView(mediaView);
        } else {
            mediaView.setVisibility(View.GONE);
            adView.setImageView(previewView);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
            Drawable drawble = null;
            if (images != null && images.size() > 0) {
                drawble = images.get(0).getDrawable();
            } else {
                drawble = PlaceHolderUtils.getInstance().getPlaceHolder(context, 1);
            }
            previewView.setImageDrawable(drawble);
        }

        TextView tittle = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_title);
        tittle.setText(contentAd.getHeadline());
        adView.setHeadlineView(tittle);

        ImageView adIcon = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.ad_icon);
        com.google.android.gms.ads.formats.NativeAd.Image icon = contentAd.getLogo();
        if (icon != null) {
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageDrawable(icon.getDrawable());
        } else {
            // A missing logo hides the image but keeps its space, as in the app-install layout.
            adIcon.setVisibility(View.INVISIBLE);
        }
        adView.setLogoView(adIcon);

        TextView cta = adView.findViewById(com.kiwikeyboard.emoji.theme.sticker.R.id.btn_cta);
        cta.setText(contentAd.getCallToAction());
        adView.setCallToActionView(cta);

        adView.setNativeAd(contentAd);

        parent.addView(adView);
    }

    /**
     * Static and given everything rendering needs, so it reads no outer-instance fields. parent
     * here is the MelonsAdView itself, and height is the value captured when the loader was built.
     */
    private static class AppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
        Context context;
        ViewGroup parent;
        int height;

        public AppInstallAdLoadedListener(Context context, ViewGroup parent, int height) {
            this.context = context;
            this.parent = parent;
            this.height = height;
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            renderNativeAppInstallAdView(context, parent, nativeAppInstallAd, height);
        }
    }

    /**
     * Content-ad counterpart; it carries no height because the content renderer keeps the layout's
     * sizes.
     */
    private static class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {
        Context context;
        ViewGroup parent;

        public ContentAdLoadedListener(Context context, ViewGroup parent) {
            this.context = context;
            this.parent = parent;
        }

        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            renderNativeContentAdView(context, parent, nativeContentAd);
        }
    }
}
