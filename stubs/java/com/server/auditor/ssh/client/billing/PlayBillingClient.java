package com.server.auditor.ssh.client.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for Google Play Billing (the store's subscription service), which can't be had here.
 * It offers the "monthly" and "yearly" subscriptions with their prices and answers as a user who
 * has not paid: a purchase flow ends without a purchase and a restore finds none. Only a test's
 * own call to approvePurchases lets a purchase complete. Purchases are kept in the app's
 * preferences, like the store's purchase cache on the device.
 */
public final class PlayBillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int ITEM_ALREADY_OWNED = 7;

    private static final String PREFERENCES = "play_billing_stand_in";
    private static final String KEY_APPROVED = "purchases_approved";
    private static final String KEY_UNAVAILABLE = "service_unavailable";
    private static final String KEY_PURCHASE = "purchase_";
    private static final String KEY_PURCHASE_TIME = "purchase_time_";

    private static final Product[] PRODUCTS = {
            new Product("monthly", "EUR", 10.99),
            new Product("yearly", "EUR", 99.99)
    };

    public static final class Product {
        public final String sku;
        public final String currencyCode;
        public final double price;

        Product(String sku, String currencyCode, double price) {
            this.sku = sku;
            this.currencyCode = currencyCode;
            this.price = price;
        }
    }

    public static final class Purchase {
        public final String sku;
        public final String token;
        public final long purchaseTime;

        Purchase(String sku, String token, long purchaseTime) {
            this.sku = sku;
            this.token = token;
            this.purchaseTime = purchaseTime;
        }
    }

    private final SharedPreferences preferences;

    public PlayBillingClient(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isReady() {
        return !preferences.getBoolean(KEY_UNAVAILABLE, false);
    }

    public interface ProductsListener {
        /**
         * Gets the offered products among the skus, or null when the service can't be reached.
         */
        void onProducts(List<Product> products);
    }

    /**
     * Answers on the main thread later, as the store's service does.
     */
    public void queryProducts(List<String> skus, ProductsListener listener) {
        List<Product> products = null;
        if (isReady()) {
            products = new ArrayList<>();
            for (Product product : PRODUCTS) {
                if (skus.contains(product.sku)) {
                    products.add(product);
                }
            }
        }
        List<Product> answer = products;
        new Handler(Looper.getMainLooper()).post(() -> listener.onProducts(answer));
    }

    /**
     * Runs the purchase flow for a sku and returns its response code; only OK records a purchase.
     */
    public int launchPurchaseFlow(Activity activity, String sku) {
        if (!isReady()) {
            return SERVICE_UNAVAILABLE;
        }
        if (preferences.contains(KEY_PURCHASE + sku)) {
            return ITEM_ALREADY_OWNED;
        }
        if (!preferences.getBoolean(KEY_APPROVED, false)) {
            return USER_CANCELED;
        }
        preferences.edit()
                .putString(KEY_PURCHASE + sku, UUID.randomUUID().toString())
                .putLong(KEY_PURCHASE_TIME + sku, System.currentTimeMillis())
                .apply();
        return OK;
    }

    public List<Purchase> queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (Product product : PRODUCTS) {
            String token = preferences.getString(KEY_PURCHASE + product.sku, null);
            if (token != null) {
                purchases.add(new Purchase(product.sku, token,
                        preferences.getLong(KEY_PURCHASE_TIME + product.sku, 0L)));
            }
        }
        return purchases;
    }

    /**
     * For tests only: the user pays in the purchase flows that follow.
     */
    public static void approvePurchases(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_APPROVED, true).apply();
    }

    /**
     * For tests only: the store can't be reached, so queries and purchases fail.
     */
    public static void setServiceAvailable(Context context, boolean available) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_UNAVAILABLE, !available).apply();
    }
}
