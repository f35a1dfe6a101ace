/*
 * Fetches the index status of a set of collections off the UI thread for the SelectCollections
 * screen and stores it in SelectCollections.searchStatus. The collection ids, username and sid
 * come in through the constructor, while host, scheme and port are read from
 * SelectCollections.preferences. onPreExecute pins the orientation and shows a progress dialog.
 * onPostExecute hides the dialog, pops up the stored status only when doInBackground returned
 * non-null, and releases the orientation.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchStatusFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.ArrayList;

class GetSearchStatus extends AsyncTask<Object, Void, String> {
	Context context;
	String username;
	String sid;
	ProgressDialog mDialog;
	ArrayList<String> collectionsID;

	/**
	 * The arguments are kept as given and passed unchanged to SearchHandler.getSearchStatus; no
	 * preference value overrides them.
	 */
	GetSearchStatus(Context context, ArrayList<String> collectionsID, String username, String sid) {
		this.context = context;
		this.username = username;
		this.sid = sid;
		this.collectionsID = collectionsID;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Lock current view's orientation
		if (SelectCollections.getCollectionsAct().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Pinned to the current orientation until onPostExecute resets it to unspecified, so
			// the screen does not rotate during the request.
			SelectCollections.getCollectionsAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			SelectCollections.getCollectionsAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Show progressDialog
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		// Get user preferences
		String host = SelectCollections.preferences.getString("host", "NA");
		// A true https_enable gives the https scheme; false or a missing key gives http, and a
		// missing port falls back to 8080.
		boolean protocol = SelectCollections.preferences.getBoolean("https_enable",
				false);
		String port = SelectCollections.preferences.getString("port", "8080");
		// Make ServletURLBean
		ServletURLBean conf = new ServletURLBean(protocol ? "https" : "http",
				host, port);
		// Any exception caught below skips the return of "fetched", so the method ends with null
		// and onPostExecute shows no status popup.
		try {
			// Fetch the status of indices per checked collections
			SelectCollections.searchStatus = SearchHandler.getSearchStatus(conf,
					collectionsID, username, sid);
			// A fetched status is popped up; a failure has shown its error instead
			return "fetched";
		} catch (PropertiesFileRetrievalException e) {
			// Each catch dismisses the dialog and reports the error code tied to that exception
			// against the collections activity, then falls through to return null.
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL,
					SelectCollections.getCollectionsAct(), true);
		} catch (ServletURLRetrievalException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL,
					SelectCollections.getCollectionsAct(), true);
		} catch (UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED,
					SelectCollections.getCollectionsAct(), true);
		} catch (NotFoundException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.NOT_FOUND,
					SelectCollections.getCollectionsAct(), true);
		} catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(5,
					SelectCollections.getCollectionsAct(), true);
		} catch (XMLParsingException e) {
			mDialog.dismiss();
			ConnectivityService.showError(9,
					SelectCollections.getCollectionsAct(), true);
		} catch (SearchStatusFailureException e) {
			mDialog.dismiss();
			ConnectivityService.showError(13,
					SelectCollections.getCollectionsAct(), true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread; the null check keeps popupStatus from running after a failure,
		// when searchStatus was not assigned by this request.
		super.onPostExecute(result);
		// Dismiss progressDialog
		mDialog.dismiss();
		// Popup the status dialog of this request only
		if (result != null)
			SelectCollections.getCollectionsAct().popupStatus(
					SelectCollections.searchStatus);
		// Unlock the orientation
		SelectCollections.getCollectionsAct().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
