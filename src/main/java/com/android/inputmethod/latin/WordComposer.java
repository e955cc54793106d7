/*
 * Holds the word in progress as code points in one StringBuilder, which the service adds to,
 * trims, reads and clears around each key.
 */
package com.android.inputmethod.latin;

/** The word being typed, shown as composing text until it ends. */
public final class WordComposer {
    private final StringBuilder mTypedWord = new StringBuilder();

    public void add(int codePoint) {
        mTypedWord.appendCodePoint(codePoint);
    }

    public void deleteLast() {
        if (mTypedWord.length() > 0) {
            // Cuts back to the start of the last code point, so a surrogate pair goes whole: "ab"
            // followed by U+1F600 has length 4 and is cut to 2.
            mTypedWord.setLength(mTypedWord.offsetByCodePoints(mTypedWord.length(), -1));
        }
    }

    public boolean isComposingWord() {
        return mTypedWord.length() > 0;
    }

    public String getTypedWord() {
        return mTypedWord.toString();
    }

    public void resetAndUpdateState() {
        mTypedWord.setLength(0);
    }
}
