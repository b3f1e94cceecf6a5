/*
 * Supplies the Filipino (Tagalog) text for the app's English interface strings as a map keyed by
 * the exact English source text. The constructor is private, so entries() is the only entry point.
 * Each call allocates a fresh HashMap that belongs to the caller, so edits to it do not leak into
 * later calls. The comment groups are for reading only; the map's iteration order does not follow
 * them.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/** Filipino counterparts (Tagalog) for the English source strings. */
final class PhrasebookFil {
    private PhrasebookFil() {}

    /**
     * Each key must equal the caller's English string character for character, including case,
     * final periods and the embedded newline, because HashMap lookup uses equals. For example,
     * get("Sign out") returns "Mag-sign out", but get("sign out") returns null.
     */
    static Map<String, String> entries() {
        Map<String, String> map = new HashMap<>();

        // --- common ---
        map.put("Home", "Home");
        map.put("Plans", "Mga Plano");
        map.put("Cash", "Cash");
        map.put("Referrals", "Mga Referral");
        map.put("Profile", "Profile");
        map.put("Sign out", "Mag-sign out");
        map.put("Continue", "Magpatuloy");
        map.put("Cancel", "Kanselahin");
        map.put("Done", "Tapos na");
        map.put("Got it", "Naintindihan");
        map.put("Retry", "Subukan muli");

        // --- KYC ---
        map.put("One person.\nOne account.", "Isang tao.\nIsang account.");
        map.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "I-verify ang iyong telepono, petsa ng kapanganakan, at face scan bago mag-access ng pondo.");
        map.put("confirm your details.", "kumpirmahin ang iyong mga detalye.");
        map.put("Use a mobile number you control and enter your date of birth.",
                "Gumamit ng mobile number na sa iyo at ilagay ang iyong petsa ng kapanganakan.");
        map.put("Send verification code", "Ipadala ang verification code");
        map.put("Resend code", "Ipadala muli ang code");
        map.put("Verify phone", "I-verify ang telepono");
        map.put("Use a different number", "Gumamit ng ibang numero");
        map.put("enter your code.", "ilagay ang iyong code.");
        map.put("Pick birth date", "Pumili ng petsa ng kapanganakan");

        // --- Plans ---
        map.put("No plans yet", "Wala pang plano");
        // Status keys are matched in upper case with their inner spaces, so "IN REVIEW" hits and
        // "In review" does not.
        map.put("ACTIVE", "AKTIBO");
        map.put("INACTIVE", "HINDI AKTIBO");
        map.put("COMPLETED", "TAPOS NA");
        map.put("IN REVIEW", "SINUSURI");
        map.put("AWAITING PAYMENT", "HINIHINTAY ANG BAYAD");
        map.put("Submitted", "Naipuhunan");
        map.put("First month", "Unang buwan");
        map.put("Activated", "Na-activate");
        map.put("Expires", "Mag-e-expire");
        map.put("Term", "Termino");
        map.put("6 months", "6 na buwan");
        map.put("Profit rate", "Rate ng kita");
        // The value repeats the English wording. Changing the key alone would break the match for
        // callers that still pass the English text.
        map.put("Referral bonus", "Referral bonus");

        // --- Cash / subscribe ---
        map.put("Plan type", "Uri ng plano");
        map.put("Status", "Katayuan");
        map.put("Investment amount (USD)", "Halaga ng puhunan (USD)");
        map.put("An investment amount is required.", "Kailangan ng halaga ng puhunan.");
        map.put("Projected 6-month profit", "Inaasahang kita sa 6 na buwan");
        map.put("Choose a different plan", "Pumili ng ibang plano");
        map.put("Activates once payment is confirmed", "Aktibo kapag nakumpirma na ang bayad");
        map.put("Available balance", "Available na balanse");
        map.put("Add plan credit", "Magdagdag ng plan credit");
        map.put("Transaction history", "Kasaysayan ng transaksyon");

        // --- Transfer dialogs ---
        map.put("Review transfer", "Suriin ang transfer");
        map.put("Check the recipient's name before confirming. Transfers are final.",
                "Suriin ang pangalan ng tatanggap bago kumpirmahin. Hindi na mababawi ang transfer.");
        map.put("Recipient", "Tatanggap");
        map.put("Email", "Email");
        map.put("Recipient User ID", "User ID ng tatanggap");
        map.put("Sender sends", "Ipinapadala ng nagpadala");
        map.put("Receiver receives", "Natatanggap ng tatanggap");
        map.put("Confirm internal transfer", "Kumpirmahin ang internal transfer");
        map.put("Edit transfer", "I-edit ang transfer");

        // --- Transfer errors ---
        map.put("No account matches that User ID.", "Walang account na tumutugma sa User ID na iyon.");
        map.put("You cannot transfer to your own User ID.", "Hindi ka maaaring mag-transfer sa sarili mong User ID.");
        map.put("Enter a transfer amount.", "Maglagay ng halaga ng transfer.");

        // --- Referrals ---
        map.put("Not funded yet", "Wala pang pondo");
        map.put("No members have joined with your code yet.", "Wala pang sumaling miyembro gamit ang iyong code.");
        map.put("Share your invite code", "Ibahagi ang iyong invite code");

        // --- Auth ---
        map.put("Create your account.", "Gumawa ng iyong account.");
        map.put("Welcome back.", "Maligayang pagbabalik.");
        map.put("Password", "Password");
        map.put("Confirm password", "Kumpirmahin ang password");
        map.put("Re-enter your password", "Ilagay muli ang iyong password");
        // The count 8 is literal text in both key and value. A different minimum length in the
        // English string would find no entry.
        map.put("At least 8 characters", "Hindi bababa sa 8 karakter");
        map.put("Enter your password", "Ilagay ang iyong password");
        map.put("Passwords do not match.", "Hindi magkatugma ang mga password.");
        map.put("New password", "Bagong password");
        map.put("Create account", "Gumawa ng account");
        map.put("Sign in", "Mag-sign in");
        map.put("Sign up", "Mag-sign up");
        map.put("Forgot password?", "Nakalimutan ang password?");
        map.put("Full name (optional)", "Buong pangalan (opsyonal)");
        map.put("Your name", "Iyong pangalan");
        map.put("Referral code (optional)", "Referral code (opsyonal)");
        map.put("Invite code", "Invite code");
        map.put("Show password", "Ipakita ang password");
        map.put("Hide password", "Itago ang password");
        // This full sentence is its own key, separate from "Sign in" above. A lookup of the whole
        // sentence returns only this value and never combines the two entries.
        map.put("Already have an account? Sign in", "May account na? Mag-sign in");

        // --- Settings ---
        map.put("Language", "Wika");
        // The product name appears in both key and value, so it must be changed in both for the
        // lookup to keep working.
        map.put("Choose the language for your Yepbiz experience.", "Piliin ang wika para sa iyong karanasan sa Yepbiz.");

        return map;
    }
}
