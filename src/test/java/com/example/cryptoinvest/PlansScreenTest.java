/*
 * Checks the plans catalog, the purchase wizard and the plan list against the stub server. start
 * verifies each member's identity, so funding is not sent through the identity screen that
 * IdentityScreenTest drives. Tests fund the wallet through Stub, act on screen, then read the
 * wallet and enrollments back through ApiClient to confirm that the server holds the same figures.
 */
package com.example.cryptoinvest;

import static com.example.cryptoinvest.Stub.await;
import static com.example.cryptoinvest.Stub.tap;
import static com.example.cryptoinvest.Stub.type;
import static com.example.cryptoinvest.Stub.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class PlansScreenTest extends AppTest {
    private ApiClient member;
    private ApiClient.AuthSession session;

    @Before
    public void start() throws Exception {
        member = new ApiClient(stub.baseUrl());
        session = Stub.member(stub, member, "investor@example.com", "Ina", null);
        Stub.verifyIdentity(member, "+923001230000");
    }

    @Test
    public void homeShowsTheCatalogWithItsTerms() {
        MainActivity activity = launch(session);
        waitText(activity, "Starter");
        // The three profit-rate formats cover a flat rate, a stepped schedule and a payout at term
        // end.
        waitText(activity, "Profit rate: 5% monthly");
        waitText(activity, "Profit rate: 5% months 1–2 • 6% months 3–4 • 8% months 5–6");
        waitText(activity, "Profit rate: 40% after 6 months");
        waitText(activity, "Referral bonus: 7% per referred activation");
        waitText(activity, "Term: 6 months");
    }

    @Test
    public void theWizardChecksTheAmountThenBuysAnActivePlan() {
        Stub.fund(stub, member, "300");
        MainActivity activity = launch(session);
        tap(activity, "Starter");
        waitText(activity, "Plan type: Fixed");
        waitText(activity, "Status: ACTIVE");
        tap(activity, "Continue");
        // Continue with an empty amount is refused before any purchase is sent.
        waitText(activity, "An investment amount is required.");
        type(activity, "Investment amount (USD)", "250");
        // 250 at 5% a month for 6 months: 250 × 0.05 × 6 = 75.00.
        waitText(activity, "Projected 6-month profit: $75.00");
        tap(activity, "Continue");

        waitText(activity, "ACTIVE");
        waitText(activity, "Submitted: $250.00");
        // One month at 5% of 250 is 12.50.
        waitText(activity, "First month: $12.50");
        // The plan code is the member's referral code, a dash, then a suffix, in the form
        // ApiClient.enrollmentReferralCode builds.
        waitText(activity, "Plan code: " + session.user.referralCode + "-");
        // 300 funded less 250 invested leaves 50; compareTo ignores the scale that equals would
        // check.
        assertEquals(0, Stub.<ApiClient.WalletBalance>await(cb -> member.getWalletBalance(cb))
                .availableUsd.compareTo(new java.math.BigDecimal("50")));
    }

    @Test
    public void aPurchaseShortOfBalanceShowsTheShortfall() {
        Stub.fund(stub, member, "120");
        MainActivity activity = launch(session);
        tap(activity, "Growth");
        waitText(activity, "Plan type: Stepped");
        type(activity, "Investment amount (USD)", "500");
        tap(activity, "Continue");
        // 500 asked for against 120 held leaves 380 missing.
        waitText(activity, "Missing: $380.00");
        waitText(activity, "Available balance: $120.00");
        tap(activity, "Add plan credit");
        waitText(activity, "Find exchangers");
    }

    @Test
    public void aClosedPlanIsRefusedWithoutShortfallFigures() {
        MainActivity activity = launch(session);
        tap(activity, "Legacy");
        type(activity, "Investment amount (USD)", "100");
        tap(activity, "Continue");
        waitText(activity, "This plan is closed to new members.");
        // A closed plan refuses outright, so neither the shortfall figures nor the funding button
        // appear.
        assertFalse(Stub.contains(activity.getWindow().getDecorView(), "Missing:"));
        assertFalse(Stub.shows(activity, "Add plan credit"));
    }

    @Test
    public void aMemberWhoJoinsWithThePlanCodeCountsTowardItsRequirement() {
        Stub.fund(stub, member, "500");
        ApiClient.RemoteEnrollment growth = await(cb -> member.activatePackage("pkg-growth", "500", "g",
                CallerJobsTest.activation(cb)));
        ApiClient friend = new ApiClient(stub.baseUrl());
        // The friend signs up with the code tied to this Growth enrollment, so the friend's later
        // activation counts toward it.
        Stub.member(stub, friend, "friend@example.com", "Friend",
                ApiClient.enrollmentReferralCode(session.user.referralCode, growth.id));
        Stub.verifyIdentity(friend, "+923001230001");
        Stub.fund(stub, friend, "100");
        Stub.<ApiClient.RemoteEnrollment>await(cb -> friend.activatePackage("pkg-starter", "100", "s",
                CallerJobsTest.activation(cb)));

        MainActivity activity = launch(session);
        tap(activity, "Plans");
        // One active referral against a requirement of two leaves one more needed.
        waitText(activity, "1 of 2 active referrals · 1 more needed");
    }

    @Test
    public void anUpgradeAddsItsTopUp() {
        Stub.fund(stub, member, "600");
        Stub.<ApiClient.RemoteEnrollment>await(cb -> member.activatePackage("pkg-starter", "150", "s",
                CallerJobsTest.activation(cb)));
        MainActivity activity = launch(session);
        tap(activity, "Plans");
        // Starter holds 150 and Growth needs 500, so the top-up is 350.
        tap(activity, "Upgrade to Growth (+$350.00)");
        waitText(activity, "Growth");
        waitText(activity, "Submitted: $500.00");
        List<ApiClient.RemoteEnrollment> plans = await(cb -> member.listPackageEnrollments(cb));
        // After the upgrade, the first enrollment listed is the Growth package.
        assertEquals("pkg-growth", plans.get(0).packageId);
        // 600 funded less 150 and then 350 leaves 100.
        assertEquals(0, Stub.<ApiClient.WalletBalance>await(cb -> member.getWalletBalance(cb))
                .availableUsd.compareTo(new java.math.BigDecimal("100")));
    }
}
