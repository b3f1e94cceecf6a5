/*
 * Supplies Thai display text keyed by the exact English string it replaces. The one static method
 * builds and returns a new map on every call. The class keeps no state and cannot be instantiated,
 * so any caching of the result is up to the caller.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/**
 * Thai strings, keyed by their English text.
 */
final class PhrasebookTh {

    /**
     * The private constructor blocks instantiation, so the table is reached only through the
     * static entries() method.
     */
    private PhrasebookTh() {
    }

    /**
     * Each call allocates a new HashMap and fills it from scratch, so callers never share or alter
     * one another's copy. A HashMap does not keep insertion order, so iteration order will not
     * follow the order of these lines. Looking up an English string that has no entry returns null
     * from get, and the caller must handle that case.
     */
    static Map<String, String> entries() {
        // Keys match character for character, including case, trailing periods and line breaks.
        // For example, "Welcome back." has an entry, but "Welcome back" without the period finds
        // nothing.
        Map<String, String> m = new HashMap<>();

        m.put("Home", "หน้าแรก");
        m.put("Plans", "แผน");
        m.put("Cash", "เงินสด");
        m.put("Referrals", "การแนะนำ");
        m.put("Profile", "โปรไฟล์");
        m.put("Sign out", "ออกจากระบบ");

        m.put("Continue", "ดำเนินการต่อ");
        m.put("Cancel", "ยกเลิก");
        m.put("Done", "เสร็จสิ้น");
        m.put("Got it", "เข้าใจแล้ว");
        m.put("Retry", "ลองอีกครั้ง");

        // The key contains a newline, and the Thai value keeps one in the same place so the
        // two-line layout carries over. Text passed without the newline will not match this key.
        m.put("One person.\nOne account.", "หนึ่งคน\nหนึ่งบัญชี");
        m.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "ยืนยันหมายเลขโทรศัพท์ วันเกิด และการสแกนใบหน้าก่อนเข้าถึงเงินทุน");

        m.put("confirm your details.", "ยืนยันข้อมูลของคุณ");
        m.put("Use a mobile number you control and enter your date of birth.",
                "ใช้หมายเลขมือถือที่เป็นของคุณ และกรอกวันเกิดของคุณ");

        m.put("Send verification code", "ส่งรหัสยืนยัน");
        m.put("Resend code", "ส่งรหัสอีกครั้ง");
        m.put("Verify phone", "ยืนยันโทรศัพท์");
        m.put("Use a different number", "ใช้หมายเลขอื่น");
        m.put("enter your code.", "กรอกรหัสของคุณ");
        m.put("Pick birth date", "เลือกวันเกิด");

        m.put("No plans yet", "ยังไม่มีแผน");
        // Status keys are all uppercase. Because HashMap lookups are case-sensitive, "Active"
        // would miss while "ACTIVE" hits.
        m.put("ACTIVE", "ใช้งานอยู่");
        m.put("INACTIVE", "ไม่ได้ใช้งาน");
        m.put("COMPLETED", "เสร็จสมบูรณ์");
        m.put("IN REVIEW", "อยู่ระหว่างตรวจสอบ");
        m.put("AWAITING PAYMENT", "รอการชำระเงิน");

        m.put("Submitted", "ยอดที่ลง");
        m.put("First month", "เดือนแรก");
        m.put("Activated", "เริ่มใช้งาน");
        m.put("Expires", "หมดอายุ");
        m.put("Term", "ระยะเวลา");
        // The number is part of the key, so only this exact term text is translated; any other
        // duration string needs its own entry.
        m.put("6 months", "6 เดือน");
        m.put("Profit rate", "อัตรากำไร");
        m.put("Referral bonus", "โบนัสแนะนำ");
        m.put("Plan type", "ประเภทแผน");
        m.put("Status", "สถานะ");
        m.put("Investment amount (USD)", "จำนวนเงินลงทุน (USD)");
        m.put("An investment amount is required.", "ต้องระบุจำนวนเงินลงทุน");
        m.put("Projected 6-month profit", "กำไรที่คาดการณ์ 6 เดือน");
        m.put("Choose a different plan", "เลือกแผนอื่น");
        m.put("Activates once payment is confirmed", "เริ่มใช้งานเมื่อยืนยันการชำระเงินแล้ว");

        m.put("Available balance", "ยอดคงเหลือที่ใช้ได้");
        m.put("Add plan credit", "เติมเครดิตแผน");
        m.put("Transaction history", "ประวัติธุรกรรม");
        m.put("Review transfer", "ตรวจสอบการโอน");
        m.put("Check the recipient's name before confirming. Transfers are final.",
                "ตรวจสอบชื่อผู้รับก่อนยืนยัน การโอนไม่สามารถย้อนกลับได้");
        m.put("Recipient", "ผู้รับ");
        m.put("Email", "อีเมล");
        m.put("Recipient User ID", "รหัสผู้ใช้ของผู้รับ");
        m.put("Sender sends", "ผู้ส่งจ่าย");
        m.put("Receiver receives", "ผู้รับได้รับ");
        m.put("Confirm internal transfer", "ยืนยันการโอนภายใน");
        m.put("Edit transfer", "แก้ไขการโอน");

        m.put("No account matches that User ID.", "ไม่พบบัญชีที่ตรงกับรหัสผู้ใช้นั้น");
        m.put("You cannot transfer to your own User ID.", "คุณไม่สามารถโอนไปยังรหัสผู้ใช้ของตัวเองได้");
        m.put("Enter a transfer amount.", "กรอกจำนวนเงินที่ต้องการโอน");

        m.put("Not funded yet", "ยังไม่มีการเติมเงิน");
        m.put("No members have joined with your code yet.", "ยังไม่มีสมาชิกเข้าร่วมด้วยรหัสของคุณ");
        m.put("Share your invite code", "แชร์รหัสเชิญของคุณ");

        m.put("Create your account.", "สร้างบัญชีของคุณ");
        m.put("Welcome back.", "ยินดีต้อนรับกลับ");
        m.put("Password", "รหัสผ่าน");
        m.put("Confirm password", "ยืนยันรหัสผ่าน");
        m.put("Re-enter your password", "กรอกรหัสผ่านอีกครั้ง");
        m.put("At least 8 characters", "อย่างน้อย 8 ตัวอักษร");
        m.put("Enter your password", "กรอกรหัสผ่านของคุณ");
        m.put("Passwords do not match.", "รหัสผ่านไม่ตรงกัน");
        m.put("New password", "รหัสผ่านใหม่");
        m.put("Create account", "สร้างบัญชี");
        m.put("Sign in", "เข้าสู่ระบบ");
        m.put("Sign up", "สมัคร");
        m.put("Forgot password?", "ลืมรหัสผ่าน?");
        m.put("Full name (optional)", "ชื่อ-นามสกุล (ไม่บังคับ)");
        m.put("Your name", "ชื่อของคุณ");
        m.put("Referral code (optional)", "รหัสแนะนำ (ไม่บังคับ)");
        m.put("Invite code", "รหัสเชิญ");
        m.put("Show password", "แสดงรหัสผ่าน");
        m.put("Hide password", "ซ่อนรหัสผ่าน");

        // The whole sentence is one key, separate from the "Sign in" entry above. Putting the same
        // key twice would silently keep only the later value.
        m.put("Already have an account? Sign in", "มีบัญชีอยู่แล้ว? เข้าสู่ระบบ");

        m.put("Language", "ภาษา");
        m.put("Choose the language for your Yepbiz experience.", "เลือกภาษาสำหรับการใช้งาน Yepbiz ของคุณ");

        // The map is returned as is, not wrapped as read-only, so the caller may add or override
        // entries in its own copy.
        return m;
    }
}
