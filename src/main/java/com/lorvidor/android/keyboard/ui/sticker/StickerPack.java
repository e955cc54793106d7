/*
 * Models a server pack with its tags, optional author and stickers. fromJson reads the server's
 * keys and toJson writes the same keys back, so parceling is just the JSON text. writeToParcel
 * serializes the pack, and CREATOR parses that text into a new object. A parceled pack therefore
 * arrives as a fresh copy, not the same instance. The lists start empty, so a pack with no tags or
 * stickers has empty lists, never null.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as the server sends it. It travels in intents as its JSON text.
 */
public class StickerPack implements Parcelable {

    private int id;
    private String name;
    private int likes;
    private int downloads;
    private String iconUrl;
    private List<String> tags = new ArrayList<>();
    private boolean free;
    private String playPurchaseId;
    private boolean showAuthor;
    private Author author;
    private String price;
    private String origPrice;
    private List<Sticker> stickers = new ArrayList<>();

    public static StickerPack fromJson(JSONObject json) {
        StickerPack pack = new StickerPack();
        pack.id = json.optInt("id");
        pack.name = json.optString("name");
        pack.likes = json.optInt("likes");
        pack.downloads = json.optInt("downloads");
        pack.iconUrl = json.optString("icon_url");
        // Missing flags read as false, so a pack without "free" counts as not free.
        pack.free = json.optBoolean("free");
        pack.playPurchaseId = json.optString("play_purchase_id");
        pack.showAuthor = json.optBoolean("show_author");
        pack.author = Author.fromJson(json.optJSONObject("author"));
        // Price fields default to null, unlike the other strings, which default to empty, so a
        // missing price can be told apart from an empty one.
        pack.price = json.optString("price", null);
        pack.origPrice = json.optString("orig_price", null);
        JSONArray tags = json.optJSONArray("tags");
        // A missing or non-array value leaves the list empty.
        for (int i = 0; tags != null && i < tags.length(); i++) {
            pack.tags.add(tags.optString(i));
        }
        JSONArray stickers = json.optJSONArray("stickers");
        for (int i = 0; stickers != null && i < stickers.length(); i++) {
            pack.stickers.add(Sticker.fromJson(stickers.optJSONObject(i)));
        }
        return pack;
    }

    /**
     * A null author or price puts nothing under its key, and fromJson reads that missing key back
     * as null.
     */
    public JSONObject toJson() {
        try {
            JSONArray stickerArray = new JSONArray();
            for (Sticker sticker : stickers) {
                stickerArray.put(sticker.toJson());
            }
            return new JSONObject().put("id", id).put("name", name).put("likes", likes)
                    .put("downloads", downloads).put("icon_url", iconUrl).put("tags", new JSONArray(tags))
                    .put("free", free).put("play_purchase_id", playPurchaseId).put("show_author", showAuthor)
                    .put("author", author == null ? null : author.toJson()).put("price", price)
                    .put("orig_price", origPrice).put("stickers", stickerArray);
        } catch (JSONException e) {
            // Rethrown unchecked, so writeToParcel and other callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLikes() {
        return likes;
    }

    public int getDownloads() {
        return downloads;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getTags() {
        return tags;
    }

    public boolean isFree() {
        return free;
    }

    public String getPlayPurchaseId() {
        return playPurchaseId;
    }

    public boolean isShowAuthor() {
        return showAuthor;
    }

    public Author getAuthor() {
        return author;
    }

    public String getPrice() {
        return price;
    }

    public String getOrigPrice() {
        return origPrice;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole pack is written as one JSON string; reading it back goes through fromJson.
        dest.writeString(toJson().toString());
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            try {
                // A parse failure is rethrown unchecked, because createFromParcel cannot throw
                // checked exceptions.
                return fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
