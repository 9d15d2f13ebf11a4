// Part of the amplifier stand-in: wraps the app's callback so that what Robolectric's gatt calls back
// inside a gatt call (discoverServices(), writeCharacteristic(), ...) reaches the app later, from the
// main looper, like the real stack does from its binder thread.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

final class PostingGattCallback extends BluetoothGattCallback {
    final BluetoothGattCallback app;
    /** A write is in flight until the app hears of it. */
    volatile boolean busy;
    private final Handler main = new Handler(Looper.getMainLooper());

    PostingGattCallback(BluetoothGattCallback app) {
        this.app = app;
    }

    void post(Runnable r) {
        main.post(r);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        post(() -> app.onConnectionStateChange(g, status, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        post(() -> app.onServicesDiscovered(g, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        post(() -> {
            busy = false;
            app.onCharacteristicWrite(g, c, status);
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        post(() -> {
            busy = false;
            app.onDescriptorWrite(g, d, status);
        });
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
        post(() -> app.onReadRemoteRssi(g, rssi, status));
    }
}
