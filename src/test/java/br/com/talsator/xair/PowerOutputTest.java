/*
 * Opens PowerOutput from the menu, which reads PWR and BRD before starting it, and waits until its
 * progress view is hidden. The tests check the watts shown and the PWR lines written by sliders
 * and Max. They also check the cut to what is left of the model's 1000 W, bridged pairs, an empty
 * stored BRD answer, and the spaced gains of AutoGain. Sliders are driven through their listener
 * in start, set and stop order, because the value is sent on stop. last() is also used by the
 * other screen tests.
 */
package br.com.talsator.xair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.Amplifier;

/** Power Output, opened from the menu once it has read PWR and BRD from the amplifier stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PowerOutputTest {
    private PowerOutput power;

    @Before
    public void openPowerOutput() throws InterruptedException {
        // Null keeps the BRD answer the menu read, which is 0!0, both pairs in stereo.
        open(null);
    }

    /** Opens it from the menu; a stored BRD answer, if given, stands in for the one the menu read. */
    private void open(String storedBridge) throws InterruptedException {
        Amplifier.reset("1000.4-XAIR");
        MainActivity menu = App.menu("1000.4-XAIR", Amplifier.ADDRESS);
        menu.findViewById(R.id.btnPowerOutput).performClick();
        // Idling lets the menu read its keys before any stored answer is overwritten and the
        // started screen is taken.
        App.idle();
        if (storedBridge != null) {
            // The value goes into the "commands" preferences under "command_BRD" and is committed
            // synchronously, ahead of the screen's own load.
            menu.getSharedPreferences("commands", Context.MODE_PRIVATE).edit().putString("command_BRD", storedBridge).commit();
        }
        power = App.started(menu);
        // Loading happens off the main thread, so the test polls until the progress view is no
        // longer visible.
        App.waitForBackground(() -> power.findViewById(R.id.progressPowerOutput).getVisibility() != View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) power.findViewById(id)).getText().toString();
    }

    private void slide(int seekBarId, int watts) {
        SeekBar bar = power.findViewById(seekBarId);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // Progress is in watts, so the value set is the value the screen sends.
        bar.setProgress(watts);
        listener.onStopTrackingTouch(bar);
        App.idle();
    }

    @Test
    public void showsThePowerAndSendsTheSeekBarsChange() {
        assertEquals("250w", text(R.id.CH1Value));
        assertEquals("138w", text(R.id.CH1Value4));
        assertEquals("70w", text(R.id.CH1Value8));
        // Pair 2 reads STEREO because both BRD values start at 0.
        assertEquals("STEREO", ((Button) power.findViewById(R.id.btnStereo2)).getText().toString());

        slide(R.id.CH2seekBar, 200);
        // Channel index 1 is CH2, and Amplifier stores 200 in power[1].
        assertEquals("[PWR][1][200]", last(Amplifier.received()));
        assertEquals("250!200!250!250", Amplifier.state("PWR"));
    }

    @Test
    public void aValueAboveWhatTheModelHasLeftIsCutToTheRemainder() {
        slide(R.id.CH1seekBar, 400);
        // 1000 W in all, 750 W taken by the other three channels
        assertEquals("[PWR][0][250]", last(Amplifier.received()));
        // The slider is moved back to the cut value as well, not left at 400.
        assertEquals(250, ((SeekBar) power.findViewById(R.id.CH1seekBar)).getProgress());

        power.findViewById(R.id.btnMaxCH1).performClick();
        App.idle();
        // Max on CH1 also stops at the 250 W remainder, so every channel stays at 250.
        assertEquals("250!250!250!250", Amplifier.state("PWR"));
    }

    @Test
    public void theStoredValuesReachTheLaidOutScreenFromItsOwnThread() {
        // the loading task's background work runs only once the screen is up and laid out
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work is queued on this executor until runAll, which lets the screen open and
        // lay out first.
        ShadowPausedAsyncTask.overrideExecutor(background);
        power = App.open(App.menu("1000.4-XAIR", Amplifier.ADDRESS), R.id.btnPowerOutput);
        background.runAll();
        // Idling delivers the task's result to the main thread before the fields are read.
        App.idle();
        assertEquals("250w", text(R.id.CH4Value));
        assertEquals("STEREO", ((Button) power.findViewById(R.id.btnStereo2)).getText().toString());
    }

    @Test
    public void aBridgedPairCutToTheRemainderKeepsItsSliderAtTheSentValue() throws InterruptedException {
        // The stored answer uses the form Amplifier sends for a key read, key[values];, here
        // marking pair 1 as bridged.
        open("BRD[1!0];");
        assertEquals("BRIDGED", ((Button) power.findViewById(R.id.btnStereo1)).getText().toString());
        // unanswered, so no OK sets the slider again
        Amplifier.setAnswering(false);
        slide(R.id.CH1seekBar, 400);
        // the pair takes twice what is sent: 1000 W less CH3 and CH4, halved
        assertEquals("[PWR][4][250]", last(Amplifier.received()));
        // With no reply, the slider's 250 can only come from the screen's own cut.
        assertEquals(250, ((SeekBar) power.findViewById(R.id.CH1seekBar)).getProgress());
    }

    @Test
    public void aMissingStoredValueClosesTheScreenWithItsToast() throws InterruptedException {
        // An empty stored BRD answer makes the screen finish with an error toast naming BRD.
        open("");
        assertTrue(power.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading values (BRD)"));
        App.close(power);
    }

    @Test
    public void autoGainSendsOneGainPerChannel() {
        // uptimeMillis is unchanged after the click, so the handler did not advance the clock on
        // the main thread.
        long clicked = SystemClock.uptimeMillis();
        power.findViewById(R.id.AutoGain).performClick();
        // the screen is not held up while the gains go out, 700 ms apart
        assertEquals(clicked, SystemClock.uptimeMillis());
        // 2800 ms is four gains spaced 700 ms apart.
        App.idleFor(2800);
        List<String> received = Amplifier.received();
        assertEquals(List.of("[100][0][9]", "[100][1][9]", "[100][2][9]", "[100][3][9]"),
                received.subList(received.size() - 4, received.size()));
        // Only the first four gain values change to 9, and the others keep their reset values 4 to
        // 7.
        assertEquals("9!9!9!9!4!5!6!7", Amplifier.state("E"));
    }

    /**
     * Returns the final element, and throws on an empty list because get(-1) is out of range.
     */
    static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }
}
