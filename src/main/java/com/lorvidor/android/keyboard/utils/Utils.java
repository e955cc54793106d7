/*
 * Static helpers for collection checks, for package lookup, and for building enabled/disabled
 * colour lists. They also include the gate that decides whether this keyboard is ready to use: it
 * must be enabled first and then set as the current input method, and the user is sent to the step
 * that is still missing.
 */
package com.lorvidor.android.keyboard.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Collection;

public class Utils {

    public static boolean listIsEmpty(Collection<?> list) {
        // A null collection counts as empty, so callers need no separate null check.
        return list == null || list.isEmpty();
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            // Only the lookup's success matters; flags 0 asks for no extra package details, and a
            // missing package throws NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when this keyboard is enabled and is the current input method. Otherwise sends the
     * user to enable it (input method settings) or to pick it (IME picker) and returns false.
     */
    public static boolean preClickCheck(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        String pkg = context.getPackageName();
        boolean enabled = false;
        // Any enabled input method from this app's package counts, whatever its service class.
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (pkg.equals(info.getPackageName())) {
                enabled = true;
                break;
            }
        }
        if (!enabled) {
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            // Starting an activity from a context that is not an Activity, such as a service or
            // the application, needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return false;
        }
        // The setting holds a flattened component name of the form package/class, or null when
        // unset; in either failing case the picker is shown below.
        String current = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName cn = current == null ? null : ComponentName.unflattenFromString(current);
        if (cn != null && pkg.equals(cn.getPackageName())) {
            return true;
        }
        // The picker only opens here and the method returns false at once, so the caller does not
        // learn which method the user picks.
        imm.showInputMethodPicker();
        return false;
    }

    public static ColorStateList createColorStateList(int normal, int disabled) {
        // State sets are matched in order: the first row matches any state without state_enabled,
        // and the empty row matches everything else, so it must stay last.
        return new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{disabled, normal});
    }
}
