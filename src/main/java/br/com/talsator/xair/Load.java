/*
 * Lists the .txt files in the app's external files folder, or in the internal files folder when
 * there is no external one, sorted by name. A tap sends every line after the first to the device
 * as a command ending in CR LF. Outside DEMO, the screen binds BluetoothLeService and connects to
 * the address from the intent. Sending needs that binding and a discovered write characteristic;
 * without them the load is reported as failed. In DEMO the file is read but nothing is sent.
 */
package br.com.talsator.xair;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

// Lista os arquivos salvos pelo SaveSettings e envia o escolhido ao aparelho
public class Load extends AppCompatActivity {
    /**
     * These keys match MainActivity's, which puts the name and address into the intent that opens
     * this screen.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    private String mDeviceName;
    private BluetoothLeService mBluetoothLeService;
    ListView fileList;
    ProgressDialog progress;
    /**
     * Holds the files in the same order as the list rows, so a row position indexes this array
     * directly.
     */
    File[] arquivos;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If Bluetooth cannot be initialized, the screen closes instead of staying open with
            // nothing to send to.
            if (!mBluetoothLeService.initialize()) {
                Log.e("Service connect", "Unable to initialize Bluetooth");
                finish();
                return;
            }
            // Given the menu's address, connect() reuses the link the menu already holds.
            mBluetoothLeService.connect(getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        mDeviceName = getIntent().getStringExtra(EXTRAS_DEVICE_NAME);
        progress = new ProgressDialog(this, R.style.AlertDialog);

        // A mesma pasta em que o SaveSettings grava
        File pasta = getApplicationContext().getExternalFilesDir(null);
        if (pasta == null)
            pasta = getApplicationContext().getFilesDir();
        // listFiles returns null when the folder cannot be listed, which is why the empty array
        // below is needed.
        arquivos = pasta.listFiles((dir, nome) -> nome.endsWith(".txt"));
        if (arquivos == null)
            arquivos = new File[0];
        // File sorts by path name. All entries share one folder, so this orders them by file name,
        // which matches the row text.
        Arrays.sort(arquivos);
        String[] nomes = new String[arquivos.length];
        for (int i = 0; i < arquivos.length; i++) {
            nomes[i] = arquivos[i].getName();
        }
        fileList = (ListView) findViewById(R.id.fileList);
        fileList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes));
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                carregarArquivo(arquivos[position]);
            }
        });

        if (!mDeviceName.equals("DEMO")) {
            bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    // Envia cada linha após a primeira (a primeira é o modelo do aparelho)
    private void carregarArquivo(File arquivo) {
        progress.setTitle(getString(R.string.loading_file));
        progress.setMessage(getString(R.string.please_wait));
        // The dialog cannot be cancelled and is dismissed at the end whether the load succeeds or
        // fails.
        progress.setCancelable(false);
        progress.show();
        try {
            // readAllLines decodes the file as UTF-8 and throws IOException on failure, which the
            // catch below reports.
            List<String> linhas = Files.readAllLines(arquivo.toPath());
            if (!mDeviceName.equals("DEMO")) {
                // Sem ligação com o aparelho nada seria enviado
                if (mBluetoothLeService == null || mBluetoothLeService.getmBluetoothCharacteristic() == null)
                    throw new IOException("not connected");
                // Starting at index 1 skips the model line. Each line is split into packets of at
                // most 20 bytes, and the writes are only queued, so the success toast means
                // queued, not delivered.
                for (int i = 1; i < linhas.size(); i++) {
                    mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), linhas.get(i).getBytes(), true);
                }
            }
            Toast.makeText(getApplicationContext(), getString(R.string.file_loaded), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // A read error and a missing connection both end up here with the same message.
            Toast.makeText(getApplicationContext(), getString(R.string.error_loading_values), Toast.LENGTH_LONG).show();
        }
        progress.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate: only a non-DEMO screen bound the service, so only it unbinds.
        if (!mDeviceName.equals("DEMO")) {
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
        }
    }
}
