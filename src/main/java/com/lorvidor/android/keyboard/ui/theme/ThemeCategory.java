/*
 * Models one row of the theme store list as a type code plus the single payload that type uses: a
 * category name for titles, one theme for cards, a list of card rows for the newest strip, and the
 * banner themes for the banner. ThemeStoreFragment builds these rows from the server JSON and
 * hands them to the adapter; fields a type does not use stay null.
 */
package com.lorvidor.android.keyboard.ui.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the theme store: 1 banner, 2 category title, 3 newest row, 4 theme, 5 ad.
 */
public class ThemeCategory {
    private final int type;
    private final String categoryName;
    private final ThemeDataItemVo themeDataItemVo;
    private final ArrayList<ThemeCategory> newestList;
    private final List<ThemeDataItemVo> bannerList;

    /**
     * Package-private, so rows are built only inside this package; both lists are stored as
     * passed, not copied, so later changes to them show through the getters.
     */
    ThemeCategory(int type, String categoryName, ThemeDataItemVo themeDataItemVo,
                  ArrayList<ThemeCategory> newestList, List<ThemeDataItemVo> bannerList) {
        this.type = type;
        this.categoryName = categoryName;
        this.themeDataItemVo = themeDataItemVo;
        this.newestList = newestList;
        this.bannerList = bannerList;
    }

    public int getType() {
        return type;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ThemeDataItemVo getThemeDataItemVo() {
        return themeDataItemVo;
    }

    /** The type 4 rows of a newest row. */
    public ArrayList<ThemeCategory> getNewestList() {
        return newestList;
    }

    public List<ThemeDataItemVo> getBannerList() {
        return bannerList;
    }
}
