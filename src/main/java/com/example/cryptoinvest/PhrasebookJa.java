/*
 * Builds the Japanese UI string table: entries() creates a new HashMap on each call and fills it
 * with pairs whose key is the exact English text of the interface and whose value is its Japanese
 * text. The class holds no state and cannot be instantiated, so each caller gets its own mutable
 * map. The section comments only group entries for reading, because a HashMap does not keep
 * insertion order.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/**
 * Japanese (ja) phrasebook: maps English UI strings to their Japanese text.
 */
final class PhrasebookJa {

    /**
     * The private constructor blocks instances; the only entry point is the static entries()
     * method.
     */
    private PhrasebookJa() {}

    /**
     * Returns a freshly built map on every call, so each call repeats all the put work, and a
     * caller doing many lookups should keep the map it gets. Map.get on a key not listed here
     * returns null, including a key that differs only in case, spacing or punctuation.
     */
    static Map<String, String> entries() {
        Map<String, String> m = new HashMap<>();

        // ── Bottom navigation ──
        m.put("Home", "ホーム");
        m.put("Plans", "プラン");
        m.put("Cash", "残高");
        m.put("Referrals", "紹介");
        m.put("Profile", "プロフィール");
        m.put("Sign out", "サインアウト");

        // ── Generic actions ──
        m.put("Continue", "続ける");
        m.put("Cancel", "キャンセル");
        m.put("Done", "完了");
        m.put("Got it", "了解");
        m.put("Retry", "再試行");

        // ── KYC / verification ──
        m.put("One person.\nOne account.", "一人につき。\n一つのアカウント。");
        // Keys must match the English text character for character, including the newline inside
        // the key above and any trailing period; the Japanese value above keeps that newline, so
        // the text still breaks onto two lines.
        m.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "資金をご利用になる前に、電話番号・生年月日・顔認証をご確認ください。");
        m.put("confirm your details.", "内容をご確認ください。");
        m.put("Use a mobile number you control and enter your date of birth.",
                "ご本人の携帯番号を使用し、生年月日を入力してください。");
        m.put("Send verification code", "確認コードを送信");
        m.put("Resend code", "コードを再送信");
        m.put("Verify phone", "電話番号を確認");
        m.put("Use a different number", "別の番号を使用");
        m.put("enter your code.", "コードを入力してください。");
        m.put("Pick birth date", "生年月日を選択");

        // ── Investments tab ──
        m.put("No plans yet", "プランはまだありません");
        // The status keys are upper-case English, so only the exact upper-case text matches;
        // Japanese has no letter case, so the values are plain words.
        m.put("ACTIVE", "有効");
        m.put("INACTIVE", "無効");
        // "COMPLETED" has the same value as "Done"; different keys may share a value, but a
        // repeated key would silently replace the earlier entry.
        m.put("COMPLETED", "完了");
        m.put("IN REVIEW", "審査中");
        m.put("AWAITING PAYMENT", "支払い待ち");
        m.put("Submitted", "拠出額");
        m.put("First month", "初月");
        m.put("Activated", "開始日");
        m.put("Expires", "満了日");
        m.put("Term", "期間");
        // The duration is a fixed literal, so only the exact text "6 months" matches; any other
        // term length would need its own key.
        m.put("6 months", "6か月");
        m.put("Profit rate", "利益率");
        m.put("Referral bonus", "紹介ボーナス");

        // ── Plan detail / wizard ──
        m.put("Plan type", "プランの種類");
        m.put("Status", "ステータス");
        m.put("Investment amount (USD)", "投資額（USD）");
        m.put("An investment amount is required.", "投資額の入力が必要です。");
        m.put("Projected 6-month profit", "6か月の想定利益");
        m.put("Choose a different plan", "別のプランを選ぶ");
        m.put("Activates once payment is confirmed", "支払いの確認後に開始されます");

        // ── Cash tab ──
        m.put("Available balance", "利用可能残高");
        m.put("Add plan credit", "プラン残高を追加");
        m.put("Transaction history", "取引履歴");

        // ── Send money sheet ──
        m.put("Review transfer", "送金内容の確認");
        m.put("Check the recipient's name before confirming. Transfers are final.",
                "確定する前に受取人の名前をご確認ください。送金は取り消せません。");
        m.put("Recipient", "受取人");
        m.put("Email", "メールアドレス");
        m.put("Recipient User ID", "受取人のユーザーID");
        m.put("Sender sends", "送金者の支払い額");
        m.put("Receiver receives", "受取人の受取額");
        m.put("Confirm internal transfer", "内部送金を確定");
        m.put("Edit transfer", "送金を編集");
        m.put("No account matches that User ID.", "そのユーザーIDに一致するアカウントはありません。");
        m.put("You cannot transfer to your own User ID.", "ご自身のユーザーIDには送金できません。");
        m.put("Enter a transfer amount.", "送金額を入力してください。");

        // ── Referrals tab ──
        m.put("Not funded yet", "未入金");
        m.put("No members have joined with your code yet.", "まだあなたのコードで参加した方はいません。");
        m.put("Share your invite code", "招待コードを共有");

        // ── Auth screen ──
        m.put("Create your account.", "アカウントを作成してください。");
        m.put("Welcome back.", "おかえりなさい。");
        m.put("Password", "パスワード");
        m.put("Confirm password", "パスワードの確認");
        m.put("Re-enter your password", "パスワードをもう一度入力");
        m.put("At least 8 characters", "8文字以上");
        m.put("Enter your password", "パスワードを入力");
        m.put("Passwords do not match.", "パスワードが一致しません。");
        m.put("New password", "新しいパスワード");
        m.put("Create account", "アカウントを作成");
        m.put("Sign in", "サインイン");
        m.put("Sign up", "新規登録");
        m.put("Forgot password?", "パスワードをお忘れですか？");
        m.put("Full name (optional)", "氏名（任意）");
        m.put("Your name", "お名前");
        m.put("Referral code (optional)", "紹介コード（任意）");
        m.put("Invite code", "招待コード");
        m.put("Show password", "パスワードを表示");
        m.put("Hide password", "パスワードを非表示");
        m.put("Already have an account? Sign in", "すでにアカウントをお持ちですか？サインイン");

        // ── Language screen ──
        m.put("Language", "言語");
        m.put("Choose the language for your Yepbiz experience.",
                "Yepbiz で使用する言語を選択してください。");

        return m;
    }
}
