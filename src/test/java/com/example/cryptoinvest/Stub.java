package com.example.cryptoinvest;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.stubserver.StubServer;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Test helpers: the stub server where the app's settings point, and blocking ApiClient calls. */
final class Stub {
    /** A tiny JPEG header: enough for the stub to take it as a photo. */
    static final String SELFIE = "/9j/4AAQSkZJRgABAQ==";

    private Stub() {}

    /**
     * The host's part of a device: WorkManager's start-up provider (a fresh WorkManager for this
     * test's application), a validated network, and a front camera.
     */
    static void host() throws Exception {
        for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance", "sInstance"}) {
            java.lang.reflect.Field field = (name.equals("sInstance") ? androidx.startup.AppInitializer.class
                    : androidx.work.impl.WorkManagerImpl.class).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        org.robolectric.Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager connectivity = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        android.hardware.camera2.CameraCharacteristics camera =
                org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING,
                android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(camera).set(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf(context.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera("1", camera);
    }

    /**
     * Android's HTTP stack sends PATCH (updateProfile, refreshSessionEnd); the JDK's, which runs
     * the app here, refuses it. Its list of methods is widened as a device's would be (TRACE,
     * which no call uses, gives way).
     */
    static void allowPatch() throws Exception {
        java.lang.reflect.Field field = java.net.HttpURLConnection.class.getDeclaredField("methods");
        field.setAccessible(true);
        String[] methods = (String[]) field.get(null);
        java.util.List<String> names = java.util.Arrays.asList(methods);
        if (!names.contains("PATCH")) methods[names.indexOf("TRACE")] = "PATCH";
    }

    /** Starts the stub server on the port of the app's base-URL setting. */
    static StubServer startForApp() throws Exception {
        return StubServer.start(new URL(MainActivity.setting("api_base_url")).getPort());
    }

    /** Runs one ApiClient call and waits for its answer; an error fails the test. */
    static <T> T await(Consumer<ApiClient.Callback<T>> call) {
        Object[] result = answer(call);
        if (result[1] != null) fail("Call failed: " + result[1]);
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Runs one ApiClient call that must fail, and returns its message. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static String awaitError(Consumer<ApiClient.Callback> call) {
        Object[] result = answer((Consumer) call);
        if (result[1] == null) fail("Call succeeded: " + result[0]);
        return (String) result[1];
    }

    private static <T> Object[] answer(Consumer<ApiClient.Callback<T>> call) {
        CountDownLatch done = new CountDownLatch(1);
        Object[] result = new Object[2];
        call.accept(new ApiClient.Callback<T>() {
            @Override
            public void onSuccess(T value) {
                result[0] = value;
                done.countDown();
            }

            @Override
            public void onError(String message) {
                result[1] = message;
                done.countDown();
            }
        });
        try {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return result;
    }

    /** Idles the main looper until the condition holds, as the app's callbacks post to it. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The token_hash of the last link the stub mailed to this address. */
    static String linkHash(StubServer stub, String email) {
        String link = stub.lastMail(email);
        return link.substring(link.indexOf("token_hash=") + "token_hash=".length());
    }

    /** A verified member with a session installed on the client. */
    static ApiClient.AuthSession member(StubServer stub, ApiClient api, String email, String name,
                                        String referralCode) {
        ApiClient.AuthSession pending = await(cb -> api.signUp(email, "password123", name, referralCode, cb));
        assertTrue(pending.verificationRequired);
        String hash = linkHash(stub, email);
        return await(cb -> api.verifyEmail(hash, cb));
    }

    /** Passes the identity checks: phone, code and a face image. */
    static void verifyIdentity(ApiClient api, String phone) {
        ApiClient.PhoneChallenge challenge = await(cb -> api.startPhoneVerification(phone, "1990-04-12", cb));
        Stub.<ApiClient.IdentityStatus>await(cb -> api.verifyPhone(challenge.id, challenge.testCode, cb));
        Stub.<ApiClient.IdentityStatus>await(cb -> api.enrollFace(SELFIE, true, cb));
    }

    /** Funds a member through a seeded exchanger's credit deposit, confirmed on the exchanger's side. */
    static void fund(StubServer stub, ApiClient api, String amount) {
        ApiClient.DepositAgent agent = Stub.<java.util.List<ApiClient.DepositAgent>>await(
                cb -> api.getDepositAgents(amount, cb)).get(0);
        ApiClient.CreditDeposit deposit = await(cb -> api.openCreditDeposit(agent.accountId, amount,
                java.util.UUID.randomUUID().toString(), cb));
        Stub.<ApiClient.CreditDeposit>await(cb -> api.actOnCreditDeposit(deposit.id, "paid", null, cb));
        ApiClient exchanger = exchanger(stub, agent.name);
        Stub.<ApiClient.CreditDeposit>await(cb -> exchanger.actOnCreditDeposit(deposit.id, "confirm", null, cb));
        exchanger.close();
    }

    /** The seeded exchangers' sign-in, as stubs/seed.json has it. */
    static final String[][] EXCHANGERS = {
            {"Ayesha", "ayesha.exchange@example.com", "exchange-ayesha"},
            {"Bilal", "bilal.exchange@example.com", "exchange-bilal"}};

    /** A client signed in as the seeded exchanger of that (first) name. */
    static ApiClient exchanger(StubServer stub, String name) {
        ApiClient exchanger = new ApiClient(stub.baseUrl());
        exchanger.setAccessToken(exchangerToken(stub, name));
        return exchanger;
    }

    /** Types into the field that shows this hint. */
    static void type(android.app.Activity activity, String hint, String text) {
        waitFor("a field " + hint, () -> find(activity.getWindow().getDecorView(), hint, true) != null);
        ((android.widget.TextView) find(activity.getWindow().getDecorView(), hint, true)).setText(text);
    }

    /** Taps what shows this text (a card's title taps its card). */
    static void tap(android.app.Activity activity, String text) {
        waitFor("something showing " + text, () -> shows(activity, text));
        android.view.View target = find(activity.getWindow().getDecorView(), text, false);
        while (!target.isClickable() && target.getParent() instanceof android.view.View) {
            target = (android.view.View) target.getParent();
        }
        target.performClick();
    }

    static boolean shows(android.app.Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text, false) != null;
    }

    /** Waits until a text view shows text containing this. */
    static void waitText(android.app.Activity activity, String part) {
        waitFor("text " + part, () -> contains(activity.getWindow().getDecorView(), part));
    }

    static boolean contains(android.view.View view, String part) {
        if (view.getVisibility() != android.view.View.VISIBLE) return false;
        if (view instanceof android.widget.TextView
                && ((android.widget.TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (contains(group.getChildAt(i), part)) return true;
        }
        return false;
    }

    /** A 1x1 PNG: the screenshot an exchanger attaches. */
    static final byte[] SCREENSHOT = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC");

    /** The exchanger's side of the stub (its operator path), signed in with that token. */
    static int operator(StubServer stub, String token, String path, byte[] image) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(stub.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + token);
        if (image != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/png");
            connection.getOutputStream().write(image);
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    /** A list from the operator path. */
    static org.json.JSONArray operatorList(StubServer stub, String token, String path) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(stub.baseUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        try (java.io.InputStream in = connection.getInputStream()) {
            return new org.json.JSONArray(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** A seeded exchanger's access token. */
    static String exchangerToken(StubServer stub, String name) {
        for (String[] seeded : EXCHANGERS) {
            if (name.startsWith(seeded[0])) {
                return Stub.<ApiClient.AuthSession>await(cb -> new ApiClient(stub.baseUrl())
                        .logIn(seeded[1], seeded[2], cb)).accessToken;
            }
        }
        throw new AssertionError("No seeded exchanger " + name);
    }

    /**
     * Runs the member watch once more and waits for the run to finish. A periodic request's next
     * run is judged by the real clock: its last enqueue is set back, then it is rescheduled.
     */
    static void runWatch(android.content.Context context) throws Exception {
        // The last run's completion reaches the scheduler through the main thread: let it land,
        // or the scheduler still counts that run as going and skips the next.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        androidx.work.impl.WorkManagerImpl work = androidx.work.impl.WorkManagerImpl.getInstance(context);
        String[] id = new String[1];
        int[] before = new int[1];
        offMain(() -> {
            id[0] = work.getWorkInfosForUniqueWork("member-watch").get().get(0).getId().toString();
            before[0] = work.getWorkDatabase().workSpecDao().getWorkSpec(id[0]).getPeriodCount();
            work.getWorkDatabase().workSpecDao().setLastEnqueuedTime(id[0], 0);
            work.rescheduleEligibleWork();
        });
        waitFor("a run of the member watch", () -> {
            int[] now = new int[1];
            offMain(() -> now[0] = work.getWorkDatabase().workSpecDao().getWorkSpec(id[0]).getPeriodCount());
            return now[0] > before[0];
        });
    }

    /** WorkManager's database may not be read on the main thread. */
    static void offMain(ThrowingRunnable action) {
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                action.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** The first view of that kind on the screen. */
    static <T extends android.view.View> T first(android.view.View view, Class<T> kind) {
        if (kind.isInstance(view)) return kind.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) view).getChildAt(i), kind);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view whose text (or, for a field, hint) is exactly the given one. */
    static android.view.View find(android.view.View view, String text, boolean hint) {
        if (view.getVisibility() != android.view.View.VISIBLE) return null;
        if (view instanceof android.widget.TextView) {
            CharSequence shown = hint ? ((android.widget.TextView) view).getHint() : ((android.widget.TextView) view).getText();
            if (shown != null && text.contentEquals(shown)) return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) return found;
            }
        }
        return null;
    }
}
