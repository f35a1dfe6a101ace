/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The collections of the session's VRE could not be retrieved. */
public class CollectionsRetrievalFailureException extends Exception {
	public CollectionsRetrievalFailureException(String message) {
		super(message);
	}
}
