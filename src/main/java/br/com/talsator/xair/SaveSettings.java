/*
 * Lets the user save a connected audio processor's stored settings to a text file, copy one custom
 * memory slot to another, rename the device, and open the Load screen. On create it binds to
 * BluetoothLeService, unless the device name is "DEMO", and then builds and themes the views from
 * the intent's device name and model. While resumed, a broadcast receiver turns RSSI reports into
 * a signal-strength icon. Saving reads the "command_<letter>" strings from the "commands"
 * SharedPreferences and turns each into a labelled line through createSaveFile, which writes to
 * the shared saveFile; the fileModel flag makes the first line the device name. Copying and
 * renaming each send one bracketed text message through the service on an AsyncTask.
 */
package br.com.talsator.xair;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Needs the DEVICE_NAME extra to be non-null: onCreate, getChNumber, getComponents, setComponents
 * and the listeners all call equals or substring on mDeviceName without a null check.
 */
public class SaveSettings extends AppCompatActivity {
    private BluetoothDevice mDevice;
    private String mDeviceAddress;
    private String mDeviceName;
    /**
     * Comes from the MODEL extra and is 0 when that extra is missing. Models 18, 19, 28, 29 and 30
     * add the "g" block to the saved file, and model 30 also counts as an 8-channel device in
     * getChNumber.
     */
    private int mDeviceModel;
    /**
     * Stays null until onServiceConnected runs, becomes null again on service disconnect or back
     * press, and is never set for "DEMO", where no binding is made.
     */
    private BluetoothLeService mBluetoothLeService;
    Spinner fromCustom;
    Spinner toCustom;
    TextView copyCustomText;
    TextView toText;
    TextView saveConfigurationsText;
    ImageButton saveButton;
    ImageButton loadButton;
    EditText bluetoothName;
    TextView titleBLE;
    LinearLayout topBar2;
    TextView SaveSettingsBarText;
    ImageView SaveSettingsSignalBarImage;
    Button copyButton;
    /**
     * Assigned only at the start of loadValues, so getCommand can be called only after loadValues
     * has begun.
     */
    SharedPreferences preferences;
    /**
     * Set by the save dialog just before loadValues runs; every createSaveFile call then appends
     * to this file.
     */
    File saveFile;
    Activity SaveActivity;
    /**
     * Channel count from getChNumber, either 4, 6 or 8, fixed once in onCreate.
     */
    int ChNo;
    int screenHeight;
    int screenWidth;
    LinearLayout LLBluetoothName;
    RelativeLayout copyCustomLayout;
    LinearLayout saveSettingsLayout;
    /**
     * Created in setComponents and reused by the save flow and by loadRoutingValues;
     * dismissProgressDialog closes it on destroy if it is still showing.
     */
    ProgressDialog progress;
    ProgressBar pBar;
    /**
     * True only after onResume has registered the receiver for a non-DEMO device. It guards both
     * unregisterReceiver and unbindService, so the binding made in onCreate is released only when
     * this flag is set.
     */
    private boolean registerGattReceiver = false;

    /**
     * The keys below are read from the starting intent; the Load button passes DEVICE_NAME and
     * DEVICE_ADDRESS on under the same literal strings.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_MODEL = "MODEL";
    public static final String EXTRAS_DEVICE = "DEVICE";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * Holds the last non-empty message sent through reLoadFunction; loadRoutingValues also sets it
     * directly.
     */
    private String lastCommand;

    private boolean mConnected;
    /**
     * Holds the raw position of the source spinner, where position 0 means no memory is picked.
     * The value -1 means nothing has been picked yet, and the copy button accepts only values of 1
     * or more.
     */
    int fromSpinnerSelectedValue = -1;
    /**
     * Holds the target memory number, 1 to 8, worked out from the target spinner position by
     * skipping the source number; -1 until a target is picked.
     */
    int toSpinnerSelectedValue = -1;

    boolean isLoading = true;
    /**
     * When true, the next createSaveFile call first writes the device name as a header line and
     * then clears the flag.
     */
    boolean fileModel = false;
    boolean loadingDate = false;



    /**
     * Request code passed by checkPermission and matched again in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    /**
     * Whether storage read permission is granted or denied, the result is the same: if the service
     * is bound, the header flag is set and loadRoutingValues starts the routing load.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty grantResults array means the request was cancelled, so it falls to the
                // same path as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mBluetoothLeService != null){
                        fileModel = true;
                        loadRoutingValues();
                    }

                }
                else {
                    if (mBluetoothLeService != null) {
                        fileModel = true;
                        loadRoutingValues();
                    }
                }
                return;
            }
        }
    }

    int rssiReadTime = 2000;
    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // finish() is followed by return so that connect is not tried on a service that failed
            // to initialize.
            if (!mBluetoothLeService.initialize()) {
                Log.e("Service connect", "Unable to initialize Bluetooth");
                finish();
                return;
            }
            // Connects to the device address passed in the intent.
            mBluetoothLeService.connect(getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference here makes the null checks before copy and routing-load calls
            // skip work while the service is gone.
            mBluetoothLeService = null;
            Log.e("Service connect", "Bluetooth disconnected");
        }
    };

    /**
     * Reads "command_<letter>" from preferences and strips its framing characters. A value of 3
     * characters or fewer, including the "" default for a missing key, counts as a failed read:
     * quit closes the screen and shows an error, and the raw short value is returned. Otherwise a
     * one-letter key drops 2 leading and 2 trailing characters, and a longer key drops 4 leading
     * and 2 trailing. For example, "xx1!2!3yy" under "L" gives "1!2!3".
     */
    private String getCommand(String letter) {
        String valor = preferences.getString("command_" + letter, "");
        String response = "";
        // The empty default from a missing key falls here too, so every missing key ends the
        // activity.
        if (valor.length() <= 3) {
            quit(letter);
            response = valor;
        } else if (valor != null) {
            // Longer keys carry a 4-character prefix instead of 2, so substring starts at index 4.
            if (letter.length() > 1)
                response = valor.substring(4, (valor.length() - 2));
            else
                response = valor.substring(2, (valor.length() - 2));
        }
        Log.e("Resultado --> ", response);
        return response;
    }

    Handler mHandler = new Handler();

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.  This can be a result of read
    //                        or notification operations.


    private static final String ACTION_GATT_CONNECTED =
            "br.com.talsator.expertx.bluetooth.le.ACTION_GATT_CONNECTED";
    /**
     * Action strings compared in mGattUpdateReceiver. makeGattUpdateIntentFilter subscribes only
     * to the connected, disconnected, services-discovered and data-available actions.
     */
    private static final String ACTION_GATT_DISCONNECTED =
            "br.com.talsator.expertx.bluetooth.le.ACTION_GATT_DISCONNECTED";
    private static final String ACTION_GATT_SERVICES_DISCOVERED =
            "br.com.talsator.expertx.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    private static final String ACTION_DATA_AVAILABLE =
            "br.com.talsator.expertx.bluetooth.le.ACTION_DATA_AVAILABLE";

    private static final String ACTION_E0_DATA_AVAILABLE =
            "br.com.talsator.expertx.bluetooth.le.ACTION_E0_DATA_AVAILABLE";
    private static final String ACTION_RSSI =
            "br.com.talsator.expertx.bluetooth.le.ACTION_RSSI";
    /**
     * Intent extra key under which the service's broadcasts carry their text payload.
     */
    private static final String EXTRA_DATA =
            "br.com.talsator.expertx.bluetooth.le.EXTRA_DATA";
    /**
     * Set to true when loadRoutingValues takes the FSC_BT646 path.
     */
    private boolean isLoadingFunction = false;

    /**
     * Dispatches on the broadcast action. Connection events flip mConnected, and data payloads
     * that start with 'r' update the signal icon. Other data is only printed.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_GATT_CONNECTED.equals(action)) {
                // mConnected mirrors the last connect or disconnect broadcast and starts false.
                mConnected = true;
            } else if (ACTION_GATT_DISCONNECTED.equals(action)) {
                mConnected = false;
            } else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            } else if (ACTION_DATA_AVAILABLE.equals(action)) {

                // Demo sessions have no real device, so their data is ignored before the payload
                // is read.
                if (mDeviceName.equals("DEMO")) return;

                String data = intent.getStringExtra(EXTRA_DATA);

                // A broadcast without EXTRA_DATA carries nothing to show, so it is dropped before
                // charAt is reached.
                if (data == null) {
                    return;
                }
                System.out.println("SAVE AND SETTINGS RESPONSE: " + data);
                // An RSSI report has the form "r:<dBm>"; the part after the first colon is the
                // number, e.g. "r:-60" gives "-60".
                if (data.charAt(0) == 'r') {
                    //Atualiza RSSI
                    String value = data.split(":")[1];

                    // The value must parse as an integer, because setRssiValueAndImage calls
                    // Integer.parseInt on it.
                    setRssiValueAndImage(value);
                }

            } else if (ACTION_E0_DATA_AVAILABLE.equals(action)) {
                Log.e(intent.getStringExtra(EXTRA_DATA), intent.getStringExtra(EXTRA_DATA));

            } else if (ACTION_RSSI.equals(action)) {
                Log.e(intent.getStringExtra(EXTRA_DATA), intent.getStringExtra(EXTRA_DATA));


            }
        }
    };

    /**
     * Sends the copy command off the UI thread. A dialog is shown, one message is written, the
     * thread waits a fixed 5 seconds without reading any reply, and then the dialog is dismissed
     * with a toast.
     */
    private class copyCustom extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        private Context context;


        public copyCustom(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context, R.style.AlertDialog);
            dialog.setTitle(getString(R.string.warning));
            dialog.setMessage(getString(R.string.wait_processing));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // The spinner numbers are 1-based, while the message uses 0-based slots: copying
            // memory 1 to memory 3 sends "[CPY][0][2]".
            int from = fromSpinnerSelectedValue - 1;
            int to = toSpinnerSelectedValue - 1;

            String stringMesage = "[CPY][" + from + "][" + to + "]";

            byte[] value;
            value = stringMesage.getBytes();

            // Uses the characteristic held by the service; this runs only when the copy dialog has
            // already checked that mBluetoothLeService is not null.
            mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);

            // The fixed sleep keeps the progress dialog up long enough for the device to finish,
            // since no acknowledgement is awaited.
            SystemClock.sleep(5000);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            dialog.dismiss();

            // The toast reports the 1-based numbers the user picked, not the 0-based values that
            // were sent.
            Toast.makeText(getApplicationContext(), getString(R.string.memory) + " " + fromSpinnerSelectedValue + " " + getString(R.string.copied_to_custom) + " " + toSpinnerSelectedValue, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renames the device off the UI thread. It strips model tokens and brackets from the typed
     * name, fixes the result at exactly 8 characters, sends "[rnm][<name>]", updates the shared
     * device description, and waits 10 seconds while the dialog stays up.
     */
    private class Task extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        private Context context;


        private String name;

        public Task(Context context, String name) {
            this.context = context;
            this.name = name;
            System.out.println("RENAME BLUETOOTHLE TASK");
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context, R.style.AlertDialog);
            dialog.setTitle(getString(R.string.warning));
            dialog.setMessage(getString(R.string.wait_processing));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // In demo mode nothing is sent, so the dialog opens and closes at once.
                if (!mDeviceName.equals("DEMO")) {

                    String stringMesage = "";

                    // Model tokens are removed so that only the user's own suffix is sent.
                    // Replacements run in array order on every occurrence. For example, "X8 CAR"
                    // becomes " CAR" and then "CAR" after trimming.
                    String[] mask = new String[] {"PXU", "X4", "X6", "X8", "PX 2400", "PX2400", "PX 2600", "PX2600", "PX 6200",  "PX6200", "PX 8200",  "PX8200", "PX 8200H", "PX8200", "MXAiR", "PRO6", "PRO8", "AMP2000.4X AIR"};
                    // Needs a device name of at least 2 characters; a shorter one throws, and the
                    // catch below absorbs it so nothing is sent.
                    if (mDeviceName.substring(0, 2).equals("M8")){
                        // For M8 devices the "X8" entry is swapped for "M8", so that the model
                        // prefix is stripped from the typed name.
                        mask[3] = "M8";
                    }
                    String nome = name;

                    for (int i = 0; i < mask.length; i++){
                        nome = nome.replace(mask[i], "");
                    }

                    // Brackets are removed because the message frames the name in brackets.
                    nome = nome.replace("[", "");
                    nome = nome.replace("]", "");

                    // The length is taken after trimming, so that surrounding spaces do not count
                    // toward the 8-character field.
                    int tamanho = nome.trim().length();


                    String nomeFinal = nome.trim();

                    // Names longer than 8 characters are cut to 8; shorter ones are padded with
                    // spaces below. For example, "CAR" (3) gets 5 spaces, which gives "[rnm][CAR
                    // ]".
                    if (tamanho > 7) {
                        nomeFinal = nomeFinal.substring(0, 8);
                    }

                    // The loop runs from the trimmed length up to 7, so a name of 8 characters or
                    // more gets no padding, and every sent name is exactly 8 characters.
                    for (int i = tamanho; i <= 7; i++) {
                        nomeFinal += " ";
                    }

                    stringMesage = ("[rnm][" + nomeFinal + "]");

                    // Writes the static description that setComponents later shows in the name
                    // field, so the new name appears the next time this screen is built.
                    BLEMainActivity.EXTRAS_DEVICE_DESC = mDeviceName + " " + nomeFinal;



                    byte[] value;
                    value = stringMesage.getBytes();

                    mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);

                    SystemClock.sleep(10000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            dialog.dismiss();
        }
    }

    /**
     * Maps an RSSI in dBm to one of five bar icons. The bands are ≥ -50, -50 to -70, -70 to -85,
     * -85 to -95, and below -95. For example, -72 is below -70 and at least -85, so it shows
     * connection2. A non-numeric value throws from parseInt.
     */
    private void setRssiValueAndImage(String rssi) {
        int rssiInteiro = Integer.parseInt(rssi);
        if (rssiInteiro >= -50) {
            SaveSettingsSignalBarImage.setImageResource(R.drawable.connection4);
        } else if (rssiInteiro < -50 && rssiInteiro >= -70) {
            SaveSettingsSignalBarImage.setImageResource(R.drawable.connection3);
        } else if (rssiInteiro < -70 && rssiInteiro >= -85) {
            SaveSettingsSignalBarImage.setImageResource(R.drawable.connection2);
        } else if (rssiInteiro < -85 && rssiInteiro >= -95) {
            SaveSettingsSignalBarImage.setImageResource(R.drawable.connection1);
        } else if (rssiInteiro < -95) {
            SaveSettingsSignalBarImage.setImageResource(R.drawable.connection0);
        }

    }


    /**
     * Only these four actions reach mGattUpdateReceiver through this registration; the E0 and RSSI
     * actions are not added.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);

        return intentFilter;
    }


    /**
     * Registers the receiver for real devices only. On Android 13 and later it uses
     * RECEIVER_NOT_EXPORTED, so only broadcasts from this app are delivered. The flag set here
     * tells onBackPressed and onDestroy that cleanup is due.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mDeviceName.equals("DEMO")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            registerGattReceiver = true;
        }
    }

    /**
     * Leaving the screen for any reason, including opening the Load screen, closes this activity,
     * and onDestroy then releases the receiver and the service binding.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();

    }

    /**
     * Checks for a null dialog and for whether it is showing, so it can run from onDestroy even
     * when no save took place.
     */
    private void dismissProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Releases the receiver and the binding here and clears the flag, so onDestroy does not try to
     * unregister or unbind a second time; Android throws IllegalArgumentException for an
     * unregistered receiver.
     */
    @Override
    public void onBackPressed() {
        Log.d("SAVESETTINGS","onBackPressed Called");
        if (registerGattReceiver) {
            if (mGattUpdateReceiver != null)
                unregisterReceiver(mGattUpdateReceiver);
            if (mServiceConnection != null)
                unbindService(mServiceConnection);
            // Clearing the reference makes later null checks skip service calls while the activity
            // is finishing.
            mBluetoothLeService = null;
            registerGattReceiver = false;
        }
        finish();
    }

    /**
     * Closes any open progress dialog to avoid leaking its window. It then undoes the binding and
     * registration, but only if onBackPressed has not already done so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        if (registerGattReceiver) {
            if (mServiceConnection != null)
                unbindService(mServiceConnection);
            if (mGattUpdateReceiver != null)
                unregisterReceiver(mGattUpdateReceiver);
        }
    }

    /**
     * Reads the extras first, because getChNumber and all of the view setup branch on mDeviceName.
     * getScreenSize must run before setComponents, which sizes the top bar from screenHeight.
     * getComponents must run before setComponents and setButtonsListener, which use the views it
     * finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_settings);

        // Keeps the display on while this screen is open, so a long save or rename is not
        // interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);

        // A missing MODEL extra leaves the model at 0, so none of the model-specific branches in
        // loadValues or getChNumber apply.
        if (getIntent().hasExtra(EXTRAS_DEVICE_MODEL)){
            mDeviceModel = intent.getIntExtra(EXTRAS_DEVICE_MODEL, 0);
        } else {
            mDeviceModel = 0;
        }

        Log.e("MODELO", mDeviceModel + "");

        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        // Demo sessions skip binding, so mBluetoothLeService stays null for the life of the
        // activity.
        if (!mDeviceName.equals("DEMO")) {
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
        ChNo = getChNumber();
        lastCommand = "";
        getScreenSize();
        getComponents();
        setComponents();
        setButtonsListener();
    }

    private void readAllValues() {
    }

    /**
     * Writes a text command to the service's characteristic and records it in lastCommand; an
     * empty message sends nothing and leaves lastCommand as it was.
     */
    private void reLoadFunction(String message) {
        System.out.println("CHAMANDO COMANDO *************** " + message);
        if (!message.equals("")){
            lastCommand = message;
            byte[] value;
            value = message.getBytes();
            mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
        }
    }

    /**
     * Reads the characteristic at the given index from the third GATT service in discovery order.
     * FSC_BT646 modules skip the read.
     */
    private void readValue(int index) {
        if (!MainActivity.TIPOBLE.equals("FSC_BT646")){
            mBluetoothLeService.readCharacteristic(mBluetoothLeService.getSupportedGattServices().get(2).getCharacteristics().get(index));
        }
    }

    /**
     * Starts loading routing values when the device exposes more than two GATT services, matching
     * the third-service index used by readValue. FSC_BT646 modules get "L;" through
     * reLoadFunction; others get "L0;" written directly. With two or fewer services, the screen
     * shows an error and closes.
     */
    private void loadRoutingValues() {
        if (mBluetoothLeService.getSupportedGattServices().size() > 2) {
            progress.setTitle(getString(R.string.saving_values));
            // The progress text starts at step "(1/10)".
            progress.setMessage(getString((R.string.please_wait_take)) + " (" + 1 + "/10)");
            progress.setCancelable(false);
            progress.show();

            byte[] value;
            String stringMesage = "L0;";

            value = stringMesage.getBytes();

            if (MainActivity.TIPOBLE.equals("FSC_BT646")) {
                Log.e("FSC", "Acionado");
                isLoadingFunction = true;
                lastCommand = "L;";
                reLoadFunction("L;");
            } else {
                mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), value);
            }
        } else {
            // finish() is called after the toast is queued; the toast uses the application
            // context, so it still shows once the activity is gone.
            progress.dismiss();
            Toast.makeText(getApplicationContext(), (getString(R.string.error_loading_values) + "\n" + getString(R.string.try_again)), Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * Closes the screen and shows an error naming the failed letter. finish() only schedules the
     * close, so the caller keeps running; loadValues goes on through the remaining letters after a
     * failed read. The toast is posted through runOnUiThread, so quit can be called from any
     * thread.
     */
    private void quit(String letter) {
        System.out.println("Finalizando Activity");
        finish();
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), (getString(R.string.error_loading_values) + " (" + letter + ")\n" + getString(R.string.try_again) + "\n" + getString(R.string.reset) + mDeviceName + getString(R.string.if_the_error_insist)), Toast.LENGTH_LONG).show();
            }

        });

    }

    /**
     * Turns one value into a labelled line and appends it to saveFile. Here j is the channel or
     * block index, command is the value, letter picks the label, and index is the filter position.
     * For example, ("2", "-3", "E", "") gives "Gain|CH2|-3", and ("1", "x", "B", "0") gives "EQCH
     * Qfactor|CH1|F1|x". A letter with no case leaves the text empty, so a blank line is written.
     */
    private void createSaveFile(String j, String command, String letter, String index) {

        //Pegar as configurações de cada função e salvar em um txt
        String commandReturn = "";
        System.out.println("Write in file: " + letter);
        switch (letter) {
            case "G":
                commandReturn = "Limiter Treshould|CH" + j + "|" + command;
                break;
            case "H":
                commandReturn = "Limiter Decay|CH" + j + "|" + command;
                break;
            case "I":
                commandReturn = "Limiter Attack|CH" + j + "|" + command;
                break;
            case "g":
                commandReturn = "Peak Limiter|CH" + j + "|" + command;
                break;
            case "L":
                commandReturn = "Routing|CH" + j + "|" + command;
                break;
            case "A":
                // Input EQ lines carry only the index as "F<n>" and no channel. j must be numeric,
                // or parseInt throws.
                commandReturn = "EQIN|" + "F" + Integer.parseInt(j)+"|" + command;
                break;
            case "B":
                // The filter position is 0-based in the data and written 1-based: index "0"
                // becomes "F1".
                commandReturn = "EQCH Qfactor|CH" + j + "|F" + (Integer.parseInt(index)+1) + "|" + command;
                break;
            case "D":
                commandReturn = "EQCH Gain|CH" + j + "|F" + (Integer.parseInt(index)+1) + "|" + command;
                break;
            case "C":
                commandReturn = "EQCH Frequency|CH" + j + "|F" + (Integer.parseInt(index)+1) + "|" + command;
                break;
            case "E":
                // Gain values go through parseInt, which normalizes them (e.g. "007" becomes "7").
                // A non-numeric value throws NumberFormatException, and nothing catches it here.
                int v = Integer.parseInt(command);
                String novoCommand = v + "";
                commandReturn = "Gain|CH" + j + "|" + novoCommand;
                break;
            case "J":
                commandReturn = "Phase|CH" + j + "|" + command;
                break;
            case "F":
                commandReturn = "Delay|CH" + j + "|" + command;
                break;
            case "K":
                commandReturn = "Mute|CH" + j + "|" + command;
                break;
            case "N":
                commandReturn = "Crossover HPF|CH" + j + "|" + command;
                break;
            case "O":
                commandReturn = "Crossover HPS|CH" + j + "|" + command;
                break;
            case "Q":
                commandReturn = "Crossover LPF|CH" + j + "|" + command;
                break;
            case "R":
                commandReturn = "Crossover LPS|CH" + j + "|" + command;
                break;
            case "MUTE START":
                commandReturn = "MUTE START";
                break;
            case "MUTE END":
                commandReturn = "MUTE END";
                break;
            case "X":
                commandReturn = "Main Gain|" + command;
                break;
            case "Z":
                // For "Z", index 0 is written as "NGA" and any other index as "NGC", each followed
                // only by the value.
                if (Integer.parseInt(j) == 0) {
                    commandReturn = "NGA|" + command;
                } else {
                    commandReturn = "NGC|" + command;
                }
                break;
            case "PWR":
                commandReturn = "PWR|CH" + j + "|" + command;
                break;
            case "BRD":
                commandReturn = "BRD|CH" + j + "|" + command;
                break;
        }


        // The header goes in before the first content line. The flag is cleared only after a
        // successful write, so a failed header write is tried again on the next call.
        if (fileModel) {
            // Opening in append mode (true) means every call adds to the end of the file; nothing
            // here truncates a file that already exists.
            try (FileWriter fw = new FileWriter(saveFile, true)) {
                fw.append(mDeviceName + "\n");
                fw.flush();
                fileModel = false;
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), (getString(R.string.error_save_file) + "\n" + getString(R.string.check_application)), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }


        // Each line opens and closes its own writer, so a failed write loses that line only; later
        // calls still try to write.
        try (FileWriter fw = new FileWriter(saveFile, true)) {
            fw.append(commandReturn + "\n");
            fw.flush();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), (getString(R.string.error_save_file) + "\n" + getString(R.string.check_application)), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        Log.e(" Command in file", commandReturn);
    }

    /**
     * Returns true when storage read permission is already granted. Otherwise it asks for the
     * permission and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult under request code 1.
     */
    private boolean checkPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes the full settings file in a fixed order. The device name and "MUTE START" come first,
     * then the per-channel blocks for L, N, O, Q, R, I, G, H, J, F and A, the model-dependent "g"
     * and "Z" blocks, the EQ blocks, and gain "E". A second "MUTE START" is followed by mute "K",
     * main gain "X" and "MUTE END". Everything runs on the calling (UI) thread, and the progress
     * dialog is dismissed at the end.
     */
    private void loadValues() {

        preferences = getSharedPreferences("commands", Context.MODE_PRIVATE);

        // Calls cleanLE on the service's current characteristic before any values are read from
        // preferences.
        mBluetoothLeService.cleanLE(mBluetoothLeService.getmBluetoothCharacteristic());

        String dados = "";

        // The order of these letters sets the order of the sections in the file, so a reader that
        // expects this layout depends on it.
        String letters = "LNOQRIGHJFA";

        // This is the first write, so with fileModel set by the save dialog, the device name line
        // comes before it.
        createSaveFile("", "", "MUTE START", "");

        String commandColection = "";


        for (int i = 0; i < letters.length(); i++) {
            System.out.println("Capturando comando: " + letters.substring(i, i + 1));
            dados = getCommand(letters.substring(i, i + 1));
            System.out.println("Dados --> " + dados);
            // Each "!"-separated item is one channel, and its position becomes the channel number.
            // For example, "a!b!c" gives CH0, CH1 and CH2. An empty string still splits into one
            // empty item, so each letter writes at least one line.
            for (int h = 0; h < dados.split("!").length; h++) {
                commandColection = dados.split("!")[h];
                Log.e("VETOR " + h, commandColection);
                createSaveFile("" + h, commandColection, letters.substring(i, i + 1), "");
            }
        }

        // Only these model codes carry the "g" peak-limiter block.
        if (mDeviceModel == 19 || mDeviceModel == 29 || mDeviceModel == 18 || mDeviceModel == 28 || mDeviceModel == 30) {
            System.out.println("Capturando comando: g");
            dados = getCommand("g");
            System.out.println("Dados --> " + dados);
            for (int h = 0; h < dados.split("!").length; h++) {
                commandColection = dados.split("!")[h];
                Log.e("VETOR " + h, commandColection);
                createSaveFile("" + h, commandColection, "g", "");
            }
        }

        // Matches any name that contains "PRO8", which is looser than the exact "PRO8" checks
        // elsewhere; only these devices export the "Z" block.
        if (mDeviceName.contains("PRO8")) {
            System.out.println("Capturando comando: Z");
            dados = getCommand("Z");
            System.out.println("Dados --> " + dados);
            for (int h = 0; h < dados.split("!").length; h++) {
                commandColection = dados.split("!")[h];
                Log.e("VETOR " + h, commandColection);
                createSaveFile("" + h, commandColection, "Z", "");
            }
        }


        String colectionfreq = "";
        //Pegar informações de equalizadores
        if (mDeviceName.equals("M8")) {
            letters = "D";
        } else {
            letters = "BCD";

        }
        for (int i = 0; i < letters.length(); i++) {
            System.out.println("Capturando comando: " + letters.substring(i, i + 1));
            dados = getCommand(letters.substring(i, i + 1));
            System.out.println("Dados --> " + dados);
            for (int h = 0; h < dados.split("!").length; h++) {
                colectionfreq = dados.split("!")[h];
                // EQ data nests two levels: "!" splits channels and ";" splits filters. For
                // example, "1;2!3;4" under "C" gives "EQCH Frequency|CH0|F1|1", "…|CH0|F2|2",
                // "…|CH1|F1|3" and "…|CH1|F2|4".
                for (int u = 0; u < colectionfreq.split(";").length; u++) {
                    commandColection = colectionfreq.split(";")[u];
                    Log.e("VETOR " + h + "Freq: " + u, commandColection);
                    createSaveFile("" + h, commandColection, letters.substring(i, i + 1), "" + u);

                }
            }
        }

        System.out.println("Capturando comando: E");
        // Gain "E" is exported after the EQ blocks; each item must be numeric, because
        // createSaveFile parses it.
        dados = getCommand("E");
        System.out.println("Dados --> " + dados);
        for (int h = 0; h < dados.split("!").length; h++) {
            commandColection = dados.split("!")[h];
            Log.e("VETOR " + h, commandColection);
            createSaveFile("" + h, commandColection, "E", "");
        }


        // A second "MUTE START" marker comes before the mute and main-gain sections.
        createSaveFile("", "", "MUTE START", "");
        letters = "K";
        for (int i = 0; i < letters.length(); i++) {
            // "K" and "X" are read straight from preferences rather than through getCommand, so
            // there is no short-value check and a different trim: 2 leading and 1 trailing
            // character are dropped. A value must be at least 3 characters, or substring throws.
            String comandoREcebido = preferences.getString("command_" + letters.substring(i, i + 1), "");
            String mute = comandoREcebido.substring(2, comandoREcebido.length() - 1);
            System.out.println("Dados --> " + mute);
            for (int h = 0; h < mute.split("!").length; h++) {
                commandColection = mute.split("!")[h];
                Log.e("VETOR " + h, commandColection);
                createSaveFile("" + h, commandColection, letters.substring(i, i + 1), "");
            }
        }

        letters = "X";
        for (int i = 0; i < letters.length(); i++) {
            String comandoREcebido = preferences.getString("command_" + letters.substring(i, i + 1), "");
            String xbl = comandoREcebido.substring(2, comandoREcebido.length() - 1);
            System.out.println("Dados --> " + xbl);
            // Main gain is not split on "!", so the whole trimmed value becomes a single "Main
            // Gain|" line.
            createSaveFile("", xbl, letters.substring(i, i + 1), "");

        }

        createSaveFile("", "", "MUTE END", "");

        // Dismissed only when every step above has completed without throwing.
        progress.dismiss();
    }

    /**
     * Returns 4, 6 or 8 channels from the device name, with the model number also checked in the
     * 8-channel test. Names that match none of the lists default to 6. The tests are evaluated
     * left to right, so substring(0, 2) runs only when all earlier names have failed to match, and
     * at that point the name must be at least 2 characters long.
     */
    private int getChNumber() {
        if (mDeviceName.equals("X4") || mDeviceName.equals("DSP 4") || mDeviceName.equals("PX 1 PRO") || mDeviceName.equals("PX1-R") || mDeviceName.equals("DSP4 STARX")) {
            return 4;
        } else if (mDeviceName.equals("X6") || mDeviceName.equals("DSP 6") || mDeviceName.equals("PX 2 PRO") || mDeviceName.contains("PX2-R") || mDeviceName.equals("DSP2.6D")) {
            return 6;
        } else if (mDeviceName.equals("X8") || mDeviceName.equals("PRO8") || mDeviceName.equals("PX 8") || mDeviceName.equals("DSP2.8D") || mDeviceName.equals("MINI") || mDeviceName.substring(0, 2).equals("M8") || mDeviceModel == 30 || mDeviceName.equals("PX 8.2") || mDeviceName.equals("PX 8.2H")) {
            return 8;
        } else {
            return 6;
        }
    }


    /**
     * Sizes the top bar to a tenth of the screen height (1920 px gives 192 px) and loads the
     * memory lists, with PRO8 using its own arrays. The target spinner is disabled until a source
     * is picked, and the rename field is filled from the shared description. PX 1 and PX 2 devices
     * lose the copy section.
     */
    private void setComponents() {
        topBar2.getLayoutParams().height = screenHeight / 10;

        progress = new ProgressDialog(this, R.style.AlertDialog);
        ArrayAdapter<CharSequence> adapterOutput;
        if (mDeviceName.equals("PRO8")) {
            adapterOutput = ArrayAdapter.createFromResource(this,
                    R.array.spinnerCustomPro0Selected, R.layout.spinner_item);
        } else {
            adapterOutput = ArrayAdapter.createFromResource(this,
                    R.array.spinnerCustom0Selected, R.layout.spinner_item);
        }
        adapterOutput.setDropDownViewResource(
                android.R.layout.simple_list_item_checked);
        fromCustom.setAdapter(adapterOutput);
        // Drop-down widths are set in raw pixels (700), not scaled by screen density.
        fromCustom.setDropDownWidth(700);

        // The target spinner shares the source adapter only until a source is picked; the listener
        // then gives it a list without that source.
        toCustom.setAdapter(adapterOutput);
        toCustom.setDropDownWidth(700);
        toCustom.setEnabled(false);

        bluetoothName.setText(BLEMainActivity.EXTRAS_DEVICE_DESC);

        // A new dialog replaces the one made a few lines above, so only this one is used by the
        // save and load flows.
        progress = new ProgressDialog(this, R.style.AlertDialog);

        if (mDeviceName.equals("PX 1") || mDeviceName.equals("PX 2")) {
            // Removing the copy layout takes it off the screen for these models; the listeners are
            // still attached to views found in getComponents.
            saveSettingsLayout.removeView(copyCustomLayout);
        }
    }


    /**
     * Reads the current display metrics in pixels; only the height is used when laying out the top
     * bar.
     */
    private void getScreenSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
    }

    /**
     * Looks up every view by id; it must run after setContentView, or findViewById returns null.
     * The Bluetooth-name row is hidden here on every device.
     */
    private void getComponents() {
        topBar2 = (LinearLayout) findViewById(R.id.TopBarSaveSettings);
        SaveSettingsBarText = (TextView) findViewById(R.id.SaveSettingsBarText);
        SaveSettingsSignalBarImage = (ImageView) findViewById(R.id.SaveSettingsSignalBarImage);
        copyButton = (Button) findViewById(R.id.copyButton);
        saveButton = (ImageButton) findViewById(R.id.saveButton);
        loadButton = (ImageButton) findViewById(R.id.loadButton);
        pBar = findViewById(R.id.pBarSettings);
        LLBluetoothName = (LinearLayout) findViewById(R.id.llBluetoothName);
        LLBluetoothName.setVisibility(View.GONE);
        fromCustom = (Spinner) findViewById(R.id.fromSpinner);
        toCustom = (Spinner) findViewById(R.id.toSpinner);
        copyCustomText = (TextView) findViewById(R.id.copyCustom);
        toText = (TextView) findViewById(R.id.toCustomText);
        saveConfigurationsText = (TextView) findViewById(R.id.saveConfigurations);
        bluetoothName = (EditText) findViewById(R.id.bluetoothName);
        titleBLE = findViewById(R.id.titleBLE);
        saveSettingsLayout = (LinearLayout) findViewById(R.id.saveSettingsLayout);
        copyCustomLayout = (RelativeLayout) findViewById(R.id.copyCustomLayout);

        // DSP4 STARX gets its own colors, logo, background and button images, and its
        // signal-strength icon is hidden.
        if (mDeviceName.equals("DSP4 STARX")) {
            topBar2.setBackgroundColor(getResources().getColor(R.color.dsp4));
            SaveSettingsSignalBarImage.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.logo_oficial)).setImageResource(R.drawable.logo_oficial_dsp4);
            ((RelativeLayout) findViewById(R.id.activity_save_settings)).setBackgroundResource(R.drawable.fundo);
            copyButton.setBackgroundColor(getResources().getColor(R.color.dsp4));
            copyButton.setTextColor(getResources().getColor(android.R.color.white));
            saveButton.setImageResource(R.drawable.savebutton_dsp4);
            loadButton.setImageResource(R.drawable.loadbutton_dsp4);
            copyCustomText.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
            toText.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
            saveConfigurationsText.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
            RelativeLayout fromSpinnerLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);
            RelativeLayout toSpinnerLayout = (RelativeLayout) findViewById(R.id.relativeLayout4);
            ImageView fromSpinnerPin = (ImageView) findViewById(R.id.pin2);
            ImageView toSpinnerPin = (ImageView) findViewById(R.id.pin3);
            fromSpinnerLayout.setBackgroundResource(R.drawable.buttonbackgroundtransparent_dsp4);
            toSpinnerLayout.setBackgroundResource(R.drawable.buttonbackgroundtransparent_dsp4);
            fromSpinnerPin.setImageResource(R.drawable.dropdown_dsp4);
            toSpinnerPin.setImageResource(R.drawable.dropdown_dsp4);
        }

    }

    /**
     * Wires the spinners and buttons. The source spinner rebuilds the target list without the
     * chosen memory; the target spinner maps its position back to a memory number. The save, copy,
     * load and rename actions each start their own flow.
     */
    private void setButtonsListener() {
        fromCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {

                // The raw position is stored as the memory number: 0 is the no-selection entry,
                // and 1 to 8 are memories. Positions above 8 store the value but leave the target
                // list unchanged.
                fromSpinnerSelectedValue = arg2;
                ArrayAdapter<CharSequence> adapter;

                switch (fromSpinnerSelectedValue) {
                    // With no source chosen, the target spinner goes back to the full list and is
                    // disabled, so no copy target can be picked.
                    case 0:
                        if (mDeviceName.equals("PRO8")) {
                            adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                    R.array.spinnerCustomPro0Selected, R.layout.spinner_item);
                        } else {
                            adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                    R.array.spinnerCustom0Selected, R.layout.spinner_item);
                        }

                        adapter.setDropDownViewResource(
                                android.R.layout.simple_list_item_checked);

                        toCustom.setAdapter(adapter);
                        toCustom.setEnabled(false);
                        break;
                    case 1:

                        if (mDeviceName.equals("PRO8")) {
                            adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                    R.array.spinnerCustomPro1Selected, R.layout.spinner_item);
                        } else {
                            adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                    R.array.spinnerCustom1Selected, R.layout.spinner_item);
                        }

                        adapter.setDropDownViewResource(
                                android.R.layout.simple_list_item_checked);

                        toCustom.setAdapter(adapter);
                        toCustom.setEnabled(true);
                        break;
                    case 2:

                        if (mDeviceName.equals("PRO8")) {
                            adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                    R.array.spinnerCustomPro2Selected, R.layout.spinner_item);
                        } else {
                            adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                    R.array.spinnerCustom2Selected, R.layout.spinner_item);
                        }

                        adapter.setDropDownViewResource(
                                android.R.layout.simple_list_item_checked);

                        toCustom.setAdapter(adapter);
                        toCustom.setEnabled(true);

                        break;
                    case 3:

                        if (mDeviceName.equals("PRO8")) {
                            adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                    R.array.spinnerCustomPro3Selected, R.layout.spinner_item);
                        } else {
                            adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                    R.array.spinnerCustom3Selected, R.layout.spinner_item);
                        }

                        adapter.setDropDownViewResource(
                                android.R.layout.simple_list_item_checked);

                        toCustom.setAdapter(adapter);
                        toCustom.setEnabled(true);
                        break;
                    // Positions 4 to 8 use the Pro arrays whatever the device name is, since only
                    // PRO8 lists are assumed to have that many entries.
                    case 4:
                        adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                R.array.spinnerCustomPro4Selected, R.layout.spinner_item);

                        adapter.setDropDownViewResource(
                                android.R.layout.simple_list_item_checked);

                        toCustom.setAdapter(adapter);
                        toCustom.setEnabled(true);
                        break;
                    case 5:
                        adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                R.array.spinnerCustomPro5Selected, R.layout.spinner_item);

                        adapter.setDropDownViewResource(
                                android.R.layout.simple_list_item_checked);

                        toCustom.setAdapter(adapter);
                        toCustom.setEnabled(true);
                        break;
                    case 6:
                        adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                R.array.spinnerCustomPro6Selected, R.layout.spinner_item);

                        adapter.setDropDownViewResource(
                                android.R.layout.simple_list_item_checked);

                        toCustom.setAdapter(adapter);
                        toCustom.setEnabled(true);
                        break;
                    case 7:
                        adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                R.array.spinnerCustomPro7Selected, R.layout.spinner_item);

                        adapter.setDropDownViewResource(
                                android.R.layout.simple_list_item_checked);

                        toCustom.setAdapter(adapter);
                        toCustom.setEnabled(true);
                        break;
                    case 8:
                        adapter = ArrayAdapter.createFromResource(SaveSettings.this,
                                R.array.spinnerCustomPro8Selected, R.layout.spinner_item);

                        adapter.setDropDownViewResource(
                                android.R.layout.simple_list_item_checked);

                        toCustom.setAdapter(adapter);
                        toCustom.setEnabled(true);
                        break;

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        toCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {

                // The target list leaves out the source memory, so position p maps to memory p+1
                // while that is below the source, and to p+2 otherwise. For example, with source
                // 3, positions 0 and 1 give memories 1 and 2, and position 2 gives 4. With source
                // 0 no branch runs, and the previous target value stays.
                if (fromSpinnerSelectedValue == 1) {
                    if (arg2 == 0) {
                        toSpinnerSelectedValue = 2;
                    } else if (arg2 == 1) {
                        toSpinnerSelectedValue = 3;
                    } else if (arg2 == 2) {
                        toSpinnerSelectedValue = 4;
                    } else if (arg2 == 3) {
                        toSpinnerSelectedValue = 5;
                    } else if (arg2 == 4) {
                        toSpinnerSelectedValue = 6;
                    } else if (arg2 == 5) {
                        toSpinnerSelectedValue = 7;
                    } else if (arg2 == 6) {
                        toSpinnerSelectedValue = 8;
                    }
                } else if (fromSpinnerSelectedValue == 2) {
                    if (arg2 == 0) {
                        toSpinnerSelectedValue = 1;
                    } else if (arg2 == 1) {
                        toSpinnerSelectedValue = 3;
                    } else if (arg2 == 2) {
                        toSpinnerSelectedValue = 4;
                    } else if (arg2 == 3) {
                        toSpinnerSelectedValue = 5;
                    } else if (arg2 == 4) {
                        toSpinnerSelectedValue = 6;
                    } else if (arg2 == 5) {
                        toSpinnerSelectedValue = 7;
                    } else if (arg2 == 6) {
                        toSpinnerSelectedValue = 8;
                    }
                } else if (fromSpinnerSelectedValue == 3) {
                    if (arg2 == 0) {
                        toSpinnerSelectedValue = 1;
                    } else if (arg2 == 1) {
                        toSpinnerSelectedValue = 2;
                    } else if (arg2 == 2) {
                        toSpinnerSelectedValue = 4;
                    } else if (arg2 == 3) {
                        toSpinnerSelectedValue = 5;
                    } else if (arg2 == 4) {
                        toSpinnerSelectedValue = 6;
                    } else if (arg2 == 5) {
                        toSpinnerSelectedValue = 7;
                    } else if (arg2 == 6) {
                        toSpinnerSelectedValue = 8;
                    }
                } else if (fromSpinnerSelectedValue == 4) {
                    if (arg2 == 0) {
                        toSpinnerSelectedValue = 1;
                    } else if (arg2 == 1) {
                        toSpinnerSelectedValue = 2;
                    } else if (arg2 == 2) {
                        toSpinnerSelectedValue = 3;
                    } else if (arg2 == 3) {
                        toSpinnerSelectedValue = 5;
                    } else if (arg2 == 4) {
                        toSpinnerSelectedValue = 6;
                    } else if (arg2 == 5) {
                        toSpinnerSelectedValue = 7;
                    } else if (arg2 == 6) {
                        toSpinnerSelectedValue = 8;
                    }
                } else if (fromSpinnerSelectedValue == 5) {
                    if (arg2 == 0) {
                        toSpinnerSelectedValue = 1;
                    } else if (arg2 == 1) {
                        toSpinnerSelectedValue = 2;
                    } else if (arg2 == 2) {
                        toSpinnerSelectedValue = 3;
                    } else if (arg2 == 3) {
                        toSpinnerSelectedValue = 4;
                    } else if (arg2 == 4) {
                        toSpinnerSelectedValue = 6;
                    } else if (arg2 == 5) {
                        toSpinnerSelectedValue = 7;
                    } else if (arg2 == 6) {
                        toSpinnerSelectedValue = 8;
                    }
                } else if (fromSpinnerSelectedValue == 6) {
                    if (arg2 == 0) {
                        toSpinnerSelectedValue = 1;
                    } else if (arg2 == 1) {
                        toSpinnerSelectedValue = 2;
                    } else if (arg2 == 2) {
                        toSpinnerSelectedValue = 3;
                    } else if (arg2 == 3) {
                        toSpinnerSelectedValue = 4;
                    } else if (arg2 == 4) {
                        toSpinnerSelectedValue = 5;
                    } else if (arg2 == 5) {
                        toSpinnerSelectedValue = 7;
                    } else if (arg2 == 6) {
                        toSpinnerSelectedValue = 8;
                    }
                } else if (fromSpinnerSelectedValue == 7) {
                    if (arg2 == 0) {
                        toSpinnerSelectedValue = 1;
                    } else if (arg2 == 1) {
                        toSpinnerSelectedValue = 2;
                    } else if (arg2 == 2) {
                        toSpinnerSelectedValue = 3;
                    } else if (arg2 == 3) {
                        toSpinnerSelectedValue = 4;
                    } else if (arg2 == 4) {
                        toSpinnerSelectedValue = 5;
                    } else if (arg2 == 5) {
                        toSpinnerSelectedValue = 6;
                    } else if (arg2 == 6) {
                        toSpinnerSelectedValue = 8;
                    }
                } else if (fromSpinnerSelectedValue == 8) {
                    if (arg2 == 0) {
                        toSpinnerSelectedValue = 1;
                    } else if (arg2 == 1) {
                        toSpinnerSelectedValue = 2;
                    } else if (arg2 == 2) {
                        toSpinnerSelectedValue = 3;
                    } else if (arg2 == 3) {
                        toSpinnerSelectedValue = 4;
                    } else if (arg2 == 4) {
                        toSpinnerSelectedValue = 5;
                    } else if (arg2 == 5) {
                        toSpinnerSelectedValue = 6;
                    } else if (arg2 == 6) {
                        toSpinnerSelectedValue = 7;
                    }
                }
                System.out.println("FROM: " + fromSpinnerSelectedValue);
                System.out.println("TO  :" + toSpinnerSelectedValue);
                System.out.println("POSITION  :" + arg2);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Asks for a file name, limited to 14 characters. It resolves the app-specific external
        // files directory, falling back to internal storage when that is unavailable, and writes
        // "<name>.txt" there. Only a new file is written; for real devices this sets the header
        // flag, shows progress and runs loadValues. Demo mode reports success without writing
        // anything.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                final EditText taskEditText = new EditText(SaveSettings.this);
                taskEditText.setTextColor(getResources().getColor(R.color.BackgroundGray));
                taskEditText.setHighlightColor(getResources().getColor(R.color.White));
                taskEditText.setBackgroundColor(getResources().getColor(R.color.White));
                taskEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                AlertDialog dialog = new AlertDialog.Builder(SaveSettings.this, R.style.DialogTheme)
                        .setTitle(getString(R.string.warning))
                        .setMessage((getString(R.string.choose_file_name)))
                        .setView(taskEditText)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                File file = getApplicationContext().getExternalFilesDir(null);
                                // getExternalFilesDir returns null when shared storage is
                                // unavailable, so the internal files directory is used instead.
                                if (file == null)
                                    file = getApplicationContext().getFilesDir();
                                Log.d("PATH", file.toString());

                                String sNomeArquivo = String.valueOf(taskEditText.getText());

                                // The typed text is used as it is, so an empty entry produces a
                                // file named just ".txt".
                                saveFile = new File(file + File.separator + sNomeArquivo + ".txt");


                                // An existing file is left untouched and reported, because
                                // createSaveFile appends and would otherwise add a second copy of
                                // the settings to it.
                                if (!saveFile.exists()) {
                                    //CRIAR O SAVE FILE

                                    if (!mDeviceName.equals("DEMO")) {
                                        fileModel = true;
                                        progress.setTitle(getString(R.string.saving_values));
                                        progress.setMessage(getString((R.string.please_wait_take)) + " (" + 1 + "/10)");
                                        progress.setCancelable(false);
                                        progress.show();

                                        // loadValues runs synchronously on the UI thread inside
                                        // this click handler, so the dialog and screen wait until
                                        // the whole file has been written.
                                        loadValues();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.file_saved), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.file_already_exist), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                dialog.show();
            }
        });
        // Copies only when both a source and a target memory have been picked, with 1-based
        // values. A confirmation dialog comes first. In demo mode, or while the service is
        // unbound, confirming does nothing.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (toSpinnerSelectedValue >= 1 && fromSpinnerSelectedValue >= 1) {
                    AlertDialog dialog = new AlertDialog.Builder(SaveSettings.this, R.style.DialogTheme)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.are_you_sure_copy) + " " + fromSpinnerSelectedValue + " " + getString(R.string.to_custom) + " " + toSpinnerSelectedValue + "?")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!mDeviceName.equals("DEMO")) {
                                        if (mBluetoothLeService != null)
                                            new copyCustom(view.getContext()).execute();
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create();
                    dialog.show();
                } else if (toSpinnerSelectedValue < 1 || fromSpinnerSelectedValue < 1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.select_custom), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Opens the Load screen with the same device name, address and custom extras. CLEAR_TOP
        // reuses an existing Load instance in the task if there is one. Starting it pauses this
        // screen, and onPause then finishes it.
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Load.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("DEVICE_NAME", getIntent().getStringExtra("DEVICE_NAME"));
                intent.putExtra("DEVICE_ADDRESS", getIntent().getStringExtra("DEVICE_ADDRESS"));
                intent.putExtra("CUSTOM", getIntent().getStringExtra("CUSTOM"));
                startActivity(intent);

            }
        });

        // Starts a rename when the keyboard's Done or Next action is pressed. Returning false lets
        // the system still handle the action as usual. Task itself does not check whether the
        // service is bound.
        bluetoothName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                System.out.println("RENAME BLUETOOTHLE");
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    new Task(v.getContext(), bluetoothName.getText().toString()).execute();
                }
                return false;
            }
        });

    }
}
