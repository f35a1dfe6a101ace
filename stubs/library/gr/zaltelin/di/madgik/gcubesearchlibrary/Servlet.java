/*
 * Part of the stand-in for the search library (stubs/library, see README): the HTTP client that
 * the handlers share. Each call is one GET to <protocol>://<host>:<port><path>/<operation>?...,
 * the path read from servlet.properties beside this class.
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class Servlet {

	/** A list of query parameters, name then value; more can be added to it. */
	static List<String> params(String... namesAndValues) {
		return new ArrayList<String>(Arrays.asList(namesAndValues));
	}

	/** The link of an operation. Parameters whose value is null are left out. */
	static URL link(ServletURLBean conf, String operation, List<String> params)
			throws PropertiesFileRetrievalException, ServletURLRetrievalException {
		Properties properties = new Properties();
		InputStream in = Servlet.class.getResourceAsStream("servlet.properties");
		try {
			if (in == null) {
				throw new IOException("servlet.properties is missing");
			}
			properties.load(in);
			in.close();
		} catch (IOException e) {
			throw new PropertiesFileRetrievalException(e.toString());
		}
		StringBuilder query = new StringBuilder();
		try {
			for (int i = 0; i + 1 < params.size(); i += 2) {
				if (params.get(i + 1) != null) {
					query.append(query.length() == 0 ? "?" : "&").append(params.get(i)).append('=')
						.append(URLEncoder.encode(params.get(i + 1), "UTF-8"));
				}
			}
			return new URL(conf.getURL() + properties.getProperty("path", "") + "/" + operation + query);
		} catch (IOException e) {
			throw new ServletURLRetrievalException(e.toString());
		}
	}

	/**
	 * Calls an operation and returns the body of the answer. An answer other than 200, 400, 401
	 * and 404, or one that breaks off, is an IOException, which each handler turns into the
	 * failure of its own call.
	 */
	static String get(ServletURLBean conf, String operation, List<String> params)
			throws PropertiesFileRetrievalException, ServletURLRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, IOException {
		URL url = link(conf, operation, params);
		HttpURLConnection connection;
		int status;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			status = connection.getResponseCode();
		} catch (IOException e) {
			throw new ServletURLRetrievalException(url + ": " + e);
		}
		switch (status) {
		case HttpURLConnection.HTTP_OK:
			break;
		case HttpURLConnection.HTTP_BAD_REQUEST:
			throw new BadRequestException(url.toString());
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			throw new UnauthorizedException(url.toString());
		case HttpURLConnection.HTTP_NOT_FOUND:
			throw new NotFoundException(url.toString());
		default:
			throw new IOException(url + ": HTTP " + status);
		}
		InputStream in = connection.getInputStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** The root element of an XML answer. */
	static Element parse(String xml) throws XMLParsingException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new XMLParsingException(e.toString());
		}
	}

	/** The child elements of an element that have the given tag. */
	static List<Element> children(Element parent, String tag) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
				children.add((Element) node);
			}
		}
		return children;
	}
}
