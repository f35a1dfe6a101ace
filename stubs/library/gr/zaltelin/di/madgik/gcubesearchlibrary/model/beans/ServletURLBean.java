/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;

/** Where the search servlet runs: protocol, host and port. */
public class ServletURLBean implements Serializable {
	private final String protocol;
	private final String host;
	private final String port;

	public ServletURLBean(String protocol, String host, String port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	/** The servlet's address without its path, e.g. http://localhost:8080. */
	public String getURL() {
		return protocol + "://" + host + ":" + port;
	}
}
