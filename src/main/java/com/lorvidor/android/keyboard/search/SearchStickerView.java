/*
 * Shows sticker search results as a horizontal strip in a popup above a target view in the
 * keyboard, and sends the tapped sticker to the current editor. show() stores the input method,
 * connection, composer and results in fields and posts mShowRunnable, which sizes the list, builds
 * a new adapter, picks a height from the host package and places the popup. mCloseRunnable
 * dismisses it 5 seconds later; dragging the list and long-pressing an item cancel that timer.
 * show() must run before any item click, because the runnables and the click handler read the
 * fields it sets.
 */
package com.lorvidor.android.keyboard.search;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.WrapContentLinearLayoutManager;

import java.util.List;

public class SearchStickerView extends PopupWindow{

    private static final String TAG = "SearchStickerView";

    private int mMarginBottom;
    private int mMarginRight;
    /**
     * Base popup height in dp. mShowRunnable copies it into a local before adding the per-host
     * amount, so repeated shows do not add up.
     */
    private int mStickerViewHeigth = 106;
    /**
     * Holds the list width in px after mShowRunnable passes it through setViewWidth, and is then
     * used for the popup's x position.
     */
    private int mStickerViewWidth = 0;
    private Context mContext;
    private LayoutInflater mInflater;
    private View mRoot;
    private RecyclerView mStickerList;
    private SearchStickerAdapter mSearchStickerAdapter;
    private SpaceItemDecoration mSpaceItemDecoration;
    private WordComposer mWordComposer;
    /**
     * Created on the constructing thread's looper, so show, close and the scroll listener all post
     * to and cancel from the same queue.
     */
    private Handler mHandler = new Handler();
    private View mTargetView;
    private RichInputConnection mConnection;
    private LatinIME mLatinIME;
    private RequestManager mGlide;
    private List<SearchSticker> mSearchStickers;
    /**
     * Set from outside through setSearchWords and read only by reportShow for the show event.
     */
    private String mSearchWords;

    public SearchStickerView(Context context){
        super(context);
        initView(context);
    }

    private void initView(Context context){
        // Uses the application context for Glide, inflation and toasts; the constructor argument
        // only reaches the PopupWindow constructor.
        mContext = KiwiApplication.getContext();
        mGlide = Glide.with(mContext);
        mInflater = LayoutInflater.from(mContext);
        setTouchable(true);
        setOutsideTouchable(true);
        // A non-null background together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.search_popwindow_anim_style);
        mRoot = View.inflate(mContext, R.layout.search_sticker_layout,null);
        mStickerList =  mRoot.findViewById(R.id.sticker_list);
        mStickerList.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL,false));
        // Restarts the 5 s close timer when scrolling stops and cancels it while the user drags,
        // so the popup stays open during a scroll.
        mStickerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE://空闲状态
                        mHandler.postDelayed(mCloseRunnable,5000);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://滑动状态
                        mHandler.removeCallbacks(mCloseRunnable);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://飞速滑动状态
                        break;
                }
            }
        });

        setContentView(mRoot);
    }


    /**
     * Logs a show event with the search words (an empty string when none are set) and the current
     * editor's package name as session, or null when there is no editor info. Needs mLatinIME,
     * which show() sets.
     */
    private void reportShow(){

        String description = getSearchWords();

        if (TextUtils.isEmpty(description)){
            description = "";
        }

        Bundle bundle = new Bundle();
        bundle.putString("description",description);
        bundle.putString("session",mLatinIME.getCurrentInputEditorInfo() != null ? mLatinIME.getCurrentInputEditorInfo().packageName : null);
        AnalysisHelper.onEvent(mContext,"SearchStickerShow",bundle);
    }

    /**
     * Logs a send event for the sticker and skips null. The sticker key joins pack id and sticker
     * id with an underscore, for example pack 3 and sticker 7 give "3_7". The app's current
     * language is added as locale.
     */
    private void reportClick(SearchSticker searchSticker){

        if (searchSticker == null){
            return ;
        }

        Bundle bundle = new Bundle();
        bundle.putString("sticker",searchSticker.getSticker_pack_id() + "_" + searchSticker.getSticker_id());
        bundle.putString("description",searchSticker.getDescription());
        bundle.putString("session",mLatinIME.getCurrentInputEditorInfo() != null ? mLatinIME.getCurrentInputEditorInfo().packageName : null);

        bundle.putString("locale", KiwiApplication.getCurrentLanguage(KiwiApplication.getContext()));
        AnalysisHelper.onEvent(mContext,"SearchStickerSend",bundle);
    }

    /**
     * Returns without touching the fields when the input method or view is null or the result list
     * is null or empty, so a popup that is already showing stays as it is. Otherwise it replaces
     * all session fields, cancels pending show and close posts, then posts a fresh show and a
     * close 5000 ms later. A second call inside that window therefore restarts the timer.
     */
    public void show(View view, int marginBottom, int marginRight, List<SearchSticker> searchStickers, LatinIME latinIME,
                     RichInputConnection connection,WordComposer wordComposer){

        if (latinIME == null || view == null || searchStickers == null || searchStickers.size() == 0){
            return;
        }

        mConnection = connection;
        mLatinIME = latinIME;
        mSearchStickers = searchStickers;
        mMarginBottom = marginBottom;
        mMarginRight = marginRight;
        mTargetView = view;
        mWordComposer = wordComposer;
        mHandler.removeCallbacks(mCloseRunnable);
        mHandler.removeCallbacks(mShowRunnable);
        mHandler.post(mShowRunnable);
        mHandler.postDelayed(mCloseRunnable,5000);
    }

    /**
     * Cancels both pending posts before dismissing, so a queued show cannot reopen the popup after
     * close.
     */
    public void close(){
        mHandler.removeCallbacks(mShowRunnable);
        mHandler.removeCallbacks(mCloseRunnable);
        if (isShowing()){
            dismiss();
        }
    }

    public void setSearchWords(String searchWords){
        this.mSearchWords = searchWords;
    }

    public String getSearchWords(){
        return mSearchWords;
    }

    private Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the y coordinate of the target's screen position is used, as the base for the
            // popup's vertical position.
            int[] location = new int[2];
            mTargetView.getLocationOnScreen(location);
            int count = mSearchStickers.size();
            // replace the spacing decoration of an earlier show so offsets do not add up
            if (mSpaceItemDecoration != null) {
                mStickerList.removeItemDecoration(mSpaceItemDecoration);
            }
            // Gives 10 dp after each item except the last. The count is fixed when the decoration
            // is created, so it must be rebuilt for each result list.
            mSpaceItemDecoration = new SpaceItemDecoration(10,count);
            mStickerList.addItemDecoration(mSpaceItemDecoration);
            setAdapter();
            // width in dp, converted to px by setViewWidth
            if (count <= 2){
                mStickerViewWidth = 86 * count - 10;
            }else{
                mStickerViewWidth = 210;
            }
            mStickerViewWidth = setViewWidth(mStickerList,mStickerViewWidth);
            int padding = ScreenUtil.dip2px(KiwiApplication.getContext(),15);

            // With more than two stickers the right padding drops from 15 dp to 7 dp, so the
            // scrolling list runs closer to the edge.
            if (count <= 2){
                mRoot.setPadding(padding,padding,padding,padding);
            }else{
                mRoot.setPadding(padding,padding,ScreenUtil.dip2px(KiwiApplication.getContext(),7),padding);
            }

            // height in dp, raised per host app
            int stickerViewHeight = mStickerViewHeigth;
            // Without editor info the base 106 dp is used. Each listed host package adds its own
            // amount, and any other package adds 70 dp.
            EditorInfo info = mLatinIME.getCurrentInputEditorInfo();
            if (info != null) {
                if ("com.facebook.orca".equals(info.packageName)) {
                    stickerViewHeight += 60;
                } else if ("com.whatsapp".equals(info.packageName)) {
                    stickerViewHeight += 70;
                } else if ("com.textu.sms.privacy.messenger".equals(info.packageName)
                        || "com.textu.sms.privacy.messenger.pro".equals(info.packageName)
                        || "com.melonsapp.privacymessenger".equals(info.packageName)
                        || "com.melonsapp.privacymessenger.pro".equals(info.packageName)) {
                    stickerViewHeight += 100;
                } else {
                    stickerViewHeight += 70;
                }
            }

            // Runs before the window token check, so the show event is logged even when the popup
            // is not displayed.
            reportShow();

            if (mTargetView != null){
                final IBinder windowToken = mTargetView.getWindowToken();

                // Showing a popup needs the target attached to a live window. This skips the show
                // when the token is missing or its binder has died.
                if (windowToken != null && windowToken.isBinderAlive()){
                    // x is the screen width minus the list width minus a 30 dp margin (20 dp for
                    // more than two stickers). y is the target's top minus the popup height,
                    // converted from dp, minus mMarginBottom.
                    showAtLocation(mTargetView,Gravity.NO_GRAVITY,ScreenUtil.getScreenWidth(mContext) - mStickerViewWidth - ScreenUtil.dip2px(mContext,count <= 2 ? 30 : 20),location[1] - ScreenUtil.dip2px(mContext,stickerViewHeight) - mMarginBottom);
                }
            }
        }
    };

    /**
     * Dismisses only when the popup is showing, so a close that fires after an earlier dismiss
     * does nothing.
     */
    private Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()){
                dismiss();
            }
        }
    };

    /**
     * Callbacks from the adapter for a tap and a long press on one sticker.
     */
    public interface OnSearchStickerClickListener{
        void onSearchStickerClickListener(SearchSticker searchSticker);
        void onSearchStickerLongClickListener(SearchSticker searchSticker);
    }

    /**
     * Builds a new adapter on every show, wiring taps to sending the sticker and long presses to
     * keeping the popup open.
     */
    private void setAdapter(){
        mSearchStickerAdapter = new SearchStickerAdapter(mInflater,mGlide,mContext,mSearchStickers);
        mStickerList.setAdapter(mSearchStickerAdapter);
        mSearchStickerAdapter.setOnItemClickListener(new OnSearchStickerClickListener() {
            @Override
            public void onSearchStickerClickListener(SearchSticker searchSticker) {

                if (mLatinIME == null) {
                    return;
                }
                ShareUtil.ShareListener shareListener = new ShareUtil.ShareListener() {
                    @Override
                    public void onFail(String message) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext,R.string.sticker_share_fail,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
                // Passes the sticker URL to ShareUtil.shareGifFromGlide with the current editor.
                // Failures come back through the listener and are shown as a toast posted on the
                // handler.
                ShareUtil.shareGifFromGlide(mContext,mGlide, searchSticker.getUrl(), mLatinIME.getCurrentInputEditorInfo(),mLatinIME, shareListener);
                if (mWordComposer != null) {
                    mWordComposer.resetAndUpdateState();
                }
                if (mConnection != null) {
                    // Removes all text before the cursor, then clears the composing text, and
                    // resets the composer and suggestion strip so no leftover input stays with the
                    // sent sticker.
                    mConnection.deleteTextBeforeCursor(Integer.MAX_VALUE);
                    mConnection.setComposingText("", 1);
                }
                if (mLatinIME != null) {
                    mLatinIME.setNeutralSuggestionStrip();
                }

                reportClick(searchSticker);
                close();
                // Runs after close, so the sticker's priority is updated in StickerSearchManager
                // whether or not the popup was showing.
                StickerSearchManager.getInstance().updateStickerPriority(searchSticker);
            }

            @Override
            public void onSearchStickerLongClickListener(SearchSticker searchSticker) {
                // Cancels only the pending close; the timer starts again when a later scroll goes
                // idle.
                mHandler.removeCallbacks(mCloseRunnable);
            }
        });
    }

    /**
     * Converts the width from dp to px and writes it into the view's layout params. When the view
     * has none, it creates RelativeLayout params using its current height. Returns the px width.
     */
    public int setViewWidth(View view,int width){
        int newWidth = ScreenUtil.dip2px(mContext,width);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(lp==null){
            lp = new RelativeLayout.LayoutParams(newWidth,view.getHeight());
        }
        lp.width = newWidth;
        view.setLayoutParams(lp);
        return newWidth;
    }

    /**
     * Adds `space` dp to the right of each item except the last. For example, with count 3 and
     * space 10, positions 0 and 1 get 10 dp and position 2 gets 0.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration{

        int space;
        int count;
        public SpaceItemDecoration(int space,int count) {
            this.space = ScreenUtil.dip2px(KiwiApplication.getContext(),space);
            this.count = count;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            Log.d(TAG,"itemCount>>" + count + ";Position>>" + position);
            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            if (position != count - 1){
                outRect.right = space;
            }else{
                outRect.right = 0;
            }
        }
    }

    /**
     * Binds one item per sticker and shares the same Glide request manager and click listener
     * across all of them. A null or empty list shows no items.
     */
    private static class SearchStickerAdapter extends RecyclerView.Adapter<ViewHolder>{

        private LayoutInflater inflater;
        private OnSearchStickerClickListener listener;
        private RequestManager glide;
        private Context context;
        List<SearchSticker> searchStickers;

        public SearchStickerAdapter(LayoutInflater inflater, RequestManager glide, Context context, List<SearchSticker> searchStickers) {
            this.inflater = inflater;
            this.glide = glide;
            this.context = context;
            this.searchStickers = searchStickers;
        }

        public void setOnItemClickListener(OnSearchStickerClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return searchStickers == null || searchStickers.size() == 0 ? 0 : searchStickers.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.search_sticker_item_layout,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

            final SearchSticker searchSticker = searchStickers.get(position);
            // A null sticker or an empty URL leaves the item unbound, with no image load and no
            // click listeners.
            if (searchSticker != null && !TextUtils.isEmpty(searchSticker.getUrl())){
                // The loading animation runs from the start of the load. On failure the loader
                // stays visible and the image stays hidden. Both callbacks return false so Glide
                // still handles the target as usual.
                holder.loadingView.start();
                glide.load(searchSticker.getUrl()).apply(KiwiApplication.getStickerRequestOptions(context)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.loadingView.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.loadingView.setVisibility(View.INVISIBLE);
                        holder.loadingView.stop();
                        holder.imageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null){
                            listener.onSearchStickerClickListener(searchSticker);
                        }
                    }
                });
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (listener != null){
                            listener.onSearchStickerLongClickListener(searchSticker);
                        }
                        // Returning false leaves the long press unconsumed, so a normal click can
                        // still fire when the finger lifts.
                        return false;
                    }
                });
            }
        }

    }

    /**
     * Holds the sticker image and its loading indicator, looked up once per inflated item.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder{
        final ImageView imageView;
        final SmileyLoadingView loadingView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_view);
            loadingView = itemView.findViewById(R.id.load_view);
        }
    }
}
