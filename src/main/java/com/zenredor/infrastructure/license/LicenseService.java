/*
 * Keeps the licence in the preferences and checks it on every read. A licence is the text
 * base64(payload) "." base64(signature), where the payload is JSON {productId, email, level,
 * expires (optional, epoch ms)} signed with SHA256withRSA by the licence server. It counts only
 * when the signature verifies with the configured public key, the product id is this product's and
 * it has not expired; anything else is a failure, which is the Free level. register posts the email
 * and key to the licence server, which answers {"license": …} or {"error": message}.
 */
package com.zenredor.infrastructure.license;

import com.zenredor.infrastructure.http.Http;
import com.zenredor.infrastructure.product.ProductConfiguration;
import com.google.common.base.Ticker;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonWriter;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.prefs.Preferences;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class LicenseService {
    /**
     * The preference key under which the signed licence text is stored.
     */
    private static final String LICENSE_KEY = "license";

    private final LicenseEndpointConfiguration endpoint;
    private final LicenseKeyConfiguration keys;
    private final ProductConfiguration product;
    private final Preferences preferences;
    /**
     * Gives the current time that a licence's expires field is compared with.
     */
    private final Ticker ticker;
    private final ListeningExecutorService executor;
    private final Http http;

    @Inject
    public LicenseService(LicenseEndpointConfiguration endpoint, LicenseKeyConfiguration keys,
            ProductConfiguration product, @Named("pref.root") Preferences preferences, Ticker ticker,
            ListeningExecutorService executor, Http http) {
        this.endpoint = endpoint;
        this.keys = keys;
        this.product = product;
        this.preferences = preferences;
        this.ticker = ticker;
        this.executor = executor;
        this.http = http;
    }

    /**
     * Reads and verifies the licence on every call. A removed, changed or expired licence
     * therefore shows as Free at once, with no cached state.
     */
    public LicenseResult getResult() {
        return verify(preferences.get(LICENSE_KEY, null));
    }

    /**
     * Runs on the executor. The future fails with LicenseValidationException when the server
     * reports an error or sends a licence that does not verify. It fails with the Http IOException
     * on a network or status failure, and with a parse exception on a response that is not a JSON
     * object.
     */
    public ListenableFuture<LicenseResult> register(String email, String key) {
        return executor.submit(() -> {
            JsonObject request = new JsonObject();
            request.put("productId", product.getProductId());
            request.put("version", product.getVersion().toString());
            request.put("email", email);
            request.put("key", key);
            JsonObject response = JsonParser.object().from(http.postJson(endpoint.getRegisterUrl(), JsonWriter.string(request)));
            // A response with an error field is refused before any licence is read, and its
            // message is passed on as it is.
            if (response.has("error")) {
                throw new LicenseValidationException(response.getString("error"));
            }
            String license = response.getString("license");
            // The licence from the server is checked by the same rules as a stored one, so nothing
            // is saved that getResult would then report as Free.
            LicenseResult result = verify(license);
            if (result.isFailure()) {
                throw new LicenseValidationException("The licence could not be verified.");
            }
            preferences.put(LICENSE_KEY, license);
            // Pushes the new value to the backing store now, so it is kept even if the program
            // stops soon after.
            preferences.flush();
            return result;
        });
    }

    public void clear() {
        preferences.remove(LICENSE_KEY);
    }

    private LicenseResult verify(String license) {
        // The first dot separates payload from signature. Text without a dot cannot be split, so
        // it fails at once.
        if (license == null || license.indexOf('.') < 0) {
            return LicenseResult.failure();
        }
        try {
            // Both parts use the standard Base64 alphabet. Bad characters throw
            // IllegalArgumentException, which the catch below turns into a failure.
            byte[] payload = Base64.getDecoder().decode(license.substring(0, license.indexOf('.')));
            byte[] signature = Base64.getDecoder().decode(license.substring(license.indexOf('.') + 1));
            // Tries the current key first, then the previous one. verifies returns false for a
            // null key, so when there is no previous key only the current key can pass.
            if (!verifies(keys.getKey(), payload, signature) && !verifies(keys.getPreviousKey(), payload, signature)) {
                return LicenseResult.failure();
            }
            JsonObject data = JsonParser.object().from(new String(payload, StandardCharsets.UTF_8));
            // A licence without an expires field never lapses. A licence with one lapses once the
            // ticker reads more than the stored number.
            boolean expired = data.has("expires") && ticker.read() > data.getNumber("expires").longValue();
            if (!product.getProductId().equals(data.getString("productId")) || expired) {
                return LicenseResult.failure();
            }
            return LicenseResult.valid(data.getInt("level"), data.getString("email"));
        } catch (Exception e) {
            return LicenseResult.failure();
        }
    }

    private boolean verifies(RSAPublicKey key, byte[] payload, byte[] signature) throws GeneralSecurityException {
        if (key == null) {
            return false;
        }
        // A new Signature is made on each call because the object keeps state between initVerify
        // and verify.
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initVerify(key);
        rsa.update(payload);
        return rsa.verify(signature);
    }
}
