/*
 * Builds the Dutch UI string table in the same way: entries() returns a new HashMap from exact
 * English interface text to Dutch text. The keys match the Japanese phrasebook section by section,
 * so both languages cover the same set of strings. The class has no state and no instances, and
 * each call hands the caller an independent map.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

final class PhrasebookNl {

    /**
     * The private constructor blocks instances; the table is reachable only through the static
     * method.
     */
    private PhrasebookNl() {}

    /**
     * Each call allocates and fills a new map, so the work is repeated per call and callers should
     * hold on to the result. A lookup with any English text not listed, or listed with different
     * case or punctuation, gets null from Map.get.
     */
    static Map<String, String> entries() {
        Map<String, String> m = new HashMap<>();

        // ── Bottom navigation ──
        m.put("Home", "Start");
        m.put("Plans", "Plannen");
        m.put("Cash", "Saldo");
        m.put("Referrals", "Verwijzingen");
        m.put("Profile", "Profiel");
        m.put("Sign out", "Afmelden");

        // ── Generic actions ──
        m.put("Continue", "Doorgaan");
        m.put("Cancel", "Annuleren");
        m.put("Done", "Klaar");
        m.put("Got it", "Begrepen");
        m.put("Retry", "Opnieuw proberen");

        // ── KYC / verification ──
        m.put("One person.\nOne account.", "Eén persoon.\nEén account.");
        // A long sentence is one key, so the whole sentence must match exactly; the Dutch value
        // for the two-line key above keeps its newline in the same place.
        m.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "Verifieer je telefoon, geboortedatum en een gezichtsscan voordat je toegang krijgt tot financiering.");
        m.put("confirm your details.", "bevestig je gegevens.");
        m.put("Use a mobile number you control and enter your date of birth.",
                "Gebruik een mobiel nummer dat van jou is en voer je geboortedatum in.");
        m.put("Send verification code", "Verificatiecode verzenden");
        m.put("Resend code", "Code opnieuw verzenden");
        m.put("Verify phone", "Telefoon verifiëren");
        m.put("Use a different number", "Ander nummer gebruiken");
        m.put("enter your code.", "voer je code in.");
        m.put("Pick birth date", "Geboortedatum kiezen");

        // ── Investments tab ──
        m.put("No plans yet", "Nog geen plannen");
        // The Dutch status values stay upper-case to match the upper-case keys, so the labels keep
        // the look of the English source.
        m.put("ACTIVE", "ACTIEF");
        m.put("INACTIVE", "INACTIEF");
        m.put("COMPLETED", "VOLTOOID");
        m.put("IN REVIEW", "IN BEOORDELING");
        m.put("AWAITING PAYMENT", "WACHT OP BETALING");
        m.put("Submitted", "Ingelegd");
        m.put("First month", "Eerste maand");
        m.put("Activated", "Geactiveerd");
        m.put("Expires", "Verloopt");
        m.put("Term", "Looptijd");
        m.put("6 months", "6 maanden");
        m.put("Profit rate", "Winstpercentage");
        m.put("Referral bonus", "Verwijzingsbonus");

        // ── Plan detail / wizard ──
        m.put("Plan type", "Plantype");
        // Key and value are the same word, but the entry is still needed, because without it a
        // lookup for "Status" would return null instead of text.
        m.put("Status", "Status");
        m.put("Investment amount (USD)", "Investeringsbedrag (USD)");
        m.put("An investment amount is required.", "Een investeringsbedrag is vereist.");
        m.put("Projected 6-month profit", "Verwachte winst na 6 maanden");
        m.put("Choose a different plan", "Kies een ander plan");
        m.put("Activates once payment is confirmed", "Wordt geactiveerd zodra de betaling is bevestigd");

        // ── Cash tab ──
        m.put("Available balance", "Beschikbaar saldo");
        m.put("Add plan credit", "Plantegoed toevoegen");
        m.put("Transaction history", "Transactiegeschiedenis");

        // ── Send money sheet ──
        m.put("Review transfer", "Overboeking controleren");
        m.put("Check the recipient's name before confirming. Transfers are final.",
                "Controleer de naam van de ontvanger voordat je bevestigt. Overboekingen zijn definitief.");
        m.put("Recipient", "Ontvanger");
        // Keys are whole English labels and are not split into words, so "Email" here and
        // "Recipient User ID" below are separate lookups with separately written values.
        m.put("Email", "E-mail");
        m.put("Recipient User ID", "Gebruikers-ID van ontvanger");
        m.put("Sender sends", "Verzender stuurt");
        m.put("Receiver receives", "Ontvanger ontvangt");
        m.put("Confirm internal transfer", "Interne overboeking bevestigen");
        m.put("Edit transfer", "Overboeking bewerken");
        m.put("No account matches that User ID.", "Geen account komt overeen met die gebruikers-ID.");
        m.put("You cannot transfer to your own User ID.", "Je kunt niet overboeken naar je eigen gebruikers-ID.");
        m.put("Enter a transfer amount.", "Voer een overboekingsbedrag in.");

        // ── Referrals tab ──
        m.put("Not funded yet", "Nog niet gefinancierd");
        m.put("No members have joined with your code yet.", "Nog niemand heeft zich met jouw code aangemeld.");
        m.put("Share your invite code", "Deel je uitnodigingscode");

        // ── Auth screen ──
        m.put("Create your account.", "Maak je account aan.");
        m.put("Welcome back.", "Welkom terug.");
        m.put("Password", "Wachtwoord");
        m.put("Confirm password", "Wachtwoord bevestigen");
        m.put("Re-enter your password", "Voer je wachtwoord opnieuw in");
        m.put("At least 8 characters", "Minimaal 8 tekens");
        m.put("Enter your password", "Voer je wachtwoord in");
        m.put("Passwords do not match.", "Wachtwoorden komen niet overeen.");
        m.put("New password", "Nieuw wachtwoord");
        m.put("Create account", "Account aanmaken");
        m.put("Sign in", "Inloggen");
        m.put("Sign up", "Registreren");
        m.put("Forgot password?", "Wachtwoord vergeten?");
        m.put("Full name (optional)", "Volledige naam (optioneel)");
        m.put("Your name", "Je naam");
        m.put("Referral code (optional)", "Verwijzingscode (optioneel)");
        m.put("Invite code", "Uitnodigingscode");
        m.put("Show password", "Wachtwoord tonen");
        m.put("Hide password", "Wachtwoord verbergen");
        // This value uses "Log in" where the bare "Sign in" key above maps to "Inloggen". Each key
        // is translated as a whole phrase and not built from smaller entries, so changing one
        // phrase does not change the other.
        m.put("Already have an account? Sign in", "Heb je al een account? Log in");

        // ── Language screen ──
        m.put("Language", "Taal");
        m.put("Choose the language for your Yepbiz experience.", "Kies de taal voor je Yepbiz-ervaring.");

        // The caller gets the map itself, and any changes it makes stay in its own map, because
        // the next call builds a new one.
        return m;
    }
}
