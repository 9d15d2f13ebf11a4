package br.com.talsator.xair;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, with the amplifier stand-in on: grants the Bluetooth
 * permissions, starts the launcher, lets the scan run and prints what the first screen lists.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // This test asserts nothing; it passes whatever the list holds.
        ListAdapter list = ((ListView) App.launch().findViewById(R.id.deviceList)).getAdapter();
        System.out.println("X-Air lists:");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItem(i));
        }
    }
}
