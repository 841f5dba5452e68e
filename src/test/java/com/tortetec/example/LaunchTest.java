/*
 * Checks the first screens a user meets. The launcher's image screen hands over to the home screen
 * after at least three seconds and finishes. The home screen shows its logo and three labelled
 * buttons. On the home screen, a first Back only toasts, and a second Back ends the process.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ImageView;

import com.vericam.sz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsTheImageForThreeSecondsThenHome() throws Exception {
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		long start = SystemClock.uptimeMillis();
		Activity splash = Robolectric.buildActivity(CustomVericamSpalshActivity.class, launch).setup().get();
		assertNotNull(((ImageView) splash.findViewById(R.id.custom_Image)).getDrawable());
		Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// Measured from before setup, so the gap covers the whole time the image screen stays up
		// before starting the next screen.
		assertTrue(SystemClock.uptimeMillis() - start >= 3000);
		SplashActivity home = Host.next(SplashActivity.class);
		assertTrue(splash.isFinishing());
		assertNotNull(((ImageView) home.findViewById(R.id.logomiotone)).getDrawable());
		assertEquals("Album", ((Button) home.findViewById(R.id.album)).getText().toString());
		assertEquals("Connect device", ((Button) home.findViewById(R.id.connectdevice)).getText().toString());
		assertEquals("App settings", ((Button) home.findViewById(R.id.appsettings)).getText().toString());
	}

	@Test
	public void backOnceToastsAndTwiceWithinTwoSecondsExits() {
		SplashActivity home = Robolectric.setupActivity(SplashActivity.class);
		// backExits returns false because this first Back only shows a toast and does not call
		// System.exit.
		assertFalse(Host.backExits(home));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		// The second Back follows at once, well within two seconds, so the app calls System.exit.
		// Host's security manager turns that call into a true result instead of ending the run.
		assertTrue(Host.backExits(home));
		assertTrue(home.isFinishing());
	}
}
