/*
 * Runs one search request off the UI thread for the Results screen and stores what the server
 * returns in the static Results.allResults. onPreExecute pins the orientation and shows a progress
 * dialog. doInBackground builds the servlet address from Results.preferences and submits the
 * search. onPostExecute hides the dialog, refreshes Results only for a non-null result and
 * releases the orientation. Every failure shows an error through ConnectivityService.showError and
 * ends as a null result.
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
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class GetResults extends AsyncTask<Object, Void, String> {
	Context context;
	ProgressDialog mDialog;

	GetResults(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Lock the current view's orientation
		if (Results.getResultsAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Results.getResultsAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			Results.getResultsAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Show progressDialog
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		// Get search parameters from shared preferences
		String host = Results.preferences.getString("host", "NA");
		// The https_enable flag only picks the scheme: true gives https, and false or an absent
		// key gives http.
		boolean protocol = Results.preferences.getBoolean("https_enable", false);
		String port = Results.preferences.getString("port", "8080");
		// The result count is kept as a string preference; with no stored value "10" is parsed, so
		// 10 results are requested.
		int nuRes = Integer.parseInt(Results.preferences.getString("numRes", "10"));
		// Make configuration bean for talking with the servlet
		ServletURLBean conf = new ServletURLBean(protocol ? "https" : "http",
				host, port);
		try {
			// Handle the type of search
			if (Results.getResultsAct().simpleSearch) {
				// simpleSearch selects the request: the full-text path sends Results.searchterms
				// and the advanced path sends Results.criteria, both with the same collections,
				// username, sid and count.
				Results.allResults = SearchHandler.submitFullTextSearch(conf,
						Results.searchterms, Results.collectionsid,
						Results.username, Results.sid, nuRes);
			} else {
				Results.allResults = SearchHandler.submitAdvancedSearch(conf,
						Results.criteria, Results.collectionsid, Results.username,
						Results.sid, nuRes);
			}
			// If no results are fetched, dismiss progressDialog and show error
			if (Results.allResults == null || Results.allResults.size() == 0) {
				mDialog.dismiss();
				// The error is posted to the UI thread, and control then falls through to return
				// null so onPostExecute skips the refresh.
				Results.getResultsAct().runOnUiThread(new Runnable() {
					public void run() {
						ConnectivityService.showError(20,
								Results.getResultsAct(), true);
					}
				});
			} else {
				// All results have been fetched and we can return
				return "OK";
			}
		} catch (ServletURLRetrievalException e) {
			// Each catch has the same shape: dismiss the dialog, show the error code tied to that
			// exception, then fall through to return null.
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL,
					Results.getResultsAct(), true);
		} catch (UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED,
					Results.getResultsAct(), true);
		} catch (NotFoundException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.NOT_FOUND,
					Results.getResultsAct(), true);
		} catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(5,
					Results.getResultsAct(), true);
		} catch (PropertiesFileRetrievalException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL,
					Results.getResultsAct(), true);
		} catch (SearchFailureException e) {
			mDialog.dismiss();
			ConnectivityService.showError(14,
					Results.getResultsAct(), true);
		} catch (XMLParsingException e) {
			mDialog.dismiss();
			ConnectivityService.showError(9,
					Results.getResultsAct(), true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread with the value from doInBackground; only a non-null "OK" triggers
		// Results.refresh, and the orientation is released on both branches.
		super.onPostExecute(result);
		// Dismiss progress dialog
		mDialog.dismiss();
		// If results have been returned
		if (result != null) {
			// Refresh the result fetching
			Results.refresh();
		} else {
			// Otherwise, unlock the orientation
			Results.getResultsAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		// Unlock the orientation
		Results.getResultsAct().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
