package com.tortetec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Folders, camera links and the camera's address shared by the activities.
 */
public class Util {
	/** The app's photos, and its cache of pictures fetched from the camera. */
	public static String local_photo_path = folder("CarDV/Photo");
	public static String local_thumbnail_path = folder("CarDV/Thumbnail");

	/** The camera's live links until it names its own (MiotoneModel.get_liveView_FMT). */
	public static String movie_url = "http://192.168.1.254:8192";
	public static String photo_url = "http://192.168.1.254:8192";

	/** The address that MiotoneModel sends every command to; a port may follow it. */
	private static String deviceIP = "192.168.1.254";

	private static String folder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), name);
		folder.mkdirs();
		return folder.getPath();
	}

	public static void setDeciceIP(String ip) {
		deviceIP = ip;
	}

	/** The URL with the camera's default address replaced by the device address setting. */
	public static String toDevice(String url) {
		return url.replace("//192.168.1.254", "//" + deviceIP);
	}

	/** True when word stands in text as a whole word. */
	public static boolean isContainExactWord(String text, String word) {
		return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
	}

	/**
	 * The phone is on the camera's Wi-Fi when Wi-Fi is connected and its DHCP server is one of the
	 * camera's two addresses. Tried up to three times, 100 ms apart.
	 */
	public static boolean camisConnected3Times(Context context, WifiManager wifiManager) {
		ConnectivityManager connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int i = 0; i < 3; i++) {
			int server = wifiManager.getDhcpInfo().serverAddress;
			String camseverip = (server & 0xFF) + "." + (server >> 8 & 0xFF) + "."
					+ (server >> 16 & 0xFF) + "." + (server >> 24 & 0xFF);
			NetworkInfo networkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED
					&& (camseverip.equals("192.168.1.254") || camseverip.equals("192.168.1.10"))) {
				return true;
			}
			SystemClock.sleep(100);
		}
		return false;
	}
}
