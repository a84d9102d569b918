// Stand-in for the billing library's purchase record.
package billingmodel;

public class PurchaseData {
    private final String productId;

    public PurchaseData(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
