/*
 * Loads the list of VREs available to the signed-in session off the UI thread and stores it in
 * SelectVre.list_vres for the SelectVre screen. The request uses SelectVre.sid and a servlet
 * address built from SelectVre.preferences. onPreExecute pins the orientation and shows a progress
 * dialog. doInBackground returns "OK" only for a non-empty list. onPostExecute hides the dialog,
 * calls SelectVre.refresh on success and releases the orientation.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.VresListingFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.ArrayList;

class GetVre extends AsyncTask<Object, Void, String> {
	Context context;
	ProgressDialog mDialog;

	GetVre(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Lock current view's orientation
		if (SelectVre.getvreAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Kept fixed until onPostExecute resets it to unspecified, so the screen cannot rotate
			// while the list loads.
			SelectVre.getvreAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			SelectVre.getvreAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Create and show progressDialog
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		// Read user preferences
		String host = SelectVre.preferences.getString("host", "NA");
		// The scheme comes from the https_enable flag, true for https and false or missing for
		// http; host and port default to NA and 8080.
		boolean protocol = SelectVre.preferences.getBoolean("https_enable", false);
		String port = SelectVre.preferences.getString("port", "8080");
		// Build the ServletURLBean config file
		ServletURLBean conf = new ServletURLBean(protocol ? "https" : "http",
				host, port);
		try {
			// Fetch the usr VREs
			SelectVre.list_vres = LoginHandler.getUserVREs(conf,
					SelectVre.sid);
			// A null list is replaced by an empty one, so a null reply and an empty reply both
			// reach the no-VREs error below, and SelectVre.list_vres is non-null whenever
			// getUserVREs returns normally.
			if (SelectVre.list_vres == null) {
				SelectVre.list_vres = new ArrayList<String>();
			}
			// If user has no VREs
			if (SelectVre.list_vres.size() == 0) {
				// Dismiss progressDialog and show a popup error.
				mDialog.dismiss();
				// Returning null here makes onPostExecute skip the refresh, just as an exception
				// does.
				ConnectivityService.showError(16,
						SelectVre.getvreAct(), true);
				return null;
			}

			// We successfully fetched VREs and we can return
			return "OK";
		} catch (PropertiesFileRetrievalException e) {
			// Each catch dismisses the dialog and shows the error code tied to that exception on
			// the VRE activity, then falls through to return null.
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL,
					SelectVre.getvreAct(), true);
		} catch (ServletURLRetrievalException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL,
					SelectVre.getvreAct(), true);
		} catch (UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED,
					SelectVre.getvreAct(), true);
		} catch (NotFoundException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.NOT_FOUND,
					SelectVre.getvreAct(), true);
		} catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(5,
					SelectVre.getvreAct(), true);
		} catch (VresListingFailureException e) {
			mDialog.dismiss();
			ConnectivityService.showError(10,
					SelectVre.getvreAct(), true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Dismiss progressDialog
		mDialog.dismiss();
		// If results have been fetched and VREs exist
		if (result != null && SelectVre.list_vres != null)
			SelectVre.refresh(); // Refresh
		else
			// Otherwise unlock orientation
			SelectVre.getvreAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Unlock orientation
		SelectVre.getvreAct().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
