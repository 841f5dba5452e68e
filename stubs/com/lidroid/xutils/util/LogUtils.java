/*
 * Stand-in for xUtils' LogUtils, which no registry serves. It holds only the call that the app
 * makes, e(String), and writes it to Android's log under the caller's class name.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		Log.e(className.substring(className.lastIndexOf('.') + 1), content);
	}
}
