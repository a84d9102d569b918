// Stand-in for the billing library's product details (id, price, subscription offers).
package billingmodel;

import java.util.List;

public class ProductData {
    private final String productId;
    private final String currencyCode;
    private final long priceAmountMicros;
    private final List<SubscriptionOffer> subscriptionOffers;

    public ProductData(String productId, String currencyCode, long priceAmountMicros, List<SubscriptionOffer> subscriptionOffers) {
        this.productId = productId;
        this.currencyCode = currencyCode;
        this.priceAmountMicros = priceAmountMicros;
        this.subscriptionOffers = subscriptionOffers;
    }

    public String getProductId() {
        return productId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public List<SubscriptionOffer> getSubscriptionOffers() {
        return subscriptionOffers;
    }
}
