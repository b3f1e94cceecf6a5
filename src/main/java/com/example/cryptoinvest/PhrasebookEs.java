/*
 * Supplies the Spanish text for the app's English interface strings as a map keyed by the exact
 * English source text. The class cannot be instantiated, so the static method is the only way in.
 * Each call builds and returns a new HashMap, which the caller owns and can change without
 * affecting later calls. The groups below exist only in the source; HashMap keeps no insertion
 * order, so iterating the map will not follow them.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/** Spanish counterparts for the English source strings. */
final class PhrasebookEs {
    private PhrasebookEs() {}

    /**
     * The map is rebuilt on every call, so a caller doing many lookups should keep the result.
     * Keys are compared with String.equals, so case, punctuation and spacing must match exactly.
     * For example, "Sign in" hits, but "Sign In" is a different key and get returns null for it.
     */
    static Map<String, String> entries() {
        Map<String, String> map = new HashMap<>();

        // --- common ---
        map.put("Home", "Inicio");
        map.put("Plans", "Planes");
        map.put("Cash", "Efectivo");
        map.put("Referrals", "Referidos");
        map.put("Profile", "Perfil");
        map.put("Sign out", "Cerrar sesión");
        map.put("Continue", "Continuar");
        map.put("Cancel", "Cancelar");
        map.put("Done", "Listo");
        map.put("Got it", "Entendido");
        map.put("Retry", "Reintentar");

        // --- KYC ---
        map.put("One person.\nOne account.", "Una persona.\nUna cuenta.");
        map.put("Verify your phone, date of birth, and a face scan before accessing funding.",
                "Verifica tu teléfono, tu fecha de nacimiento y un escaneo facial antes de acceder a la financiación.");
        // This key and "enter your code." begin in lower case and end with a period, so only that
        // exact fragment matches. A capitalised form would need its own entry.
        map.put("confirm your details.", "confirma tus datos.");
        map.put("Use a mobile number you control and enter your date of birth.",
                "Usa un número de móvil que controles e introduce tu fecha de nacimiento.");
        map.put("Send verification code", "Enviar código de verificación");
        map.put("Resend code", "Reenviar código");
        map.put("Verify phone", "Verificar teléfono");
        map.put("Use a different number", "Usar otro número");
        map.put("enter your code.", "introduce tu código.");
        map.put("Pick birth date", "Elegir fecha de nacimiento");

        // --- Plans ---
        map.put("No plans yet", "Aún no hay planes");
        // Status keys are upper case, so a status must be passed exactly as written, such as
        // "AWAITING PAYMENT" with its space, to get the Spanish label.
        map.put("ACTIVE", "ACTIVO");
        map.put("INACTIVE", "INACTIVO");
        map.put("COMPLETED", "COMPLETADO");
        map.put("IN REVIEW", "EN REVISIÓN");
        map.put("AWAITING PAYMENT", "PAGO PENDIENTE");
        map.put("Submitted", "Enviado");
        map.put("First month", "Primer mes");
        map.put("Activated", "Activado");
        map.put("Expires", "Vence");
        map.put("Term", "Plazo");
        // The number is part of the key, so "6 months" matches but "12 months" has no entry. The
        // same holds for "Projected 6-month profit" and "At least 8 characters".
        map.put("6 months", "6 meses");
        map.put("Profit rate", "Tasa de beneficio");
        map.put("Referral bonus", "Bono por referido");

        // --- Cash / subscribe ---
        map.put("Plan type", "Tipo de plan");
        map.put("Status", "Estado");
        map.put("Investment amount (USD)", "Importe de inversión (USD)");
        map.put("An investment amount is required.", "Se requiere un importe de inversión.");
        map.put("Projected 6-month profit", "Beneficio previsto a 6 meses");
        map.put("Choose a different plan", "Elegir otro plan");
        map.put("Activates once payment is confirmed", "Se activa cuando se confirme el pago");
        map.put("Available balance", "Saldo disponible");
        map.put("Add plan credit", "Añadir crédito al plan");
        map.put("Transaction history", "Historial de transacciones");

        // --- Transfer dialogs ---
        map.put("Review transfer", "Revisar transferencia");
        map.put("Check the recipient's name before confirming. Transfers are final.",
                "Comprueba el nombre del destinatario antes de confirmar. Las transferencias son definitivas.");
        map.put("Recipient", "Destinatario");
        map.put("Email", "Correo electrónico");
        map.put("Recipient User ID", "ID de usuario del destinatario");
        map.put("Sender sends", "El remitente envía");
        map.put("Receiver receives", "El destinatario recibe");
        map.put("Confirm internal transfer", "Confirmar transferencia interna");
        map.put("Edit transfer", "Editar transferencia");

        // --- Transfer errors ---
        map.put("No account matches that User ID.", "Ninguna cuenta coincide con ese ID de usuario.");
        map.put("You cannot transfer to your own User ID.", "No puedes transferir a tu propio ID de usuario.");
        map.put("Enter a transfer amount.", "Introduce un importe de transferencia.");

        // --- Referrals ---
        map.put("Not funded yet", "Aún sin fondos");
        map.put("No members have joined with your code yet.", "Todavía nadie se ha unido con tu código.");
        map.put("Share your invite code", "Comparte tu código de invitación");

        // --- Auth ---
        map.put("Create your account.", "Crea tu cuenta.");
        map.put("Welcome back.", "Bienvenido de nuevo.");
        map.put("Password", "Contraseña");
        map.put("Confirm password", "Confirmar contraseña");
        map.put("Re-enter your password", "Vuelve a introducir tu contraseña");
        map.put("At least 8 characters", "Al menos 8 caracteres");
        map.put("Enter your password", "Introduce tu contraseña");
        map.put("Passwords do not match.", "Las contraseñas no coinciden.");
        map.put("New password", "Nueva contraseña");
        map.put("Create account", "Crear cuenta");
        map.put("Sign in", "Iniciar sesión");
        map.put("Sign up", "Registrarse");
        map.put("Forgot password?", "¿Olvidaste tu contraseña?");
        map.put("Full name (optional)", "Nombre completo (opcional)");
        map.put("Your name", "Tu nombre");
        map.put("Referral code (optional)", "Código de referido (opcional)");
        map.put("Invite code", "Código de invitación");
        map.put("Show password", "Mostrar contraseña");
        map.put("Hide password", "Ocultar contraseña");
        // put replaces the value of a key that is already present. Adding an English string that
        // is already listed in another group therefore overrides that entry instead of adding a
        // second one.
        map.put("Already have an account? Sign in", "¿Ya tienes cuenta? Inicia sesión");

        // --- Settings ---
        map.put("Language", "Idioma");
        // The product name inside this key appears unchanged in the value, so renaming it means
        // editing both strings or the lookup misses.
        map.put("Choose the language for your Yepbiz experience.", "Elige el idioma de tu experiencia en Yepbiz.");

        return map;
    }
}
