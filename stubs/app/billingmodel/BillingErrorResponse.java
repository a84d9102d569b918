// Stand-in for the billing library's purchase-error response.
package billingmodel;

import billingenums.BillingErrorType;

public class BillingErrorResponse {
    private final BillingErrorType errorType;
    private final int responseCode;
    private final String message;

    public BillingErrorResponse(BillingErrorType errorType, int responseCode, String message) {
        this.errorType = errorType;
        this.responseCode = responseCode;
        this.message = message;
    }

    public BillingErrorType getErrorType() {
        return errorType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
