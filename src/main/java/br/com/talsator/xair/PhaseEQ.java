/*
 * Edits, over Bluetooth LE, a per-channel table of eight band frequencies and eight band factors
 * for one device, and shows its signal strength. onCreate picks the channel count from the device
 * name, sizes one array per band to it, wires eight rows of fields and plus/minus buttons, and
 * binds BluetoothLeService. Once the service connects, restoreData fills the arrays from four
 * strings cached in the "commands" preferences and then clears isLoading, which lets the spinner
 * and the send paths act. Each edit updates the array entry of the spinner's channel, writes a
 * bracketed text command through the service and marks the step pending in operUpdate. Service
 * broadcasts clear that marker on an "OK" reply, or roll a frequency step back when RSSI reports
 * keep arriving without one, while the device name "DEMO" skips the service, receiver and loading
 * and seeds fixed values.
 */
package br.com.talsator.xair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all screen state in fields shared by the UI handlers, the broadcast receiver, the service
 * callbacks and the load timer. All of these run on the main thread except the TimerTask, so the
 * fields are read and written without locking.
 */
public class PhaseEQ extends AppCompatActivity {

    android.os.Handler mHandler = new android.os.Handler();

    // Código para o estado de conexão Bluetooth de Verificação
    private boolean mConnected = false;

	/**
	 * Intent extra keys. The caller must put the name and the address under the first two, because
	 * onCreate reads both and calls equals on the name without a null check.
	 */
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRAS_DEVICE = "DEVICE";
	  
	/**
	 * Bound service. It is null until onServiceConnected and again after onServiceDisconnected or
	 * onDestroy, and it is never set in demo mode. For that reason the write paths test the device
	 * name and not this field.
	 */
	private BluetoothLeService mBluetoothLeService;

	private String mDeviceName;
	private String mDeviceAddress;
    private BluetoothDevice mDevice;

    /** Verificação se Windows esta carregando dados **/

    private boolean loadingData = false;
    /**
     * True from onResume's registerReceiver until onDestroy's cleanup. It decides whether
     * onDestroy unregisters and unbinds, and whether a back press waits before finishing.
     */
    private boolean registerGattReceiver = false;

    Activity activity;

    SharedPreferences preferences;

    ProgressDialog progress;

    Spinner PhaseEQChSpinner;

    TextView LPFText, HPFText, topBarText;

    EditText freqEditText1, freqEditText2, freqEditText3, freqEditText4,
            freqEditText5, freqEditText6, freqEditText7, freqEditText8, facEditText1, facEditText2, facEditText3, facEditText4, facEditText5, facEditText6,
            facEditText7, facEditText8;

    ImageButton plusButtonFreq1, plusButtonFreq2, plusButtonFreq3, plusButtonFreq4,
            plusButtonFreq5, plusButtonFreq6, plusButtonFreq7, plusButtonFreq8, minusButtonFreq1, minusButtonFreq2, minusButtonFreq3, minusButtonFreq4, minusButtonFreq5, minusButtonFreq6,
            minusButtonFreq7, minusButtonFreq8, plusButtonFac1, plusButtonFac2, plusButtonFac3, plusButtonFac4, plusButtonFac5, plusButtonFac6,
            plusButtonFac7, plusButtonFac8, minusButtonFac1, minusButtonFac2, minusButtonFac3, minusButtonFac4, minusButtonFac5, minusButtonFac6,
            minusButtonFac7, minusButtonFac8;

    LinearLayout topBar;
    ImageView PhaseEQSignalBarImage;

    ProgressBar pBar;

    /**
     * One Timer for the load timeout. Once cancel() has run, as demo mode does in both
     * setComponents and onCreate, any later schedule on it throws IllegalStateException.
     */
    Timer t = new Timer();

    /**
     * ChNo is the number of channel entries, 5, 7 or 9 from getChNumber, and sets the length of
     * every per-band array. freqMin and freqMax bound each row's frequency field and are set to 20
     * and 20000 in setComponents.
     */
    int screenWidth, screenHeight, ChNo = 0, freqMin1, freqMin2, freqMin3, freqMin4,
            freqMin5, freqMin6, freqMin7, freqMin8, freqMax1, freqMax2, freqMax3, freqMax4,
            freqMax5, freqMax6, freqMax7, freqMax8;

    /**
     * One array per band row, indexed by channel: valuesFreq3[2] is band 3's frequency on spinner
     * entry 2. The last index, ChNo - 1, is the entry that uses the alternate command form and
     * that the single-band stored strings fill.
     */
    int[] valuesFreq1, valuesFreq2, valuesFreq3, valuesFreq4, valuesFreq5, valuesFreq6, valuesFreq7, valuesFreq8;

    /**
     * selectedChannel mirrors the spinner position and is the array index every edit writes to.
     * linhaUpdate records which band row, 1 to 8, the pending step changed, so the receiver knows
     * which field to restore.
     */
    int selectedChannel = 0, linhaUpdate = 0;

    String[] valuesFreqS1, valuesFreqS2, valuesFreqS3, valuesFreqS4, valuesFreqS5, valuesFreqS6, valuesFreqS7, valuesFreqS8;
    String[] valuesFacS1, valuesFacS2, valuesFacS3, valuesFacS4, valuesFacS5, valuesFacS6, valuesFacS7, valuesFacS8;

    /**
     * Per-row factor limits, all set to 0.6 and 9.9 in setComponents. The plus buttons keep only
     * one digit before the point, which holds only while the maximum stays below 10.
     */
    float facMin1, facMin2, facMin3, facMin4, facMin5, facMin6, facMin7, facMin8, facMax1, facMax2, facMax3,
            facMax4, facMax5, facMax6, facMax7, facMax8;

    /**
     * Factor per band and channel, laid out like the frequency arrays: valuesFac5[0] is band 5 on
     * the first spinner entry.
     */
    float[] valuesFac1, valuesFac2, valuesFac3, valuesFac4, valuesFac5, valuesFac6, valuesFac7, valuesFac8;

    /**
     * Pending-step marker: empty when idle, FREQ or FAC after a write. The frequency buttons do
     * nothing while it is set; an OK reply or the rollback in the receiver empties it again.
     */
    String operUpdate = "";


    /**
     * valueFreqUpdate and valueFacUpdate hold the value a row had before the latest step, and
     * channelUpdate the channel it was made on, so an unacknowledged frequency step can be undone.
     */
    int valueFreqUpdate, channelUpdate, rssiReadTime = 2000;
    float valueFacUpdate;

    boolean isLoading = true, isLoadingT = false, isLoadingU = false, isLoadingt = false, functionT = false, functionU = false, functiont = false, functionu = false,
            isLoadingu = false;

    String lastCommand, stHexT = "54 3B 0D 0A", stHext = "74 3B 0D 0A", stHexU = "55 3B 0D 0A", stHexu = "75 3B 0D 0A";

    String response = " ";

    /**
     * timeOut is the load-timeout delay in milliseconds, lowered to 15000 in onCreate for one
     * module type. countRSI counts RSSI reports received while a step is pending.
     */
    int tempoWrite = 1, tempoRead = 50, leitura, timeOut = 30000, countRSI = 0;


    /**
     * Connection
     **/
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Runs on the main thread once bindService completes. It initializes the service, starts a
        // connection to the address from the intent, then shows the progress bar and loads the
        // cached values. restoreData reads only preferences, so it does not wait for the
        // connection to finish.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialization fails the screen closes instead of connecting, and the return
            // keeps restoreData from running against that service.
            if (!mBluetoothLeService.initialize()) {
                Log.e("Service connect", "Unable to initialize Bluetooth");
                finish();
                return;
            }

            mBluetoothLeService.connect(getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS));
            if (mBluetoothLeService != null) {
                pBar.setVisibility(View.VISIBLE);
                // bindService is called in onCreate before the arrays exist, but this callback is
                // posted to the main thread and so runs after onCreate has built them in
                // setComponents.
                restoreData();
            } else
                finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only drops the reference and logs it; the screen stays open.
            mBluetoothLeService = null;
            Log.e("Service connect", "Bluetooth disconnected");
        }
    };


    // Lida com vários eventos que resultam do Bluetooth Serviços
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Registered without a handler, so it runs on the main thread. It tracks the connection
        // flag and handles DATA_AVAILABLE payloads. RSSI reports drive the signal icon and the
        // rollback of unacknowledged frequency steps, and any other payload that contains OK
        // acknowledges the pending step.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                mConnected = true;
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                mConnected = false;
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);

                // A data broadcast without the extra is ignored. A non-empty payload is assumed
                // from here on, since charAt(0) on an empty string throws
                // StringIndexOutOfBoundsException.
                if (data == null)
                    return;

                // Respostas iniciadas com 'r' trazem o RSSI no formato "r...:valor"
                if (data.charAt(0) == 'r') {
                    // Counts reports since the step was sent. With no step pending the counter
                    // goes back to 0, and otherwise it grows by one per report. Example: an idle
                    // report sets 0, a step is sent, the next report gives 1 and the one after
                    // gives 2, which triggers the rollback below.
                    countRSI = operUpdate.length() == 0 ? 0 : countRSI + 1;

                    // The text after the first colon is the RSSI. A report without a colon throws
                    // ArrayIndexOutOfBoundsException on dataS[1], and a value that is not an
                    // integer throws NumberFormatException in setRssiValueAndImage.
                    String dataS[] = data.split(":");
                    setRssiValueAndImage(dataS[1]);

                    // Two reports have passed without an OK, so a pending frequency step is
                    // undone: the field of the changed row and that row's array entry on the
                    // step's channel get back the value saved before the step. Example: band 4
                    // went from 1000 to 1001 on channel 2, so 1000 is written into freqEditText4
                    // and valuesFreq4[2].
                    if (countRSI > 1 && operUpdate.length() != 0) {
                        System.out.println("ERRO DE UPDATE");


                        // Only FREQ steps are rolled back here. A FAC marker stays as it is until
                        // an OK arrives or the next factor press empties it.
                        if (operUpdate.equals("FREQ")) {
                            if (linhaUpdate == 1) {
                                freqEditText1.setText("" + valueFreqUpdate);
                                valuesFreq1[channelUpdate] = valueFreqUpdate;
                            } else if (linhaUpdate == 2) {
                                freqEditText2.setText("" + valueFreqUpdate);
                                valuesFreq2[channelUpdate] = valueFreqUpdate;
                            } else if (linhaUpdate == 3) {
                                freqEditText3.setText("" + valueFreqUpdate);
                                valuesFreq3[channelUpdate] = valueFreqUpdate;
                            } else if (linhaUpdate == 4) {
                                freqEditText4.setText("" + valueFreqUpdate);
                                valuesFreq4[channelUpdate] = valueFreqUpdate;
                            } else if (linhaUpdate == 5) {
                                freqEditText5.setText("" + valueFreqUpdate);
                                valuesFreq5[channelUpdate] = valueFreqUpdate;
                            } else if (linhaUpdate == 6) {
                                freqEditText6.setText("" + valueFreqUpdate);
                                valuesFreq6[channelUpdate] = valueFreqUpdate;
                            } else if (linhaUpdate == 7) {
                                freqEditText7.setText("" + valueFreqUpdate);
                                valuesFreq7[channelUpdate] = valueFreqUpdate;
                            } else if (linhaUpdate == 8) {
                                freqEditText8.setText("" + valueFreqUpdate);
                                valuesFreq8[channelUpdate] = valueFreqUpdate;
                            }

                            // Emptying the marker lets the frequency buttons accept presses again.
                            operUpdate = "";
                        }

                    }

                } else {

                    // Any payload that is not an RSSI report is logged. One that contains OK
                    // anywhere counts as the acknowledgement of the single pending step, whatever
                    // row or kind it was.
                    System.out.println("RESPOSTA BLUETOOTHLE: " + data);

                    if (data.contains("OK")) {
                        operUpdate = "";
                    }
                }
            } else if ("br.com.talsator.expertx.bluetooth.le.ACTION_E0_DATA_AVAILABLE".equals(action)) {
            }
        }
    };


    /**
     * Fills the per-band arrays from four strings in the "commands" preferences, read in the order
     * T, U, t, u. T holds factors and U frequencies for channel 0 upward, while t and u hold one
     * factor or frequency per band for the last channel. Each string loses two wrapper characters
     * at each end, and inside it channels are separated by ! and bands by ;. A missing or too
     * short entry closes the screen through quit with that key's letter. It runs on the main
     * thread, and only full success hides the progress bar and clears isLoading.
     */
    private void restoreData() {

        loadingData = true;

        preferences = getSharedPreferences("commands", MODE_PRIVATE);

        String reponseT = preferences.getString("command_T", "");

        // Length above 3 is required because four characters are stripped next. The default empty
        // string fails this test, so a key that was never stored closes the screen.
        if (reponseT != null && reponseT.length() > 3) {
            // Drops two characters at each end. Example: "xx1,5;2!3;4yy" becomes "1,5;2!3;4",
            // which gives channel rows "1,5;2" and "3;4".
            reponseT = reponseT.substring(2, reponseT.length() - 2);


            // Row h goes to channel index h and its j-th value to band j + 1. A row at an index of
            // ChNo or more throws ArrayIndexOutOfBoundsException, and values past the eighth reach
            // setFactorQ's default branch and are dropped. The string is split again on every
            // pass, with the same result each time.
            for (int h = 0; h < reponseT.split("!").length; h++) {
                Log.e("VETOR " + h, reponseT.split("!")[h]);

                String reponseTH = reponseT.split("!")[h];

                for (int j = 0; j < reponseTH.split(";").length; j++) {
                    // Commas become dots so that decimal-comma text parses: "1,5" gives 1.5f,
                    // stored at valuesFac1[h] when j is 0. Text that is still not a number throws
                    // NumberFormatException, which nothing here catches.
                    setFactorQ(h, Float.parseFloat(reponseTH.split(";")[j].replace(",", ".")), (j + 1));
                }
            }
        } else {
            quit("T");
            return;
        }


        /**
         * [U] Frequência
         **/

        reponseT = preferences.getString("command_U", "");

        // Same layout as the factor block, but the values are whole numbers passed to
        // setFrequency. There is no comma replacement here, so only plain integers parse.
        if (reponseT != null && reponseT.length() > 3) {
            reponseT = reponseT.substring(2, reponseT.length() - 2);


            for (int h = 0; h < reponseT.split("!").length; h++) {
                Log.e("VETOR " + h, reponseT.split("!")[h]);

                String reponseTH = reponseT.split("!")[h];

                for (int j = 0; j < reponseTH.split(";").length; j++) {
                    // Example: row "100;200" at h = 1 sets valuesFreq1[1] = 100 and valuesFreq2[1]
                    // = 200. Only h = 0 also writes the visible fields, because the spinner starts
                    // on entry 0.
                    setFrequency(h, Integer.parseInt(reponseTH.split(";")[j]), (j + 1));
                }
            }
        } else {
            quit("U");
            return;
        }


        /**
         * O primeiro faz o fator
         **/

        reponseT = preferences.getString("command_t", "");

        // Here each ! segment is a single factor, and segment h is band h + 1 of the last channel.
        // Example: "2,0!3,5" after unwrapping sets band 1 to 2.0 and band 2 to 3.5 at index ChNo -
        // 1.
        if (reponseT != null && reponseT.length() > 3) {
            reponseT = reponseT.substring(2, reponseT.length() - 2);


            for (int h = 0; h < reponseT.split("!").length; h++) {
                Log.e("VETOR " + h, reponseT.split("!")[h]);

                String reponseTH = reponseT.split("!")[h];

                // Commas are turned into dots here as well, so "0,6" parses as 0.6f.
                setFactorQInput(Float.parseFloat(reponseTH.replace(",", ".")), (h + 1));
            }
        } else {
            quit("t");
            return;
        }


        reponseT = preferences.getString("command_u", "");

        // Same single-band layout as the block above, for frequencies: segment h is band h + 1 on
        // the last channel, parsed as a plain integer.
        if (reponseT != null && reponseT.length() > 3) {
            reponseT = reponseT.substring(2, reponseT.length() - 2);


            for (int h = 0; h < reponseT.split("!").length; h++) {
                Log.e("VETOR " + h, reponseT.split("!")[h]);

                String reponseTH = reponseT.split("!")[h];

                // setFrequencyInput always writes index ChNo - 1. With the counts getChNumber
                // returns, that index is 4, 6 or 8, so the values land in the arrays without
                // touching the fields shown for entry 0.
                setFrequencyInput(Integer.parseInt(reponseTH), (h + 1));
            }
        } else {
            quit("u");
            return;
        }

        // Reached only when all four entries have loaded. From here the spinner listener reacts,
        // setTextAFactor and setTextFrequency send in-range values, and setFrequency and
        // setFrequencyInput stop accepting values.
        pBar.setVisibility(View.GONE);
        loadingData = false;
        isLoading = false;

    }

    /*
        Função utilizada para fechar a activity com erro
    */

    private void quit(final String sourceId) {
        System.out.println("Finalizando Activity");
        // finish() only asks for the screen to close, so the toast below still runs. runOnUiThread
        // runs the Runnable at once when already on the main thread and posts it otherwise. The id
        // letter names the preference entry that failed: T, U, t or u.
        activity.finish();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.error_loading_values) + " (id: " + sourceId + ")\n" + getString(R.string.try_again) + "\n" + getString(R.string.reset) + " " + mDeviceName + " " + getString(R.string.if_the_error_insist), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The actions the receiver subscribes to. SERVICES_DISCOVERED is delivered, but no branch of
     * onReceive matches it, so it has no effect.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * Looks up every view in activity_phaseeq. It must run after setContentView and before
     * setComponents and setListeners, which dereference these fields. It also stores this screen
     * in activity for use from inner classes, and hides the progress bar until the service
     * connects.
     */
    private void getComponents() {
        topBar = (LinearLayout) findViewById(R.id.TopBarPhaseEQ);

        topBarText = (TextView) findViewById(R.id.PhaseEQBarText);
        LPFText = (TextView) findViewById(R.id.LPFTextPhaseEQ);
        HPFText = (TextView) findViewById(R.id.HPFTextPhaseEQ);

        minusButtonFreq1 = (ImageButton) findViewById(R.id.freqMinusButton1);
        minusButtonFreq2 = (ImageButton) findViewById(R.id.freqMinusButton2);
        minusButtonFreq3 = (ImageButton) findViewById(R.id.freqMinusButton3);
        minusButtonFreq4 = (ImageButton) findViewById(R.id.freqMinusButton4);
        minusButtonFreq5 = (ImageButton) findViewById(R.id.freqMinusButton5);
        minusButtonFreq6 = (ImageButton) findViewById(R.id.freqMinusButton6);
        minusButtonFreq7 = (ImageButton) findViewById(R.id.freqMinusButton7);
        minusButtonFreq8 = (ImageButton) findViewById(R.id.freqMinusButton8);

        plusButtonFreq1 = (ImageButton) findViewById(R.id.freqPlusButton1);
        plusButtonFreq2 = (ImageButton) findViewById(R.id.freqPlusButton2);
        plusButtonFreq3 = (ImageButton) findViewById(R.id.freqPlusButton3);
        plusButtonFreq4 = (ImageButton) findViewById(R.id.freqPlusButton4);
        plusButtonFreq5 = (ImageButton) findViewById(R.id.freqPlusButton5);
        plusButtonFreq6 = (ImageButton) findViewById(R.id.freqPlusButton6);
        plusButtonFreq7 = (ImageButton) findViewById(R.id.freqPlusButton7);
        plusButtonFreq8 = (ImageButton) findViewById(R.id.freqPlusButton8);

        minusButtonFac1 = (ImageButton) findViewById(R.id.facMinusButton1);
        minusButtonFac2 = (ImageButton) findViewById(R.id.facMinusButton2);
        minusButtonFac3 = (ImageButton) findViewById(R.id.facMinusButton3);
        minusButtonFac4 = (ImageButton) findViewById(R.id.facMinusButton4);
        minusButtonFac5 = (ImageButton) findViewById(R.id.facMinusButton5);
        minusButtonFac6 = (ImageButton) findViewById(R.id.facMinusButton6);
        minusButtonFac7 = (ImageButton) findViewById(R.id.facMinusButton7);
        minusButtonFac8 = (ImageButton) findViewById(R.id.facMinusButton8);

        plusButtonFac1 = (ImageButton) findViewById(R.id.facPlusButton1);
        plusButtonFac2 = (ImageButton) findViewById(R.id.facPlusButton2);
        plusButtonFac3 = (ImageButton) findViewById(R.id.facPlusButton3);
        plusButtonFac4 = (ImageButton) findViewById(R.id.facPlusButton4);
        plusButtonFac5 = (ImageButton) findViewById(R.id.facPlusButton5);
        plusButtonFac6 = (ImageButton) findViewById(R.id.facPlusButton6);
        plusButtonFac7 = (ImageButton) findViewById(R.id.facPlusButton7);
        plusButtonFac8 = (ImageButton) findViewById(R.id.facPlusButton8);

        PhaseEQChSpinner = (Spinner) findViewById(R.id.PhaseEQChspinner);

        freqEditText1 = (EditText) findViewById(R.id.freqEditText1);
        freqEditText2 = (EditText) findViewById(R.id.freqEditText2);
        freqEditText3 = (EditText) findViewById(R.id.freqEditText3);
        freqEditText4 = (EditText) findViewById(R.id.freqEditText4);
        freqEditText5 = (EditText) findViewById(R.id.freqEditText5);
        freqEditText6 = (EditText) findViewById(R.id.freqEditText6);
        freqEditText7 = (EditText) findViewById(R.id.freqEditText7);
        freqEditText8 = (EditText) findViewById(R.id.freqEditText8);

        facEditText1 = (EditText) findViewById(R.id.facEditText1);
        facEditText2 = (EditText) findViewById(R.id.facEditText2);
        facEditText3 = (EditText) findViewById(R.id.facEditText3);
        facEditText4 = (EditText) findViewById(R.id.facEditText4);
        facEditText5 = (EditText) findViewById(R.id.facEditText5);
        facEditText6 = (EditText) findViewById(R.id.facEditText6);
        facEditText7 = (EditText) findViewById(R.id.facEditText7);
        facEditText8 = (EditText) findViewById(R.id.facEditText8);


        PhaseEQSignalBarImage = (ImageView) findViewById(R.id.PhaseEQSignalBarImage);

        pBar = (ProgressBar) findViewById(R.id.pBar);

        pBar.setVisibility(View.GONE);

        activity = this;

    }

    /**
     * Reads the display size in pixels from the default display. screenHeight is used in
     * setComponents to give the top bar a tenth of the screen height.
     */
    private void getScreenSize() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Maps the device name to the number of channel entries. One group of exact names gives 5, a
     * second group gives 7, and every other name, DEMO included, gives 9. The result sizes all
     * per-band arrays and picks the spinner list, so it must be known before setComponents.
     */
    private int getChNumber() {
        if (mDeviceName.equals("PX 1") || mDeviceName.equals("PX 1 PRO") || mDeviceName.equals("PX1-R") || mDeviceName.equals("MXAiR") || mDeviceName.equals("DSP4 STARX")) {
            return 5;
        } else if (mDeviceName.equals("PX 2") || mDeviceName.equals("PX 2 PRO") || mDeviceName.contains("PX2-R") || mDeviceName.equals("DSP2.6D") || mDeviceName.equals("PRO6") || mDeviceName.equals("PX 6.2")) {
            return 7;
        } else {
            return 9;
        }
    }

    /*
        Define o Tamanho da Top Bar
    */

    private void setComponents() {

        /*
            Tamanho Da BarTop
        */

        topBar.getLayoutParams().height = screenHeight / 10;

        /*
            Chamando a fonte setada nos assets (pasta de elementos brutos, sem alteração)
        */

        Typeface topBarTypeface = Typeface.createFromAsset(getAssets(), "fonts/unispace rg.ttf");

        // One typeface serves the title and both filter labels, which also get a fixed grey colour
        // and a 14sp size.
        topBarText.setTypeface(topBarTypeface);

        LPFText.setTypeface(topBarTypeface);
        LPFText.setTextColor(getResources().getColor(R.color.BackgroundGray));
        LPFText.setTextSize(14);

        HPFText.setTypeface(topBarTypeface);
        HPFText.setTextColor(getResources().getColor(R.color.BackgroundGray));
        HPFText.setTextSize(14);


        // Needs ChNo already set, because the list resource is chosen from it.
        setSpinners();

        // The limits are stored per row, but every row gets the same values here: 20 to 20000 for
        // frequency and 0.6 to 9.9 for factor.
        freqMin1 = 20;
        freqMin2 = 20;
        freqMin3 = 20;
        freqMin4 = 20;
        freqMin5 = 20;
        freqMin6 = 20;
        freqMin7 = 20;
        freqMin8 = 20;

        freqMax1 = 20000;
        freqMax2 = 20000;
        freqMax3 = 20000;
        freqMax4 = 20000;
        freqMax5 = 20000;
        freqMax6 = 20000;
        freqMax7 = 20000;
        freqMax8 = 20000;

        // (float) 0.6 is the float nearest 0.6, about 0.60000002. Comparisons against doubles
        // elsewhere widen this float, not the decimal 0.6; likewise 9.9f is about 9.8999996.
        facMin1 = (float) 0.6;
        facMin2 = (float) 0.6;
        facMin3 = (float) 0.6;
        facMin4 = (float) 0.6;
        facMin5 = (float) 0.6;
        facMin6 = (float) 0.6;
        facMin7 = (float) 0.6;
        facMin8 = (float) 0.6;

        facMax1 = (float) 9.9;
        facMax2 = (float) 9.9;
        facMax3 = (float) 9.9;
        facMax4 = (float) 9.9;
        facMax5 = (float) 9.9;
        facMax6 = (float) 9.9;
        facMax7 = (float) 9.9;
        facMax8 = (float) 9.9;

        // Fresh zero-filled arrays of ChNo entries. restoreData or the demo branch below fills
        // them before the spinner listener reads them.
        valuesFreq1 = new int[ChNo];
        valuesFreq2 = new int[ChNo];
        valuesFreq3 = new int[ChNo];
        valuesFreq4 = new int[ChNo];
        valuesFreq5 = new int[ChNo];
        valuesFreq6 = new int[ChNo];
        valuesFreq7 = new int[ChNo];
        valuesFreq8 = new int[ChNo];

        valuesFac1 = new float[ChNo];
        valuesFac2 = new float[ChNo];
        valuesFac3 = new float[ChNo];
        valuesFac4 = new float[ChNo];
        valuesFac5 = new float[ChNo];
        valuesFac6 = new float[ChNo];
        valuesFac7 = new float[ChNo];
        valuesFac8 = new float[ChNo];

        valuesFreqS1 = new String[ChNo];
        valuesFreqS2 = new String[ChNo];
        valuesFreqS3 = new String[ChNo];
        valuesFreqS4 = new String[ChNo];
        valuesFreqS5 = new String[ChNo];
        valuesFreqS6 = new String[ChNo];
        valuesFreqS7 = new String[ChNo];
        valuesFreqS8 = new String[ChNo];

        valuesFacS1 = new String[ChNo];
        valuesFacS2 = new String[ChNo];
        valuesFacS3 = new String[ChNo];
        valuesFacS4 = new String[ChNo];
        valuesFacS5 = new String[ChNo];
        valuesFacS6 = new String[ChNo];
        valuesFacS7 = new String[ChNo];
        valuesFacS8 = new String[ChNo];

        // Demo mode gives every channel factor 2 and frequency 20 in all bands, ends loading at
        // once and cancels the timeout timer, so the spinner works without any device.
        if (mDeviceName.equals("DEMO")) {
            for (int i = 0; i < valuesFac1.length; i++) {
                valuesFac1[i] = 2;
                valuesFac2[i] = 2;
                valuesFac3[i] = 2;
                valuesFac4[i] = 2;
                valuesFac5[i] = 2;
                valuesFac6[i] = 2;
                valuesFac7[i] = 2;
                valuesFac8[i] = 2;

                valuesFreq1[i] = 20;
                valuesFreq2[i] = 20;
                valuesFreq3[i] = 20;
                valuesFreq4[i] = 20;
                valuesFreq5[i] = 20;
                valuesFreq6[i] = 20;
                valuesFreq7[i] = 20;
                valuesFreq8[i] = 20;
            }

            isLoading = false;
            t.cancel();
            t.purge();
        }
    }

    /**
     * Chooses the channel list by ChNo: 5, 7, otherwise the 9-entry list. The listener uses the
     * selected position as an array index, so the chosen list must not hold more entries than
     * ChNo.
     */
    private void setSpinners() {
        ArrayAdapter<CharSequence> spinnerArray;
        if (ChNo == 5) {
            spinnerArray = ArrayAdapter.createFromResource(this, R.array.spinner_arrayPRO, android.R.layout.simple_list_item_1);
        } else if (ChNo == 7) {
            spinnerArray = ArrayAdapter.createFromResource(this, R.array.spinner_array_6chPRO, android.R.layout.simple_list_item_1);
        } else {
            spinnerArray = ArrayAdapter.createFromResource(this, R.array.spinner_array_8chPRO, android.R.layout.simple_list_item_1);
        }
        // Checked rows in the drop-down and plain rows in the closed spinner. The drop-down width
        // of 500 is in pixels.
        spinnerArray.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        PhaseEQChSpinner.setAdapter(spinnerArray);
        PhaseEQChSpinner.setDropDownWidth(500);
    }


    /**
     * Schedules one check timeOut milliseconds later on the Timer's own thread. If loading has not
     * finished by then, the screen closes and a toast, posted to the main thread, asks the user to
     * move closer and retry. It must be called before the timer is cancelled, because schedule
     * throws afterwards.
     */
    private void setLoadTimer() {
        t.schedule(new TimerTask() {

            @Override
            public void run() {
                if (isLoading) {
                    finish();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_loading_values) + "\n" + getString(R.string.get_closer) + " " + mDeviceName + " " + getString(R.string.device_and_try), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        }, timeOut);
    }

    /**
     * Attaches every handler. Each plus/minus handler checks the range, saves the old value for
     * rollback, updates the field, copies the field into the selected channel's array entry, then
     * builds a command and writes it unless in demo mode. Commands look like
     * [code][channel][Fn][value]. The last channel entry uses a second code with channel 0, and
     * every other entry uses the first code with its spinner position; frequency and factor each
     * have their own pair of codes.
     */
    private void setListeners() {

        PhaseEQChSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {

                // Ignored until loading finishes, so nothing is shown from half-filled arrays.
                // After that it copies the eight frequencies and eight factors of the chosen entry
                // into the fields and makes that entry the target of later edits. Floats print
                // through string concatenation, so 2.0f shows as 2.0.
                if (!isLoading) {


                    freqEditText1.setText("" + valuesFreq1[position]);
                    freqEditText2.setText("" + valuesFreq2[position]);
                    freqEditText3.setText("" + valuesFreq3[position]);
                    freqEditText4.setText("" + valuesFreq4[position]);
                    freqEditText5.setText("" + valuesFreq5[position]);
                    freqEditText6.setText("" + valuesFreq6[position]);
                    freqEditText7.setText("" + valuesFreq7[position]);
                    freqEditText8.setText("" + valuesFreq8[position]);

                    facEditText1.setText("" + valuesFac1[position]);
                    facEditText2.setText("" + valuesFac2[position]);
                    facEditText3.setText("" + valuesFac3[position]);
                    facEditText4.setText("" + valuesFac4[position]);
                    facEditText5.setText("" + valuesFac5[position]);
                    facEditText6.setText("" + valuesFac6[position]);
                    facEditText7.setText("" + valuesFac7[position]);
                    facEditText8.setText("" + valuesFac8[position]);

                    // Set after the fields are filled, so every edit made from now on goes to the
                    // new entry.
                    selectedChannel = position;

                    Log.e("CANAL SELECIONADO:", String.valueOf(position));

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {


            }
        });

        plusButtonFreq1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only one frequency step may be pending: while operUpdate holds a marker, a press
                // is dropped without any change.
                if (operUpdate == "") {
                    // The range is checked on the field's text, not the array. At 20000, 20000 + 1
                    // exceeds freqMax1 and the press is ignored. An empty or non-numeric field
                    // throws NumberFormatException here.
                    if (Integer.parseInt(freqEditText1.getText().toString()) + 1 > freqMax1)
                        return;


                    // Saved before the change, with its channel and row, so the receiver can put
                    // it back if no OK arrives.
                    valueFreqUpdate = valuesFreq1[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 1;

                    // The field is updated first and the array then re-parses it, so both hold the
                    // same number.
                    freqEditText1.setText("" + (Integer.parseInt(freqEditText1.getText().toString()) + 1));

                    valuesFreq1[selectedChannel] = Integer.parseInt(freqEditText1.getText().toString());

                    // Rows 1 and 2 build the command the other way round from the other rows but
                    // end up with the same form. For ChNo 7, channel 3 sends [803][3][F1][1001]
                    // and channel 6 sends [830][0][F1][1001].
                    String WriteF1 = "[830][0][F1][" + (Integer.parseInt(freqEditText1.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF1 = "[803][" + (selectedChannel) + "][F1][" + Integer.parseInt(freqEditText1.getText().toString()) + "]";


                    byte[] value;

                    // In demo mode the step stays local and no marker is set, so the next press is
                    // not held back.
                    if (!mDeviceName.equals("DEMO")) {
                        // Marks the step pending, which blocks more frequency presses until an OK
                        // or the RSSI rollback empties it.
                        operUpdate = "FREQ";

                        value = WriteF1.getBytes();
                        // The characteristic comes from the service. The command goes as the bytes
                        // of its text in the default charset, one byte per character for these
                        // ASCII characters.
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        plusButtonFreq2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Row 2 follows the row 1 flow on band 2. Example: 499 on channel 0 becomes 500,
                // 499 is kept for rollback, and [803][0][F2][500] is sent when entry 0 is not the
                // last one.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText2.getText().toString()) + 1 > freqMax2)
                        return;

                    // The value saved here is the array entry, not the field text, so rollback
                    // restores what the array held for this channel.
                    valueFreqUpdate = valuesFreq2[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 2;

                    freqEditText2.setText("" + (Integer.parseInt(freqEditText2.getText().toString()) + 1));

                    valuesFreq2[selectedChannel] = Integer.parseInt(freqEditText2.getText().toString());

                    String WriteF2 = "[830][0][F2][" + (Integer.parseInt(freqEditText2.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF2 = "[803][" + (selectedChannel) + "][F2][" + Integer.parseInt(freqEditText2.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF2.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        plusButtonFreq3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Row 3 starts with the per-channel form and switches to the shared form only on
                // the last entry. With ChNo 5, channel 4 sends [830][0][F3][n] and channel 1 sends
                // [803][1][F3][n].
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText3.getText().toString()) + 1 > freqMax3)
                        return;

                    valueFreqUpdate = valuesFreq3[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 3;

                    // Example: 2500 becomes 2501 in the field and then in valuesFreq3 at the
                    // selected channel.
                    freqEditText3.setText("" + (Integer.parseInt(freqEditText3.getText().toString()) + 1));

                    valuesFreq3[selectedChannel] = Integer.parseInt(freqEditText3.getText().toString());

                    String WriteF3 = "[803][" + (selectedChannel) + "][F3][" + (Integer.parseInt(freqEditText3.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF3 = "[830][0][F3][" + Integer.parseInt(freqEditText3.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF3.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        plusButtonFreq4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same flow on band 4, blocked while another frequency step is unacknowledged.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText4.getText().toString()) + 1 > freqMax4)
                        return;

                    // These three fields describe the step for the receiver's rollback: old value,
                    // channel and row 4.
                    valueFreqUpdate = valuesFreq4[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 4;

                    freqEditText4.setText("" + (Integer.parseInt(freqEditText4.getText().toString()) + 1));

                    valuesFreq4[selectedChannel] = Integer.parseInt(freqEditText4.getText().toString());

                    String WriteF4 = "[803][" + (selectedChannel) + "][F4][" + (Integer.parseInt(freqEditText4.getText().toString())) + "]";
                    // ChNo 9 and channel 8 give [830][0][F4][value]; channels 0 to 7 give
                    // [803][channel][F4][value].
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF4 = "[830][0][F4][" + Integer.parseInt(freqEditText4.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF4.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        plusButtonFreq5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same flow on band 5. Example: 19999 becomes 20000 and is sent, and the next
                // press is refused because 20001 exceeds freqMax5.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText5.getText().toString()) + 1 > freqMax5)
                        return;

                    valueFreqUpdate = valuesFreq5[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 5;

                    freqEditText5.setText("" + (Integer.parseInt(freqEditText5.getText().toString()) + 1));

                    valuesFreq5[selectedChannel] = Integer.parseInt(freqEditText5.getText().toString());

                    String WriteF5 = "[803][" + (selectedChannel) + "][F5][" + (Integer.parseInt(freqEditText5.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF5 = "[830][0][F5][" + Integer.parseInt(freqEditText5.getText().toString()) + "]";

                    byte[] value;

                    // Demo mode changes only the field and the array for band 5.
                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF5.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        plusButtonFreq6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same flow on band 6, with the upper bound taken from freqMax6.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText6.getText().toString()) + 1 > freqMax6)
                        return;

                    valueFreqUpdate = valuesFreq6[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 6;

                    freqEditText6.setText("" + (Integer.parseInt(freqEditText6.getText().toString()) + 1));

                    valuesFreq6[selectedChannel] = Integer.parseInt(freqEditText6.getText().toString());

                    String WriteF6 = "[803][" + (selectedChannel) + "][F6][" + (Integer.parseInt(freqEditText6.getText().toString())) + "]";
                    // The last entry depends on ChNo: index 4, 6 or 8, the only entries that use
                    // the shared form.
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF6 = "[830][0][F6][" + Integer.parseInt(freqEditText6.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF6.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        plusButtonFreq7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same flow on band 7. Example: 100 on channel 2 of 5 becomes 101 and sends
                // [803][2][F7][101].
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText7.getText().toString()) + 1 > freqMax7)
                        return;

                    valueFreqUpdate = valuesFreq7[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 7;

                    freqEditText7.setText("" + (Integer.parseInt(freqEditText7.getText().toString()) + 1));

                    valuesFreq7[selectedChannel] = Integer.parseInt(freqEditText7.getText().toString());

                    String WriteF7 = "[803][" + (selectedChannel) + "][F7][" + (Integer.parseInt(freqEditText7.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF7 = "[830][0][F7][" + Integer.parseInt(freqEditText7.getText().toString()) + "]";

                    byte[] value;

                    // The marker is set only when a write really happens, as on every row.
                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF7.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        plusButtonFreq8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same flow on band 8, the last row the receiver can roll back (linhaUpdate 8).
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText8.getText().toString()) + 1 > freqMax8)
                        return;

                    // If no OK follows, the receiver writes this value back into freqEditText8 and
                    // valuesFreq8[channelUpdate].
                    valueFreqUpdate = valuesFreq8[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 8;

                    freqEditText8.setText("" + (Integer.parseInt(freqEditText8.getText().toString()) + 1));

                    valuesFreq8[selectedChannel] = Integer.parseInt(freqEditText8.getText().toString());

                    String WriteF8 = "[803][" + (selectedChannel) + "][F8][" + (Integer.parseInt(freqEditText8.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF8 = "[830][0][F8][" + Integer.parseInt(freqEditText8.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF8.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        /* BOTÕES DE DIMINUIR */


        minusButtonFreq1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Mirror of the plus handler: the same marker gate, then a lower bound check. At
                // 20, 20 - 1 = 19 is below freqMin1 and the press is ignored.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText1.getText().toString()) - 1 < freqMin1)
                        return;

                    valueFreqUpdate = valuesFreq1[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 1;

                    // Example: 1000 becomes 999, and with the entry not last,
                    // [803][channel][F1][999] is sent.
                    freqEditText1.setText("" + (Integer.parseInt(freqEditText1.getText().toString()) - 1));

                    valuesFreq1[selectedChannel] = Integer.parseInt(freqEditText1.getText().toString());

                    // Every minus row starts with the per-channel form and switches to [830][0]
                    // only for the last entry.
                    String WriteF1 = "[803][" + (selectedChannel) + "][F1][" + (Integer.parseInt(freqEditText1.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF1 = "[830][0][F1][" + Integer.parseInt(freqEditText1.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF1.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        minusButtonFreq2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 2 decrement. Example: 21 becomes 20, and the next press stops because 19 is
                // below freqMin2.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText2.getText().toString()) - 1 < freqMin2)
                        return;

                    // Old value, channel and row are saved before the field changes, as on the
                    // plus side.
                    valueFreqUpdate = valuesFreq2[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 2;

                    freqEditText2.setText("" + (Integer.parseInt(freqEditText2.getText().toString()) - 1));

                    valuesFreq2[selectedChannel] = Integer.parseInt(freqEditText2.getText().toString());

                    String WriteF2 = "[803][" + (selectedChannel) + "][F2][" + (Integer.parseInt(freqEditText2.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF2 = "[830][0][F2][" + Integer.parseInt(freqEditText2.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF2.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        minusButtonFreq3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 3 decrement, gated by the pending marker like every frequency button.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText3.getText().toString()) - 1 < freqMin3)
                        return;

                    valueFreqUpdate = valuesFreq3[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 3;

                    // The field text, not the array, is the source of the new value: 300 becomes
                    // 299, then valuesFreq3 takes 299.
                    freqEditText3.setText("" + (Integer.parseInt(freqEditText3.getText().toString()) - 1));

                    valuesFreq3[selectedChannel] = Integer.parseInt(freqEditText3.getText().toString());

                    String WriteF3 = "[803][" + (selectedChannel) + "][F3][" + (Integer.parseInt(freqEditText3.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF3 = "[830][0][F3][" + Integer.parseInt(freqEditText3.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF3.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        minusButtonFreq4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 4 decrement. With ChNo 7 and channel 6, 50 becomes 49 and [830][0][F4][49]
                // is sent.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText4.getText().toString()) - 1 < freqMin4)
                        return;

                    valueFreqUpdate = valuesFreq4[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 4;

                    freqEditText4.setText("" + (Integer.parseInt(freqEditText4.getText().toString()) - 1));

                    valuesFreq4[selectedChannel] = Integer.parseInt(freqEditText4.getText().toString());

                    String WriteF4 = "[803][" + (selectedChannel) + "][F4][" + (Integer.parseInt(freqEditText4.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF4 = "[830][0][F4][" + Integer.parseInt(freqEditText4.getText().toString()) + "]";

                    byte[] value;

                    // Demo mode stops at the local change, with no marker and no write.
                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF4.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        minusButtonFreq5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 5 decrement, bounded below by freqMin5.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText5.getText().toString()) - 1 < freqMin5)
                        return;

                    valueFreqUpdate = valuesFreq5[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 5;

                    // Example: 440 becomes 439, saved as valuesFreq5 for the selected channel.
                    freqEditText5.setText("" + (Integer.parseInt(freqEditText5.getText().toString()) - 1));

                    valuesFreq5[selectedChannel] = Integer.parseInt(freqEditText5.getText().toString());

                    String WriteF5 = "[803][" + (selectedChannel) + "][F5][" + (Integer.parseInt(freqEditText5.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF5 = "[830][0][F5][" + Integer.parseInt(freqEditText5.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF5.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        minusButtonFreq6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 6 decrement. An empty field throws NumberFormatException in the bound
                // check, before any state changes.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText6.getText().toString()) - 1 < freqMin6)
                        return;

                    valueFreqUpdate = valuesFreq6[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 6;

                    freqEditText6.setText("" + (Integer.parseInt(freqEditText6.getText().toString()) - 1));

                    valuesFreq6[selectedChannel] = Integer.parseInt(freqEditText6.getText().toString());

                    // Channels other than the last send [803][channel][F6][value].
                    String WriteF6 = "[803][" + (selectedChannel) + "][F6][" + (Integer.parseInt(freqEditText6.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF6 = "[830][0][F6][" + Integer.parseInt(freqEditText6.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF6.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        minusButtonFreq7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 7 decrement, holding the old value for rollback as row 7.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText7.getText().toString()) - 1 < freqMin7)
                        return;

                    valueFreqUpdate = valuesFreq7[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 7;

                    freqEditText7.setText("" + (Integer.parseInt(freqEditText7.getText().toString()) - 1));

                    valuesFreq7[selectedChannel] = Integer.parseInt(freqEditText7.getText().toString());

                    // With ChNo 5, channel 4 is the last entry and sends [830][0][F7][value].
                    String WriteF7 = "[803][" + (selectedChannel) + "][F7][" + (Integer.parseInt(freqEditText7.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF7 = "[830][0][F7][" + Integer.parseInt(freqEditText7.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF7.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        minusButtonFreq8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 8 decrement, the last of the frequency buttons.
                if (operUpdate == "") {
                    if (Integer.parseInt(freqEditText8.getText().toString()) - 1 < freqMin8)
                        return;

                    valueFreqUpdate = valuesFreq8[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 8;

                    // Example: 8000 becomes 7999 in freqEditText8 and then in valuesFreq8.
                    freqEditText8.setText("" + (Integer.parseInt(freqEditText8.getText().toString()) - 1));

                    valuesFreq8[selectedChannel] = Integer.parseInt(freqEditText8.getText().toString());

                    String WriteF8 = "[803][" + (selectedChannel) + "][F8][" + (Integer.parseInt(freqEditText8.getText().toString())) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF8 = "[830][0][F8][" + Integer.parseInt(freqEditText8.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FREQ";

                        value = WriteF8.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }

                }

            }
        });


        /* BOTÕES DE FATOR */

        plusButtonFac1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The marker is emptied on entry, so a factor step is never held back by a pending
                // step, and the FAC marker set below blocks only the frequency buttons.
                operUpdate = "";
                if (operUpdate == "") {
                    // Upper bound: the double sum is compared with facMax1 + 0.1f as a float. At
                    // 9.9 the left side is about 10.0000000015 and the right rounds to 10.0f, so
                    // the press is refused. At 9.8 the left side is about 9.9 and the press goes
                    // through.
                    if ((Double.parseDouble(facEditText1.getText().toString()) + 0.1f) > facMax1 + 0.1f)
                        return;
                    // Saved for symmetry with the frequency steps; the receiver rolls back only
                    // FREQ steps.
                    valueFacUpdate = valuesFac1[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 1;

                    // 0.1f widened to double is 0.100000001490116..., so 2.0 becomes
                    // 2.100000001490116, and the cut below turns that into 2.1.
                    Double d = Double.valueOf(Double.parseDouble(facEditText1.getText().toString()) + 0.1f);
                    String s = "" + d;

                    // Double.toString always yields a digit, a point and a digit at least, so the
                    // cut only trims extra decimals. It relies on a single digit before the point,
                    // which the 9.9 maximum keeps.
                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText1.setText("" + s);

                    // The array and the command use the trimmed text parsed again as a float, so
                    // the device and the screen agree on 2.1.
                    valuesFac1[selectedChannel] = Float.parseFloat(facEditText1.getText().toString());

                    // Factor commands use their own pair of codes with the same rule: the
                    // per-channel form for every entry except the last. Example: ChNo 9, channel 8
                    // sends [810][0][F1][2.1]. The float prints via Float.toString, so 2.1f shows
                    // as 2.1.
                    String WriteF1 = "[801][" + (selectedChannel) + "][F1][" + Float.parseFloat(facEditText1.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF1 = "[810][0][F1][" + Float.parseFloat(facEditText1.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        // The FAC marker stays until an OK reply or the next factor press, and
                        // blocks frequency presses meanwhile.
                        operUpdate = "FAC";

                        value = WriteF1.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        plusButtonFac2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 2 increment: the marker is emptied first, like every factor button.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText2.getText().toString()) + 0.1f) > facMax2 + 0.1f)
                        return;
                    valueFacUpdate = valuesFac2[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 2;

                    // Example: 0.6 + 0.1f gives 0.7000000014901161, cut to "0.7".
                    Double d = (Double.valueOf(Double.parseDouble(facEditText2.getText().toString())) + 0.1f);
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText2.setText("" + s);

                    valuesFac2[selectedChannel] = Float.parseFloat(facEditText2.getText().toString());

                    // Channels other than the last send [801][channel][F2][value].
                    String WriteF2 = "[801][" + (selectedChannel) + "][F2][" + Float.parseFloat(facEditText2.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF2 = "[810][0][F2][" + Float.parseFloat(facEditText2.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF2.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        plusButtonFac3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 3 increment, bounded by facMax3.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText3.getText().toString()) + 0.1f) > facMax3 + 0.1f)
                        return;
                    valueFacUpdate = valuesFac3[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 3;

                    // Example: 4.5 becomes 4.6000000015, cut to "4.6" and stored as 4.6f.
                    Double d = (Double.valueOf(Double.parseDouble(facEditText3.getText().toString())) + 0.1f);
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText3.setText("" + s);

                    valuesFac3[selectedChannel] = Float.parseFloat(facEditText3.getText().toString());

                    // With ChNo 5 and channel 4 the command is [810][0][F3][4.6].
                    String WriteF3 = "[801][" + (selectedChannel) + "][F3][" + Float.parseFloat(facEditText3.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF3 = "[810][0][F3][" + Float.parseFloat(facEditText3.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF3.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        plusButtonFac4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 4 increment.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText4.getText().toString()) + 0.1f) > facMax4 + 0.1f)
                        return;
                    valueFacUpdate = valuesFac4[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 4;

                    // Example: 9.0 becomes 9.1000000015, cut to "9.1".
                    Double d = (Double.valueOf(Double.parseDouble(facEditText4.getText().toString())) + 0.1f);
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText4.setText("" + s);

                    valuesFac4[selectedChannel] = Float.parseFloat(facEditText4.getText().toString());

                    String WriteF4 = "[801][" + (selectedChannel) + "][F4][" + Float.parseFloat(facEditText4.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF4 = "[810][0][F4][" + Float.parseFloat(facEditText4.getText().toString()) + "]";

                    byte[] value;

                    // Demo mode updates only the field and valuesFac4.
                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF4.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        plusButtonFac5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 5 increment.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText5.getText().toString()) + 0.1f) > facMax5 + 0.1f)
                        return;
                    valueFacUpdate = valuesFac5[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 5;

                    // Example: 1.9 becomes 2.0000000015, cut to "2.0", so the field shows 2.0 and
                    // not 2.
                    Double d = (Double.valueOf(Double.parseDouble(facEditText5.getText().toString())) + 0.1f);
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText5.setText("" + s);

                    valuesFac5[selectedChannel] = Float.parseFloat(facEditText5.getText().toString());

                    // The value is re-parsed from the field, so the command carries 2.0.
                    String WriteF5 = "[801][" + (selectedChannel) + "][F5][" + Float.parseFloat(facEditText5.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF5 = "[810][0][F5][" + Float.parseFloat(facEditText5.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF5.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        plusButtonFac6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 6 increment.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText6.getText().toString()) + 0.1f) > facMax6 + 0.1f)
                        return;
                    valueFacUpdate = valuesFac6[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 6;

                    // Example: 7.7 becomes 7.8000000015, cut to "7.8".
                    Double d = (Double.valueOf(Double.parseDouble(facEditText6.getText().toString())) + 0.1f);
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText6.setText("" + s);

                    valuesFac6[selectedChannel] = Float.parseFloat(facEditText6.getText().toString());

                    String WriteF6 = "[801][" + (selectedChannel) + "][F6][" + Float.parseFloat(facEditText6.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF6 = "[810][0][F6][" + Float.parseFloat(facEditText6.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF6.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        plusButtonFac7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 7 increment.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText7.getText().toString()) + 0.1f) > facMax7 + 0.1f)
                        return;
                    valueFacUpdate = valuesFac7[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 7;

                    // Example: 0.9 becomes 1.0000000015, cut to "1.0".
                    Double d = (Double.valueOf(Double.parseDouble(facEditText7.getText().toString())) + 0.1f);
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText7.setText("" + s);

                    valuesFac7[selectedChannel] = Float.parseFloat(facEditText7.getText().toString());

                    String WriteF7 = "[801][" + (selectedChannel) + "][F7][" + Float.parseFloat(facEditText7.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF7 = "[810][0][F7][" + Float.parseFloat(facEditText7.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF7.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        plusButtonFac8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 8 increment.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText8.getText().toString()) + 0.1f) > facMax8 + 0.1f)
                        return;
                    valueFacUpdate = valuesFac8[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 8;

                    // Example: 9.8 becomes 9.9000000015, cut to "9.9"; the next press is refused
                    // by the bound check.
                    Double d = (Double.valueOf(Double.parseDouble(facEditText8.getText().toString())) + 0.1f);
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText8.setText("" + s);

                    valuesFac8[selectedChannel] = Float.parseFloat(facEditText8.getText().toString());

                    String WriteF8 = "[801][" + (selectedChannel) + "][F8][" + Float.parseFloat(facEditText8.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF8 = "[810][0][F8][" + Float.parseFloat(facEditText8.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF8.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        minusButtonFac1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Minus buttons also empty the marker on entry, so factor decrements are never
                // held back.
                operUpdate = "";
                if (operUpdate == "") {
                    // Lower bound: the double difference is compared with facMin1 widened from
                    // float, about 0.60000002. At 0.6 the difference is about 0.4999999985 and the
                    // press is refused.
                    if ((Double.parseDouble(facEditText1.getText().toString()) - 0.1f) < facMin1)
                        return;
                    valueFacUpdate = valuesFac1[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 1;

                    // Rounded to one decimal before the cut: 2.0 - 0.1f = 1.8999999985, times 10
                    // rounds to 19, and 19 / 10.0 gives 1.9. Math.round returns a long, and
                    // dividing by 10.0 brings it back to double.
                    Double d = Math.round((Double.parseDouble(facEditText1.getText().toString()) - 0.1f) * 10) / 10.0;
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText1.setText("" + s);

                    System.out.println("FLOAT VALORES: " + s);

                    valuesFac1[selectedChannel] = Float.parseFloat(facEditText1.getText().toString());

                    // The command uses the re-parsed field value, 1.9 in the example.
                    String WriteF1 = "[801][" + (selectedChannel) + "][F1][" + Float.parseFloat(facEditText1.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF1 = "[810][0][F1][" + Float.parseFloat(facEditText1.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF1.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        minusButtonFac2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 2 decrement.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText2.getText().toString()) - 0.1f) < facMin2)
                        return;
                    valueFacUpdate = valuesFac2[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 2;

                    // Example: 1.0 - 0.1f = 0.8999999985, times 10 rounds to 9, giving 0.9.
                    Double d = Math.round((Double.parseDouble(facEditText2.getText().toString()) - 0.1f) * 10) / 10.0;
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText2.setText("" + s);

                    valuesFac2[selectedChannel] = Float.parseFloat(facEditText2.getText().toString());

                    String WriteF2 = "[801][" + (selectedChannel) + "][F2][" + Float.parseFloat(facEditText2.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF2 = "[810][0][F2][" + Float.parseFloat(facEditText2.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF2.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        minusButtonFac3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 3 decrement.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText3.getText().toString()) - 0.1f) < facMin3)
                        return;
                    valueFacUpdate = valuesFac3[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 3;

                    // Example: 5.5 gives 5.3999999985, which rounds to 54 tenths, so 5.4.
                    Double d = Math.round((Double.parseDouble(facEditText3.getText().toString()) - 0.1f) * 10) / 10.0;
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText3.setText("" + s);

                    valuesFac3[selectedChannel] = Float.parseFloat(facEditText3.getText().toString());

                    String WriteF3 = "[801][" + (selectedChannel) + "][F3][" + Float.parseFloat(facEditText3.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF3 = "[810][0][F3][" + Float.parseFloat(facEditText3.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF3.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        minusButtonFac4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 4 decrement.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText4.getText().toString()) - 0.1f) < facMin4)
                        return;
                    valueFacUpdate = valuesFac4[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 4;

                    // Example: 9.9 gives 9.7999999985, which rounds to 98 tenths, so 9.8.
                    Double d = Math.round((Double.parseDouble(facEditText4.getText().toString()) - 0.1f) * 10) / 10.0;
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText4.setText("" + s);

                    valuesFac4[selectedChannel] = Float.parseFloat(facEditText4.getText().toString());

                    String WriteF4 = "[801][" + (selectedChannel) + "][F4][" + Float.parseFloat(facEditText4.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF4 = "[810][0][F4][" + Float.parseFloat(facEditText4.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF4.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        minusButtonFac5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 5 decrement.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText5.getText().toString()) - 0.1f) < facMin5)
                        return;
                    valueFacUpdate = valuesFac5[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 5;

                    // Example: 3.0 gives 2.8999999985, which rounds to 29 tenths, so 2.9.
                    Double d = Math.round((Double.parseDouble(facEditText5.getText().toString()) - 0.1f) * 10) / 10.0;
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText5.setText("" + s);

                    valuesFac5[selectedChannel] = Float.parseFloat(facEditText5.getText().toString());

                    String WriteF5 = "[801][" + (selectedChannel) + "][F5][" + Float.parseFloat(facEditText5.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF5 = "[810][0][F5][" + Float.parseFloat(facEditText5.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF5.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        minusButtonFac6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 6 decrement.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText6.getText().toString()) - 0.1f) < facMin6)
                        return;
                    valueFacUpdate = valuesFac6[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 6;

                    // Example: 0.8 gives 0.6999999985, not below 0.60000002, so it goes through
                    // and rounds to 0.7.
                    Double d = Math.round((Double.parseDouble(facEditText6.getText().toString()) - 0.1f) * 10) / 10.0;
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText6.setText("" + s);

                    valuesFac6[selectedChannel] = Float.parseFloat(facEditText6.getText().toString());

                    String WriteF6 = "[801][" + (selectedChannel) + "][F6][" + Float.parseFloat(facEditText6.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF6 = "[810][0][F6][" + Float.parseFloat(facEditText6.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF6.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        minusButtonFac7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 7 decrement.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText7.getText().toString()) - 0.1f) < facMin7)
                        return;
                    valueFacUpdate = valuesFac7[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 7;

                    // Example: 6.1 gives 6.0, shown as "6.0".
                    Double d = Math.round((Double.parseDouble(facEditText7.getText().toString()) - 0.1f) * 10) / 10.0;
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText7.setText("" + s);

                    valuesFac7[selectedChannel] = Float.parseFloat(facEditText7.getText().toString());

                    String WriteF7 = "[801][" + (selectedChannel) + "][F7][" + Float.parseFloat(facEditText7.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF7 = "[810][0][F7][" + Float.parseFloat(facEditText7.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF7.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });

        minusButtonFac8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Band 8 decrement.
                operUpdate = "";
                if (operUpdate == "") {
                    if ((Double.parseDouble(facEditText8.getText().toString()) - 0.1f) < facMin8)
                        return;
                    valueFacUpdate = valuesFac8[selectedChannel];
                    channelUpdate = selectedChannel;
                    linhaUpdate = 8;

                    // Example: 1.5 gives 1.3999999985, which rounds to 14 tenths, so 1.4.
                    Double d = Math.round((Double.parseDouble(facEditText8.getText().toString()) - 0.1f) * 10) / 10.0;
                    String s = "" + d;

                    if (s.length() > 2)
                        s = "" + s.charAt(0) + s.charAt(1) + s.charAt(2);

                    facEditText8.setText("" + s);

                    valuesFac8[selectedChannel] = Float.parseFloat(facEditText8.getText().toString());

                    String WriteF8 = "[801][" + (selectedChannel) + "][F8][" + Float.parseFloat(facEditText8.getText().toString()) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF8 = "[810][0][F8][" + Float.parseFloat(facEditText8.getText().toString()) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        operUpdate = "FAC";

                        value = WriteF8.getBytes();
                        mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                    }
                }

            }
        });


        /* EDITTEXT LISTENER */

        freqEditText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // On the keyboard's Done action, setTextFrequency clamps the field and sends the value
            // first. The array entry for the selected channel is then read from the field, which
            // by then holds the clamped number. Returning false lets the framework's default Done
            // handling run.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextFrequency(1);
                    // Example: typing 25000 makes setTextFrequency write 20000 into the field and
                    // send it, so valuesFreq1 stores 20000. An empty field throws
                    // NumberFormatException inside setTextFrequency.
                    valuesFreq1[selectedChannel] = Integer.parseInt(freqEditText1.getText().toString());
                    String WriteF1 = "[830][0][F1][" + (valuesFreq1[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF1 = "[803][" + (selectedChannel) + "][F1][" + (valuesFreq1[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF1.getBytes();
                        System.out.println(MainActivity.TIPOBLE);
                    }
                }
                return false;
            }
        });


        freqEditText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Same as row 1 for band 2: clamp and send, then store the field in valuesFreq2.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextFrequency(2);
                    // Example: typing 10 becomes 20 in the field, so valuesFreq2 at the selected
                    // channel gets 20.
                    valuesFreq2[selectedChannel] = Integer.parseInt(freqEditText2.getText().toString());
                    String WriteF2 = "[830][0][F2][" + (valuesFreq2[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF2 = "[803][" + (selectedChannel) + "][F2][" + (valuesFreq2[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF2.getBytes();
                    }
                }
                return false;
            }
        });

        freqEditText3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 3 entry. The clamp must run before this parse, or an out-of-range value would
            // be stored in the array.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextFrequency(3);
                    valuesFreq3[selectedChannel] = Integer.parseInt(freqEditText3.getText().toString());
                    String WriteF3 = "[830][0][F3][" + (valuesFreq3[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF3 = "[803][" + (selectedChannel) + "][F3][" + (valuesFreq3[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF3.getBytes();
                    }
                }
                return false;
            }
        });

        freqEditText4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 4 entry; in-range values are sent only once loading has finished.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextFrequency(4);
                    valuesFreq4[selectedChannel] = Integer.parseInt(freqEditText4.getText().toString());
                    String WriteF4 = "[830][0][F4][" + (valuesFreq4[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF4 = "[803][" + (selectedChannel) + "][F4][" + (valuesFreq4[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF4.getBytes();
                    }
                }
                return false;
            }
        });

        freqEditText5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 5 entry, the same clamp-then-store order.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextFrequency(5);
                    valuesFreq5[selectedChannel] = Integer.parseInt(freqEditText5.getText().toString());
                    String WriteF5 = "[830][0][F5][" + (valuesFreq5[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF5 = "[803][" + (selectedChannel) + "][F5][" + (valuesFreq5[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF5.getBytes();
                        SystemClock.sleep(350);
                    }
                }
                return false;
            }
        });

        freqEditText6.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 6 entry.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextFrequency(6);
                    valuesFreq6[selectedChannel] = Integer.parseInt(freqEditText6.getText().toString());
                    String WriteF6 = "[830][0][F6][" + (valuesFreq6[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF6 = "[803][" + (selectedChannel) + "][F6][" + (valuesFreq6[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF6.getBytes();
                    }
                }
                return false;
            }
        });

        freqEditText7.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 7 entry.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextFrequency(7);
                    valuesFreq7[selectedChannel] = Integer.parseInt(freqEditText7.getText().toString());
                    String WriteF7 = "[830][0][F7][" + (valuesFreq7[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF7 = "[803][" + (selectedChannel) + "][F7][" + (valuesFreq7[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF7.getBytes();
                    }
                }
                return false;
            }
        });

        freqEditText8.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 8 entry.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextFrequency(8);
                    valuesFreq8[selectedChannel] = Integer.parseInt(freqEditText8.getText().toString());
                    String WriteF8 = "[830][0][F8][" + (valuesFreq8[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF8 = "[803][" + (selectedChannel) + "][F8][" + (valuesFreq8[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF8.getBytes();
                    }
                }
                return false;
            }
        });


        /* LISTENER A FACTOR */

        facEditText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // On Done, setTextAFactor clamps the factor field and sends it, then the float in the
            // field goes into valuesFac1 for the selected channel.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextAFactor(1);
                    // Example: typing 0.2 makes the field 0.6 and sends 0.6, so valuesFac1 stores
                    // 0.6f. Decimal commas are not converted here, so "1,5" throws
                    // NumberFormatException.
                    valuesFac1[selectedChannel] = Float.parseFloat(facEditText1.getText().toString());
                    String WriteF1 = "[801][" + (selectedChannel) + "][F1][" + (valuesFac1[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF1 = "[810][0][F1][" + (valuesFac1[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF1.getBytes();
                    }
                }
                return false;
            }
        });

        facEditText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 2 factor entry, clamp first and then store.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextAFactor(2);
                    valuesFac2[selectedChannel] = Float.parseFloat(facEditText2.getText().toString());
                    String WriteF2 = "[801][" + (selectedChannel) + "][F2][" + (valuesFac2[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF2 = "[810][0][F2][" + (valuesFac2[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF2.getBytes();
                    }
                }
                return false;
            }
        });


        facEditText3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 3 factor entry. Example: 12 becomes 9.9 before it is stored.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextAFactor(3);
                    valuesFac3[selectedChannel] = Float.parseFloat(facEditText3.getText().toString());
                    String WriteF3 = "[801][" + (selectedChannel) + "][F3][" + (valuesFac3[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF3 = "[810][0][F3][" + (valuesFac3[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF3.getBytes();
                    }
                }
                return false;
            }
        });

        facEditText4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 4 factor entry.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextAFactor(4);
                    valuesFac4[selectedChannel] = Float.parseFloat(facEditText4.getText().toString());
                    String WriteF4 = "[801][" + (selectedChannel) + "][F4][" + (valuesFac4[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF4 = "[810][0][F4][" + (valuesFac4[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF4.getBytes();
                    }
                }
                return false;
            }
        });

        facEditText5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 5 factor entry.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextAFactor(5);
                    valuesFac5[selectedChannel] = Float.parseFloat(facEditText5.getText().toString());
                    String WriteF5 = "[801][" + (selectedChannel) + "][F5][" + (valuesFac5[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF5 = "[810][0][F5][" + (valuesFac5[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF5.getBytes();
                    }
                }
                return false;
            }
        });

        facEditText6.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 6 factor entry.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextAFactor(6);
                    valuesFac6[selectedChannel] = Float.parseFloat(facEditText6.getText().toString());
                    String WriteF6 = "[801][" + (selectedChannel) + "][F6][" + (valuesFac6[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF6 = "[810][0][F6][" + (valuesFac6[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF6.getBytes();
                    }
                }
                return false;
            }
        });

        facEditText7.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 7 factor entry.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextAFactor(7);
                    valuesFac7[selectedChannel] = Float.parseFloat(facEditText7.getText().toString());
                    String WriteF7 = "[801][" + (selectedChannel) + "][F7][" + (valuesFac7[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF7 = "[810][0][F7][" + (valuesFac7[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF7.getBytes();
                    }
                }
                return false;
            }
        });

        facEditText8.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Band 8 factor entry.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    setTextAFactor(8);
                    valuesFac8[selectedChannel] = Float.parseFloat(facEditText8.getText().toString());
                    String WriteF8 = "[801][" + (selectedChannel) + "][F8][" + (valuesFac8[selectedChannel]) + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF8 = "[810][0][F8][" + (valuesFac8[selectedChannel]) + "]";

                    byte[] value;

                    if (!mDeviceName.equals("DEMO")) {
                        value = WriteF8.getBytes();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Clamps row linha's factor field to its limits and writes the resulting value to the device.
     * Input out of range is replaced by the bound, a toast shows the range, and the bound is sent
     * even while loading. Input in range is sent only after loading ends. The callers pass 1 to 8;
     * any other linha leaves fatorValue at 0.
     */
    private void setTextAFactor(int linha) {
        boolean menorQueMenor = false;
        boolean menorQueMaior = false;

        float fatorValue = 0;

        if (linha == 1) {
            fatorValue = Float.parseFloat(facEditText1.getText().toString());

            // Only the row named by linha is read and clamped, and the two flags record which
            // bound was hit.
            if (fatorValue < facMin1) {
                facEditText1.setText("" + facMin1);
                menorQueMenor = true;
            } else if (fatorValue > facMax1) {
                facEditText1.setText("" + facMax1);
                menorQueMaior = true;
            }
        } else if (linha == 2) {

            fatorValue = Float.parseFloat(facEditText2.getText().toString());

            if (fatorValue < facMin2) {
                facEditText2.setText("" + facMin2);
                menorQueMenor = true;
            } else if (fatorValue > facMax2) {
                facEditText2.setText("" + facMax2);
                menorQueMaior = true;
            }
        } else if (linha == 3) {
            fatorValue = Float.parseFloat(facEditText3.getText().toString());

            if (fatorValue < facMin3) {
                facEditText3.setText("" + facMin3);
                menorQueMenor = true;
            } else if (fatorValue > facMax3) {
                facEditText3.setText("" + facMax3);
                menorQueMaior = true;
            }
        } else if (linha == 4) {
            fatorValue = Float.parseFloat(facEditText4.getText().toString());

            if (fatorValue < facMin4) {
                facEditText4.setText("" + facMin4);
                menorQueMenor = true;
            } else if (fatorValue > facMax4) {
                facEditText4.setText("" + facMax4);
                menorQueMaior = true;
            }
        } else if (linha == 5) {
            fatorValue = Float.parseFloat(facEditText5.getText().toString());

            if (fatorValue < facMin5) {
                facEditText5.setText("" + facMin5);
                menorQueMenor = true;
            } else if (fatorValue > facMax5) {
                facEditText5.setText("" + facMax5);
                menorQueMaior = true;
            }
        } else if (linha == 6) {
            fatorValue = Float.parseFloat(facEditText6.getText().toString());

            if (fatorValue < facMin6) {
                facEditText6.setText("" + facMin6);
                menorQueMenor = true;
            } else if (fatorValue > facMax6) {
                facEditText6.setText("" + facMax6);
                menorQueMaior = true;
            }
        } else if (linha == 7) {
            fatorValue = Float.parseFloat(facEditText7.getText().toString());

            if (fatorValue < facMin7) {
                facEditText7.setText("" + facMin7);
                menorQueMenor = true;
            } else if (fatorValue > facMax7) {
                facEditText7.setText("" + facMax7);
                menorQueMaior = true;
            }
        } else if (linha == 8) {
            fatorValue = Float.parseFloat(facEditText8.getText().toString());

            if (fatorValue < facMin8) {
                facEditText8.setText("" + facMin8);
                menorQueMenor = true;
            } else if (fatorValue > facMax8) {
                facEditText8.setText("" + facMax8);
                menorQueMaior = true;
            }
        }


        if (menorQueMenor || menorQueMaior) {
            if (menorQueMenor) {
                Toast.makeText(this, "Enter a value between " + facMin1 + " and " + facMax2 + ".", Toast.LENGTH_SHORT).show();

                // Below the minimum, the minimum is sent. Example: 0.2 in row 5 on channel 0 of 7
                // sends [801][0][F5][0.6]; on channel 6 it sends [810][0][F5][0.6].
                fatorValue = facMin1;
                String WriteF = "[801][" + selectedChannel + "][F" + linha + "][" + fatorValue + "]";

                if (!mDeviceName.equals("DEMO")) {
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF = "[810][0][F" + linha + "][" + fatorValue + "]";

                    byte[] value;

                    value = WriteF.getBytes();
                    mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                }
            } else {
                Toast.makeText(this, "Enter a value between " + facMin1 + " and " + facMax1 + ".", Toast.LENGTH_SHORT).show();

                // Above the maximum, the maximum is sent. Example: 12.5 in row 3 on channel 1 of 7
                // sends [801][1][F3][9.9].
                fatorValue = facMax1;
                String WriteF = "[810][0][F" + linha + "][" + fatorValue + "]";

                if (!mDeviceName.equals("DEMO")) {
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF = "[801][" + selectedChannel + "][F" + linha + "][" + fatorValue + "]";

                    byte[] value;

                    value = WriteF.getBytes();
                    mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                }
            }
        } else {

            // In range: nothing is sent while isLoading is still true, and the typed value goes
            // out once loading is over.
            if (!isLoading) {
                if (!mDeviceName.equals("DEMO")) {

                    String WriteF = "[801][" + (selectedChannel) + "][F" + linha + "][" + fatorValue + "]";
                    if ((ChNo == 5 && selectedChannel == 4) || (ChNo == 7 && selectedChannel == 6) || ((ChNo == 9 && selectedChannel == 8)))
                        WriteF = "[810][0][F" + linha + "][" + fatorValue + "]";

                    byte[] value;

                    value = WriteF.getBytes();
                    mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                }
            }
        }
    }

    /**
     * Integer counterpart of setTextAFactor. It clamps row linha's frequency field to 20–20000,
     * shows the range when a bound was hit and sends the bound, and otherwise sends the typed
     * value once loading has finished. Integer.parseInt rejects empty or decimal text with
     * NumberFormatException.
     */
    private void setTextFrequency(int linha) {
        boolean menorQueMenor = false;
        boolean menorQueMaior = false;

        int freqValue = 0;

        if (linha == 1) {
            freqValue = Integer.parseInt(freqEditText1.getText().toString());

            // Example: 5 in row 1 becomes 20 in the field, and menorQueMenor makes the branch
            // below send 20.
            if (freqValue < freqMin1) {
                freqEditText1.setText("" + freqMin1);
                menorQueMenor = true;
            } else if (freqValue > freqMax1) {
                freqEditText1.setText("" + freqMax1);
                menorQueMaior = true;
            }
        } else if (linha == 2) {

            freqValue = Integer.parseInt(freqEditText2.getText().toString());

            if (freqValue < freqMin2) {
                freqEditText2.setText("" + freqMin2);
                menorQueMenor = true;
            } else if (freqValue > freqMax2) {
                freqEditText2.setText("" + freqMax2);
                menorQueMaior = true;
            }
        } else if (linha == 3) {
            freqValue = Integer.parseInt(freqEditText3.getText().toString());

            if (freqValue < freqMin3) {
                freqEditText3.setText("" + freqMin3);
                menorQueMenor = true;
            } else if (freqValue > freqMax3) {
                freqEditText3.setText("" + freqMax3);
                menorQueMaior = true;
            }
        } else if (linha == 4) {
            freqValue = Integer.parseInt(freqEditText4.getText().toString());

            if (freqValue < freqMin4) {
                freqEditText4.setText("" + freqMin4);
                menorQueMenor = true;
            } else if (freqValue > freqMax4) {
                freqEditText4.setText("" + freqMax4);
                menorQueMaior = true;
            }
        } else if (linha == 5) {
            freqValue = Integer.parseInt(freqEditText5.getText().toString());

            if (freqValue < freqMin5) {
                freqEditText5.setText("" + freqMin5);
                menorQueMenor = true;
            } else if (freqValue > freqMax5) {
                freqEditText5.setText("" + freqMax5);
                menorQueMaior = true;
            }
        } else if (linha == 6) {
            freqValue = Integer.parseInt(freqEditText6.getText().toString());

            if (freqValue < freqMin6) {
                freqEditText6.setText("" + freqMin6);
                menorQueMenor = true;
            } else if (freqValue > freqMax6) {
                freqEditText6.setText("" + freqMax6);
                menorQueMaior = true;
            }
        } else if (linha == 7) {
            freqValue = Integer.parseInt(freqEditText7.getText().toString());

            if (freqValue < freqMin7) {
                freqEditText7.setText("" + freqMin7);
                menorQueMenor = true;
            } else if (freqValue > freqMax7) {
                freqEditText7.setText("" + freqMax7);
                menorQueMaior = true;
            }
        } else if (linha == 8) {
            freqValue = Integer.parseInt(freqEditText8.getText().toString());

            if (freqValue < freqMin8) {
                freqEditText8.setText("" + freqMin8);
                menorQueMenor = true;
            } else if (freqValue > freqMax8) {
                freqEditText8.setText("" + freqMax8);
                menorQueMaior = true;
            }
        }


        if (menorQueMenor || menorQueMaior) {
            if (menorQueMenor) {
                Toast.makeText(this, "Enter a value between " + freqMin1 + " and " + freqMax2 + ".", Toast.LENGTH_SHORT).show();

                // Sends the minimum. For a channel other than the last, 5 typed in row 4 on
                // channel 2 sends [803][2][F4][20].
                freqValue = freqMin1;
                String WriteF1 = "[830][0][F" + linha + "][" + freqValue + "]";


                if (!mDeviceName.equals("DEMO")) {
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF1 = "[803][" + (selectedChannel) + "][F" + linha + "][" + freqValue + "]";

                    byte[] value;

                    value = WriteF1.getBytes();
                    mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);

                }
            } else {
                Toast.makeText(this, "Enter a value between " + freqMin1 + " and " + freqMax1 + ".", Toast.LENGTH_SHORT).show();

                if (!mDeviceName.equals("DEMO")) {
                    // Sends the maximum. Example: 25000 in row 2 with ChNo 5 on channel 4 sends
                    // [830][0][F2][20000].
                    freqValue = freqMax1;
                    String WriteF1 = "[830][0][F" + linha + "][" + freqValue + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF1 = "[803][" + (selectedChannel) + "][F" + linha + "][" + freqValue + "]";

                    byte[] value;

                    value = WriteF1.getBytes();
                    mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                }
            }
        } else {
            // In range, the typed value is sent only after loading; for example 1000 in row 6 on
            // channel 0 of 9 sends [803][0][F6][1000].
            if (!isLoading) {
                if (!mDeviceName.equals("DEMO")) {
                    String WriteF1 = "[830][0][F" + linha + "][" + freqValue + "]";
                    if ((ChNo == 5 && selectedChannel < 4) || (ChNo == 7 && selectedChannel < 6) || ((ChNo == 9 && selectedChannel < 8)))
                        WriteF1 = "[803][" + (selectedChannel) + "][F" + linha + "][" + freqValue + "]";

                    byte[] value;

                    value = WriteF1.getBytes();
                    mBluetoothLeService.writeDataToCharacteristicFSC(mBluetoothLeService.getmBluetoothCharacteristic(), value, true);
                }
            }
        }
    }


    /**
     * Stores a restored factor for channel i in band j's array. Only channel 0 also updates the
     * visible field, because that is the spinner's first entry. j outside 1 to 8 is ignored, and i
     * must be below ChNo. Unlike setFrequency it does not check isLoading.
     */
    private void setFactorQ(int i, Float valor, int j) {
        switch (j) {
            case 1:
                valuesFac1[i] = valor;
                if (i == 0)
                    facEditText1.setText("" + valor);
                break;
            case 2:
                valuesFac2[i] = valor;
                if (i == 0)
                    facEditText2.setText("" + valor);
                break;
            case 3:
                valuesFac3[i] = valor;
                if (i == 0)
                    facEditText3.setText("" + valor);
                break;
            case 4:
                valuesFac4[i] = valor;
                if (i == 0)
                    facEditText4.setText("" + valor);
                break;
            case 5:
                valuesFac5[i] = valor;
                if (i == 0)
                    facEditText5.setText("" + valor);
                break;
            case 6:
                valuesFac6[i] = valor;
                if (i == 0)
                    facEditText6.setText("" + valor);
                break;
            case 7:
                valuesFac7[i] = valor;
                if (i == 0)
                    facEditText7.setText("" + valor);
                break;
            case 8:
                valuesFac8[i] = valor;
                if (i == 0)
                    facEditText8.setText("" + valor);
                break;
            default:
                break;
        }
    }

    /**
     * Same as setFactorQ, but always for the last channel index, ChNo - 1. With 5, 7 or 9 entries
     * that index is 4, 6 or 8, so the field-update branches do not run and only the arrays change.
     */
    private void setFactorQInput(Float valor, int j) {
        int i = ChNo - 1;
        switch (j) {
            case 1:
                valuesFac1[i] = valor;
                if (i == 0)
                    facEditText1.setText("" + valor);
                break;
            case 2:
                valuesFac2[i] = valor;
                if (i == 0)
                    facEditText2.setText("" + valor);
                break;
            case 3:
                valuesFac3[i] = valor;
                if (i == 0)
                    facEditText3.setText("" + valor);
                break;
            case 4:
                valuesFac4[i] = valor;
                if (i == 0)
                    facEditText4.setText("" + valor);
                break;
            case 5:
                valuesFac5[i] = valor;
                if (i == 0)
                    facEditText5.setText("" + valor);
                break;
            case 6:
                valuesFac6[i] = valor;
                if (i == 0)
                    facEditText6.setText("" + valor);
                break;
            case 7:
                valuesFac7[i] = valor;
                if (i == 0)
                    facEditText7.setText("" + valor);
                break;
            case 8:
                valuesFac8[i] = valor;
                if (i == 0)
                    facEditText8.setText("" + valor);
                break;
            default:
                break;
        }
    }


    /**
     * Stores a restored frequency for channel i in band j's array, and shows it when i is 0. It
     * returns at once when loading has finished, so it acts only during restoreData, which clears
     * isLoading at its end.
     */
    private void setFrequency(int i, int valor, int j) {
        if (!isLoading)
            return;

        switch (j) {
            case 1:
                valuesFreq1[i] = valor;
                if (i == 0)
                    freqEditText1.setText("" + valor);
                break;
            case 2:
                valuesFreq2[i] = valor;
                if (i == 0)
                    freqEditText2.setText("" + valor);
                break;
            case 3:
                valuesFreq3[i] = valor;
                if (i == 0)
                    freqEditText3.setText("" + valor);
                break;
            case 4:
                valuesFreq4[i] = valor;
                if (i == 0)
                    freqEditText4.setText("" + valor);
                break;
            case 5:
                valuesFreq5[i] = valor;
                if (i == 0)
                    freqEditText5.setText("" + valor);
                break;
            case 6:
                valuesFreq6[i] = valor;
                if (i == 0)
                    freqEditText6.setText("" + valor);
                break;
            case 7:
                valuesFreq7[i] = valor;
                if (i == 0)
                    freqEditText7.setText("" + valor);
                break;
            case 8:
                valuesFreq8[i] = valor;
                if (i == 0)
                    freqEditText8.setText("" + valor);
                break;
            default:
                break;
        }
    }


    /**
     * Frequency counterpart of setFactorQInput: it writes band j of the last channel, ChNo - 1,
     * and only while isLoading is true.
     */
    private void setFrequencyInput(int valor, int j) {
        if (!isLoading)
            return;

        int i = ChNo - 1;
        switch (j) {
            case 1:
                valuesFreq1[i] = valor;
                if (i == 0)
                    freqEditText1.setText("" + valor);
                break;
            case 2:
                valuesFreq2[i] = valor;
                if (i == 0)
                    freqEditText2.setText("" + valor);
                break;
            case 3:
                valuesFreq3[i] = valor;
                if (i == 0)
                    freqEditText3.setText("" + valor);
                break;
            case 4:
                valuesFreq4[i] = valor;
                if (i == 0)
                    freqEditText4.setText("" + valor);
                break;
            case 5:
                valuesFreq5[i] = valor;
                if (i == 0)
                    freqEditText5.setText("" + valor);
                break;
            case 6:
                valuesFreq6[i] = valor;
                if (i == 0)
                    freqEditText6.setText("" + valor);
                break;
            case 7:
                valuesFreq7[i] = valor;
                if (i == 0)
                    freqEditText7.setText("" + valor);
                break;
            case 8:
                valuesFreq8[i] = valor;
                if (i == 0)
                    freqEditText8.setText("" + valor);
                break;
            default:
                break;
        }
    }

    /**
     * Maps an RSSI value to one of five signal icons. -50 and above gives connection4, -70 to -51
     * gives connection3, -85 to -71 gives connection2, -95 to -86 gives connection1, and below -95
     * gives connection0. Example: -72 falls in the third range and shows connection2.
     * Integer.parseInt throws on spaces or any non-digit text apart from a leading sign.
     */
    private void setRssiValueAndImage(String rssi) {
        int grau = Integer.parseInt(rssi);

        if (grau >= -50) {
            PhaseEQSignalBarImage.setImageResource(R.drawable.connection4);
        } else if (grau < -50 && grau >= -70) {
            PhaseEQSignalBarImage.setImageResource(R.drawable.connection3);
        } else if (grau < -70 && grau >= -85) {
            PhaseEQSignalBarImage.setImageResource(R.drawable.connection2);
        } else if (grau < -85 && grau >= -95) {
            PhaseEQSignalBarImage.setImageResource(R.drawable.connection1);
        } else if (grau < -95)
            PhaseEQSignalBarImage.setImageResource(R.drawable.connection0);
    }

    /**
     * Dismisses only when shown, so onDestroy can call it whether or not the dialog appeared.
     */
    private void dismissProgressDialog() {
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    /**
     * The setup order matters. The name must be read before getChNumber, ChNo must be set before
     * setComponents sizes the arrays and picks the spinner list, and getComponents must find the
     * views before setComponents and setListeners use them. bindService is asynchronous, and its
     * callback runs after onCreate returns. The name extra must be present, or the first equals
     * call throws NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phaseeq);

        progress = new ProgressDialog(this, R.style.AlertDialog);

        mDeviceName = getIntent().getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS);

        // No service in demo mode; onResume and onDestroy also skip the receiver and the unbinding
        // for that name.
        if (!mDeviceName.equals("DEMO"))
            bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);

        // One module type shortens the load timeout from 30 to 15 seconds.
        if (MainActivity.TIPOBLE.equals("FSC_BT646"))
            timeOut = 15000;

        // Everything that follows depends on this count: array sizes, spinner list and the
        // last-entry command form.
        ChNo = getChNumber();

        getScreenSize();

        getComponents();

        setComponents();

        setListeners();

        // Rollback state starts at value 0 on channel 0, before any step.
        valueFacUpdate = 0;
        valueFreqUpdate = 0;
        channelUpdate = 0;

        if (mDeviceName.equals("DEMO")) {
            isLoading = false;
            // Timer.cancel may be called more than once; after the call in setComponents this one
            // has no effect.
            t.cancel();
            t.purge();
        }

    }

    /**
     * Registers the receiver for connection and data broadcasts. On Android 13 and later an export
     * flag is required, and RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     * Because onPause finishes the screen, this runs once for each screen instance that reaches
     * onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!mDeviceName.equals("DEMO")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
            // Recorded so that onDestroy unregisters and unbinds only after a registration.
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            registerGattReceiver = true;
        }
    }

    /**
     * Any departure from the foreground closes the screen, so coming back creates a new instance
     * that reloads from preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();

        finish();
    }

    /**
     * Releases in reverse of setup. It dismisses the dialog and cancels the load timer, then, for
     * names other than DEMO that registered the receiver, unregisters it and unbinds the service.
     * The service reference is cleared last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissProgressDialog();
        // Cancelling stops a pending timeout from finishing a screen that is already destroyed.
        t.cancel();

        if (!mDeviceName.equals("DEMO")) {
            if (registerGattReceiver == true) {
                if (mGattUpdateReceiver != null)
                    unregisterReceiver(mGattUpdateReceiver);
                if (mServiceConnection != null)
                    unbindService(mServiceConnection);

                registerGattReceiver = false;
            }

            mBluetoothLeService = null;
        }

    }

    /**
     * While the receiver is registered, it shows the progress bar and finishes one second later;
     * otherwise it finishes at once. super.onBackPressed is not called, so finishing happens only
     * through these paths.
     */
    @Override
    public void onBackPressed() {
        Log.d("PHASE EQ", "onBackPressed Called");

        if (registerGattReceiver) {
            pBar.setVisibility(View.VISIBLE);

            // The Handler is created on the main thread and so runs the delayed finish there.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    activity.finish();
                }
            }, 1000);
        } else
            activity.finish();
    }


}
