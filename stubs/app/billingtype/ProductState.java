// Stand-in for the BillingManager library's purchase state.
package billingtype;

public enum ProductState {
    PURCHASED, NOT_PURCHASED
}
