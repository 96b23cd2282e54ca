/*
 * The HTTP calls the licence and update code make: a GET, and a POST of a JSON body. Both return
 * the response body, and fail on a status other than 200.
 */
package com.zenredor.infrastructure.http;

import java.io.IOException;

public interface Http {
    String get(String url) throws IOException;

    String postJson(String url, String json) throws IOException;
}
