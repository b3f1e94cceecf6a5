/*
 * Creates two notification channels and posts notifications that open the main activity when
 * tapped. On API 26 and later, createChannels must run before show is called with CHANNEL_MONEY or
 * CHANNEL_UPDATES. Importance comes from the channel, not from each notification. show checks
 * allowed first and returns quietly when the permission is missing or no manager exists.
 */
package com.example.cryptoinvest;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Member notifications on two channels: money events (a withdrawal paid,
 * a deposit arrived) at high importance, and progress updates at low
 * importance.
 */
final class Notifications {
  static final String CHANNEL_MONEY = "member_money";
  static final String CHANNEL_UPDATES = "member_updates";

  private Notifications() {}

  static void createChannels(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    if (manager == null) return;

    NotificationChannel money = new NotificationChannel(CHANNEL_MONEY, "Your money",
        NotificationManager.IMPORTANCE_HIGH);
    money.setDescription("Withdrawals and deposits that need you.");
    // Creating a channel that already exists does not reset an importance the user has changed.
    manager.createNotificationChannel(money);

    NotificationChannel updates = new NotificationChannel(CHANNEL_UPDATES, "Updates",
        NotificationManager.IMPORTANCE_LOW);
    updates.setDescription("Progress on withdrawals and deposits.");
    manager.createNotificationChannel(updates);
  }

  static boolean allowed(Context context) {
    // Before API 33, the runtime permission does not exist, so posting is always allowed.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        || context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
        == PackageManager.PERMISSION_GRANTED;
  }

  static void show(Context context, String channel, int id, String title, String text) {
    if (!allowed(context)) return;
    NotificationManager manager = (NotificationManager)
        context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager == null) return;

    // Tapping the notification opens the main activity.
    Intent open = new Intent(context, MainActivity.class);
    // NEW_TASK is needed because the context may be an application context, as in the worker.
    // CLEAR_TOP brings an existing MainActivity instance forward instead of stacking a new one.
    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Using the notification ID as the request code keeps intents for different IDs apart.
    // UPDATE_CURRENT refreshes the one for a reused ID.
    PendingIntent tap = PendingIntent.getActivity(context, id, open,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    // BigTextStyle lets long text expand instead of being cut to one line.
    Notification note = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ? new Notification.Builder(context, channel)
        : new Notification.Builder(context))
        .setContentTitle(title)
        .setContentText(text)
        .setStyle(new Notification.BigTextStyle().bigText(text))
        .setSmallIcon(context.getApplicationInfo().icon)
        .setContentIntent(tap)
        .setAutoCancel(true)
        .build();
    manager.notify(id, note);
  }
}
