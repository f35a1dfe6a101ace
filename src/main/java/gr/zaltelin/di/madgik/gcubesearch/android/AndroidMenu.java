package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;

/**
 * Handles the options menu of every screen: settings, about and logout.
 */
public class AndroidMenu {

	/** The user settings, read by the logout thread. */
	public static SharedPreferences preferences = null;

	/**
	 * @param item
	 *            the selected menu item.
	 * @param act
	 *            the activity whose menu it is.
	 * @param aboutText
	 *            the text that about shows.
	 * @param sid
	 *            the session that logout ends.
	 */
	public static void show(MenuItem item, Activity act, String aboutText, String sid) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			act.startActivity(new Intent(act, Settings.class));
			break;
		case R.id.menu_about:
			new AlertDialog.Builder(act).setTitle(R.string.about).setMessage(aboutText)
					.setPositiveButton(R.string.OK, null).show();
			break;
		case R.id.menu_logout:
			preferences = PreferenceManager.getDefaultSharedPreferences(act.getBaseContext());
			new logoutThread(act, sid).execute();
			// End the session as MainActivity.logout does and forget what it fetched
			MainActivity.sid = null;
			MainActivity.username = null;
			Prefs.autoLogin = false;
			Prefs.saveSettings();
			SelectVre.list_vres = null;
			SelectCollections.collections = null;
			Results.allResults = null;
			// Return to the login screen
			Intent login = new Intent(act, MainActivity.class);
			login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			act.startActivity(login);
			break;
		}
	}
}
