/*
 * Wraps one home-list row: a type code and, for pack rows, the pack. packRows turns a server pack
 * list into type 3 rows in the same order. toString prints the row's pack summary with up to four
 * preview urls.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the sticker home list: type 1 ad, 2 designer banner, 3 pack.
 */
public class StickerPackData {

    /**
     * 1 ad, 2 designer banner, 3 pack; packRows only ever sets 3.
     */
    private int type;
    private StickerPack stickerPack;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    /** Pack rows (type 3) for the given packs. */
    static List<StickerPackData> packRows(List<StickerPack> packs) {
        // packs must not be null. An empty input gives an empty list, which stays mutable so
        // StickerHomeFragment can append the banner row.
        List<StickerPackData> list = new ArrayList<>();
        for (StickerPack pack : packs) {
            StickerPackData data = new StickerPackData();
            data.setType(3);
            data.setStickerPack(pack);
            list.add(data);
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("StickerPackData{type=").append(type);
        if (stickerPack != null) {
            sb.append(", id=").append(stickerPack.getId()).append(", name=").append(stickerPack.getName())
                    .append(", icon=").append(stickerPack.getIconUrl())
                    .append(", likes=").append(stickerPack.getLikes())
                    .append(", downloads=").append(stickerPack.getDownloads()).append(", previews=");
            // Previews are capped at four; e.g. a pack of ten stickers lists only its first four
            // full urls, each followed by a space.
            int count = Math.min(4, stickerPack.getStickers().size());
            for (int i = 0; i < count; i++) {
                sb.append(stickerPack.getStickers().get(i).getFullUrl()).append(' ');
            }
        }
        return sb.append('}').toString();
    }
}
