/*
 * Stores a JSONArray as its JSON text under a caller-given key in the default shared preferences,
 * committing at once.
 */
package com.ralroren.cobrainstallatori.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import org.json.JSONArray;

public class SharedPreferencesUtils
{
	
	public static void saveJSONarray(Context context, String jsonArrayName, JSONArray arrayToSave)
	{
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mPrefs.edit();
		// arrayToSave must not be null; readers get the text back and must parse it themselves.
		editor.putString(jsonArrayName, arrayToSave.toString());
		editor.commit();
	}
}
