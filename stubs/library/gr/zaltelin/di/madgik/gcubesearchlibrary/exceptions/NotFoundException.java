/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The search servlet does not know what was asked for (HTTP 404). */
public class NotFoundException extends Exception {
	public NotFoundException(String message) {
		super(message);
	}
}
