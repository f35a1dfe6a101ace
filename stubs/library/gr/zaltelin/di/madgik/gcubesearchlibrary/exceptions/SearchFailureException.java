/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** A search could not be carried out. */
public class SearchFailureException extends Exception {
	public SearchFailureException(String message) {
		super(message);
	}
}
