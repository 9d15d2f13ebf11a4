/*
 * Opens the DEMO menu and then each of the four screens through its button. In DEMO, MainActivity
 * reads no keys and opens screens at once, so App.open finds the started intent right after the
 * click and no Bluetooth service is bound. Each screen is checked for its fixed DEMO values, and
 * saving is checked to report success without writing a file.
 */
package br.com.talsator.xair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Each screen opens from the DEMO menu, without Bluetooth, and shows its DEMO values. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    @Test
    public void theFourScreensOpenInDemo() {
        MainActivity menu = App.menu("DEMO", "");
        assertEquals("DEMO", ((TextView) menu.findViewById(R.id.deviceName)).getText().toString());

        Monitor monitor = App.open(menu, R.id.btnMonitor);
        // A gain slider with 53 steps.
        assertEquals(53, ((SeekBar) monitor.findViewById(R.id.MonitorMainGainSeekBar)).getMax());
        // an unknown model has six channels: LEDs 7 and 8 are taken out
        assertNotNull(monitor.findViewById(R.id.btnMonitorLed6));
        assertNull(monitor.findViewById(R.id.btnMonitorLed7));
        View mute = monitor.findViewById(R.id.MonitorMainGainAudioImage);
        mute.performClick();
        // A tap on the gain icon mutes it, and the icon's tag records the mute drawable.
        assertEquals(R.drawable.mute, ((Integer) mute.getTag()).intValue());
        assertFalse(monitor.isFinishing());

        PowerOutput power = App.open(menu, R.id.btnPowerOutput);
        assertEquals(800, ((SeekBar) power.findViewById(R.id.CH1seekBar)).getMax());
        assertEquals("2", ((TextView) power.findViewById(R.id.textOhmS12)).getText().toString());

        PhaseEQ phaseEQ = App.open(menu, R.id.btnPhaseEQ);
        assertEquals("20", ((EditText) phaseEQ.findViewById(R.id.freqEditText1)).getText().toString());
        assertEquals("2.0", ((EditText) phaseEQ.findViewById(R.id.facEditText8)).getText().toString());
        // The channel spinner has nine entries.
        assertEquals(9, ((Spinner) phaseEQ.findViewById(R.id.PhaseEQChspinner)).getAdapter().getCount());

        SaveSettings save = App.open(menu, R.id.btnSaveSettings);
        Spinner from = save.findViewById(R.id.fromSpinner);
        // The source spinner holds four entries, with the "Select" placeholder first.
        assertEquals(4, from.getAdapter().getCount());
        assertEquals("Select", from.getAdapter().getItem(0));
        save.findViewById(R.id.saveButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("demo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(save.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
        // The external files folder is where Load looks for saved files, so in DEMO nothing new
        // would show up there.
        assertFalse(new File(save.getExternalFilesDir(null), "demo.txt").exists());
    }
}
