/*
 * UI tests of the Cash tab. Each test starts MainActivity with a freshly signed-up,
 * identity-verified member and drives the screens by their visible text. Server state is checked
 * through direct ApiClient calls. Exchanger and operator steps are made through Stub helpers
 * between UI steps, and move deposits and withdrawals forward while the screen is open.
 */
package com.example.cryptoinvest;

import static com.example.cryptoinvest.Stub.await;
import static com.example.cryptoinvest.Stub.tap;
import static com.example.cryptoinvest.Stub.type;
import static com.example.cryptoinvest.Stub.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

public class CashScreenTest extends AppTest {
    private ApiClient member;
    private ApiClient.AuthSession session;

    @Before
    public void start() throws Exception {
        member = new ApiClient(stub.baseUrl());
        session = Stub.member(stub, member, "cash@example.com", "Cass", null);
        Stub.verifyIdentity(member, "+923001239999");
    }

    /**
     * Launches already signed in and opens the Cash tab that every test here begins on.
     */
    private MainActivity launchOnCash() {
        MainActivity activity = launch(session);
        tap(activity, "Cash");
        return activity;
    }

    /**
     * Reads the available balance of the client's member straight from the server.
     */
    private BigDecimal balance(ApiClient client) {
        return Stub.<ApiClient.WalletBalance>await(cb -> client.getWalletBalance(cb)).availableUsd;
    }

    @Test
    public void aCreditDepositReachesTheBalanceOnceTheExchangerConfirms() {
        MainActivity activity = launchOnCash();
        waitText(activity, "Available balance: $0.00");
        tap(activity, "Add plan credit");
        type(activity, "Amount (USD)", "200");
        tap(activity, "Find exchangers");
        tap(activity, "Ayesha Khan");
        // 200 USD is quoted as 56,000.00 PKR, 280 PKR per dollar.
        waitText(activity, "Send 56,000.00 PKR by Easypaisa");
        waitText(activity, "Account number: 03001234567");
        tap(activity, "I have paid");
        waitText(activity, "Status: paid");

        String id = Stub.<List<ApiClient.CreditDeposit>>await(cb -> member.getCreditDeposits(cb)).get(0).id;
        ApiClient exchanger = Stub.exchanger(stub, "Ayesha");
        // The exchanger confirms while the screen is open; after Done, the balance shows the $200.
        Stub.<ApiClient.CreditDeposit>await(cb -> exchanger.actOnCreditDeposit(id, "confirm", null, cb));
        tap(activity, "Done");
        waitText(activity, "Available balance: $200.00");
    }

    @Test
    public void historyPagesByCursor() {
        Stub.fund(stub, member, "100");
        ApiClient other = new ApiClient(stub.baseUrl());
        String otherId = Stub.member(stub, other, "payee@example.com", "Payee", null).user.userId;
        // The 21 transfers plus the funding credit mean the oldest entry, the credit, lies beyond
        // the first page.
        for (int i = 0; i < 21; i++) {
            Stub.<ApiClient.InternalTransferResult>await(cb -> member.createInternalTransfer(otherId, "1",
                    java.util.UUID.randomUUID().toString(), cb));
        }
        MainActivity activity = launchOnCash();
        tap(activity, "Transaction history");
        waitText(activity, "To Payee (" + otherId + ")");
        assertFalse(Stub.contains(activity.getWindow().getDecorView(), "Plan credit via Ayesha Khan"));
        tap(activity, "Older");
        waitText(activity, "+$100.00  Plan credit via Ayesha Khan");
    }

    @Test
    public void aTransferFromQuoteToBothBalancesAndItsRefusals() {
        Stub.fund(stub, member, "100");
        ApiClient other = new ApiClient(stub.baseUrl());
        String otherId = Stub.member(stub, other, "friend@example.com", "Farah Friend", null).user.userId;
        MainActivity activity = launchOnCash();
        tap(activity, "Send money");
        // The field labelled 123456789 holds the recipient ID; 999999999 matches no account.
        type(activity, "123456789", "999999999");
        type(activity, "Amount (USD)", "10");
        tap(activity, "Review transfer");
        waitText(activity, "No account matches that User ID.");
        type(activity, "123456789", session.user.userId);
        tap(activity, "Review transfer");
        waitText(activity, "You cannot transfer to your own User ID.");
        // An empty amount is caught before any quote is made.
        type(activity, "Amount (USD)", "");
        tap(activity, "Review transfer");
        waitText(activity, "Enter a transfer amount.");

        type(activity, "123456789", otherId);
        type(activity, "Amount (USD)", "40");
        tap(activity, "Review transfer");
        waitText(activity, "Recipient: Farah Friend");
        waitText(activity, "Email: f***@example.com");
        // A 1% fee falls on the sender: $40 costs $40.40 and the receiver gets $40.00.
        waitText(activity, "Sender sends: $40.40");
        waitText(activity, "Receiver receives: $40.00");
        tap(activity, "Confirm internal transfer");
        waitText(activity, "Sent $40.00 to Farah Friend.");
        // 100 − 40.40 leaves 59.60.
        assertEquals(0, balance(member).compareTo(new BigDecimal("59.60")));
        assertEquals(0, balance(other).compareTo(new BigDecimal("40.00")));

        // A retry with the same key is the same transfer: answered again, sent once.
        ApiClient.InternalTransferResult first = await(cb -> member.createInternalTransfer(otherId, "5", "retry-key", cb));
        // The same key returns the first transfer's id with replayed set, so the receiver ends at
        // 45, not 50.
        ApiClient.InternalTransferResult again = await(cb -> member.createInternalTransfer(otherId, "5", "retry-key", cb));
        assertFalse(first.replayed);
        assertTrue(again.replayed);
        assertEquals(first.id, again.id);
        assertEquals(0, balance(other).compareTo(new BigDecimal("45.00")));
    }

    @Test
    public void aLocalWithdrawalIsSentProvedAndConfirmed() throws Exception {
        Stub.fund(stub, member, "100");
        MainActivity activity = launchOnCash();
        tap(activity, "Withdraw to a local account");
        // 12345 is only caught when the request is made, as the next steps show.
        type(activity, "Mobile number (03XXXXXXXXX)", "12345");
        type(activity, "Account holder's name", "Cass Member");
        type(activity, "Amount (USD)", "50");
        // 50 USD is quoted as 13,790.00 PKR.
        waitText(activity, "You receive 13,790.00 PKR");
        tap(activity, "Request withdrawal");
        waitText(activity, "That does not look like a valid mobile number.");
        type(activity, "Mobile number (03XXXXXXXXX)", "03111234567");
        tap(activity, "Request withdrawal");
        waitText(activity, "Easypaisa · 03111234567 · pending");

        String id = Stub.<List<ApiClient.LocalWithdrawal>>await(cb -> member.getLocalWithdrawals(cb)).get(0).id;
        String token = Stub.exchangerToken(stub, "Bilal");
        // The exchanger claims the withdrawal and then uploads the proof; each step answers 200.
        assertEquals(200, Stub.operator(stub, token, "/operator/withdrawals/" + id + "/claim", null));
        assertEquals(200, Stub.operator(stub, token, "/operator/withdrawals/" + id + "/proof", Stub.SCREENSHOT));

        // Leaving and reopening the screen reloads the withdrawal with its proof attached.
        activity.onBackPressed();
        tap(activity, "Withdraw to a local account");
        tap(activity, "View screenshot");
        // The test waits until an ImageView has a drawable, that is, until the screenshot has
        // loaded.
        Stub.waitFor("the screenshot", () -> {
            ImageView image = Stub.first(activity.getWindow().getDecorView(), ImageView.class);
            return image != null && image.getDrawable() != null;
        });
        // Confirming receipt moves the withdrawal to completed on the server.
        tap(activity, "I received the money");
        waitText(activity, "This withdrawal is complete.");
        assertEquals("completed", Stub.<List<ApiClient.LocalWithdrawal>>await(cb -> member.getLocalWithdrawals(cb)).get(0).status);
    }

}
