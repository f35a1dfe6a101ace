/*
 * Part of the stand-in for the search library (stubs/library, see README): the MIME type of an
 * object and the link to its content.
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ContentInfoFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.io.IOException;

public class ContentViewerHandler {

	/** The MIME type of an object, asked without credentials. */
	public static String getGCubeObjectMimeType(ServletURLBean conf, String objectURI)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, ContentInfoFailureException, XMLParsingException {
		return getGCubeObjectMimeType(conf, objectURI, null, null);
	}

	/** The MIME type of an object. */
	public static String getGCubeObjectMimeType(ServletURLBean conf, String objectURI, String username, String sid)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, ContentInfoFailureException, XMLParsingException {
		try {
			return Servlet.parse(Servlet.get(conf, "getMimeType",
					Servlet.params("uri", objectURI, "username", username, "sid", sid))).getTextContent().trim();
		} catch (IOException e) {
			throw new ContentInfoFailureException(e.toString());
		}
	}

	/** The link to an object's content, for use without credentials. */
	public static String getGCubeObjectContentURL(ServletURLBean conf, String objectURI)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException {
		return getGCubeObjectContentURL(conf, objectURI, null, null);
	}

	/** The link to an object's content; the servlet answers it with the content itself. */
	public static String getGCubeObjectContentURL(ServletURLBean conf, String objectURI, String username, String sid)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException {
		return Servlet.link(conf, "getContent", Servlet.params("uri", objectURI, "username", username, "sid", sid)).toString();
	}
}
