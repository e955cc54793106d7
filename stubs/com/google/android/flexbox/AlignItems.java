// Stand-in for Google's flexbox library (not served by the registries): a small wrapping layout manager with only the members this app calls.
package com.google.android.flexbox;

public @interface AlignItems {
    int STRETCH = 4;
}
