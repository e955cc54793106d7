/*
 * Pages the kaomoji categories in a ViewPager, one page per Kaomoji, each titled by its category
 * name. Each page is a RecyclerView laid out by a wrapping FlexboxLayoutManager and backed by a
 * KaomojiRecyclerAdapter that shares this adapter's history records and LatinIME. Page views are
 * built lazily and cached by position, so a page scrolled away and back reuses its view.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;

import java.util.List;

public class KaomojiPagerAdapter extends PagerAdapter {
    private List<Kaomoji> quickTextList;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private View[] views;
    private SettingPalettesViewParam settingPalettesViewParam;
    private KaomojiHistoryRecords records;
    private LatinIME mLatinIme;


    public KaomojiPagerAdapter(Context context, KaomojiHistoryRecords records, List<Kaomoji> quickTextList,
                               SettingPalettesViewParam settingPalettesViewParam, LatinIME latinIME) {
        this.quickTextList = quickTextList;
        this.records = records;
        this.context = context;
        this.settingPalettesViewParam = settingPalettesViewParam;
        this.mLatinIme = latinIME;
        // One cache slot per category, indexed by page position.
        views = new View[quickTextList.size()];
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page View itself as its key, so an identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views[position];
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.quick_text_kaomoji_item, container, false);
            List<String> list = quickTextList.get(position).getList();
            RecyclerView recyclerView = view.findViewById(R.id.flow_recycler_view);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
            // Wrapping rows let kaomoji of different widths flow across several lines instead of
            // one long scrolling row.
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setAlignItems(AlignItems.STRETCH);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new KaomojiRecyclerAdapter(context, list, records, settingPalettesViewParam, mLatinIme));
            views[position] = view;
        }
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return quickTextList.get(position).getName();
    }

    @Override
    public int getCount() {
        return quickTextList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view from the container. The cached view in views is kept, so
        // instantiateItem can add it back.
        container.removeView((View) object);
    }

    /**
     * Clears the list that was passed to the constructor, which the caller also holds. It also
     * drops the cached pages, so getCount becomes 0 and no page views stay referenced here.
     */
    public void destroyData() {
        quickTextList.clear();
        for (int i = 0; i < views.length; i++) {
            views[i] = null;
        }
    }
}
