/*
 * Collects direct calls to framework APIs that exist only on newer Android releases: a
 * notification builder bound to a channel id, a notification channel, and an activity's
 * back-invoked dispatcher. Each method makes exactly one call and adds no checks, so callers must
 * confirm the running release first.
 */
package com.example.cryptoinvest;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.window.OnBackInvokedDispatcher;

/**
 * Wraps calls to newer platform APIs.
 */
public final class ApiCompatHelper {

    public static Notification.Builder createNotificationBuilder(Context context,
                                                                  String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createNotificationChannel(String id,
                                                                CharSequence name,
                                                                int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static OnBackInvokedDispatcher getBackInvokedDispatcher(MainActivity activity) {
        return activity.getOnBackInvokedDispatcher();
    }
}
