/*
 * Posts plain, auto-cancelling notifications on one default-importance channel. On API 26 and
 * later, createChannel must run before notify, because notify builds against that channel ID.
 * notify returns quietly when POST_NOTIFICATIONS is not granted on API 33 and later, or when no
 * manager is available.
 */
package com.example.cryptoinvest;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

final class NotificationHelper {
  private static final String CHANNEL_ID = "app_events";
  private static final String CHANNEL_NAME = "App updates";

  private NotificationHelper() {}

  static void createChannel(Context context) {
    // Channels exist only from API 26, and earlier versions post without one.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    if (manager != null) {
      manager.createNotificationChannel(new NotificationChannel(
          CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
    }
  }

  static void notify(Context context, int id, String title, String text) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
        != PackageManager.PERMISSION_GRANTED) {
      // Without the runtime permission, the post is dropped with no error.
      return;
    }
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager == null) return;
    // Notification.Builder(Context, String) exists from API 26.
    Notification note = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ? new Notification.Builder(context, CHANNEL_ID)
        : new Notification.Builder(context))
        .setContentTitle(title)
        .setContentText(text)
        .setSmallIcon(context.getApplicationInfo().icon)
        .setAutoCancel(true)
        .build();
    // Reusing an ID replaces the notification already shown under it.
    manager.notify(id, note);
  }
}
