/*
 * A bean for one kaomoji group: a name and its list of kaomoji strings, with getters and setters;
 * either may be null until set.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import java.util.List;

/** One kaomoji category: its localized name and its kaomoji. */
public class Kaomoji {
    private String name;
    private List<String> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
