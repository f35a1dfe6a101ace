/*
 * Runs a full-text search of QuickResults.searchterms in the background against the search service
 * named in QuickResults.preferences, with no session, user or collections. onPreExecute fixes the
 * screen orientation at its current value and shows a progress dialog. doInBackground stores the
 * service's answer in the static QuickResults.allResults and returns "OK" only when that list is
 * non-empty. onPostExecute dismisses the dialog, redraws QuickResults on "OK" and frees the
 * orientation. Every failure, including an empty answer, shows an error whose OK button finishes
 * the results activity. QuickResults.preferences and searchterms must be set before execute.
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

/**
 * Same as GetResults but for QuickResults: a full-text search of QuickResults.searchterms made
 * without username, sid or collections.
 */
class GetResultsQ extends AsyncTask<Object, Void, String> {
	Context context;
	ProgressDialog mDialog;

	GetResultsQ(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Lock the current view's orientation
		if (QuickResults.getResultsAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// A rotation would otherwise recreate the activity while the search runs;
			// onPostExecute sets the orientation back to unspecified.
			QuickResults.getResultsAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			QuickResults.getResultsAct().setRequestedOrientation(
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
		String host = QuickResults.preferences.getString("host", "NA");
		boolean protocol = QuickResults.preferences.getBoolean("https_enable", false);
		String port = QuickResults.preferences.getString("port", "8080");
		// numRes is kept as text, so the default "10" parses to 10 results; the port stays a
		// string.
		int nuRes = Integer.parseInt(QuickResults.preferences.getString("numRes", "10"));
		// Make configuration bean for talking with the servlet
		ServletURLBean conf = new ServletURLBean(protocol ? "https" : "http",
				host, port);
		try {
			QuickResults.allResults = SearchHandler.submitFullTextSearch(conf,
					QuickResults.searchterms, nuRes);
			// If no results are fetched, show error
			if (QuickResults.allResults == null || QuickResults.allResults.size() == 0) {
				mDialog.dismiss();
				ConnectivityService.showError(20, QuickResults.getResultsAct(), true);
			} else {
				// All results have been fetched and we can return
				return "OK";
			}
		} catch (ServletURLRetrievalException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, QuickResults.getResultsAct(), true);
		} catch (UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, QuickResults.getResultsAct(), true);
		} catch (NotFoundException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.NOT_FOUND, QuickResults.getResultsAct(), true);
		} catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(5, QuickResults.getResultsAct(), true);
		} catch (PropertiesFileRetrievalException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, QuickResults.getResultsAct(), true);
		} catch (SearchFailureException e) {
			mDialog.dismiss();
			ConnectivityService.showError(14, QuickResults.getResultsAct(), true);
		} catch (XMLParsingException e) {
			mDialog.dismiss();
			// Codes 8 and 9, like 7, have no case in getMessage and so show its default
			// internal-error message.
			ConnectivityService.showError(9, QuickResults.getResultsAct(), true);
		}
		// Reached only after an error, so onPostExecute skips the refresh.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Dismiss progress dialog
		mDialog.dismiss();
		// If results have been returned, show them
		if (result != null) {
			QuickResults.refresh();
		}
		// Unlock the orientation
		QuickResults.getResultsAct().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
