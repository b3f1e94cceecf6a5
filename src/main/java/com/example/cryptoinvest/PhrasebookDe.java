/*
 * Builds a German lookup table from exact English interface text to its translation through the
 * static entries method, using the same set of English keys as the Arabic table in this package.
 * Every call creates and fills a new HashMap, so callers share no state and each result can be
 * changed independently. A string is found only when passed exactly as the English key, matching
 * case, punctuation and line breaks, so a key edited here must be edited identically in the Arabic
 * table and wherever the text is looked up.
 */
package com.example.cryptoinvest;

/** German translations keyed by the English text. */
final class PhrasebookDe {
    /**
     * No instances are possible; the class exists only to serve its static entries method.
     */
    private PhrasebookDe() {}

    /**
     * The map is rebuilt on each call, so a caller that needs it repeatedly should keep the
     * result; text without an entry yields null from Map.get and the caller must choose a
     * fallback.
     */
    static java.util.Map<String, String> entries() {
        java.util.Map<String, String> m = new java.util.HashMap<>();

        // --- Shared primitives ---
        m.put("Home", "Start");
        m.put("Plans", "Pläne");
        m.put("Cash", "Guthaben");
        m.put("Referrals", "Empfehlungen");
        m.put("Profile", "Profil");
        m.put("Sign out", "Abmelden");
        m.put("Continue", "Weiter");
        m.put("Cancel", "Abbrechen");
        m.put("Done", "Fertig");
        m.put("Got it", "Verstanden");
        m.put("Retry", "Erneut versuchen");

        // --- Phone OTP screen ---
        m.put("One person.\nOne account.", "Eine Person.\nEin Konto.");
        m.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "Bestätigen Sie Ihre Telefonnummer, Ihr Geburtsdatum und einen Gesichtsscan, bevor Sie auf die Finanzierung zugreifen.");
        // This key is lowercase and ends in a period, so it differs from any capitalised variant;
        // the German value begins with a capital letter.
        m.put("confirm your details.", "Bestätigen Sie Ihre Angaben.");
        m.put("Use a mobile number you control and enter your date of birth.",
                "Verwenden Sie eine Mobilnummer, die Ihnen gehört, und geben Sie Ihr Geburtsdatum ein.");
        m.put("Send verification code", "Bestätigungscode senden");
        m.put("Resend code", "Code erneut senden");
        m.put("Verify phone", "Telefon bestätigen");
        m.put("Use a different number", "Andere Nummer verwenden");
        m.put("enter your code.", "Geben Sie Ihren Code ein.");
        m.put("Pick birth date", "Geburtsdatum wählen");

        // --- Plan status ---
        m.put("No plans yet", "Noch keine Pläne");
        // Statuses stay upper-case in German too, and the keys use spaces, as in "IN REVIEW",
        // rather than underscores.
        m.put("ACTIVE", "AKTIV");
        m.put("INACTIVE", "INAKTIV");
        m.put("COMPLETED", "ABGESCHLOSSEN");
        m.put("IN REVIEW", "IN PRÜFUNG");
        m.put("AWAITING PAYMENT", "ZAHLUNG AUSSTEHEND");

        // --- Plan details ---
        m.put("Submitted", "Eingezahlt");
        m.put("First month", "Erster Monat");
        m.put("Activated", "Aktiviert");
        m.put("Expires", "Läuft ab");
        m.put("Term", "Laufzeit");
        m.put("6 months", "6 Monate");
        m.put("Profit rate", "Gewinnsatz");
        m.put("Referral bonus", "Empfehlungsbonus");
        m.put("Plan type", "Plantyp");
        // The value equals the key, yet the entry is still needed so a lookup returns the word
        // instead of null.
        m.put("Status", "Status");

        // --- Plan Purchase ---
        m.put("Investment amount (USD)", "Anlagebetrag (USD)");
        m.put("An investment amount is required.", "Ein Anlagebetrag ist erforderlich.");
        m.put("Projected 6-month profit", "Erwarteter Gewinn nach 6 Monaten");
        m.put("Choose a different plan", "Anderen Plan wählen");
        m.put("Activates once payment is confirmed", "Wird nach Zahlungsbestätigung aktiviert");

        // --- Cash ---
        m.put("Available balance", "Verfügbares Guthaben");
        m.put("Add plan credit", "Planguthaben aufladen");
        m.put("Transaction history", "Transaktionsverlauf");
        m.put("Review transfer", "Überweisung prüfen");
        m.put("Check the recipient's name before confirming. Transfers are final.",
                "Prüfen Sie den Namen des Empfängers vor der Bestätigung. Überweisungen sind endgültig.");
        m.put("Recipient", "Empfänger");
        m.put("Email", "E-Mail");
        m.put("Recipient User ID", "Benutzer-ID des Empfängers");
        m.put("Sender sends", "Sender sendet");
        m.put("Receiver receives", "Empfänger erhält");
        m.put("Confirm internal transfer", "Interne Überweisung bestätigen");
        m.put("Edit transfer", "Überweisung bearbeiten");
        m.put("No account matches that User ID.", "Kein Konto stimmt mit dieser Benutzer-ID überein.");
        m.put("You cannot transfer to your own User ID.", "Sie können nicht an Ihre eigene Benutzer-ID überweisen.");
        m.put("Enter a transfer amount.", "Geben Sie einen Überweisungsbetrag ein.");

        // --- Referrals ---
        m.put("Not funded yet", "Noch nicht finanziert");
        m.put("No members have joined with your code yet.", "Bisher ist niemand mit Ihrem Code beigetreten.");
        m.put("Share your invite code", "Einladungscode teilen");

        // --- Auth screen ---
        m.put("Create your account.", "Erstellen Sie Ihr Konto.");
        m.put("Welcome back.", "Willkommen zurück.");
        m.put("Password", "Passwort");
        m.put("Confirm password", "Passwort bestätigen");
        m.put("Re-enter your password", "Passwort erneut eingeben");
        m.put("At least 8 characters", "Mindestens 8 Zeichen");
        m.put("Enter your password", "Geben Sie Ihr Passwort ein");
        m.put("Passwords do not match.", "Die Passwörter stimmen nicht überein.");
        m.put("New password", "Neues Passwort");
        m.put("Create account", "Konto erstellen");
        // "Sign in", "Sign up" and "Create account" each get a distinct German phrase, unlike the
        // Arabic table, where "Sign up" and "Create account" share one value.
        m.put("Sign in", "Anmelden");
        m.put("Sign up", "Registrieren");
        m.put("Forgot password?", "Passwort vergessen?");
        m.put("Full name (optional)", "Vollständiger Name (optional)");
        m.put("Your name", "Ihr Name");
        m.put("Referral code (optional)", "Empfehlungscode (optional)");
        m.put("Invite code", "Einladungscode");
        m.put("Show password", "Passwort anzeigen");
        m.put("Hide password", "Passwort ausblenden");
        m.put("Already have an account? Sign in", "Sie haben bereits ein Konto? Anmelden");

        // --- Language picker ---
        m.put("Language", "Sprache");
        // The product name is kept unchanged and joined to the German noun with a hyphen.
        m.put("Choose the language for your Yepbiz experience.", "Wählen Sie die Sprache für Ihr Yepbiz-Erlebnis.");

        // Returned without a read-only wrapper; changes by one caller cannot reach later calls,
        // which build their own map.
        return m;
    }
}
