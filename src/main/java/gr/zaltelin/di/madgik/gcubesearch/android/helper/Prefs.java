package gr.zaltelin.di.madgik.gcubesearch.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import gr.zaltelin.di.madgik.gcubesearch.android.MainActivity;

/**
 * The login settings of the user: the remembered username and password, and whether they are
 * remembered and used to login automatically. They are kept in the application's shared
 * preferences, reached through the login activity.
 */
public class Prefs {

	/** Name of the shared preferences file that holds the login settings. */
	private static final String PREFS_NAME = "login";
	/** The remembered username. */
	public static String usr = null;
	/** The remembered password. */
	public static String pass = null;
	/** Whether the username and password are remembered. */
	public static boolean rememberMe = false;
	/** Whether the remembered username and password are used to login automatically. */
	public static boolean autoLogin = false;

	private static SharedPreferences getSettings() {
		return MainActivity.getMainAct().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Loads the settings saved in a previous execution, or the defaults.
	 */
	public static void loadSettings() {
		SharedPreferences settings = getSettings();
		usr = settings.getString("usr", null);
		pass = settings.getString("pass", null);
		rememberMe = settings.getBoolean("rememberMe", false);
		autoLogin = settings.getBoolean("autoLogin", false);
	}

	/**
	 * Saves the settings. The username and password are kept only while remember me is on.
	 */
	public static void saveSettings() {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString("usr", rememberMe ? usr : null);
		editor.putString("pass", rememberMe ? pass : null);
		editor.putBoolean("rememberMe", rememberMe);
		editor.putBoolean("autoLogin", autoLogin);
		editor.commit();
	}

	/**
	 * Puts the settings back to their defaults.
	 */
	public static void resetSettings() {
		usr = null;
		pass = null;
		rememberMe = false;
		autoLogin = false;
	}
}
