/*
 * Checks the app's language handling. A language picked under App settings applies to the
 * settings, language and home screens. The default locale decides the labels when none was picked
 * in the test. The help screen shows the image for the saved language. Each step clicks a control,
 * then builds the started Intent with Host.next, so the test follows the app's own navigation.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.tortetec.util.PreferencesService;
import com.vericam.sz.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The JVM default locale is global, so it is captured when the test object is built and put
	 * back after each test.
	 */
	private final Locale system = Locale.getDefault();

	@After
	public void restoreSystemLanguage() {
		Locale.setDefault(system);
	}

	private static String text(Activity activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void languageChosenInSettingsShowsOnEveryScreen() throws Exception {
		Robolectric.setupActivity(SplashActivity.class).findViewById(R.id.appsettings).performClick();
		SetupActivity setup = Host.next(SetupActivity.class);
		setup.findViewById(R.id.language).performClick();
		LanguageActivity language = Host.next(LanguageActivity.class);
		// English must be the starting choice.
		assertTrue(((RadioButton) language.findViewById(R.id.radioenglish)).isChecked());

		language.findViewById(R.id.radiochinese).performClick();
		// peek leaves the Intent queued for Host.next below. FLAG_ACTIVITY_CLEAR_TASK makes the
		// start clear the existing task, so the language screen comes back with the new language.
		Intent relaunch = shadowOf(language).peekNextStartedActivity();
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		language = Host.next(LanguageActivity.class);
		assertTrue(((RadioButton) language.findViewById(R.id.radiochinese)).isChecked());

		language.findViewById(R.id.languagesetup).performClick();
		assertTrue(language.isFinishing());
		setup = Host.next(SetupActivity.class);
		assertEquals("语言", text(setup, R.id.language));
		assertEquals("服务声明", text(setup, R.id.service));
		// Back is pressed through backExits. Its result is not used; only the home screen it
		// starts next matters.
		Host.backExits(setup);
		SplashActivity home = Host.next(SplashActivity.class);
		assertEquals("相册", text(home, R.id.album));

		// Switching back to English must restore the English labels by the same path.
		home.findViewById(R.id.appsettings).performClick();
		Host.next(SetupActivity.class).findViewById(R.id.language).performClick();
		Host.next(LanguageActivity.class).findViewById(R.id.radioenglish).performClick();
		Host.next(LanguageActivity.class).findViewById(R.id.languagesetup).performClick();
		assertEquals("Language", text(Host.next(SetupActivity.class), R.id.language));
	}

	@Test
	public void systemLanguageIsFollowedAtFirstStartAndWhenItChanges() {
		// Each freshly built home screen is expected to follow the default locale current at that
		// moment.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		assertEquals("连接设备", text(Robolectric.setupActivity(SplashActivity.class), R.id.connectdevice));
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("Connect device", text(Robolectric.setupActivity(SplashActivity.class), R.id.connectdevice));
	}

	@Test
	public void helpShowsTheSavedLanguagesImageAndNoticeAndHelpCloseOnATap() {
		for (String saved : new String[] {"English", "Chinese"}) {
			// The saved name picks the help image: englishhelp601 for English, chinesehelp601 for
			// Chinese. A tap on the layout must close the screen.
			new PreferencesService(Host.app()).save(saved);
			HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
			int image = shadowOf(((ImageView) help.findViewById(R.id.helpview)).getDrawable()).getCreatedFromResId();
			assertEquals(saved.equals("English") ? R.drawable.englishhelp601 : R.drawable.chinesehelp601, image);
			help.findViewById(R.id.helplayout).performClick();
			assertTrue(help.isFinishing());
		}
		// The notice screen must also close on a tap on its view.
		miotoneactivity notice = Robolectric.setupActivity(miotoneactivity.class);
		notice.findViewById(R.id.miotoneservice).performClick();
		assertTrue(notice.isFinishing());
	}
}
