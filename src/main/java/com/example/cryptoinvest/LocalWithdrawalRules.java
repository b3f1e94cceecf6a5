/*
 * Static, state-free helpers for a withdrawal form: each rejection method returns a user-facing
 * message for bad input or null when it passes, and rupeesReceived with rupeeLabel turn a dollar
 * amount into a formatted rupee payout. Fees and payouts are BigDecimal values rounded half up to
 * cents.
 */
package com.example.cryptoinvest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Pure withdrawal checks and pricing.
 */
public final class LocalWithdrawalRules {

    private LocalWithdrawalRules() {}

    /** The fee is deducted before conversion. */
    public static BigDecimal rupeesReceived(BigDecimal amount, BigDecimal rupeesPerUsd,
                                            BigDecimal feeRate) {
        if (amount == null || rupeesPerUsd == null || feeRate == null) return BigDecimal.ZERO;
        // The fee rounds to cents first: 10.00 at rate 0.0125 gives 0.125, so 0.13. Example:
        // 100.00 at 0.015 is fee 1.50, net 98.50, times 278.5 rupees gives 27432.25.
        BigDecimal fee = amount.multiply(feeRate).setScale(2, RoundingMode.HALF_UP);
        BigDecimal net = amount.subtract(fee);
        // A fee that uses up the whole amount, or a negative amount, yields zero rather than a
        // negative payout.
        if (net.signum() <= 0) return BigDecimal.ZERO;
        return net.multiply(rupeesPerUsd).setScale(2, RoundingMode.HALF_UP);
    }

    public static String rupeeLabel(BigDecimal rupees) {
        if (rupees == null || rupees.signum() <= 0) return "";
        // Locale.US gives comma grouping and a dot decimal: 27432.25 becomes 27,432.25 PKR.
        return String.format(Locale.US, "%,.2f PKR", rupees);
    }

    public static String accountRejection(String value, String pattern, String label) {
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.isEmpty()) return "Enter your " + lowerHint(label) + ".";
        if (pattern != null && !pattern.isEmpty()) {
            try {
                // matches needs the whole trimmed value to fit the pattern, not just a part of it.
                if (!trimmed.matches(pattern)) {
                    return "That does not look like a valid " + lowerHint(label) + ".";
                }
            } catch (Exception ignored) {
                // A malformed pattern never blocks the user.
            }
        }
        return null;
    }

    /** Drops any parenthesised suffix and lower-cases a leading capital. */
    private static String lowerHint(String label) {
        if (label == null || label.trim().isEmpty()) return "account number";
        String trimmed = label.trim();
        int paren = trimmed.indexOf('(');
        // paren > 0 keeps a label that starts with '('. Example: Account number (PK) becomes
        // account number, while IBAN stays as is because its second letter is upper case.
        if (paren > 0) trimmed = trimmed.substring(0, paren).trim();
        if (trimmed.length() > 1
                && Character.isUpperCase(trimmed.charAt(0))
                && Character.isLowerCase(trimmed.charAt(1))) {
            return Character.toLowerCase(trimmed.charAt(0)) + trimmed.substring(1);
        }
        return trimmed;
    }

    public static String nameRejection(String value) {
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.isEmpty()) return "Enter the account holder's name.";
        if (trimmed.length() < 3) return "Enter the full account holder's name.";
        if (trimmed.length() > 60) return "That name is too long.";
        return null;
    }

    public static String amountRejection(String value, BigDecimal available) {
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.isEmpty()) return "Enter an amount to withdraw.";
        BigDecimal amount;
        try {
            amount = new BigDecimal(trimmed);
        } catch (NumberFormatException e) {
            return "Enter a valid amount.";
        }
        // Scale counts digits after the point as written: 1.50 passes, while 1.500 is rejected
        // though equal.
        if (amount.scale() > 2) return "Enter an amount in dollars and cents.";
        if (amount.signum() <= 0) return "Enter an amount greater than zero.";
        // A null balance skips the ceiling. The shown limit rounds down, so 12.349 reads 12.34 and
        // never exceeds what is available.
        if (available != null && amount.compareTo(available) > 0) {
            return "You can withdraw up to " + available.setScale(2, RoundingMode.DOWN) + ".";
        }
        return null;
    }
}
