/*
 * Hosts three store tabs and a try-it text field for testing the keyboard. Each tab selection
 * calls showTab. On a tab's first visit it adds that tab's fragment under the tag "tab" plus the
 * index; after that it only hides or shows existing fragments, so each tab keeps its state. Child
 * screens call the OnActivityChangeListener methods to hide the floating button or the keyboard.
 * Tapping the button opens the try field and raises the soft keyboard, and switching tabs brings
 * the button back.
 */
package com.lorvidor.android.keyboard.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.ui.sticker.StickerHomeFragment;
import com.lorvidor.android.keyboard.ui.store.StoreEffectsListFragment;
import com.lorvidor.android.keyboard.ui.theme.ThemeStoreFragment;

/**
 * The launcher: sticker, theme and effect stores as tabs, and a try-it field for the keyboard.
 */
public class MainActivity extends KeyboardBaseActivity implements OnActivityChangeListener {

    /**
     * The array order fixes the tab index that serves as the fragment tag and the newTabFragment
     * case: 0 stickers, 1 themes, 2 effects.
     */
    private static final int[] TAB_TITLES = {R.string.tab_stickers, R.string.tab_themes, R.string.tab_effects};

    private EditText mTryEdit;
    private View mFloatButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTryEdit = findViewById(R.id.try_edit);
        mFloatButton = findViewById(R.id.float_button);
        mFloatButton.setOnClickListener(v -> showKeyboard());

        TabLayout tabLayout = findViewById(R.id.main_tabs);
        for (int title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
                mFloatButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener was added after the tabs, so the tab already selected at this point would
        // never reach it; it is shown here directly.
        showTab(tabLayout.getSelectedTabPosition());
    }

    private void showTab(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // Fragments are looked up by tag instead of kept in fields, so ones restored by the
            // FragmentManager after recreation are reused, not added a second time.
            Fragment fragment = fragmentManager.findFragmentByTag("tab" + i);
            // e.g. position 1 on its first visit: tab0 is hidden if it exists, tab1 is added, and
            // tab2 is skipped because it was never created.
            if (i != position) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            } else if (fragment == null) {
                transaction.add(R.id.main_container, newTabFragment(i), "tab" + i);
            } else {
                transaction.show(fragment);
            }
        }
        // One commit applies all the hides, the add and the show together.
        transaction.commit();
    }

    private Fragment newTabFragment(int position) {
        switch (position) {
            case 0:
                return new StickerHomeFragment();
            case 1:
                return new ThemeStoreFragment();
            // Any index other than 0 or 1 gives the effects list.
            default:
                return new StoreEffectsListFragment();
        }
    }

    /**
     * Called by child screens; the button comes back on the next tab selection.
     */
    @Override
    public void hideFloatButton() {
        mFloatButton.setVisibility(View.GONE);
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the try field's window token, then clears the field's focus and
        // removes it, undoing showKeyboard.
        imm.hideSoftInputFromWindow(mTryEdit.getWindowToken(), 0);
        mTryEdit.clearFocus();
        mTryEdit.setVisibility(View.GONE);
    }

    @Override
    public void showKeyboard() {
        // The field must be visible and focused before showSoftInput, which raises the keyboard
        // only for the focused view.
        mFloatButton.setVisibility(View.GONE);
        mTryEdit.setVisibility(View.VISIBLE);
        mTryEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mTryEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
