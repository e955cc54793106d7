/*
 * Shows one category's kaomoji strings as tappable chips inside a flexbox RecyclerView. Tapping a
 * chip types the string through LatinIME.onTextInput, logs an analytics event and stores the
 * string in the history records. Each chip's text and outline take the palette's contentColor.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;

import java.util.List;

public class KaomojiRecyclerAdapter extends RecyclerView.Adapter<KaomojiRecyclerAdapter.KaomojiViewHolder> {
    private List<String> values;
    private Context context;
    private SettingPalettesViewParam settingPalettesViewParam;
    private LayoutInflater layoutInflater;
    private KaomojiHistoryRecords records;
    private LatinIME mLatinIme;

    /**
     * The list is held as given, so changes to it must be followed by a notify call to keep the
     * view in step.
     */
    public KaomojiRecyclerAdapter(Context context, List<String> list, KaomojiHistoryRecords records,
                                  SettingPalettesViewParam settingPalettesViewParam, LatinIME latinIME) {
        this.context = context;
        this.values = list;
        this.records = records;
        this.settingPalettesViewParam = settingPalettesViewParam;
        this.mLatinIme = latinIME;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public KaomojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.quick_text_kaomoji_flow_item, parent, false);
        return new KaomojiViewHolder(context, view, settingPalettesViewParam);
    }

    @Override
    public void onBindViewHolder(KaomojiViewHolder holder, int position) {
        String item = values.get(position);
        holder.textView.setText(item);
        // The listener is replaced on each bind, so a recycled holder always sends the string of
        // its current position.
        holder.textView.setOnClickListener(v -> {
            if (mLatinIme != null) {
                mLatinIme.onTextInput(item);
                AnalysisHelper.onEvent(context, "KaomojiItemClick");
            }
            // Runs even when mLatinIme is null, so the history is updated whether or not text was
            // inserted.
            records.store(item);
        });
        ViewGroup.LayoutParams layoutParams = holder.textView.getLayoutParams();
        // Applies only under FlexboxLayoutManager. A grow of 1 makes the chips on one line share
        // the leftover width, so each line is filled edge to edge.
        if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
            ((FlexboxLayoutManager.LayoutParams) layoutParams).setFlexGrow(1f);
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    static class KaomojiViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public KaomojiViewHolder(Context context, View itemView, SettingPalettesViewParam settingPalettesViewParam) {
            super(itemView);
            textView = itemView.findViewById(R.id.flow_item);
            // The background is the setting item drawable with a stroke of divider_height pixels
            // in contentColor, so the chip outline matches the text color.
            GradientDrawable backgroundDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.setting_page_layout_item_unselected_bg);
            backgroundDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), settingPalettesViewParam.contentColor);
            textView.setBackground(backgroundDrawable);
            textView.setTextColor(settingPalettesViewParam.contentColor);
        }
    }
}
