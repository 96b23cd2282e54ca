/*
 * The state of the licence: the level (0 Free, 1 Standard, 2 Pro) and the registered email, or a
 * failure, which counts as Free.
 */
package com.zenredor.infrastructure.license;

public class LicenseResult {
    private final int level;
    private final String email;
    private final boolean failure;

    private LicenseResult(int level, String email, boolean failure) {
        this.level = level;
        this.email = email;
        this.failure = failure;
    }

    public static LicenseResult valid(int level, String email) {
        return new LicenseResult(level, email, false);
    }

    public static LicenseResult failure() {
        return new LicenseResult(0, null, true);
    }

    public int getLevel() {
        return level;
    }

    public String getEmail() {
        return email;
    }

    public boolean isFailure() {
        return failure;
    }
}
