package com.tortetec.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the language picked in the app ("Language") and the device language seen at the last start
 * ("Language_local"). Activities create it in field initialisers, before they have a base context,
 * so SharedPreferences are reached only when a method is called. Both keys read "unknown" until
 * saved.
 */
public class PreferencesService {
	private final Context context;

	public PreferencesService(Context context) {
		this.context = context;
	}

	public void save(String language) {
		put("Language", language);
	}

	public void save_local(String language) {
		put("Language_local", language);
	}

	public Map<String, String> getPerferences() {
		return get("Language");
	}

	public Map<String, String> getPerferences_local() {
		return get("Language_local");
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences("language", Context.MODE_PRIVATE);
	}

	private void put(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	private Map<String, String> get(String key) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, preferences().getString(key, "unknown"));
		return params;
	}
}
