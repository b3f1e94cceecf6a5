/*
 * Keeps the activity's lastIntegrityToken in step with the latest integrity result: a delivered
 * token is stored, and an error clears it to null.
 */
package com.example.cryptoinvest;

class LastTokenCallback implements IntegrityTokenCallback {
    final MainActivity activity;

    LastTokenCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToken(final String token) {
        activity.lastIntegrityToken = token;
    }

    @Override
    public void onError(final String error) {
        activity.lastIntegrityToken = null;
    }
}
