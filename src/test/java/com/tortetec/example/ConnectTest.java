/*
 * Presses the home screen's connect button against a camera HTTP server that Host starts before
 * each test and stops after it, and checks three outcomes. On the camera's Wi-Fi with accepted
 * firmware, the app sets the camera's date and time and opens VideoActivity. With other firmware,
 * or with no server answering, it toasts for an update. Off that Wi-Fi, it offers the system's
 * Wi-Fi settings.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import camera.CameraStandIn;

import com.vericam.sz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private CameraStandIn camera;

	@Before
	public void cameraUp() throws Exception {
		camera = Host.startCamera();
	}

	@After
	public void cameraDown() {
		camera.stop();
	}

	/**
	 * Builds and resumes the home screen, then clicks its connect button. The controller is
	 * returned so a test can later pause, stop and destroy that screen.
	 */
	private static ActivityController<SplashActivity> connect() {
		ActivityController<SplashActivity> home = Robolectric.buildActivity(SplashActivity.class).setup();
		home.get().findViewById(R.id.connectdevice).performClick();
		return home;
	}

	@Test
	public void connectSendsThePhonesDateAndTimeOpensTheLiveViewAndLeavesTheNetworkOnExit() throws Exception {
		Host.joinCameraWifi(true);
		WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
		// Records network id 5 as the joined network and enables it, so the last assertion can
		// show that tearing the home screen down disables that same network.
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setNetworkId(5);
		shadowOf(wifi).setConnectionInfo(joined);
		wifi.enableNetwork(5, false);
		ActivityController<SplashActivity> home = connect();
		// Connecting works off the main thread, so the looper is pumped until a start is recorded.
		// peek leaves the Intent for the next line to take.
		Host.waitUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		assertEquals(VideoActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		// Commands 3005 and 3006 store their str value in the camera's date and time. These lines
		// compare what the app sent with today's date and with three two-digit groups.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), camera.date);
		assertTrue(camera.time.matches("\\d\\d:\\d\\d:\\d\\d"));

		home.pause().stop().destroy();
		assertFalse(shadowOf(wifi).isNetworkEnabled(5));
	}

	@Test
	public void firmwareWithoutTheMarkerOrNoCameraAsksForAnUpdate() {
		Host.joinCameraWifi(true);
		// Unlike the server's default firmware string, this one ends right after the version, and
		// the app must reject it.
		camera.firmware = "CARDV_V1.0";
		connect();
		Host.waitUntil(() -> "Please update the camera firmware".equals(ShadowToast.getTextOfLatestToast()));

		// Clears the first toast so the second wait can only succeed on a new one. With the server
		// stopped, nothing answers the firmware query.
		ShadowToast.reset();
		camera.stop();
		connect();
		Host.waitUntil(() -> "Please update the camera firmware".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void notOnTheCamerasWifiOffersTheWifiSettings() {
		Host.joinCameraWifi(false);
		connect();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection failed", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The do-while loop in settle idles the looper at least once even for 0 ms, so the Intent
		// from the click is recorded before it is read.
		Host.settle(0);
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(Host.app()).getNextStartedActivity().getAction());
	}
}
