/*
 * Builds a lookup table from English interface strings to Greek text, covering navigation,
 * onboarding, plans, cash transfers, referrals, sign-in and language choice. The class has no
 * state and cannot be instantiated, so its single static method is the only entry point. Each call
 * fills a fresh map from literal pairs and returns it, with no required order of calls.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared final with a private constructor, so it serves only as a holder for the static entries
 * method.
 */
final class PhrasebookEl {
    private PhrasebookEl() {}

    /**
     * Returns a new HashMap on every call, so a caller that changes the result does not affect
     * later calls. Keys are compared by exact String equality, so case, punctuation, spacing and
     * line breaks must match the source text character for character.
     */
    static Map<String, String> entries() {
        // A HashMap keeps no insertion order, so the grouping comments below exist only for
        // readers, and iterating the result will not follow them.
        Map<String, String> m = new HashMap<>();

        // Common UI strings
        m.put("Home", "Αρχική");
        m.put("Plans", "Προγράμματα");
        m.put("Cash", "Μετρητά");
        m.put("Referrals", "Παραπομπές");
        m.put("Profile", "Προφίλ");
        m.put("Sign out", "Αποσύνδεση");
        m.put("Continue", "Συνέχεια");
        m.put("Cancel", "Ακύρωση");
        m.put("Done", "Έγινε");
        m.put("Got it", "Κατάλαβα");
        m.put("Retry", "Δοκιμή ξανά");

        // Identity / onboarding
        m.put("One person.\nOne account.", "Ένα άτομο.\nΈνας λογαριασμός.");
        m.put(
                "Verify your phone, date of birth, and a face scan before accessing funding.",
                "Επαληθεύστε το τηλέφωνο, την ημερομηνία γέννησης και μια σάρωση προσώπου πριν αποκτήσετε πρόσβαση στη χρηματοδότηση.");
        // This key and the one for entering the code start in lower case and end with a period, so
        // they match only those exact fragments, not a capitalised form.
        m.put("confirm your details.", "επιβεβαιώστε τα στοιχεία σας.");
        m.put(
                "Use a mobile number you control and enter your date of birth.",
                "Χρησιμοποιήστε έναν αριθμό κινητού που σας ανήκει και εισαγάγετε την ημερομηνία γέννησής σας.");
        m.put("Send verification code", "Αποστολή κωδικού επαλήθευσης");
        m.put("Resend code", "Επαναποστολή κωδικού");
        m.put("Verify phone", "Επαλήθευση τηλεφώνου");
        m.put("Use a different number", "Χρήση άλλου αριθμού");
        m.put("enter your code.", "εισαγάγετε τον κωδικό σας.");
        m.put("Pick birth date", "Επιλογή ημερομηνίας γέννησης");

        // Plans screen
        m.put("No plans yet", "Δεν υπάρχουν προγράμματα ακόμη");
        // Status labels are stored in upper case as separate keys, so "ACTIVE" and a mixed-case
        // "Active" would not resolve to the same entry.
        m.put("ACTIVE", "ΕΝΕΡΓΟ");
        m.put("INACTIVE", "ΑΝΕΝΕΡΓΟ");
        m.put("COMPLETED", "ΟΛΟΚΛΗΡΩΜΕΝΟ");
        m.put("IN REVIEW", "ΥΠΟ ΕΞΕΤΑΣΗ");
        m.put("AWAITING PAYMENT", "ΑΝΑΜΟΝΗ ΠΛΗΡΩΜΗΣ");
        m.put("Submitted", "Καταβλήθηκε");
        m.put("First month", "Πρώτος μήνας");
        m.put("Activated", "Ενεργοποιήθηκε");
        m.put("Expires", "Λήγει");
        m.put("Term", "Διάρκεια");
        // The number is part of the literal, so a term other than six months needs its own entry.
        m.put("6 months", "6 μήνες");
        m.put("Profit rate", "Ποσοστό κέρδους");
        m.put("Referral bonus", "Μπόνους παραπομπής");
        m.put("Plan type", "Τύπος προγράμματος");
        m.put("Status", "Κατάσταση");
        m.put("Investment amount (USD)", "Ποσό επένδυσης (USD)");
        m.put("An investment amount is required.", "Απαιτείται ποσό επένδυσης.");
        m.put("Projected 6-month profit", "Προβλεπόμενο κέρδος 6 μηνών");
        m.put("Choose a different plan", "Επιλέξτε άλλο πρόγραμμα");
        m.put(
                "Activates once payment is confirmed",
                "Ενεργοποιείται μόλις επιβεβαιωθεί η πληρωμή");

        // Cash screen
        m.put("Available balance", "Διαθέσιμο υπόλοιπο");
        m.put("Add plan credit", "Προσθήκη πίστωσης προγράμματος");
        m.put("Transaction history", "Ιστορικό συναλλαγών");
        m.put("Review transfer", "Έλεγχος μεταφοράς");
        m.put(
                "Check the recipient's name before confirming. Transfers are final.",
                "Ελέγξτε το όνομα του παραλήπτη πριν επιβεβαιώσετε. Οι μεταφορές είναι οριστικές.");
        m.put("Recipient", "Παραλήπτης");
        // Mapping a key to itself gives an entry that returns the English word unchanged.
        m.put("Email", "Email");
        m.put("Recipient User ID", "Αναγνωριστικό χρήστη παραλήπτη");
        m.put("Sender sends", "Ο αποστολέας στέλνει");
        m.put("Receiver receives", "Ο παραλήπτης λαμβάνει");
        m.put("Confirm internal transfer", "Επιβεβαίωση εσωτερικής μεταφοράς");
        m.put("Edit transfer", "Επεξεργασία μεταφοράς");
        m.put("No account matches that User ID.", "Κανένας λογαριασμός δεν αντιστοιχεί σε αυτό το αναγνωριστικό.");
        m.put("You cannot transfer to your own User ID.", "Δεν μπορείτε να μεταφέρετε στο δικό σας αναγνωριστικό.");
        m.put("Enter a transfer amount.", "Εισαγάγετε ποσό μεταφοράς.");

        // Referrals screen
        m.put("Not funded yet", "Δεν έχει χρηματοδοτηθεί ακόμη");
        m.put(
                "No members have joined with your code yet.",
                "Κανείς δεν έχει εγγραφεί με τον κωδικό σας ακόμη.");
        m.put("Share your invite code", "Μοιραστείτε τον κωδικό πρόσκλησης");

        // Sign-in / sign-up
        m.put("Create your account.", "Δημιουργήστε τον λογαριασμό σας.");
        m.put("Welcome back.", "Καλώς ορίσατε ξανά.");
        m.put("Password", "Κωδικός πρόσβασης");
        m.put("Confirm password", "Επιβεβαίωση κωδικού");
        m.put("Re-enter your password", "Εισαγάγετε ξανά τον κωδικό σας");
        // The minimum length appears only as text here; changing a length rule elsewhere does not
        // update this key or its value.
        m.put("At least 8 characters", "Τουλάχιστον 8 χαρακτήρες");
        m.put("Enter your password", "Εισαγάγετε τον κωδικό σας");
        m.put("Passwords do not match.", "Οι κωδικοί δεν ταιριάζουν.");
        m.put("New password", "Νέος κωδικός πρόσβασης");
        m.put("Create account", "Δημιουργία λογαριασμού");
        m.put("Sign in", "Σύνδεση");
        m.put("Sign up", "Εγγραφή");
        m.put("Forgot password?", "Ξεχάσατε τον κωδικό;");
        m.put("Full name (optional)", "Πλήρες όνομα (προαιρετικό)");
        m.put("Your name", "Το όνομά σας");
        m.put("Referral code (optional)", "Κωδικός παραπομπής (προαιρετικό)");
        m.put("Invite code", "Κωδικός πρόσκλησης");
        m.put("Show password", "Εμφάνιση κωδικού");
        m.put("Hide password", "Απόκρυψη κωδικού");
        m.put(
                "Already have an account? Sign in",
                "Έχετε ήδη λογαριασμό; Συνδεθείτε");

        // Language selection
        m.put("Language", "Γλώσσα");
        // Putting a key that already exists would silently replace the earlier value, so each
        // English string must appear only once in this method.
        m.put(
                "Choose the language for your Yepbiz experience.",
                "Επιλέξτε τη γλώσσα για την εμπειρία σας στο Yepbiz.")    ;
        // The map is returned as a plain mutable HashMap, with no wrapper that blocks later
        // changes.
        return m;
    }
}
