/*
 * Callback for a theme item tap, with the view, its position, the theme data and a download flag.
 */
package com.lorvidor.android.keyboard.listener;

import android.view.View;

import com.lorvidor.android.keyboard.ui.theme.ThemeDataItemVo;

public interface OnItemClickListener {
    void onItemClick(View view, int position, ThemeDataItemVo themeDataItemVo, boolean isDownload);
}
