package com.tortetec.util;

import android.app.Application;

/**
 * Holds whether the phone was last found on the camera's Wi-Fi.
 */
public class MainApplication extends Application {
	private boolean isdeviceconnect;

	public boolean getIsdeviceconnect() {
		return isdeviceconnect;
	}

	public void setIsdeviceconnect(boolean isdeviceconnect) {
		this.isdeviceconnect = isdeviceconnect;
	}
}
