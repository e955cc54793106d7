/*
 * Loads the kaomoji catalogue from the bundled asset kaomoji/kaomoji.json into a list of Kaomoji
 * categories, each with a localized display name and its strings. create reads the whole asset
 * into one string through inputStreamToString. It then parses that string as a JSON array of
 * objects holding category_name and values, and maps each known category name to a string
 * resource. Parsing stops at the first IO or JSON error, and the categories built before that
 * error are still returned.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.Context;
import android.text.TextUtils;

import com.kiwikeyboard.emoji.theme.sticker.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaomojiDataCreator {

    /**
     * Returns a new list that is never null. On an empty asset the list is empty; on an error it
     * holds the categories parsed before the failure, so callers must cope with fewer categories
     * than the asset lists.
     */
    public static List<Kaomoji> create(Context context) {
        List<Kaomoji> list = new ArrayList<>();
        try {
            String kaomoji = inputStreamToString(context.getAssets().open("kaomoji/kaomoji.json"));
            // An empty string, including one from a read that failed before any line was appended,
            // skips parsing and leaves the list empty.
            if (!TextUtils.isEmpty(kaomoji)) {
                JSONArray jsonArray = new JSONArray(kaomoji);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        Kaomoji item = new Kaomoji();
                        // getString throws JSONException when the key is missing or null. The
                        // catch below then ends the whole loop rather than skipping just this
                        // entry.
                        String category_name = jsonObject.getString("category_name");
                        // Matching is exact and case-sensitive. A name not listed here reaches the
                        // default branch, so setName is not called and the item keeps whatever
                        // name a new Kaomoji starts with.
                        switch (category_name) {
                            case "Happy":
                                item.setName(context.getString(R.string.kaomoji_category_happy));
                                break;
                            case "Excited":
                                item.setName(context.getString(R.string.kaomoji_category_excited));
                                break;
                            case "Love":
                                item.setName(context.getString(R.string.kaomoji_category_love));
                                break;
                            case "Anger":
                                item.setName(context.getString(R.string.kaomoji_category_anger));
                                break;
                            case "Sadness":
                                item.setName(context.getString(R.string.kaomoji_category_sadness));
                                break;
                            case "Doubt":
                                item.setName(context.getString(R.string.kaomoji_category_doubt));
                                break;
                            case "Surprise":
                                item.setName(context.getString(R.string.kaomoji_category_surprise));
                                break;
                            case "Kissing":
                                item.setName(context.getString(R.string.kaomoji_category_kissing));
                                break;
                            case "Crying":
                                item.setName(context.getString(R.string.kaomoji_category_crying));
                                break;
                            case "Greeting":
                                item.setName(context.getString(R.string.kaomoji_category_greeting));
                                break;
                            case "Winking":
                                item.setName(context.getString(R.string.kaomoji_category_winking));
                                break;
                            case "Sleeping":
                                item.setName(context.getString(R.string.kaomoji_category_sleeping));
                                break;
                            case "Music":
                                item.setName(context.getString(R.string.kaomoji_category_music));
                                break;
                            case "Birthday":
                                item.setName(context.getString(R.string.kaomoji_category_birthday));
                                break;
                            case "Christmas":
                                item.setName(context.getString(R.string.kaomoji_category_christmas));
                                break;
                            // This label uses a typographic apostrophe, so the JSON must spell the
                            // category with that same character, or the category falls to the
                            // default branch.
                            case "New Year’s":
                                item.setName(context.getString(R.string.kaomoji_category_new_year));
                                break;
                            default:
                                break;
                        }
                        // A missing values key throws and ends parsing, just as a missing name
                        // does. An empty values array gives a category with an empty list.
                        JSONArray values = jsonObject.getJSONArray("values");
                        List<String> subList = new ArrayList<>();
                        for (int k = 0; k < values.length(); k++) {
                            subList.add(values.getString(k));
                        }
                        item.setList(subList);
                        list.add(item);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the stream as UTF-8, line by line, and joins the lines with no separator, since
     * readLine drops line terminators. This is harmless for JSON because a newline outside a
     * string is only whitespace. A read error is printed and the text gathered so far is returned.
     * Closing the reader also closes the asset stream passed in.
     */
    private static String inputStreamToString(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
