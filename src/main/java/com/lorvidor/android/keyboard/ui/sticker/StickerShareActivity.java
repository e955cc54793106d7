/*
 * Shows one sticker in a share card that fades in, and sends that sticker to an app the user
 * picks. The static starter puts the sticker URL into a bundle extra. onCreate reads it back in
 * initIntent before initView and initShareButton use it, so that call order matters. Glide loads
 * the URL, minus its query string, into the image view while a loading view spins. Each share tap
 * starts a new thread that turns the URL into a local file path and hands that path to the share
 * helper; a tap on the root view closes the screen.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class StickerShareActivity extends Activity implements View.OnClickListener {

    private Context context;
    private LinearLayout shareCard;
    private SmileyLoadingView loadingView;
    private RequestManager glide;
    private String url;
    private Bundle bundleExtra;
    private ImageView stickerImageview;

    /**
     * The URL travels inside the caller's bundle under "stickerUrl", so a non-null bundle passed
     * in is itself modified, and a null one is replaced by a new empty one. FLAG_ACTIVITY_NEW_TASK
     * is added only for non-activity contexts, because starting an activity from outside an
     * activity needs it.
     */
    public static void startStickerShareActivity(Context context, String stickerurl, Bundle bundleExtras) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, StickerShareActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundleExtras == null) {
            bundleExtras = new Bundle();
        }
        bundleExtras.putString("stickerUrl", stickerurl);
        intent.putExtra("stickerExtra", bundleExtras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sticker_layout);
        context = this;
        // This must run before initView, which reads url to decide whether and what to load.
        initIntent();
        // glide is assigned before initView because initView starts the image request with it.
        glide = Glide.with(context);
        initView();
        initShareButton();
        shareCard.setVisibility(View.VISIBLE);
        // Fades the card from fully transparent to fully opaque over 300 ms.
        AlphaAnimation alphaAni = new AlphaAnimation(0, 1.0f);
        alphaAni.setDuration(300);
        shareCard.startAnimation(alphaAni);
    }

    private void initView() {

        loadingView = findViewById(R.id.load_view);
        loadingView.start();

        shareCard = findViewById(R.id.share_card);
        stickerImageview = findViewById(R.id.sticker_imageview);

        // With an empty URL this returns before any click listener is set, so neither the root nor
        // the card reacts to taps and no image loads.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Only the text before the first '?' is loaded; for example "a.png?v=2" loads "a.png".
        String[] split = url.split("\\?");
        if (split == null || split.length == 0) {
            return;
        }
        findViewById(R.id.root).setOnClickListener(this);
        // The card has its own listener, and its id falls into onClick's default branch, so taps
        // on the card do nothing instead of closing the screen.
        shareCard.setOnClickListener(this);
        // DiskCacheStrategy.ALL keeps both the source data and the decoded result on disk. Both
        // callbacks return false, so Glide still handles the target itself.
        glide.load(split[0]).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the spinner stays visible and the image view is hidden.
                loadingView.setVisibility(View.VISIBLE);
                stickerImageview.setVisibility(View.INVISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadingView.setVisibility(View.INVISIBLE);
                loadingView.stop();
                stickerImageview.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(stickerImageview);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            bundleExtra = intent.getBundleExtra("stickerExtra");
            // Removing the URL leaves only the caller's extras in bundleExtra, which
            // getAbsolutePath later sends with the analytics event.
            url = bundleExtra.getString("stickerUrl");
            bundleExtra.remove("stickerUrl");
        }
    }

    private void initShareButton() {
        ImageView shareIcon1 = findViewById(R.id.share_icon1);
        ImageView shareIcon2 = findViewById(R.id.share_icon2);
        ImageView shareIcon3 = findViewById(R.id.share_icon3);
        ImageView shareIcon4 = findViewById(R.id.share_icon4);

        View igroup1 = findViewById(R.id.icon_group1);
        View igroup2 = findViewById(R.id.icon_group2);
        View igroup3 = findViewById(R.id.icon_group3);
        // Each of the first three icon groups is made visible only when its package is installed;
        // otherwise it keeps the visibility set in the layout.
        if (Utils.isApkInstalled(context, "com.facebook.orca")) {
            igroup1.setVisibility(View.VISIBLE);
        }

        if (Utils.isApkInstalled(context, "com.whatsapp")) {
            igroup2.setVisibility(View.VISIBLE);
        }

        if (Utils.isApkInstalled(context, "com.snapchat.android")) {
            igroup3.setVisibility(View.VISIBLE);
        }

        shareIcon1.setOnClickListener(this);
        shareIcon2.setOnClickListener(this);
        shareIcon3.setOnClickListener(this);
        shareIcon4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Icons 1 to 3 each share to one fixed package, and icon 4 opens a general share. All four
        // do their work on a new thread, because getAbsolutePath may block on a download.
        switch (v.getId()) {
            case R.id.root:
                finish();
                break;
            case R.id.share_icon1:
                share("com.facebook.orca");
                break;
            case R.id.share_icon2:
                share("com.whatsapp");
                break;
            case R.id.share_icon3:
                share("com.snapchat.android");
                break;
            case R.id.share_icon4:
                new Thread() {
                    public void run() {
                        ShareUtil.shareMsg(context, "Share", "Share", "", getAbsolutePath());
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    private String getAbsolutePath() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("file")) {
            AnalysisHelper.onEvent(this, "PersonalStickerShareClick");
            return url.replace("file:///", "");

        }
        String shareDirPath = StickerUtil.getStickerDirectory(context) + File.separator + "share_sticker";
        // The extension comes from the URL without its query, so one temp name is reused per file
        // type.
        String shareFilename = "share_temp" + StickerUtil.getSuffix(url.split("\\?")[0]);
        File file = new File(shareDirPath + File.separator + shareFilename);
        // The previous temp file is deleted first, so a stale sticker is not shared if this
        // download fails.
        FileUtils.deleteFile(file);

        AnalysisHelper.onEvent(this, "StickerDetailItemShareClick", bundleExtra);
        // This is null when the download fails or the saved file is missing.
        String path = cacheImage(context, url, shareDirPath, shareFilename);

        return path;
    }

    private void share(String pname) {
        new Thread() {
            @Override
            public void run() {
                ShareUtil.share(context, pname, getAbsolutePath());
            }
        }.start();
    }


    /**
     * Blocks on future.get() until Glide delivers a cached File, then copies it to
     * sdcardPath/filename. Unlike the preview, this loads the full URL including its query string.
     * An interrupt or load failure is logged and null is returned; the finally block releases the
     * request in every case.
     */
    private String cacheImage(Context context, String url, String sdcardPath, String filename) {

        // Uses the application context so the request is not bound to this activity's lifecycle
        // while the worker thread waits. The request is cleared afterwards.
        RequestManager glide = Glide.with(context.getApplicationContext());
        FutureTarget<File> future = glide.asFile().load(url).submit();
        try {
            FileUtils.saveFileToSdcard(future.get(), sdcardPath, filename);
            File img = new File(sdcardPath + "/" + filename);
            if (img != null && img.exists()) {
                return img.getAbsolutePath();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            glide.clear(future);
        }

        return null;
    }


    protected void onPause() {
        // Passing 0 for both animations turns off the transition animation when the screen leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
