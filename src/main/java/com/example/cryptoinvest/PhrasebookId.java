/*
 * Builds the Indonesian translation table, mapping the same English interface strings to
 * Indonesian text. Each call to the static method creates and fills a new HashMap, so the returned
 * map is independent of any earlier call. Keys are the English text exactly as written, and
 * entries are grouped by area: navigation, identity checks, plans, cash transfers, referrals,
 * sign-in and language.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/** Indonesian phrasebook. */
final class PhrasebookId {
    /**
     * The private constructor keeps the class a holder for the static method only.
     */
    private PhrasebookId() {}

    /**
     * Lookups use exact String equality, so a key must match the English text character for
     * character, including case, apostrophes and final full stops.
     */
    static Map<String, String> entries() {
        // A HashMap does not keep insertion order. A repeated key would keep only the value from
        // its last put.
        Map<String, String> map = new HashMap<>();

        map.put("Home", "Beranda");
        map.put("Plans", "Paket");
        map.put("Cash", "Saldo");
        map.put("Referrals", "Referral");
        map.put("Profile", "Profil");
        map.put("Sign out", "Keluar");
        map.put("Continue", "Lanjutkan");
        map.put("Cancel", "Batal");
        map.put("Done", "Selesai");
        map.put("Got it", "Mengerti");
        map.put("Retry", "Coba lagi");

        // The embedded newline is part of the key, and the Indonesian value puts its line break
        // between the same two sentences.
        map.put("One person.\nOne account.", "Satu orang.\nSatu akun.");
        map.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "Verifikasi nomor telepon, tanggal lahir, dan pemindaian wajah Anda sebelum mengakses pendanaan.");
        // This lower-case key, like "enter your code.", only matches text written in lower case.
        map.put("confirm your details.", "konfirmasi data Anda.");
        map.put("Use a mobile number you control and enter your date of birth.",
                "Gunakan nomor ponsel milik Anda sendiri dan masukkan tanggal lahir Anda.");
        map.put("Send verification code", "Kirim kode verifikasi");
        map.put("Resend code", "Kirim ulang kode");
        map.put("Verify phone", "Verifikasi telepon");
        map.put("Use a different number", "Gunakan nomor lain");
        map.put("enter your code.", "masukkan kode Anda.");
        map.put("Pick birth date", "Pilih tanggal lahir");

        map.put("No plans yet", "Belum ada paket");
        // Status keys are upper case, and their values stay in upper case too, for example
        // "ACTIVE" becomes "AKTIF".
        map.put("ACTIVE", "AKTIF");
        map.put("INACTIVE", "TIDAK AKTIF");
        map.put("COMPLETED", "SELESAI");
        map.put("IN REVIEW", "DALAM PENINJAUAN");
        map.put("AWAITING PAYMENT", "MENUNGGU PEMBAYARAN");
        map.put("Submitted", "Disetorkan");
        map.put("First month", "Bulan pertama");
        map.put("Activated", "Diaktifkan");
        map.put("Expires", "Berakhir");
        map.put("Term", "Jangka waktu");
        // Only the literal "6 months" has an entry; the number is part of both the key and the
        // value.
        map.put("6 months", "6 bulan");
        map.put("Profit rate", "Tingkat keuntungan");
        map.put("Referral bonus", "Bonus referral");
        map.put("Plan type", "Jenis paket");
        // Some values are identical to their keys, such as "Status" here and "Email" below. They
        // are still mapped explicitly, like every other entry.
        map.put("Status", "Status");
        // The currency code USD is left untranslated in the value.
        map.put("Investment amount (USD)", "Jumlah investasi (USD)");
        map.put("An investment amount is required.", "Jumlah investasi wajib diisi.");
        map.put("Projected 6-month profit", "Perkiraan keuntungan 6 bulan");
        map.put("Choose a different plan", "Pilih paket lain");
        map.put("Activates once payment is confirmed", "Aktif setelah pembayaran dikonfirmasi");

        map.put("Available balance", "Saldo tersedia");
        map.put("Add plan credit", "Tambah saldo paket");
        map.put("Transaction history", "Riwayat transaksi");
        map.put("Review transfer", "Tinjau transfer");
        map.put("Check the recipient's name before confirming. Transfers are final.",
                "Periksa nama penerima sebelum mengonfirmasi. Transfer bersifat final.");
        map.put("Recipient", "Penerima");
        map.put("Email", "Email");
        map.put("Recipient User ID", "ID Pengguna penerima");
        map.put("Sender sends", "Pengirim mengirim");
        map.put("Receiver receives", "Penerima menerima");
        map.put("Confirm internal transfer", "Konfirmasi transfer internal");
        map.put("Edit transfer", "Ubah transfer");
        map.put("No account matches that User ID.", "Tidak ada akun yang cocok dengan ID Pengguna tersebut.");
        map.put("You cannot transfer to your own User ID.", "Anda tidak dapat mentransfer ke ID Pengguna Anda sendiri.");
        map.put("Enter a transfer amount.", "Masukkan jumlah transfer.");

        map.put("Not funded yet", "Belum didanai");
        map.put("No members have joined with your code yet.", "Belum ada anggota yang bergabung dengan kode Anda.");
        map.put("Share your invite code", "Bagikan kode undangan Anda");

        map.put("Create your account.", "Buat akun Anda.");
        map.put("Welcome back.", "Selamat datang kembali.");
        map.put("Password", "Kata sandi");
        map.put("Confirm password", "Konfirmasi kata sandi");
        map.put("Re-enter your password", "Masukkan ulang kata sandi Anda");
        // The figure 8 is plain text in both the key and the value, so changing it requires
        // editing both.
        map.put("At least 8 characters", "Minimal 8 karakter");
        map.put("Enter your password", "Masukkan kata sandi Anda");
        map.put("Passwords do not match.", "Kata sandi tidak cocok.");
        map.put("New password", "Kata sandi baru");
        map.put("Create account", "Buat akun");
        map.put("Sign in", "Masuk");
        map.put("Sign up", "Daftar");
        map.put("Forgot password?", "Lupa kata sandi?");
        map.put("Full name (optional)", "Nama lengkap (opsional)");
        map.put("Your name", "Nama Anda");
        map.put("Referral code (optional)", "Kode referral (opsional)");
        map.put("Invite code", "Kode undangan");
        map.put("Show password", "Tampilkan kata sandi");
        map.put("Hide password", "Sembunyikan kata sandi");
        map.put("Already have an account? Sign in", "Sudah punya akun? Masuk");

        map.put("Language", "Bahasa");
        // The product name stays unchanged inside the Indonesian sentence.
        map.put("Choose the language for your Yepbiz experience.",
                "Pilih bahasa untuk pengalaman Yepbiz Anda.");

        // The map is returned as built and is not wrapped as unmodifiable.
        return map;
    }
}
