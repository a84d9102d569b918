// Stand-in for the BillingManager library's purchase record.
package billingdata;

public class PurchaseEntry {
    private final String sku;

    public PurchaseEntry(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
