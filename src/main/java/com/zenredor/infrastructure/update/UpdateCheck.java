/*
 * Asks the API server once for the product's latest version, on the shared thread pool, and hands
 * the answer, or the failure, to every callback. The server answers {"version": …, "uri": …}.
 */
package com.zenredor.infrastructure.update;

import com.zenredor.infrastructure.http.Http;
import com.zenredor.infrastructure.product.ProductConfiguration;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;

import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * As a singleton, one injector sends one request, and every callback added to it shares the same
 * answer.
 */
@Singleton
public class UpdateCheck {
    /**
     * Started in the constructor, so the request is under way as soon as the instance exists;
     * callbacks added later still get the answer.
     */
    private final ListenableFuture<UpdateResult> result;
    private final ListeningExecutorService executor;

    @Inject
    public UpdateCheck(Http http, ProductConfiguration product, @Named("api.server") String server,
            ListeningExecutorService executor) {
        this.executor = executor;
        // Any exception in this task, from the request, the JSON parse, the version parse or the
        // URI, fails the future and reaches callbacks as the throwable.
        this.result = executor.submit(() -> {
            JsonObject latest = JsonParser.object().from(http.get(server + "api/1/update/" + product.getProductId()));
            Version version = new Version(latest.getString("version"));
            // An equal version also counts as up to date, and Version compares numbers part by
            // part, so 1.2 against 1.2.0 gives 0 and UP_TO_DATE.
            if (version.compareTo(product.getVersion()) <= 0) {
                return UpdateResult.UP_TO_DATE;
            }
            return new UpdateResult(version, new URI(latest.getString("uri")));
        });
    }

    public void addCallback(BiConsumer<UpdateResult, Throwable> callback) {
        // The listener runs on the executor once the future is done, even if it already was, so
        // result.get() here returns without waiting.
        result.addListener(() -> {
            try {
                callback.accept(result.get(), null);
            } catch (ExecutionException e) {
                // Passes on the task's own exception rather than the ExecutionException wrapper.
                callback.accept(null, e.getCause());
            } catch (InterruptedException e) {
                callback.accept(null, e);
            }
        }, executor);
    }
}
