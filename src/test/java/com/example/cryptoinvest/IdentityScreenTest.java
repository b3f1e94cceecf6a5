/*
 * Drives the identity screen that a signed-in member meets on starting to add plan credit, through
 * Robolectric against the stub server. Each test signs in a fresh member in start. It then either
 * walks the phone steps on screen, or verifies the phone through ApiClient first so that the
 * screen opens at the face scan. The camera tests hand the scan its preview surface and the camera
 * permission answer by hand, then pump the main looper until the screen moves on. The last test
 * drives FaceCamera alone.
 */
package com.example.cryptoinvest;

import static com.example.cryptoinvest.Stub.await;
import static com.example.cryptoinvest.Stub.tap;
import static com.example.cryptoinvest.Stub.type;
import static com.example.cryptoinvest.Stub.waitText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.TextureView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The tests build real SurfaceTexture and TextureView objects, which run under Robolectric's
 * native graphics mode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityScreenTest extends AppTest {
    /**
     * start rebuilds both fields before every test, so each test has its own member and session.
     */
    private ApiClient member;
    private ApiClient.AuthSession session;

    @Before
    public void start() throws Exception {
        member = new ApiClient(stub.baseUrl());
        // The trailing null signs the member up without a referral code; other tests pass a code
        // in that place.
        session = Stub.member(stub, member, "id@example.com", "Ida", null);
    }

    /** Signed in, the member starts adding plan credit: the identity screen comes first. */
    private MainActivity openIdentityFromFunding() {
        MainActivity activity = launch(session);
        tap(activity, "Cash");
        tap(activity, "Add plan credit");
        type(activity, "Amount (USD)", "100");
        tap(activity, "Find exchangers");
        waitText(activity, "One person.\nOne account.");
        return activity;
    }

    @Test
    public void phoneAndCodeStepsVerifyThePhone() {
        MainActivity activity = openIdentityFromFunding();
        waitText(activity, "confirm your details.");
        // The phone field is found by its example-number hint, and a different number is typed
        // into it.
        type(activity, "+923001234567", "+923331234567");
        tap(activity, "Send verification code");
        // The first send stops at the birth-date step without going further, so a second send
        // follows once a date is picked.
        waitText(activity, "Pick your date of birth.");
        tap(activity, "Pick birth date");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 3 shows as April: 1990-04-12.
        picker.updateDate(1990, 3, 12);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        waitText(activity, "1990-04-12");
        tap(activity, "Send verification code");

        waitText(activity, "enter your code.");
        // The code field is located through the string 123456. Its text is read here so that the
        // right code can be put back later.
        EditText code = (EditText) Stub.find(activity.getWindow().getDecorView(), "123456", true);
        String sent = code.getText().toString();
        // This wrong code can never equal the sent one: if the sent code is 000000 the test types
        // 111111, otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        tap(activity, "Verify phone");
        waitText(activity, "That code is not correct.");
        // Putting back the real code after the rejection shows that one failed attempt does not
        // block a correct one.
        code.setText(sent);
        tap(activity, "Verify phone");
        waitText(activity, "Face scan");

        // The server's record must agree with the screen: the phone is verified and the face is
        // not yet enrolled.
        ApiClient.IdentityStatus status = await(cb -> member.getIdentityStatus(cb));
        assertTrue(status.phoneVerified);
        assertFalse(status.faceEnrolled);
    }

    @Test
    public void theFaceScanSendsTheCapturedFrameAndFundingGoesOn() {
        // Verifying the phone through the API with the challenge's test code makes the identity
        // screen open straight at the face scan.
        ApiClient.PhoneChallenge challenge = await(cb -> member.startPhoneVerification("+923339876543", "1988-01-02", cb));
        Stub.<ApiClient.IdentityStatus>await(cb -> member.verifyPhone(challenge.id, challenge.testCode, cb));
        MainActivity activity = openIdentityFromFunding();
        waitText(activity, "Face scan");

        // The host's part: the user grants the camera, and the view gets its surface.
        Stub.first(activity.getWindow().getDecorView(), TextureView.class).setSurfaceTexture(new SurfaceTexture(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission answer is delivered directly, as the system dialog would deliver it.
        activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // At most 40 rounds of 200 ms of main-looper time, 8 seconds in all, ending early once
        // Done shows.
        for (int i = 0; i < 40 && !Stub.shows(activity, "Done"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Stub.waitFor("camera callbacks", () -> true);
        }
        waitText(activity, "Done");
        // The captured frame must reach the server, where face enrollment is now set.
        assertTrue(Stub.<ApiClient.IdentityStatus>await(cb -> member.getIdentityStatus(cb)).faceEnrolled);

        tap(activity, "Done");
        // Tapping Done lets funding go on, so the next funding screen's text must appear.
        waitText(activity, "Ayesha Khan");
    }

    @Test
    public void withoutACameraTheScanShowsItsErrorAndRetry() {
        ApiClient.PhoneChallenge challenge = await(cb -> member.startPhoneVerification("+923339876500", "1988-01-02", cb));
        Stub.<ApiClient.IdentityStatus>await(cb -> member.verifyPhone(challenge.id, challenge.testCode, cb));
        // With camera 1 removed and the permission granted before launch, the scan is expected to
        // report that there is no front camera and to offer Retry.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).removeCamera("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = openIdentityFromFunding();
        waitText(activity, "Face scan");
        Stub.first(activity.getWindow().getDecorView(), TextureView.class).setSurfaceTexture(new SurfaceTexture(0));
        activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitText(activity, "No front camera was found on this device.");
        assertTrue(Stub.shows(activity, "Retry"));
    }

    /** A scan left before its preview surface exists opens no camera when the surface comes. */
    @Test
    public void aCameraStoppedBeforeItsSurfaceStaysClosed() {
        FaceCamera camera = new FaceCamera(context);
        TextureView preview = new TextureView(context);
        // The listener ignores both callbacks; only isRunning is checked.
        camera.start(preview, new FaceCamera.Listener() {
            @Override public void onReady() { }

            @Override public void onError(String message) { }
        });
        // The case under test is a stop that comes before any surface exists.
        camera.stop();
        // This fires the listener that start set on the preview, as if the surface arrived late.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // Idling the main looper lets anything posted by that callback run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.isRunning());
    }

}
