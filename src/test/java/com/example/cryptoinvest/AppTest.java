package com.example.cryptoinvest;

import android.content.Context;

import com.example.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app under Robolectric against the stub server, with the host's part done. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer stub;
    protected Context context;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startApp() throws Exception {
        Stub.host();
        stub = Stub.startForApp();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopApp() {
        if (controller != null) controller.pause().stop().destroy();
        stub.stop();
    }

    /** Starts MainActivity, with this session kept as a signed-in member's would be. */
    protected MainActivity launch(ApiClient.AuthSession session) {
        if (session != null) new SecureTokenStore(context).save(session.accessToken, session.refreshToken);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Ends the running activity, as leaving the app does. */
    protected void close() {
        controller.pause().stop().destroy();
        controller = null;
    }
}
