/*
 * Fetches the user's collections in the background, stores them in SelectCollections.collections
 * and then asks SelectCollections to redraw. onPreExecute locks the screen to its current
 * orientation and shows a progress dialog, and onPostExecute dismisses the dialog and releases the
 * lock, so a rotation does not recreate the activity while the request runs. Connection settings
 * come from SelectCollections.preferences, which must be loaded before execute is called. Any
 * failure dismisses the dialog, reports an error number through ConnectivityService and returns
 * null, which onPostExecute treats as no result.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.CollectionsRetrievalFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

/**
 * This thread is used in order to retrieve what specific collections the profile of the user contains.
 * The result are used from the activity SelectCollections.java in order view the collections
 * and let the user select.
 *
 */
class GetCollections extends AsyncTask<Object, Void, String> {

	/**
	 * Context that the progress dialog is attached to.
	 */
	Context context;
	ProgressDialog mDialog;
	/**
	 * Credentials passed straight to SearchHandler.getCollections.
	 */
	String username = null;
	String sid = null;

	GetCollections(Context context,String username,String sid) {
		super();
		this.context = context;
		this.username=username;
		this.sid = sid;
	}

	/** 
	 * Initialize the progressbar
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Portrait is locked as portrait and any other orientation as landscape.
		if(SelectCollections.getCollectionsAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {  
			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		} else {
			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		}

		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();

	}

	/**
	 * Retrieve the collections of the user.
	 */
	@Override
	protected String doInBackground(Object... params) {

		// Defaults when unset: host NA, plain http and port 8080.
		String host = SelectCollections.preferences.getString("host", "NA");
		boolean protocol = SelectCollections.preferences.getBoolean("https_enable",false);
		String port = SelectCollections.preferences.getString("port","8080"); 

		ServletURLBean conf = new ServletURLBean(protocol?"https":"http",host,port);

		try {
			SelectCollections.collections = SearchHandler.getCollections(conf,username,sid);

			// A null or empty list counts as failure: the error is shown and null is returned, so
			// refresh is skipped.
			if(SelectCollections.collections == null || SelectCollections.collections.size() == 0) {
				mDialog.dismiss();
				ConnectivityService.showError(17, SelectCollections.getCollectionsAct(), true);
				return null;
			}
			else {
				return "OK";
			}
		} catch (PropertiesFileRetrievalException e) {
			// Each library exception maps to its own error number; none is rethrown, so control
			// falls through to the final null.
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL,SelectCollections.getCollectionsAct(), true);
		} catch (ServletURLRetrievalException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, SelectCollections.getCollectionsAct(), true);
		} catch (UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, SelectCollections.getCollectionsAct(), true);
		} catch (NotFoundException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.NOT_FOUND, SelectCollections.getCollectionsAct(), true);
		} catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(5, SelectCollections.getCollectionsAct(), true);
		} catch (XMLParsingException e) {
			mDialog.dismiss();
			ConnectivityService.showError(9, SelectCollections.getCollectionsAct(), true);
		} catch (CollectionsRetrievalFailureException e) {
			mDialog.dismiss();
			ConnectivityService.showError(12, SelectCollections.getCollectionsAct(), true);
		}

		return null;
	}

	/**
	 * Stop the progressbar.
	 * If there is no error, this method call the method SelectCollections.refresh() in order to show 
	 * the collections in the layout.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();

		// Only a non-null result, meaning a non-empty list was stored, triggers
		// SelectCollections.refresh.
		if(result != null) {
			SelectCollections.refresh();
		}
		else {
			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);  
		}

		// Runs on both paths, so the orientation lock never outlives the task.
		SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);  
	}

}
