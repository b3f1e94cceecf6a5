package com.example.cryptoinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void startCreatesChannelsPreparesIntegrityAndRestoresTheSession() {
        ApiClient.AuthSession session = Stub.member(stub, new ApiClient(stub.baseUrl()), "kept@example.com", "Kept", null);
        MainActivity activity = launch(session);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(Notifications.CHANNEL_MONEY));
        assertNotNull(manager.getNotificationChannel(Notifications.CHANNEL_UPDATES));
        assertEquals("prepared", activity.lastIntegrityToken);
        ApiClient.AccountProfile me = Stub.await(cb -> activity.apiClient.getCurrentUser(cb));
        assertEquals("kept@example.com", me.email);
    }

    @Test
    public void memberWatchIsScheduledThroughWorkManager() throws Exception {
        MemberWatchWorker.schedule(context);
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("member-watch").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }
}
