package com.weather.pangea.model.tile;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * Contains the minimal amount of information that identifies a product.
 * Note, the product ID (pid) is optional.
 */
@Immutable
public class ProductKey {
    private final String productCode;
    private final String productId;

    /**
     * Constructs an instance with product code and product ID (pid).
     *
     * @param productCode
     *          As in summary
     * @param productId
     *          As in summary
     */
    public ProductKey(String productCode, @Nullable String productId) {
        this.productCode = checkNotNull(productCode, "productCode cannot be null");
        // Null is allowed and means the product id is not relevant. A key with a null id never
        // equals one with an id.
        this.productId = productId;
    }

    /**
     * Constructs an instance with only the product code. This version is useful when the product ID (pid) is not
     * relevant.
     *
     * @param productCode
     *          As in summary
     */
    public ProductKey(String productCode) {
        this(productCode, null);
    }

    /**
     * Gets the product code.
     *
     * @return as in summary
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Gets the product id. It is nullable.
     *
     * @return as in summary
     */
    @CheckForNull
    public String getProductId() {
        return productId;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProductKey that = (ProductKey) o;

        if (!productCode.equals(that.productCode)) {
            return false;
        }
        // A null id equals only another null id.
        return productId != null ? productId.equals(that.productId) : that.productId == null;

    }

    @Override
    public int hashCode() {
        int result = productCode.hashCode();
        // A null id adds nothing, so the hash is just the product code's hash. This stays
        // consistent with equals.
        if (productId != null) {
            result = 31 * result + productId.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        // For example, code "abc" with id "7" prints "abc:7", and without an id it prints "abc".
        return productId != null ? productCode + ":" + productId : productCode;
    }
}
