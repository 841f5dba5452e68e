package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The phone's hotspot: whether it is on, and which of its clients is the camera.
 */
public class WifiAPUtil {
	private static final String TAG = "WifiAPUtil";
	/** The phone's ARP table, which lists the hotspot's clients. */
	public static String arpTable = "/proc/net/arp";

	public enum WIFI_AP_STATE {
		WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}

	private final WifiManager mWifiManager;

	public WifiAPUtil(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** From WifiManager's hidden getWifiApState(); newer systems number the states from 10. */
	public WIFI_AP_STATE getWifiApState() {
		try {
			int state = (Integer) mWifiManager.getClass().getMethod("getWifiApState").invoke(mWifiManager);
			return WIFI_AP_STATE.values()[state % 10];
		} catch (Exception e) {
			Log.e(TAG, "getWifiApState", e);
			return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
	}

	/**
	 * On a worker thread, reads the clients from the ARP table (only those that answer, when
	 * reachable is set), hands them to onFinishScan, then the IP of the one with the given MAC, or
	 * null, to onDeviceConnect.
	 */
	public void checkDeviceConnect(final String mac, final boolean reachable, final FinishScanListener listener) {
		new Thread(new Runnable() {
			public void run() {
				ArrayList<ClientScanResult> clients = new ArrayList<ClientScanResult>();
				String device_ip = null;
				try (BufferedReader br = new BufferedReader(new FileReader(arpTable))) {
					String line;
					while ((line = br.readLine()) != null) {
						String[] splitted = line.split(" +");
						if (splitted.length < 4 || !splitted[3].matches("..:..:..:..:..:..")
								|| splitted[3].equals("00:00:00:00:00:00")) {
							continue;
						}
						if (reachable && !InetAddress.getByName(splitted[0]).isReachable(500)) {
							continue;
						}
						clients.add(new ClientScanResult(splitted[0], splitted[3]));
						if (splitted[3].equalsIgnoreCase(mac)) {
							device_ip = splitted[0];
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "checkDeviceConnect", e);
				}
				listener.onFinishScan(clients);
				listener.onDeviceConnect(device_ip);
			}
		}).start();
	}
}
