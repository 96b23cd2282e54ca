/*
 * The URL that registrations are posted to.
 */
package com.zenredor.infrastructure.license;

public class LicenseEndpointConfiguration {
    private final String registerUrl;

    public LicenseEndpointConfiguration(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }
}
