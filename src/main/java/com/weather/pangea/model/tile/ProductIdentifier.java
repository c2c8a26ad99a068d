package com.weather.pangea.model.tile;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static java.util.Collections.emptyMap;
import static java.util.Collections.unmodifiableMap;

/**
 * Contains the all the information that identifies a product. It is a super set of {@link ProductKey} and contains
 * extra key-values and fields to fully qualify the product.
 */
@Immutable
public class ProductIdentifier {
    private final ProductKey productKey;
    private final Map<String, String> extraDimensions;
    private final int type;

    /**
     * Constructs an instance with no extra dimensions.
     *
     * @param productCode the product code
     */
    public ProductIdentifier(String productCode) {
        // The defaults are type 1 and no extra dimensions. For example, ProductIdentifier("x")
        // equals ProductIdentifier(new ProductKey("x"), emptyMap(), 1).
        this(new ProductKey(productCode), emptyMap(), 1);
    }

    /**
     * Constructs an instance.
     *
     * @param productKey the key for the product
     * @param extraDimensions extra dimension values
     * @param type the type of the frame
     */
    public ProductIdentifier(ProductKey productKey, Map<String, String> extraDimensions, int type) {
        this.productKey = checkNotNull(productKey, "productKey cannot be null");
        // The map is copied first, so later changes to the caller's map never alter this
        // identifier or its hash. The getter returns a read-only view.
        this.extraDimensions = unmodifiableMap(new HashMap<>(checkNotNull(extraDimensions,
                "extraDimensions cannot be null")));
        this.type = type;
    }

    /**
     * Gets the {@code ProductKey} this ID represents.
     *
     * @return as in summary
     */
    public ProductKey getProductKey() {
        return productKey;
    }

    /**
     * Gets the extra dimensions used to identify the product.
     *
     * @return as in summary
     */
    public Map<String, String> getExtraDimensions() {
        return extraDimensions;
    }

    /**
     * Gets the type of frame that this ID refers to.
     *
     * @return as in summary
     */
    public int getType() {
        return type;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProductIdentifier that = (ProductIdentifier) o;

        return this.type == that.type &&
                this.productKey.equals(that.productKey) &&
                this.extraDimensions.equals(that.extraDimensions);
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, so equal identifiers always hash alike.
        int result = productKey.hashCode();
        result = 31 * result + extraDimensions.hashCode();
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "ProductIdentifier{" +
                "productKey=" + productKey +
                ", extraDimensions=" + extraDimensions +
                ", type=" + type +
                '}';
    }
}
