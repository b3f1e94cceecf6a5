/*
 * Polls the wallet API in the background and posts a notification the first time a withdrawal or
 * deposit reaches a notable state. schedule enqueues one unique periodic job. Each run reads the
 * session token, fetches withdrawals and then deposits, and records each announced event key in a
 * private preferences file so later runs stay quiet. cancel stops the job and clears that record,
 * so after a later schedule, events already announced would be announced again. Every run reports
 * success, even on failure, so the only retry is the next period.
 */
package com.example.cryptoinvest;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Periodic background check for member-money events: withdrawals that have
 * been claimed or sent, and deposits whose credit has arrived.
 */
public final class MemberWatchWorker extends Worker {
  /**
   * Shared by schedule and cancel so both address the same unique job.
   */
  private static final String WORK_NAME = "member-watch";
  /**
   * Holds keys such as "<id>:sent" for events already announced.
   */
  private static final String PREFS = "yepbiz_member_watch";

  public MemberWatchWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  static void schedule(Context context) {
    // Every 15 minutes, only while a network connection is available.
    PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
        MemberWatchWorker.class, 15, TimeUnit.MINUTES)
        .setConstraints(new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build())
        .build();
    // KEEP leaves an already scheduled job and its timing untouched, so calling schedule again
    // does not restart the period.
    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
  }

  static void cancel(Context context) {
    WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    // The record is cleared here so a later session starts with no announced events.
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
  }

  @Override
  public ListenableWorker.Result doWork() {
    String token = accessToken();
    // No authenticated session means there is nothing to check. Returning success avoids retry
    // backoff and keeps the periodic job in place.
    if (token == null) return ListenableWorker.Result.success();
    try {
      // Withdrawals run first, so an exception there also skips the deposit check for this run.
      checkWithdrawals(token);
      checkDeposits(token);
    } catch (Exception ignored) {
      // Failures are ignored; the next periodic run tries again.
      return ListenableWorker.Result.success();
    }
    return ListenableWorker.Result.success();
  }

  private void checkWithdrawals(String token) throws Exception {
    // A null result, from an HTTP error or a body that is not an array, is treated as an empty
    // list by the loop condition.
    JSONArray payouts = getArray("/wallet/withdrawals/local", token);
    for (int i = 0; payouts != null && i < payouts.length(); i++) {
      JSONObject item = payouts.optJSONObject(i);
      if (item == null) continue;
      String id = item.optString("id", "");
      String status = item.optString("status", "");
      // The isNull check is needed because optString turns a JSON null into a non-empty string.
      boolean proofAttached = !item.isNull("payment_proof_at")
          && !item.optString("payment_proof_at", "").isEmpty();

      // A processing withdrawal with payment proof has been sent; without
      // proof it has only been claimed by an exchanger.
      if ("processing".equalsIgnoreCase(status) && proofAttached
          && changed(id + ":sent", "yes")) {
        // The fixed ID 3001 means a newer sent withdrawal replaces the earlier notification
        // instead of stacking beside it; 3002 and 3003 work the same way.
        Notifications.show(getApplicationContext(), Notifications.CHANNEL_MONEY, 3001,
            "Your withdrawal has been sent",
            "An exchanger has sent your rupees and attached a screenshot. "
                + "Confirm in the app once the money is in your account.");
      } else if ("processing".equalsIgnoreCase(status) && !proofAttached
          && changed(id + ":claimed", "yes")) {
        // The claimed and sent keys are independent. A withdrawal seen first without proof fires
        // this one, and once proof appears, "<id>:sent" is still new, so the sent notice follows.
        Notifications.show(getApplicationContext(), Notifications.CHANNEL_UPDATES, 3002,
            "An exchanger is paying your withdrawal",
            "You will be asked to confirm once the money reaches your account.");
      }
    }
  }

  private void checkDeposits(String token) throws Exception {
    JSONArray deposits = getArray("/wallet/credit-deposits", token);
    for (int i = 0; deposits != null && i < deposits.length(); i++) {
      JSONObject item = deposits.optJSONObject(i);
      if (item == null) continue;
      String status = item.optString("status", "");
      // changed runs only after the status test passes, so deposits that are not completed never
      // write a key.
      if ("completed".equalsIgnoreCase(status)
          && changed(item.optString("id", "") + ":done", "yes")) {
        // The amount is shown as the server sent it, with no formatting; an empty or null value
        // switches to the generic text.
        Notifications.show(getApplicationContext(), Notifications.CHANNEL_MONEY, 3003,
            "Your credit has arrived",
            item.isNull("credit_amount_usd") || item.optString("credit_amount_usd", "").isEmpty()
                ? "The exchanger confirmed your payment and your credit is in your balance."
                : "$" + item.optString("credit_amount_usd", "") + " is now in your balance.");
      }
    }
  }

  /**
   * True only the first time a given state is seen. Without this every poll
   * would re-announce the same event.
   */
  private boolean changed(String key, String value) {
    // With value always "yes", this returns true once per key. apply writes to disk in the
    // background, but the in-memory value updates at once, so a repeat in the same run is caught.
    SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (value.equals(prefs.getString(key, null))) return false;
    prefs.edit().putString(key, value).apply();
    return true;
  }

  private String accessToken() {
    try {
      // Any failure reading the store gives null, which doWork treats as signed out.
      SecureTokenStore store = new SecureTokenStore(getApplicationContext());
      SecureTokenStore.SessionTokens tokens = store.getSession();
      return tokens == null || !tokens.isAuthenticated() ? null : tokens.accessToken;
    } catch (Exception ignored) {
      return null;
    }
  }

  private JSONArray getArray(String path, String token) throws Exception {
    HttpURLConnection connection = null;
    try {
      // The connect timeout is 12 s and the read timeout is 20 s, which keeps a stalled server
      // from holding the worker indefinitely.
      connection = (HttpURLConnection) new URL(MainActivity.setting("api_base_url") + path).openConnection();
      connection.setRequestMethod("GET");
      connection.setConnectTimeout(12000);
      connection.setReadTimeout(20000);
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("Authorization", "Bearer " + token);
      // Any 4xx or 5xx status, such as an expired token, gives null rather than an exception.
      if (connection.getResponseCode() >= 400) return null;
      StringBuilder out = new StringBuilder();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(
          connection.getInputStream(), StandardCharsets.UTF_8))) {
        // readLine drops line breaks, which does no harm to JSON.
        String line;
        while ((line = reader.readLine()) != null) out.append(line);
      }
      String text = out.toString().trim();
      // Only a body that starts with "[" is parsed, so an object body returns null.
      return text.startsWith("[") ? new JSONArray(text) : null;
    } finally {
      // Runs on every path, including the early null return.
      if (connection != null) connection.disconnect();
    }
  }
}
