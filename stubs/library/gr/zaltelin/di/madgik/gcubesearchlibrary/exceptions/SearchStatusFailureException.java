/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The search status of the chosen collections could not be retrieved. */
public class SearchStatusFailureException extends Exception {
	public SearchStatusFailureException(String message) {
		super(message);
	}
}
