// Stand-in for the billing library's product type.
package billingenums;

public enum ProductCategory {
    IN_APP, SUBSCRIPTION
}
