package com.tortetec.util;

import android.os.Handler;

import com.sz.miotone.MiotoneModel;

/**
 * A heartbeat to the camera, once a second. When the camera stops answering it sends
 * "SocketHBModel on" to the handler, and "SocketHBModel off" when it answers again.
 */
public class SocketHBModel implements Runnable {
	private static volatile SocketHBModel current;
	private final Handler handler;
	private boolean started;

	public SocketHBModel(Handler handler) {
		this.handler = handler;
		current = this;
	}

	/** Starts the heartbeat of the last SocketHBModel made, if any and not yet started. */
	public static synchronized void startSocketHB() {
		if (current != null && !current.started) {
			current.started = true;
			Thread thread = new Thread(current);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public static synchronized void stopSocketHB() {
		current = null;
	}

	public void run() {
		boolean answering = true;
		while (current == this) {
			boolean answers = MiotoneModel.command(MiotoneModel.CMD_HEARTBEAT) != null;
			if (answers != answering && current == this) {
				answering = answers;
				handler.obtainMessage(0, "SocketHBModel " + (answers ? "off" : "on")).sendToTarget();
			}
			MiotoneModel.pause(1000);
		}
	}
}
