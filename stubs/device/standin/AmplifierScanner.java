// Stand-in for the amplifier's FSC-BT646 Bluetooth LE module, seen by a scan: replaces Robolectric's
// ShadowBluetoothLeScanner (robolectric.properties, shadows=...) so that a scan finds the amplifier.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@Implements(BluetoothLeScanner.class)
public class AmplifierScanner extends ShadowBluetoothLeScanner {

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        // the adapter keeps one device per address: the app's getRemoteDevice() later gets this one
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Amplifier.ADDRESS);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(Amplifier.name());
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        ScanResult result = new ScanResult(device, null, Amplifier.RSSI, SystemClock.elapsedRealtimeNanos());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getScanCallbacks().contains(callback)) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        });
    }
}
