/*
 * Looks up, in the background, the MIME type of each entry in QuickResults.allResults and passes
 * it to QuickResults.changeImage with that entry's index. Types are cached in
 * QuickResults.mimetypes by object URI, so repeated URIs cost one request. Here the lookup sends
 * only the servlet settings and the URI. QuickResults.preferences and its list must be set before
 * execute is called.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.content.Context;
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

class SetImagesQ extends AsyncTask<Void, Void, Void>{

	Context context;

	SetImagesQ(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String host=QuickResults.preferences.getString("host", "NA");
		boolean protocol=QuickResults.preferences.getBoolean("https_enable", false);
		String port=QuickResults.preferences.getString("port", "8080");
		//Creates the servlet information to be passed to the library
		ServletURLBean conf=new ServletURLBean((protocol?"https":"http"), host, port);
		String objectURI=null, mime=null;
		// isCancelled is checked once per entry, so a cancel stops the loop after the lookup in
		// progress.
		for (int i=0; i<QuickResults.allResults.size() && !isCancelled(); i++){
			objectURI=QuickResults.allResults.get(i).getObjectURI();
			if (QuickResults.mimetypes.get(objectURI)==null){
				// When a caught exception occurs, nothing is cached or changed, so that URI is
				// retried on the next run.
				try {
					mime=ContentViewerHandler.getGCubeObjectMimeType(conf, objectURI);
					if (mime!=null){
						QuickResults.changeImage(i, mime);
						QuickResults.mimetypes.put(objectURI, mime);
					}	
					else{
						// A null type is cached as "unknown/unknown", so that URI is not requested
						// again.
						QuickResults.changeImage(i, "unknown/unknown");
						QuickResults.mimetypes.put(objectURI, "unknown/unknown");
					}
				} catch (ServletURLRetrievalException e) {
				} catch (PropertiesFileRetrievalException e) {
				} catch (UnauthorizedException e){	
				} catch (NotFoundException e) {
				} catch (BadRequestException e) {
				} catch (ContentInfoFailureException e) {
				} catch (XMLParsingException e) {	
				}
			}
			else{
				// A cached type is applied to this index as well, so every entry that shares the
				// URI gets the same image.
				QuickResults.changeImage(i, QuickResults.mimetypes.get(objectURI));
			}
		}
		return null;
	}
}
