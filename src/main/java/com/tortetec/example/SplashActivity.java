package com.tortetec.example;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortetec.util.MainApplication;
import com.tortetec.util.PreferencesService;
import com.sz.miotone.MiotoneModel;
import com.vericam.sz.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends BaseActivity {
	
	private Button album,connectdevice,appsettings;
	private long exitTime;
	private int debugflg = 0;
	private int card_detect = 2;
	private MainApplication mydevicestates;
    private String date2,time,str_Language2;
    /**
     * Means that no network id has been recorded yet; it only changes after the connect button
     * passes the address check, so the Wi-Fi teardown in onDestroy and onKeyDown runs only after
     * that.
     */
    private int NetworkId = 99999;
    PreferencesService strLanguage2 = new PreferencesService(this);
    private ImageView logoImage;
    /**
     * Decodes a raw resource as RGB_565, two bytes per pixel instead of four for ARGB_8888, which
     * halves the logo's memory. The stream is closed after decoding, a close failure is only
     * printed, and the result is null if the data can't be decoded.
     */
    public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
	    mydevicestates = (MainApplication) getApplication();
	    logoImage = (ImageView) findViewById(R.id.logomiotone);
	    logoImage.setImageBitmap(readBitMap(SplashActivity.this, R.drawable.vericam888));
	    
	    album = (Button)findViewById(R.id.album);
		album.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this, LocalFileActivity.class);
	    		startActivity(intent);
			}
			
		});
		
		connectdevice = (Button)findViewById(R.id.connectdevice);
		connectdevice.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The result is stored on the application object so other screens can read it;
				// camisConnected also refreshes mWifiInfo, which getNetworkId reads on the next
				// line.
				mydevicestates.setIsdeviceconnect(camisConnected(SplashActivity.this));
				if(mydevicestates.getIsdeviceconnect()){
					NetworkId = getNetworkId();
					// With no separator between day and hour, the first 10 characters are
					// yyyy-MM-dd and characters 10 to 17 are HH:mm:ss, which the two substrings
					// split apart.
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
					String date = sDateFormat.format(new Date());
					
					date2 = date.substring(0, 10);
					time = date.substring(10, 18);
		    		// The HTTP calls run off the main thread; failure feedback goes through
		    		// eventHandler so that the toast is shown on the main thread.
		    		new Thread(new Runnable(){
						@Override
						public void run() {
							MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3005&str="+date2);
							MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3006&str="+time);
							String result=null;
							String result2=null;
							result = MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3036");
							result2 = MiotoneModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=8036");
							Log.e("PPPii", ""+result);
							// result2 is only consulted when result is non-null; a null result
							// alone sends message 1110.
							if(result!=null){
								if(result.contains("Miotone.corp")||(result2!=null && result2.contains("Miotone.corp"))){
					    			Intent intent = new Intent(SplashActivity.this,VideoActivity.class);
					        		startActivity(intent);
				                    overridePendingTransition(R.anim.alphain, R.anim.alphaout);
				    			}
								else{
									eventHandler.sendEmptyMessage(1110);
								}
							}
							else{
								eventHandler.sendEmptyMessage(1110);  //updatefirmware
							}
						}
		    		}).start();
				}
				else{
					AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
					builder.setTitle(R.string.Lidconnection_failed);
					builder.setMessage(R.string.Lidchoose_wifi);
					builder.setNegativeButton(R.string.LidCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					
					builder.setPositiveButton(R.string.LidYes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
			                // Opens the system Wi-Fi settings screen so the user can join the
			                // device's network.
			                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
			                startActivity(wifiSettingsIntent);
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					overridePendingTransition(R.anim.alphain, R.anim.alphaout);
				}
				
			}
			
		});
		appsettings = (Button)findViewById(R.id.appsettings);
		appsettings.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// finish comes first, so this screen leaves the back stack and pressing back in
				// setup won't return here; the new activity is still started.
				finish(); 
				Intent intent = new Intent(SplashActivity.this,SetupActivity.class);
	    		startActivity(intent);
			}
			
		});
    }
    @Override
	protected void onResume() {
    	super.onResume();
    }

    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;

    private boolean camisConnected(Context context){
    	mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	mWifiInfo = mWifiManager.getConnectionInfo();
    	boolean connected = false;
		DhcpInfo d = mWifiManager.getDhcpInfo();
		String camseverip = intToIp(d.serverAddress);
	    ConnectivityManager connec =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED && (camseverip.equals("192.168.1.254") || camseverip.equals("192.168.1.10"))){
	        	connected =  true;
	    }
	    return connected;
    }
    
    
    /**
     * Returns 0 if camisConnected has never run, because mWifiInfo is only set there.
     */
    public int getNetworkId() {
        return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
    }
    
    public void disconnectWifi(int netId) {
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }
    /**
     * For example, 0xFE01A8C0 yields the bytes 0xC0, 0xA8, 0x01 and 0xFE in that order, giving
     * 192.168.1.254.
     */
    private String intToIp(int i) {
    	// the lowest byte holds the first octet of the address
    	return  ( i & 0xFF)  + "."  + 
    	    ( ( i >> 8 ) & 0xFF)  + "."  + 
    	    ( ( i >> 16 ) & 0xFF) + "." + 
    	    ( i >> 24 & 0xFF ) ;
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if ( NetworkId != 99999)
			disconnectWifi(NetworkId);
	}
    /**display the error or warning toasts */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291) {
                Toast.makeText(getBaseContext(), R.string.Lidno_memory_card, Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == 1110) {
                Toast.makeText(getBaseContext(), R.string.Lidno_update_firmware, Toast.LENGTH_SHORT).show();
            }

        }
    };
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnValue =true;

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&&(event.getAction() == KeyEvent.ACTION_DOWN))
		{
			// The first back press, or any press more than 2000 ms after the last recorded one,
			// shows a toast and records the time. A second press within 2000 ms disconnects a
			// recorded network, finishes, and ends the process.
			boolean canexit = System.currentTimeMillis() - exitTime > 2000;
			if (canexit) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {							
		    	if ( NetworkId != 99999)
					disconnectWifi(NetworkId);	
		    	finish();
				System.exit(0);
			}
		}
		else
		{

			// Other keys keep the default handling.
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

}
