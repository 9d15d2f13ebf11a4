/*
 * Runs a live monitor screen for a Bluetooth LE audio device. It binds a Bluetooth LE service,
 * sends text commands over one characteristic and parses bracketed replies to show the main gain,
 * the mute state, per-channel limiter LEDs, battery voltage and signal strength. Startup runs as a
 * chain: the service connection sends "X;", the gain reply triggers "K;", and the mute reply
 * starts a one-second "V;" poll that refreshes voltage and LEDs. Every command goes through
 * reLoadFunction, which keeps it in lastCommand so a bad or late reply can resend it. The
 * isLoading flag is shared by the controls, the poll and a 20-second watchdog. A device named
 * "DEMO" skips binding, registering the receiver and the writes of the gain and mute controls.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Expects the launching intent to carry the name and address extras below; a missing name makes
 * the equals calls in onCreate throw a NullPointerException.
 */
public class Monitor extends AppCompatActivity {
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE = "DEVICE";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	
	TextView MaxVoltage, MinVoltage;
	/**
	 * Name of the SharedPreferences file that keeps "MaxVoltage" and "MinVoltage" between
	 * sessions.
	 */
	public static final String PREFS = "Voltage";

	/**
	 * One limiter LED button per channel in slots 0 to 7; setComponents detaches the slots beyond
	 * ChNo for 4- and 6-channel devices, and setLimiterLed indexes it by channel.
	 */
	Button[] ledImages;
	TextView[] ledText;
	
	private Timer timer;
	/**
	 * Channel count from getChNumber; it bounds the mute and LED loops and decides which LED
	 * buttons stay on screen.
	 */
	int ChNo;
	/**
	 * Gain scale in dB: the seek bar runs from 0 to RangeDBMainGain, and progress maps to dB as
	 * progress minus |MinDBMainGain|.
	 */
	int RangeDBMainGain, MaxDBMainGain, MinDBMainGain;

	LinearLayout topBar;

	//monitor
	ImageView MonitorGainSignalBarImage, MonitorLimiterVoltageImage;
	TextView MonitorMainGainText, MonitorMainGainValue, MonitorBarText,
			MonitorLimiterVoltageText;
	/**
	 * Set when "X;" is sent; together with isLoadingK it lets the RSSI handler resend a startup
	 * command whose reply is late.
	 */
	boolean isLoadingX;
	ImageButton audioImageMainGain;
	SeekBar seekBarMainGain;
	TextView valueMainGain;
	/**
	 * Last gain in dB, from the seek bar or from the device; used to pick the volume icon when
	 * unmuting.
	 */
	int muteLastValueMainGain;
	/**
	 * Count of channels reported or set as muted; the mute icon appears once it reaches ChNo.
	 */
	int mutedCh;

	/**
	 * True while mGattUpdateReceiver is registered and the service is bound; every unregister and
	 * unbind checks it so each happens at most once.
	 */
	private boolean registerGattReceiver = false;
	/**
	 * RSSI reports seen since the last RSSI-driven retry.
	 */
	int countRSI = 0;
	ProgressDialog progress;
	Activity activity;
	int screenHeight, screenWidth;
	ProgressBar pbarMonitor;
	
	/**
	 * True from a command write until a handled reply clears it; it disables the gain controls,
	 * pauses the "V;" poll and arms the watchdog.
	 */
	boolean isLoading = false;
	boolean isLoadingK = false;
	int rssiReadTime = 2000;
	Handler mHandler=new Handler();
	Handler mHandlerLed=new Handler();
	/**
	 * Collects the first line of each reply fragment until the end marker arrives.
	 */
	String BLEResponse="";
	private BluetoothLeService mBluetoothLeService;
	private BluetoothDevice mDevice;
	private String mDeviceName, mDeviceAddress, lastCommand;
	
	private boolean mConnected=false;

	/**
	 * When the receiver is registered, shows the spinner and waits one second before
	 * unregistering, unbinding and finishing. The flag is checked again inside the delayed run
	 * because onDestroy may already have released them, and unregistering a receiver twice throws.
	 */
	@Override
	public void onBackPressed() {
		Log.d("MONITOR", "onBackPressed Called");
		if(registerGattReceiver){
			pbarMonitor.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if(!registerGattReceiver)
						return;
					unregisterReceiver(mGattUpdateReceiver);
					unbindService(mServiceConnection);
					mBluetoothLeService = null;
					registerGattReceiver = false;

					activity.finish();
				}
			}, 1000);
		}else{
			activity.finish();
		}
	}

	private void dismissProgressDialog(){
		if(progress != null && progress.isShowing()){
			progress.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// DEMO sessions never register the receiver, so onDestroy and onBackPressed see the flag
		// false and skip unregistering.
		if(!mDeviceName.equals("DEMO")){
			// From API 33, registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED limits
			// delivery to broadcasts sent from within this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

				registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			}



			registerGattReceiver = true;
		}
	}

	@Override
	protected void onPause() {		
		super.onPause();
		// Finishing on pause closes the monitor whenever it leaves the foreground, so onDestroy's
		// cleanup runs and the next visit starts a fresh connect-and-load chain.
		finish();
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Dismisses the dialog before the window goes away so it is not left attached to a
		// destroyed activity.
		dismissProgressDialog();
		// Cancels the watchdog so it cannot call finish or show its toast after the activity is
		// gone.
		if(this.timer != null){
			this.timer.cancel();
			this.timer.purge();
		}
		if(registerGattReceiver){
			if(mGattUpdateReceiver!= null)
				this.unregisterReceiver(mGattUpdateReceiver);
			if(mServiceConnection != null)
				this.unbindService(mServiceConnection);
			registerGattReceiver = false;
		}
		if(!mDeviceName.equals("DEMO")){
			// Stops the "V;" poll; runnableLed reposts itself on mHandler every second, so without
			// this it would keep writing commands after the screen closes.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.removeCallbacks(runnableLed);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The name must be read before getChNumber and every DEMO check below.
		this.mDeviceName = this.getIntent().getStringExtra(EXTRAS_DEVICE_NAME);
		this.mDeviceAddress = this.getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS);
		activity = this;
		// The service connection callback is delivered on the main thread after onCreate returns,
		// so the views built below already exist when loadXValues and the receiver use them.
		if(!mDeviceName.equals("DEMO")){
			Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
			this.bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		}
		lastCommand = "";
		ChNo = getChNumber();	
		// Eight slots cover the largest channel count; getComponents fills them and setComponents
		// trims them.
		ledImages = new Button[8];
		ledText = new TextView[8]; 
		// The order matters: screen size before setComponents, which sizes the top bar, and
		// getComponents before setComponents and setListeners, which both use the views.
		getScreenSize();
		getComponents();
		setComponents();
		setListeners();
	}
	
	private void getScreenSize(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Reads the full display size in pixels; screenHeight sizes the top bar.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
	}
	
	/**
	 * Stores the command in lastCommand before writing, so every retry path in the receiver
	 * resends exactly this text. setLoadingData(true) locks the controls until a handled reply
	 * calls setLoadingData(false). The write needs mBluetoothLeService to be non-null.
	 */
	private void reLoadFunction(String command){
		System.out.println("CHAMANDO COMANDO *************** " + command);
		lastCommand = command;
		setLoadingData(true);
		byte[] strBytes = command.getBytes();
		new BigInteger(strBytes);
		mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), strBytes, true);
	}
	
	/**
	 * Second startup request, sent from setValueAndSeekbarMainGain once the gain reply arrives;
	 * its "999" reply carries the per-channel mute states.
	 */
	private void loadKValues(){
		
		Log.e("FSC", "Acionado");
		isLoadingK = true;
		reLoadFunction("K;");
		
	}
	
	/**
	 * First startup request, sent when the service connects. It shows a non-cancelable dialog,
	 * which setMuteImage later dismisses, and arms the 20-second watchdog before writing "X;".
	 */
	private void loadXValues(){
		progress.setTitle(getString(R.string.load_value));
		progress.setMessage(getString(R.string.please_wait));
		progress.setCancelable(false);
		progress.show();
		setLoadTimer();

		Log.e("FSC", "Acionado");
		isLoadingX = true;
		reLoadFunction("X;");
		
	}

	/**
	 * Must run after setContentView and after ledImages is allocated. MonitorMainGainValue and
	 * valueMainGain look up the same id, so both names refer to one TextView.
	 */
	private void getComponents(){
		seekBarMainGain = (SeekBar) findViewById(R.id.MonitorMainGainSeekBar);
		valueMainGain = (TextView) findViewById(R.id.MonitorMainGainValue);
		audioImageMainGain = (ImageButton) findViewById(R.id.MonitorMainGainAudioImage);
		MonitorBarText = (TextView) findViewById(R.id.MonitorBarText);
		topBar = (LinearLayout) findViewById(R.id.TopBarMonitor);
		MonitorGainSignalBarImage= (ImageView) findViewById(R.id.MonitorGainSignalBarImage);
		MonitorMainGainText = (TextView)  findViewById(R.id.MonitorMainGainText);
		MonitorMainGainValue = (TextView) findViewById(R.id.MonitorMainGainValue);
		MonitorLimiterVoltageImage = (ImageView) findViewById(R.id.MonitorMainVoltageImage);
		MonitorLimiterVoltageText = (TextView) findViewById(R.id.MonitorMainVoltageText);
		MaxVoltage = (TextView) findViewById(R.id.MaxVoltage);
		MinVoltage = (TextView) findViewById(R.id.MinVoltage);

		ledImages[0] = (Button) findViewById(R.id.btnMonitorLed1);
		ledImages[1] = (Button) findViewById(R.id.btnMonitorLed2);
		ledImages[2] = (Button) findViewById(R.id.btnMonitorLed3);
		ledImages[3] = (Button) findViewById(R.id.btnMonitorLed4);
		ledImages[4] = (Button) findViewById(R.id.btnMonitorLed5);
		ledImages[5] = (Button) findViewById(R.id.btnMonitorLed6);
		ledImages[6] = (Button) findViewById(R.id.btnMonitorLed7);
		ledImages[7] = (Button) findViewById(R.id.btnMonitorLed8);
		
		pbarMonitor = (ProgressBar) this.findViewById(R.id.pbarMonitor);
		// The spinner stays hidden until onBackPressed shows it during the delayed teardown.
		pbarMonitor.setVisibility(View.GONE);

	}
	
	private void setComponents(){
		// The dialog is created here and shown later by loadXValues.
		progress=new ProgressDialog(this, R.style.AlertDialog);
		// The top bar takes one tenth of the screen height, for example 200 px on a display 2000
		// px tall.
		topBar.getLayoutParams().height = screenHeight/10;

		//TextViews Fonts
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/zrnic rg.ttf");
		MonitorBarText.setTypeface(tf);
		MonitorBarText.setTextSize(22);
		
		MonitorMainGainText.setTypeface(tf);
		MonitorMainGainValue.setTypeface(tf);

		// Range 53 with a minimum of -53: progress p shows p - 53 dB, so progress 33 reads -20 dB
		// and progress 53 reads 0 dB.
		RangeDBMainGain = 53;
		MaxDBMainGain = 0;
		MinDBMainGain = -53;
		seekBarMainGain.setMax(RangeDBMainGain);
		seekBarMainGain.setProgress(MaxDBMainGain);

		//Hide the limiter LEDs of channels the device doesn't have
		if(ChNo == 4){
			// For 4 channels, slots 4 to 7 are hidden and then detached from their parent; the
			// array still holds them, but setLimiterLed is only called with indexes below ChNo.
			ledImages[4].setVisibility(View.GONE);
			ledImages[5].setVisibility(View.GONE);
			ledImages[6].setVisibility(View.GONE);
			ledImages[7].setVisibility(View.GONE);
			ViewGroup layout = (ViewGroup)ledImages[4].getParent();
		      if(null!=layout) //for safety only
		           {
		    	   layout.removeView(ledImages[4]);
		    	   layout.removeView(ledImages[5]);
		    	   layout.removeView(ledImages[6]);
		    	   layout.removeView(ledImages[7]);

		     }
			
		}else if(ChNo == 6){
			// Six channels drop slots 6 and 7; any other count keeps all eight LEDs.
			ledImages[6].setVisibility(View.GONE);
			ledImages[7].setVisibility(View.GONE);			
			ViewGroup layout = (ViewGroup)ledImages[6].getParent();
		      if(null!=layout) //for safety only
		           {
		    	   layout.removeView(ledImages[6]);
		    	   layout.removeView(ledImages[7]);

		     }
		}
		
	}
	
	//Listeners
		private void setLoadingData(Boolean loading){
			// Both gain controls are disabled while a reply is pending, so the user cannot start a
			// write while a load command or its retry is in flight.
			isLoading = loading;
			Boolean contextClickable = !loading;
			Log.i("SET CONTEXTCLICKABLE", String.valueOf(contextClickable));		
			seekBarMainGain.setEnabled(contextClickable);
			audioImageMainGain.setEnabled(contextClickable);
			
		}
		
		private void setListeners(){
			//Set seekbar listener
			seekBarMainGain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
					// Sends only when the finger lifts, not on every step. Progress 33 becomes
					// "[100][-1][-20]", the same command, channel and value layout the receiver
					// parses in replies.
					int progress = seekBar.getProgress(); 
					int progressToUse = progress - Math.abs(MinDBMainGain);
					if(!mDeviceName.equals("DEMO")){
						String command = "[100][-1][" + progressToUse + "]";
						byte[] strBytes = command.getBytes();
						mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), strBytes, true);
						// Pauses the calling thread for 250 ms after the write before returning.
						SystemClock.sleep(250);
					}
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Runs both for user drags and for setProgress calls driven by device replies,
					// so the label and muteLastValueMainGain always follow the thumb.
					valueMainGain.setText(progress - Math.abs(MinDBMainGain) + " db");
					muteLastValueMainGain = progress - Math.abs(MinDBMainGain);
					// With no tag yet, or with the mute tag, only the label updates. These
					// branches change the icon image but never the tag.
					if(audioImageMainGain.getTag()==null)
						return;
					if((Integer) audioImageMainGain.getTag() == R.drawable.mute)
						return;
					// Icon bands with a half-range of 26: exactly -53 dB shows volumebutton0, -52
					// to -28 dB volumebutton1, -27 to -1 dB volumebutton2 and 0 dB volumebutton3;
					// for example -20 dB falls in the third band.
					if(progress-Math.abs(MinDBMainGain)==MinDBMainGain){
						audioImageMainGain.setImageResource(R.drawable.volumebutton0);
					} else if(progress-Math.abs(MinDBMainGain)>MinDBMainGain && progress-Math.abs(MinDBMainGain)<(RangeDBMainGain/2)-Math.abs(MinDBMainGain)){
						audioImageMainGain.setImageResource(R.drawable.volumebutton1);
					} else if(progress-Math.abs(MinDBMainGain)>=(RangeDBMainGain/2) - Math.abs(MinDBMainGain)
							&& progress-Math.abs(MinDBMainGain)<MaxDBMainGain){
						audioImageMainGain.setImageResource(R.drawable.volumebutton2);
					}
					else if(progress-Math.abs(MinDBMainGain)==MaxDBMainGain){
						audioImageMainGain.setImageResource(R.drawable.volumebutton3);
					}
					
				}
			});
			
			audioImageMainGain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// The tag, not the image, holds the mute state; comparing through
						// Integer.valueOf(...).equals copes with a null tag, which counts as
						// unmuted.
						if(Integer.valueOf(R.drawable.mute).equals(audioImageMainGain.getTag())){
							// Unmuting clears the muted-channel count and restores the icon from
							// the last gain, using the same bands as onProgressChanged, and this
							// time also sets the tag.
							mutedCh=0;
							if(muteLastValueMainGain==MinDBMainGain){
								audioImageMainGain.setImageResource(R.drawable.volumebutton0);
								audioImageMainGain.setTag(R.drawable.volumebutton0);
							} else if(muteLastValueMainGain>MinDBMainGain && muteLastValueMainGain<(RangeDBMainGain/2)-Math.abs(MinDBMainGain)){
								audioImageMainGain.setImageResource(R.drawable.volumebutton1);
								audioImageMainGain.setTag(R.drawable.volumebutton1);
							} else if(muteLastValueMainGain>=(RangeDBMainGain/2) - Math.abs(MinDBMainGain)
									&& muteLastValueMainGain<MaxDBMainGain){
								audioImageMainGain.setImageResource(R.drawable.volumebutton2);
								audioImageMainGain.setTag(R.drawable.volumebutton2);
								
							} else if(muteLastValueMainGain==MaxDBMainGain){
								audioImageMainGain.setImageResource(R.drawable.volumebutton3);
								audioImageMainGain.setTag(R.drawable.volumebutton3);
							}
							
							if(!mDeviceName.equals("DEMO")){
								// Uses the channel -1 and command 999 of the mute reply, with
								// value 0 here and 1 in the muting branch.
								String command = "[999][-1][0]";
								byte[] strBytes = command.getBytes();
								mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), strBytes, true);
								SystemClock.sleep(250);
							}

							
						} else{
							// Muting sets the count to ChNo, the same total setMuteImage reaches
							// when every channel reports muted.
							mutedCh=ChNo;
							audioImageMainGain.setImageResource(R.drawable.mute);
							audioImageMainGain.setTag(R.drawable.mute);
							if(!mDeviceName.equals("DEMO")){
								String command = "[999][-1][1]";
								byte[] strBytes = command.getBytes();
								mBluetoothLeService.writeDataToCharacteristic(mBluetoothLeService.getmBluetoothCharacteristic(), strBytes, true);
								SystemClock.sleep(250);
							}							
						}
						
					} catch (Exception e) {
						// Any exception thrown above, for instance from a write while
						// mBluetoothLeService is null, ends the activity instead of propagating.
						finish();
					}
				}
			});
		}
		
		/**
		 * Maps the device name to 4, 6 or 8 channels using a fixed list of names. The 6-channel
		 * group also accepts names that contain one substring, and the 8-channel group also
		 * accepts names with a given two-character prefix. Any other name falls back to 6; "DEMO",
		 * for example, matches none. A name that reaches the prefix test must have at least two
		 * characters, or substring throws.
		 */
		private int getChNumber(){
			if (mDeviceName.equals("X4") 	|| mDeviceName.equals("DSP 4")	|| mDeviceName.equals("DSP4.4BTM") 	|| 
					mDeviceName.equals("PX 1 PRO") 	|| mDeviceName.equals("PX1-R") 	|| mDeviceName.equals("DSP4 STARX")  || mDeviceName.equals("1000.4-XAIR")) {
				return 4;
			} else if  (mDeviceName.equals("X6") 	|| mDeviceName.equals("DSP 6") 	|| mDeviceName.equals("DSP4.6BTM")  || 
					mDeviceName.equals("PX 2 PRO")   || mDeviceName.contains("PX2-R") || mDeviceName.equals("DSP2.6D")) {
				return 6;
			} else if (mDeviceName.equals("X8") 	|| mDeviceName.equals("DSP 8") 	|| mDeviceName.equals("DSP4.8BTM") 	|| mDeviceName.equals("PRO8") 	|| 
					mDeviceName.equals("PX 8") 		|| mDeviceName.equals("DSP2.8D")  || mDeviceName.equals("MINI") || mDeviceName.substring(0, 2).equals("M8")
					|| mDeviceName.equals("PX 8.2")
					|| mDeviceName.equals("PX 8.2H")) {
				return 8;
			}
			return 6;
						
		}
		
		// Code to manage Service lifecycle.
	    private final ServiceConnection mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
				// If initialize fails, the activity ends before any connect or write.
				mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
				if(!mBluetoothLeService.initialize()){
					Log.e("Service connect", "Unable to initialize Bluetooth");
					finish();
					return;
				}
				// The connect request uses the address extra. The load is sent right after it; a
				// lost "X;" is recovered by the RSSI-driven resend or, failing that, ended by the
				// 20-second watchdog.
				mBluetoothLeService.connect(getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS));
				if(mBluetoothLeService != null) {
					loadXValues();
					setLoadingData(true);
				}

			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				// Clearing the reference stops runnableLed from sending "V;", because the poll
				// checks for null first.
				mBluetoothLeService = null;
				Log.e("Service connect", "Bluetooth disconnected");
			}
		};
	
		/**
		 * Only the connected, disconnected and data-available actions have branches in
		 * mGattUpdateReceiver, so a services-discovered broadcast arrives there with no effect.
		 */
		private static IntentFilter makeGattUpdateIntentFilter() {
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
	        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
	        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
	        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		    return intentFilter;
	    }
		
		// Handles various events fired by the Service.
	    // ACTION_GATT_CONNECTED: connected to a GATT server.
	    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	    // ACTION_DATA_AVAILABLE: received data from the device.	
	    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            final String action = intent.getAction();
	            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
	                mConnected = true;
	                
	            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
	                mConnected = false;	                
	            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
	                // Replies arrive as text in the service's EXTRA_DATA extra; a null extra is
	                // ignored.
	                String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
					if(data == null)
						return;
					if(!mDeviceName.equals("DEMO")){
	                // A leading 'r' marks an RSSI report whose value follows a colon, such as
	                // "r:-72"; any other text is handled as part of a command reply.
	                if(data.charAt(0)=='r'){
	                	countRSI++;
	                	data = data.split(":")[1];
	                	
						setRssiValueAndImage(data);

	                	// When MainActivity.TIPOBLE holds one particular module type, RSSI reports
	                	// also act as a heartbeat. From the second report since the last retry, a
	                	// startup load still flagged by isLoadingX or isLoadingK resends
	                	// lastCommand and resets the count.
	                	if(MainActivity.TIPOBLE.equals("FSC_BT646")){
	                	//FSC devices: if the response is still missing after the RSSI came twice, send the last command again
	                	if(countRSI > 1){
		                	if(isLoadingX || isLoadingK){
		                		countRSI = 0;
		                		System.out.println("Ultima função: "+lastCommand);
		                		reLoadFunction(lastCommand);
		                		return;
		                	}
		                }
	                	}
					  }else{
						String receivedData = data;

				                		boolean writeToDevice=false;
				                		// Fragments containing "Write" are discarded before
				                		// anything is buffered.
				                		if(receivedData.contains("Write"))
				                			writeToDevice=true;

				                		// Splits on any line ending. Only the first line of each
				                		// fragment is appended to the buffer, while the last line
				                		// decides whether the reply is complete.
				                		String[] arrayData = receivedData.split("\\r\\n|\\n|\\r");
				                		if(writeToDevice)
				                			return;

										// Verifica se é String de fim
								   		boolean endline = false;
								   	
										// The literal text "0A" in the last line marks the end of
										// a reply; until it appears, fragments keep accumulating
										// in BLEResponse across broadcasts.
										if(arrayData[(arrayData.length)-1].contains("0A")){	
											endline = true;
											Log.d("FINAL DA RECEPÇÃO", "String fim de linhaEncontrada");
										}
										Log.e("endline", String.valueOf(endline));		
										BLEResponse+=arrayData[0];
										Log.i("String do BLE ",BLEResponse);
										if(!endline){										
											return;
										}
										// Once the reply is complete, only the first line of the
										// buffer is parsed, and the buffer is reset for the next
										// reply.
										String []strLst = BLEResponse.split("\\n");
										String receivedValue = strLst[0];	
										BLEResponse="";
										System.out.println("DADOS RECUPERADOS: " + receivedValue);

										// A usable reply holds the "AT+LESEND=182," marker
										// followed by bracketed fields; response is the text after
										// that 14-character marker. writeToDevice is false here,
										// because those fragments returned earlier.
										if (!writeToDevice && receivedValue.contains("AT+LESEND=182,") && receivedValue.contains("][")){
			                				String response = receivedValue.substring(receivedValue.indexOf("AT+LESEND=182,")+14).trim();
			                				System.out.println("DADOS TRATADOS: " + response);

			                				// A reply cut short, one that does not end in "]",
			                				// resends the last command instead of parsing partial
			                				// fields.
			                				String validate = response.substring(response.length()-1);
			                				if(!validate.equals("]")){
			                					Log.e("Erro de leitura", validate);
			                					reLoadFunction(lastCommand);
			                					return;
			                				}

			                				// The first bracketed field names the reply: "100" for
			                				// gain, "999" for mute states. Any other reply is
			                				// handled as a voltage reply only when the last
			                				// command was "V;".
			                				String command = response.split("\\[")[1].split("\\]")[0];
			                				String value = "-10";

			                				if(command.equals("100")){
			                					// Splitting "...[100][-1][-20]" on "]" gives
			                					// "...[100", "[-1" and "[-20", so value is "-20" and
			                					// channel is "-1"; a bare "-" becomes -10.
			                					value = receivedValue.split("\\]")[2].split("\\[")[1];
			                					if(value .equals("-"))
			                						value = "-10";
												String channel = receivedValue.split("\\]")[1].split("\\[")[1];
												System.out.println("FUNCAO: " + command + " CHANEL: " + channel + " DADOS: " + value);

												// Only channel -1, the main gain, updates the
												// screen; setValueAndSeekbarMainGain then sends
												// "K;".
												if(channel.equals("-1")){
			                						setValueAndSeekbarMainGain(Integer.parseInt(value));
													   setLoadingData(false);
			                					}
											}else if(command.equals("999")){
												// The second bracketed field holds one 0/1 state per
												// channel, separated by "!", for example "0!1!0!0"
												// in "...[999][0!1!0!0]".
												value = receivedValue.split("\\[")[2].split("\\]")[0];
												System.out.println("FUNCAO: " + command + " DADOS: " + value);

			                					if(value.contains("!")) {
													// Each state goes to setMuteImage. The value must
													// hold at least ChNo entries, or the split index
													// runs past the array.
													for (int i = 0; i < ChNo; i++) {
														String state = value.split("!")[i];
														System.out.println("FUNCAO: " + command + " CHANEL: " + i + " DADOS: " + state);
														setMuteImage(i, Integer.parseInt(state));
													}
													setLoadingData(false);
													// The watchdog is cancelled here, once the mute
													// states arrive, which ends the startup load.
													timer.cancel();
				                					timer.purge();
				                				}else{
				                					// A "999" reply without "!" separators is taken as
				                					// unreadable, and the command is sent again.
				                					reLoadFunction(lastCommand);
				                				}
											}else if(lastCommand.equals("V;")) {

												System.out.println("############ VOLTAGEM ##############");

												String[] vetor = response.split("\\[");
												int tamanhoArray = vetor.length;
												for (int i = 0; i < tamanhoArray; i++) {
													Log.e("VETOR " + i, response.split("\\[")[i]);
												}
												// Voltage reply layout, for example
												// "...[12,6][0!1!0!0]": the first field is the
												// voltage with a comma decimal, and the second holds
												// the limiter LED states per channel.
												String id = receivedValue.split("\\[")[1].split("\\]")[0];
												value = receivedValue.split("\\[")[2].split("\\]")[0];
												if (value.equals("-"))
													value = "-10";
												System.out.println("LOAD VOLTAGEM:" + id + " DADOS: " + value);
												if (value.contains("!")) {
													for (int i = 0; i < ChNo; i++) {
														String state = value.split("!")[i];
														setLimiterLed(i, Integer.parseInt(state));
													}
												}

												setLoadingData(false);
												// The comma becomes a dot so Float.parseFloat
												// accepts it: "12,6" gives 12.6.
												String volts = id.replace(',','.');
												Log.e("Call battery", volts);
												setBattery(Float.parseFloat(volts));
											}
			                			}else{
											// Replies missing the marker or the "][" pair resend
											// the last command.
											if (!writeToDevice) {
												reLoadFunction(lastCommand);
											}
										}
				}
				}
	                }else if ("br.com.talsator.expertx.bluetooth.le.ACTION_E0_DATA_AVAILABLE".equals(action)) {
						final String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
						Log.e(data,data);

					}
	        }
	    };
	    
	    /**
	     * A self-rescheduling poll. Each second it sends "V;" unless a reply is pending or the
	     * service is gone, and it reposts itself either way, so it keeps running until onDestroy
	     * removes it.
	     */
	    final Runnable runnableLed = new Runnable()
		  {
			  public void run()
			  {
				  if(mBluetoothLeService!=null && !isLoading){
					Log.e("MONITOR", "Acionado runnableLed");
					reLoadFunction("V;");
				  }
				  mHandler.postDelayed(this, 1000);
			  }
		  }; 
		
		/**
		 * State 1 shows the lit drawable and any other value the unlit one; the text stays white
		 * in both cases. Id must be a slot still present in ledImages.
		 */
		private void setLimiterLed(int Id, int State) {
			if (State == 1) {
				ledImages[Id].setTextColor(Color.parseColor("#FFFFFF"));
				ledImages[Id].setBackgroundResource(R.drawable.ledon);
			} else {
				ledImages[Id].setBackgroundResource(R.drawable.ledoff);
				ledImages[Id].setTextColor(Color.parseColor("#FFFFFF"));
			}
		}
		
		/**
		 * Maps RSSI to five bar images: -50 and above gives four, -51 to -70 three, -71 to -85
		 * two, -86 to -95 one and below -95 none; for example -72 shows connection2. A non-numeric
		 * value throws NumberFormatException out of onReceive.
		 */
		private void setRssiValueAndImage(String rssiResponseValue) {
			int rssiValue = Integer.parseInt(rssiResponseValue);
			if(rssiValue >= -50){
				MonitorGainSignalBarImage.setImageResource(R.drawable.connection4);
			}else if(rssiValue < -50 && rssiValue >= -70){
				MonitorGainSignalBarImage.setImageResource(R.drawable.connection3);
			}else if(rssiValue < -70 && rssiValue >= -85){
				MonitorGainSignalBarImage.setImageResource(R.drawable.connection2);
			}else if(rssiValue < -85 && rssiValue >= -95){
				MonitorGainSignalBarImage.setImageResource(R.drawable.connection1);
			}else if(rssiValue < -95){
				MonitorGainSignalBarImage.setImageResource(R.drawable.connection0);
			}
			
		}
		
		/**
		 * The tag is set before setProgress, so the onProgressChanged that setProgress triggers
		 * passes its null-tag check and picks the icon. This also replaces any earlier mute tag;
		 * the later "999" reply restores mute if the device reports it. The thumb moves to |min| +
		 * value, so -20 gives progress 33.
		 */
		private void setValueAndSeekbarMainGain(int value){
			valueMainGain.setText(Integer.toString(value) + " db");
			muteLastValueMainGain = value;
			audioImageMainGain.setTag(R.drawable.volumebutton0);
			// With MinDBMainGain fixed at -53, the first two branches compute the same progress;
			// the third covers a non-negative minimum.
			if(MinDBMainGain <= 0 && value <= 0){
				seekBarMainGain.setProgress(Math.abs(MinDBMainGain) + value);
			} else if(MinDBMainGain <= 0 && value >= 0){
				seekBarMainGain.setProgress(Math.abs(MinDBMainGain) + value);
			} else if(MinDBMainGain >= 0 && value >= 0){
				seekBarMainGain.setProgress(value - MinDBMainGain);
			}
			// Continues the startup chain with "K;".
			loadKValues();
		}
		
		private void setMuteImage(int CH, int Value){
			// Called once per channel; mutedCh counts the muted ones, so the mute icon appears
			// only once ChNo are counted, for example four 1s on a 4-channel device.
			if (Value == 1) {
				mutedCh++;
				if(mutedCh >= ChNo){
					audioImageMainGain.setImageResource(R.drawable.mute);
					audioImageMainGain.setTag(R.drawable.mute);
				}
			}
			setLoadingData(false);
			// Runs on every per-channel call, so the dialog closes after the first channel state
			// is handled.
			progress.dismiss();		    
			//Ativa a verificação do valor dos leds do limiter
		    if(!mDeviceName.equals("DEMO")){
		    	// Removing the callback before posting it with zero delay leaves only one pending
		    	// copy of the poll, however many channels call this.
		    	mHandler.removeCallbacks(runnableLed);
		    	mHandler.postDelayed(runnableLed, 0);
		    }else{
		    	// In DEMO mode, sets a tag and a 0 dB label instead of polling.
		    	setAudioImageTag();
		    	setGainCHTexts();
		    }
			
		}
		
		private void setAudioImageTag(){
			audioImageMainGain.setTag(R.drawable.volumebutton0);
		}
		
		private void setGainCHTexts(){
		    valueMainGain.setText("0 db");
		    
		}

		//Responsavel por parar o carregamento se o request demorar mais de 20s
		//Sai da atividade
		private void setLoadTimer(){
			 // Create the new timer
		    timer = new Timer();
		     
		    // Configure the timer if necessary then schedule it
		    timer.schedule(new TimerTask() {
		       // Runs on the Timer's background thread 20 s after loadXValues. If a reply is still
		       // pending, it closes the activity and posts the toast to the UI thread, since a
		       // toast needs a looper thread.
		       @Override
		        public void run() {
		    	   // Forces the end of loading values
		    	   if(isLoading){
		    		   finish();
		    		   runOnUiThread(new Runnable() {

		                  public void run() {
		            	   Toast.makeText(getApplicationContext(), getString(R.string.error_loading_values)+"\n"+getString(R.string.get_closer)+" "+mDeviceName+" "+getString(R.string.device_and_try), Toast.LENGTH_LONG).show();
		           	    }
		               });		    		   
		    	   }
		       }
		        
		    }, 20000);		
		}
		/**
		 * Maps volts to eleven drawables, mar01 to mar11, in bands; for example 12.6 V falls in
		 * the 12.5 to 13.0 band and shows mar08. The stored extremes are updated before the labels
		 * are refreshed, so the labels include the current reading.
		 */
		private void setBattery(Float volts) {
			if (volts <= 3.0f) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar01);
			} else if (volts > 3.0f && volts <= 10.3) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar02);
			} else if (volts > 10.3 && volts <= 10.5) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar03);
			} else if (volts > 10.5 && volts <= 11.0f) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar04);
			} else if (volts > 11.0f && volts <= 11.5) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar05);
			} else if (volts > 11.5 && volts <= 12.0f) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar06);
			} else if (volts > 12.0f && volts <= 12.5) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar07);
			} else if (volts > 12.5 && volts <= 13.0f) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar08);
			} else if (volts > 13.0f && volts <= 14.0f) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar09);
			} else if (volts > 14.0f && volts < 15.0f) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar10);
			} else if (volts >= 15.0f) {
				MonitorLimiterVoltageImage.setImageResource(R.drawable.mar11);
			}
			MonitorLimiterVoltageText.setText(volts + " v");
			Log.e("----------------VOLTAGEM BATERY--------------", String.valueOf(volts));
			setMaxMinVoltage(volts);
			setMinMaxVoltageText();
		}

	private void setMinMaxVoltageText(){
		// The defaults 0 and 50 stand for no reading yet; the max label is skipped at 50 or above,
		// while the min label is always set.
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		Float MaxVoltageV = prefs.getFloat("MaxVoltage", 0.0f);
		Float MinVoltageV = prefs.getFloat("MinVoltage", 50.0f);
		Log.e("----------------VOLTAGEM SETMINMAX--------------", String.valueOf(MaxVoltageV));
		if(MaxVoltageV<50.0f)
			MaxVoltage.setText("Max: "+MaxVoltageV+" volt");
		MinVoltage.setText("Min: "+MinVoltageV+" volt");
	}
	//gravar os valores
	private void setMaxMinVoltage(Float volts){
		// Keeps running extremes in PREFS: the max only rises, for readings below 50, and the min
		// only falls. With the defaults 0 and 50, a first reading of 12.6 sets both to 12.6.
		// commit writes synchronously before returning.
		Log.e("----------------VOLTAGEM X--------------", String.valueOf(volts));
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		Float MaxVoltageV = prefs.getFloat("MaxVoltage", 0.0f);
		Float MinVoltageV = prefs.getFloat("MinVoltage", 50.0f);
		if(volts>MaxVoltageV && volts<50.0f && MaxVoltageV<50.0f){
			Log.e("----------------VOLTAGEM SAVE--------------", String.valueOf(volts));
			SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
			editor.putFloat("MaxVoltage", volts);
			editor.commit();
		}
		if(volts<MinVoltageV){
			SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
			editor.putFloat("MinVoltage", volts);
			editor.commit();
		}
	}

	}
