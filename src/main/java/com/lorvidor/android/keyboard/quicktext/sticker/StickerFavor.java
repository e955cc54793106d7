/*
 * A mutable row record for the favourite sticker grid; LatinIME builds these rows and makes type 1
 * and 2 rows span all four columns.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

/**
 * One row of the favourite stickers panel. id 0 is a personal sticker; type 0 sticker, 1 title
 * (text in path), 2 add prompt, 3 add button.
 */
public class StickerFavor {
    public int id;
    public String name;
    public String path;
    public int type;

    public StickerFavor(int id, String name, String path, int type) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.type = type;
    }
}
