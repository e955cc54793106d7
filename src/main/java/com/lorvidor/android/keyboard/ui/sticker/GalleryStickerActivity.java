/*
 * Runs as a screen with no layout around the system picker, asking for any openable image. On a
 * result, a pool thread copies the chosen content to a timestamped file in the personal sticker
 * folder. Back on the main thread, it logs an analytics event on success or shows a failure toast,
 * then finishes. Every path, including cancel, ends in finish.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Lets the user pick an image and copies it into the personal sticker folder. */
public class GalleryStickerActivity extends Activity {
    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is launched only on first creation; after a recreation the pending result
        // still arrives at onActivityResult, and launching again would open a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        Uri uri = data.getData();
        String type = getContentResolver().getType(uri);
        // The suffix comes from the MIME subtype when there is one, e.g. "image/png" gives ".png";
        // otherwise it falls back to the uri path.
        String suffix = type != null && type.startsWith("image/") ? "." + type.substring(6) : StickerUtil.getSuffix(uri.getPath());
        // Naming the file by the current milliseconds keeps repeated picks from overwriting each
        // other.
        File file = new File(StickerUtil.getStickerDirectory(this) + "/personal", System.currentTimeMillis() + suffix);
        ThreadManager.getInstance().getShortPool().execute(() -> {
            boolean saved = copy(uri, file);
            // The toast and finish must run on the UI thread, so the copy result is handed back
            // there.
            runOnUiThread(() -> {
                if (saved) {
                    AnalysisHelper.onEvent(this, "KeyboardPersonalStickerAdded");
                } else {
                    Toast.makeText(this, R.string.personal_sticker_add_fail, Toast.LENGTH_SHORT).show();
                }
                finish();
            });
        });
    }

    private boolean copy(Uri uri, File file) {
        // Creates the personal folder on first use. Its result is not checked, so a failure shows
        // up as the FileOutputStream exception below.
        file.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.e("GalleryStickerActivity", "copy failed: " + e);
            // A partly written file is removed, so a failed copy leaves no broken sticker in the
            // folder.
            file.delete();
            return false;
        }
    }
}
