/*
 * Wraps the Play Integrity standard API in a two-step flow. First, prepare() warms up a token
 * provider for a cloud project and stores it in a static field. Then requestToken() uses that
 * provider to ask for a token bound to a request hash, and it reports an error until a prepare()
 * call has succeeded. Both methods answer through IntegrityTokenCallback with a token, the fixed
 * "prepared" marker, or an error message.
 */
package com.example.cryptoinvest;

import android.content.Context;
import android.util.Base64;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;

import java.security.SecureRandom;

public final class PlayIntegrityBridge {
    /**
     * Shared by all callers for the life of the process, and replaced by each successful
     * prepare().
     */
    private static StandardIntegrityManager.StandardIntegrityTokenProvider tokenProvider;

    private PlayIntegrityBridge() {}

    public static void prepare(Context context, long cloudProjectNumber, IntegrityTokenCallback callback) {
        // A project number of zero or below is rejected before any Play call, and the error goes
        // to the callback.
        if (cloudProjectNumber <= 0) {
            callback.onError("Play Integrity cloud project number is not configured.");
            return;
        }

        StandardIntegrityManager manager = IntegrityManagerFactory.createStandard(context);
        StandardIntegrityManager.PrepareIntegrityTokenRequest request =
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                .setCloudProjectNumber(cloudProjectNumber)
                .build();

        manager.prepareIntegrityToken(request)
                .addOnSuccessListener(provider -> {
                    tokenProvider = provider;
                    // Readiness is signalled through onToken with a fixed marker instead of a real
                    // token, so a caller must tell the two apart.
                    callback.onToken("prepared");
                })
                .addOnFailureListener(error -> callback.onError(error.getMessage()));
    }

    public static void requestToken(String requestHash, IntegrityTokenCallback callback) {
        if (tokenProvider == null) {
            callback.onError("Play Integrity token provider is not prepared.");
            return;
        }

        // A null or empty hash is replaced by a random nonce, so the token is then bound to a
        // value the caller never sees.
        String effectiveHash = requestHash == null || requestHash.isEmpty() ? generateNonce() : requestHash;
        StandardIntegrityManager.StandardIntegrityTokenRequest request =
                StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                .setRequestHash(effectiveHash)
                .build();

        tokenProvider.request(request)
                .addOnSuccessListener(tokenResponse -> callback.onToken(tokenResponse.token()))
                .addOnFailureListener(error -> callback.onError(error.getMessage()));
    }

    private static String generateNonce() {
        byte[] buffer = new byte[32];
        new SecureRandom().nextBytes(buffer);
        // Encodes the 32 random bytes as a 43-character URL-safe Base64 string with no padding or
        // line breaks.
        return Base64.encodeToString(buffer, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
