/*
 * Callback that receives either an ID token with an access token or an error message.
 */
package com.example.cryptoinvest;

public interface GoogleSignInTokenCallback {
    void onToken(String idToken, String accessToken);

    void onError(String message);
}
