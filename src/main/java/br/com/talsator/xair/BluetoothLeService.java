/*
 * Keeps one GATT link to the device and turns its callbacks into broadcasts. connect() opens the
 * link; the callback then starts service discovery, enables notifications through a queued
 * descriptor write, and picks the write characteristic. Every notification or successful read
 * reaches listeners as ACTION_DATA_AVAILABLE with EXTRA_DATA. Caller writes and the descriptor
 * write share one queue, filaEscrita, so that no new write starts until the callback of the
 * previous one arrives. While connected, a main-looper handler reads RSSI every two seconds.
 * Activities bind through LocalBinder and must call initialize() before connect().
 */
package br.com.talsator.xair;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

// Serviço que mantém a conexão Bluetooth LE com o amplificador (módulo FSC-BT646)
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Receivers filter on these exact strings, so changing one silently cuts off every listener
     * that registers for it.
     */
    public final static String ACTION_GATT_CONNECTED = "br.com.talsator.expertx.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "br.com.talsator.expertx.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "br.com.talsator.expertx.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "br.com.talsator.expertx.bluetooth.le.ACTION_DATA_AVAILABLE";
    /**
     * Carries either the text-plus-hex form built by broadcastUpdate or "rssi:<value>" from
     * onReadRemoteRssi.
     */
    public final static String EXTRA_DATA = "br.com.talsator.expertx.bluetooth.le.EXTRA_DATA";

    // Serviço transparente do FSC-BT646: notificações em fff1, escrita em fff2
    public final static UUID UUID_FSC_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_FSC_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_FSC_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the device to send notifications.
     */
    public final static UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // MTU padrão do módulo: 20 bytes por escrita
    private final static int TAMANHO_PACOTE = 20;
    /**
     * Milliseconds. It sets both the delay before the first RSSI read after connecting and the
     * interval between later reads.
     */
    private final static int rssiReadTime = 2000;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address of the last connectGatt call; connect() compares against it to reuse the open link.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * The write characteristic. It is null until discovery finds the FSC service, and connect()
     * resets it to null for a new device, so callers must check it.
     */
    private BluetoothGattCharacteristic mBluetoothCharacteristic;
    private boolean mConnected = false;

    // Fila de escrita: uma operação por vez, a próxima após o retorno da anterior
    private final LinkedList<Object[]> filaEscrita = new LinkedList<>();
    /**
     * True while a write started by proximaEscrita waits for its callback. It is only read or
     * changed inside the synchronized queue methods.
     */
    private boolean escrevendo = false;

    /**
     * Bound to the main looper, so the RSSI poll runs on the main thread whichever thread posts
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every time it runs, even when disconnected, so once posted it keeps running
     * until removeCallbacks stops it.
     */
    private final Runnable leituraRssi = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothGatt != null && mConnected) {
                mBluetoothGatt.readRemoteRssi();
            }
            mHandler.postDelayed(this, rssiReadTime);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Log.i(TAG, "Connected to GATT server.");
                mBluetoothGatt.discoverServices();
                // Removing first keeps a repeated connected event from chaining a second copy of
                // the poll.
                mHandler.removeCallbacks(leituraRssi);
                mHandler.postDelayed(leituraRssi, rssiReadTime);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                // Clearing the queue also resets escrevendo, so writes queued for the dropped link
                // are not sent on a later one, and the next enqueue starts at once.
                mHandler.removeCallbacks(leituraRssi);
                limparFila();
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // After a failed discovery no ACTION_GATT_SERVICES_DISCOVERED is sent, so nothing
            // learns that the characteristic is ready.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                return;
            }
            // When the service is missing, mBluetoothCharacteristic keeps its old value (null
            // after a fresh connect), yet the discovered broadcast is still sent.
            BluetoothGattService service = gatt.getService(UUID_FSC_SERVICE);
            if (service != null) {
                MainActivity.TIPOBLE = "FSC_BT646";
                BluetoothGattCharacteristic notify = service.getCharacteristic(UUID_FSC_NOTIFY);
                // This only enables delivery on the phone side; the device starts sending
                // notifications only after the descriptor write below.
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID_CCC);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // A null value marks the item as a descriptor write. Routing it through the
                    // queue stops it from overlapping a caller's write.
                    enfileirar(descriptor, null);
                }
                mBluetoothCharacteristic = service.getCharacteristic(UUID_FSC_WRITE);
            }
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The status is not checked, so a failed write still moves the queue on to the next
            // item.
            proximaEscrita();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            proximaEscrita();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                // MainActivity skips data that starts with "rssi:", so this prefix keeps RSSI
                // readings apart from device replies.
                intent.putExtra(EXTRA_DATA, "rssi:" + rssi);
                sendBroadcast(intent);
            }
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    // EXTRA_DATA: o texto recebido, "\n", e cada byte em hexadecimal ("%02X ")
    private void broadcastUpdate(final String action, final byte[] data) {
        // Null or empty values send no broadcast at all.
        if (data == null || data.length == 0) {
            return;
        }
        final Intent intent = new Intent(action);
        final StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        // For example, the bytes 'O','K' give "OK\n4F 4B ". The hex part holds no "\n", so the
        // text ends at the last newline.
        intent.putExtra(EXTRA_DATA, new String(data) + "\n" + stringBuilder.toString());
        sendBroadcast(intent);
    }

    /**
     * Binding in the same process hands out the service object itself, so callers invoke its
     * methods directly.
     */
    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poll and closes the link. A later connect() then finds mBluetoothGatt null and
        // opens a new link.
        mHandler.removeCallbacks(leituraRssi);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * The manager is cached, but the adapter is fetched again on each call. The method returns
     * false when either one is unavailable.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Returns true once connectGatt has been issued, not once the link is up. The outcome comes
     * later through the connected and disconnected broadcasts.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Mesmo endereço: reaproveita a conexão aberta (o menu a mantém enquanto as telas a usam)
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            // When already connected, it returns true without doing anything; otherwise it asks
            // the existing link to reconnect and returns that call's result.
            return mConnected || mBluetoothGatt.connect();
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // The old link is closed and the queue and characteristic are cleared before the new link
        // starts, so nothing meant for the old device reaches the new one.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mConnected = false;
        limparFila();
        mBluetoothCharacteristic = null;
        // autoConnect false makes this a direct connection attempt to the device.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    public BluetoothGattCharacteristic getmBluetoothCharacteristic() {
        return mBluetoothCharacteristic;
    }

    // fimDeLinha: termina o comando com "\r\n"
    public void writeDataToCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, boolean fimDeLinha) {
        writeDataToCharacteristic(characteristic, comFimDeLinha(value, fimDeLinha));
    }

    public void writeDataToCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        // With a null characteristic the data is logged and dropped; nothing is queued.
        if (characteristic == null) {
            Log.w(TAG, "Characteristic not found");
            return;
        }
        enfileirar(characteristic, value);
    }

    // Escreve em pacotes de no máximo 20 bytes (os comandos do Phase EQ chegam a 21)
    public void writeDataToCharacteristicFSC(BluetoothGattCharacteristic characteristic, byte[] value, boolean fimDeLinha) {
        byte[] comando = comFimDeLinha(value, fimDeLinha);
        // For example, a 19-byte command plus "\r\n" is 21 bytes and becomes packets [0,20) and
        // [20,21). Each packet is queued separately, so the packets go out in order, one per write
        // callback.
        for (int i = 0; i < comando.length; i += TAMANHO_PACOTE) {
            writeDataToCharacteristic(characteristic, Arrays.copyOfRange(comando, i, Math.min(comando.length, i + TAMANHO_PACOTE)));
        }
    }

    // Um "\r\n" isolado encerra qualquer comando recebido pela metade no aparelho
    public void cleanLE(BluetoothGattCharacteristic characteristic) {
        // This goes through the same queue, so it follows any writes already waiting.
        writeDataToCharacteristic(characteristic, "\r\n".getBytes());
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothGatt not initialized");
            return;
        }
        // Reads bypass the write queue and go straight to the link.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    private static byte[] comFimDeLinha(byte[] value, boolean fimDeLinha) {
        if (!fimDeLinha) return value;
        // The copy is two bytes longer than the input. For example, "A0;" becomes "A0;\r\n".
        // Without the flag the same array is returned unchanged.
        byte[] comando = Arrays.copyOf(value, value.length + 2);
        comando[value.length] = '\r';
        comando[value.length + 1] = '\n';
        return comando;
    }

    private synchronized void limparFila() {
        filaEscrita.clear();
        escrevendo = false;
    }

    // Item da fila: característica com o valor a escrever, ou o descritor (valor null)
    private synchronized void enfileirar(Object alvo, byte[] value) {
        // A write starts here only when none is in flight; otherwise the item waits for the next
        // callback.
        filaEscrita.add(new Object[]{alvo, value});
        if (!escrevendo) proximaEscrita();
    }

    /**
     * Runs after every write callback and when an item is queued while idle. It clears escrevendo,
     * then takes items until the link accepts one. An item whose write call returns false is
     * dropped and the next one is tried. With no link, the items stay queued.
     */
    private synchronized void proximaEscrita() {
        escrevendo = false;
        Object[] item;
        while (!escrevendo && mBluetoothGatt != null && (item = filaEscrita.poll()) != null) {
            if (item[1] == null) {
                escrevendo = mBluetoothGatt.writeDescriptor((BluetoothGattDescriptor) item[0]);
            } else {
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) item[0];
                // The value is set right before each write because the same characteristic object
                // is shared by every queued item.
                characteristic.setValue((byte[]) item[1]);
                escrevendo = mBluetoothGatt.writeCharacteristic(characteristic);
            }
        }
    }
}
