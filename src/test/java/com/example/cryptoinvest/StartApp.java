package com.example.cryptoinvest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.example.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command: runs MainActivity with Robolectric as its host, against the stub server, and
 * writes what the screen shows to PNG files. The launcher does the host's part only (WorkManager's
 * provider, a validated network, a front camera); the steps in the app.steps property play the
 * user, separated by ';':
 *   type:HINT=TEXT   types into the field showing that hint
 *   tap:TEXT         taps the view showing that text
 *   mail:EMAIL       opens the last link the stub mailed to that address
 *   wait:TEXT        waits until that text shows
 *   date:YYYY-MM-DD  picks that date in the open date picker
 *   camera           allows the camera and gives the face scan its preview surface
 *   exchanger:ACTION the seeded exchangers confirm paid deposits (confirm), claim pending
 *                    withdrawals (claim) or attach a screenshot to claimed ones (prove)
 *   watch            runs the member watch once and prints the notifications it posted
 *   clock:DAYS       moves the stub's clock on (profit months, token expiry)
 *   back             presses Back
 *   shot             writes the screen to a PNG
 * The screen is also written once the steps are done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shots;

    @Test
    public void start() throws Exception {
        StubServer stub = Stub.startForApp();
        Stub.host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stub.waitFor("the first screen", () -> true);
        String steps = System.getProperty("app.steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("step: " + step);
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("type:")) {
                Stub.type(activity, arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (step.startsWith("tap:")) {
                Stub.tap(activity, arg);
            } else if (step.startsWith("mail:")) {
                activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(stub.lastMail(arg))));
            } else if (step.startsWith("wait:")) {
                Stub.waitText(activity, arg);
            } else if (step.startsWith("date:")) {
                java.time.LocalDate date = java.time.LocalDate.parse(arg);
                android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
                picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
                picker.onClick(picker, android.content.DialogInterface.BUTTON_POSITIVE);
            } else if (step.equals("camera")) {
                camera(activity);
            } else if (step.startsWith("exchanger:")) {
                exchangers(stub, arg);
            } else if (step.startsWith("clock:")) {
                stub.advanceDays(Double.parseDouble(arg));
            } else if (step.equals("watch")) {
                watch(activity);
            } else if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.equals("shot")) {
                shot(activity);
            }
            // Answers come back a request at a time: let them land before the next step.
            for (int i = 0; i < 15; i++) {
                Thread.sleep(100);
                Stub.waitFor("the app to settle", () -> true);
            }
        }
        shot(activity);
        stub.stop();
    }

    /**
     * The host's part of the face scan: the user allows the camera and the preview gets its
     * surface; then the ring runs its course.
     */
    private void camera(MainActivity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Stub.first(activity.getWindow().getDecorView(), TextureView.class).setSurfaceTexture(new SurfaceTexture(0));
        activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Stub.waitFor("camera callbacks", () -> true);
        }
    }

    /**
     * The seeded exchangers move what waits for them: confirm paid credit deposits, claim
     * pending withdrawals, or prove claimed ones with a screenshot.
     */
    private void exchangers(StubServer stub, String action) throws Exception {
        for (String[] exchanger : Stub.EXCHANGERS) {
            String token = Stub.exchangerToken(stub, exchanger[0]);
            boolean deposits = action.equals("confirm");
            JSONArray items = Stub.operatorList(stub, token, deposits ? "/operator/credit-deposits" : "/operator/withdrawals");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String status = item.getString("status");
                if (deposits && status.equals("paid")) {
                    Stub.operator(stub, token, "/wallet/credit-deposits/" + item.getString("id") + "/confirm", null);
                } else if (action.equals("claim") && status.equals("pending")) {
                    Stub.operator(stub, token, "/operator/withdrawals/" + item.getString("id") + "/claim", null);
                } else if (action.equals("prove") && status.equals("processing") && item.isNull("payment_proof_at")) {
                    Stub.operator(stub, token, "/operator/withdrawals/" + item.getString("id") + "/proof", Stub.SCREENSHOT);
                } else {
                    continue;
                }
                System.out.println(exchanger[1] + " did " + action + " on " + item.getString("id"));
            }
        }
    }

    /** The member watch runs once (notifications allowed, as the user would) and shows what it posted. */
    private void watch(MainActivity activity) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Stub.runWatch(activity);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        for (android.app.Notification note : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification on " + note.getChannelId() + ": "
                    + note.extras.getString(android.app.Notification.EXTRA_TITLE) + " / "
                    + note.extras.getString(android.app.Notification.EXTRA_TEXT));
        }
    }

    private void shot(MainActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/screen-" + (++shots) + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
