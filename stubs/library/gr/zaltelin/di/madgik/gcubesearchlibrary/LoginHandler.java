/*
 * Part of the stand-in for the search library (stubs/library, see README): signing in and out,
 * and the VREs of a session.
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SetVREFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SignOutFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.VresListingFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class LoginHandler {

	/** Signs a user in and returns the id of the new session. */
	public static String signIn(ServletURLBean conf, String username, String password)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException,
			PropertiesFileRetrievalException {
		try {
			return Servlet.get(conf, "signIn", Servlet.params("username", username, "password", password)).trim();
		} catch (BadRequestException | IOException e) {
			throw new ServletURLRetrievalException(e.toString());
		}
	}

	/** Ends a session. */
	public static void signOut(ServletURLBean conf, String sid) throws SignOutFailureException {
		try {
			Servlet.get(conf, "signOut", Servlet.params("sid", sid));
		} catch (Exception e) {
			throw new SignOutFailureException(e.toString());
		}
	}

	/** The names of the VREs that the session's user belongs to. */
	public static ArrayList<String> getUserVREs(ServletURLBean conf, String sid)
			throws PropertiesFileRetrievalException, ServletURLRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, VresListingFailureException {
		try {
			ArrayList<String> vres = new ArrayList<String>();
			for (Element vre : Servlet.children(Servlet.parse(Servlet.get(conf, "getUserVREs", Servlet.params("sid", sid))), "vre")) {
				vres.add(vre.getTextContent());
			}
			return vres;
		} catch (IOException | XMLParsingException e) {
			throw new VresListingFailureException(e.toString());
		}
	}

	/** Chooses the VRE that the session works in. */
	public static void setVRE(ServletURLBean conf, String vre, String sid)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException, BadRequestException,
			PropertiesFileRetrievalException, SetVREFailureException {
		try {
			Servlet.get(conf, "setVRE", Servlet.params("vre", vre, "sid", sid));
		} catch (IOException e) {
			throw new SetVREFailureException(e.toString());
		}
	}
}
