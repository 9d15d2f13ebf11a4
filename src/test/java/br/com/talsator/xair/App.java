package br.com.talsator.xair;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the app's screens as the app joins them, and runs what the main looper has due. */
final class App {
    private App() {
    }

    /**
     * Only screens opened through started have a controller here; close needs one.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Leaves a screen as the user does: it pauses, stops and is destroyed. */
    static void close(Activity screen) {
        // Runs the rest of the lifecycle, then the tasks it posted.
        controllers.remove(screen).pause().stop().destroy();
        idle();
    }

    static void idle() {
        // Runs only tasks already due; use idleFor to move past delays such as the 20 s timeout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets an AsyncTask's background work end, then runs its onPostExecute. */
    static void waitForBackground(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 tries of 10 ms, about 5 s; returns then even if not done.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Starts the launcher with the Bluetooth permissions granted, and lets the scan run. */
    static BLEMainActivity launch() {
        // Granted before setup, so the launcher finds them when it starts scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BLEMainActivity launcher = Robolectric.buildActivity(BLEMainActivity.class).setup().get();
        idle();
        return launcher;
    }

    /** The device menu for this device, with its link up (the launcher's tap opens it so). */
    static MainActivity menu(String name, String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("DEVICE_NAME", name)
                .putExtra("DEVICE_ADDRESS", address);
        // setup runs create, start and resume, so the menu's receiver is registered.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return menu;
    }

    /** Presses the button, waits for what it reads, and opens the screen it started (null: none). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int button) {
        // Null when the tap started nothing, e.g. keys still being read.
        from.findViewById(button).performClick();
        idle();
        return started(from);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) {
        // Each started intent is taken once, so a screen is never opened twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        try {
            Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
