package com.example.cryptoinvest;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Pure business rules for investment-plan upgrades. Monetary values are
 * rounded to cent precision.
 */
final class PlanUpgradeRules {
    /**
     * This scale-2 zero is returned for every no-amount case, so results print like other cent
     * values.
     */
    private static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2, RoundingMode.UNNECESSARY);

    private PlanUpgradeRules() {}

    /** Plan tier descriptor. */
    static final class Tier {
        final String code;
        final BigDecimal minimum;
        final int termMonths;
        final String accrualModel;
        final boolean purchasable;
        final boolean live;

        Tier(String code, BigDecimal minimum, int termMonths, String accrualModel,
             boolean purchasable, boolean live) {
            this.code = code;
            this.minimum = minimum;
            this.termMonths = termMonths;
            // A null model defaults to monthly. Only the exact, case-sensitive "term_end" makes
            // paysAtMaturity true.
            this.accrualModel = accrualModel == null ? "monthly" : accrualModel;
            this.purchasable = purchasable;
            this.live = live;
        }

        boolean paysAtMaturity() {
            return "term_end".equals(accrualModel);
        }
    }

    /** An order is upgradeable only while active and strictly inside its term. */
    static boolean planIsUpgradeable(String orderStatus, long startMs, long endMs, long nowMs) {
        // Zero or negative timestamps mean unset and block the upgrade. The end instant itself
        // already lies outside the term.
        return "active".equalsIgnoreCase(orderStatus)
                && startMs > 0
                && endMs > 0
                && nowMs >= startMs
                && nowMs < endMs;
    }

    /**
     * True when moving from the current plan to the destination is an
     * upgrade: the destination is live and purchasable, the current plan does
     * not pay at maturity, the destination minimum is strictly higher, and
     * both have the same term.
     */
    static boolean isUpgrade(Tier from, Tier to) {
        if (from == null || to == null) return false;
        if (!to.live || !to.purchasable) return false;
        if (from.paysAtMaturity()) return false;
        // compareTo ignores scale, so 100 and 100.00 count as equal minimums and are not an
        // upgrade.
        if (to.minimum.compareTo(from.minimum) <= 0) return false;
        return to.termMonths == from.termMonths;
    }

    /** New principal after an upgrade: max(current, destination minimum). */
    static BigDecimal upgradedPrincipal(BigDecimal currentPrincipal, BigDecimal destinationMinimum) {
        BigDecimal current = cents(currentPrincipal);
        BigDecimal target = cents(destinationMinimum);
        return current.compareTo(target) >= 0 ? current : target;
    }

    /** The amount the member must add for the upgrade. */
    static BigDecimal topUp(BigDecimal currentPrincipal, BigDecimal destinationMinimum) {
        // Subtracting the cent-rounded principal keeps the top-up in exact cents. For example,
        // 750.004 becomes 750.00, and against a 1000 minimum the top-up is 250.00.
        BigDecimal topUp = upgradedPrincipal(currentPrincipal, destinationMinimum)
                .subtract(cents(currentPrincipal));
        return topUp.signum() > 0 ? topUp : ZERO;
    }

    /**
     * The part of the term-end payout that belongs to the unserved rest of
     * the term:
     *
     * share = round2(principal * rateFraction) * (end - upgradeTime)
     *                                          / (end - start)   (cents)
     *
     * @return zero when the term span is empty or the upgrade time is not
     *         before the end.
     */
    static BigDecimal termEndShare(BigDecimal currentPrincipal, double rateFraction,
                                   long startMs, long endMs, long upgradeMs) {
        if (endMs <= startMs || upgradeMs >= endMs) return ZERO;
        // BigDecimal.valueOf uses the double's shortest decimal form, so 0.05 stays 0.05. The
        // payout is rounded to cents before prorating.
        BigDecimal totalCents = cents(currentPrincipal.multiply(BigDecimal.valueOf(rateFraction)));
        // An upgrade time before the start counts as the start, so the share never exceeds the
        // full payout. These are millisecond spans, e.g. 100.00 payout with 30 of 90 days left
        // gives 33.33.
        BigDecimal remainingDays = BigDecimal.valueOf(endMs - Math.max(upgradeMs, startMs));
        BigDecimal totalDays = BigDecimal.valueOf(endMs - startMs);
        // Twelve decimal places in the division leave the final cent rounding as the only one that
        // matters.
        return cents(totalCents.multiply(remainingDays)
                .divide(totalDays, 12, RoundingMode.HALF_UP));
    }

    /**
     * Fraction of the term still left (remaining/total), clamped to [0, 1].
     * Degenerate spans report zero left.
     */
    static double termLeftFraction(long startMs, long endMs, long nowMs) {
        if (endMs <= startMs) return 0.0;
        // A time before the start reads as the full term left, and a time after the end clamps to
        // 0.
        return Math.max(0.0, Math.min(1.0, (double)(endMs - Math.max(nowMs, startMs))
                / (endMs - startMs)));
    }

    private static BigDecimal cents(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}
