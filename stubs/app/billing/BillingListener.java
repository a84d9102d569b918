// Stand-in for the callback interfaces of the two billing libraries (BillingConnector and BillingManager).
package billing;

import java.util.List;

import billingdata.BillingFailure;
import billingdata.ProductEntry;
import billingdata.PurchaseEntry;
import billingenums.ProductCategory;
import billingmodel.BillingErrorResponse;
import billingmodel.ProductData;
import billingmodel.PurchaseData;
import billingtype.ProductState;

public interface BillingListener {
    // BillingConnector callbacks
    default void onBillingError(BillingConnector connector, BillingErrorResponse response) {}

    default void onPurchaseAcknowledged(PurchaseData purchase) {}

    default void onPurchaseConsumed(PurchaseData purchase) {}

    default void onSkuDetailsResponse(List<ProductData> details) {}

    default void onPurchasesUpdated(List<PurchaseData> purchases) {}

    default void onPurchasesQueried(ProductCategory category, List<PurchaseData> purchases) {}

    // BillingManager callbacks
    default void onPurchaseConsumed(PurchaseEntry purchase) {}

    default void onPurchasesUpdated(ProductState state, List<PurchaseEntry> purchases) {}

    default void onPurchasesReceived(List<PurchaseEntry> purchases) {}

    default void onSkuDetailsReceived(List<ProductEntry> details) {}

    default void onPurchaseChanged(PurchaseEntry purchase) {}

    default void onSetupFinished(BillingManager manager, BillingFailure failure) {}
}
