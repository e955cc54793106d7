/*
 * Subscription and billing helpers: isSubscribed reads a stored flag that ThemeStoreFragment and
 * StickerUtil consult to drop ads and unlock packs, and getErrorMessage maps Play Billing response
 * codes to user-facing strings.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.kiwikeyboard.emoji.theme.sticker.R;

public class PurchaseUtil {

    /** Stored subscription state; nothing in the app grants it. */
    public static boolean isSubscribed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_subscribed", false);
    }

    public static String getErrorMessage(Context context, int responseCode) {
        // Five codes have their own message; every other code, OK included, gets the generic
        // billing_error text.
        switch (responseCode) {
            case BillingResponse.SERVICE_UNAVAILABLE:
                return context.getString(R.string.billing_service_unavailable);
            case BillingResponse.BILLING_UNAVAILABLE:
                return context.getString(R.string.billing_unavailable);
            case BillingResponse.ITEM_UNAVAILABLE:
                return context.getString(R.string.billing_item_unavailable);
            case BillingResponse.ITEM_ALREADY_OWNED:
                return context.getString(R.string.billing_item_already_owned);
            case BillingResponse.ITEM_NOT_OWNED:
                return context.getString(R.string.billing_item_not_owned);
            default:
                return context.getString(R.string.billing_error);
        }
    }
}
