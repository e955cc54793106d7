/*
 * Carries a pack author's name, description and avatar url. It is read from the server JSON and
 * written back to JSON when its pack is serialized. It is also parceled on its own to open the
 * designer page. fromJson and toJson use the same three keys, and the parcel write and read keep
 * the same field order.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Author implements Parcelable {

    private String name;
    private String description;
    private String avatar;

    /**
     * Null in gives null out, so a pack without an author object ends up with a null author.
     */
    static Author fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Author author = new Author();
        // optString turns a missing key into an empty string, not null, so the getters return ""
        // for absent fields.
        author.name = json.optString("name");
        author.description = json.optString("description");
        author.avatar = json.optString("avatar");
        return author;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("description", description).put("avatar", avatar);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: name, description, then avatar.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(avatar);
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            Author author = new Author();
            author.name = in.readString();
            author.description = in.readString();
            author.avatar = in.readString();
            return author;
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
}
