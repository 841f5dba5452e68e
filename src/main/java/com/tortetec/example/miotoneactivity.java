/*
 * Shows a full-screen layout and closes itself when its frame is tapped, returning to the previous
 * screen.
 */
package com.tortetec.example;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.vericam.sz.R;

public class miotoneactivity extends BaseActivity{
	 FrameLayout miotoneservice;
	    /** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.miotoneservice);
	        miotoneservice = (FrameLayout)findViewById(R.id.miotoneservice);
	        miotoneservice.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
	        });
	    }
}
