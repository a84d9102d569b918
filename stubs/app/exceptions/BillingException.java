// Stand-in for the billing library's unchecked BillingException.
package exceptions;

public class BillingException extends RuntimeException {
}
