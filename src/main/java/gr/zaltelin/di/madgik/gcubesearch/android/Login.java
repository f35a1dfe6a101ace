/*
 * Signs a user in off the UI thread and hands the resulting session id to MainActivity.
 * onPreExecute clears MainActivity.sid, pins the orientation and shows a progress dialog.
 * doInBackground calls LoginHandler.signIn with the stored credentials and a servlet address from
 * MainActivity.preferences. onPostExecute hides the dialog, writes the returned id to
 * MainActivity.sid and moves to the next screen only when that id is non-null.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class Login extends AsyncTask<Object, Void, String> {
	Context context;
	ProgressDialog mDialog;
	String userid;
	String password;

	Login(Context context, String username, String pass) {
		this.context = context;
		this.userid = username;
		this.password = pass;
	}

	@Override
	protected void onPreExecute() {
		// Clearing the sid first means a failed attempt leaves it null, because onPostExecute
		// overwrites it with whatever doInBackground returned.
		MainActivity.sid = null;

		super.onPreExecute();
		// Lock current view's orientation
		if (MainActivity.getMainAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			MainActivity.getMainAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			MainActivity.getMainAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Show a progressDialog
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		// Stays null unless signIn returns normally, so every caught exception produces a null
		// result.
		String sid = null;
		// Get user preferences
		String host = MainActivity.preferences.getString("host", "NA");
		boolean protocol = MainActivity.preferences.getBoolean("https_enable",
				false);
		String port = MainActivity.preferences.getString("port", "8080");
		// Make ServletURLBean
		ServletURLBean conf = new ServletURLBean(protocol ? "https" : "http",
				host, port);
		try {
			// Get sid from LoginHandler
			sid = LoginHandler.signIn(conf, userid, password);
			// If username is null
			if (MainActivity.username == null) {
				// Set username from preferences
				if(Prefs.autoLogin) {
					// With no username set and auto-login enabled, the stored Prefs.usr is used as
					// the username.
					MainActivity.username=Prefs.usr;
				}
			}
		} catch (ServletURLRetrievalException e) {
			// These catches do not dismiss the dialog; onPostExecute dismisses it once for every
			// outcome.
			ConnectivityService.showError(
					ConnectivityService.SERVLET_URL_RETRIEVAL,
					MainActivity.getMainAct(), false);
		} catch (UnauthorizedException e) {
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED,
					MainActivity.getMainAct(), false);
		} catch (NotFoundException e) {
			ConnectivityService.showError(ConnectivityService.NOT_FOUND,
					MainActivity.getMainAct(), false);
		} catch (PropertiesFileRetrievalException e) {
			ConnectivityService.showError(
					ConnectivityService.PROPERTIES_FILE_RETRIEVAL,
					MainActivity.getMainAct(), false);
		}
		return sid;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result means sign-in failed, so MainActivity.sid stays null and nextScreen is not
		// called; the orientation is released either way.
		super.onPostExecute(result);
		// Dismiss the progressDialog
		mDialog.dismiss();
		// Update sid global variable
		MainActivity.sid = result;
		// If login is successful
		if (MainActivity.sid != null) {
			// Go to next screen
			MainActivity.getMainAct().nextScreen();
		}
		// Unlock orientation
		MainActivity.getMainAct().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
