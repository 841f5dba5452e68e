package com.tortetec.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.vericam.sz.R;

/**
 * App settings: opens the language choice, the help image or the service notice.
 */
public class SetupActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		open((Button) findViewById(R.id.language), LanguageActivity.class);
		open((Button) findViewById(R.id.help), HelpActivity.class);
		open((Button) findViewById(R.id.service), miotoneactivity.class);
	}

	private void open(Button button, final Class<?> target) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SetupActivity.this, target));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the start screen, which closed itself when it opened this one.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			startActivity(new Intent(this, SplashActivity.class));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
