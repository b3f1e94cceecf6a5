/*
 * Supplies Russian text keyed by the exact English interface string it replaces. One static method
 * builds and returns a new map on each call, so nothing is cached or shared between callers.
 * Lookups depend on exact key equality: case, punctuation, trailing periods and embedded newlines
 * must match the English text character for character.
 */
package com.example.cryptoinvest;

import java.util.HashMap;
import java.util.Map;

/**
 * A final class with only a private constructor, so it cannot be instantiated or subclassed and
 * serves only as a holder for the static method.
 */
final class PhrasebookRu {

    private PhrasebookRu() {
    }

    /**
     * Each call allocates a fresh HashMap and inserts all 82 pairs, so a caller may modify its
     * copy without affecting later calls. HashMap keeps no insertion order. A repeated key would
     * silently overwrite the earlier value without any error. A key with no entry makes Map.get
     * return null.
     */
    static Map<String, String> entries() {
        Map<String, String> phrases = new HashMap<>();
        phrases.put("Home", "Главная");
        phrases.put("Plans", "Планы");
        phrases.put("Cash", "Счёт");
        phrases.put("Referrals", "Рефералы");
        phrases.put("Profile", "Профиль");
        phrases.put("Sign out", "Выйти");
        phrases.put("Continue", "Продолжить");
        phrases.put("Cancel", "Отмена");
        phrases.put("Done", "Готово");
        phrases.put("Got it", "Понятно");
        phrases.put("Retry", "Повторить");
        // The key contains a newline, so only text with the same line break at the same spot
        // matches. The value keeps its own break in the same place.
        phrases.put("One person.\nOne account.", "Один человек.\nОдин аккаунт.");
        phrases.put("Verify your phone, date of birth, and a face scan before accessing funding.", "Подтвердите телефон, дату рождения и сканирование лица перед доступом к финансированию.");
        // The key is lowercase and ends with a period, so it matches only that exact fragment. A
        // capitalised form or one without the period would find nothing.
        phrases.put("confirm your details.", "подтвердите свои данные.");
        phrases.put("Use a mobile number you control and enter your date of birth.", "Используйте мобильный номер, которым владеете, и укажите дату рождения.");
        phrases.put("Send verification code", "Отправить код подтверждения");
        phrases.put("Resend code", "Отправить код ещё раз");
        phrases.put("Verify phone", "Подтвердить телефон");
        phrases.put("Use a different number", "Использовать другой номер");
        phrases.put("enter your code.", "введите код.");
        phrases.put("Pick birth date", "Выбрать дату рождения");
        phrases.put("No plans yet", "Планов пока нет");
        // Status keys are all uppercase. A mixed-case lookup such as "Active" misses, because
        // HashMap compares strings case-sensitively.
        phrases.put("ACTIVE", "АКТИВЕН");
        phrases.put("INACTIVE", "НЕАКТИВЕН");
        phrases.put("COMPLETED", "ЗАВЕРШЁН");
        phrases.put("IN REVIEW", "НА ПРОВЕРКЕ");
        phrases.put("AWAITING PAYMENT", "ОЖИДАЕТ ОПЛАТЫ");
        phrases.put("Submitted", "Внесено");
        phrases.put("First month", "Первый месяц");
        phrases.put("Activated", "Активирован");
        phrases.put("Expires", "Истекает");
        phrases.put("Term", "Срок");
        // The number is literal text in both the key and the value. Any other term length needs
        // its own entry.
        phrases.put("6 months", "6 месяцев");
        phrases.put("Profit rate", "Ставка прибыли");
        phrases.put("Referral bonus", "Реферальный бонус");
        phrases.put("Plan type", "Тип плана");
        phrases.put("Status", "Статус");
        // The currency code USD is copied unchanged into the value, so only the surrounding words
        // differ.
        phrases.put("Investment amount (USD)", "Сумма инвестиции (USD)");
        phrases.put("An investment amount is required.", "Требуется указать сумму инвестиции.");
        phrases.put("Projected 6-month profit", "Ожидаемая прибыль за 6 месяцев");
        phrases.put("Choose a different plan", "Выбрать другой план");
        phrases.put("Activates once payment is confirmed", "Активируется после подтверждения оплаты");
        phrases.put("Available balance", "Доступный баланс");
        phrases.put("Add plan credit", "Пополнить счёт плана");
        phrases.put("Transaction history", "История операций");
        phrases.put("Review transfer", "Проверьте перевод");
        phrases.put("Check the recipient's name before confirming. Transfers are final.", "Проверьте имя получателя перед подтверждением. Переводы необратимы.");
        phrases.put("Recipient", "Получатель");
        phrases.put("Email", "Эл. почта");
        phrases.put("Recipient User ID", "ID пользователя получателя");
        phrases.put("Sender sends", "Отправитель отправляет");
        phrases.put("Receiver receives", "Получатель получает");
        phrases.put("Confirm internal transfer", "Подтвердить внутренний перевод");
        phrases.put("Edit transfer", "Изменить перевод");
        phrases.put("No account matches that User ID.", "Аккаунт с таким ID пользователя не найден.");
        phrases.put("You cannot transfer to your own User ID.", "Нельзя переводить на собственный ID пользователя.");
        phrases.put("Enter a transfer amount.", "Укажите сумму перевода.");
        phrases.put("Not funded yet", "Ещё не пополнен");
        phrases.put("No members have joined with your code yet.", "По вашему коду пока никто не присоединился.");
        phrases.put("Share your invite code", "Поделитесь кодом приглашения");
        phrases.put("Create your account.", "Создайте аккаунт.");
        phrases.put("Welcome back.", "С возвращением.");
        phrases.put("Password", "Пароль");
        phrases.put("Confirm password", "Подтвердите пароль");
        phrases.put("Re-enter your password", "Введите пароль ещё раз");
        // The minimum of 8 appears as fixed text in both the key and the value, so the two must be
        // edited together to stay consistent.
        phrases.put("At least 8 characters", "Не менее 8 символов");
        phrases.put("Enter your password", "Введите пароль");
        phrases.put("Passwords do not match.", "Пароли не совпадают.");
        phrases.put("New password", "Новый пароль");
        phrases.put("Create account", "Создать аккаунт");
        phrases.put("Sign in", "Войти");
        phrases.put("Sign up", "Регистрация");
        phrases.put("Forgot password?", "Забыли пароль?");
        phrases.put("Full name (optional)", "Полное имя (необязательно)");
        phrases.put("Your name", "Ваше имя");
        phrases.put("Referral code (optional)", "Реферальный код (необязательно)");
        phrases.put("Invite code", "Код приглашения");
        phrases.put("Show password", "Показать пароль");
        phrases.put("Hide password", "Скрыть пароль");
        phrases.put("Already have an account? Sign in", "Уже есть аккаунт? Войдите");
        phrases.put("Language", "Язык");
        phrases.put("Choose the language for your Yepbiz experience.", "Выберите язык для работы в Yepbiz.");
        // The caller receives the mutable map itself and may add or replace entries in its own
        // copy.
        return phrases;
    }
}
