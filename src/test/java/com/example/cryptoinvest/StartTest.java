package com.example.cryptoinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;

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

    /** Measured to fit rather than to an exact size, the frame keeps its screen inside itself. */
    @Test
    public void aFrameMeasuredToFitLaysItsScreenOutInside() {
        IphoneFrameView frame = new IphoneFrameView(context);
        View screen = new View(context);
        frame.addView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        frame.layout(0, 0, frame.getMeasuredWidth(), frame.getMeasuredHeight());
        assertTrue(screen.getLeft() > 0 && screen.getRight() < frame.getWidth());
        assertTrue(screen.getTop() > 0 && screen.getBottom() < frame.getHeight());
    }

    @Test
    public void memberWatchIsScheduledThroughWorkManager() throws Exception {
        MemberWatchWorker.schedule(context);
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("member-watch").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }
}
