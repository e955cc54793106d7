/*
 * Shows one sticker pack and lets the user like it, share it, install or delete it, and unlock a
 * paid pack by watching a rewarded ad or buying it through Play Billing. onCreate reads the pack
 * from the launching intent, then builds the header, the sticker grid, the tags, the author row
 * and the ad area. onResume works out the add button's look and the like state again, so changes
 * made on other screens show up here. Rewarded-ad and billing callbacks end in downloadSticker,
 * which switches both add buttons to their installed look. The activity shares the pack and a set
 * of dialog flags across these callbacks.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.OnStickerDialogListener;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.MelonsDialogUtil;
import com.lorvidor.android.keyboard.utils.NetworkUtil;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.CircleImageView;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.SuspensionScrollView;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.List;
import java.util.Set;

/**
 * Listens for its own toolbar menu and view clicks, for the buy and unlock actions of the buy
 * dialog, for share actions from the grid adapter, and for sticker download callbacks.
 */
public class StickerDetailActivity extends KeyboardBaseActivity
        implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener, OnStickerDialogListener, StickerDetailAdapter.DetailStickerShareListener,
        StickerUtil.StickerDownloadListener {

    /**
     * Tag for the billing log lines; it holds the full class name.
     */
    private final String TAG = StickerDetailActivity.class.getName();
    private RecyclerView mRecyclerview;
    private ProgressBar mProgress;
    private GridLayoutManager gridLayoutManager;
    private RequestManager mGlide;
    private StickerDetailAdapter detailAdapter;
    private CircleImageView autherHeader;
    private TextView autherName;
    private TextView autherDescription;
    /**
     * The pack shown on this screen, read from the intent in initIntent; nearly every method reads
     * it and assumes it is non-null.
     */
    private StickerPack mStickerPack;
    private RelativeLayout designerView;
    private View mStickerGetBt;
    private TextView mStickerGetBtText;

    private View mTopStickerGetBt, mBottomLikeButton;
    private TextView mTopStickerGetBtText, mCopyBottomLikeSize;
    private ProgressBar mTopProgress;
    private ImageView mTopStickerIcon;
    private TextView mTopStickerName;
    private TextView mTopLikeSize, mBottomLikeText, mBottomDownloadText;
    private TextView mTopDownloadSize;
    private ImageView mTopLikeIcon, mTopDownloadIcon, mBottomLikeIcon;

    private FrameLayout mAdGroup;

    /**
     * Code for the screen that opened this one; report maps 1, 2, 3 and 4 to analytics labels, and
     * 1 or 2 also picks a smaller header icon.
     */
    private int mFrom;
    /**
     * The buy/unlock dialog from stateButtonClick, kept so a rewarded unlock can close it.
     */
    private Dialog mShowBuyStickerDialog;

    /**
     * Created only when the pack still needs an ad to unlock, so every use checks it for null
     * first.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private AlertDialog mRewardedAdDialog;

    /**
     * Set when the user taps unlock in the ad dialog; together with mRewardedAdDialogShow it
     * decides whether a late load shows the ad or reports an error.
     */
    private boolean mRewardedAdDialogUnlockClick;
    /**
     * True from showStickerRewardedAdDialog until that dialog's dismiss listener clears it.
     */
    private boolean mRewardedAdDialogShow;

    private ImageView adDialogPlayIcon;
    private View adDialogUnLockBt;
    private SmileyLoadingView adDialogLoadView;
    /**
     * The application context, used for resources so no lookup holds a reference to this activity.
     */
    private Context mContext;

    /**
     * Bound to the main looper, so the delayed runnable in downloadSticker changes views on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Built on first purchase in buySticker and reused for retries; closeConnection ends it.
     */
    private BillingClient mBillingClient;

    /**
     * Lottie views that play the like animation over the top bar and the bottom bar.
     */
    private LottieAnimationView mLikeTopAnimationView, mBottomLottieAnimationView;
    /**
     * Scroll view that reports when the compact top header should appear or disappear.
     */
    private SuspensionScrollView mScrollView;
    private View mTopScrollHeadView;

    /**
     * Overlay shown while the bottom like animation plays and hidden when it ends.
     */
    private View mBottomCopyRoot;

    /**
     * Opens the detail screen for a pack; a null context or pack does nothing, and from is passed
     * through as the source code that report reads.
     */
    public static void startStickerDetailActivity(Context context, StickerPack stickerPack, int from) {
        if (context == null || stickerPack == null) {
            return;
        }
        Intent intent = new Intent(context, StickerDetailActivity.class);
        // Android needs a new task to start an activity from a context that is not an Activity,
        // such as a service or the application.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // These extra keys must match the ones initIntent reads back.
        intent.putExtra("stickerFrom", from);
        intent.putExtra("stickerPack", stickerPack);
        context.startActivity(intent);
    }

    /**
     * Builds the screen in dependency order, and returns right after the layout is set if the
     * intent carried no pack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_detail);

        mGlide = Glide.with(this);
        mContext = getApplicationContext();
        // Must run first, since every init step below reads mStickerPack.
        initIntent();
        if (mStickerPack == null) {
            return;
        }
        // Runs before the view setup, so the rewarded ad can start loading while the rest of the
        // screen is built.
        initAd();
        initToobar();
        // initView must come before initHeaderData and initLike, because it looks up the mTop* and
        // bottom count views they write to.
        initView();

        initRecyclerview();
        initButton();
        initHeaderData();
        initAuther();
        initLike();
        report("StickerDetailAll");
    }

    /**
     * If the pack was liked before, shows the count one higher than the server count.
     */
    private void initLike() {
        if (StickerUtil.getStickerLiked(mStickerPack.getId())) {
            setLikeSizeAddOne();
        }
    }

    /**
     * Always derives from the pack's stored count, so repeated calls never add up: with getLikes()
     * of 41 both labels show 42 however often this runs.
     */
    private void setLikeSizeAddOne() {

        String text = String.valueOf(mStickerPack.getLikes() + 1);
        mTopLikeSize.setText(text);
        mBottomLikeText.setText(text);
    }

    /**
     * Like the like count, this is base plus one: 120 downloads shows 121 however many times it is
     * called.
     */
    private void setDownloadSizeAddOne() {

        String text = String.valueOf(mStickerPack.getDownloads() + 1);
        mTopDownloadSize.setText(text);
        mBottomDownloadText.setText(text);
    }

    /**
     * Fills the header with the pack name, counts and icon, hooks up the main add button, and lays
     * out the tag list when the pack has tags.
     */
    private void initHeaderData() {
        ImageView imageView = findViewById(R.id.pic);
        TextView name = findViewById(R.id.name);

        name.setText(mStickerPack.getName());
        mTopStickerName.setText(mStickerPack.getName());

        String likeSize = "" + mStickerPack.getLikes();
        mTopLikeSize.setText(likeSize);

        String downloadSize = "" + mStickerPack.getDownloads();

        mBottomDownloadText.setText(downloadSize);
        // The main add button is looked up here, not in initButton, and setButtonState needs it
        // when onResume runs.
        mStickerGetBt = findViewById(R.id.sticker_get_bt);
        mStickerGetBtText = findViewById(R.id.sticker_get_bt_text);
        mStickerGetBt.setOnClickListener(this);

        mTopDownloadSize.setText(String.valueOf(mStickerPack.getDownloads()));
        String iconUrl = mStickerPack.getIconUrl();

        // An empty icon URL skips image loading and leaves both icon views as they are.
        if (!TextUtils.isEmpty(iconUrl)) {
            // opened from the main list or a designer page: request a 200x200 thumbnail
            if (mFrom == 1 || mFrom == 2) {
                iconUrl = iconUrl + "?imageView2/0/w/200/h/200";
            }

            // The same URL goes to both icons, so the large header and the compact top header
            // match.
            mGlide.load(iconUrl).into(imageView);
            mGlide.load(iconUrl).into(mTopStickerIcon);
        }

        // With no tags the flex tag list is never set up, so the method returns before the
        // RecyclerView lookup.
        if (Utils.listIsEmpty(mStickerPack.getTags())) {
            return;
        }

        RecyclerView recyclerView = findViewById(R.id.tags);
        recyclerView.setNestedScrollingEnabled(false);
        // The flex layout wraps tags onto new rows as needed instead of forcing a fixed column
        // count.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getApplicationContext());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(new StickerDetailAdapter.TagsAdapter(StickerDetailActivity.this, mStickerPack.getTags()));

    }

    /**
     * Looks up the compact top header and both sets of like and download views, fills their counts
     * from the pack, and hooks the top download controls to onClick.
     */
    private void initView() {
        mTopScrollHeadView = findViewById(R.id.top_head_view);
        mScrollView = findViewById(R.id.scrollView);
        // The scroll view reports through showView and goneView when the compact header should be
        // visible.
        mScrollView.addScrollStateListener(new SuspensionScrollView.ScrollStateListener() {
            @Override
            public void showView() {

                // Both callbacks do nothing when the header is already in the wanted state, so
                // scroll events don't set the same visibility again.
                if (mTopScrollHeadView.getVisibility() == View.VISIBLE) {
                    return;
                }
                mTopScrollHeadView.setVisibility(View.VISIBLE);
            }

            @Override
            public void goneView() {
                if (View.GONE == mTopScrollHeadView.getVisibility()) {
                    return;
                }
                mTopScrollHeadView.setVisibility(View.GONE);
            }

        });
        mLikeTopAnimationView = findViewById(R.id.like_top_animation_view);

        mBottomCopyRoot = findViewById(R.id.copy_root);
        mCopyBottomLikeSize = findViewById(R.id.copy_bottom_like_size);

        mBottomLottieAnimationView = findViewById(R.id.like_bottom_animation_view);

        mTopLikeIcon = findViewById(R.id.top_like_icon);
        mTopLikeSize = findViewById(R.id.top_like_size);
        mTopDownloadIcon = findViewById(R.id.top_download_icon);
        mTopDownloadSize = findViewById(R.id.top_download_size);

        // Only the download controls are hooked here; the top like controls get their listener
        // from likeButtonUnSelect during onResume.
        mTopDownloadIcon.setOnClickListener(this);
        mTopDownloadSize.setOnClickListener(this);

        mBottomDownloadText = findViewById(R.id.download_size);
        mBottomLikeText = findViewById(R.id.like_size);
        mBottomDownloadText.setText(String.valueOf(mStickerPack.getDownloads()));
        mBottomLikeText.setText(String.valueOf(mStickerPack.getLikes()));
        mCopyBottomLikeSize.setText(String.valueOf(mStickerPack.getLikes()));

        mTopStickerIcon = findViewById(R.id.top_pic);
        mTopStickerName = findViewById(R.id.top_name);
        mTopStickerGetBt = findViewById(R.id.top_sticker_get_bt);
        mTopStickerGetBtText = findViewById(R.id.top_sticker_get_bt_text);
        mTopProgress = findViewById(R.id.top_progress);
        mTopStickerGetBt.setOnClickListener(this);
    }

    /**
     * Detaches the rewarded-ad listener before destroying the ad, so no callback reaches this
     * activity after it is gone, and ends any billing connection.
     */
    @Override
    protected void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.setRewardedVideoAdListener(null);
            mRewardedVideoAd.destroy(getApplicationContext());
        }

        super.onDestroy();
        closeConnection();
    }

    /**
     * Forwards resume to the rewarded ad, then refreshes the add button and like state, which may
     * have changed while another screen was in front.
     */
    @Override
    protected void onResume() {

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(getApplicationContext());
        }
        super.onResume();
        setButtonState();
        setLikeButtonState();
    }

    @Override
    protected void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(getApplicationContext());
        }
        super.onPause();
    }

    /**
     * Sets up the rewarded ad first, then shows the inline ad layout only for users without a
     * subscription.
     */
    private void initAd() {

        initRewardedVideoAd();
        mAdGroup = findViewById(R.id.ad_group);
        if (PurchaseUtil.isSubscribed(this)) {
            mAdGroup.setVisibility(View.GONE);
        } else {
            mAdGroup.setVisibility(View.VISIBLE);

            // removeAllViews comes before addView, so calling this again never leaves two ad views
            // in the container.
            View adView = View.inflate(this, R.layout.sticker_detail_ad_view, null);
            mAdGroup.removeAllViews();
            mAdGroup.addView(adView);
        }
    }

    /**
     * Creates the rewarded ad only when the pack is neither installed, nor covered by a
     * subscription, nor already unlocked by an ad or a purchase.
     */
    private void initRewardedVideoAd() {

        if (mStickerPack == null) {
            return;
        }

        if (StickerUtil.stickerExistence(this, mStickerPack.getId())) {
            return;
        }

        if (PurchaseUtil.isSubscribed(getApplicationContext())) {
            return;
        }

        Set<String> stickerbuys = KiwiApplication.getStickerBuys(this);
        Set<String> stickerAdWatchs = KiwiApplication.getStickerAdWatchs(this);

        // A pack needs an ad when it is paid, its id is not in the watched set and its purchase id
        // is not in the bought set; for example, a paid pack with id 17 whose "17" is already in
        // the watched set needs no ad.
        boolean needWatchAd = !mStickerPack.isFree()
                && !stickerAdWatchs.contains("" + mStickerPack.getId())
                && !stickerbuys.contains(mStickerPack.getPlayPurchaseId());

        if (!needWatchAd) {
            return;
        }


        // The remote flag only decides whether to load early; the listener is attached either way,
        // so an unlock tap can still load on demand.
        boolean isEnableLoad = RemoteConfigHelper.getRemoteConfigBool("first_load_sticker_rewarded_ad");
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        setAdListener();

        if (isEnableLoad) {
            loadRewardedVideoAd();
        }

    }

    private void closeBuyStickerDialog() {
        if (mShowBuyStickerDialog != null && mShowBuyStickerDialog.isShowing()) {
            mShowBuyStickerDialog.dismiss();
        }
    }

    private void closeRewardedAdDialog() {

        if (mRewardedAdDialog != null && mRewardedAdDialog.isShowing()) {
            mRewardedAdDialog.dismiss();
        }
    }

    /**
     * Does nothing without an ad instance or when an ad is already loaded, so repeated unlock taps
     * don't send duplicate requests.
     */
    private void loadRewardedVideoAd() {

        if (mRewardedVideoAd == null || mRewardedVideoAd.isLoaded()) {
            return;
        }
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads when personalization is
        // not allowed.
        if (!AnalysisHelper.shouldPersonalized(this)) {
            extras.putString("npa", "1");
        }
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    /**
     * A missing intent leaves mStickerPack null, which makes onCreate return early; a missing
     * source extra defaults to 0, which report maps to an empty label.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mStickerPack = intent.getParcelableExtra("stickerPack");
            mFrom = intent.getIntExtra("stickerFrom", 0);
        }
    }

    /**
     * Both the navigation arrow and the up button close the activity, and menu items go to
     * onMenuItemClick.
     */
    private void initToobar() {
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.sticker);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * Hooks the bottom download and share buttons; the bottom like button is only looked up here,
     * and its listener is set by likeButtonUnSelect.
     */
    private void initButton() {
        mProgress = findViewById(R.id.progress);
        findViewById(R.id.bottom_download_bt).setOnClickListener(this);
        findViewById(R.id.bottom_share_bt).setOnClickListener(this);

        mBottomLikeButton = findViewById(R.id.bottom_like_bt);
        mBottomLikeIcon = findViewById(R.id.bottom_like_icon);

    }

    /**
     * 根据贴纸是否已安装、是否订阅或已解锁，设置获取按钮的状态
     */
    private void setButtonState() {
        // Checks run in order: an installed pack shows the installed look and stops, a
        // subscription comes next, and only then are the ad and purchase sets checked.
        boolean stickerExistence = StickerUtil.stickerExistence(this, mStickerPack.getId());
        if (stickerExistence) {
            setDeleteState();
            return;
        }

        if (PurchaseUtil.isSubscribed(getApplicationContext())) {
            setVipDonwloadState();
            // The analytics event is logged only on the paths where the pack can be added without
            // an ad or a purchase.
            report("StickerDetailNoDown");
            return;
        }

        // This is the same unlock test as in initRewardedVideoAd, using the bought set keyed by
        // purchase id and the watched set keyed by pack id.
        Set<String> stickerbuys = KiwiApplication.getStickerBuys(this);
        Set<String> stickerAdWatchs = KiwiApplication.getStickerAdWatchs(this);

        boolean needWatchAd = !mStickerPack.isFree()
                && !stickerAdWatchs.contains("" + mStickerPack.getId())
                && !stickerbuys.contains(mStickerPack.getPlayPurchaseId());

        if (!needWatchAd) {
            setDonwloadState();
            report("StickerDetailNoDown");
        } else {
            setBuyState();
        }

    }

    /**
     * Logs an analytics event with the pack as "id_name" and a label for mFrom: 1 gives main, 2
     * designer, 3 local, 4 banner, and any other value an empty label.
     */
    private void report(String key) {
        String stickerDetailFrom = "";
        if (mFrom == 1) {
            stickerDetailFrom = "main";
        } else if (mFrom == 3) {
            stickerDetailFrom = "local";
        } else if (mFrom == 2) {
            stickerDetailFrom = "designer";
        } else if (mFrom == 4) {
            stickerDetailFrom = "banner";
        }
        Bundle bundle = new Bundle();
        bundle.putString("StickerDetailName", mStickerPack.getId() + "_" + mStickerPack.getName());
        bundle.putString("StickerDetailFrom", stickerDetailFrom);
        AnalysisHelper.onEvent(this, key, bundle);
    }

    /**
     * Stores the pack as "id_name" under the given user-property key.
     */
    private void reportUserProperties(String key) {

        AnalysisHelper.setUserProperties(getApplicationContext(), key, mStickerPack.getId() + "_" + mStickerPack.getName());
    }

    /**
     * Nested scrolling is off so the three-column grid scrolls with the outer scroll view, and
     * image loading pauses during flings through PauseOnFling.
     */
    private void initRecyclerview() {

        mRecyclerview = findViewById(R.id.sticker_detail_recyclerview);
        mRecyclerview.setNestedScrollingEnabled(false);
        gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        detailAdapter = new StickerDetailAdapter(this, mGlide, mStickerPack, mFrom);
        detailAdapter.setDetailStickerShareListener(this);
        mRecyclerview.setAdapter(detailAdapter);
        mRecyclerview.addOnScrollListener(new PauseOnFling(mGlide));

    }

    /**
     * Hides the author row when the pack says not to show it; otherwise the row opens the designer
     * screen, and name, description and avatar are filled only when an author is present.
     */
    private void initAuther() {
        autherHeader = findViewById(R.id.profile_image);
        autherName = findViewById(R.id.auther_name);
        autherDescription = findViewById(R.id.auther_description);
        designerView = findViewById(R.id.auther_view);
        if (!mStickerPack.isShowAuthor()) {
            designerView.setVisibility(View.GONE);
            return;
        }
        designerView.setOnClickListener(this);
        Author author = mStickerPack.getAuthor();
        if (author != null) {
            autherName.setText(author.getName());
            autherDescription.setText(author.getDescription());

            // The avatar gets the same 200x200 size suffix as the header icon, and the bitmap is
            // set by hand through a SimpleTarget.
            mGlide.asBitmap().load(author.getAvatar() + "?imageView2/0/w/200/h/200").into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    autherHeader.setImageBitmap(resource);
                }
            });
        }
    }

    /**
     * The installed look: progress bars hidden, both add buttons visible with the added text,
     * background and text color.
     */
    private void setDeleteState() {
        mProgress.setVisibility(View.GONE);
        mTopProgress.setVisibility(View.GONE);
        mStickerGetBt.setVisibility(View.VISIBLE);
        mTopStickerGetBt.setVisibility(View.VISIBLE);
        mStickerGetBtText.setText(R.string.sticker_added_text);
        mTopStickerGetBtText.setText(R.string.sticker_added_text);
        mStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.home_sticker_added));
        mTopStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.home_sticker_added));
        mStickerGetBtText.setTextColor(mContext.getResources().getColor(R.color.sticker_added_color));
        mTopStickerGetBtText.setTextColor(mContext.getResources().getColor(R.color.sticker_added_color));
    }

    /**
     * The add look: both buttons visible with white text, and a remote flag choosing between the
     * "add" and "get" wording.
     */
    private void setDonwloadState() {
        mProgress.setVisibility(View.GONE);
        mTopProgress.setVisibility(View.GONE);
        mStickerGetBt.setVisibility(View.VISIBLE);
        mTopStickerGetBt.setVisibility(View.VISIBLE);
        boolean isStickerAddTextFlag = RemoteConfigHelper.getRemoteConfigBool("sticker_add_text_flag");
        if (isStickerAddTextFlag) {
            mStickerGetBtText.setText(getString(R.string.sticker_add_text));
            mTopStickerGetBtText.setText(getString(R.string.sticker_add_text));
        } else {
            mStickerGetBtText.setText(getString(R.string.sticker_get_text));
            mTopStickerGetBtText.setText(getString(R.string.sticker_get_text));
        }
        mStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.constacts_btn_selector));
        mTopStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.constacts_btn_selector));
        mStickerGetBtText.setTextColor(Color.WHITE);
        mTopStickerGetBtText.setTextColor(Color.WHITE);
    }

    private void setVipDonwloadState() {
        setDonwloadState();
    }

    private void setBuyState() {
        setDonwloadState();
    }

    /**
     * The main button is set to INVISIBLE so the bottom layout keeps its space, while the top
     * button is removed with GONE to make room for the top progress bar.
     */
    private void setDownloadingState() {

        mStickerGetBt.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mTopStickerGetBt.setVisibility(View.GONE);
        mTopProgress.setVisibility(View.VISIBLE);
    }

    /**
     * All download-type controls, both add buttons and the top download icon and count, go through
     * stateButtonClick, so they all act the same way.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.auther_view:
                startStickerDesignerActivity();
                report("StickerDetailAv");
                break;
            case R.id.sticker_get_bt:
            case R.id.top_sticker_get_bt:
            case R.id.bottom_download_bt:
            case R.id.top_download_icon:
            case R.id.top_download_size:
                stateButtonClick();
                break;
            case R.id.bottom_like_bt:
                bottomLikeClick();
                break;
            case R.id.bottom_share_bt:
                share();
                break;
            case R.id.top_like_icon:
            case R.id.top_like_size:
                topLikeClick();
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the state code from StickerUtil: 0 asks to confirm deletion, 1 and 2 start a
     * download, 3 opens the buy/unlock dialog with this activity as its listener, and any other
     * value is ignored.
     */
    private void stateButtonClick() {
        int state = StickerUtil.checkStickerDownloadState(mStickerPack);
        switch (state) {
            case 0:
                DialogUtils.showDeleteStickerDialog(this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSticker();
                    }
                });
                break;
            case 1:
            case 2:
                downloadSticker();
                break;
            case 3:
                mShowBuyStickerDialog = DialogUtils.showBuyStickerDialog(this, mStickerPack, this);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without a network, so no like is recorded that cannot reach the server;
     * otherwise it shows the overlay, plays the animation and hides the overlay when the animation
     * ends.
     */
    private void bottomLikeClick() {
        if (!NetworkUtil.isNetworkUp(KiwiApplication.getContext())) {
            return;
        }
        mBottomCopyRoot.setVisibility(View.VISIBLE);
        mBottomLottieAnimationView.playAnimation();
        mBottomLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mBottomCopyRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Selecting first removes the like listeners, so a second tap cannot send another like.
        likeButtonSelect();
        likeClick();
    }

    /**
     * Same as bottomLikeClick but for the top-bar animation view; it also needs a network.
     */
    private void topLikeClick() {

        if (!NetworkUtil.isNetworkUp(KiwiApplication.getContext())) {
            return;
        }
        mLikeTopAnimationView.setVisibility(View.VISIBLE);
        mLikeTopAnimationView.playAnimation();
        mLikeTopAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mLikeTopAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        likeButtonSelect();

        likeClick();
    }

    /**
     * Saves the like on the device, shows the count plus one, sends the like request, and updates
     * the like controls.
     */
    public void likeClick() {
        StickerUtil.setStickerLiked(mStickerPack.getId());
        setLikeSizeAddOne();
        HttpRequestUtils.requestLikeSticker(mStickerPack.getId());
        likeButtonSelect();
        report("StickerDetailLike");
    }


    /**
     * Buy action from the buy dialog; the pack argument is ignored and the screen's own pack is
     * bought.
     */
    @Override
    public void onStickerBuyListener(StickerPack stickerPack) {
        buySticker();
    }

    /**
     * Free-unlock action: starts loading the ad before showing the dialog, so the ad may be ready
     * by the time the user taps unlock.
     */
    @Override
    public void onStickerFreeUnlockListener(StickerPack stickerPack) {
        report("StickerDetailRewardedClick");
        loadRewardedVideoAd();
        showStickerRewardedAdDialog(this, mStickerPack);
    }

    /**
     * Forwards a share from the sticker grid to the share dialog with pack and sticker analytics
     * fields; a null sticker or empty share type is ignored.
     */
    @Override
    public void onDetailStickerShare(Sticker sticker, String shareType) {

        if (sticker == null || TextUtils.isEmpty(shareType)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("DetailShareStickerPackName", mStickerPack.getId() + "_" + mStickerPack.getName());
        bundle.putString("DetailShareStickerName", sticker.getId() + "_" + sticker.getName());

        MelonsDialogUtil.showStickerShareDialog(this, shareType, bundle);
    }

    /**
     * Shows the unlock-by-ad dialog and keeps its unlock button, spinner and play icon in fields
     * so the ad listener can update them later.
     */
    public void showStickerRewardedAdDialog(Activity context, StickerPack stickerPack) {
        if (stickerPack == null) {
            return;
        }
        View view = View.inflate(context, R.layout.dialog_sticker_ad_layout, null);

        TextView stickerName = view.findViewById(R.id.sticker_name);
        String name = stickerPack.getName();
        stickerName.setText(name);

        adDialogUnLockBt = view.findViewById(R.id.unlock_bt);

        RoundedImageView stickerIconView = view.findViewById(R.id.sticker_icon);

        Glide.with(context).load(stickerPack.getIconUrl()).into(stickerIconView);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(view);

        // The shown flag is set right after show(), and the dismiss listener below clears it, so
        // it tracks whether the dialog is on screen.
        mRewardedAdDialog = dialogBuilder.show();
        mRewardedAdDialogShow = true;

        adDialogLoadView = view.findViewById(R.id.load_view);
        adDialogPlayIcon = view.findViewById(R.id.play_icon);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRewardedAdDialog();
            }
        });

        adDialogUnLockBt.setEnabled(true);
        adDialogUnLockBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("StickerDialogUnlockClick");
                mRewardedAdDialogUnlockClick = true;
                // If the ad is ready it plays at once and the dialog closes; otherwise a load
                // starts, the play icon is swapped for a spinner, and the button is disabled until
                // the load succeeds or fails.
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {

                    mRewardedVideoAd.show();
                    closeRewardedAdDialog();
                } else {
                    loadRewardedVideoAd();
                    adDialogPlayIcon.setVisibility(View.GONE);
                    adDialogLoadView.setVisibility(View.VISIBLE);
                    adDialogLoadView.start();
                    adDialogUnLockBt.setEnabled(false);
                }
            }
        });

        // Dismissal clears both flags, so an ad that finishes loading after the dialog closes is
        // not shown automatically.
        mRewardedAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mRewardedAdDialogShow = false;
                mRewardedAdDialogUnlockClick = false;
            }
        });
    }

    /**
     * Handles load, reward and failure; the other rewarded-ad callbacks do nothing.
     */
    private void setAdListener() {
        if (mRewardedVideoAd == null) {
            return;
        }
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Shows the ad on load only when the dialog is open and unlock was tapped; a
                // background preload just waits.
                boolean isOpend = mRewardedAdDialogShow && mRewardedAdDialogUnlockClick;
                if (!isOpend || mRewardedVideoAd == null) {
                    return;
                }

                if (mRewardedVideoAd.isLoaded()) {
                    closeRewardedAdDialog();
                    mRewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            // Saves the pack id in the watched set, which makes setButtonState and
            // initRewardedVideoAd treat the pack as unlocked from now on, then downloads the pack
            // and closes both dialogs.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                Set<String> stickerAdWatchs = KiwiApplication.getStickerAdWatchs(StickerDetailActivity.this);
                stickerAdWatchs.add("" + mStickerPack.getId());

                SharedPrefsUtil.setStickerAdSet(StickerDetailActivity.this, stickerAdWatchs);
                reportUserProperties("StickerRewardedAdWatch");
                report("StickerDetailRewardedSuccess");
                downloadSticker();
                closeRewardedAdDialog();
                closeBuyStickerDialog();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            // A failed load is reported only if the user is waiting in the dialog after tapping
            // unlock; a failed background preload is silent.
            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

                if (mRewardedAdDialogShow && mRewardedAdDialogUnlockClick) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.rewarded_ad_error_tip), Toast.LENGTH_SHORT).show();
                    setBuyState();

                    // The dialog views exist only after showStickerRewardedAdDialog has run, so
                    // without them the toast is the only feedback.
                    if (adDialogUnLockBt == null || adDialogLoadView == null || adDialogPlayIcon == null) {
                        return;
                    }

                    adDialogUnLockBt.setEnabled(true);
                    adDialogLoadView.stop();
                    adDialogLoadView.setVisibility(View.GONE);
                    adDialogPlayIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }

    /**
     * Creates the billing client on first use; if it is ready the purchase flow starts now,
     * otherwise the setup listener starts it once connected.
     */
    private void buySticker() {

        report("StickerDetailBuyClick");
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(this).setListener(mPurchasesUpdatedListener).build();

        }
        if (mBillingClient.isReady()) {
            pay(this, mBillingClient, mStickerPack.getPlayPurchaseId());

        } else {
            mBillingClient.startConnection(mBillingClientStateListener);
        }
    }


    /**
     * A successful purchase records the pack and downloads it, a cancel does nothing, and any
     * other code shows a toast with the matching error message.
     */
    PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, @Nullable List<Purchase> purchases) {
            Logger.e(TAG, "onPurchasesUpdated() responseCode:" + responseCode);
            switch (responseCode) {
                case BillingClient.BillingResponse.OK:
                    buySuccess();
                    break;
                case BillingClient.BillingResponse.USER_CANCELED:
                    break;
                default:
                    Toast.makeText(getApplicationContext(), PurchaseUtil.getErrorMessage(getApplicationContext(), responseCode), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Starts the purchase only after setup succeeds; an ERROR result or a lost service connection
     * ends the connection, and the next buySticker tries again.
     */
    BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
            Logger.e(TAG, "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
            if (billingResponseCode == BillingClient.BillingResponse.OK) {
                pay(StickerDetailActivity.this, mBillingClient, mStickerPack.getPlayPurchaseId());
            } else if (billingResponseCode == BillingClient.BillingResponse.ERROR) {
                closeConnection();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            closeConnection();
        }
    };

    /**
     * endConnection is called only when the client is ready, so it is safe to call from onDestroy
     * even if billing was never used.
     */
    private void closeConnection() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }

    }

    /**
     * Returns without doing anything unless the client is ready, then starts an in-app (not
     * subscription) purchase of the given product id.
     */
    private void pay(Activity activity, BillingClient billingClient, String purchaseIdentifier) {

        if (billingClient == null || !billingClient.isReady()) {
            return;
        }

        BillingFlowParams purchaseFlowParams = BillingFlowParams.newBuilder()
                .setSku(purchaseIdentifier).setType(BillingClient.SkuType.INAPP).build();
        billingClient.launchBillingFlow(activity, purchaseFlowParams);
    }

    /**
     * Adds the pack's purchase id to the bought set and saves it, so setButtonState and the unlock
     * checks no longer ask for an ad or purchase.
     */
    private void buySuccess() {

        reportUserProperties("StickerBuy");
        Set<String> stickerbuys = KiwiApplication.getStickerBuys(this);
        stickerbuys.add(mStickerPack.getPlayPurchaseId());

        SharedPrefsUtil.setStickerBuysSet(this, stickerbuys);
        downloadSticker();
        report("StickerDetailBuySuccess");
    }

    /**
     * After deleting, the button goes back to the add look; subscribed and other users both get
     * setDonwloadState through their own paths.
     */
    private void deleteSticker() {
        StickerUtil.deleteSticker(mStickerPack.getId());

        if (PurchaseUtil.isSubscribed(getApplicationContext())) {
            setVipDonwloadState();
        } else {
            setDonwloadState();
        }
        report("StickerDetailDelete");
    }

    /**
     * Shows progress, caches the pack with no listener, and after a fixed 2000 ms switches to the
     * installed look with the download count plus one.
     */
    private void downloadSticker() {
        setDownloadingState();
        StickerUtil.cacheStickerPack(this, mStickerPack, null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDownloadSizeAddOne();
                setDeleteState();
            }
        }, 2000);

        report("StickerDetailDown");
        reportUserProperties("StickerDownload");
    }

    /**
     * Picks the like controls' look from the locally stored liked flag; it runs on every resume,
     * which also attaches or removes the like listeners.
     */
    private void setLikeButtonState() {

        boolean isLiked = StickerUtil.getStickerLiked(mStickerPack.getId());
        if (isLiked) {
            likeButtonSelect();
        } else {
            likeButtonUnSelect();
        }
    }

    /**
     * Sets the liked color and icon and removes all like click listeners, so the pack cannot be
     * liked twice from this screen.
     */
    private void likeButtonSelect() {
        int selectColor = mContext.getResources().getColor(R.color.sticker_like_click_color);
        Drawable icon = mContext.getResources().getDrawable(R.drawable.sticker_like_selected);

        mTopLikeSize.setTextColor(selectColor);
        mBottomLikeText.setTextColor(selectColor);

        mTopLikeIcon.setImageDrawable(icon);
        mBottomLikeIcon.setImageDrawable(icon);

        mBottomLikeButton.setOnClickListener(null);
        mTopLikeSize.setOnClickListener(null);
        mTopLikeIcon.setOnClickListener(null);
    }

    /**
     * Sets the normal color and icon and attaches the like listeners; the top like icon and count
     * only become clickable here.
     */
    private void likeButtonUnSelect() {
        int unSelectColor = mContext.getResources().getColor(R.color.index_tab_unselect_color);
        Drawable icon = mContext.getResources().getDrawable(R.drawable.sticker_like_normal);

        mTopLikeIcon.setImageDrawable(icon);
        mBottomLikeIcon.setImageDrawable(icon);

        mTopLikeSize.setTextColor(unSelectColor);
        mBottomLikeText.setTextColor(unSelectColor);

        mBottomLikeButton.setOnClickListener(this);
        mTopLikeSize.setOnClickListener(this);
        mTopLikeIcon.setOnClickListener(this);
    }

    /**
     * Opens the designer screen for the pack's author; nothing happens when the pack has no
     * author.
     */
    private void startStickerDesignerActivity() {
        Author author = mStickerPack.getAuthor();
        if (author == null) {
            return;
        }
        DesignerActivity.startStickerDesignerActivity(this, author);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sticker_menu, menu);
        return true;
    }

    /**
     * Every toolbar menu item shares the pack.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        share();
        return true;
    }

    /**
     * Sends the pack's share link as plain text through the system chooser and logs the share; any
     * exception, such as no app to handle the intent, is caught and printed.
     */
    private void share() {
        try {
            String inviteContent = String.format(getResources().getString(R.string.sticker_share_con),
                    "http://api.app.example/stickerpack/" + mStickerPack.getId() + "/share/");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.melons_share));
            intent.putExtra(Intent.EXTRA_TEXT, inviteContent);
            startActivity(
                    Intent.createChooser(intent,
                            getString(R.string.melons_share)));
            AnalysisHelper.onEvent(StickerDetailActivity.this, "StickerDetailShareClick");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
