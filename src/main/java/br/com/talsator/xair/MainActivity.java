/*
 * Shows the device menu. Outside DEMO, it binds BluetoothLeService and connects to the device
 * named in the intent. A button whose screen needs keys first reads each key in turn: it sends
 * "<key>0;" with CR LF, gathers broadcast text until a reply ends in CR LF, and stores the reply
 * in the "commands" preferences as "command_<key>". After the last key it opens the screen. A
 * non-null telaAbrir marks a read in progress, so no second read can start until it finishes or
 * times out.
 */
package br.com.talsator.xair;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

// Menu do aparelho: abre as telas, mantendo a conexão Bluetooth aberta enquanto vive
public class MainActivity extends AppCompatActivity {
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    /**
     * Static and shared across the app: it is true from onCreate until onDestroy of this menu.
     */
    public static boolean isAppRunning = false;
    public static String notification;
    public static String notificationData;
    /**
     * BluetoothLeService sets this when discovery finds the FSC service.
     */
    public static String TIPOBLE = "";

    private String mDeviceName, mDeviceAddress;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Lets onPause unregister only what onResume registered; DEMO never registers.
     */
    private boolean registerGattReceiver = false;
    ProgressDialog progress;
    Handler mHandler = new Handler();

    // Leitura dos valores que a próxima tela mostra: uma chave por vez
    private Class<?> telaAbrir;
    /**
     * chaves holds the keys of the screen being prepared, chaveAtual the index of the key waiting
     * for its reply, and BLEResponse the reply fragments gathered so far.
     */
    private String[] chaves;
    private int chaveAtual;
    private String BLEResponse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isAppRunning = true;

        mDeviceName = getIntent().getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS);
        ((TextView) findViewById(R.id.deviceName)).setText(mDeviceName);
        progress = new ProgressDialog(this, R.style.AlertDialog);

        // Monitor has no keys, so it opens at once even with a read in progress.
        setListener(R.id.btnMonitor, Monitor.class);
        setListener(R.id.btnPowerOutput, PowerOutput.class, "PWR", "BRD");
        setListener(R.id.btnPhaseEQ, PhaseEQ.class, "T", "U", "t", "u");
        // That makes 17 keys; PRO8 models add Z for 18.
        String save = "L N O Q R I G H J F A B C D E K X";
        if (mDeviceName.contains("PRO8")) {
            save += " Z";
        }
        setListener(R.id.btnSaveSettings, SaveSettings.class, save.split(" "));

        if (!mDeviceName.equals("DEMO")) {
            bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    private void setListener(int id, final Class<?> tela, final String... chavesTela) {
        ((Button) findViewById(id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In DEMO, or for a screen without keys, nothing is read. Otherwise a tap is
                // ignored while the service is unbound or another read is running.
                if (mDeviceName.equals("DEMO") || chavesTela.length == 0) {
                    abrirTela(tela);
                } else if (mBluetoothLeService != null && telaAbrir == null) {
                    telaAbrir = tela;
                    chaves = chavesTela;
                    chaveAtual = 0;
                    progress.setTitle(getString(R.string.load_value));
                    progress.setMessage(getString(R.string.please_wait));
                    progress.setCancelable(false);
                    progress.show();
                    lerChave();
                }
            }
        });
    }

    private void abrirTela(Class<?> tela) {
        Intent intent = new Intent(this, tela);
        // Passing the same name and address lets the next screen bind and reuse this device's
        // link.
        intent.putExtra(EXTRAS_DEVICE_NAME, mDeviceName);
        intent.putExtra(EXTRAS_DEVICE_ADDRESS, mDeviceAddress);
        startActivity(intent);
    }

    private void lerChave() {
        BLEResponse = "";
        mHandler.removeCallbacks(semResposta);
        // The timer restarts for each key, so the 20 seconds apply to each reply, not to the whole
        // sequence.
        mHandler.postDelayed(semResposta, 20000);
        // For example, key "PWR" sends "PWR0;\r\n". If the characteristic is still null, the
        // service drops the write and the timer later ends the read.
        byte[] strBytes = (chaves[chaveAtual] + "0;").getBytes();
        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), strBytes, true);
    }

    // Sem resposta em 20s: para a leitura e não abre a tela
    private final Runnable semResposta = new Runnable() {
        @Override
        public void run() {
            // Clearing telaAbrir makes the receiver ignore late data and lets the buttons start a
            // new read.
            telaAbrir = null;
            progress.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.error_loading_values) + "\n" + getString(R.string.get_closer) + " " + mDeviceName + " " + getString(R.string.device_and_try), Toast.LENGTH_LONG).show();
        }
    };

    private void respostaRecebida(String data) {
        // O texto vem antes do último "\n"; a resposta termina com "\r\n"
        BLEResponse += data.substring(0, data.lastIndexOf("\n"));
        if (!BLEResponse.endsWith("\r\n")) {
            return;
        }
        getSharedPreferences("commands", MODE_PRIVATE).edit()
                .putString("command_" + chaves[chaveAtual], BLEResponse.substring(0, BLEResponse.length() - 2)).commit();
        chaveAtual++;
        if (chaveAtual < chaves.length) {
            lerChave();
            return;
        }
        // On the last key, the timer is stopped and the flag is cleared before the screen opens.
        mHandler.removeCallbacks(semResposta);
        progress.dismiss();
        Class<?> tela = telaAbrir;
        telaAbrir = null;
        abrirTela(tela);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
            // RSSI readings and any data that arrives with no read in progress are dropped.
            if (data == null || data.startsWith("rssi:") || telaAbrir == null) {
                return;
            }
            respostaRecebida(data);
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e("Service connect", "Unable to initialize Bluetooth");
                finish();
                return;
            }
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (!mDeviceName.equals("DEMO")) {
            // Only ACTION_DATA_AVAILABLE is listened to, and only between onResume and onPause. A
            // reply that arrives while the menu is paused is missed, and the timer then ends the
            // read.
            NotificationApiHelper.registerReceiver(this, mGattUpdateReceiver,
                    new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE), Context.RECEIVER_NOT_EXPORTED);
            registerGattReceiver = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (registerGattReceiver) {
            unregisterReceiver(mGattUpdateReceiver);
            registerGattReceiver = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
        // Keeps the timeout from firing and showing a toast after the menu is gone.
        mHandler.removeCallbacks(semResposta);
        if (progress.isShowing()) {
            progress.dismiss();
        }
        if (!mDeviceName.equals("DEMO")) {
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
        }
    }
}
