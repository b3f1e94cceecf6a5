/*
 * Tests of background work: the member watch that turns money events into notifications, the
 * integrity token carried by money actions, and the notification helper's permission check. Each
 * test starts with notification permission granted and a member who is signed up and
 * identity-verified on the stub server. The tests then act either through Stub.runWatch or by
 * driving MainActivity with tap, type and waitText. The shadow NotificationManager is the shared
 * state that the assertions read. The watch test depends on the order of steps: it runs once with
 * no stored tokens, then once after SecureTokenStore.save, then once more after the shade is
 * cleared.
 */
package com.example.cryptoinvest;

import static com.example.cryptoinvest.Stub.await;
import static com.example.cryptoinvest.Stub.tap;
import static com.example.cryptoinvest.Stub.type;
import static com.example.cryptoinvest.Stub.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BackgroundTest extends AppTest {
    private ApiClient member;
    private ApiClient.AuthSession session;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        // Posting depends on POST_NOTIFICATIONS, so it is granted before every test; the helper
        // test revokes it later to check the refusal path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = context.getSystemService(NotificationManager.class);
        member = new ApiClient(stub.baseUrl());
        // The session is kept so that a test can later store its tokens or launch the activity
        // already signed in.
        session = Stub.member(stub, member, "watch@example.com", "Wahid", null);
        // The member's identity is verified here, before any test makes the deposits, withdrawals
        // or transfers below.
        Stub.verifyIdentity(member, "+923004440000");
    }

    /** A completed credit deposit, a claimed withdrawal and one sent with its screenshot. */
    private void moneyEvents() throws Exception {
        // This yields three money events: one completed deposit, one withdrawal that is only
        // claimed, and one that is claimed and then proved.
        Stub.fund(stub, member, "200");
        String token = Stub.exchangerToken(stub, "Ayesha");
        // Each request gets its own random UUID string as its last argument.
        for (int i = 0; i < 2; i++) {
            ApiClient.LocalWithdrawal payout = await(cb -> member.requestLocalWithdrawal("20", "easypaisa",
                    "03001112222", "Wahid Member", java.util.UUID.randomUUID().toString(), cb));
            Stub.operator(stub, token, "/operator/withdrawals/" + payout.id + "/claim", null);
            // Only the second pass (i == 1) uploads the screenshot, so the two withdrawals end in
            // different states.
            if (i == 1) Stub.operator(stub, token, "/operator/withdrawals/" + payout.id + "/proof", Stub.SCREENSHOT);
        }
    }

    @Test
    public void theWatchPostsEachMoneyEventOnceAndNothingWhenSignedOut() throws Exception {
        moneyEvents();
        // This run happens before any tokens are in SecureTokenStore, so the watch has no session
        // and must post nothing.
        MemberWatchWorker.schedule(context);
        Stub.runWatch(context);
        assertEquals(0, shadowOf(notifications).size());

        // Saving the member's tokens is what signs the watch in for the next run.
        new SecureTokenStore(context).save(session.accessToken, session.refreshToken);
        Stub.runWatch(context);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // The three posts match the three events made by moneyEvents.
        assertEquals(3, posted.size());
        assertEquals(Notifications.CHANNEL_MONEY, shadowOf(notifications).getNotification(3001).getChannelId());
        assertEquals(Notifications.CHANNEL_UPDATES, shadowOf(notifications).getNotification(3002).getChannelId());
        // The deposit's notification, id 3003, states the funded $200 as a balance credit.
        assertEquals("$200.00 is now in your balance.",
                shadowOf(notifications).getNotification(3003).extras.getString(Notification.EXTRA_TEXT));
        // Tapping notification 3001 opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(3001)
                .contentIntent).getSavedIntent().getComponent().getClassName());

        // cancelAll only clears the shade, so if this run posts nothing the watch must remember
        // what it already sent, rather than post each event again.
        notifications.cancelAll();
        Stub.runWatch(context);
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Sends $5 through the Cash tab to recipient. The User ID field is found by its text
     * 123456789. Waiting for "Sent $5.00" before tapping Done lets the next call start from a
     * settled screen.
     */
    private void transfer(MainActivity activity, String recipient) {
        tap(activity, "Cash");
        tap(activity, "Send money");
        type(activity, "123456789", recipient);
        type(activity, "Amount (USD)", "5");
        tap(activity, "Review transfer");
        tap(activity, "Confirm internal transfer");
        waitText(activity, "Sent $5.00");
        tap(activity, "Done");
    }

    @Test
    public void moneyActionsCarryTheIntegrityTokenOrRunWithOneWarning() throws Exception {
        Stub.fund(stub, member, "50");
        String payee = Stub.member(stub, new ApiClient(stub.baseUrl()), "payee@example.com", "Payee", null).user.userId;
        MainActivity activity = launch(session);
        // A restored session starts the watch.
        assertEquals(1, WorkManagerImpl.getInstance(context).getWorkInfosForUniqueWork("member-watch").get().size());
        transfer(activity, payee);
        // The most recent token the stub recorded belongs to the transfer just made.
        String token = stub.integrityTokens.get(stub.integrityTokens.size() - 1);
        assertTrue(token, token.startsWith("integrity.424242."));
        close();

        // Unconfigured: no provider, so each action runs without a token and warns once.
        MainActivity unconfigured = launch(session);
        // Reflection sets the static tokenProvider to null, which is the unconfigured case the
        // next steps check.
        java.lang.reflect.Field provider = PlayIntegrityBridge.class.getDeclaredField("tokenProvider");
        provider.setAccessible(true);
        provider.set(null, null);
        // The stub's list is cleared so that the emptiness check below covers only the
        // unconfigured transfers.
        stub.integrityTokens.clear();
        PlayIntegrityBridge.prepare(unconfigured, 0, new LastTokenCallback(unconfigured));
        assertNull(unconfigured.lastIntegrityToken);
        transfer(unconfigured, payee);
        transfer(unconfigured, payee);
        // Two transfers produce one toast, so the warning is shown once and not once per action.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Device integrity check unavailable.", ShadowToast.getTextOfLatestToast());
        assertTrue(stub.integrityTokens.isEmpty());
        // The transfers still went through without a token. Each $5 send costs the sender $5.05,
        // so 50 − 3 × 5.05 = 34.85.
        assertEquals(0, Stub.<ApiClient.WalletBalance>await(cb -> member.getWalletBalance(cb))
                .availableUsd.compareTo(new java.math.BigDecimal("34.85")));
    }

    @Test
    public void notificationHelperPostsOnItsChannelOnlyWithPermission() {
        // The channel is created first, and the post then lands on "app_events".
        NotificationHelper.createChannel(context);
        NotificationHelper.notify(context, 42, "Title", "Text");
        assertEquals("app_events", shadowOf(notifications).getNotification(42).getChannelId());

        // With the permission revoked, notify must post nothing for id 43.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationHelper.notify(context, 43, "Title", "Text");
        assertNull(shadowOf(notifications).getNotification(43));
    }
}
