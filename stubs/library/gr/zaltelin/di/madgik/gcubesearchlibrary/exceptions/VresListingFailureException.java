/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The VREs of the user could not be listed. */
public class VresListingFailureException extends Exception {
	public VresListingFailureException(String message) {
		super(message);
	}
}
