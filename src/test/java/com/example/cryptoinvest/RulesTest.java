/*
 * Unit checks of the plain rules the screens use, with no Android host: plan term text and profit,
 * amount parsing, upgrade eligibility and top-ups, referral goals, local withdrawal pricing and
 * field checks, ApiClient parsing and request bodies, and camera rotation. Each test feeds edge
 * values such as blanks, nulls, negatives, excess decimals and huge counts, then asserts the exact
 * result or message.
 */
package com.example.cryptoinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;

/** The rules the screens rest on: plan terms, upgrades, referral goals, withdrawals, parsing. */
public class RulesTest {
    /**
     * An empty schedule, meaning no per-month rates.
     */
    private static final double[] NONE = new double[0];

    /**
     * BigDecimal equals compares scale, so expected values are written with their scale, as in
     * 100.00 against 100.
     */
    private static BigDecimal money(String value) {
        return new BigDecimal(value);
    }

    @Test
    public void profitTermsDescribeFixedSteppedAndTermEndPlans() {
        assertEquals("5% monthly", PackageProfitTerms.description("monthly", 0.05, NONE, 6));
        // Equal rates merge into runs: 5% for months 1 and 2, and 8% for month 3 alone, shown as
        // 3–3.
        assertEquals("5% months 1–2 • 8% months 3–3",
                PackageProfitTerms.description("monthly", 0, new double[] {0.05, 0.05, 0.08}, 3));
        // A term-end plan shows a single rate paid after the term, not monthly runs.
        assertEquals("8% after 3 months",
                PackageProfitTerms.description("term_end", 0, new double[] {0.05, 0.05, 0.08}, 3));
        // A schedule of the wrong length falls back to the flat rate.
        assertEquals("5.5% per referred activation",
                PackageProfitTerms.referralDescription(0.055, new double[] {0.01, 0.02}, 6));
        assertTrue(PackageProfitTerms.isStepped(0, new double[] {0.05, 0.06}, 2));
        // A difference of 1e-9 counts as the same rate, so this schedule is not stepped.
        assertFalse(PackageProfitTerms.isStepped(0.05, new double[] {0.05, 0.05 + 1e-9}, 2));
        // 1000 × 0.05 × 3 months = 150.
        assertEquals(150.0, PackageProfitTerms.projectedProfit(1000, 0.05, NONE, 3), 1e-9);
        // A zero-month term still projects one month: 1000 × 0.05 = 50.
        assertEquals(0.05 * 1000, PackageProfitTerms.projectedProfit(1000, 0.05, NONE, 0), 1e-9);
    }

    @Test
    public void investmentAmountsAreWholeCentsAtOrAboveTheMinimum() {
        // Surrounding spaces are trimmed, and the result is set to two places: 100.00.
        assertEquals(money("100.00"), PackageProfitTerms.parseInvestmentAmount(" 100 ", money("100")));
        assertEquals("An investment amount is required.", assertThrows(IllegalArgumentException.class,
                () -> PackageProfitTerms.parseInvestmentAmount("  ", money("100"))).getMessage());
        assertEquals("Enter an amount in whole cents.", assertThrows(IllegalArgumentException.class,
                () -> PackageProfitTerms.parseInvestmentAmount("100.005", money("100"))).getMessage());
        // Text that is not a number gets the same whole-cents message as too many decimals.
        assertEquals("Enter an amount in whole cents.", assertThrows(IllegalArgumentException.class,
                () -> PackageProfitTerms.parseInvestmentAmount("abc", money("100"))).getMessage());
        // 99.99 falls one cent short of the 100 minimum.
        assertEquals("Amount must meet the plan minimum.", assertThrows(IllegalArgumentException.class,
                () -> PackageProfitTerms.parseInvestmentAmount("99.99", money("100"))).getMessage());
    }

    @Test
    public void upgradesNeedAnActiveTermAHigherMinimumAndTheSameLength() {
        // Status case is ignored: ACTIVE passes with 10, 20, 10, while the same numbers ending in
        // 20 fail.
        assertTrue(PlanUpgradeRules.planIsUpgradeable("ACTIVE", 10, 20, 10));
        assertFalse(PlanUpgradeRules.planIsUpgradeable("active", 10, 20, 20));
        // A zero first number fails, and so does a completed plan.
        assertFalse(PlanUpgradeRules.planIsUpgradeable("active", 0, 20, 10));
        assertFalse(PlanUpgradeRules.planIsUpgradeable("completed", 10, 20, 15));

        // Every tier that should pass has both trailing flags true.
        PlanUpgradeRules.Tier starter = new PlanUpgradeRules.Tier("S", money("100"), 6, null, true, true);
        PlanUpgradeRules.Tier growth = new PlanUpgradeRules.Tier("G", money("500"), 6, "monthly", true, true);
        PlanUpgradeRules.Tier vault = new PlanUpgradeRules.Tier("V", money("1000"), 6, "term_end", true, true);
        assertTrue(PlanUpgradeRules.isUpgrade(starter, growth));
        assertFalse(PlanUpgradeRules.isUpgrade(growth, starter));
        // Leaving the term-end tier is refused even for a higher minimum.
        assertFalse(PlanUpgradeRules.isUpgrade(vault, new PlanUpgradeRules.Tier("P", money("2000"), 6, null, true, true)));
        // An equal minimum, 100.00 against 100, is not higher, so this is no upgrade.
        assertFalse(PlanUpgradeRules.isUpgrade(starter, new PlanUpgradeRules.Tier("G", money("100.00"), 6, null, true, true)));
        // A 12-month tier differs from Starter's 6 months.
        assertFalse(PlanUpgradeRules.isUpgrade(starter, new PlanUpgradeRules.Tier("L", money("500"), 12, null, true, true)));
        // Turning the first flag off refuses the upgrade.
        assertFalse(PlanUpgradeRules.isUpgrade(starter, new PlanUpgradeRules.Tier("C", money("500"), 6, null, false, true)));
    }

    @Test
    public void upgradeAmountsAreExactCents() {
        // 1000 − 750.004 = 249.996, which comes out as 250.00 in whole cents.
        assertEquals(money("250.00"), PlanUpgradeRules.topUp(money("750.004"), money("1000")));
        // A principal already above the target needs no top-up: this gives 0.00, not −200.
        assertEquals(money("0.00"), PlanUpgradeRules.topUp(money("1200"), money("1000")));
        // The principal stays at 1200 when it already exceeds the 1000 target.
        assertEquals(money("1200.00"), PlanUpgradeRules.upgradedPrincipal(money("1200"), money("1000")));
        // 100.00 payout with 30 of 90 days left.
        assertEquals(money("33.33"), PlanUpgradeRules.termEndShare(money("1000"), 0.1, 0, 90, 60));
        // With 0 last and 10 to 100 as the term, the whole 1000 × 0.1 = 100.00 is due.
        assertEquals(money("100.00"), PlanUpgradeRules.termEndShare(money("1000"), 0.1, 10, 100, 0));
        // With 90 of 90 passed, nothing is due.
        assertEquals(money("0.00"), PlanUpgradeRules.termEndShare(money("1000"), 0.1, 0, 90, 90));
        // (10, 20, 0) leaves the whole term and (10, 20, 30) none; the zero-length term (20, 20)
        // also gives none.
        assertEquals(1.0, PlanUpgradeRules.termLeftFraction(10, 20, 0), 0);
        assertEquals(0.0, PlanUpgradeRules.termLeftFraction(10, 20, 30), 0);
        assertEquals(0.0, PlanUpgradeRules.termLeftFraction(20, 20, 15), 0);
    }

    @Test
    public void referralGoalsCountActiveMembersAgainstTheRequirement() {
        // 7 active referrals against 5 required leaves 0, not −2.
        assertEquals(0, PlanReferralGoal.remaining(5, 7));
        // A negative active count counts as zero, so all 3 remain.
        assertEquals(3, PlanReferralGoal.remaining(3, -2));
        // 2 of 3 is 666.67 permille, truncated to 666.
        assertEquals(666, PlanReferralGoal.progressPermille(3, 2));
        // When nothing is required, the goal counts as complete.
        assertEquals(1000, PlanReferralGoal.progressPermille(0, 0));
        // A huge active count is capped at 1000, with no overflow.
        assertEquals(1000, PlanReferralGoal.progressPermille(2, Integer.MAX_VALUE));
        // With nothing required only the count shows; the noun follows the required count, so "2
        // of 1" stays singular.
        assertEquals("1 active referral", PlanReferralGoal.countLabel(0, 1));
        assertEquals("2 of 1 active referral", PlanReferralGoal.countLabel(1, 2));
        // A negative count shows as 0.
        assertEquals("0 of 3 active referrals", PlanReferralGoal.countLabel(3, -1));
        assertEquals("Growth needs no referrals", PlanReferralGoal.remainingLabel(0, 0, "Growth"));
        assertEquals("Requirement met", PlanReferralGoal.remainingLabel(2, 2, "Growth"));
        assertEquals("1 more needed", PlanReferralGoal.remainingLabel(2, 1, "Growth"));
        // The target is the amount times the required count: 250 × 4 = 1000.00; a null amount
        // gives 0.00.
        assertEquals(money("1000.00"), PlanReferralGoal.target(money("250.00"), 4));
        assertEquals(money("0.00"), PlanReferralGoal.target(null, 4));
        // A 1000 target less 600 invested leaves 400; investing 1600 gives 0.00, not a negative.
        assertEquals(money("400.00"), PlanReferralGoal.pending(money("250"), 4, money("600")));
        assertEquals(money("0.00"), PlanReferralGoal.pending(money("250"), 4, money("1600")));
        // 600 of 1000 is 600 permille; nothing required is full, and nothing invested is zero.
        assertEquals(600, PlanReferralGoal.investedPermille(money("250"), 4, money("600")));
        assertEquals(1000, PlanReferralGoal.investedPermille(money("250"), 0, null));
        assertEquals(0, PlanReferralGoal.investedPermille(money("250"), 4, null));
    }

    @Test
    public void localWithdrawalsPriceRupeesAfterTheFee() {
        // 100 less the 1.5% fee is 98.5, and 98.5 × 280 = 27,580.00 rupees.
        assertEquals(money("27580.00"), LocalWithdrawalRules.rupeesReceived(money("100.00"), money("280"), money("0.015")));
        // A fee above 100% gives zero, as does a missing amount.
        assertEquals(BigDecimal.ZERO, LocalWithdrawalRules.rupeesReceived(money("1"), money("280"), money("1.5")));
        assertEquals(BigDecimal.ZERO, LocalWithdrawalRules.rupeesReceived(null, money("280"), money("0.015")));
        assertEquals("27,580.00 PKR", LocalWithdrawalRules.rupeeLabel(money("27580")));
        // A zero amount gets no label at all.
        assertEquals("", LocalWithdrawalRules.rupeeLabel(BigDecimal.ZERO));
    }

    @Test
    public void localWithdrawalFieldsAreCheckedBeforeSending() {
        // The blank message is built from the field label, lower-cased, with the bracketed hint
        // dropped.
        assertEquals("Enter your mobile number.", LocalWithdrawalRules.accountRejection(" ", "03[0-9]{9}", "Mobile number (03XXXXXXXXX)"));
        assertEquals("That does not look like a valid IBAN.", LocalWithdrawalRules.accountRejection("PK1", "PK[0-9]{22}", "IBAN"));
        // The value is trimmed before it is matched.
        assertNull(LocalWithdrawalRules.accountRejection(" 03001234567 ", "03[0-9]{9}", "Mobile number"));
        // A pattern that does not compile accepts any value rather than throwing.
        assertNull(LocalWithdrawalRules.accountRejection("anything", "([", "Account number"));
        // With no label, the message falls back to the account-number wording.
        assertEquals("Enter your account number.", LocalWithdrawalRules.accountRejection("", null, null));

        assertEquals("Enter the account holder's name.", LocalWithdrawalRules.nameRejection(null));
        // Trimmed, "Al" has only two characters; three pass, and 61 are too many.
        assertEquals("Enter the full account holder's name.", LocalWithdrawalRules.nameRejection(" Al "));
        assertEquals("That name is too long.", LocalWithdrawalRules.nameRejection("x".repeat(61)));
        assertNull(LocalWithdrawalRules.nameRejection("Ali"));

        assertEquals("Enter an amount to withdraw.", LocalWithdrawalRules.amountRejection("", money("10")));
        assertEquals("Enter a valid amount.", LocalWithdrawalRules.amountRejection("ten", money("10")));
        // More than two decimals are refused, as are zero and non-numbers.
        assertEquals("Enter an amount in dollars and cents.", LocalWithdrawalRules.amountRejection("1.005", money("10")));
        assertEquals("Enter an amount greater than zero.", LocalWithdrawalRules.amountRejection("0", money("10")));
        // The limit 10.129 is cut to 10.12, not rounded to 10.13, so 10.13 exceeds it.
        assertEquals("You can withdraw up to 10.12.", LocalWithdrawalRules.amountRejection("10.13", money("10.129")));
        // A null limit means no upper check.
        assertNull(LocalWithdrawalRules.amountRejection("10.13", null));
    }

    @Test
    public void transferQuotesInferWhoPaysTheFee() throws Exception {
        // A total debit of 102 = 100 + 2 shows the sender pays the fee, so the recipient gets the
        // full 100.
        ApiClient.InternalTransferQuote sender = ApiClient.parseInternalTransferQuote(new JSONObject()
                .put("amount_usd", "100").put("fee_amount_usd", "2").put("total_debit_usd", "102"));
        assertEquals("sender", sender.feePayer);
        assertEquals(money("100"), sender.recipientCreditUsd);
        // Without a total, the recipient pays: 100 − 2 = 98 is credited and 100 is debited.
        ApiClient.InternalTransferQuote recipient = ApiClient.parseInternalTransferQuote(new JSONObject()
                .put("amount_usd", "100").put("fee_amount_usd", "2"));
        assertEquals("recipient", recipient.feePayer);
        assertEquals(money("98"), recipient.recipientCreditUsd);
        assertEquals(money("100"), recipient.totalDebitUsd);
        // A stated recipient credit of 99 is taken as given, not derived.
        ApiClient.InternalTransferQuote told = ApiClient.parseInternalTransferQuote(new JSONObject()
                .put("amount_usd", "100").put("fee_amount_usd", "2").put("recipient_credit_usd", "99"));
        assertEquals(money("99"), told.recipientCreditUsd);
    }

    @Test
    public void sessionsAndRequestBodiesFollowTheServiceContract() throws Exception {
        // The nested session's expires_in of 60 wins over the top-level 5.
        ApiClient.AuthSession nested = ApiClient.parseAuthSession(new JSONObject()
                .put("session", new JSONObject().put("access_token", "a").put("expires_in", 60))
                .put("expires_in", 5));
        assertEquals("a", nested.accessToken);
        assertEquals(60, nested.expiresInSeconds);
        // A pending-verification answer parses to an unauthenticated session, while an empty
        // object is an error.
        ApiClient.AuthSession pending = ApiClient.parseAuthSession(new JSONObject().put("verification_required", true));
        assertFalse(pending.isAuthenticated());
        assertEquals("The server did not return a session.", assertThrows(IllegalArgumentException.class,
                () -> ApiClient.parseAuthSession(new JSONObject())).getMessage());

        assertEquals("Enter a valid email address.", assertThrows(IllegalArgumentException.class,
                () -> ApiClient.buildLoginBody("user@", "pw")).getMessage());
        // The login email is trimmed and lower-cased.
        assertEquals("a@b", ApiClient.buildLoginBody(" A@B ", "pw").getString("email"));
        // A Google sign-in referral code is trimmed and upper-cased; the sign-up body only trims
        // it.
        assertEquals("ABC", ApiClient.buildGoogleAuthBody("id", "n", " abc ").getString("referral_code"));
        assertEquals("abc", ApiClient.buildSignUpBody("x@y.z", "pw", null, " abc ", null).getString("referral_code"));

        // The enrollment id loses its dashes, giving 1a2b3c4d5e. Its first five characters,
        // upper-cased, follow the code and a dash: ABC-1A2B3.
        assertEquals("ABC-1A2B3", ApiClient.enrollmentReferralCode("ABC", "1a2b-3c4d-5e"));
        // 1a-2b leaves only four characters once the dash goes, so there is no code; an empty base
        // code gives none either.
        assertNull(ApiClient.enrollmentReferralCode("ABC", "1a-2b"));
        assertNull(ApiClient.enrollmentReferralCode("", "1a2b3c4d"));

        // Only a 409 carrying required_usd counts as a shortfall.
        assertTrue(ApiClient.isShortfall(409, new JSONObject().put("required_usd", "5")));
        assertFalse(ApiClient.isShortfall(409, new JSONObject()));
        assertFalse(ApiClient.isShortfall(400, new JSONObject().put("required_usd", "5")));
    }

    @Test
    public void theFrontCameraTurnsAgainstTheDisplay() {
        // For the front camera, 270 − 90 = 180; otherwise 270 + 90 wraps to 0.
        assertEquals(180, FaceCamera.relativeRotationDegrees(270, 90, true));
        assertEquals(0, FaceCamera.relativeRotationDegrees(270, 90, false));
        // With the display unrotated, the sensor's 270 stands.
        assertEquals(270, FaceCamera.relativeRotationDegrees(270, 0, true));
        assertEquals(270, FaceCamera.surfaceRotationDegrees(android.view.Surface.ROTATION_270));
        // An unknown rotation constant such as 42 maps to 0.
        assertEquals(0, FaceCamera.surfaceRotationDegrees(42));
    }
}
