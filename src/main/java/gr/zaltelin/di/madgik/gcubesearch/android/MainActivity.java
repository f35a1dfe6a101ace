package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;

/**
 * The user login page activity. From this view the user can login to the search
 * service via a gCube user credentials and specify whether, the username and
 * password will be remembered for the future and/or if the remembered login
 * information will be used in a future execution to automatically execute the
 * login method.
 * 
 */
public class MainActivity extends Activity {

	/** Reference to this activity instance. */
	public static MainActivity mainAct = null;
	/** The sid provided to the user after a successful login. */
	public static String sid = null;
	/** The username provided by the user. */
	public static String username = null;
	/** The password provided by the user. */
	public static String password = null;
	/** Shared preferences object for user settings. */
	public static SharedPreferences preferences = null;

	/**
	 * Instantiates a new main activity.
	 */
	public MainActivity() {
		setMainAct(this);
	}

	/**
	 * {@inheritDoc} Load user settings from the previous session (if any) and
	 * prepare the login screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Restore Preferences from previous execution
		Prefs.loadSettings();
	}

	/**
	 * {@inheritDoc} On resume if user is logged in handle the appropriate view
	 * and check if autologin is enabled.
	 */
	@Override
	protected void onResume() {
		// Call super.onResume as stated in the superclass documentation
		super.onResume();
		// Get activity sharedPreferences
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Put default values if not found.
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		// If user is logged in
		if (sid != null && username != null) {
			// Show the main page
			loginScreen(0);
		} else {
			// Otherwise show the login screen
			loginScreen(1);
		}
		// If autologin setting active
		if (Prefs.autoLogin && Prefs.usr != null && Prefs.pass != null && sid == null) {
			// Login automatically
			login(getMainAct().getCurrentFocus());
		}
	}

	/**
	 * {@inheritDoc} Restore states from the saved previous state.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore the superclass states
		super.onRestoreInstanceState(savedInstanceState);
		// Restore sid
		sid = savedInstanceState.getString("sid");
		// Restore username
		username = savedInstanceState.getString("username");
		// Restore activity instance
		setMainAct(this);
	}

	/**
	 * {@inheritDoc} Save instance states.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save username
		savedInstanceState.putString("username", username);
		// Save sid
		savedInstanceState.putString("sid", sid);
	}

	/**
	 * {@inheritDoc} Inflate the options menu depending on whether the user is
	 * logged in.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		// Handle the menu
		if (sid == null) {
			getMenuInflater().inflate(R.menu.activity_main, menu);
		} else {
			getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		}
		return true;
	}

	/**
	 * {@inheritDoc} ActionBar items. Do nothing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Options menu item handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Let AndroidMenu.show method handle the event.
		AndroidMenu.show(item, getMainAct(), getString(R.string.aboutText), sid);
		return true;
	}

	/**
	 * Handling login screen decisions for the necessary view. It is also used
	 * for changing the login to the logout view and everything in between.
	 * 
	 * @param status
	 *            0 for main page, 1 for login page.
	 */
	public void loginScreen(int status) {

		// logutstat determines the visible status of the main page's views
		int logoutstat = View.VISIBLE;
		// loginstat determines the visible status of the login page's views
		int loginstat = View.VISIBLE;

		switch (status) {
		// If separate main page requested, set the page's visibility
		case 0:
			logoutstat = View.VISIBLE;
			loginstat = View.GONE;
			break;
		// If separate login page requested, set the page's visibility
		case 1:
			loginstat = View.VISIBLE;
			logoutstat = View.GONE;
			break;
		default:
			return;
		}

		// Set the view to be manipulated.
		setContentView(R.layout.activity_main);
		// Find the textView1
		TextView tx = (TextView) findViewById(R.id.textView1);
		// Set its visibility
		tx.setVisibility(loginstat);
		// Find textView2
		tx = (TextView) findViewById(R.id.textView2);
		// Set it visibility
		tx.setVisibility(loginstat);
		// Find username EditText
		EditText et = (EditText) findViewById(R.id.username);
		// Find password EditText
		EditText pt = (EditText) findViewById(R.id.password);
		// On focus change event for username EditText
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Hide the keyboard when focus is lost
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		// Set username visibility
		et.setVisibility(loginstat);
		// Find remember me checkbox
		CheckBox cbr = (CheckBox) findViewById(R.id.rememberMe);
		// Find autologin checkbox
		CheckBox cba = (CheckBox) findViewById(R.id.autoLogin);
		// Find remember me textView
		TextView txr = (TextView) findViewById(R.id.Remember);
		// Find autologin textView
		TextView txa = (TextView) findViewById(R.id.AutoLogin);
		// Set remember me checkbox visibility
		cbr.setVisibility(loginstat);
		// Set autologin checkbox visibility
		cba.setVisibility(loginstat);
		// Set remember me textView visibility
		txr.setVisibility(loginstat);
		// Set autologin textView visibility
		txa.setVisibility(loginstat);

		// If remember me option is checked
		if (Prefs.rememberMe && Prefs.usr != null && Prefs.pass != null) {
			// Set username edit box value to the one saved in the settings
			et.setText(Prefs.usr);
			// Set password edit box value to the one saved in the settings
			pt.setText(Prefs.pass);
			// Check remember me checkbox
			cbr.setChecked(true);
			// If autoLogin option is on, check autoLogin checkbox
			if (Prefs.autoLogin) {
				cba.setChecked(true);
			}
		}
		// On focus change event for passowrd EditText
		pt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		// Set the visibility for the password EditText
		pt.setVisibility(loginstat);
		// Find the Login button
		Button bt = (Button) findViewById(R.id.loginButton);
		// Set its visibility
		bt.setVisibility(loginstat);
		// Find the logout button
		bt = (Button) findViewById(R.id.logoutButton);
		// Set its visibility
		bt.setVisibility(logoutstat);
		// Find Continue button
		bt = (Button) findViewById(R.id.continueButton);
		// Set its visibility
		bt.setVisibility(logoutstat);
		// Find logged in username TextView
		tx = (TextView) findViewById(R.id.loggedin);
		// Set logged in username text
		tx.setText(tx.getText() + " " + username);
		// Set its visibility
		tx.setVisibility(logoutstat);
	}

	/**
	 * Method is called when the "Login" button of the login page is clicked. It
	 * gets the username and password entered by the user and initiates the
	 * login process handing to the appropriate class the duty of connecting to
	 * the service and requesting a valid sid which will allow and authorize the
	 * user throughout their session.
	 * 
	 * @param view
	 */
	public void login(View view) {
		// Find the username EditText
		EditText user = (EditText) findViewById(R.id.username);
		// Find the password EditText
		EditText pwd = (EditText) findViewById(R.id.password);
		// Get the username
		String usr = user.getText().toString().trim();
		// Get the password
		String pass = pwd.getText().toString().trim();
		// Find the autologin checkbox
		CheckBox cba = (CheckBox) findViewById(R.id.autoLogin);
		// Find the remember me checkbox
		CheckBox cbr = (CheckBox) findViewById(R.id.rememberMe);

		// If autologin is not checked
		if (!cba.isChecked()) {
			Prefs.autoLogin = false;
		}
		// If remember me is not checked
		if (!cbr.isChecked()) {
			// Reset settings to default
			Prefs.resetSettings();
		}

		// If user or pass is empty
		if (usr == null || pass == null || usr.length() == 0
				|| pass.length() == 0) {
			// Show blank credentials error dialog
			new AlertDialog.Builder(getMainAct())
					.setTitle("Username and/or password error")
					.setMessage(R.string.blankCreds)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			return;
		}

		username = usr;
		password = pass;

		// If online
		if (ConnectivityService.isOnline(this)) {
			// Attempt to login
			Login loginThread = new Login(this, usr,
					pass);
			loginThread.execute();
		} else {
			// Otherwise show network connectivity error
			ConnectivityService.showError(ConnectivityService.NO_NETWORK,
					this, false);
		}
	}

	/**
	 * If the back button of the device is pressed.
	 * 
	 * @param view
	 */
	public void onBackPressed(View view) {
		// Finish Activity
		finish();
	}

	/**
	 * Method is called when the "Logout" button of the main page is clicked. It
	 * finishes the activity.
	 * 
	 * @param view
	 */
	public void logout(View view) {
		if (sid != null) {
			sid = null;
			username = null;
			Prefs.autoLogin = false;
			// Save settings to file
			Prefs.saveSettings();
			finish();
		}
	}

	/**
	 * Just go to the next screen where the VREs selection takes place.
	 */
	public void nextScreen() {
		// Get the remember me checkbox
		CheckBox cbr = (CheckBox) findViewById(R.id.rememberMe);
		// Update settings
		Prefs.rememberMe = cbr.isChecked();

		// Find the autoLogin checkbox
		CheckBox cba = (CheckBox) findViewById(R.id.autoLogin);
		// Check if autoLogin is checked
		Prefs.autoLogin = cba.isChecked();

		// Update settings with usr and pass
		Prefs.usr = username;
		Prefs.pass = password;
		// Save settings
		Prefs.saveSettings();

		// Create the intent for the VRE selection screen
		Intent vre = new Intent(getMainAct(), SelectVre.class);
		// Pass by value the sid
		vre.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid", sid);
		// Pass by value the username
		vre.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username",
				username);

		// Go to the new Context
		getMainAct().startActivity(vre);
	}

	/**
	 * Button handler that continues to the VRE selection screen.
	 * 
	 * @param vw
	 */
	public void nextScreenButton(View vw) {
		nextScreen();
	}

	/**
	 * Returns the current activity instance.
	 * 
	 * @return Activity instance.
	 */
	public static MainActivity getMainAct() {
		return mainAct;
	}

	/**
	 * Sets the current activity instance.
	 * 
	 * @param mainAct
	 *            to be set.
	 */
	public static void setMainAct(MainActivity mainAct) {
		MainActivity.mainAct = mainAct;
	}
}
