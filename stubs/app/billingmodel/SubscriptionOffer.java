// Stand-in for the billing library's subscription offer with its pricing phases.
package billingmodel;

import java.util.List;

public class SubscriptionOffer {
    private final List<PricingPhase> pricingPhases;

    public SubscriptionOffer(List<PricingPhase> pricingPhases) {
        this.pricingPhases = pricingPhases;
    }

    public List<PricingPhase> getPricingPhases() {
        return pricingPhases;
    }

    public static class PricingPhase {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        public PricingPhase(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
