/*
 * Builds an Arabic lookup table from exact English interface text to its translation, returned by
 * the single static entries method. Each call allocates and fills a fresh HashMap, so callers
 * never share state. A lookup succeeds only when the caller passes the English string exactly as
 * written here, matching case, trailing punctuation and embedded line breaks.
 */
package com.example.cryptoinvest;

/** Arabic (RTL) translations keyed by the English text. */
final class PhrasebookAr {
    /**
     * The private constructor keeps this a static holder with no instances; entries is reached
     * through the class name.
     */
    private PhrasebookAr() {}

    /**
     * Returns a new map on every call instead of a cached one, so each call repeats all the puts;
     * text missing from the map yields null from Map.get, and the caller must pick its own
     * fallback.
     */
    static java.util.Map<String, String> entries() {
        // Order of the puts does not matter because HashMap keeps no insertion order, but a
        // repeated English key would silently replace the earlier value.
        java.util.Map<String, String> m = new java.util.HashMap<>();

        // --- Shared primitives ---
        m.put("Home", "الرئيسية");
        m.put("Plans", "الخطط");
        m.put("Cash", "النقد");
        m.put("Referrals", "الإحالات");
        m.put("Profile", "الملف الشخصي");
        m.put("Sign out", "تسجيل الخروج");
        m.put("Continue", "متابعة");
        m.put("Cancel", "إلغاء");
        m.put("Done", "تم");
        m.put("Got it", "فهمت");
        m.put("Retry", "إعادة المحاولة");

        // --- Phone OTP screen ---
        m.put("One person.\nOne account.", "شخص واحد.\nحساب واحد.");
        m.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "تحقّق من هاتفك وتاريخ ميلادك ومسح وجهك قبل الوصول إلى التمويل.");
        // The key starts lowercase and ends with a period, so "Confirm your details." or the text
        // without the period would not be found.
        m.put("confirm your details.", "أكّد بياناتك.");
        m.put("Use a mobile number you control and enter your date of birth.",
                "استخدم رقم هاتف تملكه وأدخل تاريخ ميلادك.");
        m.put("Send verification code", "إرسال رمز التحقّق");
        m.put("Resend code", "إعادة إرسال الرمز");
        m.put("Verify phone", "تحقّق من الهاتف");
        m.put("Use a different number", "استخدام رقم آخر");
        m.put("enter your code.", "أدخل الرمز.");
        m.put("Pick birth date", "اختر تاريخ الميلاد");

        // --- Plan status ---
        m.put("No plans yet", "لا توجد خطط بعد");
        m.put("ACTIVE", "نشط");
        m.put("INACTIVE", "غير نشط");
        m.put("COMPLETED", "مكتمل");
        // Status keys are upper-case and may contain spaces, so a value such as an enum name with
        // underscores needs converting to this spaced form before lookup.
        m.put("IN REVIEW", "قيد المراجعة");
        m.put("AWAITING PAYMENT", "في انتظار الدفع");

        // --- Plan details ---
        m.put("Submitted", "تم الإرسال");
        m.put("First month", "الشهر الأول");
        m.put("Activated", "تم التفعيل");
        m.put("Expires", "ينتهي");
        m.put("Term", "المدة");
        m.put("6 months", "6 أشهر");
        m.put("Profit rate", "معدل الربح");
        m.put("Referral bonus", "مكافأة الإحالة");
        m.put("Plan type", "نوع الخطة");
        m.put("Status", "الحالة");

        // --- Plan Purchase ---
        m.put("Investment amount (USD)", "مبلغ الاستثمار (USD)");
        m.put("An investment amount is required.", "مبلغ الاستثمار مطلوب.");
        m.put("Projected 6-month profit", "الربح المتوقع لستة أشهر");
        m.put("Choose a different plan", "اختر خطة أخرى");
        m.put("Activates once payment is confirmed", "يُفعّل بمجرد تأكيد الدفع");

        // --- Cash ---
        m.put("Available balance", "الرصيد المتاح");
        m.put("Add plan credit", "إضافة رصيد للخطة");
        m.put("Transaction history", "سجل المعاملات");
        m.put("Review transfer", "مراجعة التحويل");
        m.put("Check the recipient's name before confirming. Transfers are final.",
                "تحقّق من اسم المستلم قبل التأكيد. التحويلات نهائية.");
        m.put("Recipient", "المستلم");
        m.put("Email", "البريد الإلكتروني");
        m.put("Recipient User ID", "معرّف المستخدم للمستلم");
        m.put("Sender sends", "المرسل يرسل");
        m.put("Receiver receives", "المستلم يستلم");
        m.put("Confirm internal transfer", "تأكيد التحويل الداخلي");
        m.put("Edit transfer", "تعديل التحويل");
        m.put("No account matches that User ID.", "لا يوجد حساب يطابق معرّف المستخدم هذا.");
        m.put("You cannot transfer to your own User ID.", "لا يمكنك التحويل إلى معرّف المستخدم الخاص بك.");
        m.put("Enter a transfer amount.", "أدخل مبلغ التحويل.");

        // --- Referrals ---
        m.put("Not funded yet", "لم يُموّل بعد");
        m.put("No members have joined with your code yet.", "لم ينضم أي عضو برمزك حتى الآن.");
        m.put("Share your invite code", "شارك رمز الدعوة");

        // --- Auth screen ---
        m.put("Create your account.", "أنشئ حسابك.");
        m.put("Welcome back.", "مرحبًا بعودتك.");
        m.put("Password", "كلمة المرور");
        m.put("Confirm password", "تأكيد كلمة المرور");
        m.put("Re-enter your password", "أعد إدخال كلمة المرور");
        m.put("At least 8 characters", "8 أحرف على الأقل");
        m.put("Enter your password", "أدخل كلمة المرور");
        m.put("Passwords do not match.", "كلمتا المرور غير متطابقتين.");
        m.put("New password", "كلمة مرور جديدة");
        // "Create account" and "Sign up" are separate keys with the same Arabic value, so both
        // labels read identically in Arabic.
        m.put("Create account", "إنشاء حساب");
        m.put("Sign in", "تسجيل الدخول");
        m.put("Sign up", "إنشاء حساب");
        m.put("Forgot password?", "هل نسيت كلمة المرور؟");
        m.put("Full name (optional)", "الاسم الكامل (اختياري)");
        m.put("Your name", "اسمك");
        m.put("Referral code (optional)", "رمز الإحالة (اختياري)");
        m.put("Invite code", "رمز الدعوة");
        m.put("Show password", "إظهار كلمة المرور");
        m.put("Hide password", "إخفاء كلمة المرور");
        m.put("Already have an account? Sign in", "لديك حساب بالفعل؟ سجّل الدخول");

        // --- Language picker ---
        m.put("Language", "اللغة");
        m.put("Choose the language for your Yepbiz experience.", "اختر لغة تجربتك في Yepbiz.");

        // The map goes to the caller without a read-only wrapper; edits affect only that caller's
        // copy.
        return m;
    }
}
