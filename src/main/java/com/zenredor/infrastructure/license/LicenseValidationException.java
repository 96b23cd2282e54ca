/*
 * A registration the licence server refused, or whose licence failed verification; the message is
 * shown to the user.
 */
package com.zenredor.infrastructure.license;

public class LicenseValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public LicenseValidationException(String message) {
        super(message);
    }
}
