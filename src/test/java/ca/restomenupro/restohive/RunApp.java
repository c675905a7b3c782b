/*
 * Runs the manifest's launcher activity under Robolectric against a Dashboard started in-process,
 * for a set number of seconds of real time, and acts as remote and portal according to system
 * properties. Each pass of the loop moves the main looper on by the real time since the last pass,
 * prints new Dashboard requests, and prints the screen text when it changes. If asked, it claims
 * the pairing code once one appears and then sends the queued keys one per second. At the end it
 * saves a PNG of the content view and copies the app's data directory and the Dashboard's state
 * into target, where a run with run.fresh=false starts from them.
 */
package ca.restomenupro.restohive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import dashboard.Dashboard;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app without a device: the dashboard stand-in on a free loopback port, the manifest's
 * launcher activity pointed at it, the main looper run in real time, the screen printed as text
 * each time it changes and written to target/screen.png at the end. Not matched by Surefire's
 * default includes; run it with: mvn -q test -Dtest=RunApp [-Drun.seconds=20] [-Drun.claim=true]
 * [-Drun.key=menu | -Drun.keys=menu,dpad_down,enter] [-Drun.fresh=false]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-mdpi")
public class RunApp {
    /**
     * Copy of the app's data directory from the last run; it is deleted and rewritten as a whole
     * at the end of every run.
     */
    private static final File SAVED_DATA = new File("target/run-data");
    /**
     * The Dashboard's state() JSON from the last run; it is read back through restore() only when
     * SAVED_DATA exists too.
     */
    private static final File SAVED_DASHBOARD = new File("target/run-dashboard.json");

    @Test
    public void run() throws Exception {
        // Integer.getInteger falls back to 20 when the property is absent or not a number.
        int seconds = Integer.getInteger("run.seconds", 20);
        // Boolean.getBoolean is true only for the text "true" in any case, so any other value
        // leaves claiming off.
        boolean claim = Boolean.getBoolean("run.claim");
        // run.keys wins over run.key. With neither set, the empty string splits into one blank
        // entry, which the filter below drops, so no key is sent.
        String keys = System.getProperty("run.keys", System.getProperty("run.key", ""));
        // Any value other than exactly "false", including no value, starts from empty data.
        boolean fresh = !"false".equals(System.getProperty("run.fresh"));
        Context app = RuntimeEnvironment.getApplication();
        File dataDir = app.getDataDir();
        Dashboard dashboard = TestAppKt.startDashboard();
        // Without the saved directory the run is fresh even with run.fresh=false; the JSON file is
        // read only in this branch.
        if (!fresh && SAVED_DATA.isDirectory()) {
            // Copied before the base URL is written and before the activity starts, so the app
            // finds the saved preferences and files when it is created.
            copyTree(SAVED_DATA.toPath(), dataDir.toPath());
            dashboard.restore(new JSONObject(Files.readString(SAVED_DASHBOARD.toPath())));
        }
        // Written after the restore, so the copied preferences can't bring back an earlier run's
        // base URL with its old port.
        TestAppKt.setApiBaseUrl(dashboard);
        // The class is loaded by name from the launch intent, so the loop works with whichever
        // activity the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Dashboard stand-in at " + dashboard.baseUrl() + "; launching " + cls.getName());
        // Frames come when the clock reaches them, so the looper runs in step with real time (an
        // endless animation would otherwise keep setup() from returning).
        ShadowChoreographer.setPaused(true);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        Activity activity = controller.get();

        List<String> pendingKeys = new ArrayList<>();
        for (String k : keys.split(",")) if (!k.isBlank()) pendingKeys.add(k.trim());
        // Without claiming, keys start 4 s after launch. With claiming, keysFrom stays at
        // Long.MAX_VALUE until the claim sets it, so no key goes out before the screen is paired.
        long start = System.currentTimeMillis(), last = start, keysFrom = claim ? Long.MAX_VALUE : start + 4000;
        long codeSeenAt = 0;
        int requestsShown = 0;
        String shown = null;
        while (true) {
            long now = System.currentTimeMillis();
            // Moves the paused looper's clock by exactly the real time since the last pass, so the
            // app's timers and frames fire at about wall-clock pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // requestsShown counts the entries already printed, so each pass prints only the
            // entries past that index.
            List<String> requests = dashboard.requests("");
            for (; requestsShown < requests.size(); requestsShown++) System.out.println("  dashboard: " + requests.get(requestsShown));
            // The latest dialog may already be dismissed, so only a showing dialog is dumped and
            // gets the keys.
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean dialogShown = dialog != null && dialog.isShowing();
            String screen = TestAppKt.dump(activity.findViewById(android.R.id.content))
                    + (dialogShown ? "Dialog\n" + TestAppKt.dump(dialog.getWindow().getDecorView()) : "");
            // Printed only when the text differs from the last print, so a still screen prints
            // once.
            if (!screen.equals(shown)) {
                System.out.printf("--- screen at %.1f s%n%s", (now - start) / 1000.0, screen);
                shown = screen;
            }
            // The first sighting of a code is noted once. The claim follows more than 3 s later,
            // and keys then wait 4 s more. Example: code at 2.0 s, claim on the first pass after
            // 5.0 s, keys from about 9.0 s. The claim happens once because keysFrom no longer
            // equals Long.MAX_VALUE afterwards.
            if (claim && codeSeenAt == 0 && dashboard.lastPairingCode() != null) codeSeenAt = now;
            if (claim && codeSeenAt > 0 && now - codeSeenAt > 3000 && keysFrom == Long.MAX_VALUE) {
                System.out.println("  portal: claiming code " + dashboard.lastPairingCode());
                dashboard.claim(dashboard.lastPairingCode());
                keysFrom = now + 4000;
            }
            if (!pendingKeys.isEmpty() && now >= keysFrom) {
                String key = pendingKeys.remove(0);
                // A name such as dpad_down becomes KEYCODE_DPAD_DOWN. An unknown name yields
                // KEYCODE_UNKNOWN, which is noted in the output and still pressed.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.toUpperCase());
                System.out.println("  remote: " + key + (code == KeyEvent.KEYCODE_UNKNOWN ? " (unknown key)" : ""));
                // The key goes to the dialog on top, if any.
                TestAppKt.pressKey(dialogShown ? dialog.getWindow() : activity.getWindow(), code);
                // Keys go out one per second, so the app can react before the next press.
                keysFrom = now + 1000;
            }
            // Multiplied as a long so a large run.seconds can't overflow int.
            if (now - start >= seconds * 1000L) break;
            // Each pass sleeps 50 ms plus its own work, so there are at most about 20 passes per
            // second.
            Thread.sleep(50);
        }

        View content = activity.findViewById(android.R.id.content);
        // Drawn after the loop, so the PNG shows the screen as it stood when the time ran out.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + bitmap.getWidth() + "x" + bitmap.getHeight() + " written to " + png.getAbsolutePath());
        // Teardown runs and idle() drains what it posted before the data directory is copied, so
        // the saved data includes writes made while stopping.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The app's stored data (preferences, files) and the stand-in's screens are kept for a later
        // run with -Drun.fresh=false.
        deleteTree(SAVED_DATA.toPath());
        // Runs after deleteTree, so files the app removed during this run don't survive in the
        // saved copy.
        copyTree(dataDir.toPath(), SAVED_DATA.toPath());
        Files.writeString(SAVED_DASHBOARD.toPath(), dashboard.state().toString());
        dashboard.close();
    }

    /**
     * Files.walk visits a directory before its contents, so each target directory exists before
     * files are copied into it. The relative path passes through toString so it resolves against
     * the target's file system. Existing files are replaced; extra files under the target are
     * kept.
     */
    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Sorting in reverse puts every child before its parent, since a parent's path is a prefix of
     * its children's paths. Each directory is therefore empty when it is deleted. A missing root
     * is left alone.
     */
    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
