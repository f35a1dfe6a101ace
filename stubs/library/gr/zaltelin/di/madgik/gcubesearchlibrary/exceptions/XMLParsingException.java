/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** An answer of the search servlet is not well-formed XML. */
public class XMLParsingException extends Exception {
	public XMLParsingException(String message) {
		super(message);
	}
}
