/*
 * Tests of ApiClient calls made straight against a fresh StubServer, with no screen involved.
 * start calls Stub.allowPatch, starts the stub on port 0 and builds api on its base URL; stop
 * closes api and then the stub. Stub.await and awaitError turn each callback-style call into its
 * value or its error message. Where a test needs a second member, a support viewer or an
 * exchanger, it takes another client from client() or a Stub helper, because each ApiClient holds
 * one session. Some tests move the stub's clock forward with advanceDays to reach expiry and
 * earnings.
 */
package com.example.cryptoinvest;

import static com.example.cryptoinvest.Stub.await;
import static com.example.cryptoinvest.Stub.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.example.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The public calls of ApiClient that no screen uses, each against the stub server. */
public class CallerJobsTest {
    /**
     * A 0x prefix followed by 64 hex characters, shaped like a transaction hash. It is used twice
     * in the payment test to show that reuse is refused.
     */
    private static final String TX = "0x" + "ab".repeat(32);
    private StubServer stub;
    private ApiClient api;

    @Before
    public void start() throws Exception {
        Stub.allowPatch();
        // Port 0 lets the system pick a free port; baseUrl() then reports the address actually
        // bound.
        stub = StubServer.start(0);
        api = new ApiClient(stub.baseUrl());
    }

    @After
    public void stop() {
        api.close();
        stub.stop();
    }

    /**
     * Each ApiClient keeps its own tokens, so a fresh one is a separate, signed-out caller.
     */
    private ApiClient client() {
        return new ApiClient(stub.baseUrl());
    }

    @Test
    public void signUpWithDocumentsAndLaterConsents() {
        List<ApiClient.LegalDocument> documents = await(cb -> api.listLegalDocuments(cb));
        List<ApiClient.LegalDocument> required = new ArrayList<>();
        // Only the required documents are kept, and the stub's list has exactly two of them.
        for (ApiClient.LegalDocument document : documents) if (document.isRequired) required.add(document);
        assertEquals(2, required.size());

        // The address is mixed case, yet the verification link is found below under the lower-case
        // form.
        ApiClient.AuthSession pending = await(cb -> api.signUp("Docs@Example.com", "password123", null, null, required, cb));
        assertTrue(pending.verificationRequired);
        Stub.<ApiClient.AuthSession>await(cb -> api.verifyEmail(Stub.linkHash(stub, "docs@example.com"), cb));
        // The documents accepted at sign-up leave nothing outstanding once the email is verified.
        assertTrue(Stub.<List<ApiClient.LegalDocument>>await(cb -> api.getOutstandingConsents(cb)).isEmpty());

        ApiClient other = client();
        // A member made by Stub.member owes both required documents, as the next line shows.
        Stub.member(stub, other, "later@example.com", null, null);
        assertEquals(2, Stub.<List<ApiClient.LegalDocument>>await(cb -> other.getOutstandingConsents(cb)).size());
        // The second argument, "settings", records where the acceptance came from.
        Stub.<Void>await(cb -> other.acceptLegalDocuments(required, "settings", cb));
        assertTrue(Stub.<List<ApiClient.LegalDocument>>await(cb -> other.getOutstandingConsents(cb)).isEmpty());
    }

    @Test
    public void aSignUpRefusedForAnOutdatedDocumentLeavesNoAccount() {
        ApiClient.LegalDocument current = Stub.<List<ApiClient.LegalDocument>>await(cb -> api.listLegalDocuments(cb)).get(0);
        // The copy differs from the current document only in its version, "0.1".
        ApiClient.LegalDocument outdated = new ApiClient.LegalDocument(current.slug, "0.1", current.title,
                current.summary, current.isDraft, current.isRequired);
        assertEquals("That document version is not current.", awaitError(cb -> api.signUp("retry@example.com",
                "password123", null, null, List.of(outdated), cb)));
        // The same address then signs up, which shows the refused attempt left no account behind.
        assertTrue(Stub.<ApiClient.AuthSession>await(cb -> api.signUp("retry@example.com", "password123", null, null,
                List.of(current), cb)).verificationRequired);
    }

    @Test
    public void googleSignInCreatesTheNamedAccountWithItsReferrer() {
        ApiClient.AuthSession inviter = Stub.member(stub, api, "inviter@example.com", "Inviter", null);
        ApiClient google = client();
        // The inviter's code is passed in lower case and is still matched, since the inviter's
        // referredCount goes to 1.
        ApiClient.AuthSession session = await(cb -> google.signInWithGoogle("g.user@example.com", "nonce-1",
                inviter.user.referralCode.toLowerCase(), cb));
        assertTrue(session.isAuthenticated());
        assertEquals("g.user@example.com", Stub.<ApiClient.AccountProfile>await(cb -> google.getCurrentUser(cb)).email);
        assertEquals(1, Stub.<ApiClient.ReferralSummary>await(cb -> api.getReferralSummary(cb)).referredCount);
    }

    @Test
    public void supportSessionsViewReadOnlyBehindTheAdminKey() {
        Stub.member(stub, api, "admin@example.com", "Admin", null);
        ApiClient member = client();
        String viewedId = Stub.member(stub, member, "viewed@example.com", "Viewed", null).user.userId;

        // A wrong administrator key is refused before any session is issued.
        assertEquals("Invalid administrator API key.", awaitError(
                cb -> api.issueSupportSession(viewedId, "Checking a deposit question", "wrong", cb)));
        ApiClient.SupportSession support = await(
                cb -> api.issueSupportSession(viewedId, "Checking a deposit question", stub.adminApiKey, cb));
        assertEquals("account:read", support.scope);

        ApiClient viewer = client();
        // The viewer has only the support access token and no refresh token.
        viewer.setAccessToken(support.accessToken);
        assertEquals("viewed@example.com", Stub.<ApiClient.AccountProfile>await(cb -> viewer.getCurrentUser(cb)).email);
        // Reads succeed under the "account:read" scope, but a profile write is refused.
        assertEquals("Support sessions are read-only.", awaitError(cb -> viewer.updateProfile("X", null, cb)));

        // After revocation the same token reads as an expired session.
        Stub.<Void>await(cb -> api.revokeSupportSession(support.sessionId, stub.adminApiKey, cb));
        assertEquals(ApiClient.SESSION_EXPIRED, awaitError(cb -> viewer.getCurrentUser(cb)));
    }

    @Test
    public void sessionsProfileAndDeletion() {
        Stub.member(stub, api, "self@example.com", "Self", null);
        // The returned session id is what refreshSessionEnd expects; an unknown random id gets "No
        // such session."
        String session = await(cb -> api.recordSessionOpen(cb));
        Stub.<Void>await(cb -> api.refreshSessionEnd(session, cb));
        assertEquals("No such session.", awaitError(cb -> api.refreshSessionEnd(UUID.randomUUID().toString(), cb)));

        // Surrounding spaces are trimmed, so "  New Name " is stored as "New Name".
        ApiClient.AccountProfile updated = await(cb -> api.updateProfile("  New Name ", "https://img.example/a.png", cb));
        assertEquals("New Name", updated.fullName);
        assertEquals("The picture address must start with https://.",
                awaitError(cb -> api.updateProfile("New Name", "ftp://x", cb)));

        Stub.<Void>await(cb -> api.deleteAccount(cb));
        // After deletion the old credentials get the ordinary sign-in refusal, not a separate
        // message.
        assertEquals("Incorrect email or password.", awaitError(cb -> client().logIn("self@example.com", "password123", cb)));
    }

    @Test
    public void growthLeadVanguardExchangerSectorsAndNotes() {
        ApiClient.AuthSession lead = Stub.member(stub, api, "lead@example.com", "Lead", null);
        assertFalse(Stub.<ApiClient.ExchangerStatus>await(cb -> api.getExchangerStatus(cb)).isExchanger);
        // An ordinary member is not an exchanger, while the client returned by Stub.exchanger is
        // one.
        assertTrue(Stub.<ApiClient.ExchangerStatus>await(cb -> Stub.exchanger(stub, "Ayesha").getExchangerStatus(cb)).isExchanger);
        assertEquals(2, Stub.<List<ApiClient.InvestmentSector>>await(cb -> api.listInvestmentSectors(cb)).size());

        // The one-element array lets the anonymous callback pass the below-threshold detail out to
        // the test.
        ApiClient.GrowthLeadBelowThreshold[] below = new ApiClient.GrowthLeadBelowThreshold[1];
        Stub.<ApiClient.GrowthLeadStatus>await(cb -> api.activateGrowthLead(new BigDecimal("1000"),
                new ApiClient.GrowthLeadActivationCallback() {
                    @Override public void onSuccess(ApiClient.GrowthLeadStatus value) { cb.onSuccess(value); }

                    @Override public void onError(String message) { cb.onError(message); }

                    @Override
                    public void onBelowThreshold(ApiClient.GrowthLeadBelowThreshold detail) {
                        below[0] = detail;
                        // Completing with null lets await return; the detail is then read from
                        // below[0].
                        cb.onSuccess(null);
                    }
                }));
        assertEquals(0, below[0].referralBusinessUsd.compareTo(BigDecimal.ZERO));
        // With no referred business yet, the lead has 0 against the 5000 required.
        assertEquals(0, below[0].requiredUsd.compareTo(new BigDecimal("5000")));

        // A referred member who puts 6,000 into a plan lifts the lead over the threshold.
        ApiClient member = client();
        // The lead's referral code ties this member's plan to the lead.
        Stub.member(stub, member, "referred@example.com", "Referred", lead.user.referralCode);
        Stub.verifyIdentity(member, "+923001112233");
        Stub.fund(stub, member, "2000");
        // The two credits total 6000, which is exactly the plan amount that follows.
        Stub.fund(stub, member, "4000");
        Stub.<ApiClient.RemoteEnrollment>await(cb -> member.activatePackage("pkg-premier", "6000", "k1", activation(cb)));

        ApiClient.VanguardChallenge vanguard = await(cb -> api.getVanguardChallenge(cb));
        assertEquals(0, vanguard.qualifyingPrincipalUsd.compareTo(new BigDecimal("6000")));
        assertEquals(1, vanguard.qualifyingMemberCount);
        // One referred member with 6000 in a plan counts toward the challenge but does not yet
        // achieve it.
        assertFalse(vanguard.achieved);

        // With 6000 of referral business, above the 5000 threshold, activation now succeeds.
        // growth() would turn a below-threshold answer into a failure here.
        ApiClient.GrowthLeadStatus status = await(cb -> api.activateGrowthLead(new BigDecimal("1000"), growth(cb)));
        assertTrue(status.activated);
        // A day later a new target of 2500 is held as pending, while the monthly target stays 1000
        // and activatedAt does not change.
        stub.advanceDays(1);
        ApiClient.GrowthLeadStatus target = await(cb -> api.setGrowthLeadTarget(new BigDecimal("2500"), cb));
        assertEquals(status.activatedAt, target.activatedAt);
        assertEquals(0, target.pendingTargetUsd.compareTo(new BigDecimal("2500")));
        assertEquals(0, target.monthlyTargetUsd.compareTo(new BigDecimal("1000")));

        String enrollment = Stub.<List<ApiClient.RemoteEnrollment>>await(cb -> member.listPackageEnrollments(cb)).get(0).id;
        assertEquals("Keep for school fees", Stub.<String>await(cb -> member.setEnrollmentNote(enrollment, "Keep for school fees", cb)));
        assertEquals("Keep for school fees", Stub.<List<ApiClient.RemoteEnrollment>>await(cb -> member.listPackageEnrollments(cb)).get(0).note);
        // Another member asking for the owner's plan is answered as if the plan did not exist.
        assertEquals("That plan was not found.", awaitError(cb -> api.setEnrollmentNote(enrollment, "mine?", cb)));
    }

    /**
     * Adapts a plain Callback to ActivationCallback. An insufficient balance becomes an error
     * ("short by " plus the shortfall), so await fails with that text instead of hanging.
     */
    static ApiClient.ActivationCallback activation(ApiClient.Callback<ApiClient.RemoteEnrollment> cb) {
        return new ApiClient.ActivationCallback() {
            @Override public void onSuccess(ApiClient.RemoteEnrollment value) { cb.onSuccess(value); }

            @Override public void onError(String message) { cb.onError(message); }

            @Override
            public void onInsufficientBalance(ApiClient.InsufficientBalance balance) {
                cb.onError("short by " + balance.shortfallUsd());
            }
        };
    }

    /**
     * Adapts a plain Callback to GrowthLeadActivationCallback. A below-threshold answer becomes an
     * error prefixed "below: ".
     */
    static ApiClient.GrowthLeadActivationCallback growth(ApiClient.Callback<ApiClient.GrowthLeadStatus> cb) {
        return new ApiClient.GrowthLeadActivationCallback() {
            @Override public void onSuccess(ApiClient.GrowthLeadStatus value) { cb.onSuccess(value); }

            @Override public void onError(String message) { cb.onError(message); }

            @Override
            public void onBelowThreshold(ApiClient.GrowthLeadBelowThreshold detail) {
                cb.onError("below: " + detail.detail);
            }
        };
    }

    @Test
    public void earningsFollowTheClockAndProfitCanBeWithdrawn() {
        Stub.member(stub, api, "earner@example.com", "Earner", null);
        Stub.verifyIdentity(api, "+923001112244");
        Stub.fund(stub, api, "1000");
        Stub.<ApiClient.RemoteEnrollment>await(cb -> api.activatePackage("pkg-starter", "1000", "k", activation(cb)));
        // No profit can be withdrawn on the day the plan starts.
        assertEquals(0, Stub.<ApiClient.WithdrawableProfit>await(cb -> api.getWithdrawableProfit(cb)).amountUsd.signum());

        // Moving the clock 32 days forward lets a month's earnings accrue on the 1000 starter
        // plan.
        stub.advanceDays(32);
        // A month on, the session has lapsed too: the member signs in again.
        Stub.<ApiClient.AuthSession>await(cb -> api.logIn("earner@example.com", "password123", cb));
        ApiClient.WithdrawableProfit earned = await(cb -> api.getWithdrawableProfit(cb));
        assertEquals(0, earned.amountUsd.compareTo(new BigDecimal("50")));
        // 50 can be withdrawn and another 50 is still maturing.
        assertEquals(0, earned.maturingUsd.compareTo(new BigDecimal("50")));

        String address = "0x" + "12".repeat(20);
        ApiClient.ProfitWithdrawalResult result = await(cb -> api.requestProfitWithdrawal("30", address, "w1", cb));
        // Withdrawing 30 of the 50 leaves 20.
        assertEquals(0, result.withdrawableProfitUsd.compareTo(new BigDecimal("20")));
        // The new key w2 makes this a fresh request, which is refused against the 20.00 left.
        assertEquals("You can withdraw up to 20.00.", awaitError(cb -> api.requestProfitWithdrawal("30", address, "w2", cb)));
    }

    @Test
    public void cryptoDepositCheckoutOrdersAndPayments() {
        Stub.member(stub, api, "payer@example.com", "Payer", null);
        Stub.verifyIdentity(api, "+923001112255");
        ApiClient.DepositIntent deposit = await(cb -> api.createDeposit("250", "d1", cb));
        assertEquals("250.00", deposit.amountCrypto);
        // Confirming with TX marks the intent paid and credits 250 to the wallet.
        ApiClient.PaymentConfirmation paid = await(cb -> api.confirmPayment(deposit.paymentIntentId, TX, cb));
        assertEquals("paid", paid.paymentIntentStatus);
        assertEquals(0, Stub.<ApiClient.WalletBalance>await(cb -> api.getWalletBalance(cb)).availableUsd.compareTo(new BigDecimal("250")));

        // The checkout amount is passed as the int 750, and the order waits for payment until it
        // is confirmed.
        ApiClient.Checkout checkout = await(cb -> api.createCheckout("pkg-growth", 750, "c1", cb));
        assertEquals("750.00", checkout.amountCrypto);
        List<ApiClient.RemoteOrder> orders = await(cb -> api.listOrders(cb));
        assertEquals("awaiting_payment", orders.get(0).status);
        assertEquals("created", Stub.<ApiClient.PaymentIntentStatus>await(cb -> api.getPaymentIntent(checkout.paymentIntentId, cb)).status);
        // TX has already paid the deposit, so it cannot pay this checkout.
        assertEquals("That transaction was already used.", awaitError(cb -> api.confirmPayment(checkout.paymentIntentId, TX, cb)));

        // A different hash pays the checkout, which makes the intent paid, the plan active and the
        // order paid.
        Stub.<ApiClient.PaymentConfirmation>await(cb -> api.confirmPayment(checkout.paymentIntentId, "0x" + "cd".repeat(32), cb));
        assertEquals("paid", Stub.<ApiClient.PaymentIntentStatus>await(cb -> api.getPaymentIntent(checkout.paymentIntentId, cb)).status);
        assertEquals("active", Stub.<List<ApiClient.RemoteEnrollment>>await(cb -> api.listPackageEnrollments(cb)).get(0).status);
        assertEquals("paid", Stub.<List<ApiClient.RemoteOrder>>await(cb -> api.listOrders(cb)).get(0).status);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestReplayed() {
        List<String> changes = new ArrayList<>();
        // Arrays let the listener callbacks write back values the test can read.
        boolean[] expired = {false};
        api.setSessionListener(new ApiClient.SessionListener() {
            @Override public void onSessionChanged(String accessToken, String refreshToken) { changes.add(refreshToken); }

            @Override public void onSessionExpired() { expired[0] = true; }
        });
        Stub.member(stub, api, "refresh@example.com", "Refresh", null);
        // The refresh token last reported during sign-up is the one that will be used and rotated.
        String firstRefresh = changes.get(changes.size() - 1);
        // A day later the access token has lapsed, so the next call must refresh before it can
        // succeed.
        stub.advanceDays(1);

        assertEquals("refresh@example.com", Stub.<ApiClient.AccountProfile>await(cb -> api.getCurrentUser(cb)).email);
        // A successful refresh reports a new refresh token through onSessionChanged.
        assertNotEquals(firstRefresh, changes.get(changes.size() - 1));
        assertFalse(expired[0]);

        // The used refresh token was rotated away: with it alone, the session ends.
        ApiClient stale = client();
        stale.setSessionListener(new ApiClient.SessionListener() {
            @Override public void onSessionChanged(String accessToken, String refreshToken) { }

            @Override public void onSessionExpired() { expired[0] = true; }
        });
        // The stale client holds a made-up access token and the refresh token already used, so its
        // refresh is refused.
        stale.setSessionTokens("at_gone", firstRefresh);
        assertEquals(ApiClient.SESSION_EXPIRED, awaitError(cb -> stale.getCurrentUser(cb)));
        assertTrue(expired[0]);
    }

    @Test
    public void theRecorderSeesGetsOnlyAndCloseRefusesLaterCalls() {
        List<String> recorded = new ArrayList<>();
        api.setResponseRecorder((path, response) -> recorded.add(path));
        Stub.member(stub, api, "rec@example.com", "Rec", null);
        Stub.<List<ApiClient.RemotePackage>>await(cb -> api.listPackages(cb));
        // The calls made by Stub.member left no entry; only the package listing GET was recorded.
        assertEquals(List.of("/packages"), recorded);

        api.close();
        // After close, calls fail at once with the closing message and never reach the recorder.
        assertEquals("The app is closing this request.", awaitError(cb -> api.getCurrentUser(cb)));
        assertEquals(1, recorded.size());
    }

    /** Refusals at sign-in and sign-up are the stub's own messages, never the expiry text. */
    @Test
    public void wrongCredentialsAreNotAnExpiredSession() {
        Stub.member(stub, api, "creds@example.com", "Creds", null);
        ApiClient other = client();
        // The stub refuses a wrong password with a 401, which leaves a signed-in session alone.
        assertEquals("Incorrect email or password.", awaitError(cb -> api.logIn("creds@example.com", "wrong-pass", cb)));
        // The refused sign-in did not end the member's existing session.
        assertEquals("creds@example.com", Stub.<ApiClient.AccountProfile>await(cb -> api.getCurrentUser(cb)).email);
        assertEquals("Use a password of at least 8 characters.", awaitError(cb -> other.signUp("x@example.com", "short", null, null, cb)));
        assertEquals("That referral code is not valid.", awaitError(cb -> other.signUp("y@example.com", "password123", null, "NOPE", cb)));
    }
}
