/*
 * Shows a four-column grid of key-press effects and stores the chosen one for each keyboard theme.
 * The inner adapter binds each effect name to an icon found by resource name and marks the entry
 * that matches the id saved for the enabled theme. A tap goes from the adapter to onFontItemClick,
 * which saves the choice and refreshes the grid. A shared-preferences listener, registered in
 * onViewCreated and removed in onDestroyView, refreshes the grid again when a key starting with
 * "theme_" changes. The host activity must implement OnActivityChangeListener.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.listener.HidingScrollListener;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnFontItemClickListener;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;

public class StoreEffectsListFragment extends BaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, OnFontItemClickListener {

    /**
     * Set by casting the host activity in onViewCreated, so a host that doesn't implement the
     * interface throws ClassCastException there.
     */
    protected OnActivityChangeListener mOnActivityChangeListener;

    /**
     * A shorter list, used below Lollipop. Index 0 is the empty name, meaning no effect, and the
     * adapter shows a default icon for it.
     */
    private String[] effectNonCrashBelowLollipop = {"", "yellow_star", "shine", "star", "elevator", "bubble", "electric", "heart",
            "music_notes", "sun", "skull", "leave", "color_heart", "pop", "break_heart", "electric_x", "fire",
            "ghost", "hand", "skull_red"};

    /**
     * The full list, used on Lollipop and above. Index 0 again is the empty "no effect" entry.
     */
    private String[] effectList = {"", "kiwi_jump", "kiwi_girl", "yellow_star", "shine", "star", "elevator", "explosion", "bubble", "flash_1",
            "electric", "heart", "explo_heart", "music_notes", "sun", "flower", "skull", "color_explo",
            "rectangle", "leave", "color_heart", "pop", "no3d_circle", "break_heart", "electric_x", "explo_line",
            "fire", "ghost", "glass", "hand", "hexagon_spread", "hud", "shit", "skull_red", "web"};

    private EffectAdapter effectAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_font_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOnActivityChangeListener = (OnActivityChangeListener) getActivity();

        SharedPreferences shaSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        shaSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        RecyclerView effectRecyclerView = view.findViewById(R.id.recycler_view);

        // The SDK level picks which name array backs the grid; positions in the grid are indexes
        // into that array.
        effectAdapter = new EffectAdapter(getContext(), Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? effectNonCrashBelowLollipop : effectList);
        effectAdapter.setOnFontItemClickListener(this);
        effectRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Adds a 5 dp gap between grid cells.
        effectRecyclerView.addItemDecoration(new RecyclerViewUtil.StickerSpacesItemDecoration(ScreenUtil.dip2px(getContext(), 5)));

        effectRecyclerView.setAdapter(effectAdapter);

        // When the list scrolls, the host hides its float button and the keyboard.
        effectRecyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHideKeyboard() {
                mOnActivityChangeListener.hideFloatButton();
                mOnActivityChangeListener.hideKeyboard();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any open soft keyboard when the fragment pauses. The null checks skip this when
        // nothing has focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onFontItemClick(String name, int status, int position) {
        // If the pre-click check fails, nothing is saved and the keyboard is not shown.
        if (!Utils.preClickCheck(getActivity())) {
            return;
        }
        // Sets a shared flag on the application class before the keyboard is shown.
        KiwiApplication.shouldShowEffectOnce = true;
        mOnActivityChangeListener.showKeyboard();
        KeyboardThemeAddOn enabledAddOn = KiwiApplication.getKeyboardThemeFactory(getActivity()).getEnabledAddOn();
        if (position == 0) {
            // The choice is stored under the enabled theme's id, so every theme keeps its own
            // effect. Position 0 stores "", which is also the name at index 0.
            SharedPrefsUtil.setCLickAnimId(getContext(), "", enabledAddOn.getId().toString());
        } else {
            SharedPrefsUtil.setCLickAnimId(getContext(), name, enabledAddOn.getId().toString());
        }
        // Rebinding every row moves the check mark to the new choice, because onBindViewHolder
        // reads the saved id again.
        effectAdapter.notifyDataSetChanged();
        AnalysisHelper.onEvent(getActivity(), "EffectItemClick", name);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // Keys with the "theme_" prefix trigger a rebind, so the check marks follow the saved
        // effect ids as they change.
        if (key.startsWith("theme_")) {
            if (effectAdapter != null) {
                effectAdapter.notifyDataSetChanged();
            }
        }
    }

    private class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder> {

        private Context context;

        private OnFontItemClickListener onFontItemClickListener;

        private String[] effectList;

        private int size;

        public EffectAdapter(Context context, String[] effectList) {
            this.context = context;
            this.effectList = effectList;
            // The cell side is (screen width − 40 dp) / 4. For example, on a 1080 px screen where
            // dip2px(40) gives 120 px, each cell is (1080 − 120) / 4 = 240 px square.
            this.size = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(context, 40)) / 4;
        }

        @NonNull
        @Override
        public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_effect, viewGroup, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            view.setLayoutParams(layoutParams);
            return new EffectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
            // Position 0 always shows the default icon instead of looking up a resource for the
            // empty name.
            if (position == 0) {
                holder.itemIcon.setImageResource(R.drawable.ic_effect_default);
            } else {
                // Set icon
                String effect = effectList[position];
                Resources resources = context.getResources();
                // The drawable is found by the name "ic_effect_" plus the effect name.
                // getIdentifier returns 0 when no drawable has that name, and the icon is then
                // cleared so a recycled view doesn't show its old image.
                int resId = resources.getIdentifier("ic_effect_" + effect, "drawable", context.getPackageName());
                if (resId != 0) {
                    holder.itemIcon.setImageResource(resId);
                } else {
                    holder.itemIcon.setImageDrawable(null);
                }
            }
            // Set status
            String enabledAddOnId = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn().getId().toString();
            String clickAnimId = SharedPrefsUtil.getClickAnimId(context, enabledAddOnId);

            // When the saved id is "", the first entry is the one checked. The status passed on is
            // 1 for the checked entry and 0 otherwise.
            if (effectList[position].equals(clickAnimId)) {
                holder.itemCheckbox.setVisibility(View.VISIBLE);
                // Set ItemClickEvent
                setItemClickEvent(holder, position, 1);
            } else {
                holder.itemCheckbox.setVisibility(View.GONE);
                // Set ItemClickEvent
                setItemClickEvent(holder, position, 0);
            }
        }

        private void setItemClickEvent(@NonNull EffectViewHolder holder, int position, int status) {
            String item = effectList[position];
            // The name, status and position are captured per bind, and a rebind replaces the
            // listener, so a click reports the state from the last bind.
            holder.itemView.setOnClickListener(v -> {
                onFontItemClickListener.onFontItemClick(item, status, position);
            });
        }

        @Override
        public int getItemCount() {
            return effectList.length;
        }

        public void setOnFontItemClickListener(OnFontItemClickListener onFontItemClickListener) {
            this.onFontItemClickListener = onFontItemClickListener;
        }
    }

    private static class EffectViewHolder extends RecyclerView.ViewHolder {

        ImageView itemIcon;

        ImageView itemCheckbox;

        /**
         * Both views are looked up once here and reused each time the holder is bound.
         */
        public EffectViewHolder(@NonNull View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.item_effect_image);
            itemCheckbox = itemView.findViewById(R.id.item_effect_status);
        }
    }

}
