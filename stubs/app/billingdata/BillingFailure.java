// Stand-in for the BillingManager library's setup failure record.
package billingdata;

public class BillingFailure {
}
