/*
 * Wraps one private preferences file. Reads go straight to the file's in-memory values. The writes
 * go to a single editor made in the constructor, and nothing reaches the file until commit.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one private preferences file. put* calls are kept until commit writes them.
 */
public class MySharedPreferences {
	private static final String NAME = "zhimakaimen";

	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor myEditor;

	public MySharedPreferences(Activity activity) {
		mySharedPreferences = activity.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// One editor is kept for this instance's lifetime, so puts from several calls add up until
		// the next commit.
		myEditor = mySharedPreferences.edit();
	}

	public String getString(String key, String defValue) {
		return mySharedPreferences.getString(key, defValue);
	}

	public Boolean getBoolean(String key, Boolean defValue) {
		return mySharedPreferences.getBoolean(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mySharedPreferences.getLong(key, defValue);
	}

	public void putString(String key, String value) {
		myEditor.putString(key, value);
	}

	public void putBoolean(String key, Boolean value) {
		myEditor.putBoolean(key, value);
	}

	public void putLong(String key, long value) {
		myEditor.putLong(key, value);
	}

	public void commit() {
		// commit writes synchronously on the calling thread and drops the boolean result. Reads
		// through this instance see the new values only after it.
		myEditor.commit();
	}
}
