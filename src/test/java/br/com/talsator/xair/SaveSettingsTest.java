/*
 * Drives the SaveSettings screen, opened from the menu of a reset Amplifier, and the Load screen
 * that its load button opens. saveAs confirms the save dialog with a name and returns the path
 * name.txt in the app's external files dir, without checking that the file exists. The tests cover
 * the file's layout and the refusal of an existing name, copying a custom memory, cutting a new
 * name to eight characters, and a key read that gets no answer. They also cover loading a saved
 * file back, tapping a file before the link is up, and an empty file list.
 */
package br.com.talsator.xair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Amplifier;

/**
 * Save Settings, opened from the menu once it has read its keys from the amplifier stand-in, and Load,
 * opened from its load button, which sends a saved file back.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveSettingsTest {
    /**
     * The menu is kept so that tests can open other screens from it and read its toasts.
     */
    private MainActivity menu;
    private SaveSettings save;

    @Before
    public void openSaveSettings() {
        Amplifier.reset("1000.4-XAIR");
        menu = App.menu("1000.4-XAIR", Amplifier.ADDRESS);
        save = App.open(menu, R.id.btnSaveSettings);
    }

    private static File saveAs(SaveSettings save, String name) {
        save.findViewById(R.id.saveButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        return new File(save.getExternalFilesDir(null), name + ".txt");
    }

    @Test
    public void savesTheAmplifiersValuesUnderANewNameOnly() throws Exception {
        File file = saveAs(save, "show");
        List<String> lines = Files.readAllLines(file.toPath());
        // The file starts with the model name and MUTE START, and ends with Main Gain and MUTE
        // END. The key lines in between carry Amplifier's reset values, where each channel value
        // equals its index.
        assertEquals("1000.4-XAIR", lines.get(0));
        assertEquals("MUTE START", lines.get(1));
        assertEquals("Routing|CH0|0", lines.get(2));
        assertTrue(lines.contains("Delay|CH5|5"));
        assertTrue(lines.contains("EQCH Frequency|CH7|F1|7"));
        assertTrue(lines.contains("Mute|CH3|0"));
        // Main Gain carries Amplifier's gain of -10 and has no channel field.
        assertEquals("Main Gain|-10", lines.get(lines.size() - 2));
        assertEquals("MUTE END", lines.get(lines.size() - 1));
        assertEquals(133, lines.size());

        long size = file.length();
        saveAs(save, "show");
        assertEquals(save.getString(R.string.file_already_exist), ShadowToast.getTextOfLatestToast());
        // A second save under the same name only shows the toast and leaves the file's length
        // unchanged.
        assertEquals(size, file.length());
    }

    @Test
    public void copiesOneCustomMemoryToAnother() throws InterruptedException {
        save.findViewById(R.id.copyButton).performClick();
        // Copy with nothing selected shows select_custom and sends nothing.
        assertEquals(save.getString(R.string.select_custom), ShadowToast.getTextOfLatestToast());

        ((Spinner) save.findViewById(R.id.fromSpinner)).setSelection(1);
        App.idle();
        ((Spinner) save.findViewById(R.id.toSpinner)).setSelection(1);
        App.idle();
        save.findViewById(R.id.copyButton).performClick();
        // The copy is sent from the background after the dialog is confirmed, so the test polls
        // for the line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitForBackground(() -> Amplifier.received().contains("[CPY][0][2]"));
        assertEquals("[CPY][0][2]", PowerOutputTest.last(Amplifier.received()));
    }

    @Test
    public void aLongNewNameIsCutToEightCharacters() throws InterruptedException {
        EditText name = save.findViewById(R.id.bluetoothName);
        // "GARAGE AMP" has ten characters, so the first eight, space included, give "GARAGE A".
        name.setText("GARAGE AMP");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        App.waitForBackground(() -> Amplifier.received().contains("[rnm][GARAGE A]"));
        assertEquals("[rnm][GARAGE A]", PowerOutputTest.last(Amplifier.received()));
    }

    @Test
    public void aKeyTheAmplifierDoesNotAnswerStopsTheReading() {
        Amplifier.setAnswering(false);
        menu.findViewById(R.id.btnPowerOutput).performClick();
        // With Amplifier silent, 20000 ms of looper time lets the menu give up on its key reading.
        App.idleFor(20000);
        assertEquals(menu.getString(R.string.error_loading_values) + "\n" + menu.getString(R.string.get_closer)
                + " 1000.4-XAIR " + menu.getString(R.string.device_and_try), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The reading stops at PWR: nothing is written after it and no screen is started.
        assertEquals("PWR0;", PowerOutputTest.last(Amplifier.received()));
    }

    @Test
    public void aSavedFileLoadsBackIntoTheAmplifier() throws Exception {
        File file = saveAs(save, "show");
        Monitor monitor = App.open(menu, R.id.btnMonitor);
        // Muting every channel through Monitor makes the state differ from the file, which holds
        // Mute 0 for each channel.
        monitor.findViewById(R.id.MonitorMainGainAudioImage).performClick();
        App.idle();
        App.close(monitor);
        assertEquals("1!1!1!1!1!1!1!1", Amplifier.state("K"));

        Load load = App.open(save, R.id.loadButton);
        ListView list = load.findViewById(R.id.fileList);
        assertEquals("show.txt", list.getAdapter().getItem(0));
        int before = Amplifier.received().size();
        shadowOf(list).performItemClick(0);
        App.idle();

        List<String> lines = Files.readAllLines(file.toPath());
        List<String> received = Amplifier.received();
        // Every line after the model name is sent in file order and unchanged, and the file's Mute
        // lines bring K back to all 0s.
        assertEquals(lines.subList(1, lines.size()), received.subList(before, received.size()));
        assertEquals("0!0!0!0!0!0!0!0", Amplifier.state("K"));
        assertEquals(load.getString(R.string.file_loaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileTappedBeforeTheLinkIsUpIsNotReportedLoaded() {
        saveAs(save, "show");
        save.findViewById(R.id.loadButton).performClick();
        Intent next = shadowOf(save).getNextStartedActivity();
        // Load is only created, not started or resumed, so the tap comes before the link is up.
        Load load = Robolectric.buildActivity(Load.class, next).create().get();
        int before = Amplifier.received().size();
        shadowOf((ListView) load.findViewById(R.id.fileList)).performItemClick(0);
        assertEquals(load.getString(R.string.error_loading_values), ShadowToast.getTextOfLatestToast());
        App.idle();
        // Nothing reaches Amplifier even after idling, and the toast is the error, not
        // file_loaded.
        assertEquals(before, Amplifier.received().size());
    }

    @Test
    public void withNoSavedFileTheListIsEmptyAndNothingIsSent() {
        Load load = App.open(save, R.id.loadButton);
        int before = Amplifier.received().size();
        assertEquals(0, ((ListView) load.findViewById(R.id.fileList)).getAdapter().getCount());
        App.idleFor(4000);
        // With no files, 4000 ms of idling still sends nothing.
        assertEquals(before, Amplifier.received().size());
    }
}
