// Stand-in for the billing library's BillingConnector (Google Play Billing); with no store it answers unpaid.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import billingenums.BillingErrorType;
import billingenums.ProductCategory;
import billingmodel.BillingErrorResponse;
import billingmodel.PurchaseData;

public class BillingConnector {
    // Ids reported as owned; only set by a test through setOwnedForTest.
    static List<String> ownedForTest = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> inAppIds = new ArrayList<>();
    private List<String> productIds = new ArrayList<>();
    private List<String> subscriptionIds = new ArrayList<>();
    private BillingListener listener;

    /**
     * Both arguments are ignored; unlike the library's connector, nothing here binds to Google
     * Play Billing.
     */
    public BillingConnector(Context context, String licenseKey) {
    }

    /** Test hook: queries and purchases of these ids report them as owned (null or empty: nothing owned). */
    public static void setOwnedForTest(List<String> ids) {
        ownedForTest = ids == null ? new ArrayList<>() : new ArrayList<>(ids);
    }

    public BillingConnector setInAppIds(List<String> ids) {
        inAppIds = ids;
        return this;
    }

    public BillingConnector setProductIds(List<String> ids) {
        productIds = ids;
        return this;
    }

    public BillingConnector setSubscriptionIds(List<String> ids) {
        subscriptionIds = ids;
        return this;
    }

    /**
     * autoAcknowledge, autoConsume and enableLogging only return this, whereas the library turns
     * on acknowledging, consuming and logging.
     */
    public BillingConnector autoAcknowledge() {
        return this;
    }

    public BillingConnector autoConsume() {
        return this;
    }

    public BillingConnector enableLogging() {
        return this;
    }

    /** Posts one onPurchasesQueried per requested id, listing the purchase only if it is owned. */
    public BillingConnector connect() {
        for (String id : inAppIds) {
            postQuery(ProductCategory.IN_APP, id);
        }
        for (String id : productIds) {
            postQuery(ProductCategory.IN_APP, id);
        }
        for (String id : subscriptionIds) {
            postQuery(ProductCategory.SUBSCRIPTION, id);
        }
        return this;
    }

    public void setBillingListener(BillingListener listener) {
        this.listener = listener;
    }

    public void purchase(Activity activity, String productId) {
        postPurchase(productId);
    }

    public void subscribe(Activity activity, String productId) {
        postPurchase(productId);
    }

    private void postQuery(ProductCategory category, String id) {
        handler.post(() -> {
            if (listener != null) {
                listener.onPurchasesQueried(category, owned(id));
            }
        });
    }

    private void postPurchase(String id) {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            List<PurchaseData> bought = owned(id);
            if (bought.isEmpty()) {
                // An id that is not owned fails with BILLING_UNAVAILABLE, where the library would
                // open the store's purchase flow.
                listener.onBillingError(this, new BillingErrorResponse(BillingErrorType.BILLING_UNAVAILABLE, 3, "Billing is not available"));
            } else {
                listener.onPurchasesUpdated(bought);
            }
        });
    }

    private static List<PurchaseData> owned(String id) {
        List<PurchaseData> list = new ArrayList<>();
        if (ownedForTest.contains(id)) {
            list.add(new PurchaseData(id));
        }
        return list;
    }
}
