/*
 * Looks up, in the background, the MIME type of each entry in the shared Results.allResults list
 * and passes it to Results.changeImage with that entry's index. Types are cached in
 * Results.mimetypes by object URI, so only the first entry with a given URI asks the server. The
 * request uses Results.username and Results.sid. Results.preferences and the Results list must be
 * set before execute is called.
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

class SetImages extends AsyncTask<Void, Void, Void>{

	Context context;

	SetImages(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// An unset host falls back to "NA". https_enable picks the scheme, and it is plain http
		// when that setting is unset.
		String host=Results.preferences.getString("host", "NA");
		boolean protocol=Results.preferences.getBoolean("https_enable", false);
		// The port defaults to 8080 when unset, as in the sibling tasks.
		String port=Results.preferences.getString("port", "8080");
		//Creates the servlet information to be passed to the library
		ServletURLBean conf=new ServletURLBean((protocol?"https":"http"), host, port);
		String objectURI=null, mime=null;
		// isCancelled is checked once per entry, so a cancel takes effect only after the current
		// lookup returns.
		for (int i=0; i<Results.allResults.size() && !isCancelled(); i++){
			objectURI=Results.allResults.get(i).getObjectURI();
			// A cache hit skips the network. For example, if entries 0 and 3 share a URI, entry 0
			// fetches the type and entry 3 reads it at the else branch.
			if (Results.mimetypes.get(objectURI)==null){
				// On any of the caught exceptions, changeImage is not called and nothing is
				// cached, so a later run asks for that URI again.
				try {
					mime=ContentViewerHandler.getGCubeObjectMimeType(conf, objectURI, Results.username, Results.sid);
					if (mime!=null){
						Results.changeImage(i, mime);
						Results.mimetypes.put(objectURI, mime);
					}	
					else{
						// A null answer is stored as "unknown/unknown", so that URI is not asked
						// for again.
						Results.changeImage(i, "unknown/unknown");
						Results.mimetypes.put(objectURI, "unknown/unknown");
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
				Results.changeImage(i, Results.mimetypes.get(objectURI));
			}
		}
		return null;
	}
}
