// Stand-in for the second billing library's BillingManager (Google Play Billing); there is no store, so it answers unpaid.
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import billingdata.PurchaseEntry;
import billingtype.ProductState;

public class BillingManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> inAppSkus = new ArrayList<>();
    private List<String> premiumSkus = new ArrayList<>();
    private List<String> subscriptionSkus = new ArrayList<>();
    private BillingListener listener;

    /**
     * Both arguments are ignored, and no store connection is made.
     */
    public BillingManager(Context context, String licenseKey) {
    }

    public BillingManager setInAppSkus(List<String> skus) {
        inAppSkus = skus;
        return this;
    }

    public BillingManager setPremiumSkus(List<String> skus) {
        premiumSkus = skus;
        return this;
    }

    public BillingManager setSubscriptionSkus(List<String> skus) {
        subscriptionSkus = skus;
        return this;
    }

    /**
     * These option setters return this and change nothing, unlike the library's.
     */
    public BillingManager enableLogging() {
        return this;
    }

    public BillingManager enablePendingPurchases() {
        return this;
    }

    public BillingManager enableAutoReconnect() {
        return this;
    }

    /** Posts one onPurchasesUpdated per requested sku; owned skus are those set by BillingConnector.setOwnedForTest. */
    public BillingManager build() {
        List<String> skus = new ArrayList<>(inAppSkus);
        skus.addAll(premiumSkus);
        skus.addAll(subscriptionSkus);
        for (String sku : skus) {
            handler.post(() -> {
                if (listener != null) {
                    List<PurchaseEntry> list = new ArrayList<>();
                    if (BillingConnector.ownedForTest.contains(sku)) {
                        list.add(new PurchaseEntry(sku));
                    }
                    listener.onPurchasesUpdated(list.isEmpty() ? ProductState.NOT_PURCHASED : ProductState.PURCHASED, list);
                }
            });
        }
        return this;
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }
}
