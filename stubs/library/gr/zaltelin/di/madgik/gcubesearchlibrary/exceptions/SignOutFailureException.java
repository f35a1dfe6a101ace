/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The session could not be signed out. */
public class SignOutFailureException extends Exception {
	public SignOutFailureException(String message) {
		super(message);
	}
}
