/*
 * Binds a mixed list of favorite stickers, section titles, an add prompt and an add button into
 * one RecyclerView, choosing each cell from the entry's type field. Sticker cells load their image
 * with Glide and, on tap, share it through the keyboard. Stored stickers (non-zero id) are first
 * cached as a GIF on a background pool, while personal stickers (id 0) are shared from their local
 * file. The prompt and add cells open GalleryStickerActivity. Share failures are shown as toasts
 * posted through a main-looper handler.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.sticker.GalleryStickerActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.util.List;

public class StickerFavoriteRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<StickerFavor> values;
    private Context context;
    private LatinIME mLatinIme;
    private LayoutInflater layoutInflater;
    private EditorInfo editorInfo;
    private int size;
    private int contentColor;
    /**
     * Used to show toasts on the main thread, because share failures can be reported from the
     * background pool.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public StickerFavoriteRecyclerAdapter(Context context, List<StickerFavor> list,
                                          LatinIME latinIME, int contentColor) {
        this.context = context;
        this.values = list;
        this.mLatinIme = latinIME;
        this.contentColor = contentColor;
        layoutInflater = LayoutInflater.from(context);
        // Captured once here and passed to every share call. The analytics bundle, by contrast,
        // reads the editor info again at click time.
        editorInfo = latinIME.getCurrentInputEditorInfo();
        // Side of a square cell in pixels, a quarter of the display width; for example, a 1080 px
        // wide display gives 270 px cells.
        size = context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_item);
            progressBar = itemView.findViewById(R.id.loading_progress);
        }
    }

    static class StickerTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public StickerTitleViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title_name);
        }
    }

    static class StickerPromptViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public StickerPromptViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.add_personal_sticker_prompt);
        }
    }

    static class StickerAddViewHolder extends RecyclerView.ViewHolder {
        private ImageView addView;

        public StickerAddViewHolder(View itemView) {
            super(itemView);
            addView = itemView.findViewById(R.id.sticker_add_item);
        }
    }

    // View types: 0 sticker, 1 title, 2 add prompt, otherwise add button
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sticker and add-button cells are forced to size by size so they form equal squares.
        // Title and prompt cells keep their layout's own dimensions.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.quick_text_sticker_flow_item, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            view.setLayoutParams(layoutParams);
            return new StickerViewHolder(view);
        } else if (viewType == 1) {
            View view =
                    layoutInflater.inflate(R.layout.sticker_favorite_title_layout, parent, false);
            return new StickerTitleViewHolder(view);
        } else if (viewType == 2) {
            View view = layoutInflater.inflate(R.layout.sticker_personal_sticker_add_layout,
                    parent, false);
            return new StickerPromptViewHolder(view);
        } else {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_sticker_add_item,
                            parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            view.setLayoutParams(layoutParams);
            return new StickerAddViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StickerViewHolder) {
            StickerViewHolder stickerHolder = (StickerViewHolder) holder;
            // For sticker rows, path is the image location and id tells stored stickers (non-zero)
            // from personal ones (zero).
            StickerFavor favor = values.get(position);
            if (favor == null) {
                return;
            }
            // Shows the spinner and a dark placeholder background until Glide reports a result.
            // Both are set again on every bind because holders are recycled.
            stickerHolder.progressBar.setVisibility(View.VISIBLE);
            stickerHolder.imageView.setBackgroundColor(context.getResources().getColor(R.color.default_dark_setting_background_color));
            String path = favor.path;
            // Requests the image at the cell side less ScreenUtil.dip2px(context, 4), so the
            // picture sits slightly inside its square.
            RequestOptions requestOptions =
                    KiwiApplication.getStickerRequestOptions(context).override(size - ScreenUtil.dip2px(context,
                            4));
            // Stored stickers are fitted whole inside the cell, while personal ones are cropped to
            // fill it.
            if (favor.id != 0) {
                requestOptions = requestOptions.fitCenter();
            } else {
                requestOptions = requestOptions.centerCrop();
            }
            Glide.with(context)
                    .load(path)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        // On failure the spinner hides but the dark background stays as the cell's
                        // visible fill. Returning false lets Glide carry on with its normal
                        // failure handling.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            stickerHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Once the image is ready, the placeholder background is swapped for
                            // R.color.translate. Returning false lets Glide set the drawable into
                            // the view itself.
                            stickerHolder.progressBar.setVisibility(View.GONE);
                            stickerHolder.imageView.setBackgroundColor(context.getResources().getColor(R.color.translate));
                            return false;
                        }
                    })
                    .into(stickerHolder.imageView);
            stickerHolder.imageView.setOnClickListener(v -> {
                if (mLatinIme != null) {
                    if (favor.id != 0) {
                        // Stored stickers are copied to cacheDir/stickerCache/<id>.gif off the
                        // main thread and then shared from that file; for example, id 42 becomes
                        // stickerCache/42.gif. A failure from caching or from ShareUtil's callback
                        // shows sticker_share_fail through mHandler.
                        ThreadManager.getInstance().getShortPool().execute(() -> {
                            String cacheDir = context.getCacheDir() + "/stickerCache";
                            String fileName = favor.id + ".gif";
                            if (StickerUtil.cacheImage(context, path, cacheDir, fileName) != null) {
                                ShareUtil.share(context, cacheDir + "/" + fileName, editorInfo,
                                        mLatinIme, (code) -> {
                                            mHandler.post(() -> Toast.makeText(
                                                    context, R.string.sticker_share_fail,
                                                    Toast.LENGTH_SHORT).show());
                                        });
                            } else {
                                mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail,
                                        Toast.LENGTH_SHORT).show());
                            }
                        });
                        // The send event is logged right after the work is scheduled, before the
                        // background share has finished or failed.
                        Bundle bundle = new Bundle();
                        bundle.putString("name", favor.id + "_" + favor.name);
                        bundle.putString("session",
                                mLatinIme.getCurrentInputEditorInfo() != null ?
                                        mLatinIme.getCurrentInputEditorInfo().packageName : null);
                        AnalysisHelper.onEvent(context, "StickerItemSend", bundle);
                    } else {
                        ShareUtil.share(context, favor.path.replace("file:///", ""), editorInfo,
                                mLatinIme, (code) -> {
                                    mHandler.post(() -> Toast.makeText(context,
                                            R.string.sticker_share_fail, Toast.LENGTH_SHORT).show());
                                });
                        AnalysisHelper.onEvent(context, "KeyboardPersonalStickerSend");
                    }
                }
            });
        } else if (holder instanceof StickerTitleViewHolder) {
            StickerTitleViewHolder titleHolder = (StickerTitleViewHolder) holder;
            // Title rows reuse the path field as their caption text.
            titleHolder.textView.setText(values.get(position).path);
            titleHolder.textView.setTextColor(contentColor);
        } else if (holder instanceof StickerPromptViewHolder) {
            StickerPromptViewHolder promptHolder = (StickerPromptViewHolder) holder;
            // The drawable is cast to GradientDrawable, so this resource must stay a shape
            // drawable or the cast throws.
            GradientDrawable drawable =
                    (GradientDrawable) ContextCompat.getDrawable(context,
                            R.drawable.item_clipboard_parent_dark);
            drawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height),
                    contentColor);
            promptHolder.textView.setBackground(drawable);
            Drawable image =
                    context.getResources().getDrawable(R.drawable.ic_sticker_more_tab);
            // SRC_IN tints the icon's opaque pixels with contentColor while keeping its shape.
            image.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
            promptHolder.textView.setCompoundDrawablesWithIntrinsicBounds(image, null, null,
                    null);
            promptHolder.textView.setTextColor(contentColor);
            promptHolder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(context, GalleryStickerActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AnalysisHelper.onEvent(context, "KeyboardPersonalStickerAddClick");
            });
        } else {
            // Any type other than 0, 1 or 2 lands here, matching the add-button holder that
            // onCreateViewHolder creates for those types.
            StickerAddViewHolder addHolder = (StickerAddViewHolder) holder;
            GradientDrawable drawable =
                    (GradientDrawable) ContextCompat.getDrawable(context,
                            R.drawable.item_clipboard_parent_dark);
            drawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height),
                    contentColor);
            addHolder.addView.setBackground(drawable);
            Drawable image =
                    context.getResources().getDrawable(R.drawable.ic_add_personal_sticker);
            image.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
            addHolder.addView.setImageDrawable(image);
            addHolder.addView.setOnClickListener(view -> {
                Intent intent = new Intent(context, GalleryStickerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AnalysisHelper.onEvent(context, "KeyboardPersonalStickerAddClick");
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type field decides both the holder created and the branch taken in
        // onBindViewHolder.
        return values.get(position).type;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return values == null ? 0 : values.size();
    }
}
