/*
 * Builds the Hindi translation table, mapping English interface strings to Hindi text. Each call
 * to the static method fills a new HashMap and returns it, so callers share no state. Entries are
 * grouped by area: navigation, identity checks, plans, cash transfers, referrals, sign-in and
 * language.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/** Hindi phrasebook. */
final class PhrasebookHi {
    /**
     * The private constructor keeps the class a holder for the static method only.
     */
    private PhrasebookHi() {}

    /**
     * Keys are compared with String.equals, so case, punctuation and trailing full stops must
     * match the English text exactly; for example, "Sign in" and "Sign in." would be two different
     * keys.
     */
    static Map<String, String> entries() {
        // A HashMap keeps no insertion order, so the grouping below is only for readers. If a key
        // were put twice, the later value would replace the earlier one.
        Map<String, String> map = new HashMap<>();

        map.put("Home", "होम");
        map.put("Plans", "प्लान");
        map.put("Cash", "कैश");
        map.put("Referrals", "रेफ़रल");
        map.put("Profile", "प्रोफ़ाइल");
        map.put("Sign out", "साइन आउट");
        map.put("Continue", "जारी रखें");
        map.put("Cancel", "रद्द करें");
        map.put("Done", "हो गया");
        map.put("Got it", "समझ गया");
        map.put("Retry", "पुनः प्रयास करें");

        // The key contains a real newline, so it matches only text with the same line break
        // between the two sentences. The Hindi value keeps its break in the same place.
        map.put("One person.\nOne account.", "एक व्यक्ति।\nएक खाता।");
        map.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "फ़ंडिंग तक पहुँचने से पहले अपना फ़ोन, जन्म तिथि और चेहरे का स्कैन सत्यापित करें।");
        // Keys that start in lower case, like this one and "enter your code.", match only text in
        // that form, not a capitalised variant.
        map.put("confirm your details.", "अपना विवरण सत्यापित करें।");
        map.put("Use a mobile number you control and enter your date of birth.",
                "ऐसा मोबाइल नंबर उपयोग करें जो आपका हो और अपनी जन्म तिथि दर्ज करें।");
        map.put("Send verification code", "सत्यापन कोड भेजें");
        map.put("Resend code", "कोड दोबारा भेजें");
        map.put("Verify phone", "फ़ोन सत्यापित करें");
        map.put("Use a different number", "दूसरा नंबर उपयोग करें");
        map.put("enter your code.", "अपना कोड दर्ज करें।");
        map.put("Pick birth date", "जन्म तिथि चुनें");

        map.put("No plans yet", "अभी कोई प्लान नहीं");
        // Status labels are keyed in upper case, so text such as "Active" would not find this
        // entry.
        map.put("ACTIVE", "सक्रिय");
        map.put("INACTIVE", "निष्क्रिय");
        map.put("COMPLETED", "पूर्ण");
        map.put("IN REVIEW", "समीक्षाधीन");
        map.put("AWAITING PAYMENT", "भुगतान प्रतीक्षित");
        map.put("Submitted", "जमा किया");
        map.put("First month", "पहला महीना");
        map.put("Activated", "सक्रिय हुआ");
        map.put("Expires", "समाप्ति");
        map.put("Term", "अवधि");
        // The digit is part of the key, so only the literal "6 months" is covered here.
        map.put("6 months", "6 महीने");
        map.put("Profit rate", "लाभ दर");
        map.put("Referral bonus", "रेफ़रल बोनस");
        map.put("Plan type", "प्लान प्रकार");
        map.put("Status", "स्थिति");
        // The currency code is kept as USD in the Hindi value.
        map.put("Investment amount (USD)", "निवेश राशि (USD)");
        map.put("An investment amount is required.", "निवेश राशि आवश्यक है।");
        map.put("Projected 6-month profit", "अनुमानित 6 महीने का लाभ");
        map.put("Choose a different plan", "दूसरा प्लान चुनें");
        map.put("Activates once payment is confirmed", "भुगतान की पुष्टि होते ही सक्रिय होगा");

        map.put("Available balance", "उपलब्ध शेष");
        map.put("Add plan credit", "प्लान क्रेडिट जोड़ें");
        map.put("Transaction history", "लेन-देन इतिहास");
        map.put("Review transfer", "ट्रांसफ़र की समीक्षा करें");
        map.put("Check the recipient's name before confirming. Transfers are final.",
                "पुष्टि से पहले प्राप्तकर्ता का नाम जाँचें। ट्रांसफ़र अंतिम होते हैं।");
        map.put("Recipient", "प्राप्तकर्ता");
        map.put("Email", "ईमेल");
        map.put("Recipient User ID", "प्राप्तकर्ता यूज़र आईडी");
        map.put("Sender sends", "भेजने वाला भेजता है");
        map.put("Receiver receives", "प्राप्तकर्ता को मिलता है");
        map.put("Confirm internal transfer", "आंतरिक ट्रांसफ़र की पुष्टि करें");
        map.put("Edit transfer", "ट्रांसफ़र संपादित करें");
        map.put("No account matches that User ID.", "उस यूज़र आईडी से कोई खाता मेल नहीं खाता।");
        map.put("You cannot transfer to your own User ID.", "आप अपनी ही यूज़र आईडी पर ट्रांसफ़र नहीं कर सकते।");
        map.put("Enter a transfer amount.", "ट्रांसफ़र राशि दर्ज करें।");

        map.put("Not funded yet", "अभी फ़ंड नहीं हुआ");
        map.put("No members have joined with your code yet.", "अभी तक आपके कोड से कोई सदस्य नहीं जुड़ा।");
        map.put("Share your invite code", "अपना आमंत्रण कोड साझा करें");

        map.put("Create your account.", "अपना खाता बनाएँ।");
        map.put("Welcome back.", "वापसी पर स्वागत है।");
        map.put("Password", "पासवर्ड");
        map.put("Confirm password", "पासवर्ड की पुष्टि करें");
        map.put("Re-enter your password", "अपना पासवर्ड दोबारा दर्ज करें");
        // The figure 8 appears as plain text in both the key and the value, so changing it means
        // editing both sides.
        map.put("At least 8 characters", "कम से कम 8 अक्षर");
        map.put("Enter your password", "अपना पासवर्ड दर्ज करें");
        map.put("Passwords do not match.", "पासवर्ड मेल नहीं खाते।");
        map.put("New password", "नया पासवर्ड");
        map.put("Create account", "खाता बनाएँ");
        map.put("Sign in", "साइन इन");
        map.put("Sign up", "साइन अप");
        map.put("Forgot password?", "पासवर्ड भूल गए?");
        map.put("Full name (optional)", "पूरा नाम (वैकल्पिक)");
        map.put("Your name", "आपका नाम");
        map.put("Referral code (optional)", "रेफ़रल कोड (वैकल्पिक)");
        map.put("Invite code", "आमंत्रण कोड");
        map.put("Show password", "पासवर्ड दिखाएँ");
        map.put("Hide password", "पासवर्ड छिपाएँ");
        map.put("Already have an account? Sign in", "पहले से खाता है? साइन इन करें");

        map.put("Language", "भाषा");
        // The product name inside this sentence is kept in Latin script in the Hindi value.
        map.put("Choose the language for your Yepbiz experience.",
                "अपने Yepbiz अनुभव के लिए भाषा चुनें।");

        // The map is returned as built and is not wrapped as unmodifiable.
        return map;
    }
}
