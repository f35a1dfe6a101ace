/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The information about an object's content could not be retrieved. */
public class ContentInfoFailureException extends Exception {
	public ContentInfoFailureException(String message) {
		super(message);
	}
}
