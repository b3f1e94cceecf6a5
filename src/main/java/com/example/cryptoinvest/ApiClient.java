/*
 * Wraps a JSON-over-HTTP backend for an investment app. Each public method checks its input,
 * builds a JSON body and hands it to request, which queues the call on a single background thread
 * and reports back through a Callback. executeRequest opens the connection via openConnection,
 * which attaches the bearer token, the integrity token and any idempotency or admin key. On a 401
 * it tries refreshAccessTokenBlocking once and replays the request; if that fails it clears the
 * tokens and notifies the SessionListener. Input errors are usually reported on the caller's
 * thread, server answers on the executor thread, and static parse methods turn responses into the
 * nested value classes.
 */
package com.example.cryptoinvest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one session's tokens and a single-threaded executor, so requests issued from any thread
 * run one at a time in submission order. A refresh done inside one request therefore finishes
 * before the next queued request reads accessToken.
 */
public final class ApiClient {
    /**
     * Public message used by refreshSession when no refresh is possible and by errorMessage for a
     * 401 that ended the session. Callers can compare an onError message against this constant to
     * detect a forced sign-out.
     */
    public static final String SESSION_EXPIRED = "Your session expired. Please sign in again.";

    /**
     * One worker thread means requests never overlap, so two failing requests cannot run token
     * refreshes at the same time. After close calls shutdownNow, every execute call throws
     * RejectedExecutionException, which the submitting methods turn into onError.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Stored without a trailing slash, and every path passed to openConnection starts with '/', so
     * baseUrl + path never contains a double slash.
     */
    private final String baseUrl;
    /**
     * Written by setters on caller threads and by applySession or clearSessionAfterExpiry on the
     * executor thread; volatile so each read sees the latest write. A value starting with support_
     * marks a read-only viewing session, which disables refresh and response recording.
     */
    private volatile String accessToken;
    /**
     * Null means no refresh is possible: refreshSession reports SESSION_EXPIRED and the 401 path
     * in executeRequest skips the refresh attempt.
     */
    private volatile String refreshToken;
    /**
     * Read by openConnection when each connection opens and sent as a header when non-empty.
     * Unlike the session tokens it is stored exactly as given, without trimming.
     */
    private volatile String integrityToken;
    /**
     * Read into a local before each use, so a concurrent setSessionListener(null) cannot clear it
     * between the null check and the call.
     */
    private volatile SessionListener sessionListener;
    /**
     * Optional sink for successful GET bodies; recordResponse reads it once per response and
     * ignores it when null.
     */
    private volatile ResponseRecorder responseRecorder;

    public ApiClient(String baseUrl) {
        // Only one trailing slash is removed: a base ending in '/api/' becomes '/api'. A null
        // baseUrl throws NullPointerException here.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public void setAccessToken(String token) {
        // Whitespace is stripped and a blank token is stored as null, so a blank value counts as
        // signed out in every later null check.
        this.accessToken = trimToNull(token);
    }

    /**
     * Blank input is stored as null, which turns off refresh-on-401 until a new refresh token is
     * installed.
     */
    public void setRefreshToken(String token) {
        this.refreshToken = trimToNull(token);
    }

    /**
     * Sets both tokens without notifying the SessionListener; only applySession and
     * clearSessionAfterExpiry notify it.
     */
    public void setSessionTokens(String accessToken, String refreshToken) {
        this.accessToken = trimToNull(accessToken);
        this.refreshToken = trimToNull(refreshToken);
    }

    /**
     * Forgets the tokens locally only: nothing is sent to the server and onSessionExpired is not
     * called, unlike clearSessionAfterExpiry.
     */
    public void clearSessionTokens() {
        this.accessToken = null;
        this.refreshToken = null;
    }

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    public void setResponseRecorder(ResponseRecorder responseRecorder) {
        this.responseRecorder = responseRecorder;
    }

    /**
     * openConnection reads this field when each task runs, so a new token also applies to requests
     * that are already queued but not yet started.
     */
    public void setIntegrityToken(String integrityToken) {
        this.integrityToken = integrityToken;
    }

    public void signUp(
            String email,
            String password,
            String fullName,
            String referralCode,
            Callback<AuthSession> callback
    ) {
        // Delegates with a null document list, so the signup body carries no accepted_documents
        // key.
        signUp(email, password, fullName, referralCode, null, callback);
    }

    public void signUp(
            String email,
            String password,
            String fullName,
            String referralCode,
            List<LegalDocument> documents,
            Callback<AuthSession> callback
    ) {
        // Body building may throw IllegalArgumentException from required; its message reaches
        // onError on the caller's thread and nothing is queued.
        final JSONObject body;
        try {
            body = buildSignUpBody(email, password, fullName, referralCode, documents);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        // authRequest parses the answer as a session and installs its tokens before the caller's
        // onSuccess runs.
        authRequest("/auth/signup", body, callback);
    }

    public void logIn(String email, String password, Callback<AuthSession> callback) {
        final JSONObject body;
        try {
            // Validates the email shape and password on the caller's thread before any network
            // work.
            body = buildLoginBody(email, password);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        authRequest("/auth/login", body, callback);
    }

    /**
     * Alias of logIn with identical behaviour.
     */
    public void login(String email, String password, Callback<AuthSession> callback) {
        logIn(email, password, callback);
    }

    public void signInWithGoogle(
            String idToken,
            String nonce,
            String referralCode,
            Callback<AuthSession> callback
    ) {
        final JSONObject body;
        try {
            // ID token and nonce must be non-blank; an optional referral code is upper-cased by
            // buildGoogleAuthBody.
            body = buildGoogleAuthBody(idToken, nonce, referralCode);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        authRequest("/auth/google", body, callback);
    }

    public void verifyEmail(String tokenHash, Callback<AuthSession> callback) {
        // singleValueBody is evaluated on the caller's thread; for a blank tokenHash it throws
        // IllegalArgumentException straight to the caller, so no callback runs and nothing is
        // queued.
        authRequest("/auth/email/verify", singleValueBody(
                "token_hash",
                tokenHash,
                "Verification link is invalid."
        ), callback);
    }

    public void resendVerificationEmail(String email, Callback<Void> callback) {
        // Callback<Void>: success carries null and the response body is ignored. A blank email
        // throws IllegalArgumentException to the caller instead of reaching onError.
        simpleAuthRequest("/auth/email/resend", singleValueBody(
                "email",
                email,
                "Enter your email address."
        ), callback);
    }

    public void requestPasswordReset(String email, Callback<Void> callback) {
        // Same shape as resendVerificationEmail: the email is trimmed by required, and only its
        // presence is checked, not its format.
        simpleAuthRequest("/auth/password/forgot", singleValueBody(
                "email",
                email,
                "Enter your email address."
        ), callback);
    }

    public void verifyPasswordRecovery(String tokenHash, Callback<AuthSession> callback) {
        // On success the recovery session's tokens replace the current ones through authRequest,
        // and those are the tokens the later resetPassword(password) call is sent with.
        authRequest("/auth/password/recovery/verify", singleValueBody(
                "token_hash",
                tokenHash,
                "Password reset link is invalid."
        ), callback);
    }

    public void resetPassword(String password, Callback<Void> callback) {
        // Sent with whatever access token is current when the task runs; after
        // verifyPasswordRecovery that is the recovery session's token. The new password is trimmed
        // by required before sending.
        simpleAuthRequest("/auth/password/reset", singleValueBody(
                "new_password",
                password,
                "Enter a new password."
        ), callback);
    }

    public void resetPassword(String tokenHash, String newPassword, Callback<Void> callback) {
        // Chains two requests: the reset is queued from the executor thread inside the first
        // onSuccess, so it runs only after the recovery tokens are applied. A failure in either
        // step reaches callback.onError, and the recovery session itself is not passed to the
        // caller.
        verifyPasswordRecovery(tokenHash, new Callback<AuthSession>() {
            @Override
            public void onSuccess(AuthSession session) {
                resetPassword(newPassword, callback);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void refreshSession(Callback<AuthSession> callback) {
        // Reads refreshToken once into a local so the null check and the request body use the same
        // value. A support viewing token is never refreshed.
        final String token = refreshToken;
        if (token == null || isSupportToken(accessToken)) {
            callback.onError(SESSION_EXPIRED);
            return;
        }
        // On success the new tokens are installed and the listener notified. /auth/token/refresh
        // is not refresh-eligible, so a 401 here reports the server's message and does not clear
        // the session.
        authRequest(
                "/auth/token/refresh",
                singleValueBody("refresh_token", token, SESSION_EXPIRED),
                callback
        );
    }

    public void issueSupportSession(
            String userId,
            String reason,
            String adminApiKey,
            Callback<SupportSession> callback
    ) {
        // Asks the server for a read-only token to view another account, authenticated by both the
        // signed-in administrator's bearer token and the admin API key. All input checks run on
        // the caller's thread, and the returned token is checked before the caller sees it.
        final JSONObject body = new JSONObject();
        final String key;
        try {
            final String account = required(userId, "Enter the account user ID.");
            final String note = required(reason, "Enter a reason for viewing this account.");
            // Account IDs must be 6 to 20 ASCII digits after trimming: '12345' is refused and
            // '123456' passes.
            if (!account.matches("[0-9]{6,20}")) {
                throw new IllegalArgumentException("Enter a valid account user ID.");
            }
            // Length is counted after trimming, so '  too short  ' counts as 9 characters and is
            // refused.
            if (note.length() < 10 || note.length() > 500) {
                throw new IllegalArgumentException("Use a viewing reason of 10 to 500 characters.");
            }
            // The key is checked after the account and the reason, so when several inputs are
            // blank the first failing check's message is the one reported.
            key = required(adminApiKey, "Enter the administrator API key.");
            body.put("user_id", account);
            body.put("reason", note);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        requestWithAdminKey(
                "POST",
                "/admin/support-sessions",
                body,
                key,
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            final String token = required(
                                    nullableString(response, "access_token"),
                                    "The server did not provide a viewing token."
                            );
                            final String scope = nullableString(response, "scope");
                            // Rejects an answer whose token lacks the support_ prefix or whose
                            // scope is not exactly account:read, so a full-access token is never
                            // returned as a viewing session.
                            if (!isSupportToken(token) || !"account:read".equals(scope)) {
                                throw new IllegalArgumentException(
                                        "Invalid read-only viewing session."
                                );
                            }
                            // Each remaining field must be non-blank; the first missing one raises
                            // its message and onError is called instead of onSuccess.
                            callback.onSuccess(new SupportSession(
                                    required(nullableString(response, "session_id"), "Missing viewing session ID."),
                                    token,
                                    required(nullableString(response, "expires_at"), "Missing viewing session expiry."),
                                    required(nullableString(response, "user_id"), "Missing viewed account ID."),
                                    scope
                            ));
                        } catch (IllegalArgumentException exception) {
                            callback.onError(exception.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }
                }
        );
    }

    public void revokeSupportSession(
            String sessionId,
            String adminApiKey,
            Callback<Void> callback
    ) {
        final String id;
        final String key;
        try {
            // UUID.fromString throws IllegalArgumentException for a malformed ID, and toString
            // prints the canonical lower-case form, so only a well-formed UUID ever reaches the
            // path.
            id = UUID.fromString(required(
                    sessionId,
                    "Missing viewing session ID."
            )).toString();
            key = required(adminApiKey, "Enter the administrator API key.");
        } catch (IllegalArgumentException exception) {
            callback.onError(exception.getMessage());
            return;
        }
        // DELETE without a body; any 2xx answer is reported as success and the response content is
        // ignored.
        requestWithAdminKey(
                "DELETE",
                "/admin/support-sessions/" + id,
                null,
                key,
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }
                }
        );
    }

    private void requestWithAdminKey(
            String method,
            String path,
            JSONObject body,
            String adminApiKey,
            Callback<JSONObject> callback
    ) {
        // Checked up front so an obviously unauthorised call fails on the caller's thread.
        // executeRequest repeats the check when the task runs, because the token may change while
        // the task waits in the queue.
        final String user = accessToken;
        if (user == null || isSupportToken(user)) {
            callback.onError("Sign in with your administrator account first.");
            return;
        }
        try {
            // allowRefresh is true, so an expired administrator token can still be refreshed and
            // the request replayed once with the same admin key.
            executor.execute(() -> executeRequest(
                    method,
                    path,
                    body,
                    null,
                    callback,
                    true,
                    adminApiKey
            ));
        } catch (RejectedExecutionException exception) {
            callback.onError("The app is closing this request.");
        }
    }

    private static boolean isSupportToken(String token) {
        // Viewing tokens are recognised only by the support_ prefix, and null never counts as one.
        // Refresh, response recording, redirect handling and admin requests all branch on this
        // test.
        return token != null && token.startsWith("support_");
    }

    private void authRequest(String path, JSONObject body, Callback<AuthSession> callback) {
        // Shared path for every call that returns a session: parse, install, then report. A parse
        // failure goes to onError and leaves the stored tokens untouched.
        request("POST", path, body, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    final AuthSession session = parseAuthSession(response);
                    // Runs before callback.onSuccess, so any request the caller issues from
                    // onSuccess already carries the new token. A verification-required answer
                    // without an access token passes parsing but changes no stored state.
                    applySession(session);
                    callback.onSuccess(session);
                } catch (IllegalArgumentException exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    private void simpleAuthRequest(String path, JSONObject body, Callback<Void> callback) {
        // For auth calls that return no session: any 2xx answer is discarded and onSuccess
        // receives null.
        request("POST", path, body, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public AuthSession acceptSessionTokens(String accessToken, String refreshToken) {
        // Installs tokens received outside the API synchronously on the caller's thread. The
        // access token is required and trimmed; expiry is unknown, so expiresInSeconds is 0, and
        // no user profile is attached.
        final AuthSession session = new AuthSession(
                required(accessToken, "Sign-in link is missing an access token."),
                trimToNull(refreshToken),
                "bearer",
                0L,
                false,
                null
        );
        // Notifies the SessionListener just as a server-issued session would.
        applySession(session);
        return session;
    }

    private void applySession(AuthSession session) {
        // A session without an access token, such as one still awaiting email verification,
        // changes nothing and notifies no one.
        if (session.accessToken == null) return;
        accessToken = session.accessToken;
        // A missing refresh token keeps the previous one, so a refresh answer that omits a new
        // refresh token does not stop later refreshes.
        if (session.refreshToken != null) {
            refreshToken = session.refreshToken;
        }
        final SessionListener listener = sessionListener;
        if (listener != null) {
            // The listener receives the fields as now stored, which may include a refresh token
            // kept from before this session.
            listener.onSessionChanged(accessToken, refreshToken);
        }
    }

    static JSONObject buildSignUpBody(
            String email,
            String password,
            String fullName,
            String referralCode,
            List<LegalDocument> documents
    ) throws Exception {
        final JSONObject body = new JSONObject();
        final String normalizedEmail = required(email, "Enter your email address.")
                .toLowerCase(Locale.ROOT);
        body.put("email", normalizedEmail);
        // The password is trimmed by required, so leading and trailing spaces are not sent.
        body.put("password", required(password, "Create a password."));

        // Optional name and referral code are omitted when blank rather than sent as empty
        // strings; the referral code keeps the caller's case here.
        final String name = trimToNull(fullName);
        if (name != null) {
            body.put("full_name", name);
        }
        final String referral = trimToNull(referralCode);
        if (referral != null) {
            body.put("referral_code", referral);
        }
        // A null or empty list leaves the key out entirely.
        if (documents != null && !documents.isEmpty()) {
            body.put("accepted_documents", documentAcceptancePayload(documents));
        }
        return body;
    }

    static JSONObject buildLoginBody(String email, String password) throws Exception {
        final JSONObject body = new JSONObject();
        final String normalizedEmail = required(email, "Enter your email address.")
                .toLowerCase(Locale.ROOT);
        // Only a shallow shape check: an '@' must appear and must be neither first nor last, so
        // 'a@b' passes while '@b' and 'a@' are refused.
        if (
                !normalizedEmail.contains("@")
                        || normalizedEmail.startsWith("@")
                        || normalizedEmail.endsWith("@")
        ) {
            throw new IllegalArgumentException("Enter a valid email address.");
        }
        body.put("email", normalizedEmail);
        body.put("password", required(password, "Enter your password."));
        return body;
    }

    static JSONObject buildGoogleAuthBody(
            String idToken,
            String nonce,
            String referralCode
    ) throws Exception {
        final JSONObject body = new JSONObject();
        body.put("id_token", required(idToken, "Google did not return an ID token."));
        body.put("nonce", required(nonce, "Google sign-in nonce is missing."));
        final String referral = trimToNull(referralCode);
        if (referral != null) {
            // The referral code is upper-cased after trimming: ' ab12 ' is sent as 'AB12'.
            body.put("referral_code", referral.toUpperCase(Locale.ROOT));
        }
        return body;
    }

    /**
     * Returns a one-key body or throws IllegalArgumentException with the given message. A
     * JSONException that put may declare is wrapped with the same message, so callers see one
     * exception type.
     */
    private static JSONObject singleValueBody(String key, String value, String message) {
        try {
            return new JSONObject().put(key, required(value, message));
        } catch (Exception exception) {
            throw new IllegalArgumentException(message, exception);
        }
    }

    static AuthSession parseAuthSession(JSONObject response) {
        // Accepts tokens either nested under a session object or at the top level of the response.
        final JSONObject rootSession = response.optJSONObject("session");
        final JSONObject session = rootSession != null ? rootSession : response;
        final String accessToken = nullableString(session, "access_token");
        final String refreshToken = nullableString(session, "refresh_token");
        // verification_required and user are always read from the top level, even when the tokens
        // are nested.
        final boolean verificationRequired = response.optBoolean(
                "verification_required",
                false
        );
        // {"verification_required": true} with no tokens yields a session with null tokens that
        // applySession ignores, while {} throws here.
        if (accessToken == null && !verificationRequired) {
            throw new IllegalArgumentException("The server did not return a session.");
        }

        final JSONObject userObject = response.optJSONObject("user");
        // user is optional; when it is absent the session's user is null.
        final AccountProfile user = userObject == null ? null : new AccountProfile(
                nullableString(userObject, "full_name"),
                nullableString(userObject, "email"),
                nullableString(userObject, "avatar_url"),
                nullableString(userObject, "username"),
                nullableString(userObject, "referral_code"),
                nullableString(userObject, "user_id")
        );
        return new AuthSession(
                accessToken,
                refreshToken,
                session.optString("token_type", "bearer"),
                session.optLong("expires_in", response.optLong("expires_in", 0)),
                verificationRequired,
                user
        );
    }

    private static String required(String value, String message) {
        // Trims and rejects null, empty and whitespace-only input with the caller's message;
        // callers always use the trimmed value that comes back.
        final String trimmed = trimToNull(value);
        if (trimmed == null) throw new IllegalArgumentException(message);
        return trimmed;
    }

    private static String trimToNull(String value) {
        // Returns null for null or all-whitespace input, otherwise the trimmed text.
        if (value == null) return null;
        final String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    public void getIdentityStatus(Callback<IdentityStatus> callback) {
        // Shares identityStatusCallback with verifyPhone and enrollFace, so all three map the
        // response the same way.
        request("GET", "/identity", null, null, identityStatusCallback(callback));
    }

    public void listLegalDocuments(Callback<List<LegalDocument>> callback) {
        request("GET", "/legal/documents", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // parseDocuments is strict: a missing slug, version or title in any item fails
                    // the whole list with the JSON exception's message. A missing items array
                    // gives an empty list.
                    callback.onSuccess(parseDocuments(response.optJSONArray("items")));
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void getOutstandingConsents(Callback<List<LegalDocument>> callback) {
        // Same strict parsing as listLegalDocuments, applied to the documents the user still has
        // to accept.
        request("GET", "/legal/consents/outstanding", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    callback.onSuccess(parseDocuments(response.optJSONArray("items")));
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void acceptLegalDocuments(
            List<LegalDocument> documents,
            String context,
            Callback<Void> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            // A null list is sent as an empty array. A null context is left out, because
            // org.json's put removes a key whose value is null.
            body.put("accepted_documents", documentAcceptancePayload(documents));
            body.put("consent_context", context);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request(
                "POST",
                "/legal/consents",
                body,
                UUID.randomUUID().toString(),
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }
                }
        );
    }

    public void recordSessionOpen(Callback<String> callback) {
        // Opens a server-side record of this app session and returns its ID, which
        // refreshSessionEnd later patches.
        request("POST", "/auth/sessions", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                final String id = response.optString("session_id", null);
                // A response without session_id is reported through onError rather than as a null
                // success.
                if (id == null) {
                    callback.onError("No session id in response.");
                } else {
                    callback.onSuccess(id);
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void refreshSessionEnd(String sessionId, Callback<Void> callback) {
        // sessionId is joined into the path exactly as given, with no body and no idempotency key.
        request("PATCH", "/auth/sessions/" + sessionId, null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void getCurrentUser(Callback<AccountProfile> callback) {
        request("GET", "/auth/me", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Blank or missing profile fields come back as null through nullableString.
                callback.onSuccess(parseAccountProfile(response));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void updateProfile(
            String fullName,
            String avatarUrl,
            Callback<AccountProfile> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            // A null argument sends an explicit JSON null instead of leaving the key out, so both
            // fields are present in every request. The name is trimmed and the avatar URL is sent
            // exactly as given.
            body.put("full_name", fullName == null
                    ? JSONObject.NULL
                    : fullName.trim());
            body.put("avatar_url", avatarUrl == null
                    ? JSONObject.NULL
                    : avatarUrl);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request(
                "PATCH",
                "/auth/me",
                body,
                UUID.randomUUID().toString(),
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        callback.onSuccess(parseAccountProfile(response));
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }
                }
        );
    }

    /**
     * Every field goes through nullableString, so missing, JSON null and blank values all become
     * null.
     */
    static AccountProfile parseAccountProfile(JSONObject object) {
        return new AccountProfile(
                nullableString(object, "full_name"),
                nullableString(object, "email"),
                nullableString(object, "avatar_url"),
                nullableString(object, "username"),
                nullableString(object, "referral_code"),
                nullableString(object, "user_id")
        );
    }

    private static String nullableString(JSONObject object, String key) {
        // Null object, missing key and JSON null all give null; any other value is read through
        // optString and trimmed, so '   ' also gives null. Non-string values come back as their
        // text form, e.g. the number 12 becomes '12'.
        if (object == null || object.isNull(key)) return null;
        final String value = object.optString(key, "").trim();
        return value.isEmpty() ? null : value;
    }

    public void getReferralSummary(Callback<ReferralSummary> callback) {
        request("GET", "/referrals/me", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Tolerant parsing: missing or malformed parts become empty lists or zero amounts
                // instead of errors.
                callback.onSuccess(parseReferralSummary(response));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void getVanguardChallenge(Callback<VanguardChallenge> callback) {
        request("GET", "/growth-lead/challenge", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Missing or unparsable money fields become zero through decimalField; counts
                // default to 0 and flags to false.
                callback.onSuccess(parseVanguardChallenge(response));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void getExchangerStatus(Callback<ExchangerStatus> callback) {
        request("GET", "/wallet/exchanger-status", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // is_exchanger defaults to false when the key is absent.
                callback.onSuccess(parseExchangerStatus(response));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void getGrowthLeadStatus(Callback<GrowthLeadStatus> callback) {
        request("GET", "/growth-lead/status", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Any HTTP error arrives as a plain message through onError.
                callback.onSuccess(parseGrowthLeadStatus(response));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void activateGrowthLead(BigDecimal monthlyTargetUsd, GrowthLeadActivationCallback callback) {
        final JSONObject body = new JSONObject();
        try {
            // monthlyTargetUsd must be non-null. toPlainString avoids exponent notation, so a
            // value written as 1E+3 is sent as '1000'.
            body.put("monthly_target_usd", monthlyTargetUsd.toPlainString());
        } catch (JSONException exception) {
            callback.onError("Could not prepare the activation request.");
            return;
        }
        // JsonCallback routes every HTTP error through onErrorDetail, which lets the 409 case
        // carry the server's figures.
        request("POST", "/growth-lead/activate", body, null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(parseGrowthLeadStatus(response));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            void onErrorDetail(int statusCode, String message, JSONObject detail) {
                // Every 409 is treated as below threshold. The current figure comes from
                // referral_business_usd when the error body has that key, otherwise
                // deposit_balance_usd; both figures are null when the body is not a JSON object.
                // Other statuses fall back to onError.
                if (statusCode == 409) {
                    callback.onBelowThreshold(new GrowthLeadBelowThreshold(
                            message,
                            detail == null
                                    ? null
                                    : detail.has("referral_business_usd")
                                    ? decimalOrNull(detail, "referral_business_usd")
                                    : decimalOrNull(detail, "deposit_balance_usd"),
                            detail == null ? null : decimalOrNull(detail, "required_usd")
                    ));
                } else {
                    callback.onError(message);
                }
            }
        });
    }

    public void setGrowthLeadTarget(
            BigDecimal monthlyTargetUsd,
            Callback<GrowthLeadStatus> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            body.put("monthly_target_usd", monthlyTargetUsd.toPlainString());
        } catch (JSONException exception) {
            callback.onError("Could not prepare the request.");
            return;
        }
        // This JsonCallback keeps the default onErrorDetail, so every error reaches onError with
        // its message.
        request("PUT", "/growth-lead/target", body, null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(parseGrowthLeadStatus(response));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    static ReferralSummary parseReferralSummary(JSONObject object) {
        final List<ReferredUser> referredUsers = new ArrayList<>();
        // hasReferredUsers records whether the server sent the list at all, so an empty list can
        // be told apart from an absent one.
        final JSONArray items = object.optJSONArray("referred_users");
        final boolean hasReferredUsers = items != null;
        if (items != null) {
            for (int index = 0; index < items.length(); index += 1) {
                final JSONObject item = items.optJSONObject(index);
                // Entries that are not JSON objects are skipped silently.
                if (item == null) continue;
                final String displayName = nullableString(item, "display_name");
                BigDecimal deposit = BigDecimal.ZERO;
                try {
                    // An unparsable deposit such as 'n/a' becomes zero rather than failing the
                    // summary.
                    deposit = new BigDecimal(item.optString("deposit_usd", "0").trim());
                } catch (NumberFormatException ignored) {
                    deposit = BigDecimal.ZERO;
                }
                // A blank or missing display name falls back to a fixed default name, and
                // ReferredUser further reduces the status to active or inactive.
                referredUsers.add(new ReferredUser(
                        displayName == null ? "Yepbiz member" : displayName,
                        nullableString(item, "joined_at"),
                        nullableString(item, "status"),
                        deposit,
                        nullableString(item, "source_plan_name")
                ));
            }
        }
        BigDecimal bonusUsd = BigDecimal.ZERO;
        try {
            bonusUsd = new BigDecimal(object.optString("bonus_usd", "0").trim());
        } catch (NumberFormatException ignored) {
            bonusUsd = BigDecimal.ZERO;
        }
        // Keyed by enrollment_id; entries without one are dropped, and when an ID repeats the
        // later entry overwrites the earlier one.
        final Map<String, PlanReferralProgress> planProgress = new HashMap<>();
        final JSONArray progressItems = object.optJSONArray("plan_progress");
        if (progressItems != null) {
            for (int index = 0; index < progressItems.length(); index += 1) {
                final JSONObject item = progressItems.optJSONObject(index);
                final String enrollmentId = item == null
                        ? null
                        : nullableString(item, "enrollment_id");
                if (enrollmentId == null) continue;
                // Negative counts from the server are clamped to 0.
                planProgress.put(enrollmentId, new PlanReferralProgress(
                        Math.max(0, item.optInt("referred_count", 0)),
                        Math.max(0, item.optInt("active_count", 0)),
                        decimalField(item, "invested_usd")
                ));
            }
        }
        // referral_code defaults to an empty string rather than null. referred_count falls back to
        // the number of parsed users: with three entries and no count key it is 3.
        return new ReferralSummary(
                object.optString("referral_code", ""),
                object.optInt("referred_count", referredUsers.size()),
                object.optInt("earning_referral_count", 0),
                nullableString(object, "referred_by_code"),
                nullableString(object, "referred_by_plan_name"),
                bonusUsd,
                referredUsers,
                hasReferredUsers,
                planProgress
        );
    }

    static VanguardChallenge parseVanguardChallenge(JSONObject object) {
        // Flags default to false, counts to 0 and amounts to zero; the cycle dates stay null when
        // absent or blank.
        return new VanguardChallenge(
                object.optBoolean("eligible", false),
                object.optBoolean("achieved", false),
                decimalField(object, "qualifying_principal_usd"),
                decimalField(object, "target_usd"),
                decimalField(object, "potential_bonus_usd"),
                object.optInt("qualifying_plan_count", 0),
                object.optInt("qualifying_member_count", 0),
                object.optInt("days_remaining", 0),
                nullableString(object, "cycle_start"),
                nullableString(object, "cycle_end")
        );
    }

    static ExchangerStatus parseExchangerStatus(JSONObject object) {
        return new ExchangerStatus(object.optBoolean("is_exchanger", false));
    }

    static GrowthLeadStatus parseGrowthLeadStatus(JSONObject object) {
        // referral_business_usd takes priority; deposit_balance_usd is read only when the first
        // key is absent.
        final BigDecimal businessUsd = object.has("referral_business_usd")
                ? decimalField(object, "referral_business_usd")
                : decimalField(object, "deposit_balance_usd");
        // The monthly figures stay null when missing, which monthRemainingUsd treats as having no
        // target.
        return new GrowthLeadStatus(
                object.optBoolean("activated", false),
                nullableString(object, "activated_at"),
                object.optBoolean("eligible", false),
                businessUsd,
                decimalField(object, "required_usd"),
                decimalOrNull(object, "monthly_target_usd"),
                decimalOrNull(object, "pending_target_usd"),
                decimalOrNull(object, "month_progress_usd"),
                decimalOrNull(object, "month_bonus_usd"),
                nullableString(object, "revoked_reason")
        );
    }

    private static BigDecimal decimalField(JSONObject object, String key) {
        // Returns zero for a missing key or for any text BigDecimal rejects, after trimming
        // surrounding whitespace. Unlike decimalOrNull it never returns null.
        try {
            return new BigDecimal(object.optString(key, "0").trim());
        } catch (NumberFormatException exception) {
            return BigDecimal.ZERO;
        }
    }

    private static List<String> stringList(JSONArray array) {
        // A null array gives an empty list, never null, and empty entries are skipped.
        final List<String> values = new ArrayList<>();
        if (array == null) return values;
        for (int index = 0; index < array.length(); index += 1) {
            final String value = array.optString(index, "");
            if (!value.isEmpty()) values.add(value);
        }
        return values;
    }

    /**
     * Strict parser: getJSONObject and getString throw for a non-object entry or a missing slug,
     * version or title. is_required_at_signup defaults to true, so a document without the flag
     * counts as required.
     */
    private List<LegalDocument> parseDocuments(JSONArray array) throws Exception {
        final List<LegalDocument> documents = new ArrayList<>();
        if (array == null) return documents;
        for (int index = 0; index < array.length(); index += 1) {
            final JSONObject item = array.getJSONObject(index);
            documents.add(new LegalDocument(
                    item.getString("slug"),
                    item.getString("version"),
                    item.getString("title"),
                    item.optString("summary", ""),
                    item.optBoolean("is_draft", false),
                    item.optBoolean("is_required_at_signup", true)
            ));
        }
        return documents;
    }

    /**
     * Only slug and version are sent for each document; a null list yields an empty array, which
     * the signup path never sends because it checks for an empty list first.
     */
    private static JSONArray documentAcceptancePayload(List<LegalDocument> documents)
            throws Exception {
        final JSONArray payload = new JSONArray();
        if (documents == null) return payload;
        for (LegalDocument document : documents) {
            final JSONObject item = new JSONObject();
            item.put("slug", document.slug);
            item.put("version", document.version);
            payload.put(item);
        }
        return payload;
    }

    public void startPhoneVerification(
            String phoneE164,
            String birthDate,
            Callback<PhoneChallenge> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            // Values are sent exactly as given, without trimming; a null value is left out by
            // org.json's put.
            body.put("phone_e164", phoneE164);
            body.put("birth_date", birthDate);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request(
                "POST",
                "/identity/phone/start",
                body,
                null,
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // parsePhoneChallenge throws for a missing challenge_id or expires_at,
                            // and that message goes to onError.
                            callback.onSuccess(parsePhoneChallenge(response));
                        } catch (Exception exception) {
                            callback.onError(exception.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message) { callback.onError(message); }
                }
        );
    }

    static PhoneChallenge parsePhoneChallenge(JSONObject response) throws Exception {
        // challenge_id and expires_at are required; channel defaults to sms, and testCode stays
        // null unless the server sends test_code.
        return new PhoneChallenge(
                response.getString("challenge_id"),
                response.getString("expires_at"),
                nullableString(response, "test_code"),
                response.optString("channel", "sms"),
                nullableString(response, "resend_available_at")
        );
    }

    public void verifyPhone(String challengeId, String code, Callback<IdentityStatus> callback) {
        final JSONObject body = new JSONObject();
        try {
            // Sent untrimmed; the server's updated identity status comes back through
            // identityStatusCallback.
            body.put("challenge_id", challengeId);
            body.put("code", code);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request(
                "POST",
                "/identity/phone/verify",
                body,
                null,
                identityStatusCallback(callback)
        );
    }

    public void enrollFace(
            String selfieBase64,
            boolean biometricConsent,
            Callback<IdentityStatus> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            // The selfie travels inline as a base64 string in the JSON body, so the whole image is
            // held in memory and its UTF-8 size becomes the Content-Length.
            body.put("selfie_base64", selfieBase64);
            body.put("biometric_consent", biometricConsent);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request("POST", "/identity/face", body, null, identityStatusCallback(callback));
    }

    private Callback<JSONObject> identityStatusCallback(Callback<IdentityStatus> callback) {
        return new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Defaults describe an account with nothing started: status not_started, empty
                // phone and birth date, and every flag false.
                callback.onSuccess(new IdentityStatus(
                        response.optString("status", "not_started"),
                        response.optString("phone_e164", ""),
                        response.optBoolean("phone_verified", false),
                        response.optString("birth_date", ""),
                        response.optBoolean("face_enrolled", false),
                        response.optBoolean("requires_manual_review", false)
                ));
            }

            @Override
            public void onError(String message) { callback.onError(message); }
        };
    }

    public void listPackages(Callback<List<RemotePackage>> callback) {
        request("GET", "/packages", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // parsePackages throws for a missing items array or a malformed package, and
                    // the whole list then fails through onError.
                    callback.onSuccess(parsePackages(response));
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    static List<RemotePackage> parsePackages(JSONObject response) throws Exception {
        // Requires items, and in each item the id, code, name and minimum_investment_usd; a single
        // missing one fails the whole list.
        final JSONArray items = response.getJSONArray("items");
        final List<RemotePackage> packages = new ArrayList<>();
        for (int index = 0; index < items.length(); index += 1) {
            final JSONObject item = items.getJSONObject(index);
            final JSONArray scheduleArray = item.optJSONArray("profit_rate_schedule");
            // The length is 0 when the schedule key is absent, so the loop below never reads the
            // null array.
            final double[] schedule = new double[scheduleArray == null ? 0 : scheduleArray.length()];
            for (int scheduleIndex = 0; scheduleIndex < schedule.length; scheduleIndex += 1) {
                // Non-numeric schedule entries become 0 through optDouble's default.
                schedule[scheduleIndex] = scheduleArray.optDouble(scheduleIndex, 0d);
            }
            final JSONArray referralScheduleArray =
                    item.optJSONArray("referral_bonus_rate_schedule");
            final double[] referralSchedule = new double[
                    referralScheduleArray == null ? 0 : referralScheduleArray.length()
            ];
            for (int scheduleIndex = 0; scheduleIndex < referralSchedule.length; scheduleIndex += 1) {
                referralSchedule[scheduleIndex] = referralScheduleArray.optDouble(scheduleIndex, 0d);
            }
            // The two availability flags record whether the server really sent referral_bonus_rate
            // and no_of_referrals_required, since the parsed values otherwise fall back to 0.05
            // and 0 and could not be told apart from sent values.
            packages.add(new RemotePackage(
                    item.getString("id"),
                    item.getString("code"),
                    item.getString("name"),
                    item.getDouble("minimum_investment_usd"),
                    item.optDouble("monthly_profit_rate", 0d),
                    item.optInt("term_months", 0),
                    schedule,
                    item.optString("profit_accrual_model", "monthly"),
                    item.optDouble("referral_bonus_rate", 0.05),
                    referralSchedule,
                    item.has("referral_bonus_rate") && !item.isNull("referral_bonus_rate"),
                    item.optInt("no_of_referrals_required", 0),
                    item.has("no_of_referrals_required") && !item.isNull("no_of_referrals_required"),
                    item.optBoolean("is_purchasable", true)
            ));
        }
        return packages;
    }

    public void listInvestmentSectors(Callback<List<InvestmentSector>> callback) {
        request("GET", "/products/sectors", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    callback.onSuccess(parseInvestmentSectors(response));
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    static List<InvestmentSector> parseInvestmentSectors(JSONObject response) throws Exception {
        // slug and name are required in each item; description and details default to empty
        // strings.
        final JSONArray items = response.getJSONArray("items");
        final List<InvestmentSector> sectors = new ArrayList<>();
        for (int index = 0; index < items.length(); index += 1) {
            final JSONObject item = items.getJSONObject(index);
            final List<String> focusAreas = new ArrayList<>();
            final JSONArray values = item.optJSONArray("focus_areas");
            if (values != null) {
                for (int value = 0; value < values.length(); value += 1) {
                    // Focus areas are trimmed, and blank entries are dropped.
                    final String focusArea = values.optString(value, "").trim();
                    if (!focusArea.isEmpty()) focusAreas.add(focusArea);
                }
            }
            sectors.add(new InvestmentSector(
                    item.getString("slug"),
                    item.getString("name"),
                    item.optString("description", ""),
                    item.optString("details", ""),
                    focusAreas
            ));
        }
        return sectors;
    }

    public void listPackageEnrollments(Callback<List<RemoteEnrollment>> callback) {
        request("GET", "/packages/enrollments", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // One malformed enrollment fails the whole list, unlike getLocalWithdrawals,
                    // which skips bad rows.
                    final JSONArray items = response.getJSONArray("items");
                    final List<RemoteEnrollment> enrollments = new ArrayList<>();
                    for (int index = 0; index < items.length(); index += 1) {
                        enrollments.add(parseEnrollment(items.getJSONObject(index)));
                    }
                    callback.onSuccess(enrollments);
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void setEnrollmentNote(
            String enrollmentId,
            String body,
            Callback<String> callback
    ) {
        final JSONObject request = new JSONObject();
        try {
            // A null note sends an explicit JSON null rather than leaving the key out.
            request.put("body", body == null ? JSONObject.NULL : body);
        } catch (Exception exception) {
            callback.onError("That note could not be prepared.");
            return;
        }
        request("PUT", "/packages/enrollments/" + enrollmentId + "/note", request, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Returns the note the server stored, or null when its body is missing or blank.
                callback.onSuccess(nullableString(response, "body"));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    static RemoteEnrollment parseEnrollment(JSONObject item) throws Exception {
        // id, package_id, status and principal_amount_usd are required. The JSON key
        // profit_rebased_at fills the field the record calls upgradedAt.
        return new RemoteEnrollment(
                item.getString("id"),
                item.getString("package_id"),
                item.getString("status"),
                item.getDouble("principal_amount_usd"),
                item.optDouble("monthly_profit_amount_usd", 0d),
                item.optDouble("total_expected_return_usd", 0d),
                nullableString(item, "starts_at"),
                nullableString(item, "expires_at"),
                nullableString(item, "compliance_review_status"),
                nullableString(item, "profit_rebased_at"),
                nullableString(item, "note")
        );
    }

    public void getWalletBalance(Callback<WalletBalance> callback) {
        request("GET", "/wallet/balance", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // parseWalletBalance never throws, so any 2xx answer produces a balance.
                callback.onSuccess(parseWalletBalance(response));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    static WalletBalance parseWalletBalance(JSONObject response) {
        // available and maturing default to zero, while deposit balance and transferable credit
        // stay null when absent, so callers can tell an unreported figure from a zero one.
        final BigDecimal available = decimalOrNull(response, "available_usd");
        final BigDecimal depositBalance = decimalOrNull(response, "deposit_balance_usd");
        final BigDecimal transferableCredit = decimalOrNull(response, "transferable_credit_usd");
        final BigDecimal maturing = decimalOrNull(response, "maturing_usd");
        return new WalletBalance(
                available == null ? BigDecimal.ZERO : available,
                depositBalance,
                transferableCredit,
                maturing == null ? BigDecimal.ZERO : maturing,
                response.optString("currency", "USD")
        );
    }

    public void getWithdrawableProfit(Callback<WithdrawableProfit> callback) {
        request("GET", "/wallet/earnings", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Optional figures stay null when the server omits them; see
                // parseWithdrawableProfit.
                callback.onSuccess(parseWithdrawableProfit(response));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    // ---- Local payouts ----

    public void getPayoutMethods(Callback<PayoutOptions> callback) {
        // Loads the payout methods together with the PKR rate and fee; missing fields get defaults
        // from parsePayoutOptions.
        request("GET", "/wallet/payout-methods", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    callback.onSuccess(parsePayoutOptions(response));
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void requestLocalWithdrawal(
            String amountUsd,
            String methodCode,
            String accountNumber,
            String accountName,
            String idempotencyKey,
            Callback<LocalWithdrawal> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            // Amounts travel as strings, so no floating-point rounding happens on the client.
            body.put("amount_usd", amountUsd);
            body.put("payout_method_code", methodCode);
            body.put("account_number", accountNumber);
            body.put("account_name", accountName);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        // The caller supplies the idempotency key, so retrying with the same key lets the server
        // recognise a repeated withdrawal.
        request("POST", "/wallet/withdrawals/local", body, idempotencyKey, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    callback.onSuccess(parseLocalWithdrawal(response));
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void getLocalWithdrawals(Callback<List<LocalWithdrawal>> callback) {
        request("GET", "/wallet/withdrawals/local", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing items array yields an empty list rather than an error.
                final JSONArray items = response.optJSONArray("items");
                final List<LocalWithdrawal> list = new ArrayList<>();
                for (int i = 0; items != null && i < items.length(); i += 1) {
                    final JSONObject entry = items.optJSONObject(i);
                    if (entry != null) {
                        try {
                            list.add(parseLocalWithdrawal(entry));
                        } catch (Exception ignored) {
                            // Skip a malformed row rather than fail the whole list.
                        }
                    }
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void confirmLocalWithdrawal(String payoutRequestId, Callback<LocalWithdrawal> callback) {
        // An empty JSON object is sent, so this POST always carries a body and a Content-Type
        // header.
        request(
                "POST",
                "/wallet/withdrawals/local/" + payoutRequestId + "/confirm",
                new JSONObject(),
                null,
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            callback.onSuccess(parseLocalWithdrawal(response));
                        } catch (Exception exception) {
                            callback.onError(exception.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message) { callback.onError(message); }
                }
        );
    }

    /** Downloads the payment screenshot for a payout as raw bytes. */
    public void getPaymentProof(String payoutRequestId, Callback<byte[]> callback) {
        // Reads the body as raw bytes, so it bypasses executeRequest: no refresh on 401, no
        // session clearing and no response recording. The access token is read when the task runs,
        // not when it is queued.
        try {
            executor.execute(() -> {
                HttpURLConnection connection = null;
                try {
                    connection = openConnection(
                            "GET",
                            "/wallet/payout-requests/" + payoutRequestId + "/proof",
                            null,
                            null,
                            accessToken
                    );
                    final int code = connection.getResponseCode();
                    // A 401 yields SESSION_EXPIRED through errorMessage, but the stored tokens are
                    // left in place.
                    if (code >= 400) {
                        callback.onError(errorMessage(readAll(connection.getErrorStream()), code,
                                code == 401));
                        return;
                    }
                    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    try (InputStream stream = connection.getInputStream()) {
                        // Copies the stream in 8 KB chunks until read returns -1 at end of stream.
                        final byte[] chunk = new byte[8192];
                        int read;
                        while ((read = stream.read(chunk)) != -1) {
                            buffer.write(chunk, 0, read);
                        }
                    }
                    callback.onSuccess(buffer.toByteArray());
                } catch (Exception exception) {
                    // Every failure, including a lost connection, becomes one fixed message
                    // instead of the exception text.
                    callback.onError("Could not load that screenshot.");
                } finally {
                    if (connection != null) connection.disconnect();
                }
            });
        } catch (RejectedExecutionException exception) {
            callback.onError("The app is shutting down. Try again.");
        }
    }

    // ---- Credit deposits ----

    public void getDepositAgents(String amountUsd, Callback<List<DepositAgent>> callback) {
        // Entries that are not objects are skipped, and missing fields become empty strings, never
        // null.
        request(
                "GET",
                "/wallet/deposit-agents?amount_usd=" + amountUsd,
                null,
                null,
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        final List<DepositAgent> agents = new ArrayList<>();
                        final JSONArray items = response.optJSONArray("items");
                        for (int i = 0; items != null && i < items.length(); i += 1) {
                            final JSONObject entry = items.optJSONObject(i);
                            if (entry != null) {
                                agents.add(new DepositAgent(
                                        entry.optString("account_id", ""),
                                        entry.optString("exchanger_user_id", ""),
                                        entry.optString("exchanger_name", ""),
                                        entry.optString("payout_method_name", ""),
                                        entry.optString("account_number", ""),
                                        entry.optString("account_name", "")
                                ));
                            }
                        }
                        callback.onSuccess(agents);
                    }

                    @Override
                    public void onError(String message) { callback.onError(message); }
                }
        );
    }

    public void openCreditDeposit(
            String accountId,
            String amountUsd,
            String idempotencyKey,
            Callback<CreditDeposit> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            // account_id is the accountId of a DepositAgent returned by getDepositAgents.
            body.put("account_id", accountId);
            body.put("amount_usd", amountUsd);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        // Caller-supplied idempotency key, so repeating the call with the same key lets the server
        // recognise the same deposit.
        request("POST", "/wallet/credit-deposits", body, idempotencyKey, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(parseCreditDeposit(response));
            }

            @Override
            public void onError(String message) { callback.onError(message); }
        });
    }

    public void getCreditDeposits(Callback<List<CreditDeposit>> callback) {
        // Non-object entries are skipped; parseCreditDeposit never throws, so a malformed row
        // cannot fail the list.
        request("GET", "/wallet/credit-deposits", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                final List<CreditDeposit> deposits = new ArrayList<>();
                final JSONArray items = response.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i += 1) {
                    final JSONObject entry = items.optJSONObject(i);
                    if (entry != null) deposits.add(parseCreditDeposit(entry));
                }
                callback.onSuccess(deposits);
            }

            @Override
            public void onError(String message) { callback.onError(message); }
        });
    }

    /** Posts the named action for a credit deposit; a null body is sent as an empty object. */
    public void actOnCreditDeposit(
            String depositId,
            String action,
            JSONObject body,
            Callback<CreditDeposit> callback
    ) {
        // depositId and action are joined into the path as given, as
        // /wallet/credit-deposits/{id}/{action}; no idempotency key is sent.
        request(
                "POST",
                "/wallet/credit-deposits/" + depositId + "/" + action,
                body == null ? new JSONObject() : body,
                null,
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        callback.onSuccess(parseCreditDeposit(response));
                    }

                    @Override
                    public void onError(String message) { callback.onError(message); }
                }
        );
    }

    static CreditDeposit parseCreditDeposit(JSONObject object) {
        // Never throws: missing strings become empty and unparsable amounts zero.
        return new CreditDeposit(
                object.optString("id", ""),
                object.optString("status", ""),
                decimalOrZero(object, "amount_pkr"),
                decimalOrZero(object, "credit_amount_usd"),
                object.optString("payout_method_name", ""),
                object.optString("account_number", ""),
                object.optString("account_name", ""),
                object.optString("exchanger_name", ""),
                !object.isNull("payment_proof_at")
                        && !object.optString("payment_proof_at", "").isEmpty(),
                object.isNull("disputed_note") ? "" : object.optString("disputed_note", "")
        );
    }

    static PayoutOptions parsePayoutOptions(JSONObject response) throws Exception {
        // Non-object method entries are skipped. Missing fields get defaults, kind bank and the
        // hint 'Account number', and trading_enabled defaults to true when absent.
        final List<PayoutMethod> methods = new ArrayList<>();
        final JSONArray methodItems = response.optJSONArray("methods");
        for (int i = 0; methodItems != null && i < methodItems.length(); i += 1) {
            final JSONObject object = methodItems.optJSONObject(i);
            if (object != null) {
                methods.add(new PayoutMethod(
                        object.optString("code", ""),
                        object.optString("display_name", ""),
                        object.optString("kind", "bank"),
                        object.optString("account_hint", "Account number"),
                        object.optString("account_pattern", "")
                ));
            }
        }
        return new PayoutOptions(
                methods,
                decimalOrZero(response, "rate_pkr_per_usd"),
                decimalOrZero(response, "fee_rate"),
                response.optBoolean("trading_enabled", true)
        );
    }

    static LocalWithdrawal parseLocalWithdrawal(JSONObject response) throws Exception {
        // Never throws despite its signature: every read uses an opt method or decimalOrZero.
        // hasProof uses the same presence rule as parseCreditDeposit.
        return new LocalWithdrawal(
                response.optString("id", ""),
                response.optString("status", ""),
                decimalOrZero(response, "amount_usd"),
                decimalOrZero(response, "net_amount_usd"),
                decimalOrZero(response, "amount_pkr"),
                decimalOrZero(response, "rate_pkr_per_usd"),
                response.optString("payout_method_name", ""),
                response.optString("payout_account_number", ""),
                response.optString("payout_account_name", ""),
                !response.isNull("payment_proof_at")
                        && !response.optString("payment_proof_at", "").isEmpty(),
                response.optString("payout_method_code", "")
        );
    }

    private static BigDecimal decimalOrZero(JSONObject response, String key) {
        // Missing key or JSON null gives zero. The text is parsed as it stands, without trimming,
        // and any text BigDecimal rejects also gives zero.
        if (response == null || response.isNull(key)) return BigDecimal.ZERO;
        try {
            return new BigDecimal(response.optString(key, "0"));
        } catch (Exception exception) {
            return BigDecimal.ZERO;
        }
    }

    /** Creates a request to withdraw profit to a crypto address. */
    public void requestProfitWithdrawal(
            String amountUsd,
            String destinationAddress,
            String idempotencyKey,
            Callback<ProfitWithdrawalResult> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            // Caller-supplied idempotency key; the amount and address are sent as given.
            body.put("amount_usd", amountUsd);
            body.put("destination_address", destinationAddress);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request("POST", "/wallet/withdrawals", body, idempotencyKey, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    callback.onSuccess(parseProfitWithdrawalResult(response));
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /** Parses {@code GET /wallet/earnings}. Optional figures the backend omits stay null. */
    static WithdrawableProfit parseWithdrawableProfit(JSONObject response) {
        // withdrawable_profit_usd is the one figure that defaults to zero instead of null.
        final BigDecimal amountUsd = decimalOrNull(response, "withdrawable_profit_usd");
        final BigDecimal maturingUsd =
                response.has("maturing_profit_usd")
                        ? decimalOrNull(response, "maturing_profit_usd")
                        : null;
        final BigDecimal totalEarnedUsd =
                response.has("total_profit_earned_usd")
                        ? decimalOrNull(response, "total_profit_earned_usd")
                        : null;
        final BigDecimal referralBonusUsd =
                response.has("referral_bonus_withdrawable_usd")
                        ? decimalOrNull(response, "referral_bonus_withdrawable_usd")
                        : null;
        final BigDecimal monthlyProfitUsd =
                response.has("monthly_profit_withdrawable_usd")
                        ? decimalOrNull(response, "monthly_profit_withdrawable_usd")
                        : null;
        final BigDecimal monthlyMaturingUsd =
                response.has("monthly_profit_maturing_usd")
                        ? decimalOrNull(response, "monthly_profit_maturing_usd")
                        : null;
        // The three time strings become null when absent, JSON null or empty; the emptiness test
        // is applied when the result is built.
        final String monthlyNextUnlockAt =
                response.isNull("monthly_profit_next_unlock_at")
                        ? null
                        : response.optString("monthly_profit_next_unlock_at", null);
        final String nextUnlockAt =
                response.isNull("next_unlock_at")
                        ? null
                        : response.optString("next_unlock_at", null);
        final String nextReleaseAt =
                response.isNull("next_profit_release_at")
                        ? null
                        : response.optString("next_profit_release_at", null);
        final BigDecimal nextReleaseUsd =
                response.has("next_profit_release_usd")
                        ? decimalOrNull(response, "next_profit_release_usd")
                        : null;
        final BigDecimal accruingUsd =
                response.has("accruing_profit_usd")
                        ? decimalOrNull(response, "accruing_profit_usd")
                        : null;
        double[] dailyProfit = null;
        String[] dailyProfitDays = null;
        // daily_profit is all or nothing: one non-object entry discards both arrays, so
        // dailyProfit and dailyProfitDays are either both null or of equal length.
        final JSONArray trend = response.optJSONArray("daily_profit");
        if (trend != null && trend.length() > 0) {
            dailyProfit = new double[trend.length()];
            dailyProfitDays = new String[trend.length()];
            for (int index = 0; index < trend.length(); index += 1) {
                final JSONObject day = trend.optJSONObject(index);
                if (day == null) {
                    dailyProfit = null;
                    dailyProfitDays = null;
                    break;
                }
                // A missing amount in a day entry becomes 0 and a missing label becomes an empty
                // string.
                dailyProfit[index] = day.optDouble("amount_usd", 0d);
                dailyProfitDays[index] = day.optString("day", "");
            }
        }
        // The trend and the accruing figure are attached afterwards through withProgress, which
        // writes the non-final fields of the new object.
        return new WithdrawableProfit(
                amountUsd == null ? BigDecimal.ZERO : amountUsd,
                maturingUsd,
                nextUnlockAt == null || nextUnlockAt.isEmpty() ? null : nextUnlockAt,
                totalEarnedUsd,
                referralBonusUsd,
                monthlyProfitUsd,
                monthlyMaturingUsd,
                monthlyNextUnlockAt == null || monthlyNextUnlockAt.isEmpty()
                        ? null
                        : monthlyNextUnlockAt,
                nextReleaseAt == null || nextReleaseAt.isEmpty() ? null : nextReleaseAt,
                nextReleaseUsd,
                response.optString("currency", "USD")
        ).withProgress(accruingUsd, dailyProfit, dailyProfitDays);
    }

    static ProfitWithdrawalResult parseProfitWithdrawalResult(JSONObject response) throws Exception {
        // The withdrawal object and its id are required; the updated withdrawable balance is read
        // from the top level, beside the withdrawal.
        final JSONObject withdrawal = response.getJSONObject("withdrawal");
        final BigDecimal amountUsd = decimalOrNull(withdrawal, "amount_usd");
        final BigDecimal withdrawableUsd = decimalOrNull(response, "withdrawable_profit_usd");
        return new ProfitWithdrawalResult(
                withdrawal.getString("id"),
                amountUsd == null ? BigDecimal.ZERO : amountUsd,
                withdrawal.optString("destination_address", ""),
                withdrawal.optString("status", "pending"),
                withdrawableUsd == null ? BigDecimal.ZERO : withdrawableUsd
        );
    }

    // ---- Wallet transaction history -------------------------------------------------------
    //
    // Read one page at a time; the endpoint is cursor-paginated.

    public void listWalletTransactions(int limit, String cursor, Callback<WalletTransactionPage> callback) {
        // limit is sent as given, without range checks.
        final StringBuilder path = new StringBuilder("/wallet/transactions?limit=").append(limit);
        // A null or empty cursor asks for the first page. A cursor is URL-encoded as UTF-8, so
        // characters such as '+', '/' or '=' survive the query string.
        if (cursor != null && !cursor.isEmpty()) {
            try {
                path.append("&cursor=").append(URLEncoder.encode(cursor, "UTF-8"));
            } catch (Exception exception) {
                callback.onError(exception.getMessage());
                return;
            }
        }
        request("GET", path.toString(), null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // parseWalletTransactions never throws, so every 2xx answer produces a page.
                callback.onSuccess(parseWalletTransactions(response));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    static WalletTransactionPage parseWalletTransactions(JSONObject response) {
        // Entries that are not objects are skipped, and a missing amount becomes zero.
        final List<WalletTransaction> items = new ArrayList<>();
        final JSONArray array = response.optJSONArray("items");
        if (array != null) {
            for (int index = 0; index < array.length(); index += 1) {
                final JSONObject item = array.optJSONObject(index);
                if (item == null) continue;
                final BigDecimal amountUsd = decimalOrNull(item, "amount_usd");
                items.add(new WalletTransaction(
                        item.optString("id", ""),
                        nullableString(item, "created_at"),
                        item.optString("entry_type", ""),
                        item.optString("direction", ""),
                        amountUsd == null ? BigDecimal.ZERO : amountUsd,
                        nullableString(item, "description")
                ));
            }
        }
        // nextCursor is null when the server sends none or a blank one; passing it back to
        // listWalletTransactions fetches the next page.
        return new WalletTransactionPage(items, nullableString(response, "next_cursor"));
    }

    public void createDeposit(
            String amountUsd,
            String idempotencyKey,
            Callback<DepositIntent> callback
    ) {
        final JSONObject body = new JSONObject();
        // A null amount sends {} with no amount_usd key at all.
        if (amountUsd != null) {
            try {
                body.put("amount_usd", amountUsd);
            } catch (Exception exception) {
                callback.onError(exception.getMessage());
                return;
            }
        }
        request("POST", "/wallet/deposits", body, idempotencyKey, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // payment_intent_id and pay_to_address are required; amount_crypto may be JSON
                    // null, and chain and asset default to polygon and USDC.
                    callback.onSuccess(new DepositIntent(
                            response.getString("payment_intent_id"),
                            response.getString("pay_to_address"),
                            response.isNull("amount_crypto")
                                    ? null
                                    : response.getString("amount_crypto"),
                            response.optString("chain", "polygon"),
                            response.optString("asset", "USDC"),
                            stringList(response.optJSONArray("accepted_assets")),
                            response.optString("expires_at", ""),
                            response.optBoolean("is_open_amount", false)
                    ));
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void createInternalTransfer(
            String recipientUserId,
            String amountUsd,
            String idempotencyKey,
            Callback<InternalTransferResult> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            final String recipient = required(recipientUserId, "Enter the recipient User ID.");
            // Recipient IDs must be 9 to 12 ASCII digits after trimming: '12345678' is refused and
            // '123456789' passes.
            if (!recipient.matches("[0-9]{9,12}")) {
                throw new IllegalArgumentException("User ID must contain 9\u201312 digits.");
            }
            body.put("user_id", recipient);
            // The amount is only checked for being non-blank; range and format are left to the
            // server.
            body.put("amount_usd", required(amountUsd, "Enter a transfer amount."));
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request(
                "POST",
                "/wallet/internal-transfers",
                body,
                idempotencyKey,
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            callback.onSuccess(parseInternalTransferResult(response));
                        } catch (Exception exception) {
                            callback.onError(exception.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message) { callback.onError(message); }
                }
        );
    }

    public void quoteInternalTransfer(
            String recipientUserId,
            String amountUsd,
            Callback<InternalTransferQuote> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            // Only non-blank checks run here, with no digit-pattern check on the recipient.
            body.put("amount_usd", required(amountUsd, "Enter a transfer amount."));
            body.put("user_id", required(recipientUserId, "Enter the recipient User ID."));
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request(
                "POST",
                "/wallet/internal-transfers/quote",
                body,
                null,
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            callback.onSuccess(parseInternalTransferQuote(response));
                        } catch (Exception exception) {
                            callback.onError(exception.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message) { callback.onError(message); }
                }
        );
    }

    static InternalTransferQuote parseInternalTransferQuote(
            JSONObject response
    ) throws Exception {
        // Each figure is null when it is missing or unparsable, and normalized copies default the
        // amount and the fee to zero for the arithmetic below.
        final BigDecimal amount = decimalOrNull(response, "amount_usd");
        final BigDecimal feeRate = decimalOrNull(response, "fee_rate");
        final BigDecimal fee = decimalOrNull(response, "fee_amount_usd");
        final BigDecimal directTotal = decimalOrNull(response, "total_debit_usd");
        final BigDecimal normalizedAmount = amount == null ? BigDecimal.ZERO : amount;
        final BigDecimal normalizedFee = fee == null ? BigDecimal.ZERO : fee;
        BigDecimal creditedAmount = decimalOrNull(response, "recipient_credit_usd");
        // With no recipient_credit_usd the credit is derived: when total debit exceeds the amount,
        // the sender paid the fee and the recipient gets the full amount, otherwise amount minus
        // fee. Amount 100, fee 2, debit 102 gives 100; amount 100, fee 2, debit 100 gives 98.
        if (creditedAmount == null) {
            creditedAmount =
                    (directTotal != null && directTotal.compareTo(normalizedAmount) > 0)
                            ? normalizedAmount
                            : normalizedAmount.subtract(normalizedFee);
        }
        // The debit is passed on as given; the InternalTransferQuote constructor falls back to the
        // amount when it is null.
        BigDecimal debit = directTotal;
        String feePayer = response.optString("fee_payer", "");
        // With no fee_payer, debit above the amount means sender, and anything else, including a
        // missing debit, means recipient.
        if (feePayer.isEmpty()) {
            feePayer =
                    (debit != null && debit.compareTo(normalizedAmount) > 0)
                            ? "sender"
                            : "recipient";
        }
        return new InternalTransferQuote(
                amount,
                feeRate,
                fee,
                creditedAmount,
                debit,
                feePayer,
                response.optString("currency", "USD"),
                response.optString("recipient_user_id", ""),
                response.optString("recipient_display_name", ""),
                response.optString("recipient_email_masked", "")
        );
    }

    static InternalTransferResult parseInternalTransferResult(
            JSONObject response
    ) throws Exception {
        // Reads the nested transfer object with the same derivation as the quote; id and
        // recipient_user_id are required.
        final JSONObject transfer = response.getJSONObject("transfer");
        final BigDecimal amount = decimalOrNull(transfer, "amount_usd");
        final BigDecimal feeRate = decimalOrNull(transfer, "fee_rate");
        final BigDecimal fee = decimalOrNull(transfer, "fee_amount_usd");
        final BigDecimal directTotal = decimalOrNull(transfer, "total_debit_usd");
        final BigDecimal normalizedAmount = amount == null ? BigDecimal.ZERO : amount;
        final BigDecimal normalizedFee = fee == null ? BigDecimal.ZERO : fee;
        BigDecimal creditedAmount = decimalOrNull(transfer, "recipient_credit_usd");
        if (creditedAmount == null) {
            creditedAmount =
                    (directTotal != null && directTotal.compareTo(normalizedAmount) > 0)
                            ? normalizedAmount
                            : normalizedAmount.subtract(normalizedFee);
        }
        BigDecimal debit = directTotal;
        String feePayer = transfer.optString("fee_payer", "");
        if (feePayer.isEmpty()) {
            feePayer =
                    (debit != null && debit.compareTo(normalizedAmount) > 0)
                            ? "sender"
                            : "recipient";
        }
        // The sender's remaining credit sits at the top level, beside the transfer object, and
        // defaults to zero.
        final BigDecimal availableCredit = decimalOrNull(response, "available_credit_usd");
        return new InternalTransferResult(
                transfer.getString("id"),
                transfer.getString("recipient_user_id"),
                transfer.optString("recipient_display_name", "Yepbiz member"),
                amount == null ? BigDecimal.ZERO : amount,
                transfer.optString("currency", "USD"),
                transfer.optString("status", "completed"),
                transfer.optString("created_at", ""),
                feeRate,
                fee,
                creditedAmount,
                debit,
                feePayer,
                availableCredit == null ? BigDecimal.ZERO : availableCredit,
                response.optBoolean("replayed", false)
        );
    }

    public void activatePackage(
            String packageId,
            String principalAmountUsd,
            String idempotencyKey,
            ActivationCallback callback
    ) {
        final JSONObject body;
        try {
            body = buildPackageActivationBody(packageId, principalAmountUsd);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request(
                "POST",
                "/packages/activate",
                body,
                idempotencyKey,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The enrollment may be wrapped under enrollment or be the whole
                            // response; both shapes are accepted.
                            final JSONObject enrollment = response.optJSONObject("enrollment");
                            callback.onSuccess(parseEnrollment(
                                    enrollment == null ? response : enrollment
                            ));
                        } catch (Exception exception) {
                            callback.onError(exception.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }

                    @Override
                    void onErrorDetail(int statusCode, String message, JSONObject detail) {
                        // Any 409 counts as a shortfall here, even with no figures; decimalOrNull
                        // accepts a null detail, so both figures are then null.
                        if (statusCode == 409) {
                            callback.onInsufficientBalance(new InsufficientBalance(
                                    message,
                                    decimalOrNull(detail, "available_usd"),
                                    decimalOrNull(detail, "required_usd")
                            ));
                        } else {
                            callback.onError(message);
                        }
                    }
                }
        );
    }

    public void upgradeEnrollment(
            String enrollmentId,
            String packageId,
            String principalAmountUsd,
            String idempotencyKey,
            ActivationCallback callback
    ) {
        final JSONObject body;
        try {
            // Only checks that enrollmentId is non-blank; the value is joined into the path below.
            required(enrollmentId, "Choose a plan to upgrade.");
            body = buildPackageActivationBody(packageId, principalAmountUsd);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request(
                "POST",
                "/packages/enrollments/" + enrollmentId + "/upgrade",
                body,
                idempotencyKey,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Unlike activatePackage, the response must wrap the enrollment under
                            // enrollment, or the JSON error goes to onError.
                            callback.onSuccess(parseEnrollment(
                                    response.getJSONObject("enrollment")
                            ));
                        } catch (Exception exception) {
                            callback.onError(exception.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }

                    @Override
                    void onErrorDetail(int statusCode, String message, JSONObject detail) {
                        // Only a 409 that carries `required_usd` is treated as a funding
                        // shortfall; any other refusal is shown as its own message.
                        if (isShortfall(statusCode, detail)) {
                            callback.onInsufficientBalance(new InsufficientBalance(
                                    message,
                                    decimalOrNull(detail, "available_usd"),
                                    decimalOrNull(detail, "required_usd")
                            ));
                        } else {
                            callback.onError(message);
                        }
                    }
                }
        );
    }

    /** Whether a failed upgrade is a funding shortfall: a 409 whose body carries `required_usd`. */
    static boolean isShortfall(int statusCode, JSONObject detail) {
        // A 409 body with only a detail message returns false, so that message reaches onError
        // instead of a shortfall.
        return statusCode == 409 && detail != null && detail.has("required_usd");
    }

    static JSONObject buildPackageActivationBody(
            String packageId,
            String principalAmountUsd
    ) throws Exception {
        final JSONObject body = new JSONObject();
        // Both values are trimmed by required; the amount stays the caller's string, so no
        // floating-point rounding happens on the client.
        body.put("package_id", required(packageId, "Choose a plan."));
        body.put(
                "principal_amount_usd",
                required(principalAmountUsd, "Enter an investment amount.")
        );
        return body;
    }

    private static BigDecimal decimalOrNull(JSONObject object, String key) {
        // Null for a missing key, JSON null, blank or unparsable text, after nullableString trims
        // it: ' 12.50 ' gives 12.50 and 'abc' gives null.
        final String raw = nullableString(object, key);
        if (raw == null) return null;
        try {
            return new BigDecimal(raw);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    public void listOrders(Callback<List<RemoteOrder>> callback) {
        request("GET", "/orders", null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Each order needs an id, and one malformed order fails the whole list.
                    final JSONArray items = response.getJSONArray("items");
                    final List<RemoteOrder> orders = new ArrayList<>();
                    for (int index = 0; index < items.length(); index += 1) {
                        final JSONObject item = items.getJSONObject(index);
                        orders.add(new RemoteOrder(
                                item.getString("id"),
                                item.optString("enrollment_id", ""),
                                item.optString("status", ""),
                                item.optDouble("recurring_monthly_usd", 0d)
                        ));
                    }
                    callback.onSuccess(orders);
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void createCheckout(
            String packageId,
            double principal,
            String idempotencyKey,
            Callback<Checkout> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            body.put("package_id", packageId);
            // Formatted with Locale.US to two decimals, so the separator is always a dot, and
            // 99.999 is sent as '100.00'.
            body.put("principal_amount_usd", String.format(Locale.US, "%.2f", principal));
            // The acceptance flags and the polygon/USDC pair are sent with fixed values on every
            // checkout.
            body.put("terms_accepted", true);
            body.put("risk_disclosure_accepted", true);
            body.put("eligibility_confirmed", true);
            body.put("manual_review_acknowledged", true);
            body.put("chain", "polygon");
            body.put("asset", "USDC");
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        request("POST", "/packages/checkout", body, idempotencyKey, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Every field read from the enrollment, order and payment_intent objects is
                    // required; any missing one fails the checkout with the JSON error.
                    final JSONObject intent = response.getJSONObject("payment_intent");
                    callback.onSuccess(new Checkout(
                            response.getJSONObject("enrollment").getString("id"),
                            response.getJSONObject("order").getString("id"),
                            intent.getString("id"),
                            intent.getString("chain"),
                            intent.getString("asset"),
                            intent.getString("pay_to_address"),
                            intent.getString("amount_crypto"),
                            intent.getString("reference"),
                            intent.getString("expires_at")
                    ));
                } catch (Exception exception) {
                    callback.onError(exception.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void confirmPayment(
            String paymentIntentId,
            String txHash,
            Callback<PaymentConfirmation> callback
    ) {
        final JSONObject body = new JSONObject();
        try {
            body.put("tx_hash", txHash);
        } catch (Exception exception) {
            callback.onError(exception.getMessage());
            return;
        }
        // A fresh idempotency key per confirmation; each call is a new request to the server.
        request(
                "POST",
                "/payment-intents/" + paymentIntentId + "/confirm",
                body,
                UUID.randomUUID().toString(),
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Defaults describe a just-submitted payment with no confirmations and
                        // zero amounts.
                        callback.onSuccess(new PaymentConfirmation(
                                response.optString("verification_status", "submitted"),
                                response.optString("payment_intent_status", "submitted"),
                                response.optString("verification_notes", "Payment submitted."),
                                response.optInt("confirmations", 0),
                                response.optString("paid_amount_crypto", "0"),
                                response.optString("remaining_amount_crypto", "0"),
                                response.optString("overpaid_amount_crypto", "0"),
                                response.optString("payment_intent_expires_at", "")
                        ));
                    }

                    @Override
                    public void onError(String message) { callback.onError(message); }
                }
        );
    }

    public void getPaymentIntent(String paymentIntentId, Callback<PaymentIntentStatus> callback) {
        request("GET", "/payment-intents/" + paymentIntentId, null, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Defaults describe a freshly created intent with zero amounts.
                callback.onSuccess(new PaymentIntentStatus(
                        response.optString("status", "created"),
                        response.optString("expires_at", ""),
                        response.optString("paid_amount_crypto", "0"),
                        response.optString("remaining_amount_crypto", "0"),
                        response.optString("overpaid_amount_crypto", "0")
                ));
            }

            @Override
            public void onError(String message) { callback.onError(message); }
        });
    }

    public void deleteAccount(Callback<Void> callback) {
        // Stored tokens are left in place on success; this method does not clear them.
        request("DELETE", "/auth/me", null, UUID.randomUUID().toString(), new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    private void request(
            String method,
            String path,
            JSONObject body,
            String idempotencyKey,
            Callback<JSONObject> callback
    ) {
        // Entry point for ordinary calls, which carry no admin key. After close,
        // RejectedExecutionException turns into onError on the caller's thread.
        try {
            submit(method, path, body, idempotencyKey, callback);
        } catch (RejectedExecutionException exception) {
            callback.onError("The app is closing this request.");
        }
    }

    /** Runs the request on the executor, off the caller's thread. */
    private void submit(
            String method,
            String path,
            JSONObject body,
            String idempotencyKey,
            Callback<JSONObject> callback
    ) {
        // allowRefresh starts as true; only the replay after a refresh passes false.
        executor.execute(() -> executeRequest(method, path, body, idempotencyKey, callback, true));
    }

    private void executeRequest(
            String method,
            String path,
            JSONObject body,
            String idempotencyKey,
            Callback<JSONObject> callback,
            boolean allowRefresh
    ) {
        // Ordinary requests pass no admin key.
        executeRequest(method, path, body, idempotencyKey, callback, allowRefresh, null);
    }

    private void executeRequest(
            String method,
            String path,
            JSONObject body,
            String idempotencyKey,
            Callback<JSONObject> callback,
            boolean allowRefresh,
            String supportApiKey
    ) {
        // Captured once so every check in this attempt sees the same token.
        final String token = accessToken;
        // Kept outside the try so the finally block can disconnect it on every path.
        HttpURLConnection connection = null;
        try {
            // Repeats requestWithAdminKey's check at run time, because the token may have changed
            // while the task was queued.
            if (supportApiKey != null && (token == null || isSupportToken(token))) {
                callback.onError("Sign in with your administrator account first.");
                return;
            }
            connection = openConnection(
                    method,
                    path,
                    body,
                    idempotencyKey,
                    token,
                    supportApiKey
            );
            // Calling getResponseCode sends the request if openConnection has not already done so
            // and waits for the status line.
            final int statusCode = connection.getResponseCode();
            // For error statuses the body comes from getErrorStream, which can be null; readAll
            // turns that into an empty string.
            final String responseText = readAll(statusCode >= 400
                    ? connection.getErrorStream()
                    : connection.getInputStream());

            // On a 401, refresh the access token and replay this request once. `allowRefresh`
            // keeps a replay that also returns 401 from triggering another refresh.
            if (statusCode == 401
                    && allowRefresh
                    && !isSupportToken(token)
                    && isRefreshEligible(path)
                    && refreshToken != null
                    && refreshAccessTokenBlocking()) {
                // Replays synchronously on this thread; the new call reads the refreshed token and
                // reuses the same body and idempotency key, so the server sees one logical
                // request.
                executeRequest(method, path, body, idempotencyKey, callback, false, supportApiKey);
                return;
            }

            if (statusCode >= 400) {
                // A 401 that could not be recovered by a refresh ends the session. On the
                // authentication routes a 401 refuses the request itself, such as a wrong
                // password, so the session stays and the server's message is reported.
                final boolean expired = statusCode == 401 && isRefreshEligible(path);
                // Clearing happens before the callback, so a caller reacting to the error already
                // sees the signed-out state.
                if (expired) {
                    clearSessionAfterExpiry();
                }
                final String message = errorMessage(responseText, statusCode, expired);
                // JsonCallback subclasses also receive the status and the parsed error body; plain
                // callbacks get the message only.
                if (callback instanceof JsonCallback) {
                    ((JsonCallback) callback).onErrorDetail(
                            statusCode,
                            message,
                            parseObjectOrNull(responseText)
                    );
                } else {
                    callback.onError(message);
                }
                return;
            }
            // An empty 2xx body, such as a 204 answer, is reported as an empty object, so
            // onSuccess never receives null.
            if (responseText == null || responseText.trim().isEmpty()) {
                callback.onSuccess(new JSONObject());
                return;
            }
            // A top-level array is wrapped as {"items": [...]}, so list endpoints parse the same
            // way whether or not the server wraps them.
            final JSONObject json = responseText.trim().startsWith("[")
                    ? new JSONObject().put("items", new JSONArray(responseText))
                    : new JSONObject(responseText);
            // Responses fetched with a viewing token are never recorded.
            if (!isSupportToken(token)) recordResponse(method, path, json);
            callback.onSuccess(json);
        } catch (Exception exception) {
            // Exceptions from connecting, reading or parsing JSON land here; an exception with no
            // message gets a generic connection message.
            final String detail = exception.getMessage();
            callback.onError(detail == null || detail.isEmpty()
                    ? "Could not connect to the server."
                    : detail);
        } finally {
            // Runs on every path, including the early returns and after a replay has finished.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void recordResponse(String method, String path, JSONObject body) {
        final ResponseRecorder recorder = responseRecorder;
        // Only GET responses are recorded.
        if (recorder == null || !"GET".equals(method)) return;
        try {
            // Exceptions from the recorder are swallowed, so recording can never turn a successful
            // response into an error.
            recorder.record(path, body);
        } catch (Exception ignored) {
        }
    }

    /** Authentication routes are never replayed after a token refresh. */
    private static boolean isRefreshEligible(String path) {
        // Exact string matches, so any unlisted path is eligible, including /auth/google,
        // /auth/password/reset and any path with a query string.
        return !"/auth/signup".equals(path)
                && !"/auth/login".equals(path)
                && !"/auth/token/refresh".equals(path)
                && !"/auth/email/verify".equals(path)
                && !"/auth/email/resend".equals(path)
                && !"/auth/password/forgot".equals(path)
                && !"/auth/password/recovery/verify".equals(path);
    }

    private HttpURLConnection openConnection(
            String method,
            String path,
            JSONObject body,
            String idempotencyKey,
            String token
    ) throws Exception {
        // Used by callers that send no admin key, such as the refresh and the proof download.
        return openConnection(method, path, body, idempotencyKey, token, null);
    }

    private HttpURLConnection openConnection(
            String method,
            String path,
            JSONObject body,
            String idempotencyKey,
            String token,
            String supportApiKey
    ) throws Exception {
        // Connect and read timeouts are 12 and 20 seconds.
        final HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path)
                .openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(12_000);
        connection.setReadTimeout(20_000);
        connection.setRequestProperty("Accept", "application/json");
        if (supportApiKey != null) {
            connection.setRequestProperty("X-Admin-Api-Key", supportApiKey);
        }
        // For admin-key or viewing-token requests, redirects are not followed automatically and
        // caching is switched off.
        if (supportApiKey != null || isSupportToken(token)) {
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
        }
        // An empty or null token sends no Authorization header; the refresh request passes null
        // here, so it is sent without one.
        if (token != null && !token.isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (integrityToken != null && !integrityToken.isEmpty()) {
            connection.setRequestProperty("X-Play-Integrity-Token", integrityToken);
        }
        // Sent only when a key is given; GET requests pass null.
        if (idempotencyKey != null) {
            connection.setRequestProperty("Idempotency-Key", idempotencyKey);
        }
        if (body != null) {
            final byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Content-Length is the UTF-8 byte count, not the character count: 'é' counts as 2
            // bytes.
            connection.setRequestProperty("Content-Length", String.valueOf(payload.length));
            // The body is written here, so the request is sent before the caller asks for the
            // status code.
            try (OutputStream output = connection.getOutputStream()) {
                output.write(payload);
            }
        }
        return connection;
    }

    /**
     * Exchanges the stored refresh token for a new access token. Blocking: it runs on the
     * request executor before the failed request is replayed.
     *
     * @return true when a new access token is now installed.
     */
    private boolean refreshAccessTokenBlocking() {
        // Runs inside the failing request's task on the executor thread, so no other request can
        // run until the refresh is done. Any failure, whether an error status, an empty body, bad
        // JSON or no access token, returns false and changes no stored tokens.
        final String token = refreshToken;
        if (token == null || isSupportToken(accessToken)) return false;
        HttpURLConnection connection = null;
        try {
            connection = openConnection(
                    "POST",
                    "/auth/token/refresh",
                    new JSONObject().put("refresh_token", token),
                    null,
                    null
            );
            final int statusCode = connection.getResponseCode();
            final String body = readAll(statusCode >= 400
                    ? connection.getErrorStream()
                    : connection.getInputStream());
            if (statusCode >= 400 || body == null || body.trim().isEmpty()) return false;
            final AuthSession session = parseAuthSession(new JSONObject(body));
            // A verification-required answer without a token counts as failure.
            if (!session.isAuthenticated()) return false;
            applySession(session);
            return true;
        } catch (Exception exception) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void clearSessionAfterExpiry() {
        // Tokens are cleared before the listener runs, so a listener that reads state or starts a
        // new request sees the signed-out state.
        accessToken = null;
        refreshToken = null;
        final SessionListener listener = sessionListener;
        if (listener != null) listener.onSessionExpired();
    }

    /** Returns the parsed error body for a structured {@link JsonCallback} to read, or null. */
    private static JSONObject parseObjectOrNull(String text) {
        // Empty or non-object text yields null, which onErrorDetail implementations must accept.
        if (text == null || text.trim().isEmpty()) return null;
        try {
            return new JSONObject(text);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * A 401 that ended the session maps to the fixed SESSION_EXPIRED text, whatever the body
     * says. Other errors use the JSON "detail" string when there is one. Otherwise they fall back
     * to "Request failed (code)."
     */
    private String errorMessage(String text, int statusCode, boolean sessionExpired) {
        // Example: a 404 with body {"detail": "Not found"} gives 'Not found', while a 500 with an
        // empty body gives 'Request failed (500).'.
        if (sessionExpired) return SESSION_EXPIRED;
        if (text == null || text.trim().isEmpty()) return "Request failed (" + statusCode + ").";
        try {
            final JSONObject body = new JSONObject(text);
            final String detail = body.optString("detail", "").trim();
            return detail.isEmpty() ? "Request failed (" + statusCode + ")." : detail;
        } catch (Exception exception) {
            // A body that is not JSON, such as an HTML error page, is returned as its text cut to
            // the first 240 characters.
            return text.length() > 240 ? text.substring(0, 240) : text;
        }
    }

    public void close() {
        // shutdownNow tries to interrupt the running request and drops queued tasks without
        // calling their callbacks; later calls fail through onError.
        executor.shutdownNow();
    }

    private String readAll(InputStream input) throws Exception {
        // A null stream gives an empty string. readLine strips line breaks and they are not put
        // back, so a body 'a\nb' becomes 'ab'.
        if (input == null) return "";
        final StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(input, StandardCharsets.UTF_8)
        )) {
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line);
            }
        }
        return output.toString();
    }

    /** Builds "CODE-XXXXX" from a referral code and the first five characters of an enrollment id. */
    public static String enrollmentReferralCode(String referralCode, String enrollmentId) {
        // Example: referral 'ABC' with enrollment '1a2b-3c4d' compacts to '1A2B3C4D' and returns
        // 'ABC-1A2B3'. Null or empty inputs, or fewer than five characters left after removing
        // dashes, return null.
        if (referralCode == null || referralCode.isEmpty()
                || enrollmentId == null || enrollmentId.isEmpty()) {
            return null;
        }
        final String compact = enrollmentId.replace("-", "").toUpperCase(Locale.ROOT);
        if (compact.length() < 5) return null;
        return referralCode + "-" + compact.substring(0, 5);
    }

    /**
     * Receives the result of each request; validation errors mostly arrive on the caller's thread,
     * server answers on the executor thread.
     */
    public interface Callback<T> {
        void onSuccess(T value);

        void onError(String message);
    }

    /** Notified when the session tokens change or the session ends. */
    public interface SessionListener {
        /** New session tokens were installed. */
        void onSessionChanged(String accessToken, String refreshToken);

        /** The session expired and its tokens were cleared. */
        void onSessionExpired();
    }

    /** Receives each successful GET response. */
    public interface ResponseRecorder {
        /**
         * Called on the executor thread with the request path, query string included, and the
         * parsed body; exceptions it throws are ignored.
         */
        void record(String path, JSONObject response);
    }

    /**
     * Plain value holder; the defaults for missing fields come from identityStatusCallback.
     */
    public static final class IdentityStatus {
        public final String status;
        public final String phoneE164;
        public final boolean phoneVerified;
        public final String birthDate;
        public final boolean faceEnrolled;
        public final boolean requiresManualReview;

        public IdentityStatus(
                String status,
                String phoneE164,
                boolean phoneVerified,
                String birthDate,
                boolean faceEnrolled,
                boolean requiresManualReview
        ) {
            this.status = status;
            this.phoneE164 = phoneE164;
            this.phoneVerified = phoneVerified;
            this.birthDate = birthDate;
            this.faceEnrolled = faceEnrolled;
            this.requiresManualReview = requiresManualReview;
        }
    }

    /**
     * testCode is set only when the server includes test_code in its answer.
     */
    public static final class PhoneChallenge {
        public final String id;
        public final String expiresAt;
        public final String testCode;
        public final String channel;
        public final String resendAvailableAt;

        public PhoneChallenge(
                String id,
                String expiresAt,
                String testCode,
                String channel,
                String resendAvailableAt
        ) {
            this.id = id;
            this.expiresAt = expiresAt;
            this.testCode = testCode;
            this.channel = channel;
            this.resendAvailableAt = resendAvailableAt;
        }
    }

    /**
     * Values taken from parsePackages; the availability flags say whether the referral figures
     * were really sent.
     */
    public static final class RemotePackage {
        public final String id;
        public final String code;
        public final String name;
        public final double minimumInvestment;
        public final double monthlyProfitRate;
        public final int termMonths;
        public final double[] profitRateSchedule;
        public final String profitAccrualModel;
        public final double referralBonusRate;
        public final double[] referralBonusRateSchedule;
        public final boolean referralTermsAvailable;
        public final int noOfReferralsRequired;
        public final boolean referralRequirementAvailable;
        public final boolean purchasable;

        public RemotePackage(
                String id,
                String code,
                String name,
                double minimumInvestment,
                double monthlyProfitRate,
                int termMonths
        ) {
            // The short constructor applies the same defaults that parsePackages uses for missing
            // fields.
            this(
                    id,
                    code,
                    name,
                    minimumInvestment,
                    monthlyProfitRate,
                    termMonths,
                    new double[0],
                    "monthly",
                    0.05,
                    new double[0],
                    false,
                    0,
                    false,
                    true
            );
        }

        public RemotePackage(
                String id,
                String code,
                String name,
                double minimumInvestment,
                double monthlyProfitRate,
                int termMonths,
                double[] profitRateSchedule,
                String profitAccrualModel,
                double referralBonusRate,
                double[] referralBonusRateSchedule,
                boolean referralTermsAvailable,
                int noOfReferralsRequired,
                boolean referralRequirementAvailable,
                boolean purchasable
        ) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.minimumInvestment = minimumInvestment;
            this.monthlyProfitRate = monthlyProfitRate;
            this.termMonths = termMonths;
            // Arrays are cloned when stored, so later changes to the caller's array do not alter
            // the package; null becomes an empty array.
            this.profitRateSchedule = profitRateSchedule == null
                    ? new double[0]
                    : profitRateSchedule.clone();
            this.profitAccrualModel = profitAccrualModel == null
                    ? "monthly"
                    : profitAccrualModel;
            this.referralBonusRate = referralBonusRate;
            this.referralBonusRateSchedule = referralBonusRateSchedule == null
                    ? new double[0]
                    : referralBonusRateSchedule.clone();
            this.referralTermsAvailable = referralTermsAvailable;
            // A negative referral requirement is clamped to 0.
            this.noOfReferralsRequired = Math.max(0, noOfReferralsRequired);
            this.referralRequirementAvailable = referralRequirementAvailable;
            this.purchasable = purchasable;
        }
    }

    /**
     * focusAreas is a mutable copy of the list passed in; null becomes an empty list.
     */
    public static final class InvestmentSector {
        public final String slug;
        public final String name;
        public final String description;
        public final String details;
        public final List<String> focusAreas;

        public InvestmentSector(
                String slug,
                String name,
                String description,
                String details,
                List<String> focusAreas
        ) {
            this.slug = slug;
            this.name = name;
            this.description = description == null ? "" : description;
            this.details = details == null ? "" : details;
            this.focusAreas = focusAreas == null
                    ? new ArrayList<>()
                    : new ArrayList<>(focusAreas);
        }
    }

    /**
     * The shorter constructors chain to the full one, leaving upgradedAt and note null.
     */
    public static final class RemoteEnrollment {
        public final String id;
        public final String packageId;
        public final String status;
        public final double principalAmount;
        public final double monthlyProfitAmount;
        public final double totalExpectedReturn;
        public final String startsAt;
        public final String expiresAt;
        public final String complianceReviewStatus;
        public final String upgradedAt;
        public final String note;

        public RemoteEnrollment(
                String id,
                String packageId,
                String status,
                double principalAmount,
                double monthlyProfitAmount,
                double totalExpectedReturn,
                String startsAt,
                String expiresAt,
                String complianceReviewStatus
        ) {
            this(
                    id,
                    packageId,
                    status,
                    principalAmount,
                    monthlyProfitAmount,
                    totalExpectedReturn,
                    startsAt,
                    expiresAt,
                    complianceReviewStatus,
                    null
            );
        }

        public RemoteEnrollment(
                String id,
                String packageId,
                String status,
                double principalAmount,
                double monthlyProfitAmount,
                double totalExpectedReturn,
                String startsAt,
                String expiresAt,
                String complianceReviewStatus,
                String upgradedAt
        ) {
            this(
                    id,
                    packageId,
                    status,
                    principalAmount,
                    monthlyProfitAmount,
                    totalExpectedReturn,
                    startsAt,
                    expiresAt,
                    complianceReviewStatus,
                    upgradedAt,
                    null
            );
        }

        public RemoteEnrollment(
                String id,
                String packageId,
                String status,
                double principalAmount,
                double monthlyProfitAmount,
                double totalExpectedReturn,
                String startsAt,
                String expiresAt,
                String complianceReviewStatus,
                String upgradedAt,
                String note
        ) {
            this.id = id;
            this.packageId = packageId;
            this.status = status;
            this.principalAmount = principalAmount;
            this.monthlyProfitAmount = monthlyProfitAmount;
            this.totalExpectedReturn = totalExpectedReturn;
            this.startsAt = startsAt;
            this.expiresAt = expiresAt;
            this.complianceReviewStatus = complianceReviewStatus;
            this.upgradedAt = upgradedAt;
            this.note = note;
        }
    }

    /**
     * One referred member with status normalized and deposit never null.
     */
    public static final class ReferredUser {
        public final String displayName;
        public final String joinedAt;
        public final String status;
        public final BigDecimal depositUsd;
        public final String sourcePlanName;

        public ReferredUser(String displayName, String joinedAt) {
            this(displayName, joinedAt, "inactive", BigDecimal.ZERO, null);
        }

        public ReferredUser(
                String displayName,
                String joinedAt,
                String status,
                BigDecimal depositUsd
        ) {
            this(displayName, joinedAt, status, depositUsd, null);
        }

        public ReferredUser(
                String displayName,
                String joinedAt,
                String status,
                BigDecimal depositUsd,
                String sourcePlanName
        ) {
            this.displayName = displayName;
            this.joinedAt = joinedAt;
            // Status is reduced to exactly 'active' or 'inactive': 'ACTIVE' becomes 'active',
            // while null or 'pending' becomes 'inactive'.
            this.status = "active".equalsIgnoreCase(status) ? "active" : "inactive";
            this.depositUsd = depositUsd == null ? BigDecimal.ZERO : depositUsd;
            this.sourcePlanName = sourcePlanName;
        }
    }

    /** Referral progress for one enrollment, as reported by the server. */
    public static final class PlanReferralProgress {
        /**
         * Counts are clamped to zero by parseReferralSummary, not by this constructor.
         */
        public final int referredCount;
        public final int activeCount;
        public final BigDecimal investedUsd;

        /**
         * Shared zero value that progressFor returns when an enrollment has no entry, so callers
         * never get null.
         */
        static final PlanReferralProgress NONE =
                new PlanReferralProgress(0, 0, BigDecimal.ZERO);

        public PlanReferralProgress(int referredCount, int activeCount) {
            this(referredCount, activeCount, BigDecimal.ZERO);
        }

        public PlanReferralProgress(
                int referredCount,
                int activeCount,
                BigDecimal investedUsd
        ) {
            this.referredCount = referredCount;
            this.activeCount = activeCount;
            this.investedUsd = investedUsd == null ? BigDecimal.ZERO : investedUsd;
        }
    }

    /**
     * Summary of the user's own referral code, referred members and per-plan progress.
     */
    public static final class ReferralSummary {
        public final String referralCode;
        public final int referredCount;
        public final int earningReferralCount;
        public final String referredByCode;
        public final String referredByPlanName;
        public final BigDecimal bonusUsd;
        public final List<ReferredUser> referredUsers;
        public final boolean referredUsersAvailable;
        /** Keyed by enrollment id. */
        public final Map<String, PlanReferralProgress> planProgress;

        public ReferralSummary(String referralCode, int referredCount, String referredByCode) {
            this(referralCode, referredCount, 0, referredByCode, null,
                    BigDecimal.ZERO, new ArrayList<>(), false);
        }

        public ReferralSummary(
                String referralCode,
                int referredCount,
                int earningReferralCount,
                String referredByCode,
                String referredByPlanName,
                BigDecimal bonusUsd,
                List<ReferredUser> referredUsers,
                boolean referredUsersAvailable
        ) {
            this(referralCode, referredCount, earningReferralCount, referredByCode,
                    referredByPlanName, bonusUsd, referredUsers, referredUsersAvailable, null);
        }

        public ReferralSummary(
                String referralCode,
                int referredCount,
                int earningReferralCount,
                String referredByCode,
                String referredByPlanName,
                BigDecimal bonusUsd,
                List<ReferredUser> referredUsers,
                boolean referredUsersAvailable,
                Map<String, PlanReferralProgress> planProgress
        ) {
            this.referralCode = referralCode;
            this.referredCount = referredCount;
            this.earningReferralCount = earningReferralCount;
            this.referredByCode = referredByCode;
            this.referredByPlanName = referredByPlanName;
            this.bonusUsd = bonusUsd == null ? BigDecimal.ZERO : bonusUsd;
            // The list is kept as passed, while planProgress is copied into an unmodifiable map.
            this.referredUsers = referredUsers == null ? new ArrayList<>() : referredUsers;
            this.referredUsersAvailable = referredUsersAvailable;
            this.planProgress = planProgress == null
                    ? Collections.emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(planProgress));
        }

        /**
         * A null ID or an unknown enrollment gets NONE, so callers can read counts without null
         * checks.
         */
        public PlanReferralProgress progressFor(String enrollmentId) {
            final PlanReferralProgress progress = enrollmentId == null
                    ? null
                    : planProgress.get(enrollmentId);
            return progress == null ? PlanReferralProgress.NONE : progress;
        }
    }

    public static final class VanguardChallenge {
        public final boolean eligible;
        public final boolean achieved;
        public final BigDecimal qualifyingPrincipalUsd;
        public final BigDecimal targetUsd;
        public final BigDecimal potentialBonusUsd;
        public final int qualifyingPlanCount;
        public final int qualifyingMemberCount;
        public final int daysRemaining;
        public final String cycleStart;
        public final String cycleEnd;

        public VanguardChallenge(
                boolean eligible,
                boolean achieved,
                BigDecimal qualifyingPrincipalUsd,
                BigDecimal targetUsd,
                BigDecimal potentialBonusUsd,
                int qualifyingPlanCount,
                int qualifyingMemberCount,
                int daysRemaining,
                String cycleStart,
                String cycleEnd
        ) {
            this.eligible = eligible;
            this.achieved = achieved;
            this.qualifyingPrincipalUsd =
                    qualifyingPrincipalUsd == null ? BigDecimal.ZERO : qualifyingPrincipalUsd;
            this.targetUsd = targetUsd == null ? BigDecimal.ZERO : targetUsd;
            this.potentialBonusUsd =
                    potentialBonusUsd == null ? BigDecimal.ZERO : potentialBonusUsd;
            this.qualifyingPlanCount = qualifyingPlanCount;
            this.qualifyingMemberCount = qualifyingMemberCount;
            this.daysRemaining = daysRemaining;
            this.cycleStart = cycleStart;
            this.cycleEnd = cycleEnd;
        }

        /**
         * Never negative: a target of 1000 with 1200 qualifying gives 0, and with 250 it gives
         * 750.
         */
        public BigDecimal remainingUsd() {
            return targetUsd.subtract(qualifyingPrincipalUsd).max(BigDecimal.ZERO);
        }
    }

    public static final class ExchangerStatus {
        public final boolean isExchanger;

        public ExchangerStatus(boolean isExchanger) {
            this.isExchanger = isExchanger;
        }
    }

    /**
     * Adds a 409 hook to the plain Callback; activateGrowthLead calls onBelowThreshold instead of
     * onError for that status.
     */
    public abstract static class GrowthLeadActivationCallback
            implements Callback<GrowthLeadStatus> {
        /** Called when activation is refused with a 409. */
        public abstract void onBelowThreshold(GrowthLeadBelowThreshold detail);
    }

    /**
     * Amounts required for eligibility are never null; the monthly figures may be.
     */
    public static final class GrowthLeadStatus {
        public final boolean activated;
        public final String activatedAt;
        public final boolean eligible;
        public final BigDecimal referralBusinessUsd;
        public final BigDecimal requiredUsd;
        /** Null when the server supplied no monthly target. */
        public final BigDecimal monthlyTargetUsd;
        public final BigDecimal pendingTargetUsd;
        public final BigDecimal monthProgressUsd;
        public final BigDecimal monthBonusUsd;
        public final String revokedReason;

        public GrowthLeadStatus(
                boolean activated,
                String activatedAt,
                boolean eligible,
                BigDecimal referralBusinessUsd,
                BigDecimal requiredUsd
        ) {
            this(
                    activated,
                    activatedAt,
                    eligible,
                    referralBusinessUsd,
                    requiredUsd,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }

        public GrowthLeadStatus(
                boolean activated,
                String activatedAt,
                boolean eligible,
                BigDecimal referralBusinessUsd,
                BigDecimal requiredUsd,
                BigDecimal monthlyTargetUsd,
                BigDecimal pendingTargetUsd,
                BigDecimal monthProgressUsd,
                BigDecimal monthBonusUsd,
                String revokedReason
        ) {
            this.activated = activated;
            this.activatedAt = activatedAt;
            this.eligible = eligible;
            this.referralBusinessUsd =
                    referralBusinessUsd == null ? BigDecimal.ZERO : referralBusinessUsd;
            this.requiredUsd = requiredUsd == null ? BigDecimal.ZERO : requiredUsd;
            this.monthlyTargetUsd = monthlyTargetUsd;
            this.pendingTargetUsd = pendingTargetUsd;
            this.monthProgressUsd = monthProgressUsd;
            this.monthBonusUsd = monthBonusUsd;
            this.revokedReason = revokedReason;
        }

        /**
         * Zero when there is no target; a missing progress figure counts as zero. Target 500 with
         * progress 120 gives 380, and with progress 600 it gives 0.
         */
        public BigDecimal monthRemainingUsd() {
            if (monthlyTargetUsd == null) return BigDecimal.ZERO;
            final BigDecimal progress = monthProgressUsd == null ? BigDecimal.ZERO : monthProgressUsd;
            return monthlyTargetUsd.subtract(progress).max(BigDecimal.ZERO);
        }

        /**
         * Never negative: required 1000 with 400 of business gives 600.
         */
        public BigDecimal remainingUsd() {
            return requiredUsd.subtract(referralBusinessUsd).max(BigDecimal.ZERO);
        }
    }

    public static final class LegalDocument {
        public final String slug;
        public final String version;
        public final String title;
        public final String summary;
        public final boolean isDraft;
        public final boolean isRequired;

        public LegalDocument(
                String slug,
                String version,
                String title,
                String summary,
                boolean isDraft,
                boolean isRequired
        ) {
            this.slug = slug;
            this.version = version;
            this.title = title;
            this.summary = summary;
            this.isDraft = isDraft;
            this.isRequired = isRequired;
        }

        /**
         * Three known slugs map to short paths, and any other slug becomes '/' + slug, e.g.
         * 'cookie-policy' gives '/cookie-policy'. A null slug throws NullPointerException in the
         * switch.
         */
        public String webPath() {
            switch (slug) {
                case "terms-of-service":
                    return "/terms";
                case "privacy-policy":
                    return "/privacy";
                case "risk-disclosure":
                    return "/risk";
                default:
                    return "/" + slug;
            }
        }
    }

    /**
     * Built only after issueSupportSession has checked the token prefix and the account:read
     * scope.
     */
    public static final class SupportSession {
        public final String sessionId;
        public final String accessToken;
        public final String expiresAt;
        public final String userId;
        public final String scope;

        public SupportSession(
                String sessionId,
                String accessToken,
                String expiresAt,
                String userId,
                String scope
        ) {
            this.sessionId = sessionId;
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
            this.userId = userId;
            this.scope = scope;
        }
    }

    /**
     * The shorter constructors chain to the full one, leaving the missing fields null.
     */
    public static final class AccountProfile {
        public final String fullName;
        public final String email;
        public final String avatarUrl;
        public final String username;
        public final String referralCode;
        public final String userId;

        public AccountProfile(String fullName, String email, String avatarUrl) {
            this(fullName, email, avatarUrl, null, null, null);
        }

        public AccountProfile(
                String fullName,
                String email,
                String avatarUrl,
                String username
        ) {
            this(fullName, email, avatarUrl, username, null, null);
        }

        public AccountProfile(
                String fullName,
                String email,
                String avatarUrl,
                String username,
                String referralCode
        ) {
            this(fullName, email, avatarUrl, username, referralCode, null);
        }

        public AccountProfile(
                String fullName,
                String email,
                String avatarUrl,
                String username,
                String referralCode,
                String userId
        ) {
            this.fullName = fullName;
            this.email = email;
            this.avatarUrl = avatarUrl;
            this.username = username;
            this.referralCode = referralCode;
            this.userId = userId;
        }
    }

    /**
     * expiresInSeconds is 0 when the server gave no expiry, as in acceptSessionTokens.
     */
    public static final class AuthSession {
        public final String accessToken;
        public final String refreshToken;
        public final String tokenType;
        public final long expiresInSeconds;
        public final boolean verificationRequired;
        public final AccountProfile user;

        public AuthSession(
                String accessToken,
                String refreshToken,
                String tokenType,
                long expiresInSeconds,
                boolean verificationRequired,
                AccountProfile user
        ) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.tokenType = tokenType;
            this.expiresInSeconds = expiresInSeconds;
            this.verificationRequired = verificationRequired;
            this.user = user;
        }

        /**
         * False for null or empty, so a verification-required session without a token is not
         * authenticated.
         */
        public boolean isAuthenticated() {
            return accessToken != null && !accessToken.isEmpty();
        }
    }

    /**
     * Amounts stay strings exactly as the server sent them.
     */
    public static final class PaymentIntentStatus {
        public final String status;
        public final String expiresAt;
        public final String paidAmount;
        public final String remainingAmount;
        public final String overpaidAmount;

        public PaymentIntentStatus(
                String status,
                String expiresAt,
                String paidAmount,
                String remainingAmount,
                String overpaidAmount
        ) {
            this.status = status;
            this.expiresAt = expiresAt;
            this.paidAmount = paidAmount;
            this.remainingAmount = remainingAmount;
            this.overpaidAmount = overpaidAmount;
        }
    }

    /**
     * Amounts stay strings exactly as the server sent them; confirmations defaults to 0.
     */
    public static final class PaymentConfirmation {
        public final String status;
        public final String paymentIntentStatus;
        public final String notes;
        public final int confirmations;
        public final String paidAmount;
        public final String remainingAmount;
        public final String overpaidAmount;
        public final String expiresAt;

        public PaymentConfirmation(
                String status,
                String paymentIntentStatus,
                String notes,
                int confirmations,
                String paidAmount,
                String remainingAmount,
                String overpaidAmount,
                String expiresAt
        ) {
            this.status = status;
            this.paymentIntentStatus = paymentIntentStatus;
            this.notes = notes;
            this.confirmations = confirmations;
            this.paidAmount = paidAmount;
            this.remainingAmount = remainingAmount;
            this.overpaidAmount = overpaidAmount;
            this.expiresAt = expiresAt;
        }
    }

    public static final class DepositIntent {
        public final String paymentIntentId;
        public final String payToAddress;
        public final String amountCrypto;
        public final String chain;
        public final String asset;
        public final List<String> acceptedAssets;
        public final String expiresAt;
        public final boolean isOpenAmount;

        public DepositIntent(
                String paymentIntentId,
                String payToAddress,
                String amountCrypto,
                String chain,
                String asset,
                List<String> acceptedAssets,
                String expiresAt,
                boolean isOpenAmount
        ) {
            this.paymentIntentId = paymentIntentId;
            this.payToAddress = payToAddress;
            this.amountCrypto = amountCrypto;
            this.chain = chain;
            this.asset = asset;
            // Stored as an unmodifiable copy; null becomes an empty list.
            this.acceptedAssets = acceptedAssets == null
                    ? Collections.emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(acceptedAssets));
            this.expiresAt = expiresAt;
            this.isOpenAmount = isOpenAmount;
        }
    }

    public static final class WalletBalance {
        public final BigDecimal availableUsd;
        /** Nullable when the server does not report it. */
        public final BigDecimal depositBalanceUsd;
        /** Nullable when the server does not report it. */
        public final BigDecimal transferableCreditUsd;
        public final BigDecimal maturingUsd;
        public final String currency;

        public WalletBalance(BigDecimal availableUsd, String currency) {
            // The two-argument form reports the available amount as the deposit balance too.
            this(availableUsd, availableUsd, null, BigDecimal.ZERO, currency);
        }

        public WalletBalance(
                BigDecimal availableUsd,
                BigDecimal depositBalanceUsd,
                String currency
        ) {
            this(availableUsd, depositBalanceUsd, null, BigDecimal.ZERO, currency);
        }

        public WalletBalance(
                BigDecimal availableUsd,
                BigDecimal depositBalanceUsd,
                BigDecimal transferableCreditUsd,
                String currency
        ) {
            this(
                    availableUsd,
                    depositBalanceUsd,
                    transferableCreditUsd,
                    BigDecimal.ZERO,
                    currency
            );
        }

        public WalletBalance(
                BigDecimal availableUsd,
                BigDecimal depositBalanceUsd,
                BigDecimal transferableCreditUsd,
                BigDecimal maturingUsd,
                String currency
        ) {
            this.availableUsd = availableUsd == null ? BigDecimal.ZERO : availableUsd;
            this.depositBalanceUsd = depositBalanceUsd;
            this.transferableCreditUsd = transferableCreditUsd;
            this.maturingUsd = maturingUsd == null ? BigDecimal.ZERO : maturingUsd;
            // A null or empty currency becomes USD.
            this.currency = currency == null || currency.isEmpty() ? "USD" : currency;
        }
    }

    /**
     * {@code amountUsd} is the withdrawable profit; {@code totalEarnedUsd} is lifetime profit and
     * is reported separately.
     */
    public static final class WithdrawableProfit {
        /**
         * Built by parseWithdrawableProfit; the optional figures are null when the server omitted
         * them.
         */
        public final BigDecimal amountUsd;
        public final BigDecimal maturingUsd;
        public final String nextUnlockAt;
        /**
         * Not final: withProgress sets it after construction, together with dailyProfit and
         * dailyProfitDays.
         */
        public BigDecimal accruingUsd;
        public final BigDecimal totalEarnedUsd;
        public final BigDecimal referralBonusUsd;
        public final BigDecimal monthlyProfitUsd;
        public final BigDecimal monthlyMaturingUsd;
        public final String monthlyNextUnlockAt;
        public final String nextReleaseAt;
        public final BigDecimal nextReleaseUsd;
        /** Daily profit amounts and their day labels; null when the server supplied no history. */
        public double[] dailyProfit;
        public String[] dailyProfitDays;
        public final String currency;

        /**
         * Writes the three progress fields on this object and returns it, so it can be chained
         * after the constructor.
         */
        WithdrawableProfit withProgress(
                BigDecimal accruingUsd,
                double[] dailyProfit,
                String[] dailyProfitDays
        ) {
            this.accruingUsd = accruingUsd;
            this.dailyProfit = dailyProfit;
            this.dailyProfitDays = dailyProfitDays;
            return this;
        }

        public WithdrawableProfit(
                BigDecimal amountUsd,
                BigDecimal maturingUsd,
                String nextUnlockAt,
                BigDecimal totalEarnedUsd,
                String currency
        ) {
            this(amountUsd, maturingUsd, nextUnlockAt, totalEarnedUsd, null, null, null, null,
                    currency);
        }

        public WithdrawableProfit(
                BigDecimal amountUsd,
                BigDecimal maturingUsd,
                String nextUnlockAt,
                BigDecimal totalEarnedUsd,
                BigDecimal referralBonusUsd,
                BigDecimal monthlyProfitUsd,
                BigDecimal monthlyMaturingUsd,
                String monthlyNextUnlockAt,
                String currency
        ) {
            this(
                    amountUsd,
                    maturingUsd,
                    nextUnlockAt,
                    totalEarnedUsd,
                    referralBonusUsd,
                    monthlyProfitUsd,
                    monthlyMaturingUsd,
                    monthlyNextUnlockAt,
                    null,
                    null,
                    currency
            );
        }

        public WithdrawableProfit(
                BigDecimal amountUsd,
                BigDecimal maturingUsd,
                String nextUnlockAt,
                BigDecimal totalEarnedUsd,
                BigDecimal referralBonusUsd,
                BigDecimal monthlyProfitUsd,
                BigDecimal monthlyMaturingUsd,
                String monthlyNextUnlockAt,
                String nextReleaseAt,
                BigDecimal nextReleaseUsd,
                String currency
        ) {
            this.amountUsd = amountUsd == null ? BigDecimal.ZERO : amountUsd;
            this.maturingUsd = maturingUsd;
            this.nextUnlockAt = nextUnlockAt;
            this.totalEarnedUsd = totalEarnedUsd;
            this.referralBonusUsd = referralBonusUsd;
            this.monthlyProfitUsd = monthlyProfitUsd;
            this.monthlyMaturingUsd = monthlyMaturingUsd;
            this.monthlyNextUnlockAt = monthlyNextUnlockAt;
            this.nextReleaseAt = nextReleaseAt;
            this.nextReleaseUsd = nextReleaseUsd;
            this.currency = currency == null || currency.isEmpty()
                    ? "USD"
                    : currency;
        }
    }

    /**
     * Amounts default to zero when null; status and address are stored as given.
     */
    public static final class ProfitWithdrawalResult {
        public final String id;
        public final BigDecimal amountUsd;
        public final String destinationAddress;
        public final String status;
        public final BigDecimal withdrawableProfitUsd;

        public ProfitWithdrawalResult(
                String id,
                BigDecimal amountUsd,
                String destinationAddress,
                String status,
                BigDecimal withdrawableProfitUsd
        ) {
            this.id = id;
            this.amountUsd = amountUsd == null ? BigDecimal.ZERO : amountUsd;
            this.destinationAddress = destinationAddress;
            this.status = status;
            this.withdrawableProfitUsd =
                    withdrawableProfitUsd == null ? BigDecimal.ZERO : withdrawableProfitUsd;
        }
    }

    public static final class WalletTransactionPage {
        public final List<WalletTransaction> items;
        /** Cursor for the next page; null when the server returned none. */
        public final String nextCursor;

        public WalletTransactionPage(List<WalletTransaction> items, String nextCursor) {
            // items is kept as passed; null becomes a new empty list.
            this.items = items == null ? new ArrayList<>() : items;
            this.nextCursor = nextCursor;
        }
    }

    /** One wallet transaction as returned by the server. */
    public static final class WalletTransaction {
        /**
         * One ledger entry; amountUsd is never null.
         */
        public final String id;
        public final String createdAt;
        public final String entryType;
        public final String direction;
        public final BigDecimal amountUsd;
        public final String description;

        public WalletTransaction(
                String id,
                String createdAt,
                String entryType,
                String direction,
                BigDecimal amountUsd,
                String description
        ) {
            this.id = id;
            this.createdAt = createdAt;
            this.entryType = entryType;
            this.direction = direction;
            this.amountUsd = amountUsd == null ? BigDecimal.ZERO : amountUsd;
            this.description = description;
        }

        /**
         * Case-insensitive: 'CREDIT' counts, while any other direction, including null, does not.
         */
        public boolean isCredit() {
            return "credit".equalsIgnoreCase(direction);
        }
    }

    /**
     * Carries the transfer and the sender's remaining credit; replayed is true when the server
     * answered a repeated idempotency key.
     */
    public static final class InternalTransferResult {
        public final String id;
        public final String recipientUserId;
        public final String recipientDisplayName;
        public final BigDecimal amountUsd;
        public final String currency;
        public final String status;
        public final String createdAt;
        public final BigDecimal feeRate;
        public final BigDecimal feeAmountUsd;
        public final BigDecimal recipientCreditUsd;
        public final BigDecimal totalDebitUsd;
        public final String feePayer;
        public final BigDecimal availableCreditUsd;
        public final boolean replayed;

        public InternalTransferResult(
                String id,
                String recipientUserId,
                String recipientDisplayName,
                BigDecimal amountUsd,
                String currency,
                String status,
                String createdAt,
                BigDecimal feeRate,
                BigDecimal feeAmountUsd,
                BigDecimal recipientCreditUsd,
                BigDecimal totalDebitUsd,
                String feePayer,
                BigDecimal availableCreditUsd,
                boolean replayed
        ) {
            this.id = id;
            this.recipientUserId = recipientUserId;
            this.recipientDisplayName = recipientDisplayName;
            this.amountUsd = amountUsd == null ? BigDecimal.ZERO : amountUsd;
            this.currency = currency == null || currency.isEmpty() ? "USD" : currency;
            this.status = status;
            this.createdAt = createdAt;
            this.feeRate = feeRate == null ? BigDecimal.ZERO : feeRate;
            this.feeAmountUsd = feeAmountUsd == null ? BigDecimal.ZERO : feeAmountUsd;
            // Same fallbacks as the quote: with no credit it is amount minus fee, e.g. 50 - 1.5 =
            // 48.5; the total debit defaults to the amount and the payer to recipient.
            this.recipientCreditUsd =
                    recipientCreditUsd == null
                            ? this.amountUsd.subtract(this.feeAmountUsd)
                            : recipientCreditUsd;
            this.totalDebitUsd = totalDebitUsd == null ? this.amountUsd : totalDebitUsd;
            this.feePayer = feePayer == null || feePayer.isEmpty() ? "recipient" : feePayer;
            this.availableCreditUsd =
                    availableCreditUsd == null ? BigDecimal.ZERO : availableCreditUsd;
            this.replayed = replayed;
        }
    }

    /**
     * Recipient details default to empty strings, never null.
     */
    public static final class InternalTransferQuote {
        public final BigDecimal amountUsd;
        public final BigDecimal feeRate;
        public final BigDecimal feeAmountUsd;
        public final BigDecimal recipientCreditUsd;
        public final BigDecimal totalDebitUsd;
        public final String feePayer;
        public final String currency;
        public final String recipientUserId;
        public final String recipientDisplayName;
        public final String recipientEmailMasked;

        public InternalTransferQuote(
                BigDecimal amountUsd,
                BigDecimal feeRate,
                BigDecimal feeAmountUsd,
                BigDecimal recipientCreditUsd,
                BigDecimal totalDebitUsd,
                String feePayer,
                String currency
        ) {
            // The seven-argument form leaves the recipient details empty.
            this(
                    amountUsd,
                    feeRate,
                    feeAmountUsd,
                    recipientCreditUsd,
                    totalDebitUsd,
                    feePayer,
                    currency,
                    "",
                    "",
                    ""
            );
        }

        public InternalTransferQuote(
                BigDecimal amountUsd,
                BigDecimal feeRate,
                BigDecimal feeAmountUsd,
                BigDecimal recipientCreditUsd,
                BigDecimal totalDebitUsd,
                String feePayer,
                String currency,
                String recipientUserId,
                String recipientDisplayName,
                String recipientEmailMasked
        ) {
            this.amountUsd = amountUsd == null ? BigDecimal.ZERO : amountUsd;
            this.feeRate = feeRate == null ? BigDecimal.ZERO : feeRate;
            this.feeAmountUsd = feeAmountUsd == null ? BigDecimal.ZERO : feeAmountUsd;
            this.recipientCreditUsd =
                    recipientCreditUsd == null
                            ? this.amountUsd.subtract(this.feeAmountUsd)
                            : recipientCreditUsd;
            this.totalDebitUsd = totalDebitUsd == null ? this.amountUsd : totalDebitUsd;
            this.feePayer = feePayer == null || feePayer.isEmpty() ? "recipient" : feePayer;
            this.currency = currency == null || currency.isEmpty() ? "USD" : currency;
            this.recipientUserId = recipientUserId == null ? "" : recipientUserId;
            this.recipientDisplayName =
                    recipientDisplayName == null ? "" : recipientDisplayName;
            this.recipientEmailMasked =
                    recipientEmailMasked == null ? "" : recipientEmailMasked;
        }
    }

    /**
     * recurringMonthly defaults to 0 when the server omits it.
     */
    public static final class RemoteOrder {
        public final String id;
        public final String enrollmentId;
        public final String status;
        public final double recurringMonthly;

        public RemoteOrder(String id, String enrollmentId, String status, double recurringMonthly) {
            this.id = id;
            this.enrollmentId = enrollmentId;
            this.status = status;
            this.recurringMonthly = recurringMonthly;
        }
    }

    /**
     * Fields come from parsePayoutOptions with defaults for missing values.
     */
    public static final class PayoutMethod {
        public final String code;
        public final String displayName;
        public final String kind;
        /** Server-supplied account-number hint. */
        public final String accountHint;
        /** Server-supplied format pattern for the account number. */
        public final String accountPattern;

        public PayoutMethod(
                String code,
                String displayName,
                String kind,
                String accountHint,
                String accountPattern
        ) {
            this.code = code;
            this.displayName = displayName;
            this.kind = kind;
            this.accountHint = accountHint;
            this.accountPattern = accountPattern;
        }
    }

    /** The PKR rate and fee plus the methods payouts may be sent to. */
    public static final class PayoutOptions {
        /**
         * Fields are stored as given; parsePayoutOptions never passes null.
         */
        public final List<PayoutMethod> methods;
        public final BigDecimal ratePkrPerUsd;
        public final BigDecimal feeRate;
        public final boolean tradingEnabled;

        public PayoutOptions(
                List<PayoutMethod> methods,
                BigDecimal ratePkrPerUsd,
                BigDecimal feeRate,
                boolean tradingEnabled
        ) {
            this.methods = methods;
            this.ratePkrPerUsd = ratePkrPerUsd;
            this.feeRate = feeRate;
            this.tradingEnabled = tradingEnabled;
        }
    }

    /** A local PKR payout request and where it stands. */
    public static final class LocalWithdrawal {
        /**
         * Amounts are stored as given; parseLocalWithdrawal never passes null amounts.
         */
        public final String id;
        public final String status;
        public final BigDecimal amountUsd;
        public final BigDecimal netAmountUsd;
        public final BigDecimal amountPkr;
        public final BigDecimal ratePkrPerUsd;
        public final String methodName;
        public final String accountNumber;
        public final String accountName;
        /** True when a payment screenshot is attached. */
        public final boolean hasProof;
        public final String methodCode;

        public LocalWithdrawal(
                String id,
                String status,
                BigDecimal amountUsd,
                BigDecimal netAmountUsd,
                BigDecimal amountPkr,
                BigDecimal ratePkrPerUsd,
                String methodName,
                String accountNumber,
                String accountName,
                boolean hasProof,
                String methodCode
        ) {
            this.id = id;
            this.status = status;
            this.amountUsd = amountUsd;
            this.netAmountUsd = netAmountUsd;
            this.amountPkr = amountPkr;
            this.ratePkrPerUsd = ratePkrPerUsd;
            this.methodName = methodName;
            this.accountNumber = accountNumber;
            this.accountName = accountName;
            this.hasProof = hasProof;
            this.methodCode = methodCode;
        }
    }

    /** A PKR deposit made through an exchanger to be credited to the wallet. */
    public static final class CreditDeposit {
        /**
         * Amounts are stored as given; parseCreditDeposit never passes null amounts.
         */
        public final String id;
        public final String status;
        public final BigDecimal amountPkr;
        public final BigDecimal creditUsd;
        public final String methodName;
        public final String accountNumber;
        public final String accountName;
        public final String agentName;
        /** True once proof of payment has been attached. */
        public final boolean hasProof;
        /** Empty while the deposit carries no dispute note. */
        public final String disputedNote;

        public CreditDeposit(
                String id,
                String status,
                BigDecimal amountPkr,
                BigDecimal creditUsd,
                String methodName,
                String accountNumber,
                String accountName,
                String agentName,
                boolean hasProof,
                String disputedNote
        ) {
            this.id = id;
            this.status = status;
            this.amountPkr = amountPkr;
            this.creditUsd = creditUsd;
            this.methodName = methodName;
            this.accountNumber = accountNumber;
            this.accountName = accountName;
            this.agentName = agentName;
            this.hasProof = hasProof;
            this.disputedNote = disputedNote;
        }
    }

    /**
     * Used by activatePackage and upgradeEnrollment; onInsufficientBalance replaces onError for
     * shortfall answers.
     */
    public abstract static class ActivationCallback implements Callback<RemoteEnrollment> {
        public abstract void onInsufficientBalance(InsufficientBalance balance);
    }

    /**
     * When a callback is a JsonCallback, executeRequest calls onErrorDetail instead of onError for
     * every error status; the default just forwards the message.
     */
    private abstract static class JsonCallback implements Callback<JSONObject> {
        void onErrorDetail(int statusCode, String message, JSONObject detail) {
            onError(message);
        }
    }

    /** Figures from a 409 shortfall answer. */
    public static final class InsufficientBalance {
        /**
         * Both figures may be null when the error body lacked them.
         */
        public final String detail;
        public final BigDecimal availableUsd;
        public final BigDecimal requiredUsd;

        public InsufficientBalance(
                String detail,
                BigDecimal availableUsd,
                BigDecimal requiredUsd
        ) {
            this.detail = detail;
            this.availableUsd = availableUsd;
            this.requiredUsd = requiredUsd;
        }

        /** How much the wallet is short, when both figures are known. */
        public BigDecimal shortfallUsd() {
            // Required 500 with 320 available gives 180; with 600 available it gives 0, never a
            // negative amount.
            if (availableUsd == null || requiredUsd == null) return null;
            final BigDecimal shortfall = requiredUsd.subtract(availableUsd);
            return shortfall.signum() > 0 ? shortfall : BigDecimal.ZERO;
        }
    }

    /**
     * Every field is required by createCheckout's parser, so none is null.
     */
    public static final class Checkout {
        public final String enrollmentId;
        public final String orderId;
        public final String paymentIntentId;
        public final String chain;
        public final String asset;
        public final String payToAddress;
        public final String amountCrypto;
        public final String reference;
        public final String expiresAt;

        public Checkout(
                String enrollmentId,
                String orderId,
                String paymentIntentId,
                String chain,
                String asset,
                String payToAddress,
                String amountCrypto,
                String reference,
                String expiresAt
        ) {
            this.enrollmentId = enrollmentId;
            this.orderId = orderId;
            this.paymentIntentId = paymentIntentId;
            this.chain = chain;
            this.asset = asset;
            this.payToAddress = payToAddress;
            this.amountCrypto = amountCrypto;
            this.reference = reference;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Either figure is null when the 409 body lacked it or was not JSON.
     */
    public static final class GrowthLeadBelowThreshold {
        public final String detail;
        public final BigDecimal referralBusinessUsd;
        public final BigDecimal requiredUsd;

        public GrowthLeadBelowThreshold(String detail, BigDecimal referralBusinessUsd, BigDecimal requiredUsd) {
            this.detail = detail;
            this.referralBusinessUsd = referralBusinessUsd;
            this.requiredUsd = requiredUsd;
        }
    }

    /** An exchanger account offered for a deposit of a given amount. */
    public static final class DepositAgent {
        /** The account id a credit deposit is opened with. */
        public final String accountId;
        /**
         * The exchanger's user ID; missing fields are empty strings, never null.
         */
        public final String userId;
        public final String name;
        public final String methodName;
        public final String accountNumber;
        public final String accountName;

        public DepositAgent(
                String accountId,
                String userId,
                String name,
                String methodName,
                String accountNumber,
                String accountName
        ) {
            this.accountId = accountId;
            this.userId = userId;
            this.name = name;
            this.methodName = methodName;
            this.accountNumber = accountNumber;
            this.accountName = accountName;
        }
    }
}
