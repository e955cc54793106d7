/*
 * Callback for a download button, given a package name and whether that package is installed.
 */
package com.lorvidor.android.keyboard.listener;

public interface DownloadButtonListener {
    void onClicked(String packageName, boolean installed);
}
