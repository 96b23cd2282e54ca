/*
 * Http over the JDK's HttpClient, with a ten second timeout.
 */
package com.zenredor.infrastructure.http;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public class HttpImpl implements Http {

    /**
     * One client is shared by every call. Its ten-second limit covers only connecting, so send
     * adds the same limit to each request.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    @Override
    public String get(String url) throws IOException {
        return send(HttpRequest.newBuilder(URI.create(url)).GET());
    }

    @Override
    public String postJson(String url, String json) throws IOException {
        return send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    private String send(HttpRequest.Builder request) throws IOException {
        try {
            // The request timeout limits the wait for the response. When it runs out, HttpClient
            // throws HttpTimeoutException, which is an IOException, so callers see one exception
            // type.
            HttpResponse<String> response = client.send(request.timeout(Duration.ofSeconds(10)).build(),
                    HttpResponse.BodyHandlers.ofString());
            // Only 200 counts as success. Any other status, including other 2xx codes such as 204,
            // becomes an IOException naming the status and the URI.
            if (response.statusCode() != 200) {
                throw new IOException("HTTP " + response.statusCode() + " from " + response.uri());
            }
            return response.body();
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, since it is cleared when InterruptedException is
            // thrown, then wraps the exception so the caller's thread still sees the interrupt.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
