/*
 * Shows a camera's live stream over Wi-Fi and drives the camera through MiotoneModel. onCreate
 * builds the three control panels and queries a layout value. Each onResume checks whether the
 * phone's hotspot is disabled or enabled, reaches the camera, runs checkDeviceStatus on a worker
 * thread and then starts playback into the SurfaceView. Commands from buttons, pinch gestures and
 * eventHandler messages run on short-lived threads, and the UI changes they cause are posted back
 * with runOnUiThread. mode, isRecording and the static isHandlerWorking flag are shared between
 * those threads and the UI; onPause clears isHandlerWorking, and MyTimerTask polls the connection
 * and blinks the recording icon.
 */
package com.tortetec.example;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.tortetec.util.ClientScanResult;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;
import com.sz.miotone.MiotoneModel;
import com.vericam.sz.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.VideoInterface;

public class VideoActivity extends BaseActivity implements VideoInterface{

	// Debugging
	public static final String TAG = "VideoActivity";
	/**
	 * Gate read by eventHandler and restartBlinkTimer. It is set true in onCreate and
	 * onResumeTask, and false in onPause, onDestroy and when MyTimerTask shows the lost-connection
	 * warning. Being static, it is shared by every instance of this activity.
	 */
	private static boolean isHandlerWorking;
	// UI
	private SurfaceView mSurface;
	private SurfaceHolder holder;
	/**
	 * Pixel format handed to MiotoneModel before every playback start.
	 * getPhoneModelAndManufacturer sets it once in onCreate, to RV32 for a fixed device list and
	 * to I420 otherwise. It is static, so all instances share it.
	 */
	private static String Chroma;

	// UI panel
	private LinearLayout movie_leftPanel, movie_rightPanel;
	private RelativeLayout movie_topPanel;

	/**
	 * Built only when MiotoneModel.isHeartbeat is set; it is given eventHandler, so its messages
	 * arrive there.
	 */
	private SocketHBModel mSocketHBModel;
	/**
	 * Runs MyTimerTask. restartBlinkTimer replaces it, and onPause and onDestroy cancel it.
	 */
	Timer blinkTimer;
	private WifiManager mWifiManager;
	private boolean isHeartbeat = false;

	private int mode = 1; // 1: video, 0: photo
	private boolean isRecording = false; // true while recording
	/**
	 * True while the panels are hidden. Each finger lift toggles it, and setRecordUI sets it back
	 * to true after hiding the panels, so the next tap shows them.
	 */
	private boolean hidePanel = true;
	private boolean hideEV = true; // true while the EV bar is hidden
	private Button button_capture;
	private Button button_return;
	private Button button_album;
	private Button button_record;
	private Button button_pic_on_record;
	private Button button_changeMode;
	private Button button_MovieEV;
	private Button button_menu;
	private Button button_pip;
	private SeekBar seekBar_MovieEV;
	private ArrayList<String> movie_res_indexList;
	private ArrayList<String> movie_res_infoList;
	/**
	 * Raw status map from MiotoneModel.qryDeviceStatus, keyed by command codes as strings.
	 * checkDeviceStatus reads 2002, 2005 and 1002 from it, and its posted runnable reads 2016 to
	 * decide isRecording.
	 */
	private Map deviceStatusMap;
	private TextView resTextView, recordTimeTextView, zoomTextView;
	/**
	 * Both hold device replies as text for recordTimeTextView. max_rec_time is a count of seconds
	 * formatted as hh:mm:ss; free_capture_num is shown as is and is replaced after each photo.
	 */
	private String max_rec_time, free_capture_num;
	private ImageView imageView_battery;
	private ImageView image_record;
	private WifiAPUtil mWifiAPUtil;
	private ProgressDialog pausedialog;
	private RelativeLayout layout_blank;
	/**
	 * After a reply to the query in onCreate this lies in 0..3, and the pip button advances it
	 * modulo 4 and sends it as par. With no usable reply it stays 10, so the first press sends 3,
	 * since 11 % 4 = 3.
	 */
	private int pipLayout = 0;
	/**
	 * Stays 0 until checkDeviceStatus sees a live view link: 1 for an http link, 2 for rtsp. The
	 * pip button acts only when it is 1.
	 */
	private int devicemode = 0;
	private ProgressDialog psDialog;
	/**
	 * isProcessing and isLoading keep setProcessing and setLoading to one dialog each. Both flags
	 * are read and written only inside runOnUiThread runnables.
	 */
	private boolean isProcessing = false;
	private boolean isLoading = false;
	/**
	 * Card status from the last successful checkDeviceStatus. The album, record and snapshot
	 * buttons act only when it equals "1"; until a query returns that, they only show the no-card
	 * toast.
	 */
	private String card_detect = "";
	/**
	 * Holders for the worker threads started below. Each is overwritten when its code runs again,
	 * and none is joined.
	 */
	private static Thread t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14;

	/**
	 * Builder for MyTimerTask's lost-connection warning. It stays non-null once the warning is
	 * built, which stops a second one being built.
	 */
	AlertDialog.Builder dialog = null;

	/**
	 * Order matters here. Chroma must be chosen before any playback, isHandlerWorking must be true
	 * before the heartbeat model can deliver events, and the init methods must create the views
	 * that onResume and the event handler touch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// Changing the PIXEL FORMAT according to the phone model
		getPhoneModelAndManufacturer();

		zoomTextView = (TextView) findViewById(R.id.Zoom);
		zoomTextView.setTextSize(22.0f);
		mWifiManager = (WifiManager) (getSystemService(Context.WIFI_SERVICE));




        /* when lunch this activity this flag isHandlerWorking should be set to true */
		isHandlerWorking = true;

		// Only the heartbeat model's construction depends on this flag; onResumeTask's hotspot-off
		// path calls SocketHBModel.startSocketHB either way.
		if (MiotoneModel.isHeartbeat) {
			mSocketHBModel = new SocketHBModel(eventHandler);
		}
			mWifiAPUtil = new WifiAPUtil(VideoActivity.this);
			psDialog = new ProgressDialog(this);

		layout_blank = (RelativeLayout) findViewById(R.id.layout_blank);
		// Queries the device over HTTP for the layout value that the pip button cycles. It runs
		// off the UI thread and writes pipLayout from there. The reply is matched as text for a
		// Value element holding 0, 1, 2 or 3.
		t5 = new Thread(new Runnable() {
			public void run() {
				String result = MiotoneModel.customFunctionForCommand(
						"http://192.168.1.254/?custom=1&cmd=3035");
				// 10 marks "no usable reply". It survives a null result and also a reply holding
				// none of the four values.
				pipLayout = 10;
				if (result == null) {
					return;
				}
				if (result.contains("<Value>0</Value>")) {
					pipLayout = 0;
				} else if (result.contains("<Value>1</Value>")) {
					pipLayout = 1;
				} else if (result.contains("<Value>2</Value>")) {
					pipLayout = 2;
				} else if (result.contains("<Value>3</Value>")) {
					pipLayout = 3;
				}
			}
		});
		t5.start();
		initMovieLeftPanel();
		initMovieRightPanel();
		initMovieTopPanel();
	}

	/**
	 * Net count of zoom-in commands sent. Zoom-out lowers it but never below 0, and it is written
	 * from the worker threads started in onTouchEvent.
	 */
	int zoomSteps = 0;

	/**
	 * A single tap toggles the panels, and every lift hides the EV bar. With two or more fingers,
	 * each MOVE past the threshold sends one zoom command on a new thread, so a long spread sends
	 * many.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// pointerCount tracks how many fingers are down. DOWN resets it to 1, each extra
				// pointer adds 1, and UP resets it to 0.
				pointerCount = 1;

				break;
			case MotionEvent.ACTION_UP:
				pointerCount = 0;
				// Both mode branches show the same panels; setMovieVisible itself keeps the left
				// panel hidden while recording.
				if (hidePanel) {
					hidePanel = false;
					if (mode == 1) {
						setMovieVisible(View.VISIBLE);
					}
					if (mode == 0) {
						setMovieVisible(View.VISIBLE);
					}
				} else {
					hidePanel = true;
					setMovieVisible(View.GONE);

				}
				hideEV = true;
				seekBar_MovieEV.setVisibility(View.GONE);
				button_MovieEV.setBackgroundResource(R.drawable.video_ev_off);

				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// oldDist is reset on every pointer change, so the next MOVE compares against the
				// current finger spacing rather than an old one.
				oldDist = spacing(event);
				pointerCount += 1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				oldDist = spacing(event);
				pointerCount -= 1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pointerCount >= 2) {
					// Pinch zoom: spreading the fingers zooms in, pinching zooms out
					float newDist = spacing(event);
					// The spacing must change by more than 1 pixel to count, and a zoom-in is sent
					// only above 250 pixels. Spreading from 240 to 260 sends one command;
					// spreading from 100 to 200 sends none, yet oldDist still follows the fingers
					// to 200.
					if (newDist > oldDist + 1) {
						if (newDist > 250) {
							LogUtils.e(String.valueOf(newDist));
							new Thread(new Runnable() {
								public void run() {
									MiotoneModel.customFunctionForCommand(
											"http://192.168.1.254/?custom=1&cmd=2031&par=1");
									zoomSteps++;}			}).start();
						}
						oldDist = newDist;
					}
					// Zoom-out uses the same 1-pixel dead band and 250-pixel floor, so a pinch
					// that ends below 250 pixels sends nothing.
					if (newDist < oldDist - 1) {
						LogUtils.e(String.valueOf(newDist));
						if (newDist > 250) {
							new Thread(new Runnable() {
								public void run() {
									MiotoneModel.customFunctionForCommand(
											"http://192.168.1.254/?custom=1&cmd=2031&par=0");
									if (zoomSteps <= 0) {
										zoomSteps = 0;
									} else {
										zoomSteps--;
									}
								}
							}).start();
						}
						oldDist = newDist;

					}
				}

				break;
		}

		return super.onTouchEvent(event);
	}
	private int pointerCount = 0;
	/**
	 * Finger spacing in pixels at the last zoom step or pointer change.
	 */
	float oldDist;

	/**
	 * Euclidean distance between pointers 0 and 1. It is called only in pointer-change events or
	 * when pointerCount is at least 2.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeTask();
	}

	/**
	 * Reconnects and restarts live view; it runs from onResume and from the Try again button. With
	 * the hotspot disabled the camera is reached directly; with it enabled, the saved MAC is first
	 * looked up among hotspot clients. Any other hotspot state does nothing.
	 */
	private void onResumeTask() {
		isHandlerWorking = true;
		seekBar_MovieEV.setVisibility(View.GONE);
		// Request the NTK CAM to change mode
		if(mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
			MiotoneModel.setWifiEventListener(eventHandler);
			// The status queries and the mode change are blocking network calls, so they run here;
			// only the playback start is posted to the UI thread.
			t6 = new Thread(new Runnable() {
				public void run() {
					new ProfileItem();
					mSurface = (SurfaceView) findViewById(R.id.surface);
					holder = mSurface.getHolder();

					// Default mode switching
					mode = 1; // default video mode

					// 1.changeMode
					if (checkDeviceStatus()) {
						SocketHBModel.startSocketHB();
						// The mode change runs only after checkDeviceStatus succeeds. A null reply
						// or a failed status check both lead to setProcessing(true), the
						// Connection Fail dialog whose buttons open local files or rerun
						// onResumeTask.
						String result = MiotoneModel.changeMode(mode);
						if (result == null) {
							Log.e(TAG, "mode_change fail");
							setProcessing(true);
							return;
						} else {
							VideoActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									MiotoneModel.setAndroidWindowChroma(VideoActivity.Chroma);
									MiotoneModel.videoPlayForLiveView(VideoActivity.this,
											VideoActivity.this, videoHandler, holder, mSurface);
								}
							});
							// Checked every 2 s; the hotspot path polls every 1 s.
							restartBlinkTimer(2000);
						}
					} else {
						setProcessing(true);
					}
				}

			});
			t6.start();
		}else if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)) {

			// On the hotspot path the camera's MAC must already be saved under
			// device_info/device_mac. Without it, the only way on is a dialog whose OK closes the
			// activity.
			SharedPreferences pref = getSharedPreferences("device_info", MODE_PRIVATE);
			String mac = pref.getString("device_mac", null);
			if (mac == null) {
				VideoActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						psDialog = new ProgressDialog(VideoActivity.this);
						psDialog.setMessage("Device Not Find!!! Close APP");
						psDialog.setCancelable(false);
						psDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								finish();
							}
						});
						psDialog.show();
					}
				});
			} else {
				// The listener's onDeviceConnect receives the camera's IP, or null when the device
				// is not found; onFinishScan is left empty.
				mWifiAPUtil.checkDeviceConnect(mac, true, new FinishScanListener() {
					@Override
					public void onFinishScan(ArrayList<ClientScanResult> clients) {

					}

					@Override
					public void onDeviceConnect(String device_ip) {
						Util.setDeciceIP(device_ip);
						if (device_ip == null) {
							Log.e(TAG, "device_ip == null");
							VideoActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									psDialog = new ProgressDialog(VideoActivity.this);
									psDialog.setMessage("Device Not Find!!! Close APP");
									psDialog.setCancelable(false);
									psDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													dialog.dismiss();
													finish();
												}
											});
									psDialog.show();
								}
							});
						} else {
							Util.setDeciceIP(device_ip);
							MiotoneModel.setWifiEventListener(eventHandler);
							mSurface = (SurfaceView) findViewById(R.id.surface);
							holder = mSurface.getHolder();

							// Default mode switching
							mode = 1; // default video mode
							t7 = new Thread(new Runnable() {
								public void run() {
									new ProfileItem();
									// 1.changeMode
									if (checkDeviceStatus()) {
										String result = MiotoneModel.changeMode(mode);
										if (result == null) {
											Log.e(TAG, "mode_change fail");
											return;
										} else {
											VideoActivity.this.runOnUiThread(new Runnable() {
												public void run() {
													MiotoneModel.setAndroidWindowChroma(Chroma);

											 			MiotoneModel.videoPlayForLiveView(VideoActivity.this,VideoActivity.this, videoHandler, holder, mSurface);

												}
											});

										}
									}
								}

							});
							t7.start();
							// This starts right after t7 is launched, so polling every 1 s begins
							// whether or not the mode change succeeds. Failures on this path show
							// no dialog.
							restartBlinkTimer(1000);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause", "videoActivity onPause");
		// isHandlerWorking is cleared first, so eventHandler drops any message still queued, and a
		// later restartBlinkTimer call creates no timer.
		isHandlerWorking = false;

		MiotoneModel.stopWifiEventListener();
		MiotoneModel.videoStop();

		setMovieVisible(View.GONE);
		if (blinkTimer != null) {
			blinkTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isHandlerWorking = false;
		if (blinkTimer != null) {
			blinkTimer.cancel();
		}
		// The model is released only here; onPause just stops events and video, so that onResume
		// can restart them.
		MiotoneModel.releaseNVTKitModel();
		Log.e("OnDestroy", "videoActivity OnDestroy");

	}

	/**
	 * Called by the player through VideoInterface. The size arguments are ignored, and the surface
	 * always fills its parent with no margins.
	 */
	@Override
	public void setSize(int width, int height) {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mLayoutParams.setMargins(0, 0, 0, 0);
		mSurface.setLayoutParams(mLayoutParams);
		mSurface.invalidate();
	}

	/**
	 * Handler that gets info from Video players.
	 */
	private Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
	/**
	 * Handler that gets device events and remote commands.
	 */
	private Handler eventHandler = new Handler() {

		// msg.obj is read as text. A message with an ampersand is a remote command whose first
		// part picks the action: 1 mode switch, 2 sets EV to the second part, 3 menu, 5 record, 6
		// snapshot. Each action is done by clicking the matching button, so that button's own
		// checks apply. Other text is matched against fixed words or numeric codes, and unknown
		// codes are ignored.
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while this is false are dropped, not kept for later.
			if (isHandlerWorking) {
				String info = msg.obj.toString();
				if (Util.isContainExactWord(info, "&")) {

					// For example, "2&5" splits into {"2","5"} and calls setEV("5").
					String[] cmd = info.split("&");
					switch (cmd[0]) {
						case "1":
							button_changeMode.callOnClick();

							break;
						case "2":
							setEV(cmd[1]);
							break;
						case "3":
							button_menu.callOnClick();
							break;
						case "5":
							button_record.callOnClick();
							break;
						case "6":
							button_pic_on_record.callOnClick();
							break;
					}


				} else if (Util.isContainExactWord(info, "qwer")) {
					Toast.makeText(VideoActivity.this, info, Toast.LENGTH_SHORT).show();
				} else if (Util.isContainExactWord(info, "SocketHBModel")) {

					// The heartbeat reports on and off as text: on opens the loading dialog, and
					// off closes it.
					if (Util.isContainExactWord(info, "on")) {

						setLoading(true);
					} else if (Util.isContainExactWord(info, "off")) {
						setLoading(false);
					}

				} else if (info.equals(String.valueOf(6))) {
					Toast.makeText(VideoActivity.this, "Device Power Off!!!", Toast.LENGTH_SHORT).show();
					psDialog = new ProgressDialog(VideoActivity.this);
					psDialog.setMessage("Device Power Off!!! close APP");
					psDialog.setCancelable(false);
					psDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							finish();
						}
					});

					// Showing Alert Message
					psDialog.show();
				} else if (info.equals(String.valueOf(1))) {
					setLoading(true);
					t2 = new Thread(new Runnable() {
						public void run() {
							String result = MiotoneModel.recordStart();
							if (result == null) {
								setLoading(false);
							} else {
								isRecording = true;
								setRecordUI();

								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								setLoading(false);

								// Chroma is set before every playback start in this file; here
								// that happens on the worker thread rather than the UI thread.
								MiotoneModel.setAndroidWindowChroma(Chroma);

								MiotoneModel.videoPlayForLiveView(VideoActivity.this,VideoActivity.this, videoHandler, holder, mSurface);

							}
						}
					});
					t2.start();
				} else if (info.equals(String.valueOf(2))) {
					setLoading(true);
					t3 = new Thread(new Runnable() {
						public void run() {
							String result = MiotoneModel.recordStop();

							if (result == null) {
								setLoading(false);
							} else {
								isRecording = false;
								setRecordUI();

								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								setLoading(false);
								MiotoneModel.setAndroidWindowChroma(Chroma);

									MiotoneModel.videoPlayForLiveView(VideoActivity.this,VideoActivity.this, videoHandler, holder, mSurface);


							}
						}
					});
					t3.start();
				} else if (info.equals(String.valueOf(-9))) {

				} else if (info.equals(String.valueOf(7))) {

				} else if (info.equals(String.valueOf(-1002))) {
					Toast.makeText(VideoActivity.this, "WIFIAPP_RET_CMD_CONNECT_TIMEOUT", Toast.LENGTH_SHORT).show();
					psDialog = new ProgressDialog(VideoActivity.this);
					psDialog.setMessage("WIFIAPP_RET_CMD_CONNECT_TIMEOUT!!! Close APP");
					psDialog.setCancelable(false);
					psDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							finish();
						}
					});

					// Showing Alert Message
					psDialog.show();
				} else if (info.equals(String.valueOf(8))) {

					// Code 8 refreshes the stream links and then restarts live view. When the map
					// is null or lacks MovieLiveViewLink, the previous Util URLs are kept.
					t4 = new Thread(new Runnable() {
						public void run() {

							Map map = MiotoneModel.get_liveView_FMT();
							if (map != null) {
								if (map.get("MovieLiveViewLink") != null) {
									Util.movie_url = map.get("MovieLiveViewLink").toString();
									Util.photo_url = map.get("PhotoLiveViewLink").toString();
								}
							}
							VideoActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									MiotoneModel.setAndroidWindowChroma(Chroma);

										MiotoneModel.videoPlayForLiveView(VideoActivity.this,VideoActivity.this, videoHandler, holder, mSurface);

								}
							});

						}
					});
					t4.start();
				}
			}
		}
	};
	// Sets the visibility of the panels; the left panel stays hidden while
	// recording.
	private void setMovieVisible(int vis) {
		movie_leftPanel.setVisibility(vis);
		if (isRecording) {
			// This comes after the first call, so while recording it overrides vis even when vis
			// is VISIBLE.
			movie_leftPanel.setVisibility(View.INVISIBLE);
		}
		movie_rightPanel.setVisibility(vis);
		movie_topPanel.setVisibility(vis);
	}

	/**
	 * Queries the device status and updates the UI with it.
	 */
	private boolean checkDeviceStatus() {
		// 1.device status check one time
		isHeartbeat = true;
		// This method runs on worker threads (t6, t7, t10 and t13), so every view change in it is
		// posted with runOnUiThread while the queries block. It returns false at the first query
		// with no reply, leaving the later values from the previous call.
		if (isHeartbeat) {
			Map map = MiotoneModel.get_liveView_FMT();
			if (map != null) {
				if (map.get("MovieLiveViewLink") != null) {
					Util.movie_url = map.get("MovieLiveViewLink").toString();
					Util.photo_url = map.get("PhotoLiveViewLink").toString();
				}
			}
			// devicemode is derived from the stored URL even when this call got no map. A URL with
			// neither scheme leaves devicemode as it was.
			if (Util.movie_url.contains("http")) {
				devicemode = 1;
			}
			if (Util.movie_url.contains("rtsp")) {
				devicemode = 2;
			}
			// 1.1query battery status
			final String ack_battery = MiotoneModel.qryBatteryStatus();
			if (ack_battery == null) {
				Log.e(TAG, "battery no response");
				return false;
			} else {
				VideoActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						switch (ack_battery) {
							case "0":
								imageView_battery.setBackgroundResource(R.drawable.battery_full);
								break;
							case "1":
								imageView_battery.setBackgroundResource(R.drawable.battery_75);
								break;
							case "2":
								imageView_battery.setBackgroundResource(R.drawable.battery_half);
								break;
							case "3":
								imageView_battery.setBackgroundResource(R.drawable.battery_zero);
								break;
							case "4":
								imageView_battery.setBackgroundResource(R.drawable.battery_25);
								break;
							case "5":
								imageView_battery.setBackgroundResource(R.drawable.battery_charging);
								break;
						}
					}
				});
			}

			// 1.2query movie/photo resolution list
			ParseResult result = MiotoneModel.qryDeviceRecSizeList();
			if (result == null) {

				return false;
			} else {
				movie_res_indexList = result.getRecIndexList();
				movie_res_infoList = result.getRecInfoList();
				// An empty resolution list counts as a failure, just like no reply.
				if (movie_res_indexList.isEmpty()) {
					Log.e(TAG, "query_movie_size fail");

					return false;
				}

			}

			// 2.query_device_status by movie_res_infoList and get the current
			// 2002(resolution) and 2005(EV) and 1002(capture size)
			deviceStatusMap = MiotoneModel.qryDeviceStatus();
			if (deviceStatusMap == null) {
				return false;
			} else {
				Iterator iter = deviceStatusMap.entrySet().iterator();
				while (iter.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iter.next();
					final String key = (String) entry.getKey();
					final String val = (String) entry.getValue();

					// The current resolution value is looked up in movie_res_indexList, and the
					// entry at the same position in movie_res_infoList is shown. If the value
					// matches position 1, infoList[1] is shown; with no match the label is
					// unchanged. This happens only in video mode.
					if (key.equals("2002")) {
						if (mode == 1) {
							// Get the index of resolution in resolution list and
							// set the
							// textview_resolution
							for (int i = 0; i < movie_res_indexList.size(); i++) {
								if (val.equals(movie_res_indexList.get(i))) {
									final int index = i;
									VideoActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											resTextView.setText(movie_res_infoList.get(index));
										}
									});
									break;
								}
							}
						}
					}
					if (key.equals("2005")) {
						VideoActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								// The bar is inverted: device value 0 shows as progress 12, and 12
								// shows as 0. onStopTrackingTouch sends 12 minus progress back, so
								// the mapping round-trips.
								seekBar_MovieEV.setProgress(12 - Integer.valueOf(val));
							}
						});
					}
					if (key.equals("1002")) {
						if (mode == 0) {
							// Get the image capture resolution index of
							// resolution
							// in resolution list and set the textview_resolution
							VideoActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									// In photo mode the capture size value is used as an index
									// into ProfileItem.list_capturesize.
									resTextView.setText(ProfileItem.list_capturesize.get(Integer.valueOf(val)));
								}
							});
						}
					}

				}
			}

			// 3.query max record time and free capture number
			max_rec_time = MiotoneModel.qryMaxRecSec();
			// Both counts are required; if either is missing, the whole check fails.
			if (max_rec_time == null) {

				return false;
			}
			free_capture_num = MiotoneModel.qryMaxPhotoNum();
			if (free_capture_num == null) {

				return false;
			}
			VideoActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					image_record = (ImageView) findViewById(R.id.image_onRecord);
					// set recording icon
					if (deviceStatusMap.get("2016").equals("1")) {
						isRecording = true;
					} else {
						isRecording = false;
					}

					setRecordUI();
					if (mode == 0) // photo
					{
						recordTimeTextView.setText(free_capture_num);
					} else if (mode == 1) // video
					{
						// The seconds are split into hh:mm:ss, so 3725 gives 01:02:05. Hours are
						// not capped, so 360000 shows as 100:00:00.
						int sec = Integer.valueOf(max_rec_time);
						recordTimeTextView.setText(new StringBuilder(String.format("%02d", sec / 3600)).append(":")
								.append(String.format("%02d", (sec / 60) % 60)).append(":")
								.append(String.format("%02d", sec % 60)).toString());
					}
				}
			});

		}

		// 4.query card status
		card_detect = MiotoneModel.qryCardStatus();
		// card_detect was refreshed just above, after every earlier query had succeeded.
		return true;
	}

	// ***** Movie mode *****

	// ===== Left panel control =====
	private void initMovieLeftPanel() {
		// The panels start hidden, and hidePanel starts true, so the first tap shows them.
		movie_leftPanel = (LinearLayout) findViewById(R.id.layout_left);
		movie_leftPanel.setVisibility(View.GONE);

		button_changeMode = (Button) findViewById(R.id.button_mode_switch);
		button_changeMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mode Change
				if (mode == 1) {
					changeMode(0);
				} else {
					changeMode(1);
				}
			}
		});

		button_MovieEV = (Button) findViewById(R.id.button_MovieEV);
		button_MovieEV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The EV bar can be toggled only while not recording; while recording, a fixed
				// toast is shown instead.
				if (!isRecording) {
					if (hideEV) {
						hideEV = false;
						seekBar_MovieEV.setVisibility(View.VISIBLE);
						button_MovieEV.setBackgroundResource(R.drawable.video_ev_on);
					} else {
						hideEV = true;
						seekBar_MovieEV.setVisibility(View.GONE);
						button_MovieEV.setBackgroundResource(R.drawable.video_ev_off);
					}
				} else {
					Toast.makeText(VideoActivity.this, "\u951f\u65a4\u62f7v\u951f\u65a4\u62f7!! \u951f\u7d43\u951f\u7d62\u951f\u65a4\u62f7\u951f\u7d3cV!!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		seekBar_MovieEV = (SeekBar) findViewById(R.id.seekBar_MovieEV);
		seekBar_MovieEV.setVisibility(View.GONE);
		// The starting background is ev_off; the first toggle moves to the video_ev_on and
		// video_ev_off pair.
		button_MovieEV.setBackgroundResource(R.drawable.ev_off);
		seekBar_MovieEV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The EV value is sent only when the finger is released, not while dragging, and
				// never while recording.
				if (!isRecording) // video
				{
					t8 = new Thread(new Runnable() {
						public void run() {
							MiotoneModel.setMovieEV(String.valueOf(12 - seekBar_MovieEV.getProgress()));
						}
					});
					t8.start();
				} else {
					Toast.makeText(VideoActivity.this, "Recoding!!", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		button_menu = (Button) findViewById(R.id.button_menu);
		button_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!isRecording) {
					Intent intent = new Intent();
					intent.setClass(VideoActivity.this, MenuActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(VideoActivity.this, "Recoding!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		button_pip = (Button) findViewById(R.id.button_pip);
		button_pip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				LogUtils.e(String.valueOf(devicemode));
				// This acts only for http devices (devicemode 1) and, inside the thread, only
				// while not recording. The four branches send par equal to the new pipLayout,
				// which is changed on the worker thread.
				if (devicemode == 1) {
					t9 = new Thread(new Runnable() {
						public void run() {

							if (!isRecording) {
								pipLayout++;
								pipLayout = pipLayout % 4;
								LogUtils.e(String.valueOf(pipLayout));
								if (pipLayout == 0) {
									MiotoneModel.customFunctionForCommand(
											"http://192.168.1.254/?custom=1&cmd=3028&par=0");
								} else if (pipLayout == 1) {
									MiotoneModel.customFunctionForCommand(
											"http://192.168.1.254/?custom=1&cmd=3028&par=1");
								} else if (pipLayout == 2) {
									MiotoneModel.customFunctionForCommand(
											"http://192.168.1.254/?custom=1&cmd=3028&par=2");
								} else if (pipLayout == 3) {
									MiotoneModel.customFunctionForCommand(
											"http://192.168.1.254/?custom=1&cmd=3028&par=3");
								}

							}
						}
					});
					t9.start();
				}
			}
		});
	}

	private void initMovieRightPanel() {
		movie_rightPanel = (LinearLayout) findViewById(R.id.layout_right);
		movie_rightPanel.setVisibility(View.GONE);
		button_return = (Button) findViewById(R.id.button_return);
		button_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		button_album = (Button) findViewById(R.id.button_album);
		button_album.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Opening the album needs card_detect equal to "1" and no recording in progress.
				if (!card_detect.equals("1")) {
					Toast.makeText(VideoActivity.this, R.string.Lidno_memory_card, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!isRecording) {
						Intent intent = new Intent(VideoActivity.this,
								AlbumActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(VideoActivity.this, "Recoding!!", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		button_record = (Button) findViewById(R.id.button_record);
		button_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				seekBar_MovieEV.setVisibility(View.GONE);
				if (!card_detect.equals("1")) {
					Toast.makeText(VideoActivity.this, R.string.Lidno_memory_card, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Only video mode records. In photo mode a press does nothing beyond hiding
					// the EV bar.
					if (mode == 1) // video mode
					{
						setLoading(true);
						t10 = new Thread(new Runnable() {
							public void run() {

								// isRecording decides between start and stop when the thread runs.
								// After a stop, checkDeviceStatus refreshes the counters and card
								// flag. On success the loading dialog closes, then live view
								// restarts after 100 ms.
								if (!isRecording) { // start recording
									String result = MiotoneModel.recordStart();
									if (result == null) {
										setLoading(false);
										return;
									}
									isRecording = true;
									setRecordUI();

								} else // stop recording
								{
									String result = MiotoneModel.recordStop();
									if (result == null) {
										setLoading(false);
										return;
									}
									isRecording = false;
									if (!checkDeviceStatus()) {
										setLoading(false);
										return;
									}
									setRecordUI();

								}
								setLoading(false);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								MiotoneModel.setAndroidWindowChroma(Chroma);
								MiotoneModel.videoPlayForLiveView(VideoActivity.this,VideoActivity.this, videoHandler, holder, mSurface);

							}
						});
						t10.start();
					}
				}
			}
		});
		button_pic_on_record = (Button) findViewById(R.id.button_pic_on_record);
		button_pic_on_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!card_detect.equals("1")) {
					Toast.makeText(VideoActivity.this, R.string.Lidno_memory_card, Toast.LENGTH_SHORT)
							.show();
				} else {
					// In video mode a snapshot is allowed only while recording. In photo mode it
					// takes a photo and shows the free count taken from the reply's FREEPICNUM.
					if (mode == 1) // video mode
					{
						// capture when recording
						if (isRecording) {

							setLoading(true);
							// The blank overlay covers the preview until the capture's command
							// returns, with a reply or without.
							layout_blank.setVisibility(View.VISIBLE);
							t11 = new Thread(new Runnable() {
								public void run() {
									MiotoneModel.takePictureOnRecord();
									VideoActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											layout_blank.setVisibility(View.GONE);
										}
									});
									setLoading(false);
								}
							});
							t11.start();

						}else{
							Toast.makeText(VideoActivity.this, R.string.Lidrecording_snapshot, Toast.LENGTH_SHORT).show();
						}

						// capture in photo mode
					} else {
						setLoading(true);
						layout_blank.setVisibility(View.VISIBLE);
						t12 = new Thread(new Runnable() {
							public void run() {
								final Map result = MiotoneModel.takePhoto();
								VideoActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										layout_blank.setVisibility(View.GONE);
										// A null map leaves the shown count unchanged; the overlay
										// is hidden either way.
										if (result != null) {
											free_capture_num = (String) result.get("FREEPICNUM");
											recordTimeTextView.setText(free_capture_num);
										}
									}
								});
								setLoading(false);
							}
						});
						t12.start();

					}
				}
			}
		});
	}

	private void initMovieTopPanel() {
		movie_topPanel = (RelativeLayout) findViewById(R.id.layout_top);
		movie_topPanel.setVisibility(View.GONE);
		resTextView = (TextView) findViewById(R.id.textView_top_resolution);
		recordTimeTextView = (TextView) findViewById(R.id.textView_top_max_record_time);
		imageView_battery = (ImageView) findViewById(R.id.imageView_battery);
	}

	// *****
	// Change mode from video mode to photo mode or photo mode to video mode.
	private void changeMode(final int _mode) {
		// mode changes before the device acknowledges; a failed command restores it and the button.
		final int oldMode = mode;
		mode = _mode;
		setLoading(true);

		// The command runs here while the button and panels change at once on the UI thread. One
		// second after a reply, the player restarts in the stream for the new mode, then
		// checkDeviceStatus refreshes the labels.
		t13 = new Thread(new Runnable() {
			public void run() {
				String ack = MiotoneModel.customFunctionForCommand(
						"http://192.168.1.254/?custom=1&cmd=3001&par=" + _mode);
				// On a null reply the old mode and button image are restored, but the panels stay
				// hidden.
				if (ack == null) {
					VideoActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							mode = oldMode;
							setModeButton(oldMode);
							Toast.makeText(VideoActivity.this, "changeMode fail!!!", Toast.LENGTH_SHORT)
									.show();
						}
					});
					setLoading(false);
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (_mode == 0) // photo
					{
						MiotoneModel.setAndroidWindowChroma(Chroma);

							MiotoneModel.videoPlayForPhotoCapture(VideoActivity.this,VideoActivity.this, videoHandler, holder, mSurface);

					} else if (_mode == 1) // movie
					{
						MiotoneModel.setAndroidWindowChroma(Chroma);

							MiotoneModel.videoPlayForLiveView(VideoActivity.this,VideoActivity.this, videoHandler, holder, mSurface);

					}
					setLoading(false);
					if (!checkDeviceStatus()) {

					}
				}
			}
		});
		t13.start();

		// This runs before the reply arrives, so the button shows the requested mode first.
		setModeButton(_mode);

		setMovieVisible(View.GONE);
		seekBar_MovieEV.setVisibility(View.GONE);
	}

	/**
	 * The image shows the mode that a press switches to: the still image in video mode and the
	 * video image otherwise.
	 */
	private void setModeButton(int _mode) {
		if (_mode == 1)
		{
			button_changeMode.setBackgroundResource(R.drawable.mode_changeto_still);
		} else {
			button_changeMode.setBackgroundResource(R.drawable.mode_changeto_video);
		}
	}

	/**
	 * First check after 1 s, then every period ms. Each resume makes a new Timer, and onPause
	 * cancels it; one made before is cancelled, and none is made once paused.
	 */
	private void restartBlinkTimer(long period) {
		if (blinkTimer != null) {
			blinkTimer.cancel();
		}
		if (isHandlerWorking) {
			// Daemon timer, so its thread does not keep the process alive.
			blinkTimer = new Timer(true);
			blinkTimer.schedule(new MyTimerTask(), 1000, period);
		}
	}

	/**
	 * Posts to the UI thread, so worker threads call it directly. In every branch the panels end
	 * INVISIBLE and hidePanel ends true. image_record is assigned in checkDeviceStatus's posted
	 * runnable, just before that runnable's own call here.
	 */
	private void setRecordUI() {
		VideoActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				if (mode == 1) {
					if (!isRecording) {
						image_record.setVisibility(ImageView.INVISIBLE);
						button_record.setBackgroundResource(R.drawable.video_record_start);
						button_pic_on_record
								.setBackgroundResource(R.drawable.video_rec_shut_disable);
						button_album.setBackgroundResource(R.drawable.video_file2);
						setMovieVisible(View.INVISIBLE);
						hidePanel = true;
					} else {
						image_record.setVisibility(ImageView.VISIBLE);
						button_record.setBackgroundResource(R.drawable.video_record_stop);
						button_pic_on_record.setBackgroundResource(R.drawable.video_rec_shut);
						button_album.setBackgroundResource(R.drawable.video_file_disable2);
						setMovieVisible(View.INVISIBLE);

						recordTimeTextView.setText("(Recording...)");
						hidePanel = true;
					}
				} else {
					image_record.setVisibility(ImageView.INVISIBLE);
					button_record.setBackgroundResource(R.drawable.video_record_disable);
					button_pic_on_record.setBackgroundResource(R.drawable.video_rec_shut);
					setMovieVisible(View.INVISIBLE);
					recordTimeTextView.setText("(Recording...)");
					hidePanel = true;
				}
			}
		});
	}

	/**
	 * An open is ignored while a dialog is already up, so nested callers share one dialog. A close
	 * always dismisses pausedialog, which only an open creates, so a close needs an earlier open.
	 */
	private void setLoading(final boolean isOpen) {

		VideoActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				if (isOpen) {
					if (!isLoading) {

						pausedialog = ProgressDialog.show(VideoActivity.this,
								getResources().getString(R.string.LidProcessing),
								getResources().getString(R.string.LidPleasewait), true);
						isLoading = true;
					}
				} else {
					isLoading = false;
					pausedialog.dismiss();
				}
			}
		});

	}

	private void setClickable(final boolean is) {

		button_record.setClickable(is);
		button_pic_on_record.setClickable(is);
		button_album.setClickable(is);
		button_changeMode.setClickable(is);
		button_MovieEV.setClickable(is);
		seekBar_MovieEV.setClickable(is);
		button_menu.setClickable(is);
		button_capture.setClickable(is);
	}

	/**
	 * Reuses psDialog, replacing its message and buttons: Try again reruns onResumeTask, and Local
	 * File opens LocalFileActivity. isProcessing stops a second failure from showing it again.
	 */
	private void setProcessing(final boolean is) {
		VideoActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				if (is) {
					if (!isProcessing) {
						isProcessing = true;

						psDialog.setMessage("Connection Fail!!!");

						psDialog.setCancelable(false);
						psDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Local File",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										setProcessing(false);
										Intent intent = new Intent(VideoActivity.this,
												LocalFileActivity.class);
										startActivity(intent);
									}
								});

						psDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Try again",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										setProcessing(false);
										onResumeTask();
									}
								});

						// Showing Alert Message
						psDialog.show();
					}
				} else {
					isProcessing = false;
					psDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The value from a remote command is sent as given, without the seek bar's 12 minus progress
	 * conversion.
	 */
	private void setEV(final String which) {
		t14 = new Thread(new Runnable() {
			public void run() {
				MiotoneModel.setMovieEV(which);
			}
		});
		t14.start();
	}

	private void initWIFISetting() {

		new Thread(new Runnable() {
			public void run() {

			}
		}).start();
	}

	/**
	 * Exact, case-sensitive matches of Build.MANUFACTURER and Build.MODEL against a fixed list
	 * choose RV32; every other device gets I420.
	 */
	private void getPhoneModelAndManufacturer() {
		String model = Build.MODEL;
		// Some models of HUAWEI phones cannot use I420
		if (Build.MANUFACTURER.equals("HUAWEI") && (model.equals("PE-TL20") || model
				.equals("P7-L00") || model.equals("P7-L07") || model.equals("P7-L09") || model
				.equals("H60-L01") || model.equals("H60-L02") || model.equals("H60-L11") || model
				.equals("H60-L12") || model.equals("H60-L21") || model.equals("PE-TL20") || model
				.equals("PE-UL00") || model.equals("PE-CL00") ) )
		{
			Chroma = "RV32";
		} else
		{
			Chroma = "I420";
		}
	}

	/**
	 * Runs on the Timer's thread once per period, and the connection check is posted to the UI
	 * thread. When Util.camisConnected3Times returns false, isHandlerWorking is cleared and one
	 * warning dialog is built; its confirm opens SplashActivity. dialog is never reset, so the
	 * warning appears at most once per activity instance.
	 */
	public class MyTimerTask extends TimerTask {
		/**
		 * Flips on every run while recording, so the icon alternates between GONE and VISIBLE.
		 * With a 2 s period, it shows for 2 s and then hides for 2 s.
		 */
		boolean isOn = true;

		@Override
		public void run() {

			// 检查与NTKCAM的连接
			VideoActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (!Util.camisConnected3Times(VideoActivity.this, mWifiManager)) {
						if (dialog == null) {
							isHandlerWorking = false;
							dialog = new AlertDialog.Builder(VideoActivity.this);
							dialog.setTitle(getResources().getString(R.string.Warning))
									.setMessage(getResources()
											.getString(R.string.WhehterToReturnMain))
									.setPositiveButton(
											getResources().getString(R.string.Sure),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													Intent i = new Intent(VideoActivity.this,
															SplashActivity.class);
													startActivity(i);
												}
											}).create().show();
						}
					}
				}
			});
			// Blink the recording indicator
			if (isRecording) {
				if (isOn) {

					VideoActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							image_record.setVisibility(View.GONE);
						}
					});
					isOn = false;
				} else {
					VideoActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							image_record.setVisibility(View.VISIBLE);
						}
					});
					isOn = true;
				}
			}
		}
	}
}
