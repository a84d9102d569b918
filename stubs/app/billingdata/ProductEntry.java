// Stand-in for the BillingManager library's product details record.
package billingdata;

public class ProductEntry {
}
