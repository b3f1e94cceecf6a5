/*
 * Computes referral progress figures for a plan: how many active referrals are still needed,
 * progress as a whole number from 0 to 1000, text labels, and the invested amount the referrals
 * should reach along with what is still missing. The methods treat negative counts and amounts as
 * zero. A requirement or target of zero or less counts as already complete.
 */
package com.example.cryptoinvest;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Referral requirement and referral investment target shown for a plan.
 */
final class PlanReferralGoal {
    private PlanReferralGoal() {}

    static int remaining(int requirement, int activeCount) {
        // Example: requirement 5 with 7 active gives max(0, 5 - 7) = 0, and a negative input
        // counts as 0.
        return Math.max(0, Math.max(0, requirement) - Math.max(0, activeCount));
    }

    static int progressPermille(int requirement, int activeCount) {
        if (requirement <= 0) return 1000;
        // The long arithmetic keeps activeCount * 1000 from overflowing int. Example: 3 of 4 gives
        // 3000 / 4 = 750, while 6 of 4 is capped at 1000.
        return (int) Math.min(1000L, Math.max(0, activeCount) * 1000L / requirement);
    }

    static String countLabel(int requirement, int activeCount) {
        int active = Math.max(0, activeCount);
        if (requirement <= 0) return active == 1 ? "1 active referral" : active + " active referrals";
        return active + " of " + requirement + " active referral" + (requirement == 1 ? "" : "s");
    }

    static BigDecimal target(BigDecimal minimum, int referralCount) {
        if (minimum == null || minimum.signum() <= 0 || referralCount <= 0) {
            return BigDecimal.ZERO.setScale(2);
        }
        // Example: a minimum of 250 with 3 referrals gives a target of 750.00.
        return minimum.multiply(BigDecimal.valueOf(referralCount)).setScale(2, RoundingMode.HALF_UP);
    }

    /** Amount still missing to reach the target; never negative. */
    static BigDecimal pending(BigDecimal minimum, int referralCount, BigDecimal currentVolume) {
        BigDecimal target = target(minimum, referralCount);
        if (target.signum() <= 0) return BigDecimal.ZERO.setScale(2);
        BigDecimal current = currentVolume == null || currentVolume.signum() < 0
                ? BigDecimal.ZERO
                : currentVolume;
        // Example: a target of 750.00 with 200 invested leaves 550.00, and any volume at or above
        // the target returns 0.00.
        BigDecimal pending = target.subtract(current).setScale(2, RoundingMode.HALF_UP);
        return pending.signum() <= 0 ? BigDecimal.ZERO.setScale(2) : pending;
    }

    static int investedPermille(BigDecimal minimum, int referralCount, BigDecimal currentVolume) {
        BigDecimal target = target(minimum, referralCount);
        if (target.signum() <= 0) return 1000;
        if (currentVolume == null || currentVolume.signum() <= 0) return 0;
        // Rounds down, so 749.99 against a 750.00 target reports 999 and only a fully met target
        // reaches 1000.
        long permille = currentVolume.multiply(BigDecimal.valueOf(1000))
                .divide(target, 0, RoundingMode.DOWN)
                .longValue();
        return (int) Math.max(0L, Math.min(1000L, permille));
    }

    static String remainingLabel(int requirement, int activeCount, String planName) {
        // When no referrals are required, the label names the plan instead of giving a count.
        if (requirement <= 0) return planName + " needs no referrals";
        int left = remaining(requirement, activeCount);
        if (left == 0) return "Requirement met";
        return left + " more needed";
    }
}
