/*
 * Callback that receives either one token string or an error message.
 */
package com.example.cryptoinvest;

public interface IntegrityTokenCallback {
    void onToken(String token);

    void onError(String message);
}
