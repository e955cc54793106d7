/*
 * Holds one theme entry parsed from the server's theme list JSON. fromJson is the only place the
 * fields get filled, and ThemeStoreFragment turns each element of a banners or themes array into
 * one of these. The getters expose the package name used to apply or open the theme and the image
 * addresses shown in cards, banners and the preview dialog.
 */
package com.lorvidor.android.keyboard.ui.theme;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One theme of the theme store, as the server lists it.
 */
public class ThemeDataItemVo {
    private String package_name;
    private String promotion_image;
    private String promotion_image_url;
    private String preview_gif_image_url;
    private String preview_image;
    private String[] tags;
    private boolean has_new;
    private boolean gifLoaded;

    /**
     * Missing keys never throw: optString yields an empty string and optBoolean yields false, so a
     * theme without "promotion_image" gets "" rather than null.
     */
    static ThemeDataItemVo fromJson(JSONObject json) {
        ThemeDataItemVo vo = new ThemeDataItemVo();
        vo.package_name = json.optString("package_name");
        vo.promotion_image = json.optString("promotion_image");
        vo.promotion_image_url = json.optString("promotion_image_url");
        vo.preview_gif_image_url = json.optString("preview_gif_image_url");
        vo.preview_image = json.optString("preview_image");
        vo.has_new = json.optBoolean("has_new");
        JSONArray tagArray = json.optJSONArray("tags");
        // tags is never null: an absent or non-array "tags" gives a zero-length array, so the loop
        // reads tagArray only when it exists.
        vo.tags = new String[tagArray == null ? 0 : tagArray.length()];
        for (int i = 0; i < vo.tags.length; i++) {
            vo.tags[i] = tagArray.optString(i);
        }
        return vo;
    }

    public String getPackage_name() {
        return package_name;
    }

    /** The card image. */
    public String getPromotion_image() {
        return promotion_image;
    }

    /** The banner image. */
    public String getPromotion_image_url() {
        return promotion_image_url;
    }

    public String getPreview_gif_image_url() {
        return preview_gif_image_url;
    }

    /** The image the preview dialog shows. */
    public String getPreview_image() {
        return preview_image;
    }

    public String[] getTags() {
        return tags;
    }

    public boolean isHasNew() {
        return has_new;
    }

    public void setGifLoaded(boolean gifLoaded) {
        this.gifLoaded = gifLoaded;
    }
}
