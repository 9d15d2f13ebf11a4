package br.com.talsator.xair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Amplifier;

/** Load, opened from Save Settings' load button, sends a saved file back to the amplifier stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    private MainActivity menu;
    private SaveSettings save;

    @Before
    public void openSaveSettings() {
        Amplifier.reset("1000.4-XAIR");
        menu = App.menu("1000.4-XAIR", Amplifier.ADDRESS);
        save = App.open(menu, R.id.btnSaveSettings);
    }

    @Test
    public void aSavedFileLoadsBackIntoTheAmplifier() throws Exception {
        File file = SaveSettingsTest.saveAs(save, "show");
        Monitor monitor = App.open(menu, R.id.btnMonitor);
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
        assertEquals(lines.subList(1, lines.size()), received.subList(before, received.size()));
        assertEquals("0!0!0!0!0!0!0!0", Amplifier.state("K"));
        assertEquals(load.getString(R.string.file_loaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoSavedFileTheListIsEmptyAndNothingIsSent() {
        Load load = App.open(save, R.id.loadButton);
        int before = Amplifier.received().size();
        assertEquals(0, ((ListView) load.findViewById(R.id.fileList)).getAdapter().getCount());
        App.idleFor(4000);
        assertEquals(before, Amplifier.received().size());
    }
}
