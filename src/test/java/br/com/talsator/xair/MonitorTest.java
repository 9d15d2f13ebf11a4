/*
 * Opens the Monitor screen from the menu of a freshly reset Amplifier and checks it under
 * Robolectric. The test compares what the screen shows with Amplifier's start values, and what it
 * writes back when the gain slider, mute icon and back key are used. The gain of -10 and volts
 * "12,6" come from Amplifier.reset, and the screen shows the comma as a dot. The LED pattern,
 * first on and the rest off, also comes from Amplifier.reset.
 */
package br.com.talsator.xair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Amplifier;

/** Monitor, opened from the menu, against the amplifier stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private Monitor monitor;

    @Before
    public void openMonitor() {
        // The reset must come before App.menu, so that the menu reads start values and received()
        // holds only this test's lines.
        Amplifier.reset("1000.4-XAIR");
        monitor = App.open(App.menu("1000.4-XAIR", Amplifier.ADDRESS), R.id.btnMonitor);
    }

    private String text(int id) {
        return ((TextView) monitor.findViewById(id)).getText().toString();
    }

    private static int resourceOf(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsTheAmplifiersValuesAndSendsGainAndMute() {
        assertEquals("-10 db", text(R.id.MonitorMainGainValue));
        // Progress is 43 for -10 db here and 33 for -20 db below, so these two points put progress
        // at gain plus 53.
        assertEquals(43, ((SeekBar) monitor.findViewById(R.id.MonitorMainGainSeekBar)).getProgress());
        assertEquals("12.6 v", text(R.id.MonitorMainVoltageText));
        assertEquals("Max: 12.6 volt", text(R.id.MaxVoltage));
        assertEquals("Min: 12.6 volt", text(R.id.MinVoltage));
        assertEquals(R.drawable.mar08, resourceOf(((ImageView) monitor.findViewById(R.id.MonitorMainVoltageImage)).getDrawable()));
        // The LED backgrounds follow Amplifier's leds array {1,0,0,...}: the first is on and the
        // second is off.
        assertEquals(R.drawable.ledon, resourceOf(monitor.findViewById(R.id.btnMonitorLed1).getBackground()));
        assertEquals(R.drawable.ledoff, resourceOf(monitor.findViewById(R.id.btnMonitorLed2).getBackground()));

        // The signal bar image is asserted only after 4000 ms of looper time have passed.
        App.idleFor(4000);
        assertEquals(R.drawable.connection3, resourceOf(((ImageView) monitor.findViewById(R.id.MonitorGainSignalBarImage)).getDrawable()));

        SeekBar gain = monitor.findViewById(R.id.MonitorMainGainSeekBar);
        gain.setProgress(33);
        // setProgress never calls onStopTrackingTouch, where the gain is sent, so the test calls
        // it on the listener itself.
        shadowOf(gain).getOnSeekBarChangeListener().onStopTrackingTouch(gain);
        App.idle();
        // Code 100 with channel -1 sets Amplifier's main gain, which is why state X becomes -20.
        assertTrue(Amplifier.received().contains("[100][-1][-20]"));
        assertEquals("-20", Amplifier.state("X"));

        View mute = monitor.findViewById(R.id.MonitorMainGainAudioImage);
        mute.performClick();
        App.idle();
        assertEquals(R.drawable.mute, ((Integer) mute.getTag()).intValue());
        // Code 999 with channel -1 fills all eight mutes, so one click gives all 1s and a second
        // click gives all 0s.
        assertEquals("1!1!1!1!1!1!1!1", Amplifier.state("K"));
        mute.performClick();
        App.idle();
        assertEquals("0!0!0!0!0!0!0!0", Amplifier.state("K"));
    }

    @Test
    public void backPressedTwiceLeavesOnce() {
        // The two presses come before any idling, and the test only asserts that the screen is
        // finishing after 1000 ms.
        monitor.onBackPressed();
        monitor.onBackPressed();
        App.idleFor(1000);
        assertTrue(monitor.isFinishing());
    }
}
