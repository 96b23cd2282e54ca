/*
 * The product's web pages on the API server, for the edition of the given licence level.
 */
package com.zenredor.infrastructure.product;

import javax.inject.Inject;
import javax.inject.Named;

public class ProductWeb {
    private static final String[] EDITIONS = { "free", "standard", "pro" };
    private final String base;

    @Inject
    public ProductWeb(@Named("api.server") String server, ProductConfiguration product) {
        this.base = server + "product/" + product.getProductId() + "/";
    }

    public String getHelpUrl(int level) {
        return base + "help?edition=" + EDITIONS[level];
    }

    public String getAboutUrl(int level) {
        return base + "about?edition=" + EDITIONS[level];
    }

    public String getBuyUrl(int level) {
        return base + "buy?edition=" + EDITIONS[level];
    }
}
