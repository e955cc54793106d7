// Plain stand-in for the Play billing library 1.x (not served by the registries); answers unpaid.
package com.android.billingclient.api;

/** A completed purchase; the stand-in never creates one. */
public class Purchase {
}
