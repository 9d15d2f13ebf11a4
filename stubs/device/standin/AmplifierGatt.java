// Stand-in for the amplifier's FSC-BT646 Bluetooth LE module, seen through a BluetoothGatt: replaces
// Robolectric's ShadowBluetoothGatt for every BluetoothGatt (robolectric.properties, shadows=...).
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class AmplifierGatt extends ShadowBluetoothGatt {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Bytes in one write or notification with the module's default MTU (23). */
    static final int PACKET = 20;

    @RealObject private BluetoothGatt gatt;

    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean notificationsOn;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private PostingGattCallback posting;

    public AmplifierGatt() {
        // readRemoteRssi reports the fixed Amplifier.RSSI here, where a real link reports the
        // measured signal strength.
        setRssi(Amplifier.RSSI);
    }

    /** ShadowBluetoothDevice.connectGatt() calls this: the module takes the connection. */
    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        posting = callback == null ? null : new PostingGattCallback(callback);
        super.setGattCallback(posting);
        if (posting == null) return;
        if (Amplifier.ADDRESS.equals(gatt.getDevice().getAddress())) {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notifyCharacteristic);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            addDiscoverableService(service);
            allowCharacteristicNotification(notifyCharacteristic);
            notifyConnection(Amplifier.ADDRESS);
        } else {
            // nobody there: GATT_ERROR (133), as Android reports after the connect timeout
            posting.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    @Override
    public BluetoothGattCallback getGattCallback() {
        return posting == null ? null : posting.app;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (posting == null || posting.busy) return false;
        if (CCC.equals(descriptor.getUuid()) && descriptor.getCharacteristic() == notifyCharacteristic) {
            notificationsOn = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        posting.busy = super.writeDescriptor(descriptor);
        return posting.busy;
    }

    /** Every characteristic write ends here; one at a time, as on Android. */
    @Override
    public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (posting == null || posting.busy) return false;
        byte[] bytes = characteristic.getValue();
        posting.busy = super.writeIncomingCharacteristic(characteristic);
        if (posting.busy && WRITE.equals(characteristic.getUuid())) {
            received(Arrays.copyOf(bytes, Math.min(bytes.length, PACKET)));
        }
        return posting.busy;
    }

    /** Joins the pieces into lines ending with "\r\n"; each line goes to the amplifier. */
    private void received(byte[] bytes) {
        for (byte b : bytes) {
            if (b != '\n') {
                line.write(b);
                continue;
            }
            String command = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim();
            line.reset();
            String answer = Amplifier.answer(command);
            if (answer == null) continue;
            byte[] reply = answer.getBytes(StandardCharsets.ISO_8859_1);
            for (int i = 0; i < reply.length; i += PACKET) {
                notifyApp(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + PACKET)));
            }
        }
    }

    /** A notification on fff1, as android.bluetooth.BluetoothGatt delivers it. */
    private void notifyApp(byte[] value) {
        if (!notificationsOn || !isConnected()) return;
        posting.post(() -> {
            notifyCharacteristic.setValue(value);
            posting.app.onCharacteristicChanged(gatt, notifyCharacteristic, value);
        });
    }
}
