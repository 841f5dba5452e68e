/*
 * Full-screen help page that shows the English help image when the saved language is "English" and
 * the Chinese one for any other value. It closes when the layout is tapped.
 */
package com.tortetec.example;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tortetec.util.PreferencesService;
import com.vericam.sz.R;

public class HelpActivity extends Activity {
	private FrameLayout helplayout;

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Replaces the default transition with the alphain/alphaout animations. The tap handler
		// below calls finish() without this override, so only Back uses them.
		overridePendingTransition(R.anim.alphain, R.anim.alphaout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		final Drawable drawable = getResources().getDrawable(
				R.drawable.bkcolor2);
		getWindow().setBackgroundDrawable(drawable);
		
		setContentView(R.layout.activity_help);
		final ImageView ImageView1 = (ImageView) findViewById(R.id.helpview);
		str_Language2 = strLanguage2.getPerferences().get("Language");
		if (str_Language2.equals("English")) {
			ImageView1.setImageResource(R.drawable.englishhelp601);
		} else if (str_Language2.equals(null)) {
			ImageView1.setImageResource(R.drawable.chinesehelp601);
		} else {
			ImageView1.setImageResource(R.drawable.chinesehelp601);
		}
		helplayout = (FrameLayout) findViewById(R.id.helplayout);
		helplayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});

	}

	private String str_Language2;
	/**
	 * Field initializers run before onCreate, so this is ready there even though it is declared
	 * after it.
	 */
	PreferencesService strLanguage2 = new PreferencesService(HelpActivity.this);

}
