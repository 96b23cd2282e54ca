/*
 * The product's id and the running version.
 */
package com.zenredor.infrastructure.product;

import com.zenredor.infrastructure.update.Version;

/**
 * Holds the product id that each licence payload must match and the version sent with every
 * registration request.
 */
public class ProductConfiguration {
    private final String productId;
    private final Version version;

    public ProductConfiguration(String productId, Version version) {
        this.productId = productId;
        this.version = version;
    }

    public String getProductId() {
        return productId;
    }

    public Version getVersion() {
        return version;
    }
}
