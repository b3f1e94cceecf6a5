/*
 * Covers the referrals tab and the profile's language choice for a host member created in start.
 * Referred members come from signing up with the host's referral code. Dutch labels are looked up
 * in PhrasebookNl by their English text, so the test follows the table rather than fixed strings.
 * The last test checks that every non-English phrasebook has the same keys as the Arabic one.
 */
package com.example.cryptoinvest;

import static com.example.cryptoinvest.Stub.tap;
import static com.example.cryptoinvest.Stub.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

public class ReferralsProfileTest extends AppTest {
    private ApiClient.AuthSession session;

    @Before
    public void start() throws Exception {
        session = Stub.member(stub, new ApiClient(stub.baseUrl()), "host@example.com", "Hana Host", null);
    }

    @Test
    public void referralsListFundedAndUnfundedMembersAndShareTheCode() {
        ApiClient funded = new ApiClient(stub.baseUrl());
        // Joining with the host's code makes this member a referral, and the funding gives the
        // amount the list shows.
        Stub.member(stub, funded, "funded@example.com", "Faisal Funded", session.user.referralCode);
        Stub.verifyIdentity(funded, "+923001110001");
        Stub.fund(stub, funded, "150");
        // This second referral never funds, and is expected to show as not funded and inactive.
        Stub.member(stub, new ApiClient(stub.baseUrl()), "idle@example.com", "Iqra Idle", session.user.referralCode);

        MainActivity activity = launch(session);
        tap(activity, "Referrals");
        waitText(activity, "Invite code: " + session.user.referralCode);
        waitText(activity, "Faisal Funded");
        waitText(activity, "$150.00");
        waitText(activity, "Iqra Idle");
        waitText(activity, "Not funded yet");
        waitText(activity, "INACTIVE");

        tap(activity, "Share your invite code");
        // Sharing starts a chooser, and the send intent it wraps must carry the code.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(session.user.referralCode));
    }

    @Test
    public void withNoReferralsTheEmptyTextShows() {
        MainActivity activity = launch(session);
        tap(activity, "Referrals");
        waitText(activity, "No members have joined with your code yet.");
    }

    @Test
    public void theChosenLanguageRelabelsTheTabsAndSurvivesARestart() {
        MainActivity activity = launch(session);
        tap(activity, "Profile");
        waitText(activity, "User ID: " + session.user.userId);
        tap(activity, "Language");
        waitText(activity, "Choose the language for your Yepbiz experience.");
        tap(activity, "Nederlands");
        // The map is keyed by English text, so each Dutch label is found from its English one.
        Map<String, String> dutch = PhrasebookNl.entries();
        waitText(activity, dutch.get("Choose the language for your Yepbiz experience."));
        tap(activity, dutch.get("Done"));
        waitText(activity, dutch.get("Sign out"));
        assertTrue(Stub.shows(activity, dutch.get("Plans")));
        // Closing and launching again checks that the choice outlives the activity.
        close();

        MainActivity again = launch(session);
        // waitFor is used because the Dutch tabs may show only once the relaunch settles.
        Stub.waitFor("Dutch tabs", () -> Stub.shows(again, dutch.get("Referrals")));
    }

    @Test
    public void everyPhrasebookHoldsEveryKey() {
        // The Arabic table is the reference the others are kept in step with.
        Map<String, String> reference = PhrasebookAr.entries();
        assertEquals(82, reference.size());
        for (String[] language : MainActivity.LANGUAGES) {
            // English is skipped because the keys themselves are the English text.
            if (language[0].equals("en")) continue;
            Map<String, String> book = MainActivity.phrasebook(language[0]);
            // The key set must match the reference, with the language code as the failure message.
            assertEquals(language[0], reference.keySet(), book.keySet());
            for (String text : book.values()) assertTrue(language[0], !text.trim().isEmpty());
        }
    }
}
