package com.example.cryptoinvest;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session tokens between launches. The file is MODE_PRIVATE, so only this app (and
 * MemberWatchWorker, which polls with the same token) can read it.
 */
final class SecureTokenStore {
    private static final String PREFS = "yepbiz_session";
    private static final String ACCESS = "access_token";
    private static final String REFRESH = "refresh_token";

    private final SharedPreferences prefs;

    SecureTokenStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    SessionTokens getSession() {
        return new SessionTokens(prefs.getString(ACCESS, null), prefs.getString(REFRESH, null));
    }

    /** commit rather than apply, so the worker never reads a half-written pair. */
    void save(String accessToken, String refreshToken) {
        prefs.edit().putString(ACCESS, accessToken).putString(REFRESH, refreshToken).commit();
    }

    void clear() {
        prefs.edit().clear().commit();
    }

    static final class SessionTokens {
        final String accessToken;
        final String refreshToken;

        SessionTokens(String accessToken, String refreshToken) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }

        boolean isAuthenticated() {
            return accessToken != null && !accessToken.isEmpty();
        }
    }
}
