/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The search servlet refused the request as malformed (HTTP 400). */
public class BadRequestException extends Exception {
	public BadRequestException(String message) {
		super(message);
	}
}
