package com.tortetec.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;

import camera.CameraStandIn;

import com.tortetec.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, for the tests and the start: the phone's Wi-Fi and hotspot,
 * the camera stand-in, the app's threads, and the activities that the app starts.
 */
public class Host {
	/** What the player was given to play. */
	public static final List<DataSource> played = new ArrayList<DataSource>();

	/** WifiManager's hidden getWifiApState(), which Robolectric answers with 0: 11 off, 13 on. */
	@Implements(WifiManager.class)
	public static class ApShadow extends ShadowWifiManager {
		public static int state = 11;

		@Implementation
		protected int getWifiApState() {
			return state;
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone's Wi-Fi: joined to the camera's network (DHCP server 192.168.1.254), or not. */
	public static void joinCameraWifi(boolean joined) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				joined ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				joined ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = 0xfe01a8c0; // 192.168.1.254, low byte first
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	/** Starts the camera stand-in on loopback, points the device address at it, lets streams play. */
	public static CameraStandIn startCamera() throws IOException {
		return startCamera("127.0.0.1", 0);
	}

	public static CameraStandIn startCamera(String host, int port) throws IOException {
		CameraStandIn camera = new CameraStandIn(host, port);
		camera.start();
		Util.setDeciceIP(camera.address());
		played.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		return camera;
	}

	/** Runs the main looper while the app's threads work, until the condition holds (10 s at most). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("timed out");
			}
			settle(20);
		}
	}

	/** Runs what is due on the main looper for about the given real time. */
	public static void settle(long millis) {
		long end = System.nanoTime() + millis * 1_000_000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.nanoTime() < end);
	}

	/** Builds and shows the activity that the app started last, from its Intent; null if none. */
	public static ActivityController<? extends Activity> next() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Presses Back; true when the app then ends its process (System.exit), which is kept from ending the run. */
	public static boolean backExits(Activity activity) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return false;
		} catch (SecurityException exit) {
			return true;
		} finally {
			System.setSecurityManager(null);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> type) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = next();
		if (controller == null || !type.isInstance(controller.get())) {
			fail("expected " + type.getSimpleName() + ", got " + (controller == null ? "none" : controller.get()));
		}
		return (T) controller.get();
	}
}
