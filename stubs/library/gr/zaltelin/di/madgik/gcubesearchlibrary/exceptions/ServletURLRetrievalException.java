/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The search servlet could not be reached at the configured address. */
public class ServletURLRetrievalException extends Exception {
	public ServletURLRetrievalException(String message) {
		super(message);
	}
}
