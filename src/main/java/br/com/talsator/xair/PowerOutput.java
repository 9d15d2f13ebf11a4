/*
 * Shows and edits the per-channel power limits of a four-channel amplifier, reached through
 * BluetoothLeService, with a DEMO device name that skips all Bluetooth work. onCreate finds the
 * views, picks the per-channel range and impedance labels from the device name, binds the service
 * and starts loadPowerValues. That task parses the stored PWR and BRD command strings into
 * setValue and setBridge calls, then calls setListeners to attach the buttons and seek bars. User
 * changes are limited by checkPower and written as bracketed commands, each tagged in lastLESEND,
 * with chChange and lastValue recording what is pending. mGattUpdateReceiver then reads the
 * replies: RSSI lines update the signal icon, and "OK" lines confirm the pending command and
 * redraw it.
 */
package br.com.talsator.xair;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PowerOutput extends AppCompatActivity {
    /**
     * Watt text per channel, indexes 0 to 3, always written as a number followed by "w"; AutoGain
     * strips the "w" and parses this text back, so the format matters.
     */
    TextView[] CHValue;
    /**
     * Derived per-channel figures written by setValue, value minus 45 percent (CHValue4) and minus
     * 72 percent (CHValue8), both truncated to int.
     */
    TextView[] CHValue4;
    TextView[] CHValue8;
    /**
     * Impedance labels for the per-channel rows, set in onCreate from the device name so the same
     * layout serves every model.
     */
    TextView TextOhmS12;
    TextView TextOhmS14;
    TextView TextOhmS18;
    TextView TextOhmS22;
    TextView TextOhmS24;
    TextView TextOhmS28;

    /**
     * One bar per channel; max is RangePWR and progress is in watts, rounded down to steps of 10
     * wherever it is read.
     */
    SeekBar[] CHseekBar;
    /**
     * Two pair buttons, index 0 for channels 1/2 and index 1 for channels 3/4. Their text,
     * "BRIDGED" or "STEREO" as set by setBridge, is the only record of bridge state, and
     * checkPower, the listeners and the receiver all compare against it.
     */
    Button[] btnStereo;
    Button AutoGain;
    Button btnMaxCH1,btnMaxCH2,btnMaxCH3,btnMaxCH4,btnMinCH1,btnMinCH2,btnMinCH3,btnMinCH4;
    TextView channel1,channel2,channel3,channel4;
    TextView Bridge1Value,Bridge1Value8ohms;
    TextView Bridge2Value,Bridge2Value8ohms;
    ProgressBar pBar;
    /**
     * Per-channel limits in watts. MinPWR is the floor for the minus buttons and for drags, MaxPWR
     * is the ceiling, and RangePWR is the seek bar maximum.
     */
    int MaxPWR,MinPWR,RangePWR;
    /**
     * Last value sent per channel; the receiver redraws a channel from here once the amplifier
     * answers OK.
     */
    int lastValue[];
    /**
     * Snapshot of channel values, written by setValue and by onStartTrackingTouch for all four
     * bars.
     */
    int lastChannelValue[];
    /**
     * Pair index (0 or 1) that the receiver toggles when a "Bridge" command is confirmed.
     */
    int lastBridge;
    ImageView PowerOutputSignalBarImage;
    Activity activity;
    private String mDeviceName;
    private String mDeviceAddress;
    SharedPreferences preferences;
    /**
     * loadingData makes the seek bar handlers ignore events while stored values are applied.
     * runProgress makes onProgressChanged skip one event caused by a programmatic setProgress.
     */
    boolean loadingData = false,runProgress = false;
    /**
     * Per-channel flag that a "seekBar" command was sent and still waits for its OK reply; cleared
     * by the receiver on OK or after three RSSI reports.
     */
    boolean [] chChange;

    ImageView imageOmega11,imageOmega12,imageOmega21,imageOmega22;
    TextView textOhm11,textOhm12,textOhm21,textOhm22;

    /**
     * Per-channel impedance rows, made invisible for a pair while it is bridged and shown again in
     * stereo.
     */
    LinearLayout LLCH12,LLCH14,LLCH18,LLCH22,LLCH24,LLCH28;
    LinearLayout LLCH32,LLCH34,LLCH38,LLCH42,LLCH44,LLCH48;
    LinearLayout LL12,LL14,LL18;
    LinearLayout LL22,LL24,LL28;
    /**
     * Panels of the second channel of each pair; setBridge sets painelCH2 and painelCH4 to GONE
     * while their pair is bridged.
     */
    LinearLayout painelCH1,painelCH2,painelCH3,painelCH4;

    /**
     * Intent extra keys; onCreate reads the name and address, and the name must be present because
     * it is compared with equals throughout.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRAS_DEVICE = "DEVICE";
    private BluetoothDevice mDevice;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Count of RSSI notifications since the last command or non-RSSI reply; once it passes 2,
     * pending flags or the gain tag are dropped.
     */
    int countRSI = 0;
    int rssiReadTime = 4000;
    /**
     * Tag of the last command written: "seekBar", "Bridge", "CALCULOGAIN" plus channel, or empty.
     * The receiver uses it to decide what an "OK" reply confirms.
     */
    String lastLESEND = "";
    private boolean mConnected = false;
    /**
     * True while mGattUpdateReceiver is registered, so onDestroy unregisters and unbinds only
     * once, after quit has possibly done so already.
     */
    private boolean registerGattReceiver = false;


    /**
     * Registers the GATT receiver on every resume for real devices. On Android 13 (TIRAMISU) and
     * later the receiver must be marked RECEIVER_NOT_EXPORTED. If the service is already bound,
     * the device is reconnected; on the first resume binding is still pending, so
     * onServiceConnected makes the connection instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!mDeviceName.equals("DEMO")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            }else{
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
            registerGattReceiver = true;

            if (mBluetoothLeService != null) {
                mBluetoothLeService.connect(mDeviceAddress);
            }
        }

    }

    /**
     * Nothing is released here, so the receiver stays registered and keeps handling replies while
     * the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases the receiver and the service binding only for a real device, and only while
     * registerGattReceiver is true; quit clears that flag after releasing them itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!mDeviceName.equals("DEMO") && registerGattReceiver) {
            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }
            if (mServiceConnection != null) {
                unbindService(mServiceConnection);
            }
            mBluetoothLeService = null;
        }
    }

    /**
     * Builds the screen and sets its initial state: views are looked up, the bridge views are
     * hidden, the range and labels are chosen from the device name, and every bar is reset. For a
     * real device it then binds the service and starts the asynchronous load that later attaches
     * the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_output);
        // Keeps the display on while this screen is open, so adjustments are not cut off by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity = this;

        // Four channels and two stereo pairs; every per-channel array below is indexed 0 to 3 and
        // btnStereo 0 to 1.
        CHValue = new TextView[4];
        CHValue4 = new TextView[4];
        CHValue8 = new TextView[4];
        CHseekBar = new SeekBar[4];
        btnStereo = new Button[2];

        chChange = new boolean[4];
        lastChannelValue = new int[4];
        lastValue = new int[4];
        // Starts with no value sent for any channel, so a confirmed bridge reply before any change
        // redraws zeros.
        lastValue[0] = 0;
        lastValue[1] = 0;
        lastValue[2] = 0;
        lastValue[3] = 0;

        channel1 = findViewById(R.id.textView3);
        channel2 = findViewById(R.id.textView4);
        channel3 = findViewById(R.id.textView5);
        channel4 = findViewById(R.id.textView6);

        CHValue[0] = findViewById(R.id.CH1Value);
        CHValue[1] = findViewById(R.id.CH2Value);
        CHValue[2] = findViewById(R.id.CH3Value);
        CHValue[3] = findViewById(R.id.CH4Value);

        CHValue4[0] = findViewById(R.id.CH1Value4);
        CHValue4[1] = findViewById(R.id.CH2Value4);
        CHValue4[2] = findViewById(R.id.CH3Value4);
        CHValue4[3] = findViewById(R.id.CH4Value4);

        CHValue8[0] = findViewById(R.id.CH1Value8);
        CHValue8[1] = findViewById(R.id.CH2Value8);
        CHValue8[2] = findViewById(R.id.CH3Value8);
        CHValue8[3] = findViewById(R.id.CH4Value8);

        CHseekBar[0] = findViewById(R.id.CH1seekBar);
        CHseekBar[1] = findViewById(R.id.CH2seekBar);
        CHseekBar[2] = findViewById(R.id.CH3seekBar);
        CHseekBar[3] = findViewById(R.id.CH4seekBar);

        btnStereo[0] = findViewById(R.id.btnStereo1);
        btnStereo[1] = findViewById(R.id.btnStereo2);

        AutoGain = findViewById(R.id.AutoGain);

        btnMaxCH1 = findViewById(R.id.btnMaxCH1);
        btnMaxCH2 = findViewById(R.id.btnMaxCH2);
        btnMaxCH3 = findViewById(R.id.btnMaxCH3);
        btnMaxCH4 = findViewById(R.id.btnMaxCH4);

        btnMinCH1 = findViewById(R.id.btnMinCH1);
        btnMinCH2 = findViewById(R.id.btnMinCH2);
        btnMinCH3 = findViewById(R.id.btnMinCH3);
        btnMinCH4 = findViewById(R.id.btnMinCH4);

        Bridge1Value = findViewById(R.id.CHBridge1Value);
        Bridge2Value = findViewById(R.id.CHBridge2Value);

        textOhm11 = findViewById(R.id.textOhm11);
        textOhm12 = findViewById(R.id.textOhm12);
        textOhm21 = findViewById(R.id.textOhm21);
        textOhm22 = findViewById(R.id.textOhm22);

        TextOhmS12 = findViewById(R.id.textOhmS12);
        TextOhmS14 = findViewById(R.id.textOhmS14);
        TextOhmS18 = findViewById(R.id.textOhmS18);

        TextOhmS22 = findViewById(R.id.textOhmS22);
        TextOhmS24 = findViewById(R.id.textOhmS24);
        TextOhmS28 = findViewById(R.id.textOhmS28);

        Bridge1Value8ohms = findViewById(R.id.CHBridge1Value8ohms);
        Bridge2Value8ohms = findViewById(R.id.CHBridge2Value8ohms);
        imageOmega11 = findViewById(R.id.imageOmega11);
        imageOmega12 = findViewById(R.id.imageOmega12);
        imageOmega21 = findViewById(R.id.imageOmega21);
        imageOmega22 = findViewById(R.id.imageOmega22);

        LLCH12 = findViewById(R.id.LLCH12);
        LLCH14 = findViewById(R.id.LLCH14);
        LLCH18 = findViewById(R.id.LLCH18);
        LLCH22 = findViewById(R.id.LLCH22);
        LLCH24 = findViewById(R.id.LLCH24);
        LLCH28 = findViewById(R.id.LLCH28);

        LLCH32 = findViewById(R.id.LLCH32);
        LLCH34 = findViewById(R.id.LLCH34);
        LLCH38 = findViewById(R.id.LLCH38);
        LLCH42 = findViewById(R.id.LLCH42);
        LLCH44 = findViewById(R.id.LLCH44);
        LLCH48 = findViewById(R.id.LLCH48);

        LL12 = findViewById(R.id.LL12);
        LL14 = findViewById(R.id.LL14);
        LL18 = findViewById(R.id.LL18);

        LL22 = findViewById(R.id.LL22);
        LL24 = findViewById(R.id.LL24);
        LL28 = findViewById(R.id.LL28);

        painelCH1 = findViewById(R.id.painelCH1);
        painelCH2 = findViewById(R.id.painelCH2);
        painelCH3 = findViewById(R.id.painelCH3);
        painelCH4 = findViewById(R.id.painelCH4);

        PowerOutputSignalBarImage = findViewById(R.id.PowerOutputSignalBarImage);

        // Bridge views start hidden; setBridge shows them for a pair once its stored bridge state
        // is non-zero.
        pBar = findViewById(R.id.progressPowerOutput);
        pBar.setVisibility(View.GONE);
        Bridge1Value.setVisibility(View.GONE);
        Bridge2Value.setVisibility(View.GONE);
        Bridge1Value8ohms.setVisibility(View.GONE);
        Bridge2Value8ohms.setVisibility(View.GONE);
        imageOmega11.setVisibility(View.GONE);
        imageOmega12.setVisibility(View.GONE);
        imageOmega21.setVisibility(View.GONE);
        imageOmega22.setVisibility(View.GONE);
        textOhm11.setVisibility(View.GONE);
        textOhm12.setVisibility(View.GONE);
        textOhm21.setVisibility(View.GONE);
        textOhm22.setVisibility(View.GONE);


        // Both values come from the launching intent; the name drives the model checks below and
        // checkPower's total budget.
        mDeviceName = getIntent().getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS);

        // Defaults for models not matched below: 800 W per channel with a 50 W floor and labels of
        // 2/4/8 and 4/8 ohms.
        RangePWR = 800;
        MinPWR = 50;
        MaxPWR = 800;

        TextOhmS12.setText("2");
        TextOhmS14.setText("4");
        TextOhmS18.setText("8");

        TextOhmS22.setText("2");
        TextOhmS24.setText("4");
        TextOhmS28.setText("8");

        textOhm11.setText("4");
        textOhm12.setText("8");

        textOhm21.setText("4");
        textOhm22.setText("8");
        //se for um 4000.4 o limite de cada canal é 1600w
        if(mDeviceName.contains("4000.4")) {
            // Range and ceiling become 1600 W, and every impedance label is halved compared with
            // the defaults.
            RangePWR = 1600;
            MaxPWR = 1600;
            TextOhmS12.setText("1");
            TextOhmS14.setText("2");
            TextOhmS18.setText("4");

            TextOhmS22.setText("1");
            TextOhmS24.setText("2");
            TextOhmS28.setText("4");

            textOhm11.setText("2");
            textOhm12.setText("4");

            textOhm21.setText("2");
            textOhm22.setText("4");

        }else if(mDeviceName.equals("1000.4-XAIR")) {
            // Exact name match; the range and ceiling drop to 400 W while the labels keep the
            // default impedances.
            RangePWR = 400;
            MaxPWR = 400;
            TextOhmS12.setText("2");
            TextOhmS14.setText("4");
            TextOhmS18.setText("8");

            TextOhmS22.setText("2");
            TextOhmS24.setText("4");
            TextOhmS28.setText("8");

            textOhm11.setText("4");
            textOhm12.setText("8");

            textOhm21.setText("4");
            textOhm22.setText("8");
        }else if( mDeviceName.equals("2001.4-XAIR")) {

            // Only the impedance labels change for this name, to the halved set; the range stays
            // at the 800 W default.
            TextOhmS12.setText("1");
            TextOhmS14.setText("2");
            TextOhmS18.setText("4");

            TextOhmS22.setText("1");
            TextOhmS24.setText("2");
            TextOhmS28.setText("4");

            textOhm11.setText("2");
            textOhm12.setText("4");

            textOhm21.setText("2");
            textOhm22.setText("4");

        }

        // Every value text is blanked and hidden until setBridge makes it visible; chChange starts
        // false so no reply is treated as confirming a change.
        for(int i = 0;i < CHseekBar.length;i++){
            CHValue[i].setText(" ");
            CHValue4[i].setText(" ");
            CHValue8[i].setText(" ");
            // Max must be set before the progress so that stored values up to RangePWR are not
            // clipped when setValue applies them.
            CHseekBar[i].setMax(RangePWR);
            CHseekBar[i].setProgress(0);
            CHValue[i].setVisibility(View.GONE);
            CHValue4[i].setVisibility(View.GONE);
            CHValue8[i].setVisibility(View.GONE);
            chChange[i]=false;

        }

        // Binding is asynchronous; loadingData is set before the load starts so the seek bar
        // handlers ignore the progress changes it causes.
        if(!mDeviceName.equals("DEMO")) {
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

            loadingData = true;
            new loadPowerValues().execute();
        }else{
            // DEMO mode binds no service and loads nothing; only the bars' horizontal scale is
            // set.
            CHseekBar[0].setScaleX(1);
            CHseekBar[1].setScaleX(1);
            CHseekBar[2].setScaleX(1);
            CHseekBar[3].setScaleX(1);
        }


    }

    //METODO PARA CARREGAR VALORES DE NAO CONEXÃO POR BLUETOOTH
    private void restoreData(){
        // Same parsing as loadPowerValues.doInBackground, but run synchronously on the calling
        // thread and after clearing the characteristic through cleanLE, so mBluetoothLeService
        // must be bound. Each stored string loses its first 4 and last 2 characters, and the rest
        // is split on "!" into integers, one per channel or pair; for example a middle part
        // "400!300!200!100" gives four setValue calls. On a missing string it quits with the key
        // name.
        loadingData = true;
        preferences = getSharedPreferences("commands", Context.MODE_PRIVATE);
        mBluetoothLeService.cleanLE(mBluetoothLeService.getmBluetoothCharacteristic());
        String result = preferences.getString("command_PWR", "");
        System.out.println("Resultado --> "+result);

        if(result != null && result.length()> 3) {
            String Data = result.substring(4, result.length() - 2);
            System.out.println("Dados --> "+ Data);

            // The split is recomputed on every pass; entry i is applied to channel i, so the
            // stored list must not hold more entries than there are channels.
            for (int i = 0; i < Data.split("!").length ; i++) {
                Log.e("VETOR PWR " + i,Data.split("!")[i]);
                loadingData = true;
                setValue(i, Integer.parseInt(Data.split("!")[i]));
            }

            result = preferences.getString("command_BRD", "");
            System.out.println("Resultado --> "+result);

            if(result != null && result.length()> 3) {
                Data =  result.substring(4, result.length() - 2);
                System.out.println("Dados --> " + Data);

                // Entry i goes to setBridge(i, ...), so the BRD list has at most two entries, one
                // per pair.
                for (int i = 0; i < Data.split("!").length ; i++) {
                    Log.e("VETOR BRD " + i,Data.split("!")[i]);
                    setBridge(i, Integer.parseInt(Data.split("!")[i]));
                }

                // loadingData is cleared only after both lists are applied, so bar handlers stay
                // quiet until the whole restore is done.
                pBar.setVisibility(View.GONE);
                loadingData = false;
            }else {
                quit("BRD");
            }
        }else {
            quit("PWR");
        }

    }
    //METODO PARA SAIR DA TELA CASO ALGUM ERRO ACONTEÇA
    private void quit(final String txtSair){
        // Ends the screen after a load failure. finish is called first; the toast is posted with
        // runOnUiThread so it also shows when quit is reached off the main thread. For a real
        // device the receiver and binding are released here and registerGattReceiver is cleared,
        // so onDestroy does not release them again.
        pBar.setVisibility(View.GONE);
        System.out.println("Finalizando Activity");
        activity.finish();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Error loading values ("+txtSair+")\nTry again.\nReset "+mDeviceName+" if the error insist", Toast.LENGTH_LONG).show();
            }
        });
        if(!mDeviceName.equals("DEMO")){

        unregisterReceiver(mGattUpdateReceiver);
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
        registerGattReceiver = false;
        }
    }
    //METODO CHAMADO AO LER OS VALORES
    private void setValue(int channel, int value) {

        Log.e("SETVALUE " + channel,"VALOR: " + value);
        // Set before setProgress so onProgressChanged treats the resulting event as programmatic
        // and only clears the flag, instead of rewriting texts.
        runProgress = true;
        CHValue[channel].setText(Integer.toString(value) + "w");
        CHValue4[channel].setText(Integer.toString(value - (int)(0.45 * value)) + "w");
        CHValue8[channel].setText(Integer.toString(value - (int)(0.72 * value)) + "w");
        lastChannelValue[channel] = value;
        CHseekBar[channel].setProgress(value);

        if(channel == 0 || channel == 1){
            Log.e("********** SET VALORES ******* ","CANAL: "+channel +" VALOR: "+value);
            int valueBridge = value * 2;
            int valueBridge8 = valueBridge - (int)(valueBridge * 0.468);
            Bridge1Value.setText(Integer.toString(valueBridge) + "w");
            Bridge1Value8ohms.setText(Integer.toString(valueBridge8) + "w");
            Log.e("BRIDGE1 VALUE ",""+valueBridge8);
        }else{
            Log.e("********** SET VALORES ******* ","CANAL: "+channel +" VALOR: "+value);
            int valueBridge = value * 2;
            int valueBridge8 = valueBridge - (int)(valueBridge * 0.468);
            Bridge2Value.setText(Integer.toString(valueBridge) + "w");
            Log.e("BRIDGE2 VALUE ",""+valueBridge8);
            Bridge2Value8ohms.setText(Integer.toString(valueBridge8) + "w");
        }
    }
    //METODO CHAMADO AO LER OS VALORES
    private void setBridge(int ponte,int valor){
        // Switches a pair's display between stereo (valor 0) and bridged (any other value), ponte
        // being 0 or 1. Stereo shows both channels' values and rows and hides the bridge texts;
        // bridged makes the per-channel views INVISIBLE, which keeps their layout space, hides the
        // second channel's panel, and shows the bridge texts. The button text written here is the
        // bridge state read by every other method.
        Log.e("SETBRIDGE CH: "+ponte ," Valor: "+valor);
        if(valor == 0) {
            btnStereo[ponte].setBackgroundResource(R.drawable.btnwhite);
            btnStereo[ponte].setText("STEREO");

            if(ponte == 0) {
                CHValue[0].setVisibility(View.VISIBLE);
                CHValue[1].setVisibility(View.VISIBLE);
                CHValue4[0].setVisibility(View.VISIBLE);
                CHValue4[1].setVisibility(View.VISIBLE);
                CHValue8[0].setVisibility(View.VISIBLE);
                CHValue8[1].setVisibility(View.VISIBLE);

                painelCH2.setVisibility(View.VISIBLE);
                channel1.setText("CH 1");
                channel2.setVisibility(View.VISIBLE);
                LLCH12.setVisibility(View.VISIBLE);
                LLCH14.setVisibility(View.VISIBLE);
                LLCH18.setVisibility(View.VISIBLE);
                LLCH22.setVisibility(View.VISIBLE);
                LLCH24.setVisibility(View.VISIBLE);
                LLCH28.setVisibility(View.VISIBLE);

                LL12.setVisibility(View.VISIBLE);
                LL14.setVisibility(View.VISIBLE);
                LL18.setVisibility(View.VISIBLE);

                Bridge1Value.setVisibility(View.GONE);
                Bridge1Value8ohms.setVisibility(View.GONE);
                imageOmega11.setVisibility(View.GONE);
                imageOmega12.setVisibility(View.GONE);
                textOhm11.setVisibility(View.GONE);
                textOhm12.setVisibility(View.GONE);

            }else{
                CHValue[2].setVisibility(View.VISIBLE);
                CHValue[3].setVisibility(View.VISIBLE);
                CHValue4[2].setVisibility(View.VISIBLE);
                CHValue4[3].setVisibility(View.VISIBLE);
                CHValue8[2].setVisibility(View.VISIBLE);
                CHValue8[3].setVisibility(View.VISIBLE);

                painelCH4.setVisibility(View.VISIBLE);
                channel3.setText("CH 3");
                channel4.setVisibility(View.VISIBLE);
                LLCH32.setVisibility(View.VISIBLE);
                LLCH34.setVisibility(View.VISIBLE);
                LLCH38.setVisibility(View.VISIBLE);
                LLCH42.setVisibility(View.VISIBLE);
                LLCH44.setVisibility(View.VISIBLE);
                LLCH48.setVisibility(View.VISIBLE);

                LL22.setVisibility(View.VISIBLE);
                LL24.setVisibility(View.VISIBLE);
                LL28.setVisibility(View.VISIBLE);

                Bridge2Value.setVisibility(View.GONE);
                Bridge2Value8ohms.setVisibility(View.GONE);
                imageOmega21.setVisibility(View.GONE);
                imageOmega22.setVisibility(View.GONE);
                textOhm21.setVisibility(View.GONE);
                textOhm22.setVisibility(View.GONE);
            }
        }else{
            // Any non-zero stored value counts as bridged.
            btnStereo[ponte].setBackgroundResource(R.drawable.btnblue);
            btnStereo[ponte].setText("BRIDGED");

            if(ponte == 0) {
                CHValue[0].setVisibility(View.INVISIBLE);
                CHValue[1].setVisibility(View.INVISIBLE);
                CHValue4[0].setVisibility(View.INVISIBLE);
                CHValue4[1].setVisibility(View.INVISIBLE);
                CHValue8[0].setVisibility(View.INVISIBLE);
                CHValue8[1].setVisibility(View.INVISIBLE);

                painelCH2.setVisibility(View.GONE);
                channel1.setText("CH 1/2");
                channel2.setVisibility(View.GONE);
                LLCH12.setVisibility(View.INVISIBLE);
                LLCH14.setVisibility(View.INVISIBLE);
                LLCH18.setVisibility(View.INVISIBLE);
                LLCH22.setVisibility(View.INVISIBLE);
                LLCH24.setVisibility(View.INVISIBLE);
                LLCH28.setVisibility(View.INVISIBLE);

                LL12.setVisibility(View.INVISIBLE);
                LL14.setVisibility(View.INVISIBLE);
                LL18.setVisibility(View.INVISIBLE);

                Bridge1Value.setVisibility(View.VISIBLE);
                Bridge1Value8ohms.setVisibility(View.VISIBLE);
                imageOmega11.setVisibility(View.VISIBLE);
                imageOmega12.setVisibility(View.VISIBLE);
                textOhm11.setVisibility(View.VISIBLE);
                textOhm12.setVisibility(View.VISIBLE);

            }else{
                CHValue[2].setVisibility(View.INVISIBLE);
                CHValue[3].setVisibility(View.INVISIBLE);
                CHValue4[2].setVisibility(View.INVISIBLE);
                CHValue4[3].setVisibility(View.INVISIBLE);
                CHValue8[2].setVisibility(View.INVISIBLE);
                CHValue8[3].setVisibility(View.INVISIBLE);

                painelCH4.setVisibility(View.GONE);
                channel3.setText("CH 3/4");
                channel4.setVisibility(View.GONE);
                LLCH32.setVisibility(View.INVISIBLE);
                LLCH34.setVisibility(View.INVISIBLE);
                LLCH38.setVisibility(View.INVISIBLE);
                LLCH42.setVisibility(View.INVISIBLE);
                LLCH44.setVisibility(View.INVISIBLE);
                LLCH48.setVisibility(View.INVISIBLE);

                LL22.setVisibility(View.INVISIBLE);
                LL24.setVisibility(View.INVISIBLE);
                LL28.setVisibility(View.INVISIBLE);


                Bridge2Value.setVisibility(View.VISIBLE);
                Bridge2Value8ohms.setVisibility(View.VISIBLE);
                imageOmega21.setVisibility(View.VISIBLE);
                imageOmega22.setVisibility(View.VISIBLE);
                textOhm21.setVisibility(View.VISIBLE);
                textOhm22.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Maps an RSSI string in dBm to one of five signal icons. Example: -60 falls in the -70 to -50
     * band and shows connection3; exactly -50 shows connection4, and anything below -95 shows
     * connection0. The string must parse as an int.
     */
    private void setRssiValue(String rssiV ){
        int rssiCal = Integer.parseInt(rssiV);

        if(rssiCal >= -50){//Great
            PowerOutputSignalBarImage.setImageResource(R.drawable.connection4);
        }
        else if(rssiCal < -50 && rssiCal >= -70 ){//Good
            PowerOutputSignalBarImage.setImageResource(R.drawable.connection3);
        }
        else if(rssiCal < -70 && rssiCal >= -85 ){//Normal
            PowerOutputSignalBarImage.setImageResource(R.drawable.connection2);
        }
        else if(rssiCal < -85 && rssiCal >= -95 ){//Weak
            PowerOutputSignalBarImage.setImageResource(R.drawable.connection1);
        }
        else if(rssiCal < -95){ //Cannot connect
            PowerOutputSignalBarImage.setImageResource(R.drawable.connection0);
        }
    }

    /**
     * Receives the bound service, initializes it and connects to the intent's device address; if
     * initialization fails the screen closes.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // The binder is cast to BluetoothLeService.LocalBinder, so this connection only works for
        // that in-process service.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            if (!mBluetoothLeService.initialize()) {
                Log.e("Service connect", "Unable to initialize Bluetooth");
                finish();
                return;
            }

            // Connects to the device whose address came with the intent.
            mBluetoothLeService.connect(getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS));
            // After connecting, the service's characteristic is cleared through cleanLE before any
            // command is written.
            if(mBluetoothLeService != null){
                mBluetoothLeService.cleanLE(mBluetoothLeService.getmBluetoothCharacteristic());
            }else{
                finish();
            }
        }

        // Only the reference is dropped; later writes through mBluetoothLeService would need a new
        // connection.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            Log.e("Service connect","Bluetooth disconnected");
        }
    };

    /**
     * Handles broadcasts from BluetoothLeService. Connection broadcasts set mConnected. Data lines
     * starting with 'r' are RSSI reports, and any other non-"Write" line is a reply to the last
     * command named in lastLESEND.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                mConnected = true;
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                mConnected = false;
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                if (data == null) {
                    return;
                }

                // In DEMO mode data lines are not handled at all.
                if(!mDeviceName.equals("DEMO")) {
                    // RSSI line: the part after the first ':' is parsed as dBm. After more than
                    // two reports with no reply, the pending state is dropped: all four chChange
                    // flags for "seekBar", the first pair's flags for "Bridge", or the tag for a
                    // gain run.
                    if(data.charAt(0) == 'r'){
                        countRSI++;
                        String[] resultadoRSSI = data.split(":");
                            setRssiValue(resultadoRSSI[1]);

                            if (countRSI > 2 && lastLESEND.equals("seekBar")) {
                                countRSI = 0;
                                for(int i = 0;i <= 3;i++) {
                                    if (chChange[i]) {
                                    chChange[i] = false;
                                    }
                                }
                            } else if (countRSI > 2 && lastLESEND.equals("Bridge")) {
                                // Only indexes 0 and 1 are cleared for "Bridge", and countRSI is
                                // not reset in this branch.
                                for(int i = 0;i < 2;i++) {
                                    if (chChange[i]) {
                                        chChange[i] = false;
                                    }
                                }
                            }else if (countRSI > 2 && (lastLESEND.contains("CALCULOGAIN"))) {
                                Log.e("CALCULOGAIN","Finalizando");
                                lastLESEND = "";
                            }

                    }else {
                        // Reply line: only its first line is examined. Lines containing "Write"
                        // are skipped entirely, keeping lastLESEND, so the later real reply still
                        // matches the command.
                        Log.e("RETORNO BLUETOOTH: ", data.split("\n")[0]);
                        if (!data.contains("Write")) {
                            countRSI = 0;
                            String[] returnresult = data.split("\n");
                            String returnEX = returnresult[0];
                            Log.e("Ultimo Comando", lastLESEND);
                            // An OK during a gain run (tag starting CALCULOGAIN) confirms nothing
                            // here; the tag is simply cleared below.
                            if (returnEX.contains("OK") && !(lastLESEND.contains("CALCULOGAIN"))) {
                                Log.e("Retorno", "OK");
                                // A confirmed Bridge command flips the pair shown in lastBridge.
                                // When it becomes bridged, both channels are redrawn from
                                // lastValue so the bridge texts show current figures.
                                if (lastLESEND.equals("Bridge")) {
                                    if (btnStereo[lastBridge].getText().equals("BRIDGED")) {
                                        setBridge(lastBridge, 0);
                                    } else {
                                        setBridge(lastBridge, 1);
                                        if (lastBridge == 0) {
                                            setValue(0, lastValue[0]);
                                            setValue(1, lastValue[1]);
                                        } else {
                                            setValue(2, lastValue[2]);
                                            setValue(3, lastValue[3]);
                                        }
                                    }

                                } else if (lastLESEND.equals("seekBar")) {
                                    // A confirmed seekBar command redraws every flagged channel
                                    // from its sent value and then clears all four flags, flagged
                                    // or not.
                                    for(int i = 0;i <= 3;i++){
                                        if (chChange[i]) {
                                            setValue(i, lastValue[i]);
                                        }
                                        chChange[i] = false;
                                    }
                                }
                            }
                            // Cleared after any non-"Write" reply, OK or not, so a later reply is
                            // never applied to the same command twice.
                            lastLESEND = "";
                        }
                    }
                }
            }else if ("br.com.talsator.expertx.bluetooth.le.ACTION_E0_DATA_AVAILABLE".equals(action)) {
                // This action only logs its data extra; it changes no state.
                Log.e(intent.getStringExtra(BluetoothLeService.EXTRA_DATA),intent.getStringExtra(BluetoothLeService.EXTRA_DATA));

            }


        }
    };
    /**
     * Actions the receiver is registered for; GATT_SERVICES_DISCOVERED is included but has no
     * branch in onReceive.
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
     * Loads the stored channel values and bridge states off the main thread. The preference
     * reading and parsing run in doInBackground; every view change is posted to the UI thread. The
     * result is "OK" or "SAIR", and txtSair names the key that was missing.
     */
    private class loadPowerValues extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute to tell quit which stored command
         * failed, "PWR" or "BRD".
         */
        String txtSair = "";
        /**
         * Shows the progress bar on the main thread before loading starts; onPostExecute hides it
         * again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pBar.setVisibility(View.VISIBLE);
        }

        /**
         * Same format as restoreData: 4 leading and 2 trailing characters are dropped and the rest
         * is split on "!". A PWR string of length 3 or less fails at once, and so does the BRD
         * string, each returning "SAIR" with its key name. The setValue and setBridge calls are
         * posted with runOnUiThread because views may only be touched on the main thread.
         */
        @Override
        protected String doInBackground(String... params) {
            preferences = getSharedPreferences("commands", Context.MODE_PRIVATE);
            String result = preferences.getString("command_PWR", "");
            System.out.println("Resultado --> "+result);

            if(result != null && result.length()> 3) {
                String Data = result.substring(4, result.length() - 2);
                System.out.println("Dados --> "+ Data);

                for (int i = 0; i < Data.split("!").length ; i++) {
                    Log.e("VETOR PWR " + i,Data.split("!")[i]);
                    // Values are copied into final locals because the Runnable runs later on the
                    // main thread, after the loop index has moved on.
                    final int canal = i, valor = Integer.parseInt(Data.split("!")[i]);
                    runOnUiThread(new Runnable() { public void run() { setValue(canal, valor); } });
                }

                result = preferences.getString("command_BRD", "");
                System.out.println("Resultado --> "+result);

                if(result != null && result.length()> 3) {
                    Data =  result.substring(4, result.length() - 2);
                    System.out.println("Dados --> " + Data);

                    for (int i = 0; i < Data.split("!").length ; i++) {
                        Log.e("VETOR BRD " + i,Data.split("!")[i]);
                        final int ponte = i, valor = Integer.parseInt(Data.split("!")[i]);
                        runOnUiThread(new Runnable() { public void run() { setBridge(ponte, valor); } });
                    }
                    // The posted Runnables were queued on the main thread before the result, so
                    // they normally run before onPostExecute attaches listeners and clears
                    // loadingData.
                    return "OK";
                }else {
                    txtSair = "BRD";
                    return "SAIR";
                }
            }else {
                txtSair = "PWR";
                return "SAIR";
            }
        }


        /**
         * Runs on the main thread. On failure it leaves through quit; on success it attaches the
         * listeners and clears loadingData, so user input is handled only after stored values are
         * drawn.
         */
        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            pBar.setVisibility(View.GONE);

            if(msg.equals("SAIR")){
                quit(txtSair);
            }else {
                setListeners();
                loadingData = false;

                Log.d("FINALIZANDO LOADINGDATA",String.valueOf(loadingData));
            }
        }
    }

    /**
     * Attaches every handler that can change values. Each path writes a command through
     * mBluetoothLeService, except in DEMO mode, and sets lastLESEND, chChange and lastValue so
     * mGattUpdateReceiver can confirm it. Plus and minus buttons move a bar by 10 W; a seek bar
     * sends once on release.
     */
    private void setListeners(){
        // Auto gain picks the strongest channel from the CHValue texts and doubles a value when
        // its pair is bridged; ties go to the later channel because of the <= comparison. The
        // strongest gets gain 9, and every other channel gets 9 minus (int)(10 * ln(max / own)).
        // Example: max 800 and own 400 gives ln 2 ≈ 0.693, then 6.93, truncated to 6, so gain 3.
        AutoGain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mDeviceName.equals("DEMO")){
                    int maiorIndice = 0;
                    float maiorPotencia = 0;
                    for(int i = 0;i < 4;i++){
                        TextView CH = CHValue[i];
                        int Potencia = Integer.parseInt(CH.getText().toString().replace("w",""));
                        if(i < 2 && btnStereo[0].getText().toString().equals("BRIDGED")) {
                            Potencia = Potencia * 2;
                            Log.e("Dobrando valor " + i,btnStereo[0].getText().toString());
                            }
                            if(i >= 2 && btnStereo[1].getText().toString().equals("BRIDGED")) {
                                Potencia = Potencia * 2;
                                Log.e("Dobrando valor " + i,btnStereo[1].getText().toString());
                            }


                            if(maiorPotencia <= Potencia) {
                                maiorPotencia = Potencia;
                                maiorIndice = i;
                            }

                    }
                    Log.e("Maior Indice",String.valueOf(maiorIndice));
                    Log.e("Maior Potencia",String.valueOf(maiorPotencia));
                    for(int i = 0;i < 4;i++){
                        int gainFInal = 0;
                        Log.e("Calculando","Channel "+(i+1));
                        if(i != maiorIndice) {
                            TextView CH = CHValue[i];
                            // The second pass reads the raw channel text without doubling, so a
                            // bridged channel's ratio is taken against the doubled maximum.
                            float Potencia = Integer.parseInt(CH.getText().toString().replace("w", ""));
                            // Gain step from the natural log of the power ratio to the strongest channel
                            float Divisao = maiorPotencia / Potencia;
                            float Calculo = (float) Math.log(Divisao);
                            float CalculoFinal = (10 * Calculo);
                            int solution = (int) CalculoFinal;
                            gainFInal = 9 - solution ;
                            Log.e("maiorPotencia", String.valueOf(maiorPotencia) );
                            Log.e("valor", String.valueOf(Potencia) );
                            Log.e("Divisao", Float.toString(Divisao));
                            Log.e("Calculo", String.valueOf(Calculo));
                            Log.e("Calculo Final", String.valueOf(solution));
                            Log.e("valor Gain", String.valueOf(gainFInal));
                        }else{
                            gainFInal = 9;
                        }
                        // A bridged pair is addressed by its first channel, 0 or 2, so both
                        // channels of that pair send to the same target.
                        int canalSend = i;
                        if(i < 2 && btnStereo[0].getText().toString().equals("BRIDGED")) {
                            canalSend = 0;
                        }
                        if(i >= 2 && btnStereo[1].getText().toString().equals("BRIDGED")) {
                            canalSend = 2;
                        }
                        String command = "[100][" + canalSend + "][" + gainFInal + "]";
                        final byte[] send = command.getBytes();
                        final int canal = i;
                        final BluetoothLeService servico = mBluetoothLeService;
                        // Um comando a cada 700 ms, sem travar a tela
                        view.postDelayed(new Runnable() {
                            // Runs 700, 1400, 2100 and 2800 ms after the click for channels 1 to
                            // 4. Each run sets its own CALCULOGAIN tag, so the receiver ignores
                            // the OK for it, and resets countRSI. The service reference was
                            // captured at click time.
                            @Override
                            public void run() {
                                lastLESEND = "CALCULOGAIN"+canal;
                                countRSI = 0;

                                servico.writeDataToCharacteristic(servico.getmBluetoothCharacteristic(), send, true);
                            }
                        }, 700L * (i + 1));
                    }

                }
            }
        });
        // Plus button for channel 1: a 10 W step is taken only if it fits both checkPower(0) and
        // MaxPWR. Example: 400 with 500 left becomes 410. The new progress fires
        // onProgressChanged, which rewrites the text. The command goes to channel 0, or to target
        // 4 while the first pair is bridged.
        btnMaxCH1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int valor = CHseekBar[0].getProgress() + 10;
                int totalRestante = checkPower(0);
                if(valor <= totalRestante) {
                    if (valor <= MaxPWR) {
                        CHseekBar[0].setProgress(valor);
                        if (!mDeviceName.equals("DEMO")) {
                            String command = "[PWR][0][" + valor + "]";
                            chChange[0] = true;
                            lastValue[0] = valor;
                            lastLESEND = "seekBar";
                            countRSI = 0;
                            if(btnStereo[0].getText().equals("BRIDGED")){
                                command = "[PWR][4][" + valor + "]";
                            }
                            byte[] send = command.getBytes();
                            mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), send, true);
                        }

                    }
                }
            }
        });

        // Channel 2 shares pair 0, so it is checked against checkPower(1) and also sends to target
        // 4 when that pair is bridged.
        btnMaxCH2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int valor = CHseekBar[1].getProgress() + 10;
                int totalRestante = checkPower(1);
                if(valor <= totalRestante) {

                    if (valor <= MaxPWR) {
                        CHseekBar[1].setProgress(valor);
                        if (!mDeviceName.equals("DEMO")) {
                            String command = "[PWR][1][" + valor + "]";
                            chChange[1] = true;
                            lastValue[1] = valor;
                            lastLESEND = "seekBar";
                            countRSI = 0;
                            if (btnStereo[0].getText().equals("BRIDGED")) {
                                command = "[PWR][4][" + valor + "]";
                            }
                            byte[] send = command.getBytes();
                            mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), send, true);
                        }
                    }
                }
            }
        });

        // Channel 3 belongs to pair 1; when bridged its command goes to target 5.
        btnMaxCH3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int valor = CHseekBar[2].getProgress()+10;
                int totalRestante = checkPower(2);
                if(valor <= totalRestante) {

                    if (valor <= MaxPWR) {
                        CHseekBar[2].setProgress(valor);
                        if (!mDeviceName.equals("DEMO")) {
                            String command = "[PWR][2][" + valor + "]";
                            chChange[2] = true;
                            lastValue[2] = valor;
                            lastLESEND = "seekBar";
                            countRSI = 0;
                            if (btnStereo[1].getText().equals("BRIDGED")) {
                                command = "[PWR][5][" + valor + "]";
                            }
                            byte[] send = command.getBytes();
                            mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), send, true);
                        }
                    }
                }
            }
        });

        // Channel 4, the second channel of pair 1; when bridged it also sends to target 5.
        btnMaxCH4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int valor = CHseekBar[3].getProgress()+10;
                int totalRestante = checkPower(3);
                Log.e("MaxCH4 ","Valor Maximo: "+totalRestante+" valor: "+valor);
                if(valor <= totalRestante) {

                    if (valor <= MaxPWR) {
                        CHseekBar[3].setProgress(valor);
                        if (!mDeviceName.equals("DEMO")) {
                            String command = "[PWR][3][" + valor + "]";
                            chChange[3] = true;
                            lastValue[3] = valor;
                            lastLESEND = "seekBar";
                            countRSI = 0;
                            if (btnStereo[1].getText().equals("BRIDGED")) {
                                command = "[PWR][5][" + valor + "]";
                            }
                            byte[] send = command.getBytes();
                            mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), send, true);
                        }
                    }
                }
            }
        });

        // Minus button for channel 1: lowering needs no budget check, only the MinPWR floor.
        // Example: 60 becomes 50, but 50 would become 40 and is refused, so nothing is sent.
        btnMinCH1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int valor = CHseekBar[0].getProgress() - 10;
                if (valor >= MinPWR) {
                    CHseekBar[0].setProgress(valor);
                    if(!mDeviceName.equals("DEMO")) {
                        String command = "[PWR][0][" + valor + "]";
                        chChange[0] = true;
                        lastValue[0] = valor;
                        lastLESEND = "seekBar";
                        countRSI = 0;
                        if(btnStereo[0].getText().equals("BRIDGED")){
                            command = "[PWR][4][" + valor + "]";
                        }
                        byte[] send = command.getBytes();
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), send, true);
                    }
                }
            }
        });

        // Same as channel 1's minus button for channel 2, with target 4 while pair 0 is bridged.
        btnMinCH2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int valor = CHseekBar[1].getProgress() - 10;
                if (valor >= MinPWR) {
                    CHseekBar[1].setProgress(valor);
                    if(!mDeviceName.equals("DEMO")) {
                        String command = "[PWR][1][" + valor + "]";
                        chChange[1] = true;
                        lastValue[1] = valor;
                        lastLESEND = "seekBar";
                        countRSI = 0;
                        if(btnStereo[0].getText().equals("BRIDGED")){
                            command = "[PWR][4][" + valor + "]";
                        }
                        byte[] send = command.getBytes();
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), send, true);
                    }
                }
            }
        });

        // Minus for channel 3, sending to target 5 when pair 1 is bridged.
        btnMinCH3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int valor = CHseekBar[2].getProgress() - 10;
                if (valor >= MinPWR) {
                    CHseekBar[2].setProgress(valor);
                    if(!mDeviceName.equals("DEMO")) {
                        String command = "[PWR][2][" + valor + "]";
                        chChange[2] = true;
                        lastValue[2] = valor;
                        lastLESEND = "seekBar";
                        countRSI = 0;
                        if(btnStereo[1].getText().equals("BRIDGED")){
                            command = "[PWR][5][" + valor + "]";
                        }
                        byte[] send = command.getBytes();
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), send, true);
                    }
                }
            }
        });

        // Minus for channel 4, sending to target 5 when pair 1 is bridged.
        btnMinCH4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int valor = CHseekBar[3].getProgress() - 10;
                if (valor >= MinPWR) {
                    CHseekBar[3].setProgress(valor);
                    if(!mDeviceName.equals("DEMO")) {
                        String command = "[PWR][3][" + valor + "]";
                        chChange[3] = true;
                        lastValue[3] = valor;
                        lastLESEND = "seekBar";
                        countRSI = 0;
                        if(btnStereo[1].getText().equals("BRIDGED")){
                            command = "[PWR][5][" + valor + "]";
                        }
                        byte[] send = command.getBytes();
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), send, true);
                    }
                }
            }
        });

        for(int i = 0;i < CHseekBar.length;i++) {
            // Per-iteration copy of the index, so each listener keeps its own channel rather than
            // the final value of i.
            int IND = i;
            CHseekBar[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Live text update while a bar moves. Events during loading or right after a
                // programmatic change are skipped, and the skip clears runProgress. Progress is
                // shown rounded down to 10: 437 shows 430w. In a bridged pair the partner's text
                // is mirrored, and the bridge text becomes (437/10)*20 = 860w.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    Log.e("PROGRESSCHANGED --- ","*********************************************************************************************");
                    if(!loadingData && !runProgress) {
                    Log.d("PROGRESSCHANGED ENT ","*********************************************************************************************");
                        int valor = progress/10;
                        valor = valor * 10;

                        int posicao = IND;
                        TextView txt = CHValue[posicao];
                        txt.setText(valor+"w");
                        if(posicao == 0 || posicao == 1){
                            if(btnStereo[0].getText().equals("BRIDGED")) {
                                Log.e("BRIDGE 1","LIGADO");
                                // Leaves runProgress set after a bridged update, so the next
                                // onProgressChanged call only clears it and does not redraw.
                                runProgress = true;
                                if (IND == 0) {
                                    Log.e("(2)Mudando valor canal 1", valor + "w");
                                    CHValue[1].setText(valor + "w");
                                } else {
                                    Log.e("(2)Mudando valor canal 0", valor + "w");
                                    CHValue[0].setText(valor + "w");
                                }
                                int valorBridge = progress/10;
                                valorBridge = valorBridge * 20;
                                Bridge1Value.setText(valorBridge +"w");
                            }
                        }else if((posicao == 2 || posicao == 3)) {
                            if(btnStereo[1].getText().equals("BRIDGED")) {
                                Log.e("BRIDGE 2","LIGADO "+(progress / 10) * 20);
                                runProgress = true;
                                if (IND == 2) {
                                    CHValue[3].setText(valor + "w");
                                } else {
                                    CHValue[2].setText(valor + "w");
                                }
                                int valorBridge = progress / 10;
                                valorBridge = valorBridge * 20;
                                Bridge2Value.setText(valorBridge + "w");
                            }
                        }
                    }else{
                        runProgress = false;
                    }
                }

                // Records the touched bar's starting value, and all four bars' values, when a drag
                // begins.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    lastValue[IND] = CHseekBar[IND].getProgress();
                    lastChannelValue[IND] = CHseekBar[IND].getProgress();
                    for(int i = 0;i <= 3;i++){
                        lastChannelValue[i] = CHseekBar[i].getProgress();
                    }
                }

                // On release, and only after loading, the value is rounded down to 10, raised to
                // MinPWR, lowered to MaxPWR and then lowered to the remaining budget; that last
                // step wins even below MinPWR. Example: a drag to 437 with 300 left gives 430,
                // then 300, and that value is sent. Because 430 differs from 300, the bar is set
                // back to 300.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.e("onStopTrackingTouch --- ","*********************************************************************************************");
                    if(!loadingData) {
                    int posicao = IND;
                    Log.d("onStopTrackingTouch IND ","*********************************************************************************************");

                    int valor = seekBar.getProgress();
                    valor = valor/10;
                    valor = valor * 10;
                    if(!mDeviceName.equals("DEMO")) {
                        // The budget is computed from the bars as they are now, excluding this
                        // channel itself.
                        int totalRestante = checkPower(posicao);

                        int valorEnviar = valor;
                        if (valorEnviar < MinPWR) {
                            valorEnviar = MinPWR;
                        }
                        if (valorEnviar > MaxPWR) {
                            valorEnviar = MaxPWR;
                        }
                        // Never send more than the power still available
                        if (valorEnviar > totalRestante) {
                            valorEnviar = totalRestante;
                        }

                        String command = "[PWR][" + posicao + "][" + valorEnviar + "]";
                        // Marks the send as pending so that the receiver's OK redraws this channel
                        // from lastValue.
                        chChange[posicao] = true;
                        lastValue[posicao] = valorEnviar;
                        lastLESEND = "seekBar";
                        countRSI = 0;

                        // A bridged pair is addressed as one output: target 4 for channels 1/2 and
                        // target 5 for channels 3/4, carrying the same value.
                        if (posicao == 0 || posicao == 1) {
                            if (btnStereo[0].getText().equals("BRIDGED")) {
                                //Canal 4
                                command = "[PWR][4][" + valorEnviar + "]";
                            }
                        } else if ((posicao == 2 || posicao == 3)) {
                            if (btnStereo[1].getText().equals("BRIDGED")) {
                                //Canal 5
                                command = "[PWR][5][" + valorEnviar + "]";
                                }
                        }
                        byte[] send = command.getBytes();
                        mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), send, true);
                        // Redraws immediately with the value actually sent; setValue sets
                        // runProgress so its own setProgress does not rewrite the text.
                        setValue(posicao, valorEnviar);
                        if(valor != valorEnviar) {
                            CHseekBar[posicao].setProgress(lastValue[posicao]);
                        }
                    }

                }}
            });
        }
    }

    /**
     * Returns the watts still available to one channel. The total budget follows the model (2000,
     * 4000, or else 1000) minus the other channels' bar values rounded down to 10. Bridged pairs
     * are counted specially, and the result is halved when index is the first channel of a bridged
     * pair. Example, 1000 W model, both pairs stereo, bars 200/300/100/0 and index 0: others give
     * 400, so 600 is returned.
     */
    private int checkPower(int index) {
        boolean BRIDGE1 = btnStereo[0].getText().equals("BRIDGED");
        boolean BRIDGE2 = btnStereo[1].getText().equals("BRIDGED");
        int valorCanal = 0;
        int valorTotal = 0;
        for (int i = 0; i < 4; i++) {
            valorCanal = CHseekBar[i].getProgress()/10;
            valorCanal = valorCanal * 10;
            Log.e("STEREO-BRIDGE 1", i +" isBridge "  + BRIDGE1);
            Log.e("STEREO-BRIDGE 2", i+" isBridge " + BRIDGE2);

            // With only pair 0 bridged, channel 1 mirrors channel 0 and is not counted against
            // channel 0. Example: bars 250/250/100/100 give others 200, 1000 minus 200 = 800, then
            // halved to 400.
            if(BRIDGE1 && !BRIDGE2 && i == 1 && index == 0 ){
                Log.d("1 operecao", i+" isBridge1 " + BRIDGE1+" valorCanal: "+0+" index: "+index);
                valorCanal = 0;
            }else if(BRIDGE2 && !BRIDGE1 && i == 3 && index == 2 ){
                // Mirror case for pair 1: when it alone is bridged, channel 3 does not count
                // against channel 2.
                Log.d("2 operecao", i+" isBridge2 " + BRIDGE2+" valorCanal: "+0+" index: "+index);
                valorCanal = 0;
            }else if((BRIDGE1 && !BRIDGE2) && (index == 2 || index == 3) && i == 1 ){
                // With only pair 0 bridged and index in pair 1, channel 1 is counted as channel
                // 0's value, so the bridged pair weighs twice channel 0.
                int valorPonte = CHseekBar[0].getProgress();
                valorPonte = valorPonte/10;
                valorCanal = valorPonte * 10;
                Log.d("3 operecao", i+" isBridge1 " + BRIDGE1+" isBridge2" + BRIDGE2+" valorCanal: "+valorCanal+" index: "+index);
            }else if((!BRIDGE1 && BRIDGE2) && (index == 0 || index == 1) && i == 3 ){
                // With only pair 1 bridged and index in pair 0, channel 3 is counted as channel
                // 2's value, so pair 1 weighs twice channel 2.
                int valorPonte = CHseekBar[2].getProgress();
                valorPonte = valorPonte/10;
                valorCanal = valorPonte * 10;
                Log.d("4 operecao", i+" isBridge1 " + BRIDGE1+" isBridge2" + BRIDGE2+" valorCanal: "+valorCanal+" index: "+index);
            }else if((BRIDGE1 && BRIDGE2) && index == 0) {
                if (i == 2) {
                    int valorPonte = CHseekBar[2].getProgress();
                    valorPonte = (valorPonte / 10) * 10;
                    valorCanal = valorPonte * 2;
                } else {
                    valorCanal = 0;
                }
                Log.d("5 operecao", i+" isBridge1 " + BRIDGE1+" isBridge2" + BRIDGE2+" valorCanal: "+valorCanal+" index: "+index);
            }else if((BRIDGE1 && BRIDGE2) && index == 2) {
                // Both pairs bridged and index 2: the other pair counts as twice channel 0, and
                // all other channels count as 0.
                if (i == 0) {
                    int valorPonte = CHseekBar[0].getProgress();
                    valorPonte = (valorPonte / 10) * 10;
                    valorCanal = valorPonte * 2;
                } else {
                    valorCanal = 0;
                }
                Log.d("6 operecao", i+" isBridge1 " + BRIDGE1+" isBridge2" + BRIDGE2+" valorCanal: "+valorCanal+" index: "+index);
            }

            // The channel being checked never counts against itself, whatever the case above
            // produced for it.
            if(i != index) {
                valorTotal = valorTotal + valorCanal;
            }
            System.out.println("checkPower Valor do Canal "+ i +": "+valorCanal+" Valor Total: "+valorTotal);

        }

        // The total budget is picked by substring match on the device name, separately from the
        // per-channel range set in onCreate.
        int maxPWR = 0;
        if(mDeviceName.contains("2000.4") || mDeviceName.contains("2001.4")){
            maxPWR = 2000;
        }else if(mDeviceName.contains("4000.4")){
            maxPWR = 4000;
        }else{
            maxPWR = 1000;
        }
        // Clamped at 0, so callers never get a negative limit when the other channels already
        // exceed the total.
        int totalRestante = maxPWR - valorTotal;
                if(totalRestante < 0) {
            totalRestante = 0;
            }
        // Halved for the first channel of a bridged pair, because that pair's single bar value
        // counts twice against the total.
        if(BRIDGE1 && index == 0){
            totalRestante = totalRestante/2;
        }else if(BRIDGE2 && index == 2){
            totalRestante = totalRestante/2;
        }

        System.out.println("checkPower Valor Maximo: "+totalRestante);
        return totalRestante;
    }
}
