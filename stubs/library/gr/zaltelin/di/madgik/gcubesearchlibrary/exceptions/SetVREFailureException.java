/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The VRE could not be set for the session. */
public class SetVREFailureException extends Exception {
	public SetVREFailureException(String message) {
		super(message);
	}
}
