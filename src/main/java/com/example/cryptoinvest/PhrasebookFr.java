/*
 * Supplies the French text for the app's English interface strings as a map keyed by the exact
 * English source text. With a private constructor and no instances, the static entries() method is
 * the only way to obtain the table. Each call builds a new HashMap that the caller may change
 * freely without affecting the next call. The grouping comments only organise the source; the map
 * does not keep that order.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/** French counterparts for the English source strings. */
final class PhrasebookFr {
    private PhrasebookFr() {}

    /**
     * Lookups succeed only on an exact String.equals match of the English key, so case,
     * punctuation and whitespace matter. For example, get("Retry") returns "Réessayer", while
     * get("Retry ") with a trailing space returns null.
     */
    static Map<String, String> entries() {
        Map<String, String> map = new HashMap<>();

        // --- common ---
        map.put("Home", "Accueil");
        // The value equals the key, yet the entry still makes get return a non-null string instead
        // of the null a missing key gives.
        map.put("Plans", "Plans");
        map.put("Cash", "Espèces");
        map.put("Referrals", "Parrainages");
        map.put("Profile", "Profil");
        map.put("Sign out", "Se déconnecter");
        map.put("Continue", "Continuer");
        map.put("Cancel", "Annuler");
        map.put("Done", "Terminé");
        map.put("Got it", "Compris");
        map.put("Retry", "Réessayer");

        // --- KYC ---
        map.put("One person.\nOne account.", "Une personne.\nUn compte.");
        map.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "Vérifiez votre téléphone, votre date de naissance et un scan facial avant d'accéder au financement.");
        map.put("confirm your details.", "confirmez vos informations.");
        map.put("Use a mobile number you control and enter your date of birth.",
                "Utilisez un numéro de mobile qui vous appartient et saisissez votre date de naissance.");
        map.put("Send verification code", "Envoyer le code de vérification");
        map.put("Resend code", "Renvoyer le code");
        map.put("Verify phone", "Vérifier le téléphone");
        map.put("Use a different number", "Utiliser un autre numéro");
        // This lowercase fragment with a final period matches only in exactly this form. "Enter
        // your code." would need a separate entry.
        map.put("enter your code.", "saisissez votre code.");
        map.put("Pick birth date", "Choisir la date de naissance");

        // --- Plans ---
        map.put("No plans yet", "Aucun plan pour l'instant");
        map.put("ACTIVE", "ACTIF");
        map.put("INACTIVE", "INACTIF");
        map.put("COMPLETED", "TERMINÉ");
        map.put("IN REVIEW", "EN EXAMEN");
        map.put("AWAITING PAYMENT", "PAIEMENT EN ATTENTE");
        map.put("Submitted", "Soumis");
        map.put("First month", "Premier mois");
        map.put("Activated", "Activé");
        map.put("Expires", "Expire");
        map.put("Term", "Durée");
        // The digit is part of the key text, so only "6 months" is covered. Other terms would each
        // need their own key.
        map.put("6 months", "6 mois");
        map.put("Profit rate", "Taux de profit");
        map.put("Referral bonus", "Prime de parrainage");

        // --- Cash / subscribe ---
        map.put("Plan type", "Type de plan");
        map.put("Status", "Statut");
        map.put("Investment amount (USD)", "Montant investi (USD)");
        map.put("An investment amount is required.", "Un montant d'investissement est requis.");
        map.put("Projected 6-month profit", "Profit prévu sur 6 mois");
        map.put("Choose a different plan", "Choisir un autre plan");
        map.put("Activates once payment is confirmed", "S'active dès la confirmation du paiement");
        map.put("Available balance", "Solde disponible");
        map.put("Add plan credit", "Ajouter du crédit au plan");
        map.put("Transaction history", "Historique des transactions");

        // --- Transfer dialogs ---
        map.put("Review transfer", "Vérifier le transfert");
        map.put("Check the recipient's name before confirming. Transfers are final.",
                "Vérifiez le nom du destinataire avant de confirmer. Les transferts sont définitifs.");
        map.put("Recipient", "Destinataire");
        map.put("Email", "E-mail");
        map.put("Recipient User ID", "Identifiant du destinataire");
        map.put("Sender sends", "L'expéditeur envoie");
        map.put("Receiver receives", "Le destinataire reçoit");
        map.put("Confirm internal transfer", "Confirmer le transfert interne");
        map.put("Edit transfer", "Modifier le transfert");

        // --- Transfer errors ---
        map.put("No account matches that User ID.", "Aucun compte ne correspond à cet identifiant.");
        map.put("You cannot transfer to your own User ID.", "Vous ne pouvez pas transférer vers votre propre identifiant.");
        map.put("Enter a transfer amount.", "Saisissez un montant de transfert.");

        // --- Referrals ---
        map.put("Not funded yet", "Pas encore financé");
        map.put("No members have joined with your code yet.", "Personne n'a encore rejoint avec votre code.");
        map.put("Share your invite code", "Partagez votre code d'invitation");

        // --- Auth ---
        map.put("Create your account.", "Créez votre compte.");
        map.put("Welcome back.", "Bon retour.");
        map.put("Password", "Mot de passe");
        map.put("Confirm password", "Confirmer le mot de passe");
        map.put("Re-enter your password", "Saisissez à nouveau votre mot de passe");
        map.put("At least 8 characters", "Au moins 8 caractères");
        map.put("Enter your password", "Saisissez votre mot de passe");
        map.put("Passwords do not match.", "Les mots de passe ne correspondent pas.");
        map.put("New password", "Nouveau mot de passe");
        map.put("Create account", "Créer un compte");
        map.put("Sign in", "Se connecter");
        map.put("Sign up", "S'inscrire");
        // The value puts a space before the question mark while the key has none. Only the key has
        // to match the English text, so spacing inside values never affects lookup.
        map.put("Forgot password?", "Mot de passe oublié ?");
        map.put("Full name (optional)", "Nom complet (facultatif)");
        map.put("Your name", "Votre nom");
        map.put("Referral code (optional)", "Code de parrainage (facultatif)");
        map.put("Invite code", "Code d'invitation");
        map.put("Show password", "Afficher le mot de passe");
        map.put("Hide password", "Masquer le mot de passe");
        map.put("Already have an account? Sign in", "Vous avez déjà un compte ? Connectez-vous");

        // --- Settings ---
        map.put("Language", "Langue");
        // The product name sits in both key and value. Changing it only on the key side makes this
        // entry unreachable for the old English text.
        map.put("Choose the language for your Yepbiz experience.", "Choisissez la langue de votre expérience Yepbiz.");

        return map;
    }
}
