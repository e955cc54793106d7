/*
 * Binds GIF search results into a two-column grid. Each cell loads the fixed-width preview through
 * the given Glide manager and is sized to that preview's aspect ratio. A tap hands the send URL,
 * the saved editor info and the service to ShareUtil, then records the GIF in history and logs an
 * event. A send failure is reported as a toast on the main thread.
 */
package com.lorvidor.android.keyboard.quicktext.gif;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.RequestManager;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ShareUtil;

import java.util.List;

/** GIF search results: a tap sends the GIF to the editor and records it. */
public class GifRecyclerAdapter extends RecyclerView.Adapter<GifRecyclerAdapter.GifViewHolder> {
    private final Context context;
    private final List<Media> values;
    private final LatinIME mLatinIme;
    private final EditorInfo editorInfo;
    private final GifHistoryRecords records;
    private final SettingPalettesViewParam settingPalettesViewParam;
    private final RequestManager glide;
    /**
     * Bound to the main looper, so the failure toast is posted to the UI thread whichever thread
     * reports the failure.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public GifRecyclerAdapter(Context context, List<Media> list, LatinIME latinIME, EditorInfo editorInfo,
                              GifHistoryRecords records, SettingPalettesViewParam settingPalettesViewParam,
                              RequestManager glide) {
        this.context = context;
        this.values = list;
        this.mLatinIme = latinIME;
        this.editorInfo = editorInfo;
        this.records = records;
        this.settingPalettesViewParam = settingPalettesViewParam;
        this.glide = glide;
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifViewHolder(LayoutInflater.from(context).inflate(R.layout.gif_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        Media media = values.get(position);
        Image preview = media.getImages().getFixedWidth();
        Image original = media.getImages().getOriginal();
        // The original rendition is sent when present, otherwise the fixed-width preview; the cell
        // always shows the preview.
        String sendUrl = original != null ? original.getGifUrl() : preview.getGifUrl();
        // 两列瀑布流:按预览图宽高比定高
        int width = context.getResources().getDisplayMetrics().widthPixels / 2;
        ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
        // Height follows the preview's ratio over half the screen width: a 1080 px screen gives
        // 540, and a 200x150 preview gives 540 * 150 / 200 = 405. A zero width falls back to a
        // square cell.
        lp.height = preview.getWidth() > 0 ? width * preview.getHeight() / preview.getWidth() : width;
        holder.imageView.setLayoutParams(lp);
        // The palette's half-transparent content colour fills the cell until the GIF loads.
        holder.imageView.setBackgroundColor(settingPalettesViewParam.contentDisabledColor);
        // The title serves as the cell's accessibility description.
        holder.imageView.setContentDescription(media.getTitle());
        glide.load(preview.getGifUrl()).into(holder.imageView);
        holder.imageView.setOnClickListener(v -> {
            ShareUtil.shareGifFromGlide(context, glide, sendUrl, editorInfo, mLatinIme, message ->
                    mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show()));
            // History and the event are recorded on every tap, whatever the outcome of the send.
            records.store(media, sendUrl);
            AnalysisHelper.onEvent(context, "GifItemSend", media.getId());
        });
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    static class GifViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        GifViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gif_item);
        }
    }
}
