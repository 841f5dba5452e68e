/*
 * Exercises the live-view screen against a camera HTTP server on loopback: status, recording,
 * photos, EV, PIP, zoom, notifications, heartbeat, hotspot discovery, the camera album, the menu
 * and failures. Each test starts with Wi-Fi joined, the hotspot off, and a fresh server holding
 * two photos and one movie. The camera's public fields change only when the app sends a command,
 * so assertions read them as proof the app acted. Because the app talks to the camera on its own
 * threads, checks poll through Host.waitUntil.
 */
package com.tortetec.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import camera.CameraStandIn;

import com.sz.miotone.MiotoneModel;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;

import com.vericam.sz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * ApShadow lets each test set the hotspot state the app reads from WifiManager: 11 for off, 13 for
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ApShadow.class)
public class LiveViewTest {
	private CameraStandIn camera;
	private ActivityController<VideoActivity> controller;
	private VideoActivity video;

	@Before
	public void cameraUpAndJoined() throws Exception {
		// The state is static and the hotspot tests set 13, so it is reset before every test.
		Host.ApShadow.state = 11;
		Host.joinCameraWifi(true);
		camera = Host.startCamera();
	}

	@After
	public void closeAndCameraDown() {
		// Every test assigns controller, so teardown can always close the screen. The heartbeat
		// flag is static, and one test turns it off.
		controller.pause().stop().destroy();
		camera.stop();
		MiotoneModel.isHeartbeat = true;
	}

	/** Opens the live view and waits until it plays. */
	private void open() {
		controller = Robolectric.buildActivity(VideoActivity.class).setup();
		video = controller.get();
		// Host's media provider appends every source given to the player to Host.played. A
		// non-empty list therefore means the live link has been handed to the player.
		Host.waitUntil(() -> !Host.played.isEmpty());
	}

	private String text(int id) {
		return ((TextView) video.findViewById(id)).getText().toString();
	}

	private int background(int id) {
		// Gives the drawable resource id the view's background was created from, so tests can
		// compare it with R.drawable ids.
		return shadowOf(video.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void tap(int id) {
		video.findViewById(id).performClick();
	}

	@Test
	public void liveViewShowsTheCamerasStatusAndPlaysItsLiveLink() {
		camera.battery = 4;
		camera.movieSize = 1;
		camera.ev = 4;
		// Command 2009 divides free bytes by the rate of the current movie size, 600000 bytes a
		// second for size 1. That leaves 3725 seconds, shown as 01:02:05.
		camera.freeBytes = 3725 * 600_000L;
		open();
		Host.waitUntil(() -> text(R.id.textView_top_max_record_time).equals("01:02:05"));
		assertEquals("1280x720P30", text(R.id.textView_top_resolution));
		// Battery level 4 and EV 4 are what the camera reports. The battery_25 drawable and bar
		// position 8 are what the app is expected to make of them.
		assertEquals(R.drawable.battery_25, background(R.id.imageView_battery));
		assertEquals(8, ((SeekBar) video.findViewById(R.id.seekBar_MovieEV)).getProgress());
		assertEquals(DataSource.toDataSource("http://" + camera.address() + "/liveview"), Host.played.get(0));
		Host.waitUntil(() -> video.findViewById(R.id.surface).getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Test
	public void recordStartsAndStopsWithASnapshotBetween() {
		open();
		tap(R.id.button_record);
		// Command 2001 with par 1 sets recording. The stop drawable on the button shows the screen
		// noticed as well.
		Host.waitUntil(() -> camera.recording && background(R.id.button_record) == R.drawable.video_record_stop);
		// Counted after recording starts. The snapshot (command 2017) adds one photo, and stopping
		// a running recording saves one movie, so two files are added in all.
		int files = camera.files.size();
		tap(R.id.button_pic_on_record);
		Host.waitUntil(() -> camera.files.size() == files + 1);
		tap(R.id.button_record);
		Host.waitUntil(() -> !camera.recording && background(R.id.button_record) == R.drawable.video_record_start);
		assertEquals(files + 2, camera.files.size());
	}

	@Test
	public void withNoCardRecordOnlyToasts() {
		// Command 3024 then reports 0, and the app must refuse to record before sending command
		// 2001.
		camera.card = false;
		open();
		tap(R.id.button_record);
		assertEquals("No memory card", ShadowToast.getTextOfLatestToast());
		assertTrue(!camera.recording);
	}

	@Test
	public void photoModeShutterShowsTheShotsLeft() {
		// Photo size 0 costs 4000000 bytes. After one shot 36000000 bytes remain, so command 1001
		// reports 36000000 / 4000000 = 9 shots left.
		camera.freeBytes = 4_000_000 * 10L;
		open();
		tap(R.id.button_mode_switch);
		// Mode 0 is photo mode; the button then offers the switch back to video.
		Host.waitUntil(() -> camera.mode == 0 && background(R.id.button_mode_switch) == R.drawable.mode_changeto_video);
		// The test waits until the live view has been played a second time after the switch before
		// pressing the shutter.
		Host.waitUntil(() -> Host.played.size() > 1);
		tap(R.id.button_pic_on_record);
		Host.waitUntil(() -> text(R.id.textView_top_max_record_time).equals("9"));
	}

	private boolean waiting() {
		// True while either waiting indicator is up: the latest dialog, or the blank overlay
		// layout.
		return ShadowDialog.getLatestDialog().isShowing() || video.findViewById(R.id.layout_blank).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aCameraThatStopsAnsweringEndsEachWait() throws Exception {
		MiotoneModel.isHeartbeat = false; // its own loading dialog would cover the ones under test
		open();
		tap(R.id.button_record);
		Host.waitUntil(() -> camera.recording && !waiting());
		// With the server stopped, the snapshot command gets no answer, and the wait indicators
		// must still clear.
		camera.stop();
		tap(R.id.button_pic_on_record);
		Host.waitUntil(() -> !waiting());

		// start() binds again to the port chosen on the first start, so the address the app
		// already holds reaches the restarted server.
		camera.start();
		tap(R.id.button_record);
		Host.waitUntil(() -> !camera.recording && !waiting());
		tap(R.id.button_mode_switch);
		// The switch's status check runs on after its dialog closes, and asks for the card last.
		Thread modeSwitch = ReflectionHelpers.getStaticField(VideoActivity.class, "t13");
		// t13 is read through reflection. Waiting for that thread to end keeps its status queries
		// from overlapping with the server being stopped below.
		Host.waitUntil(() -> camera.mode == 0 && !waiting() && !modeSwitch.isAlive());
		camera.stop();
		tap(R.id.button_pic_on_record);
		Host.waitUntil(() -> !waiting());

		tap(R.id.button_mode_switch);
		// With the camera down, the mode switch must fail with this toast and still clear its
		// waiting indicator.
		Host.waitUntil(() -> "changeMode fail!!!".equals(ShadowToast.getTextOfLatestToast()) && !waiting());
	}

	/**
	 * Sends one finger down, then for each spread a two-finger event with the second finger that
	 * far right of the first. The first of these is the second finger's pointer-down; the rest are
	 * moves, each 20 ms later.
	 */
	private void pinch(float... spreads) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[1].id = 1;
		// Pointer index 1 is packed into the action's upper bits, marking the second finger as the
		// one going down.
		int action = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		video.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (float spread : spreads) {
			MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			at[0].x = 100;
			at[1].x = 100 + spread;
			video.onTouchEvent(MotionEvent.obtain(t, t += 20, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
			action = MotionEvent.ACTION_MOVE;
		}
	}

	@Test
	public void evBarPipCycleZoomAndReturnReachTheCamera() {
		open();
		SeekBar ev = (SeekBar) video.findViewById(R.id.seekBar_MovieEV);
		// setProgress does not call onStopTrackingTouch, so the listener is called directly to
		// make the app send EV. Progress 5 is expected to reach the camera as EV 7.
		ev.setProgress(5);
		shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
		Host.waitUntil(() -> camera.ev == 7);

		// Each tap must advance PIP through 1, 2 and 3, then wrap to 0. Command 3028 stores the
		// value the app sends.
		for (int pip : new int[] {1, 2, 3, 0}) {
			tap(R.id.button_pip);
			Host.waitUntil(() -> camera.pip == pip);
		}

		// Spreading the fingers from 300 to 400 must send one zoom-in, command 2031 with par 1.
		pinch(300, 400);
		Host.waitUntil(() -> camera.zoom == 1);
		// Closing the fingers from 300 to 200 sends zoom-out. The camera clamps zoom at 0, so
		// extra zoom-outs cannot push it below 0.
		pinch(300, 260, 200);
		Host.waitUntil(() -> camera.zoom == 0);

		tap(R.id.button_return);
		assertTrue(video.isFinishing());
	}

	private static String dialogMessage() {
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Returns empty when no dialog is showing, so a wait for a given message keeps polling.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : "";
	}

	@Test
	public void cameraNotificationsReachTheLiveView() {
		open();
		// The camera hands out one notification per long-poll of command 3100, waiting up to one
		// second for each. The fields change only through commands, so every wait shows the app
		// answered the text with a command.
		camera.notify("1");
		Host.waitUntil(() -> camera.recording);
		camera.notify("2");
		Host.waitUntil(() -> !camera.recording);
		// The part after & is checked through its effect: EV 4 here, and mode 0 for 1&0.
		camera.notify("2&4");
		Host.waitUntil(() -> camera.ev == 4);
		// Text that matches no code must appear unchanged as a toast.
		camera.notify("qwer test");
		Host.waitUntil(() -> "qwer test".equals(ShadowToast.getTextOfLatestToast()));
		int plays = Host.played.size();
		// Notification 8 must make the app hand the live view to the player once more.
		camera.notify("8");
		Host.waitUntil(() -> Host.played.size() > plays);
		camera.notify("1&0");
		Host.waitUntil(() -> camera.mode == 0);
		// These two codes must each end in a progress dialog telling the user the app will close.
		camera.notify("-1002");
		Host.waitUntil(() -> dialogMessage().equals("WIFIAPP_RET_CMD_CONNECT_TIMEOUT!!! Close APP"));
		camera.notify("6");
		Host.waitUntil(() -> dialogMessage().equals("Device Power Off!!! close APP"));
	}

	@Test
	public void heartbeatShowsLoadingWhileTheCameraIsSilent() throws Exception {
		open();
		// Stopping the server leaves the app's heartbeat (command 3016) unanswered. The loading
		// dialog must appear, and close again once start() brings the server back.
		camera.stop();
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Please wait…", dialogMessage());
		camera.start();
		Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The phone's hotspot is on; the ARP table lists the stand-in at 127.0.0.2 by the given MAC. */
	private void hotspot(String savedMac) throws Exception {
		camera.stop();
		camera = Host.startCamera("127.0.0.2", 80);
		Host.ApShadow.state = 13;
		File arp = File.createTempFile("arp", "");
		Files.write(arp.toPath(), ("IP address       HW type     Flags       HW address            Mask     Device\n"
				+ "127.0.0.2        0x1         0x2         00:11:22:aa:bb:cc     *        wlan0\n").getBytes());
		// WifiAPUtil reads the ARP table from this path, here pointed at the temporary file.
		WifiAPUtil.arpTable = arp.getPath();
		// Written before the test calls setup, so the saved MAC is already present when the
		// activity is created.
		video.getSharedPreferences("device_info", 0).edit().putString("device_mac", savedMac).commit();
	}

	@Test
	public void hotspotFindsTheCameraByItsMac() throws Exception {
		// The activity is only built, not set up, so hotspot() can write preferences and the ARP
		// file before onCreate runs.
		controller = Robolectric.buildActivity(VideoActivity.class);
		video = controller.get();
		// The MAC is upper-case here and lower-case in the ARP file, so the app's match must
		// ignore case.
		hotspot("00:11:22:AA:BB:CC");
		controller.setup();
		Host.waitUntil(() -> !Host.played.isEmpty());
		assertEquals(DataSource.toDataSource("http://127.0.0.2:80/liveview"), Host.played.get(0));
	}

	@Test
	public void hotspotWithoutTheCameraSaysDeviceNotFound() throws Exception {
		// Covers no saved MAC and a MAC the ARP table lacks. Each dialog is dismissed so that the
		// next round waits on a new one.
		for (String mac : new String[] {null, "00:11:22:00:00:00"}) {
			controller = Robolectric.buildActivity(VideoActivity.class);
			video = controller.get();
			hotspot(mac);
			controller.setup();
			Host.waitUntil(() -> dialogMessage().equals("Device Not Find!!! Close APP"));
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void cameraAlbumShowsPicturesDownloadedOnceAndPlaysMovies() throws Exception {
		open();
		tap(R.id.button_album);
		AlbumActivity album = Host.next(AlbumActivity.class);
		ListView files = (ListView) album.findViewById(R.id.fileList);
		// The card starts with PHO0001.JPG, PHO0002.JPG and MOV0003.MJPG, in that order.
		Host.waitUntil(() -> files.getCount() == 3);
		assertEquals("PHO0001.JPG", files.getItemAtPosition(0));
		File cached = new File(Util.local_thumbnail_path, "PHO0001.JPG");
		// Deleting the cached copy forces the first tap to download the picture.
		cached.delete();
		// The first pass downloads the picture, then the server is stopped. The second pass can
		// only show the cached file, whose bytes must still equal the camera's.
		for (int i = 0; i < 2; i++) {
			files.performItemClick(null, 0, 0);
			ImageView picture = (ImageView) Host.next(GalleryActivity.class).findViewById(R.id.imageView1);
			Host.waitUntil(() -> picture.getDrawable() != null);
			// Every picture the camera serves is 320 by 240 pixels.
			assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
			assertArrayEquals(camera.files.get("A:\\CARD\\PHOTO\\PHO0001.JPG"), Files.readAllBytes(cached.toPath()));
			camera.stop();
		}
		files.performItemClick(null, 2, 2);
		// Position 2 is the movie, which the player must load straight from the camera's /CARD/
		// URL.
		VideoView player = (VideoView) Host.next(VideoViewTestNative.class).findViewById(R.id.video);
		assertEquals("http://" + camera.address() + "/CARD/MOVIE/MOV0003.MJPG", shadowOf(player).getVideoURIString());
		assertTrue(player.isPlaying());
	}

	@Test
	public void menuSendsTheChosenResolutionAndTheLiveViewShowsIt() throws Exception {
		open();
		tap(R.id.button_menu);
		// Pauses the live view as the menu covers it, so resuming it later shows whether it picks
		// up the new resolution.
		controller.pause();
		MenuActivity menu = Host.next(MenuActivity.class);
		ListView sizes = (ListView) menu.findViewById(R.id.movieSizeList);
		// Command 3030 lists three movie sizes. Both lists start checked at 0 because the camera
		// starts with size 0 for movies and photos.
		Host.waitUntil(() -> sizes.getCount() == 3);
		assertEquals(0, sizes.getCheckedItemPosition());
		assertEquals(0, ((ListView) menu.findViewById(R.id.photoSizeList)).getCheckedItemPosition());
		// Picking index 2 must send command 2002 with par 2, which is 640x480P30, and close the
		// menu.
		sizes.performItemClick(null, 2, 2);
		Host.waitUntil(() -> menu.isFinishing());
		assertEquals(2, camera.movieSize);
		controller.resume();
		Host.waitUntil(() -> text(R.id.textView_top_resolution).equals("640x480P30"));
	}

	@Test
	public void lostWifiWarnsAndSureOpensHome() throws Exception {
		open();
		// Reporting the Wi-Fi as disconnected while the live view runs must bring up the warning
		// dialog.
		Host.joinCameraWifi(false);
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(warning).getTitle().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper once so the Intent started by the button is recorded.
		Host.settle(0);
		Host.next(SplashActivity.class);
	}

	@Test
	public void cameraDownOffersTryAgainWhichReconnectsOnceItIsUp() throws Exception {
		// The server is stopped before the screen opens, so the first connection attempt fails.
		camera.stop();
		controller = Robolectric.buildActivity(VideoActivity.class).setup();
		video = controller.get();
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ProgressDialog fail = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Connection Fail!!!", shadowOf(fail).getMessage().toString());
		assertEquals("Local File", fail.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		camera.start();
		// The server is back before the negative button is pressed, so the retry reaches it,
		// playback starts, and the dialog closes.
		fail.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitUntil(() -> !Host.played.isEmpty());
		assertTrue(!fail.isShowing());
	}
}
