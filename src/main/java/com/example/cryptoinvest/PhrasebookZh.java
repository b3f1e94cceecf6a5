/*
 * Builds a lookup table that maps English interface text to Simplified Chinese text, grouped by
 * screen: navigation, phone and birth-date verification, plan details, wallet transfers,
 * referrals, sign-in and sign-up, and the language picker. The only entry point, entries(), fills
 * a new HashMap on each call and returns it, so callers share no state and each gets a map of its
 * own. A lookup succeeds only when the caller passes the English text exactly, matching case,
 * trailing periods and embedded line breaks.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/** Simplified Chinese phrasebook, keyed by the English UI text. */
final class PhrasebookZh {
    /**
     * The private constructor means the class is only a holder for the static method and is never
     * instantiated.
     */
    private PhrasebookZh() {}

    /**
     * Each call rebuilds the whole table, so a caller that translates often can keep one result
     * rather than calling again. Because HashMap.put replaces an existing value, a key added twice
     * would keep only its last translation.
     */
    static Map<String, String> entries() {
        // A key with no entry makes get return null, so any caller needs its own fallback for
        // untranslated text.
        Map<String, String> m = new HashMap<>();

        // - Navigation & common actions
        m.put("Home", "\u9996\u9875");
        m.put("Plans", "\u65b9\u6848");
        m.put("Cash", "\u73b0\u91d1");
        m.put("Referrals", "\u63a8\u8350");
        m.put("Profile", "\u4e2a\u4eba\u8d44\u6599");
        m.put("Sign out", "\u9000\u51fa\u767b\u5f55");
        m.put("Continue", "\u7ee7\u7eed");
        m.put("Cancel", "\u53d6\u6d88");
        m.put("Done", "\u5b8c\u6210");
        m.put("Got it", "\u77e5\u9053\u4e86");
        m.put("Retry", "\u91cd\u8bd5");

        // - Verification flow
        m.put("One person.\nOne account.", "\u4e00\u4eba\u3002\n\u4e00\u4e2a\u8d26\u6237\u3002");
        m.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "\u5728\u4f7f\u7528\u8d44\u91d1\u524d\uff0c\u8bf7\u9a8c\u8bc1\u60a8\u7684\u624b\u673a\u53f7\u3001\u51fa\u751f\u65e5\u671f\u548c\u4eba\u8138\u626b\u63cf\u3002");
        // The key is lower case and ends in a period, so it matches only that exact fragment and
        // not a capitalised sentence.
        m.put("confirm your details.", "\u786e\u8ba4\u60a8\u7684\u4fe1\u606f\u3002");
        m.put("Use a mobile number you control and enter your date of birth.",
                "\u8bf7\u4f7f\u7528\u60a8\u672c\u4eba\u7684\u624b\u673a\u53f7\uff0c\u5e76\u8f93\u5165\u51fa\u751f\u65e5\u671f\u3002");
        m.put("Send verification code", "\u53d1\u9001\u9a8c\u8bc1\u7801");
        m.put("Resend code", "\u91cd\u65b0\u53d1\u9001\u9a8c\u8bc1\u7801");
        m.put("Verify phone", "\u9a8c\u8bc1\u624b\u673a\u53f7");
        m.put("Use a different number", "\u4f7f\u7528\u5176\u4ed6\u53f7\u7801");
        m.put("enter your code.", "\u8f93\u5165\u9a8c\u8bc1\u7801\u3002");
        m.put("Pick birth date", "\u9009\u62e9\u51fa\u751f\u65e5\u671f");

        // - Investment plans
        m.put("No plans yet", "\u6682\u65e0\u65b9\u6848");
        // The status keys are upper case, so a lookup with a lower-case status word misses these
        // entries.
        m.put("ACTIVE", "\u8fdb\u884c\u4e2d");
        m.put("INACTIVE", "\u672a\u542f\u7528");
        m.put("COMPLETED", "\u5df2\u5b8c\u6210");
        m.put("IN REVIEW", "\u5ba1\u6838\u4e2d");
        m.put("AWAITING PAYMENT", "\u7b49\u5f85\u4ed8\u6b3e");
        m.put("Submitted", "\u5df2\u6295\u5165");
        m.put("First month", "\u9996\u6708");
        m.put("Activated", "\u542f\u7528\u65e5\u671f");
        m.put("Expires", "\u5230\u671f\u65e5\u671f");
        m.put("Term", "\u671f\u9650");
        // The number six is fixed in the key, so a term of any other length has no translation
        // here.
        m.put("6 months", "6 \u4e2a\u6708");
        m.put("Profit rate", "\u6536\u76ca\u7387");
        m.put("Referral bonus", "\u63a8\u8350\u5956\u52b1");
        m.put("Plan type", "\u65b9\u6848\u7c7b\u578b");
        m.put("Status", "\u72b6\u6001");
        m.put("Investment amount (USD)", "\u6295\u8d44\u91d1\u989d\uff08\u7f8e\u5143\uff09");
        m.put("An investment amount is required.", "\u8bf7\u586b\u5199\u6295\u8d44\u91d1\u989d\u3002");
        // This key also fixes the six-month span, so it has to change together with the "6 months"
        // entry.
        m.put("Projected 6-month profit", "\u9884\u8ba1 6 \u4e2a\u6708\u6536\u76ca");
        m.put("Choose a different plan", "\u9009\u62e9\u5176\u4ed6\u65b9\u6848");
        m.put("Activates once payment is confirmed", "\u4ed8\u6b3e\u786e\u8ba4\u540e\u5373\u523b\u542f\u7528");

        // - Wallets & transfers
        m.put("Available balance", "\u53ef\u7528\u4f59\u989d");
        m.put("Add plan credit", "\u6dfb\u52a0\u65b9\u6848\u4f59\u989d");
        m.put("Transaction history", "\u4ea4\u6613\u8bb0\u5f55");
        m.put("Review transfer", "\u6838\u5bf9\u8f6c\u8d26");
        // Long sentences are keyed whole, so changing any word or punctuation mark in the English
        // source breaks the match and drops back to the fallback.
        m.put("Check the recipient's name before confirming. Transfers are final.",
                "\u786e\u8ba4\u524d\u8bf7\u6838\u5bf9\u6536\u6b3e\u4eba\u59d3\u540d\u3002\u8f6c\u8d26\u4e0d\u53ef\u64a4\u9500\u3002");
        m.put("Recipient", "\u6536\u6b3e\u4eba");
        m.put("Email", "\u7535\u5b50\u90ae\u7bb1");
        // The translated value keeps the Latin letters "ID" inside it, matching the other User ID
        // entries.
        m.put("Recipient User ID", "\u6536\u6b3e\u4eba\u7528\u6237 ID");
        m.put("Sender sends", "\u4ed8\u6b3e\u4eba\u652f\u4ed8");
        m.put("Receiver receives", "\u6536\u6b3e\u4eba\u6536\u5230");
        m.put("Confirm internal transfer", "\u786e\u8ba4\u5185\u90e8\u8f6c\u8d26");
        m.put("Edit transfer", "\u4fee\u6539\u8f6c\u8d26");
        m.put("No account matches that User ID.", "\u6ca1\u6709\u8d26\u6237\u4e0e\u8be5\u7528\u6237 ID \u5339\u914d\u3002");
        m.put("You cannot transfer to your own User ID.", "\u65e0\u6cd5\u8f6c\u8d26\u81f3\u60a8\u81ea\u5df1\u7684\u7528\u6237 ID\u3002");
        m.put("Enter a transfer amount.", "\u8bf7\u8f93\u5165\u8f6c\u8d26\u91d1\u989d\u3002");

        // - Referrals
        m.put("Not funded yet", "\u5c1a\u672a\u5165\u91d1");
        m.put("No members have joined with your code yet.", "\u76ee\u524d\u8fd8\u6ca1\u6709\u4eba\u4f7f\u7528\u60a8\u7684\u9080\u8bf7\u7801\u52a0\u5165\u3002");
        m.put("Share your invite code", "\u5206\u4eab\u60a8\u7684\u9080\u8bf7\u7801");

        // - Sign in / Sign up & shared fields
        m.put("Create your account.", "\u521b\u5efa\u60a8\u7684\u8d26\u6237\u3002");
        m.put("Welcome back.", "\u6b22\u8fce\u56de\u6765\u3002");
        m.put("Password", "\u5bc6\u7801");
        m.put("Confirm password", "\u786e\u8ba4\u5bc6\u7801");
        m.put("Re-enter your password", "\u8bf7\u518d\u6b21\u8f93\u5165\u5bc6\u7801");
        // The minimum length 8 appears in both the key and the value, so a different minimum needs
        // a new entry.
        m.put("At least 8 characters", "\u81f3\u5c11 8 \u4e2a\u5b57\u7b26");
        m.put("Enter your password", "\u8bf7\u8f93\u5165\u5bc6\u7801");
        m.put("Passwords do not match.", "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\u3002");
        m.put("New password", "\u65b0\u5bc6\u7801");
        m.put("Create account", "\u521b\u5efa\u8d26\u6237");
        m.put("Sign in", "\u767b\u5f55");
        m.put("Sign up", "\u6ce8\u518c");
        m.put("Forgot password?", "\u5fd8\u8bb0\u5bc6\u7801\uff1f");
        m.put("Full name (optional)", "\u5168\u540d\uff08\u9009\u586b\uff09");
        m.put("Your name", "\u60a8\u7684\u59d3\u540d");
        m.put("Referral code (optional)", "\u63a8\u8350\u7801\uff08\u9009\u586b\uff09");
        m.put("Invite code", "\u9080\u8bf7\u7801");
        m.put("Show password", "\u663e\u793a\u5bc6\u7801");
        m.put("Hide password", "\u9690\u85cf\u5bc6\u7801");
        m.put("Already have an account? Sign in", "\u5df2\u6709\u8d26\u6237\uff1f\u7acb\u5373\u767b\u5f55");

        // - Language picker
        m.put("Language", "\u8bed\u8a00");
        // The brand name appears as literal text in both the key and the value, so renaming it
        // means editing both.
        m.put("Choose the language for your Yepbiz experience.", "\u9009\u62e9\u60a8\u5728 Yepbiz \u4f7f\u7528\u7684\u8bed\u8a00\u3002");

        // The map is returned without wrapping, so a caller may add or replace entries in its own
        // copy without affecting other callers.
        return m;
    }
}
