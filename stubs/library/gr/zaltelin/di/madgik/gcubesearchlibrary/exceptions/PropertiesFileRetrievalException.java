/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

/** The library's properties file, which holds the servlet's path, could not be read. */
public class PropertiesFileRetrievalException extends Exception {
	public PropertiesFileRetrievalException(String message) {
		super(message);
	}
}
