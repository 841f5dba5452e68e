/*
 * Picks and applies the app's display language whenever a subclass activity is created or resumed.
 * onCreate maps the system default locale to "English" or "Chinese" and compares it with the value
 * recorded on an earlier start. When the stored value is "unknown" or differs, it overwrites the
 * saved language with the system one. It then forces the resources configuration to the saved
 * language, and onResume repeats just that last step.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.tortetec.util.PreferencesService;

import java.util.Locale;

public class BaseActivity extends Activity {
	final PreferencesService strLanguage = new PreferencesService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Configuration config = getResources().getConfiguration();
		// Read before save_local below overwrites it, so this is the system language recorded
		// earlier, not the current one.
		String str_Language_local = strLanguage.getPerferences_local()
				.get("Language_local");
		config.locale = Locale.getDefault();
		String str_Language_change;
     	// Locales other than the two listed fall back to "English", for example a French default.
     	if(config.locale.equals(Locale.ENGLISH)){
     		str_Language_change= "English";
        }else if(config.locale.equals(Locale.SIMPLIFIED_CHINESE)){
        	str_Language_change= "Chinese";
        }else{
        	str_Language_change= "English";
        }
     	Log.e("PPPii", "str_Language_local: " + str_Language_local);
		Log.e("PPPii", "str_Language_change: " + str_Language_change);
		if (str_Language_change.equals("English")) {		
			strLanguage.save_local("English");			
		}else if(str_Language_change.equals("Chinese")){
			strLanguage.save_local("Chinese");
		}else{
			strLanguage.save_local("English");
			str_Language_local= "unknown";
		}
		
		if(str_Language_local.equals("unknown")){
			config.locale = Locale.getDefault();
			if(config.locale.equals(Locale.ENGLISH)){
		    		strLanguage.save("English");
			}else if(config.locale.equals(Locale.SIMPLIFIED_CHINESE)){
				strLanguage.save("Chinese");
			}else{
				strLanguage.save("English");				
			}
		}else{
		  // Only a change in the system language overrides the saved choice. After a switch from
		  // English to simplified Chinese, "Chinese" is saved here; if the system language is
		  // unchanged, a language picked elsewhere stays.
		  if(!str_Language_local.equals(str_Language_change)){
				config.locale = Locale.getDefault();
				if(config.locale.equals(Locale.ENGLISH)){
			    		strLanguage.save("English");
				}else if(config.locale.equals(Locale.SIMPLIFIED_CHINESE)){
					strLanguage.save("Chinese");
				}else{
					strLanguage.save("English");				
				}
					
		    }
		}
		final String str_Language = strLanguage.getPerferences()
				.get("Language");
        Log.e("PPPii", "onCreate"+str_Language);
		if (str_Language.equals("English")) {
			config.locale = Locale.ENGLISH;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
			
		} else if(str_Language.equals("Chinese")){
			config.locale = Locale.SIMPLIFIED_CHINESE;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}else{
			config.locale = Locale.ENGLISH;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());			
		}
	}

	@Override
	protected void onResume() {
		// Reapplied on every resume so a language saved while this activity was in the background
		// takes effect on return.
		super.onResume();
		Configuration config = getResources().getConfiguration();
		final String str_Language = strLanguage.getPerferences()
				.get("Language");
        Log.e("PPPii", "onResume"+str_Language);
		if (str_Language.equals("English")) {
			config.locale = Locale.ENGLISH;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		} else if(str_Language.equals("Chinese")){
			config.locale = Locale.SIMPLIFIED_CHINESE;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}else{
			config.locale = Locale.ENGLISH;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}
	}
}
