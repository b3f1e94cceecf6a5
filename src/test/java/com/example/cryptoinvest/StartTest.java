package com.example.cryptoinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.example.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = Stub.startForApp();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Test
    public void startCreatesChannelsPreparesIntegrityAndRestoresTheSession() throws Exception {
        Stub.host();
        Context context = RuntimeEnvironment.getApplication();
        ApiClient outside = new ApiClient(stub.baseUrl());
        ApiClient.AuthSession session = Stub.member(stub, outside, "kept@example.com", "Kept", null);
        new SecureTokenStore(context).save(session.accessToken, session.refreshToken);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(Notifications.CHANNEL_MONEY));
        assertNotNull(manager.getNotificationChannel(Notifications.CHANNEL_UPDATES));
        assertEquals("prepared", activity.lastIntegrityToken);
        ApiClient.AccountProfile me = Stub.await(cb -> activity.apiClient.getCurrentUser(cb));
        assertEquals("kept@example.com", me.email);
        controller.pause().stop().destroy();
    }

    @Test
    public void memberWatchIsScheduledThroughWorkManager() throws Exception {
        Stub.host();
        Context context = RuntimeEnvironment.getApplication();
        MemberWatchWorker.schedule(context);
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("member-watch").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }
}
