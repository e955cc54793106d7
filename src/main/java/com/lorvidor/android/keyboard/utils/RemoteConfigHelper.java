/*
 * Serves config values from a bundled XML resource instead of a remote service: the first lookup
 * parses every entry's key and value into a static map, and later lookups only read that map. The
 * bool and string getters never throw for a missing key, and isNewUser combines a day count from
 * the map with the app's first install time.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.KiwiApplication;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/** Remote config kept local: values are the defaults from res/xml/remote_config_defaults.xml. */
public class RemoteConfigHelper {

    private static Map<String, String> sDefaults;

    /**
     * Synchronized so concurrent first calls parse only once; a parse error is logged and the
     * entries read so far are cached, so the file is never read again.
     */
    private static synchronized Map<String, String> defaults() {
        if (sDefaults == null) {
            Map<String, String> map = new HashMap<>();
            try (XmlResourceParser p = KiwiApplication.getContext().getResources().getXml(R.xml.remote_config_defaults)) {
                String tag = null, key = null, value = null;
                // tag remembers the element whose text is being read; it is cleared at every end
                // tag so whitespace between elements is never taken as a key or value.
                for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                    if (ev == XmlPullParser.START_TAG) {
                        tag = p.getName();
                    } else if (ev == XmlPullParser.TEXT) {
                        // Key text is trimmed at once; value text is kept raw and trimmed when the
                        // entry closes, where a missing value is stored as "".
                        if ("key".equals(tag)) key = p.getText().trim();
                        else if ("value".equals(tag)) value = p.getText();
                    } else if (ev == XmlPullParser.END_TAG) {
                        // An entry is stored only if it had a key; key and value are reset so one
                        // entry's value cannot leak into the next.
                        if ("entry".equals(p.getName()) && key != null) {
                            map.put(key, value == null ? "" : value.trim());
                            key = null;
                            value = null;
                        }
                        tag = null;
                    }
                }
            } catch (Exception e) {
                Logger.e("RemoteConfig", "defaults unreadable: " + e);
            }
            sDefaults = map;
        }
        return sDefaults;
    }

    public static boolean getRemoteConfigBool(String key) {
        // A missing key gives null, which parseBoolean reads as false; only "true" in any letter
        // case gives true.
        return Boolean.parseBoolean(defaults().get(key));
    }

    public static String getRemoteConfigStr(String key) {
        String value = defaults().get(key);
        return value == null ? "" : value;
    }

    /** New user = installed less than the key's number of days ago. */
    public static boolean isNewUser(Context context, String key) {
        long days;
        try {
            // A missing or non-numeric value, "" included, makes the user not new.
            days = Long.parseLong(getRemoteConfigStr(key));
        } catch (NumberFormatException e) {
            return false;
        }
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Example: "3" gives 3 × 86,400,000 = 259,200,000 ms, so installs less than three days
            // old count as new.
            return System.currentTimeMillis() - installed < days * 24L * 60 * 60 * 1000;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
