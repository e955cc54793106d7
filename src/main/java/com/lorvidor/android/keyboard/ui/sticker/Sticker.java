/*
 * One sticker of a pack, read from the server JSON and written back under the same four keys, so
 * it survives the JSON round trip that StickerPack uses for parceling.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import org.json.JSONException;
import org.json.JSONObject;

public class Sticker {

    private int id;
    private String name;
    private String fullUrl;
    private String description;

    /**
     * json must not be null; missing keys give id 0 and empty strings.
     */
    static Sticker fromJson(JSONObject json) {
        Sticker sticker = new Sticker();
        sticker.id = json.optInt("id");
        sticker.name = json.optString("name");
        sticker.fullUrl = json.optString("full_url");
        sticker.description = json.optString("description");
        return sticker;
    }

    /**
     * The keys must match fromJson exactly, or a parceled pack comes back with blank stickers.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("full_url", fullUrl)
                .put("description", description);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getDescription() {
        return description;
    }
}
