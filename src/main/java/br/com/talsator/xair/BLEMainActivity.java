/*
 * Shows a list whose first row is a fixed DEMO entry, then asks for the Bluetooth permissions that
 * match the Android version, and once they are granted starts an unfiltered Bluetooth LE scan that
 * adds each named device once. Tapping a row opens MainActivity with that row's name and address.
 * The nomes and enderecos lists run in parallel: index i in both describes row i, and the adapter
 * shows only nomes. The scan runs until onDestroy stops it.
 */
package br.com.talsator.xair;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

// Tela inicial: lista o DEMO e os aparelhos Bluetooth LE encontrados
public class BLEMainActivity extends AppCompatActivity {
    /**
     * Is true from onCreate until onDestroy of this activity.
     */
    public static boolean isAppRunning = false;
    public static String notification;
    public static String notificationData;
    /**
     * Holds the name of the last row tapped, read from nomes at tap time.
     */
    public static String EXTRAS_DEVICE_DESC = "";

    private static final int REQUEST_PERMISSIONS = 1;

    ListView deviceList;
    /**
     * Must grow together with enderecos so that a list position picks the matching address.
     */
    private final ArrayList<String> nomes = new ArrayList<>();
    private final ArrayList<String> enderecos = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothLeScanner scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_main);
        isAppRunning = true;

        nomes.add("DEMO");
        // The DEMO row gets an empty address so that both lists stay the same length and every
        // later row lines up.
        enderecos.add("");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes);
        deviceList = (ListView) findViewById(R.id.deviceList);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the ListView, which is backed by nomes, so it also indexes
                // enderecos.
                EXTRAS_DEVICE_DESC = nomes.get(position);
                Intent intent = new Intent(BLEMainActivity.this, MainActivity.class);
                intent.putExtra(MainActivity.EXTRAS_DEVICE_NAME, nomes.get(position));
                intent.putExtra(MainActivity.EXTRAS_DEVICE_ADDRESS, enderecos.get(position));
                startActivity(intent);
            }
        });

        // Android 12 (S) and later need the Bluetooth scan and connect permissions. Earlier
        // versions need fine location to receive scan results.
        String[] permissoes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permissao : permissoes) {
            // If any permission is missing, all of them are requested and onCreate returns. In
            // that case the scan starts in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, permissao) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissoes, REQUEST_PERMISSIONS);
                return;
            }
        }
        iniciarBusca();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial ends here without scanning. An empty result, which a cancelled request
        // gives, passes this loop but fails the length check below.
        for (int resultado : grantResults) {
            if (resultado != PackageManager.PERMISSION_GRANTED) return;
        }
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0) {
            iniciarBusca();
        }
    }

    private void iniciarBusca() {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // With no Bluetooth hardware there is no adapter, and the list keeps only DEMO.
        if (bluetoothAdapter == null) return;
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        // The scanner is null while Bluetooth is off. No scan runs then and nothing retries.
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String nome = device.getName();
            // A scan reports the same device again and again. The address check keeps one row per
            // device, and unnamed devices are left out.
            if (nome != null && !enderecos.contains(device.getAddress())) {
                nomes.add(nome);
                enderecos.add(device.getAddress());
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
        // stopScan needs the same callback instance that startScan received. scanner is null if
        // the scan never started.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }
}
