/*
 * Lets the user pick Chinese or English as the app language. The radio buttons start from the
 * saved value: "English" selects English, and anything else selects Chinese. Choosing the other
 * language updates the resources locale, saves the name and relaunches this activity in a cleared
 * task, so its texts are inflated again in the new language. Tapping the layout or pressing Back
 * opens SetupActivity.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tortetec.util.PreferencesService;
import com.vericam.sz.R;

import java.util.Locale;

public class LanguageActivity extends Activity {

	private FrameLayout languagelayout;
	private RadioGroup radioGroup;
	private RadioButton radiochinese, radioenglish;

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.alphain, R.anim.alphaout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Drawable drawable = getResources().getDrawable(R.drawable.bkcolor);
		getWindow().setBackgroundDrawable(drawable);

		setContentView(R.layout.activity_language);

		radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
		radiochinese = (RadioButton) this.findViewById(R.id.radiochinese);
		radioenglish = (RadioButton) this.findViewById(R.id.radioenglish);

		str_Language2 = strLanguage2.getPerferences().get("Language");
		Log.e("PPPii", str_Language2);
		// The initial check is set before the listener is attached, so it does not trigger a save
		// or relaunch.
		if (str_Language2.equals("English")) {
			radioenglish.setChecked(true);
		} else if (str_Language2.equals(null)) {
			radiochinese.setChecked(true);
		} else {
			radiochinese.setChecked(true);
		}

		languagelayout = (FrameLayout) findViewById(R.id.languagesetup);
		languagelayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				// finish() only schedules the close, so SetupActivity still starts from this call.
				Intent i = new Intent(LanguageActivity.this, SetupActivity.class);
				startActivity(i);
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 一旦RadioGroup中的按钮被选中，系统会自动触发该事件

				if (checkedId == radiochinese.getId()) {
					// str_Language2 holds the language loaded in onCreate and is not updated after
					// saving. The relaunch below replaces this instance, and the new instance's
					// onCreate reads the new value.
					if (!str_Language2.equals("Chinese")) {
						Configuration config = getResources().getConfiguration();
						// Uses Locale.CHINESE here, while BaseActivity applies
						// Locale.SIMPLIFIED_CHINESE for the same saved value.
						config.locale = Locale.CHINESE;
						getResources().updateConfiguration(config,
								getResources().getDisplayMetrics());
						strLanguage2.save("Chinese");

						Intent it = new Intent(LanguageActivity.this,
								LanguageActivity.class);// 目标都是指向自己
						// CLEAR_TASK with NEW_TASK finishes every activity in the current task
						// before starting the new instance, so activities still showing the old
						// language are closed.
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
						overridePendingTransition(R.anim.alphain, R.anim.alphaout);
					}
				} else if (checkedId == radioenglish.getId()) {
					if (!str_Language2.equals("English")) {
						Configuration config = getResources().getConfiguration();
						config.locale = Locale.ENGLISH;
						getResources().updateConfiguration(config,
								getResources().getDisplayMetrics());
						strLanguage2.save("English");

						Intent it = new Intent(LanguageActivity.this,
								LanguageActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
						overridePendingTransition(R.anim.alphain, R.anim.alphaout);
					}
				}
			}
		});
	}

	private String str_Language2;
	PreferencesService strLanguage2 = new PreferencesService(LanguageActivity.this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the first Back press and opens SetupActivity. Returning true stops the default
		// Back handling, and this activity is not finished here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Intent i = new Intent(this, SetupActivity.class);
			startActivity(i);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
