package com.example.cryptoinvest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: runs MainActivity with Robolectric as its host, against the stub server, and
 * writes what the screen shows to PNG files. The launcher does the host's part only (WorkManager's
 * provider, a validated network, a front camera); the steps in the app.steps property play the
 * user, separated by ';':
 *   type:HINT=TEXT   types into the field showing that hint
 *   tap:TEXT         taps the view showing that text
 *   mail:EMAIL       opens the last link the stub mailed to that address
 *   wait:TEXT        waits until that text shows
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

    /** The shown view whose text (or, for a field, hint) is exactly the given one. */
    static View find(View view, String text, boolean hint) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            CharSequence shown = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
            if (shown != null && text.contentEquals(shown)) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) return found;
            }
        }
        return null;
    }
}
