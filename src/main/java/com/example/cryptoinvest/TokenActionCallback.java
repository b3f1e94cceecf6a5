/*
 * Continues a pending action once an integrity token request ends, success or not. A token is
 * saved on the activity and set on its API client first; an error shows a toast once per activity,
 * tracked by warnedAboutIntegrity.
 */
package com.example.cryptoinvest;

import android.widget.Toast;

class TokenActionCallback implements IntegrityTokenCallback {
    final MainActivity activity;
    final Runnable action;

    TokenActionCallback(MainActivity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onToken(final String token) {
        activity.lastIntegrityToken = token;
        activity.apiClient.setIntegrityToken(token);
        action.run();
    }

    @Override
    public void onError(final String error) {
        if (!activity.warnedAboutIntegrity) {
            activity.warnedAboutIntegrity = true;
            activity.onUi(() -> Toast.makeText(activity,
                    "Device integrity check unavailable.", Toast.LENGTH_LONG).show());
        }
        action.run();
    }
}
