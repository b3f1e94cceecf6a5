/*
 * Builds a lookup table from English interface strings to their Urdu translations. Its one static
 * method creates a fresh HashMap on every call, fills it with fixed pairs and returns it. The
 * class holds no state and cannot be instantiated. A lookup must use the exact English key,
 * including case, punctuation and embedded newlines, because HashMap compares String keys with
 * equals.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/** Urdu translations keyed by the English UI text. */
final class PhrasebookUr {
    /**
     * The private constructor blocks instantiation, so the class is reached only through its
     * static method.
     */
    private PhrasebookUr() {}

    /**
     * Returns a new mutable map on each call, so a caller that changes one result does not affect
     * later calls; each call rebuilds every entry below.
     */
    static Map<String, String> entries() {
        // HashMap keeps no order, so iterating the result does not follow the insertion order
        // below.
        Map<String, String> map = new HashMap<>();
        map.put("Home", "ہوم");
        map.put("Plans", "پلانز");
        map.put("Cash", "کیش");
        map.put("Referrals", "ریفرلز");
        map.put("Profile", "پروفائل");
        map.put("Sign out", "سائن آؤٹ");
        map.put("Continue", "جاری رکھیں");
        map.put("Cancel", "منسوخ کریں");
        map.put("Done", "مکمل");
        map.put("Got it", "سمجھ گیا");
        map.put("Retry", "دوبارہ کوشش کریں");
        // The key contains a newline, so it matches only text broken at exactly that point; the
        // Urdu value keeps the same break.
        map.put("One person.\nOne account.", "ایک شخص۔\nایک اکاؤنٹ۔");
        map.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "فنڈنگ تک رسائی سے پہلے اپنا فون، تاریخ پیدائش اور چہرے کا اسکین تصدیق کریں۔");
        // Lowercase fragments such as this one and "enter your code." are distinct keys, so a
        // lookup for "Confirm your details." finds nothing.
        map.put("confirm your details.", "اپنی تفصیلات کی تصدیق کریں۔");
        map.put("Use a mobile number you control and enter your date of birth.",
                "ایسا موبائل نمبر استعمال کریں جو آپ کے پاس ہو اور اپنی تاریخ پیدائش درج کریں۔");
        map.put("Send verification code", "تصدیقی کوڈ بھیجیں");
        map.put("Resend code", "کوڈ دوبارہ بھیجیں");
        map.put("Verify phone", "فون کی تصدیق کریں");
        map.put("Use a different number", "مختلف نمبر استعمال کریں");
        map.put("enter your code.", "اپنا کوڈ درج کریں۔");
        map.put("Pick birth date", "تاریخ پیدائش منتخب کریں");
        map.put("No plans yet", "ابھی کوئی پلان نہیں");
        // Status labels are stored in uppercase, and a lookup for "Active" misses because matching
        // is case-sensitive.
        map.put("ACTIVE", "فعال");
        map.put("INACTIVE", "غیر فعال");
        // "Done" and "COMPLETED" map to the same Urdu word, so a reverse lookup from value to key
        // is ambiguous.
        map.put("COMPLETED", "مکمل");
        map.put("IN REVIEW", "زیرِ جائزہ");
        map.put("AWAITING PAYMENT", "ادائیگی کا انتظار");
        map.put("Submitted", "جمع شدہ");
        map.put("First month", "پہلا مہینہ");
        map.put("Activated", "فعال ہوا");
        map.put("Expires", "میعاد ختم");
        map.put("Term", "مدت");
        // The number is part of this key, so another term length such as "12 months" has no entry.
        map.put("6 months", "6 ماہ");
        map.put("Profit rate", "منافع کی شرح");
        map.put("Referral bonus", "ریفرل بونس");
        map.put("Plan type", "پلان کی قسم");
        map.put("Status", "حیثیت");
        // The currency code USD stays untranslated inside the Urdu value.
        map.put("Investment amount (USD)", "سرمایہ کاری کی رقم (USD)");
        map.put("An investment amount is required.", "سرمایہ کاری کی رقم درکار ہے۔");
        map.put("Projected 6-month profit", "متوقع 6 ماہ کا منافع");
        map.put("Choose a different plan", "مختلف پلان منتخب کریں");
        map.put("Activates once payment is confirmed", "ادائیگی کی تصدیق پر فعال ہو جائے گا");
        map.put("Available balance", "دستیاب بیلنس");
        map.put("Add plan credit", "پلان کریڈٹ شامل کریں");
        map.put("Transaction history", "لین دین کی تاریخ");
        map.put("Review transfer", "منتقلی کا جائزہ لیں");
        map.put("Check the recipient's name before confirming. Transfers are final.",
                "تصدیق سے پہلے وصول کنندہ کا نام دیکھ لیں۔ منتقلی حتمی ہوتی ہے۔");
        map.put("Recipient", "وصول کنندہ");
        map.put("Email", "ای میل");
        map.put("Recipient User ID", "وصول کنندہ کی یوزر آئی ڈی");
        map.put("Sender sends", "بھیجنے والا بھیجتا ہے");
        map.put("Receiver receives", "وصول کنندہ کو ملتا ہے");
        map.put("Confirm internal transfer", "اندرونی منتقلی کی تصدیق کریں");
        map.put("Edit transfer", "منتقلی میں ترمیم کریں");
        map.put("No account matches that User ID.", "اس یوزر آئی ڈی سے کوئی اکاؤنٹ نہیں ملا۔");
        map.put("You cannot transfer to your own User ID.",
                "آپ اپنی ہی یوزر آئی ڈی پر رقم منتقل نہیں کر سکتے۔");
        map.put("Enter a transfer amount.", "منتقلی کی رقم درج کریں۔");
        map.put("Not funded yet", "ابھی فنڈ نہیں ہوا");
        map.put("No members have joined with your code yet.",
                "ابھی تک آپ کے کوڈ سے کوئی رکن شامل نہیں ہوا۔");
        map.put("Share your invite code", "اپنا دعوتی کوڈ شیئر کریں");
        map.put("Create your account.", "اپنا اکاؤنٹ بنائیں۔");
        map.put("Welcome back.", "خوش آمدید۔");
        map.put("Password", "پاس ورڈ");
        map.put("Confirm password", "پاس ورڈ کی تصدیق کریں");
        map.put("Re-enter your password", "اپنا پاس ورڈ دوبارہ درج کریں");
        map.put("At least 8 characters", "کم از کم 8 حروف");
        map.put("Enter your password", "اپنا پاس ورڈ درج کریں");
        map.put("Passwords do not match.", "پاس ورڈ آپس میں نہیں ملتے۔");
        map.put("New password", "نیا پاس ورڈ");
        map.put("Create account", "اکاؤنٹ بنائیں");
        map.put("Sign in", "سائن ان");
        map.put("Sign up", "سائن اپ");
        map.put("Forgot password?", "پاس ورڈ بھول گئے؟");
        map.put("Full name (optional)", "پورا نام (اختیاری)");
        map.put("Your name", "آپ کا نام");
        map.put("Referral code (optional)", "ریفرل کوڈ (اختیاری)");
        map.put("Invite code", "دعوتی کوڈ");
        map.put("Show password", "پاس ورڈ دکھائیں");
        map.put("Hide password", "پاس ورڈ چھپائیں");
        map.put("Already have an account? Sign in", "پہلے سے اکاؤنٹ ہے؟ سائن ان کریں");
        map.put("Language", "زبان");
        // The brand name in this sentence stays in Latin script inside the Urdu value.
        map.put("Choose the language for your Yepbiz experience.", "اپنے Yepbiz تجربے کے لیے زبان منتخب کریں۔");
        // Text without an entry yields null from Map.get, while getOrDefault with the English key
        // returns the English text instead.
        return map;
    }
}
