/*
 * Opens PhaseEQ from the menu of a reset Amplifier and checks the frequency and Q fields of each
 * channel. It checks the lines that the plus and minus buttons and typed values write, the export
 * flag on its broadcast receiver, and the rollback of a change Amplifier never answers. The
 * expected numbers come from Amplifier.reset. Band frequency is BANDS[band] + 10 * channel, Q is
 * (10 + channel) / 10, and input bands equal BANDS with Q 2. State strings use '!' between
 * channels, ';' between bands and a comma as the decimal mark.
 */
package br.com.talsator.xair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.Amplifier;

/** Phase EQ, opened from the menu once it has read T, U, t and u from the amplifier stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhaseEQTest {
    private PhaseEQ phaseEQ;

    @Before
    public void openPhaseEQ() {
        Amplifier.reset("1000.4-XAIR");
        phaseEQ = App.open(App.menu("1000.4-XAIR", Amplifier.ADDRESS), R.id.btnPhaseEQ);
    }

    private EditText edit(int id) {
        return phaseEQ.findViewById(id);
    }

    private void selectChannel(int position) {
        ((Spinner) phaseEQ.findViewById(R.id.PhaseEQChspinner)).setSelection(position);
        // Idling lets the selection listener run and refill the fields before they are read.
        App.idle();
    }

    @Test
    public void showsTheBandsOfEachChannelAndSendsThePlusButtons() {
        // Channel 0 shows unshifted bands 63 through 8000, with Q (10 + 0) / 10 = 1.0.
        assertEquals("63", edit(R.id.freqEditText1).getText().toString());
        assertEquals("8000", edit(R.id.freqEditText8).getText().toString());
        assertEquals("1.0", edit(R.id.facEditText1).getText().toString());

        selectChannel(2);
        // Position 2 is channel 2, so band 1 shows 63 + 20 = 83 and band 3 shows Q (10 + 2) / 10 =
        // 1.2.
        assertEquals("83", edit(R.id.freqEditText1).getText().toString());
        assertEquals("1.2", edit(R.id.facEditText3).getText().toString());

        phaseEQ.findViewById(R.id.freqPlusButton1).performClick();
        App.idle();
        // Plus on frequency band 1 sends 83 + 1 = 84 under 803 with channel 2 and band F1.
        assertEquals("[803][2][F1][84]", PowerOutputTest.last(Amplifier.received()));
        phaseEQ.findViewById(R.id.facPlusButton3).performClick();
        App.idle();
        // Plus on Q band 3 sends 1.2 + 0.1 = 1.3 under 801.
        assertEquals("[801][2][F3][1.3]", PowerOutputTest.last(Amplifier.received()));
        // Amplifier.apply turns F1 into band index 0 and F3 into 2, so channel 2's U entry starts
        // with 84 and its third T value becomes 1,3.
        assertTrue(Amplifier.state("U").split("!")[2].startsWith("84;"));
        assertEquals("1,2;1,2;1,3;1,2;1,2;1,2;1,2;1,2", Amplifier.state("T").split("!")[2]);
        phaseEQ.findViewById(R.id.facMinusButton1).performClick();
        App.idle();
        // The field updates at once to 1.2 - 0.1 = 1.1, and the same value is sent.
        assertEquals("1.1", edit(R.id.facEditText1).getText().toString());
        assertEquals("[801][2][F1][1.1]", PowerOutputTest.last(Amplifier.received()));

        // the input is the spinner's last entry: its bands go with [830]
        selectChannel(8);
        // The input bands are BANDS unshifted, so band 1 is 63. Minus then sends 62 under 830 with
        // channel 0, which Amplifier keeps in freqInput and reports first in state "u".
        assertEquals("63", edit(R.id.freqEditText1).getText().toString());
        phaseEQ.findViewById(R.id.freqMinusButton1).performClick();
        App.idle();
        assertEquals("[830][0][F1][62]", PowerOutputTest.last(Amplifier.received()));
        assertTrue(Amplifier.state("u").startsWith("62!"));
    }

    @Test
    public void itsReceiverTakesNoBroadcastFromOtherApps() {
        int receivers = 0;
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Matching by name prefix also counts nested or anonymous classes declared inside
            // PhaseEQ.
            if (!registered.broadcastReceiver.getClass().getName().startsWith(PhaseEQ.class.getName())) continue;
            receivers++;
            // Masking with both flags makes this fail when EXPORTED is set or when neither flag
            // was given.
            assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED));
        }
        // Exactly one receiver from PhaseEQ may be registered.
        assertEquals(1, receivers);
    }

    @Test
    public void aTypedFrequencyOutOfRangeIsClampedWithItsToast() {
        EditText band1 = edit(R.id.freqEditText1);
        // 25000 is above the 20000 upper bound, so the screen puts 20000 back in the field and
        // shows the range toast.
        band1.setText("25000");
        band1.onEditorAction(EditorInfo.IME_ACTION_DONE);
        App.idle();
        assertEquals("20000", band1.getText().toString());
        assertEquals("Enter a value between 20 and 20000.", ShadowToast.getTextOfLatestToast());
        // 21 bytes with its line end: it reaches the amplifier in two writes
        assertEquals("[803][0][F1][20000]", PowerOutputTest.last(Amplifier.received()));
        // Channel 0's band list in U now starts with the clamped value, so Amplifier applied the
        // whole line.
        assertTrue(Amplifier.state("U").startsWith("20000;"));
    }

    @Test
    public void aFrequencyChangeTheAmplifierDoesNotAnswerIsTakenBackAfterTwoSignalReadings() {
        // Six seconds of idling let the screen's opening work run while Amplifier still answers.
        App.idleFor(6000);
        // From here Amplifier records the write but neither applies nor answers it, so U keeps
        // 125.
        Amplifier.setAnswering(false);
        phaseEQ.findViewById(R.id.freqPlusButton2).performClick();
        App.idle();
        assertEquals("126", edit(R.id.freqEditText2).getText().toString());
        App.idleFor(2000);
        // The unanswered value 126 still stands after 2000 ms and has been taken back to 125 by
        // 4000 ms.
        assertEquals("126", edit(R.id.freqEditText2).getText().toString());
        App.idleFor(2000);
        assertEquals("125", edit(R.id.freqEditText2).getText().toString());
        assertTrue(Amplifier.state("U").startsWith("63;125;"));
    }
}
