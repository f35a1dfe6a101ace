/*
 * Fetches the MIME type of the shown object in the background and hands it to DetailedResult,
 * which swaps the icon and stores the type. It shows no dialog; it only locks orientation while
 * running and releases it afterwards. Every library failure is swallowed and leaves a null result.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearchlibrary.ContentViewerHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ContentInfoFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

/**
 * This thread is used in order to retrieve the MIME_TYPE of a specific object. 
 * This result is used in order to place the correct image to the layout.
 *
 */
class GetMimeType extends AsyncTask<Object, Void, String> {

	Context context;
	ProgressDialog mDialog;
	String username = null;
	String sid = null;
	String objectURI = null;

	GetMimeType(Context context,String username,String objectURI,String sid) {
		super();
		this.context = context;
		this.username = username;
		this.objectURI = objectURI;
		this.sid = sid;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Portrait is locked as portrait and any other orientation as landscape, until
		// onPostExecute.
		if(DetailedResult.getDetailedAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {  
			DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		} else {
			DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    
		}
	}
	
	@Override
	protected String doInBackground(Object... params) {

		String host = DetailedResult.preferences.getString("host", "NA");
		boolean protocol = DetailedResult.preferences.getBoolean("https_enable",false);
		// Defaults when unset: host NA, plain http and port 8080; the call without credentials is
		// used when username or sid is null.
		String port = DetailedResult.preferences.getString("port","8080");

		ServletURLBean conf = new ServletURLBean(protocol?"https":"http",host,port);
		String mimeType = null;

		try {

			if (username == null || sid == null) {
				mimeType = ContentViewerHandler.getGCubeObjectMimeType(conf,objectURI);
			}
			else {
				mimeType = ContentViewerHandler.getGCubeObjectMimeType(conf,objectURI,username,sid);
			}
		} catch (ServletURLRetrievalException e) {
		} catch (PropertiesFileRetrievalException e) {
		} catch (UnauthorizedException e) {
		} catch (NotFoundException e) {
		} catch (BadRequestException e) {
		} catch (ContentInfoFailureException e) {
		} catch (XMLParsingException e) {
		} 

		return mimeType;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Only a real type changes the icon, but the field is set even to null, so a later
		// onResume starts a new lookup.
		if (result!=null) {
			DetailedResult.changeImage(result);
		}

		DetailedResult.mimeType = result;

		// Releases the lock taken in onPreExecute.
		DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);  
	}

}
