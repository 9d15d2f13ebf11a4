/*
 * Static pass-through helpers. One method builds a NotificationChannel, and every other method
 * forwards a receiver, filter and flags to the given object's own three-argument registerReceiver
 * and returns its result. The NotificationChannel constructor and the three-argument
 * Context.registerReceiver both exist only from Android 8.0 (API 26), so callers must check the
 * SDK level first, as ExpertFirebaseMessagingService does before it creates its channel. Overloads
 * are chosen at compile time by the declared type of the first argument, so a new caller type
 * needs an overload of its own.
 */
package br.com.talsator.xair;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Only static members are declared, so no instance is ever needed.
 */
public final class NotificationApiHelper {

    /**
     * Wraps the platform constructor without changing any value. The caller still sets
     * description, lights and vibration, and must pass the channel to
     * NotificationManager.createNotificationChannel, because a channel object alone does nothing.
     */
    public static NotificationChannel createNotificationChannel(String id,
                                                                CharSequence name,
                                                                int importance) {
        // The id is unique per app, so a later createNotificationChannel with an id already
        // registered updates the existing channel instead of adding one.
        return new NotificationChannel(id, name, importance);
    }

    // ==================== Cada Activity ====================

    public static Intent registerReceiver(AnalyzerActivity activity,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        // Returns the first sticky broadcast that matches filter, or null when there is none.
        // flags passes through unchanged, for example RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED.
        return activity.registerReceiver(receiver, filter, flags);
    }

    /**
     * Under Context.registerReceiver, a null receiver registers nothing and only returns the
     * current sticky intent for filter.
     */
    public static Intent registerReceiver(BLEMainActivity activity,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(BarGraph barGraph,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return barGraph.registerReceiver(receiver, filter, flags);
    }

    /**
     * The returned Intent is not a registration handle, so unregistering needs the receiver object
     * itself.
     */
    public static Intent registerReceiver(Crossover crossover,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return crossover.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(Delay delay,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return delay.registerReceiver(receiver, filter, flags);
    }

    /**
     * Each registration is tied to the object it was made on. It must be undone with
     * unregisterReceiver on that same object, or the receiver leaks when that object is destroyed.
     */
    public static Intent registerReceiver(DiscoveryDevice discoveryDevice,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return discoveryDevice.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(EQCH eqch,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return eqch.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(EQIN eqin,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return eqin.registerReceiver(receiver, filter, flags);
    }

    /**
     * onReceive runs on the main thread of the registering process by default, so long work inside
     * it blocks that thread.
     */
    public static Intent registerReceiver(Gain gain,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return gain.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(Limiter limiter,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return limiter.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(Load load,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return load.registerReceiver(receiver, filter, flags);
    }

    /**
     * Nothing is caught here, so any exception thrown by registerReceiver reaches the caller
     * unchanged.
     */
    public static Intent registerReceiver(MainActivity mainActivity,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return mainActivity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(MainActivityDSP4 mainActivityDSP4,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return mainActivityDSP4.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(MasterLevel masterLevel,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return masterLevel.registerReceiver(receiver, filter, flags);
    }

    /**
     * A flags value of 0 leaves the export setting unspecified. The platform rejects that for
     * non-system broadcasts on Android 14 and later when the app targets that level.
     */
    public static Intent registerReceiver(Monitor monitor,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return monitor.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(Noise noise,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return noise.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(PeakLimiter peakLimiter,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return peakLimiter.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(Phase phase,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return phase.registerReceiver(receiver, filter, flags);
    }

    /**
     * An uncast null as the first argument matches several overloads and does not compile. It has
     * to be cast to one of these parameter types.
     */
    public static Intent registerReceiver(PhaseEQ phaseEQ,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return phaseEQ.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(PinkNoise pinkNoise,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return pinkNoise.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(PowerOutput powerOutput,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return powerOutput.registerReceiver(receiver, filter, flags);
    }

    /**
     * A filter may hold several actions, and the receiver gets every matching broadcast until it
     * is unregistered.
     */
    public static Intent registerReceiver(RemoteControl remoteControl,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return remoteControl.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(Routing routing,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return routing.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(SaveSettings saveSettings,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        return saveSettings.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(WaveGenerator waveGenerator,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          int flags) {
        // Identical in behaviour to every overload above; only the declared type of the first
        // parameter differs.
        return waveGenerator.registerReceiver(receiver, filter, flags);
    }
}
