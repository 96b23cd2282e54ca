/*
 * The answer of the update check: UP_TO_DATE, or a newer version and where to download it.
 */
package com.zenredor.infrastructure.update;

import java.net.URI;

public class UpdateResult {
    public static final UpdateResult UP_TO_DATE = new UpdateResult(null, null);

    private final Version version;
    private final URI uri;

    public UpdateResult(Version version, URI uri) {
        this.version = version;
        this.uri = uri;
    }

    public Version getVersion() {
        return version;
    }

    public URI getUri() {
        return uri;
    }
}
