/*
 * Fetches an object's MIME type and content URL, follows a redirect found inside text content, and
 * fills DetailedResult's contentUrl, mimeType, mimeTypeUrl and filePath before opening Save
 * through DetailedResult.nextScreen. onPreExecute locks orientation and shows a progress dialog;
 * doInBackground makes both server calls and any page fetch; onPostExecute dismisses the dialog,
 * moves on only on success and unlocks orientation. The calls without credentials are used
 * whenever username or sid is null. Settings come from DetailedResult.preferences, loaded in
 * DetailedResult.onResume.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import gr.zaltelin.di.madgik.gcubesearchlibrary.ContentViewerHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ContentInfoFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This thread is used in order to retrieve the content link of a specific object. 
 * Also the mimetype of the content is part of the informations that are retrieved.
 *
 */
class GetContentUrl extends AsyncTask<Object, Void, String> {

	Context context;
	ProgressDialog mDialog;
	String username = null;
	String sid = null;
	/**
	 * Identifier of the object whose type and content URL are requested.
	 */
	String objectURI = null;

	GetContentUrl(Context context,String username,String objectURI,String sid) {
		super();
		this.context = context;
		this.username = username;
		this.objectURI = objectURI;
		this.sid = sid;
	}

	/** 
	 * Initialize the progressbar
	 */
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

		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}
	
	/**
	 * Retrieve the mimetype and the content link of the object.
	 */
	@Override
	protected String doInBackground(Object... params) {

		String link = null;
		String mimeType = null;

		String host = DetailedResult.preferences.getString("host", "NA");
		boolean protocol = DetailedResult.preferences.getBoolean("https_enable",false);
		// Defaults when unset: host NA, plain http and port 8080.
		String port = DetailedResult.preferences.getString("port","8080");

		ServletURLBean conf = new ServletURLBean(protocol?"https":"http",host,port);

		// First call: the type decides whether the content is scanned for a redirect; any failure
		// shows an error and returns null, so Save is not opened.
		try {
			if (username == null || sid == null) {
				mimeType = ContentViewerHandler.getGCubeObjectMimeType(conf,objectURI);
			}
			else {
				mimeType = ContentViewerHandler.getGCubeObjectMimeType(conf,objectURI,username,sid);
			}
		} catch(ServletURLRetrievalException e){
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, DetailedResult.getDetailedAct(), false);
			return null;
		}catch (PropertiesFileRetrievalException e) {
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, DetailedResult.getDetailedAct(), false);
			return null;
		} catch (UnauthorizedException e) {
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, DetailedResult.getDetailedAct(), false);
			return null;
		} catch (NotFoundException e) {
			ConnectivityService.showError(ConnectivityService.NOT_FOUND, DetailedResult.getDetailedAct(), false);
			return null;
		} catch (BadRequestException e) {
			ConnectivityService.showError(5, DetailedResult.getDetailedAct(), false);
			return null;
		} catch (ContentInfoFailureException e) {
			ConnectivityService.showError(6, DetailedResult.getDetailedAct(), false);
			return null;
		} catch (XMLParsingException e) {
			ConnectivityService.showError(9, DetailedResult.getDetailedAct(), false);
			return null;
		} 

		String urlToParce = null;

		// Second call: only the two configuration exceptions are caught here.
		try {
			if (username == null || sid == null) {
				urlToParce = ContentViewerHandler.getGCubeObjectContentURL(conf,objectURI);
			}
			else {
				urlToParce = ContentViewerHandler.getGCubeObjectContentURL(conf,objectURI,username,sid);
			}

		}  catch(ServletURLRetrievalException e){
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, DetailedResult.getDetailedAct(), false);
			return null;
		}catch (PropertiesFileRetrievalException e) {
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, DetailedResult.getDetailedAct(), false);
			return null;
		} 

		// Any type containing "text", e.g. text/html, is downloaded and searched for a
		// "number;url=" refresh target.
		if (mimeType.indexOf("text") != -1) {
			BufferedReader input = null;
			try {
				// If this works the link is "contained" in this html file.
				final URL url = new URL(urlToParce);
				StringBuilder html = new StringBuilder();

				input = new BufferedReader(new InputStreamReader(url.openStream()));
				String htmlLine;

				// Lines are joined without separators, so the pattern can match across the whole
				// page.
				while  ((htmlLine = input.readLine()) != null ) {
					html.append(htmlLine);
				}

				input.close();

				Pattern exp = Pattern.compile("\\d+\\;url\\=(.*)");
				Matcher matcher = exp.matcher(html.toString());
				boolean matchFound = matcher.find();

				if (matchFound) {
					// The greedy group runs to the end of the page, so the text is cut at the
					// first double quote and resolved against the page's address. Example:
					// 0;url=files/report.pdf"> gives files/report.pdf beside the page.
					String[] parts = matcher.group(1).split("\"");
					if (parts.length != 0) {
						link = new URL(url, parts[0]).toString();
					}
				}

			}
			catch (Exception e) {
				// A failed read still releases the page's stream.
				try {
					if (input != null) {
						input.close();
					}
				} catch (Exception e2) {}
			}

		}

		// The server's type is kept here even when a redirect replaces mimeType below.
		DetailedResult.mimeTypeUrl = mimeType;

		// Without a redirect, the server URL, type and header-based file name are used; with one,
		// the type is guessed from the link's extension and the name is taken from its last
		// segment.
		if (link == null) {
			DetailedResult.contentUrl = urlToParce;
			DetailedResult.mimeType = mimeType;
			DetailedResult.filePath = DetailedResult.getFilePath(mimeType,urlToParce);
		}
		else {
			DetailedResult.contentUrl = link;
			DetailedResult.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(link));
			DetailedResult.filePath = DetailedResult.getFilePath(DetailedResult.MIME_FROM_LINK,link);
		}

		// The extension lookup returns null for unknown extensions; replacing it keeps mimeType
		// non-null, so DetailedResult.onResume won't start GetMimeType again.
		if (DetailedResult.mimeType == null) {
			DetailedResult.mimeType = "";
		}

		return "OK";
	}

	/**
	 * Stop the progressbar.
	 * If there is no error, this method call the method DetailedResult.nextScreen() in order to show 
	 * the Save.java activity in order to enable the user to save or view the file.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		// Save opens only on success, while orientation is unlocked either way.
		if (result!=null) {
			DetailedResult.nextScreen();
		}

		DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);  

	}

}
