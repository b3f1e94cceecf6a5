package com.example.cryptoinvest;

import static com.example.cryptoinvest.Stub.tap;
import static com.example.cryptoinvest.Stub.type;
import static com.example.cryptoinvest.Stub.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AuthScreenTest extends AppTest {
    /**
     * Passing null skips saving tokens, so the app starts signed out unless the app itself stored
     * a session earlier in the same test.
     */
    private MainActivity launch() {
        return launch(null);
    }

    /**
     * The same password goes into both fields, so the mismatch check passes before Create account
     * is tapped.
     */
    private void signUp(MainActivity activity, String email, String password) {
        tap(activity, "Sign up");
        type(activity, "Email", email);
        type(activity, "At least 8 characters", password);
        type(activity, "Re-enter your password", password);
        tap(activity, "Create account");
    }

    /**
     * Both the Plans and Profile tabs on screen are taken as the signed-in view.
     */
    private static void signedInScreen(MainActivity activity) {
        Stub.waitFor("the tabs", () -> Stub.shows(activity, "Plans") && Stub.shows(activity, "Profile"));
    }

    @Test
    public void signUpThroughTheVerificationLinkSignsIn() {
        MainActivity activity = launch();
        signUp(activity, "new@example.com", "password123");
        waitText(activity, "We sent a verification link to new@example.com");
        tap(activity, "Resend verification email");
        waitText(activity, "Sent again.");

        // Delivering the mailed link as a VIEW intent confirms the address and signs in, which the
        // token check below relies on.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(stub.lastMail("new@example.com"))));
        signedInScreen(activity);
        assertTrue(new SecureTokenStore(activity).getSession().isAuthenticated());
    }

    @Test
    public void wrongPasswordShowsTheStubMessageAndTheSessionSurvivesARestart() {
        Stub.member(stub, new ApiClient(stub.baseUrl()), "back@example.com", "Back", null);
        MainActivity activity = launch();
        type(activity, "Email", "back@example.com");
        type(activity, "Enter your password", "not-the-one");
        tap(activity, "Sign in");
        waitText(activity, "Incorrect email or password.");

        type(activity, "Enter your password", "password123");
        tap(activity, "Sign in");
        signedInScreen(activity);
        // close ends the activity but leaves the stored tokens, so the second launch must find the
        // session by itself.
        close();

        MainActivity again = launch();
        signedInScreen(again);
        tap(again, "Profile");
        waitText(again, "back@example.com");
        tap(again, "Sign out");
        Stub.waitFor("sign-in", () -> Stub.shows(again, "Welcome back."));
        assertFalse(new SecureTokenStore(again).getSession().isAuthenticated());
    }

    @Test
    public void forgotPasswordLeadsThroughTheRecoveryLinkToTheNewPassword() {
        Stub.member(stub, new ApiClient(stub.baseUrl()), "lost@example.com", "Lost", null);
        MainActivity activity = launch();
        tap(activity, "Forgot password?");
        waitText(activity, "Enter your email address.");
        type(activity, "Email", "lost@example.com");
        // The first tap, with the email empty, only prompts for it; this second tap asks the stub
        // to send the reset link.
        tap(activity, "Forgot password?");
        waitText(activity, "a reset link is on its way");

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(stub.lastMail("lost@example.com"))));
        // The refused first try has already redeemed the link; the second must still go through.
        type(activity, "At least 8 characters", "abc12");
        type(activity, "Re-enter your password", "abc12");
        tap(activity, "Continue");
        // abc12 has five characters, below the eight-character minimum, so the app refuses it.
        waitText(activity, "Use a password of at least 8 characters.");
        type(activity, "At least 8 characters", "brand-new-pass");
        type(activity, "Re-enter your password", "brand-new-pass");
        tap(activity, "Continue");
        waitText(activity, "Your password was changed.");

        type(activity, "Email", "lost@example.com");
        type(activity, "Enter your password", "brand-new-pass");
        tap(activity, "Sign in");
        signedInScreen(activity);
    }

    @Test
    public void aBlankLinkIsRefusedOnScreenAndCancelKeepsNoRecoverySession() {
        Stub.member(stub, new ApiClient(stub.baseUrl()), "blank@example.com", "Blank", null);
        MainActivity activity = launch();
        // Both links carry an empty token_hash. The signup link is refused at once, while the
        // recovery link shows the new-password form and fails only on Continue.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yepbiz://auth?type=signup&token_hash=")));
        waitText(activity, "Verification link is invalid.");
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yepbiz://auth?type=recovery&token_hash=")));
        tap(activity, "Continue");
        waitText(activity, "Password reset link is invalid.");

        // Requests a real reset mail through ApiClient, so the following link carries a usable
        // token.
        Stub.<Void>await(cb -> new ApiClient(stub.baseUrl()).requestPasswordReset("blank@example.com", cb));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(stub.lastMail("blank@example.com"))));
        tap(activity, "Continue");
        // Empty fields now get the new-password prompt instead of the invalid-link message; Cancel
        // must then return to sign-in with nothing stored.
        waitText(activity, "Enter a new password.");
        tap(activity, "Cancel");
        Stub.waitFor("sign-in", () -> Stub.shows(activity, "Welcome back."));
        assertFalse(new SecureTokenStore(activity).getSession().isAuthenticated());
    }

    @Test
    public void anExpiredSessionReturnsToSignInWithItsMessage() {
        ApiClient.AuthSession session = Stub.member(stub, new ApiClient(stub.baseUrl()), "old@example.com", "Old", null);
        MainActivity activity = launch(session);
        // A month on, both the access and the refresh token have run out.
        stub.advanceDays(31);
        tap(activity, "Profile");
        // The first request after the 31-day jump, made on opening Profile, is refused, so the app
        // shows this text, returns to sign-in and empties the store.
        waitText(activity, ApiClient.SESSION_EXPIRED);
        assertTrue(Stub.shows(activity, "Welcome back."));
        assertFalse(new SecureTokenStore(activity).getSession().isAuthenticated());

        // A session handed over in a link is installed as it is.
        ApiClient.AuthSession fresh = Stub.await(cb -> new ApiClient(stub.baseUrl()).logIn("old@example.com", "password123", cb));
        // The access and refresh tokens travel as query parameters, and the stored access token
        // must equal the one sent.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yepbiz://auth?access_token="
                + fresh.accessToken + "&refresh_token=" + fresh.refreshToken)));
        signedInScreen(activity);
        assertEquals(fresh.accessToken, new SecureTokenStore(activity).getSession().accessToken);
    }

    @Test
    public void theMismatchMessageComesFromTheChosenPhrasebook() {
        // The language setting is written before launch so that the app starts in German; each
        // label is then looked up in PhrasebookDe by its English key.
        context.getSharedPreferences("yepbiz_settings", 0).edit()
                .putString("language", "de").commit();
        MainActivity activity = launch();
        tap(activity, PhrasebookDe.entries().get("Sign up"));
        type(activity, PhrasebookDe.entries().get("At least 8 characters"), "password123");
        type(activity, PhrasebookDe.entries().get("Re-enter your password"), "password124");
        // The two passwords differ only in the last digit, so Create account must show the German
        // mismatch message.
        tap(activity, PhrasebookDe.entries().get("Create account"));
        waitText(activity, PhrasebookDe.entries().get("Passwords do not match."));
    }
}
