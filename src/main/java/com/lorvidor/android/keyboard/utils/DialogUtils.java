/*
 * Builds and shows the app's pop-up dialogs: a theme preview bottom sheet with a download/apply
 * button and an ad banner, a keyboard text-size slider, an animated sticker-sorting guide, a
 * contacts-permission prompt, a sticker purchase sheet and a delete confirmation. The theme
 * preview tries a Facebook banner first and, on error or when no placement id is configured, falls
 * back to an AdMob native ad, which is rendered by one of two private renderers depending on the
 * ad format. Each dialog is built fully, wired to the caller's listener and shown before
 * returning. The methods share no state.
 */
package com.lorvidor.android.keyboard.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.DownloadButtonListener;
import com.lorvidor.android.keyboard.listener.OnKeyboardTextSizeChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerDialogListener;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

/**
 * A holder for static helpers only; every method builds its own views and dialog from the given
 * context.
 */
public class DialogUtils {

    /**
     * Shows the preview image from urlList[0], so the array must hold at least one element. The
     * button is wired only when packageName is non-empty; with an empty name it keeps the layout's
     * text and gets no click handler. The dialog is shown right away, and ads fill
     * banner_container later from their callbacks.
     */
    public static void showDialog(Activity context, String urlList[] , String packageName, DownloadButtonListener onDownloadClickListener) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.keyboard_theme_detail, null);

        TextView downloadBtn = contentView.findViewById(R.id.download_for_free);
        ImageView previewImageView = contentView.findViewById(R.id.iv_preview);
        ProgressBar progressBar = contentView.findViewById(R.id.loading_progress);

        int w = ScreenUtil.getScreenWidth(context);
        // The preview keeps a 1080:789 aspect at full screen width, using integer math; a 720 px
        // wide screen gives 720 * 789 / 1080 = 526 px of height.
        int h = ScreenUtil.getScreenWidth(context) * 789 / 1080;
        ViewGroup.LayoutParams lp = previewImageView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        previewImageView.setLayoutParams(lp);
        // The grey placeholder shows until the load ends, and DiskCacheStrategy.ALL caches both
        // the source and the transformed image.
        Glide.with(context)
                .load(urlList[0])
                .apply(new RequestOptions()
                        .placeholder(new ColorDrawable(Color.parseColor("#dedede")))
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Both callbacks only hide the spinner and return false, so Glide still
                        // applies its normal failure or success handling to the ImageView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(previewImageView);

        if (!TextUtils.isEmpty(packageName)) {
            // An installed package turns the button into "apply" and reports true to the listener;
            // otherwise it becomes "download" and reports false.
            if (Utils.isApkInstalled(context, packageName)) {
                downloadBtn.setText(context.getResources().getString(R.string.keyboard_theme_detail_button_apply));
                downloadBtn.setOnClickListener(v -> {
                    // A failed preClickCheck returns before the listener is called, so the dialog
                    // stays open.
                    if (!Utils.preClickCheck(context)) return;
                    onDownloadClickListener.onClicked(packageName, true);
                    dialog.dismiss();

                });
            } else {
                downloadBtn.setText(context.getResources().getString(R.string.keyboard_theme_detail_button_download));
                downloadBtn.setOnClickListener(v -> {
                    onDownloadClickListener.onClicked(packageName, false);
                    dialog.dismiss();
                });
            }
        }



        RelativeLayout adContainer = contentView.findViewById(R.id.banner_container);
        // Subscribers get no ad request at all, and the container keeps its layout visibility.
        if (!PurchaseUtil.isSubscribed(context)) {
            String facebookPlacementId = context.getString(R.string.facebook_ads_id_theme_preview);
            if (!TextUtils.isEmpty(facebookPlacementId)) {
                AdView adView = new AdView(context, facebookPlacementId, AdSize.BANNER_HEIGHT_50);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Any Facebook load error falls back to an AdMob native ad in the same
                        // container.
                        initAdmobAdView(adContainer, context, context.getString(R.string.admob_theme_new_user_preview_id), context.getString(R.string.admob_theme_new_user_preview_id), R.layout.theme_admob_install_ad, R.layout.theme_admob_content_ad);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The banner is added to the container only once it has loaded, so a
                        // failed request leaves no empty view behind.
                        adContainer.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                // Request an ad
                adView.loadAd();
            } else {
                initAdmobAdView(adContainer, context,  context.getString(R.string.admob_theme_new_user_preview_id), context.getString(R.string.admob_theme_new_user_preview_id), R.layout.theme_admob_install_ad, R.layout.theme_admob_content_ad);
            }
        }



        dialog.setContentView(contentView);
        dialog.show();


    }




    /**
     * Chooses the ad unit from the remote-config new-user check, then requests either an
     * app-install or a content native ad. Whichever format arrives makes the container visible and
     * is rendered with style1 or style2 respectively. The request returns at once, and the
     * callbacks run when the ad arrives.
     */
    public static void initAdmobAdView(ViewGroup adContainer, Context context, String newUserId, String oldUserId, int style1, int style2) {
        String adId = RemoteConfigHelper.isNewUser(context, "admob_ad_new_user_term") ? newUserId : oldUserId;
        //init Admob ads
        AdLoader adLoader = (new AdLoader.Builder(context, adId))
                .forAppInstallAd(ad -> {
                    adContainer.setVisibility(View.VISIBLE);
                    renderNativeAppInstallAdView(context, adContainer, ad, style1);
                })
                .forContentAd(nativeContentAd -> {
                    adContainer.setVisibility(View.VISIBLE);
                    renderNativeContentAdView(context, adContainer, nativeContentAd, style2);
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setRequestMultipleImages(true)
                        .build())
                .build();
        // The "npa" = "1" extra asks AdMob for non-personalized ads; it is set only when
        // AnalysisHelper.shouldPersonalized is false.
        Bundle extras = new Bundle();
        if (!AnalysisHelper.shouldPersonalized(context)) {
            extras.putString("npa", "1");
        }
        adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

    }




    /**
     * Fills an app-install layout with the ad's headline, icon, body and call to action, registers
     * each view with the ad view and puts the result into the container.
     */
    private static void renderNativeAppInstallAdView(Context context, ViewGroup viewGroup, NativeAppInstallAd nativeAppInstallAd, int layout) {
        // Clearing first makes a later ad replace the earlier one instead of stacking beside it.
        viewGroup.removeAllViews();
        // The root element of the given layout must be a NativeAppInstallAdView, or the cast
        // throws ClassCastException.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(layout, null);

        // Set the headline.
        TextView title = adView.findViewById(R.id.ad_title);
        title.setText(nativeAppInstallAd.getHeadline());
        adView.setHeadlineView(title);

        // Set the app icon, hidden when the ad has none.
        ImageView appIcon = adView.findViewById(R.id.ad_icon);
        NativeAd.Image image = nativeAppInstallAd.getIcon();
        if (image != null) {
            appIcon.setImageDrawable(image.getDrawable());
            appIcon.setVisibility(View.VISIBLE);
        } else {
            appIcon.setVisibility(View.GONE);
        }
        adView.setIconView(appIcon);

        // Set the description.
        TextView description = adView.findViewById(R.id.ad_subtitle);
        // An empty body leaves the subtitle at its layout visibility rather than hiding it.
        if (!TextUtils.isEmpty(nativeAppInstallAd.getBody())) {
            description.setText(nativeAppInstallAd.getBody());
            description.setVisibility(View.VISIBLE);
        }
        adView.setBodyView(description);

        // Set call to action.
        TextView ctaBtn = adView.findViewById(R.id.btn_cta);
        ctaBtn.setText(nativeAppInstallAd.getCallToAction());
        adView.setCallToActionView(ctaBtn);

        // setNativeAd comes after all asset views are registered, so the SDK can attach click and
        // impression tracking to them.
        adView.setNativeAd(nativeAppInstallAd);
        viewGroup.addView(adView);
    }

    /**
     * Mirrors the app-install renderer for content ads; the layout root must be a
     * NativeContentAdView.
     */
    private static void renderNativeContentAdView(Context context, ViewGroup viewGroup, NativeContentAd nativeContentAd, int layout) {
        viewGroup.removeAllViews();
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(layout, null);
        // Set the headline.
        TextView headline = adView.findViewById(R.id.ad_title);
        headline.setText(nativeContentAd.getHeadline());
        adView.setHeadlineView(headline);

        // Set the sub-head icon.
        ImageView appIcon = adView.findViewById(R.id.ad_icon);
        // Content ads have a logo rather than an app icon, so the logo fills the same ad_icon slot
        // and is registered with setLogoView.
        NativeAd.Image image = nativeContentAd.getLogo();
        if (image != null) {
            appIcon.setImageDrawable(image.getDrawable());
            appIcon.setVisibility(View.VISIBLE);
        } else {
            appIcon.setVisibility(View.GONE);
        }
        adView.setLogoView(appIcon);

        // Set the body.
        TextView body = adView.findViewById(R.id.ad_subtitle);
        if (!TextUtils.isEmpty(nativeContentAd.getBody())) {
            body.setText(nativeContentAd.getBody());
            body.setVisibility(View.VISIBLE);
        }
        adView.setBodyView(body);

        // Set the CTA.
        TextView ctaBtn = adView.findViewById(R.id.btn_cta);
        ctaBtn.setText(nativeContentAd.getCallToAction());
        adView.setCallToActionView(ctaBtn);

        adView.setNativeAd(nativeContentAd);
        viewGroup.addView(adView);
    }





    /**
     * Opens a full-window slider that edits the text size stored for the active keyboard theme.
     * Each slider change is saved and pushed to the listener at once, so closing the dialog
     * commits nothing extra. The parent view supplies both the window token and the bottom offset.
     */
    public static Dialog showResizeTextSizeDialog(Context context, View parent, OnKeyboardTextSizeChangeListener onKeyboardTextSizeChangeListener) {
        CharSequence skinId = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn().getId();
        // Sizes are stored per theme id, and 1.0 is used when nothing is saved yet.
        float currSize = SharedPrefsUtil.getKeyboardTextSize(context, skinId, 1.0F);
        Dialog dialog = new Dialog(context, R.style.FontSizeDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.setting_page_adjust_key_size, null);
        dialog.setContentView(view);

        ImageView reset = view.findViewById(R.id.size_default);
        ImageView ensure = view.findViewById(R.id.size_ensure);
        SeekBar seekBar = view.findViewById(R.id.size_size_seek_bar);
        LinearLayout adjustSizeLayout = view.findViewById(R.id.adjust_size_ll);


        // Progress 20 corresponds to size 1.0. setProgress fires the change listener only when the
        // value actually changes, so the direct write below makes sure 1.0 is stored even when the
        // slider already sat at 20.
        reset.setOnClickListener(v -> {
            seekBar.setProgress(20);
            SharedPrefsUtil.setKeyboardTextSize(context,skinId, 1.0F);
        });

        // The reset icon is tinted with SRC_IN so its shape keeps only the blue setting colour.
        Drawable drawableTemp = ContextCompat.getDrawable(context, R.drawable.setting_page_size_adjust_default);
        drawableTemp.setColorFilter(ContextCompat.getColor(context, R.color.setting_page_blue_color), PorterDuff.Mode.SRC_IN);
        reset.setImageDrawable(drawableTemp);



        // Progress 0 maps to a text size of 0.8
        seekBar.setProgress(Math.round(currSize * 100) - 80);

        // The listener is attached after the initial setProgress call, so placing the slider at
        // the saved value neither writes preferences nor notifies the listener.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverts the initial mapping: a saved 1.25 gave progress 45, and (80 + 45) / 100
                // = 1.25 again, while progress 0 gives 0.8.
                float size = (80 + progress) / 100F;
                SharedPrefsUtil.setKeyboardTextSize(context, skinId, size);
                onKeyboardTextSizeChangeListener.onTextSizeChanged(size);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Borrowing the parent view's window token and using the attached-dialog type lets the
        // dialog sit on top of that window even when the context is not an Activity.
        layoutParams.token = parent.getWindowToken();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.FontSizeDialogAnimation);
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent));
        // With FLAG_ALT_FOCUSABLE_IM the dialog window does not interact with the input method the
        // way a focusable window would.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
        // Outside taps are ignored; the ensure button is the on-screen way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        // The bottom margin equals the parent's current height, so the slider panel sits just
        // above the parent view inside the full-height window.
        int possitionY = parent.getHeight();
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) adjustSizeLayout.getLayoutParams();
        layoutParam.setMargins(0, 0, 0, possitionY);
        adjustSizeLayout.setLayoutParams(layoutParam);



        ensure.setOnClickListener(v -> dialog.dismiss());

        return dialog;
    }


    /**
     * Shows a full-window guide in which four items repeatedly slide toward the centre and pulse
     * in alpha. A tap closes it only after three seconds, and dismissal stops every animator.
     */
    public static Dialog showSortGuideDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.FontSizeDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_sort_guide_dialog, null);
        dialog.setContentView(view);


        View itemBottom = view.findViewById(R.id.item_bottom);
        View itemTop = view.findViewById(R.id.item_top);
        View itemLeft = view.findViewById(R.id.item_left);
        View itemRight = view.findViewById(R.id.item_right);
        View keyboard = view.findViewById(R.id.image_keyboard);
        ViewGroup.LayoutParams keyboardParams = keyboard.getLayoutParams();
        keyboardParams.width =  context.getResources().getDisplayMetrics().widthPixels;
        // The keyboard image keeps a 1080:606 aspect at full width; a 720 px screen gives 720 *
        // 606 / 1080 = 404 px.
        keyboardParams.height = context.getResources().getDisplayMetrics().widthPixels * 606 / 1080;

        // Distances are in dp converted to pixels; at density 3 the vertical travel is 68 * 3 =
        // 204 px and the horizontal travel is 40 * 3 = 120 px.
        float density = context.getResources().getDisplayMetrics().density;
        float height = 68 * density;
        float width = 40 * density;

        // The translation keyframes move out, hold, and return over the first part of each cycle
        // and then rest at 0. The alpha keyframes dip to 0.4 twice per cycle, and both share the
        // same cycle length.
        ObjectAnimator topTranslateY = ObjectAnimator.ofFloat(itemTop, "translationY", 0f, height, height, height, 0f, 0f, 0f);
        ObjectAnimator topAlpha = ObjectAnimator.ofFloat(itemTop, "alpha", 1f, 0.4f, 1f, 1f, 1f, 0.4f, 1f, 1f, 1f);
        // Each child animator repeats by itself, since an AnimatorSet has no repeat count of its
        // own.
        topTranslateY.setRepeatCount(ValueAnimator.INFINITE);
        topAlpha.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator bottomTranslateY = ObjectAnimator.ofFloat(itemBottom, "translationY", 0f, -height, -height, -height, 0f, 0f, 0f);
        ObjectAnimator bottomAlpha = ObjectAnimator.ofFloat(itemBottom, "alpha", 1f, 0.4f, 1f, 1f, 1f, 0.4f, 1f, 1f, 1f);
        bottomTranslateY.setRepeatCount(ValueAnimator.INFINITE);
        bottomAlpha.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator leftTranslateY = ObjectAnimator.ofFloat(itemLeft, "translationX", 0f, width, width, width, 0f, 0f, 0f);
        ObjectAnimator leftAlpha = ObjectAnimator.ofFloat(itemLeft, "alpha", 1f, 0.4f, 1f, 1f, 1f, 0.4f, 1f, 1f, 1f);
        leftTranslateY.setRepeatCount(ValueAnimator.INFINITE);
        leftAlpha.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator rightTranslateY = ObjectAnimator.ofFloat(itemRight, "translationX", 0f, -width, -width, -width, 0f, 0f, 0f);
        ObjectAnimator rightAlpha = ObjectAnimator.ofFloat(itemRight, "alpha", 1f, 0.4f, 1f, 1f, 1f,0.4f, 1f, 1f, 1f);
        rightTranslateY.setRepeatCount(ValueAnimator.INFINITE);
        rightAlpha.setRepeatCount(ValueAnimator.INFINITE);

        // The set's 5000 ms duration overrides each child's duration, so every cycle lasts five
        // seconds. The 1000 ms start delay applies only before the first cycle.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(topTranslateY).with(topAlpha).with(bottomTranslateY).with(bottomAlpha).with(leftTranslateY).with(leftAlpha).with(rightTranslateY).with(rightAlpha);
        animatorSet.setDuration(5000L);
        animatorSet.setStartDelay(1000L);

        // The children repeat forever, so each one is cancelled on dismissal to stop them updating
        // views that are gone.
        dialog.setOnDismissListener(dialogInterface -> {
            topAlpha.cancel();
            topTranslateY.cancel();
            bottomAlpha.cancel();
            bottomTranslateY.cancel();
            leftAlpha.cancel();
            leftTranslateY.cancel();
            rightAlpha.cancel();
            rightTranslateY.cancel();
        });


        // Allow dismissing by tap only after the guide has been shown for a while
        view.postDelayed(() -> view.setOnClickListener(v -> {
            dialog.dismiss();
        }), 3000);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.FontSizeDialogAnimation);
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent));
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // The animation starts only after show, so the first cycle runs on a visible window.
        animatorSet.start();

        return dialog;
    }


    /**
     * Returns null without showing anything when the activity is null or finishing. The message is
     * the guide text formatted with the app name, and the only button is a negative-position
     * "Enable" that calls enableClickListener.
     */
    public static Dialog showContactsPermissionGuideDialog(Activity activity, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnClickListener enableClickListener) {
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String str = String.format(activity.getString(R.string.contacts_permission_guide_text)
                    , activity.getString(R.string.keyboard_app_name));
            builder.setMessage(str);
            builder.setNegativeButton("Enable", enableClickListener);
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
            return  dialog;
        } else {
            return  null;
        }
    }

    /**
     * Returns null without showing when the pack or activity is missing or the activity is
     * finishing. Otherwise it fills the purchase layout and shows it at the bottom of the screen,
     * spanning the full display width.
     */
    public static Dialog showBuyStickerDialog(Activity activity, StickerPack stickerPack, OnStickerDialogListener onStickerDialogListener) {
        if (stickerPack == null || activity == null || activity.isFinishing()) return null;
        final RequestManager requestManager = Glide.with(activity);
        final Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        final LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.bottom_sticker_buy_dialog, null);
        setStickerDialogBuyState(requestManager, root, stickerPack, onStickerDialogListener);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        root.measure(0, 0);
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Binds the pack's name, counts, icon and prices into the layout and forwards buy and
     * free-unlock taps to the listener. Neither tap dismisses the dialog; the caller closes it
     * through the Dialog that showBuyStickerDialog returns.
     */
    private static void setStickerDialogBuyState(RequestManager requestManager, View root, StickerPack stickerPack, OnStickerDialogListener onStickerDialogListener) {
        ImageView iconImage = root.findViewById(R.id.pic);
        TextView download = root.findViewById(R.id.download);
        TextView likes = root.findViewById(R.id.likes);
        TextView name = root.findViewById(R.id.name);
        name.setText(stickerPack.getName());
        // The counts are concatenated onto an empty string so the numbers are displayed as text.
        likes.setText("" + stickerPack.getLikes());
        download.setText("" + stickerPack.getDownloads());
        String url = stickerPack.getIconUrl();
        if (!TextUtils.isEmpty(url)) {
            // The icon loads only when a URL is present, as a 200x200 thumbnail.
            requestManager.load(url + "?imageView2/0/w/200/h/200").into(iconImage);
        }
        TextView newPrice = root.findViewById(R.id.new_price);
        TextView oldPrice = root.findViewById(R.id.old_price);
        // An empty price leaves the layout's own text in place; otherwise a "$" prefix is added.
        if (!TextUtils.isEmpty(stickerPack.getPrice())) {
            newPrice.setText("$" + stickerPack.getPrice());
        }
        if (!TextUtils.isEmpty(stickerPack.getOrigPrice())) {
            oldPrice.setText("$" + stickerPack.getOrigPrice());
            // The original price is drawn struck through to contrast it with the current price.
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        View freeButton = root.findViewById(R.id.free);
        // A null listener makes both buttons do nothing.
        root.findViewById(R.id.buy).setOnClickListener(v -> {
            if (onStickerDialogListener != null) {
                onStickerDialogListener.onStickerBuyListener(stickerPack);
            }
        });
        freeButton.setOnClickListener(v -> {
            if (onStickerDialogListener != null) {
                onStickerDialogListener.onStickerFreeUnlockListener(stickerPack);
            }
        });
    }


    /**
     * Shows a confirmation built from the delete title and the message formatted with the app
     * name. Nothing is shown when the activity is null or finishing.
     */
    public static void showDeleteStickerDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        if (activity == null || activity.isFinishing()) return;
        // Cancel only closes the dialog, and OK passes the click to onClickListener.
        new AlertDialog.Builder(activity)
                .setMessage(String.format(activity.getString(R.string.delete_dialog_message)
                        , activity.getString(R.string.keyboard_app_name)))
                .setTitle(R.string.delete_dialog_title)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(android.R.string.ok, onClickListener)
                .create()
                .show();
    }
}
