/*
 * The public keys that licence signatures are checked with: the current key and, during a key
 * change, the previous one (null when there is none).
 */
package com.zenredor.infrastructure.license;

import java.security.interfaces.RSAPublicKey;

public class LicenseKeyConfiguration {
    private final RSAPublicKey key;
    private final RSAPublicKey previousKey;

    public LicenseKeyConfiguration(RSAPublicKey key, RSAPublicKey previousKey) {
        this.key = key;
        this.previousKey = previousKey;
    }

    public RSAPublicKey getKey() {
        return key;
    }

    public RSAPublicKey getPreviousKey() {
        return previousKey;
    }
}
