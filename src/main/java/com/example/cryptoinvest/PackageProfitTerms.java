/*
 * Turns a plan's payout settings into member-facing text and totals. Every rate method first
 * expands the settings to one rate per month through normalizedRates. stageRates is used when its
 * length matches the month count; otherwise the single rate is repeated. Rates within 1e-7 of each
 * other count as equal, which decides between fixed and stepped wording. parseInvestmentAmount
 * separately validates typed amounts with BigDecimal.
 */
package com.example.cryptoinvest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Builds member-facing profit descriptions for fixed and stepped plans.
 */
final class PackageProfitTerms {
  private PackageProfitTerms() {}

  static String description(String payoutMode, double payoutRate, double[] stageRates,
                            int durationMonths) {
    // durationMonths of zero or less is treated as one month.
    double[] rates = normalizedRates(payoutRate, stageRates, durationMonths);
    if ("term_end".equalsIgnoreCase(payoutMode)) {
      // Only the last month's rate is reported. For example, rates {0.01, 0.02, 0.05} over 3
      // months give "5% after 3 months".
      return percent(rates[rates.length - 1]) + " after " + durationMonths + " months";
    }
    for (int i = 1; i < rates.length; i++) {
      // Any month differing from the first by more than 1e-7 switches to the grouped text.
      if (Math.abs(rates[i] - rates[0]) > 0.0000001d) return groupedDescription(rates);
    }
    return percent(rates[0]) + " monthly";
  }

  /** Describes fixed or stepped referral commissions by activation month. */
  static String referralDescription(double commissionRate, double[] stageRates, int durationMonths) {
    double[] rates = normalizedRates(commissionRate, stageRates, durationMonths);
    for (int i = 1; i < rates.length; i++) {
      if (Math.abs(rates[i] - rates[0]) > 0.0000001d) return groupedDescription(rates);
    }
    return percent(rates[0]) + " per referred activation";
  }

  /** Months with the same rate are combined so a long plan remains readable. */
  private static String groupedDescription(double[] rates) {
    StringBuilder out = new StringBuilder();
    // i jumps to the end of each run instead of incrementing. For {0.01, 0.01, 0.02}, this gives
    // "1% months 1–2 • 2% months 3–3".
    for (int i = 0; i < rates.length;) {
      int end = i + 1;
      while (end < rates.length && Math.abs(rates[end] - rates[i]) <= 0.0000001d) end++;
      if (out.length() > 0) out.append(" • ");
      out.append(percent(rates[i])).append(" months ").append(i + 1).append('–').append(end);
      i = end;
    }
    return out.toString();
  }

  /** Sums the monthly rates into an informational total. */
  static double projectedProfit(double principal, double payoutRate, double[] stageRates,
                                int durationMonths) {
    double total = 0;
    for (double rate : normalizedRates(payoutRate, stageRates, durationMonths)) total += rate;
    // There is no compounding. A principal of 1000 over 3 months at 0.02 gives 1000 × 0.06 = 60.
    return principal * total;
  }

  /** Parses a dollar-and-cent amount and checks it against the plan minimum. */
  static BigDecimal parseInvestmentAmount(String raw, BigDecimal minimumInvestment) {
    if (raw == null || raw.trim().isEmpty()) {
      throw new IllegalArgumentException("An investment amount is required.");
    }
    final BigDecimal amount;
    try {
      // UNNECESSARY rejects a value like 1.005 instead of silently rounding it.
      amount = new BigDecimal(raw.trim()).setScale(2, RoundingMode.UNNECESSARY);
    } catch (ArithmeticException | NumberFormatException parseError) {
      // NumberFormatException covers non-numeric text, and ArithmeticException covers more than
      // two decimals. "10.5" becomes 10.50, while "10.505" is rejected.
      throw new IllegalArgumentException("Enter an amount in whole cents.", parseError);
    }
    // compareTo ignores scale, so 100 and 100.00 are equal, and an amount equal to the minimum
    // passes.
    if (amount.compareTo(minimumInvestment) < 0) {
      throw new IllegalArgumentException("Amount must meet the plan minimum.");
    }
    return amount;
  }

  static boolean isStepped(double payoutRate, double[] stageRates, int durationMonths) {
    double[] rates = normalizedRates(payoutRate, stageRates, durationMonths);
    for (int i = 1; i < rates.length; i++) {
      // Uses the same test as description and referralDescription, so this agrees with whether
      // their text is grouped.
      if (Math.abs(rates[i] - rates[0]) > 0.0000001d) return true;
    }
    return false;
  }

  private static double[] normalizedRates(double payoutRate, double[] stageRates,
                                          int durationMonths) {
    int months = Math.max(1, durationMonths);
    // A copy is returned, so callers cannot change the caller's array. A length mismatch, such as
    // 2 stage rates on a 3-month plan, ignores stageRates entirely.
    if (stageRates != null && stageRates.length == months) return stageRates.clone();
    double[] fallback = new double[months];
    Arrays.fill(fallback, payoutRate);
    return fallback;
  }

  private static String percent(double rate) {
    // Rates are fractions, so 0.1 gives "10%" and 0.125 gives "12.5%". Trailing zeros are dropped,
    // and the decimal separator follows the default locale.
    return new DecimalFormat("0.##").format(rate * 100d) + "%";
  }
}
