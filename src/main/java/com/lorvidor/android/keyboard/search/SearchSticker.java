/*
 * Holds one search hit copied from a sticker table row, built in StickerSearchManager.search from
 * a cursor. The id is the row's _id, which updateStickerPriority uses to raise that row's
 * priority.
 */
package com.lorvidor.android.keyboard.search;

/** A row of table sticker that matched the typed word. */
public class SearchSticker {
    /**
     * Package-visible, with no getter, so the search manager can address the row.
     */
    final long id;
    private final int sticker_pack_id;
    private final int sticker_id;
    private final String description;
    private final String url;

    SearchSticker(long id, int stickerPackId, int stickerId, String description, String url) {
        this.id = id;
        this.sticker_pack_id = stickerPackId;
        this.sticker_id = stickerId;
        this.description = description;
        this.url = url;
    }

    public int getSticker_pack_id() {
        return sticker_pack_id;
    }

    public int getSticker_id() {
        return sticker_id;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
