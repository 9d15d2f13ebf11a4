/*
 * Checks the launcher BLEMainActivity. With permissions, through App.launch, it lists DEMO first
 * and then the amplifier found by the scan, under the name given to Amplifier.reset. Tapping that
 * entry stores the device description, starts MainActivity with the device address, and the menu
 * then shows the name and sets TIPOBLE. Built directly without permissions, it asks for
 * BLUETOOTH_SCAN first and lists DEMO only.
 */
package br.com.talsator.xair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Amplifier;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void amplifierOn() {
        // The name given here is what the scan lists and what the menu later shows.
        Amplifier.reset("1000.4-XAIR");
    }

    @Test
    public void launcherListsDemoAndTheScannedAmplifierAndOpensItsMenu() {
        BLEMainActivity launcher = App.launch();
        ListView list = launcher.findViewById(R.id.deviceList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("DEMO", list.getAdapter().getItem(0));
        assertEquals("1000.4-XAIR", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(1);
        // The description is kept in a static field on the launcher, not passed as an extra.
        assertEquals("1000.4-XAIR", BLEMainActivity.EXTRAS_DEVICE_DESC);
        // peek leaves the intent in place so that App.started can still take it.
        Intent next = shadowOf(launcher).peekNextStartedActivity();
        assertEquals(Amplifier.ADDRESS, next.getStringExtra("DEVICE_ADDRESS"));
        MainActivity menu = App.started(launcher);
        assertEquals("1000.4-XAIR", ((TextView) menu.findViewById(R.id.deviceName)).getText().toString());
        assertEquals("FSC_BT646", MainActivity.TIPOBLE);
    }

    @Test
    public void withoutThePermissionsItAsksForThemAndDoesNotScan() {
        // Built directly rather than through App.launch, so no permission is granted and no scan
        // runs.
        BLEMainActivity launcher = Robolectric.buildActivity(BLEMainActivity.class).setup().get();
        App.idle();
        assertEquals(1, ((ListView) launcher.findViewById(R.id.deviceList)).getAdapter().getCount());
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, asked[0]);
    }
}
