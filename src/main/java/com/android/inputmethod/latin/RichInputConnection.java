/*
 * A thin wrapper over the service's current InputConnection. Each call looks the connection up
 * afresh, because it changes with the focused editor, and drops the edit silently when no editor
 * is connected.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

/** Edits the current editor through the service's current InputConnection, if any. */
public final class RichInputConnection {
    private final InputMethodService mParent;

    public RichInputConnection(InputMethodService parent) {
        mParent = parent;
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        InputConnection ic = mParent.getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }

    public void setComposingText(CharSequence text, int newCursorPosition) {
        InputConnection ic = mParent.getCurrentInputConnection();
        if (ic != null) {
            ic.setComposingText(text, newCursorPosition);
        }
    }

    public void deleteTextBeforeCursor(int length) {
        InputConnection ic = mParent.getCurrentInputConnection();
        if (ic != null) {
            // Deletes length chars before the cursor and none after it.
            ic.deleteSurroundingText(length, 0);
        }
    }
}
