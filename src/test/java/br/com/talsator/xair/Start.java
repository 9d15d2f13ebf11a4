package br.com.talsator.xair;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, with the amplifier stand-in on: grants the Bluetooth
 * permissions, starts the launcher, lets the scan run and prints what the first screen lists.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BLEMainActivity launcher = Robolectric.buildActivity(BLEMainActivity.class).setup().get();
        App.idle();
        ListAdapter list = ((ListView) launcher.findViewById(R.id.deviceList)).getAdapter();
        System.out.println("X-Air lists:");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItem(i));
        }
    }
}
