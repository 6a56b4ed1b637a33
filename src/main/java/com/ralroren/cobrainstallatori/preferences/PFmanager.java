/*
 * Process-wide access point for the app's stored settings, kept in three stores. The default
 * shared preferences hold most keys, a private file named "default" holds the session code and the
 * installer id, and an EncryptedSharedPreferences file holds login credentials. Each write is
 * committed synchronously with commit(). The encrypted store is opened again on every credential
 * call, and if it cannot be opened, reads return their default value and writes are silently
 * dropped.
 */
package com.ralroren.cobrainstallatori.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.model.Lock;
import com.ralroren.cobrainstallatori.model.Organization;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PFmanager {

private static final String TAG = "PFManager";
	
	/**
	 * These four credential keys are only ever used with the encrypted store.
	 */
	private static final String KEY_USERNAME = "username";
	private static final String KEY_USERNAME_FOR_CHECK = "usernameForPasswordCheck";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_ORGANIZATION_CODE = "organization_code";

	/**
	 * Written together by saveOperationLock and removed together by clearLockData.
	 */
	private static final String KEY_LOCK_INSTALLER_ID = "lock_installer_id";
	private static final String KEY_LOCK_ID = "lock_id";
	private static final String KEY_LOCK_GROUP = "lock_group";

	public static final String KEY_REG_ID = "registration_id";
	private static final String KEY_APP_VERSION = "appVersion";

	private static final String KEY_ORGANIZATIONS_LIST = "organizationList";

	private static final String KEY_QI_SELECTED_OPERATION_CODE = "KEY_QI_SELECTED_OPERATION_CODE";
	private static final String KEY_CALL_CENTER_BOX_TEST = "KEY_CALL_CENTER_BOX_TEST";
	private static final String KEY_CALL_CENTER_BINDING = "KEY_CALL_CENTER_BINDING";
	private static final String KEY_VALIDATION_REQUIREMENTS = "KEY_VALIDATION_REQUIREMENTS";
	private static final String KEY_TICKET_PHONE_NUMBER = "KEY_TICKET_PHONE_NUMBER";

	/**
	 * KEY_SESSION_CODE and KEY_INSTALLER_ID are written to the "default" file;
	 * KEY_INSTALLER_LOCAL_ID goes to the default shared preferences.
	 */
	private static final String KEY_SESSION_CODE = "session_code";
	private static final String KEY_INSTALLER_ID = "installer_id";
	private static final String KEY_INSTALLER_LOCAL_ID = "installer_local_id";
	private static final String KEY_LAST_DASHBOARD_NOTIFICATION_ID = "KEY_LAST_DASHBOARD_NOTIFICATION_ID";
	private static final String KEY_LAST_CAMERA_START_TIME = "KEY_LAST_CAMERA_START_TIME";
	private final Context context;
	/**
	 * Volatile so a thread that sees a non-null instance also sees its context field fully set.
	 */
	private volatile static PFmanager instance = null;
	/**
	 * An empty array used only as the monitor for the first creation of the instance.
	 */
	private static final Object[] SLOCK = new Object[] {};
	
	
	private PFmanager(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Double-checked locking: the unlocked null test keeps later calls lock-free, and the second
	 * test inside the lock stops two threads that both saw null from creating two instances.
	 */
	public static PFmanager getInstance()
	{
		if (instance == null) {
			synchronized(SLOCK) {
				if (instance == null) {
					instance = new PFmanager(CobraApplication.context());
				}
			}
		}
		return instance;
	}

	private void putString(String key, String value)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns null when the key has never been written.
	 */
	private String getString(String key)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	private void putInt(String key, int value)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Returns 0 when absent, so an unset value cannot be told apart from a stored 0.
	 */
	private int getInt(String key)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}

	public void setQIselectedOperationCode(int code)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(KEY_QI_SELECTED_OPERATION_CODE, code);
		editor.commit();
	}

	/**
	 * Returns 0 until a code has been set.
	 */
	public int getQIselectedOperationCode()
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_QI_SELECTED_OPERATION_CODE, 0);
	}

	/**
	 * Stored as the array's JSON text under KEY_ORGANIZATIONS_LIST, which getOrganizationsList
	 * parses back.
	 */
	public void saveOrganizationsList(JSONArray organizationsList)
	{
		SharedPreferencesUtils.saveJSONarray(context, KEY_ORGANIZATIONS_LIST, organizationsList);
	}

	/**
	 * Throws IllegalArgumentException if saveOrganizationsList was never called; otherwise Gson
	 * maps each array element onto an Organization.
	 */
	public List<Organization> getOrganizationsList()
	{
		String organizationsListString = PreferenceManager.getDefaultSharedPreferences(context).getString(
				KEY_ORGANIZATIONS_LIST, null);
		if (organizationsListString == null)
		{
			throw new IllegalArgumentException("Key " + KEY_ORGANIZATIONS_LIST + " not found in Shared Preferences!");
		}

		// The anonymous subclass keeps the generic type ArrayList<Organization> at run time, which
		// a class literal cannot express because of type erasure.
		Type listOfObject = new TypeToken<ArrayList<Organization>>()
		{
		}.getType();
		List<Organization> organizationList = new Gson().fromJson(organizationsListString, listOfObject);
		return organizationList;
	}

	/**
	 * Written to the private "default" file rather than the default shared preferences, and
	 * getSessionCode reads that same file.
	 */
	public void initSession(String identifier)
	{
		SharedPreferences pref = CobraApplication.context().getSharedPreferences("default", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(KEY_SESSION_CODE, identifier);
		editor.commit();
	}
	
	public String getSessionCode()
	{
		return CobraApplication.context().getSharedPreferences("default", Context.MODE_PRIVATE).getString(KEY_SESSION_CODE, null);
	}

	/**
	 * Each value gets its own edit and commit; if the encrypted store cannot be opened, nothing is
	 * saved and the caller is not told.
	 */
	public void rememberLogin(String username, String password, String organizationCode)
	{
		SharedPreferences preferences = getEncryptedSharedPrefs(context);
		trySaveString(preferences, KEY_USERNAME, username);
		trySaveString(preferences, KEY_PASSWORD, password);
		trySaveString(preferences, KEY_ORGANIZATION_CODE, organizationCode);
	}

	public void saveUsernameForPasswordCheck(String username) {
		SharedPreferences preferences = getEncryptedSharedPrefs(context);
		trySaveString(preferences, KEY_USERNAME_FOR_CHECK, username);
	}

	public String getUsernameForPasswordCheck() {
		SharedPreferences preferences = getEncryptedSharedPrefs(context);
		// Gives "" both when no username was saved and when the encrypted store is unavailable.
		return getStringOrDefault(preferences, KEY_USERNAME_FOR_CHECK, "");
	}

	public void clearCredentials() {
		SharedPreferences preferences = getEncryptedSharedPrefs(context);
		// All four credential keys are removed in a single commit.
		tryRemoveKeys(preferences, KEY_USERNAME, KEY_PASSWORD, KEY_ORGANIZATION_CODE, KEY_USERNAME_FOR_CHECK);
	}
	
	public String getSavedUsername()
	{
		SharedPreferences preferences = getEncryptedSharedPrefs(context);
		return getStringOrDefault(preferences, KEY_USERNAME, "");
	}

	public String getSavedPassword()
	{
		SharedPreferences preferences = getEncryptedSharedPrefs(context);
		return getStringOrDefault(preferences, KEY_PASSWORD, "");
	}

	public void savePassword(String password)
	{
		SharedPreferences preferences = getEncryptedSharedPrefs(context);
		trySaveString(preferences, KEY_PASSWORD, password);
	}

	public String getSavedOrganizationCode()
	{
		SharedPreferences preferences = getEncryptedSharedPrefs(context);
		// Unlike the other credential getters, this one defaults to null rather than "".
		return getStringOrDefault(preferences, KEY_ORGANIZATION_CODE, null);
	}
	
	/**
	 * Clears the session keys, the installer local id and both call center values, but leaves
	 * credentials, lock data and function flags in place.
	 */
	public void clearSession()
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.remove(KEY_SESSION_CODE);
		editor.remove(KEY_INSTALLER_ID);
		editor.remove(KEY_INSTALLER_LOCAL_ID);
		editor.remove(KEY_CALL_CENTER_BOX_TEST);
		editor.remove(KEY_CALL_CENTER_BINDING);
		editor.commit();
		
		// The session code and installer id are written to the "default" file, so they need a
		// separate editor there.
		SharedPreferences pref = CobraApplication.context().getSharedPreferences("default", Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.remove(KEY_SESSION_CODE);
		ed.remove(KEY_INSTALLER_ID);
		ed.commit();
	}

	/**
	 * Stored in the "default" file; getInstallerId returns -1 when it was never set or after
	 * clearSession.
	 */
	public void setInstallerId(long installerId)
	{
		SharedPreferences pref = CobraApplication.context().getSharedPreferences("default", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putLong(KEY_INSTALLER_ID, installerId);
		editor.commit();
	}
	public long getInstallerId()
	{
		return CobraApplication.context().getSharedPreferences("default", Context.MODE_PRIVATE).getLong(KEY_INSTALLER_ID, -1L);
	}

	public void setInstallerLocalId(long installerLocalId)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(KEY_INSTALLER_LOCAL_ID, installerLocalId);
		editor.commit();
	}

	/**
	 * Returns -1 when no local id has been saved.
	 */
	public long getInstallerLocalId()
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_INSTALLER_LOCAL_ID, -1L);
	}

	/**
	 * Overwrites any earlier lock; lock must not be null, because its id and group are read before
	 * anything is written.
	 */
	public void saveOperationLock(String operationCode, long lockInstallId, Lock lock)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(KEY_LOCK_INSTALLER_ID, lockInstallId);
		editor.putString(KEY_LOCK_ID, lock.getLockId());
		editor.putString(KEY_LOCK_GROUP, lock.getLockGroup());
		editor.commit();
	}

	public long getLockedInstallerId()
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_LOCK_INSTALLER_ID, -1L);
	}

	/**
	 * Always returns a Lock object, whose id and group are null when nothing was saved or after
	 * clearLockData.
	 */
	public Lock getOperationLock()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String lockId = sp.getString(KEY_LOCK_ID, null);
		String lockGroup = sp.getString(KEY_LOCK_GROUP, null);
		return new Lock(lockId, lockGroup);
	}

	public void clearLockData()
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.remove(KEY_LOCK_GROUP);
		editor.remove(KEY_LOCK_ID);
		editor.remove(KEY_LOCK_INSTALLER_ID);
		editor.commit();
	}

	public String getGCMregId()
	{
		// Returns "" when no registration id has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_REG_ID, "");
	}

	public void saveGCMregId(String regId)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(KEY_REG_ID, regId);
		// The app version is kept with the id, so getAppVersion tells an id saved by an older version.
		editor.putInt(KEY_APP_VERSION, CobraApplication.getAppVersionNumber());
		editor.commit();
	}

	public int getAppVersion()
	{
		// Returns Integer.MIN_VALUE when saveGCMregId has never run.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
	}

	/**
	 * Each function's flag is keyed by its getFunctionName(); isFunctionEnabled treats a missing
	 * flag as false.
	 */
	public void enableFunction(FunctionType functionType)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(functionType.getFunctionName(), true);
		editor.commit();
	}

	public boolean isFunctionEnabled(FunctionType functionType)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(functionType.getFunctionName(), false);
	}

	/**
	 * Writes false for every FunctionType value in one commit instead of removing the keys.
	 */
	public void disableAllFunctions()
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (FunctionType functionType : FunctionType.values())
		{
			editor.putBoolean(functionType.getFunctionName(), false);
		}
		editor.commit();
	}

	public void setLastCameraStartTime(long timeInMillis)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(KEY_LAST_CAMERA_START_TIME, timeInMillis);
		editor.commit();
	}

	public long getLastCameraStartTime()
	{
		// Returns 0 when no camera start time has been recorded.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_LAST_CAMERA_START_TIME, 0);
	}

	/**
	 * The JSON text is stored as given, and the matching getter returns null when nothing was set.
	 */
	public void setCallCenterBoxTest(String modelsJson)
	{
		putString(KEY_CALL_CENTER_BOX_TEST, modelsJson);
	}
	
	public String getCallCenterBoxTest()
	{
		return getString(KEY_CALL_CENTER_BOX_TEST);
	}
	
	public void setCallCenterBinding(String modelsJson)
	{
		putString(KEY_CALL_CENTER_BINDING, modelsJson);
	}
	
	public String getCallCenterBinding()
	{
		return getString(KEY_CALL_CENTER_BINDING);
	}
	
	public void clearValidation()
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.remove(KEY_VALIDATION_REQUIREMENTS);
		editor.commit();
	}

	public void saveValidationRequirements(String validationRequirements)
	{
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(KEY_VALIDATION_REQUIREMENTS, validationRequirements);
		editor.commit();
	}

	public String getValidationRequirements()
	{
		// Returns null when no requirements are stored or after clearValidation.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_VALIDATION_REQUIREMENTS, null);
	}

	public void setTicketPhoneNumber(String phoneNumber)
	{
		putString(KEY_TICKET_PHONE_NUMBER, phoneNumber);
	}
	
	public String getTicketPhoneNumber()
	{
		return getString(KEY_TICKET_PHONE_NUMBER);
	}
	
	public void setLastDashboardNotificationId(int code)
	{
		putInt(KEY_LAST_DASHBOARD_NOTIFICATION_ID, code);
	}
	
	public int getLastDashboardNotificationId()
	{
		// Returns 0 when no notification id has been stored.
		return getInt(KEY_LAST_DASHBOARD_NOTIFICATION_ID);
	}

	/**
	 * MasterKeys.getOrCreate reuses or creates the AES256-GCM master key in the Android keystore.
	 * Key names use AES256-SIV, which is deterministic so the same name always finds its entry,
	 * while values use AES256-GCM. Security and I/O failures are wrapped in IllegalStateException.
	 */
	private SharedPreferences createEncryptedSharedPrefs(Context context) throws IllegalStateException{
		KeyGenParameterSpec masterKeySpec = MasterKeys.AES256_GCM_SPEC;
		try {
			String masterKeyAlias = MasterKeys.getOrCreate(masterKeySpec);
			SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(
					"encrypted_prefs",
					masterKeyAlias,
					context,
					EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
					EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
					);
			return sharedPreferences;
		} catch (GeneralSecurityException | IOException ex) {
			 throw new IllegalStateException(ex);
		}

	}

	/**
	 * Any failure is logged and turned into null, which the helpers below treat as "store
	 * unavailable".
	 */
	private SharedPreferences getEncryptedSharedPrefs(Context context) {
		SharedPreferences preferences = null;
		try {
			preferences = createEncryptedSharedPrefs(context);
		} catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return preferences;
	}

	/**
	 * Gives the default when the store is null, so callers never need their own null check.
	 */
	private String getStringOrDefault(SharedPreferences sharedPreferences,String key, String defaultValue) {
		String value = defaultValue;
		if(sharedPreferences != null) {
			value = sharedPreferences.getString(key, defaultValue);
		}
		return value;
	}

	/**
	 * Does nothing when the store is null.
	 */
	private void trySaveString(SharedPreferences sharedPreferences, String key, String value) {
		if(sharedPreferences != null) {
			Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * All keys are removed in one edit and one commit, so they disappear together.
	 */
	private void tryRemoveKeys(SharedPreferences sharedPreferences, String ...keys) {
		if(sharedPreferences != null) {
			Editor editor = sharedPreferences.edit();
			for (String key : keys) {
				editor.remove(key);
			}
			editor.commit();
		}
	}
}
