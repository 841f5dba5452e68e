package com.sz.miotone;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import org.videolan.libvlc.VideoInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's link to the camera: its HTTP commands, which it answers with small XML replies, its
 * notifications, and the player of its live view. Every command goes to the device address
 * setting (Util.setDeciceIP). Each query returns null when the camera does not answer.
 */
public class MiotoneModel {
	private static final String TAG = "MiotoneModel";
	private static final String CMD = "http://192.168.1.254/?custom=1&cmd=";
	/** Waits up to a second for the camera's next notification. */
	private static final int CMD_NOTIFICATION = 3100;
	public static final int CMD_HEARTBEAT = 3016;

	public static boolean isHeartbeat = true;

	private static MediaPlayer player;
	private static String chroma;
	private static volatile Handler eventHandler;
	private static Thread eventThread;

	/** An HTTP GET; returns the reply's body, or null when the camera does not answer. */
	public static String customFunctionForCommand(String url) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			download(url, 5000, body);
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, url + ": " + e);
			return null;
		}
	}

	/** Copies the body of an HTTP GET of the url, sent to the device address, to out. */
	public static void download(String url, int readTimeout, OutputStream out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Util.toDevice(url)).openConnection();
		try {
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(readTimeout);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			conn.disconnect();
		}
	}

	public static String command(int cmd) {
		return customFunctionForCommand(CMD + cmd);
	}

	public static String command(int cmd, Object par) {
		return customFunctionForCommand(CMD + cmd + "&par=" + par);
	}

	/** The reply's tags that hold plain text, by name; null when there is no reply. */
	private static Map<String, String> tags(String reply) {
		return pairs(reply, "<(\\w+)>([^<]*)</\\1>");
	}

	private static String value(String reply) {
		return reply == null ? null : tags(reply).get("Value");
	}

	public static String changeMode(int mode) {
		return command(3001, mode);
	}

	public static String recordStart() {
		return command(2001, 1);
	}

	public static String recordStop() {
		return command(2001, 0);
	}

	public static String takePictureOnRecord() {
		return command(2017);
	}

	/** Holds FREEPICNUM, the shots left after this one. */
	public static Map takePhoto() {
		return tags(command(1001));
	}

	public static String setMovieEV(String ev) {
		return command(2005, ev);
	}

	/** Holds MovieLiveViewLink and PhotoLiveViewLink. */
	public static Map get_liveView_FMT() {
		return tags(command(2019));
	}

	/** "0" full to "4" low, "5" charging. */
	public static String qryBatteryStatus() {
		return value(command(3019));
	}

	public static String qryMaxRecSec() {
		return value(command(2009));
	}

	public static String qryMaxPhotoNum() {
		return value(command(1003));
	}

	/** "1" when a card is in. */
	public static String qryCardStatus() {
		return value(command(3024));
	}

	/** The camera's movie resolutions, each an Index and a Name. */
	public static ParseResult qryDeviceRecSizeList() {
		Map<String, String> sizes = pairs(command(3030), "<Index>(.*?)</Index>\\s*<Name>(.*?)</Name>");
		if (sizes == null) {
			return null;
		}
		ParseResult result = new ParseResult();
		for (Map.Entry<String, String> size : sizes.entrySet()) {
			result.add(size.getKey(), size.getValue());
		}
		return result;
	}

	/** Each setting's command, such as 2002, mapped to its value. */
	public static Map qryDeviceStatus() {
		return pairs(command(3014), "<Cmd>(\\d+)</Cmd>\\s*<Status>(-?\\d+)</Status>");
	}

	/** The files on the camera's card: each name mapped to its http address. */
	public static Map<String, String> qryFileList() {
		Map<String, String> paths = pairs(command(3015), "<NAME>(.*?)</NAME>\\s*<FPATH>(.*?)</FPATH>");
		if (paths != null) {
			for (Map.Entry<String, String> file : paths.entrySet()) {
				String path = file.getValue();
				file.setValue(Util.toDevice("http://192.168.1.254/"
						+ path.substring(path.indexOf('\\') + 1).replace('\\', '/')));
			}
		}
		return paths;
	}

	/** Each match's first group mapped to its second; null when there is no reply. */
	private static Map<String, String> pairs(String reply, String pattern) {
		if (reply == null) {
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		Matcher m = Pattern.compile(pattern).matcher(reply);
		while (m.find()) {
			map.put(m.group(1), m.group(2));
		}
		return map;
	}

	/**
	 * Hands each notification of the camera to the handler, as a Message whose obj is its text,
	 * until stopWifiEventListener.
	 */
	public static synchronized void setWifiEventListener(Handler handler) {
		eventHandler = handler;
		if (eventThread == null) {
			eventThread = new Thread(new Runnable() {
				public void run() {
					listenForEvents();
				}
			});
			eventThread.setDaemon(true);
			eventThread.start();
		}
	}

	public static synchronized void stopWifiEventListener() {
		eventHandler = null;
	}

	private static void listenForEvents() {
		while (true) {
			synchronized (MiotoneModel.class) {
				if (eventHandler == null) {
					eventThread = null;
					return;
				}
			}
			String reply = command(CMD_NOTIFICATION);
			String text = reply == null ? null : tags(reply).get("String");
			Handler handler = eventHandler;
			if (text != null && handler != null) {
				handler.obtainMessage(0, text).sendToTarget();
			}
			if (reply == null) {
				pause(1000);
			}
		}
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The pixel format of the next play: "RV32" or "I420". */
	public static void setAndroidWindowChroma(String windowChroma) {
		chroma = windowChroma;
	}

	public static void videoPlayForLiveView(Context context, VideoInterface videoInterface,
			Handler handler, SurfaceHolder holder, SurfaceView surface) {
		play(Util.movie_url, videoInterface, holder);
	}

	public static void videoPlayForPhotoCapture(Context context, VideoInterface videoInterface,
			Handler handler, SurfaceHolder holder, SurfaceView surface) {
		play(Util.photo_url, videoInterface, holder);
	}

	/** Plays the link on the surface, on the main thread, and reports the video's size. */
	private static void play(final String url, final VideoInterface videoInterface, final SurfaceHolder holder) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				videoStop();
				holder.setFormat("RV32".equals(chroma) ? PixelFormat.RGBX_8888 : ImageFormat.YV12);
				player = new MediaPlayer();
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						videoInterface.setSize(mp.getVideoWidth(), mp.getVideoHeight());
					}
				});
				try {
					player.setDisplay(holder);
					player.setDataSource(Util.toDevice(url));
					player.prepareAsync();
				} catch (IOException | RuntimeException e) {
					Log.e(TAG, "play " + url, e);
				}
			}
		});
	}

	public static void videoStop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** Stops the player and the heartbeat. */
	public static void releaseNVTKitModel() {
		videoStop();
		SocketHBModel.stopSocketHB();
	}
}
