package com.tortetec.util;

import java.util.ArrayList;

/**
 * Told the result of WifiAPUtil.checkDeviceConnect, on its worker thread.
 */
public interface FinishScanListener {
	void onFinishScan(ArrayList<ClientScanResult> clients);

	void onDeviceConnect(String device_ip);
}
