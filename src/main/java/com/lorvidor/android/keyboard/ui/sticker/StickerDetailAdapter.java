/*
 * Binds a pack's stickers, one cell each in list order, loading every image through the shared
 * Glide manager with the app's sticker request options. The source code given at construction
 * decides whether cells load a resized thumbnail or the plain url. TagsAdapter, nested here, lists
 * a pack's tags as "#tag" text rows.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;

import java.util.List;

/**
 * The stickers grid of a pack's detail page. A tap hands the sticker and its full url to the
 * share listener.
 */
public class StickerDetailAdapter extends RecyclerView.Adapter<StickerDetailAdapter.StickerViewHolder> {

    /**
     * Receives the tapped sticker and its unresized url.
     */
    public interface DetailStickerShareListener {
        void onDetailStickerShare(Sticker sticker, String url);
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_image);
        }
    }

    private final Context mContext;
    private final RequestManager mGlide;
    private final StickerPack mStickerPack;
    /**
     * Source of the detail page: 1 or 2 loads thumbnails, and any other value loads the full
     * image.
     */
    private final int mFrom;
    private DetailStickerShareListener mListener;

    public StickerDetailAdapter(Context context, RequestManager glide, StickerPack stickerPack, int from) {
        mContext = context;
        mGlide = glide;
        mStickerPack = stickerPack;
        mFrom = from;
    }

    public void setDetailStickerShareListener(DetailStickerShareListener listener) {
        mListener = listener;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sticker_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        Sticker sticker = mStickerPack.getStickers().get(position);
        // The unchanged url is what a tap passes on, so sharing gets the full image even when the
        // cell shows a thumbnail.
        String url = sticker.getFullUrl();
        // from the main list or a designer page: the grid shows 200x200 thumbnails
        mGlide.load(mFrom == 1 || mFrom == 2 ? url + "?imageView2/0/w/200/h/200" : url)
                .apply(KiwiApplication.getStickerRequestOptions(mContext)).into(holder.imageView);
        // The listener field is read at click time, so a listener set after binding still gets
        // taps; with none set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDetailStickerShare(sticker, url);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the pack's own list, so that list must not change without the adapter being
        // notified.
        return mStickerPack.getStickers().size();
    }

    /**
     * Each item layout's root must be a TextView, because binding casts itemView to one.
     */
    public static class TagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context mContext;
        private final List<String> mTags;

        public TagsAdapter(Context context, List<String> tags) {
            mContext = context;
            mTags = tags;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and these
            // rows need no fields.
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sticker_tag, parent, false)) {
            };
        }

        /**
         * e.g. the tag "cat" shows as "#cat".
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("#" + mTags.get(position));
        }

        @Override
        public int getItemCount() {
            return mTags.size();
        }
    }
}
