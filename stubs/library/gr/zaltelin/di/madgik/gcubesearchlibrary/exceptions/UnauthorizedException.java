/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The credentials or the session id were refused (HTTP 401). */
public class UnauthorizedException extends Exception {
	public UnauthorizedException(String message) {
		super(message);
	}
}
