package com.server.auditor.ssh.client.billing;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the account backend's subscription service, which can't be had here. It takes the
 * purchase tokens the app sends after a store purchase, checks each with the store (the Play
 * Billing stand-in), and answers the account's plan: "pro" with the date the latest registered
 * purchase runs to, or "free". Registered tokens are kept in the app's preferences.
 */
public final class SubscriptionServer {

    private static final String PREFERENCES = "subscription_server_stand_in";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context;
    private final SharedPreferences preferences;

    public SubscriptionServer(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Registers a purchase the store knows; returns false for a token the store doesn't know.
     */
    public boolean registerPurchase(String sku, String token) {
        for (PlayBillingClient.Purchase purchase : new PlayBillingClient(context).queryPurchases()) {
            if (purchase.sku.equals(sku) && purchase.token.equals(token)) {
                preferences.edit().putString(token, sku).apply();
                return true;
            }
        }
        return false;
    }

    /**
     * The account details as JSON: plan and valid_until (milliseconds, 0 without a purchase).
     */
    public String getAccountDetails() {
        long validUntil = 0L;
        for (PlayBillingClient.Purchase purchase : new PlayBillingClient(context).queryPurchases()) {
            if (preferences.contains(purchase.token)) {
                long days = "yearly".equals(purchase.sku) ? 365 : 30;
                validUntil = Math.max(validUntil, purchase.purchaseTime + days * DAY);
            }
        }
        try {
            return new JSONObject()
                    .put("plan", validUntil > 0 ? "pro" : "free")
                    .put("valid_until", validUntil)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
