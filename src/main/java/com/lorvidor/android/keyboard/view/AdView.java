/*
 * Fills a list row with one already loaded native ad, removing whatever the row showed before.
 * Facebook ads are bound with registerViewForInteraction, while AdMob app-install and content ads
 * go through the SDK's own ad view, whose asset views are filled by the shared helpers below. For
 * AdMob, the media slot shows the video when the ad has one; otherwise it shows the first image,
 * or a placeholder when there are no images. Each call inflates a fresh layout, so no views from
 * an earlier ad survive.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.ScreenUtil;

import java.util.Arrays;
import java.util.List;

/** List row that shows an already loaded native ad (Facebook or AdMob), replacing what it showed before. */
public class AdView extends FrameLayout {

    /**
     * Media height in pixels, computed once from the screen width. For example, a 1080px wide
     * screen at density 3 has 27px margins, so (1080 - 54) * 628 / 1024 = 629 after integer
     * division.
     */
    private final int mMediaHeight;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same 1024:628 media ratio as MelonsAdView, inside 9dp margins.
        mMediaHeight = (getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(context, 9) * 2) * 628 / 1024;
    }

    public void setFacebookAd(NativeAd nativeAd) {
        removeAllViews();
        // Detaches the ad from any views it was registered with earlier, so the same ad object can
        // be bound to this new layout.
        nativeAd.unregisterView();
        // Inflating against this view without attaching yields FrameLayout layout params, and the
        // view is then added explicitly.
        View adView = LayoutInflater.from(getContext()).inflate(R.layout.theme_facebook_ad_item, this, false);
        addView(adView);
        ImageView icon = adView.findViewById(R.id.ad_icon);
        TextView title = adView.findViewById(R.id.ad_title);
        MediaView media = adView.findViewById(R.id.ad_media);
        TextView cta = adView.findViewById(R.id.btn_cta);
        title.setText(nativeAd.getAdvertiserName());
        cta.setText(nativeAd.getAdCallToAction());
        ((TextView) adView.findViewById(R.id.ad_sign)).setText(nativeAd.getSponsoredTranslation());
        LinearLayout choices = adView.findViewById(R.id.ad_choices_container);
        // The choices container comes from the freshly inflated layout, so each call adds exactly
        // one AdChoicesView.
        choices.addView(new AdChoicesView(getContext(), nativeAd, true));
        // Only the title, the call-to-action and the icon react to clicks; the media view is
        // passed to the SDK separately.
        List<View> clickable = Arrays.asList(title, cta, icon);
        nativeAd.registerViewForInteraction(adView, media, icon, clickable);
    }

    public void setAppInstallAd(NativeAppInstallAd ad) {
        removeAllViews();
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext())
                .inflate(R.layout.theme_admob_ad_appinstall_item, this, false);
        com.google.android.gms.ads.formats.MediaView media = adView.findViewById(R.id.ad_media);
        ImageView preview = adView.findViewById(R.id.ad_preview);
        // Video ads keep the media view and hide the still preview; other ads do the reverse.
        if (ad.getVideoController().hasVideoContent()) {
            preview.setVisibility(View.GONE);
            // The height is set before the view is added, so the first layout already uses the
            // computed ratio.
            media.getLayoutParams().height = mMediaHeight;
            adView.setMediaView(media);
        } else {
            media.setVisibility(View.GONE);
            preview.getLayoutParams().height = mMediaHeight;
            setPreview(preview, ad.getImages());
            adView.setImageView(preview);
        }
        adView.setHeadlineView(setTitle(adView, ad.getHeadline()));
        adView.setIconView(setIcon(adView, ad.getIcon()));
        adView.setCallToActionView(setCta(adView, ad.getCallToAction()));
        // setNativeAd comes after all asset views are assigned, so the ad is bound to the complete
        // set.
        adView.setNativeAd(ad);
        addView(adView);
    }

    public void setAppContentAd(NativeContentAd ad) {
        removeAllViews();
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(getContext())
                .inflate(R.layout.theme_admob_ad_content_item, this, false);
        com.google.android.gms.ads.formats.MediaView media = adView.findViewById(R.id.ad_media);
        ImageView preview = adView.findViewById(R.id.ad_preview);
        // Unlike the app-install path, this path leaves both media heights as the layout defines
        // them.
        if (ad.getVideoController().hasVideoContent()) {
            preview.setVisibility(View.GONE);
            adView.setMediaView(media);
        } else {
            media.setVisibility(View.GONE);
            setPreview(preview, ad.getImages());
            adView.setImageView(preview);
        }
        adView.setHeadlineView(setTitle(adView, ad.getHeadline()));
        adView.setLogoView(setIcon(adView, ad.getLogo()));
        adView.setCallToActionView(setCta(adView, ad.getCallToAction()));
        adView.setNativeAd(ad);
        addView(adView);
    }

    private void setPreview(ImageView preview, List<com.google.android.gms.ads.formats.NativeAd.Image> images) {
        // An empty or null image list falls back to the shared placeholder, so the preview never
        // stays blank.
        preview.setImageDrawable(images != null && !images.isEmpty() ? images.get(0).getDrawable()
                : PlaceHolderUtils.getInstance().getPlaceHolder(getContext(), 1));
    }

    /**
     * These helpers return the view they filled, so a caller can register it as an asset view in
     * the same expression.
     */
    private static View setTitle(ViewGroup adView, CharSequence headline) {
        TextView title = adView.findViewById(R.id.ad_title);
        title.setText(headline);
        return title;
    }

    private static View setIcon(ViewGroup adView, com.google.android.gms.ads.formats.NativeAd.Image image) {
        ImageView icon = adView.findViewById(R.id.ad_icon);
        // INVISIBLE keeps the icon's space so rows line up.
        icon.setVisibility(image != null ? View.VISIBLE : View.INVISIBLE);
        // A missing image also clears any drawable left on the icon.
        icon.setImageDrawable(image != null ? image.getDrawable() : null);
        return icon;
    }

    private static View setCta(ViewGroup adView, CharSequence text) {
        TextView cta = adView.findViewById(R.id.btn_cta);
        cta.setText(text);
        return cta;
    }
}
