/*
 * Renders screenshots rather than checking results. It opens MainActivity and selects each of its
 * three tabs in turn. It then hosts LatinIME's input view under an EditText in a plain Activity
 * and drives it with code inputs, saving the window's decor view after each step. Before every
 * save, settle runs the main looper and gives background threads real time, so asynchronous
 * content shows in the image. The rule starts the stub server before start runs and stops it
 * afterwards.
 */
package com.lorvidor.android.keyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the stub server and, under Robolectric, opens MainActivity's
 * tabs and LatinIME's input view against it, writing a PNG of each screen under target/screens/.
 * Run alone with -Dtest=StartScreens; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartScreens {

    @Rule
    public final StubServerRule mServerRule = new StubServerRule();

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Names are matched to tabs by index, so tab i is saved as names[i]; reordering the tabs
        // would mislabel the images.
        String[] names = {"stickers", "themes", "effects"};
        for (int i = 0; i < names.length; i++) {
            tabs.getTabAt(i).select();
            settle();
            save(main.getWindow().getDecorView(), names[i]);
        }

        // A bare Activity hosts the keyboard because the input view needs a window to be measured
        // and drawn into.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText edit = new EditText(host);
        root.addView(edit);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        // The input view goes below the EditText in a vertical layout, so both show in one saved
        // image.
        root.addView(ime.onCreateInputView());
        host.setContentView(root);
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(edit.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        String[] panels = {"keyboard", "kaomoji", "favourite_stickers"};
        // Each code is sent in order and the screen after it is saved under the panel name at the
        // same index, so both arrays must keep the same length and order.
        int[] codes = {-200, -201, -202};
        for (int i = 0; i < panels.length; i++) {
            ime.onCodeInput(codes[i], -1, -1, false);
            settle();
            save(host.getWindow().getDecorView(), panels[i]);
        }
        ime.onCodeInput(-203, -1, -1, false);
        for (char c : "cat".toCharArray()) {
            ime.onCodeInput(c, -1, -1, false);
        }
        ime.onCodeInput(10, -1, -1, false);
        settle();
        save(host.getWindow().getDecorView(), "gif_search");
    }

    /**
     * Each of the 30 passes advances looper time by 100 ms, 3 s in all, and sleeps 30 ms of real
     * time, about 0.9 s, so work on other threads can post back before the next idle.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private static void save(View view, String name) throws Exception {
        // Sized from the view's laid-out width and height; a view that was never laid out has zero
        // size, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs' result is ignored; if the directory cannot be made, the FileOutputStream below
        // throws instead.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
