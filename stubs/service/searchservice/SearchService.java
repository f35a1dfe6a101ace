/*
 * Stand-in search service (stubs/service, see README). The real search servlet that the app's
 * library calls can't be had, so this small JDK-only server stands in for it. It answers the
 * library's GET operations under PATH, computing every answer from a data file of users (with
 * their passwords and VREs), VREs (groups of collections) and collections (id, name, full-text
 * flag, searchable fields and records, each with object URI, MIME type, file name, fields and
 * content). Start it with
 *   java stubs/service/searchservice/SearchService.java [port] [data file]
 * (port 8080 and stubs/service/data.xml when left out); tests call start(0, file).
 */
package searchservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchService {
	/** The path the service answers under; the library's servlet.properties names the same. */
	public static final String PATH = "/search";
	/** Written in a record's content where the service's own address belongs. */
	private static final String SERVICE_ADDRESS = "{service}";

	private final Element data;
	/** Session id to {user name, chosen VRE or null}. */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<>();

	private SearchService(Element data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/service/data.xml");
		System.out.println("Search service at http://localhost:" + server.getAddress().getPort() + PATH);
	}

	/** Starts the service on the port (0: any free one) over the data file. */
	public static HttpServer start(int port, String dataFile) throws Exception {
		SearchService service = new SearchService(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(dataFile)).getDocumentElement());
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(PATH, service::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** A request that can't be answered: its HTTP status and why. */
	private static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, List<String>> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.computeIfAbsent(nameValue[0], name -> new ArrayList<>())
				.add(URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
		}
		String operation = exchange.getRequestURI().getPath().substring(Math.min(PATH.length() + 1,
				exchange.getRequestURI().getPath().length()));
		String type = "text/xml; charset=utf-8";
		byte[] body;
		int status = 200;
		try {
			Element record = null;
			String xml = null;
			switch (operation) {
			case "signIn":
				xml = signIn(one(query, "username"), one(query, "password"));
				type = "text/plain; charset=utf-8";
				break;
			case "signOut":
				session(query, true);
				sessions.remove(one(query, "sid"));
				break;
			case "getUserVREs":
				xml = list("vres", "vre", user(session(query, true)[0]).getElementsByTagName("vre"));
				break;
			case "setVRE":
				setVRE(session(query, true), one(query, "vre"));
				xml = "OK";
				type = "text/plain; charset=utf-8";
				break;
			case "getCollections":
				xml = collections(session(query, true));
				break;
			case "getSearchStatus":
				xml = searchStatus(chosen(session(query, true), query));
				break;
			case "fullTextSearch":
			case "advancedSearch":
				xml = search(query, chosen(session(query, false), query), operation.equals("fullTextSearch"));
				break;
			case "getMimeType":
				session(query, false);
				xml = "<mimetype>" + escape(record("uri", one(query, "uri")).getAttribute("mime")) + "</mimetype>";
				break;
			case "getContent":
				session(query, false);
				record = record("uri", one(query, "uri"));
				break;
			default:
				if (!operation.startsWith("files/")) {
					throw new Failure(404, "no operation " + operation);
				}
				record = record("file", operation.substring("files/".length()));
			}
			if (record != null) {
				type = record.getAttribute("mime");
				exchange.getResponseHeaders().set("content_name", record.getAttribute("file"));
				body = content(record, "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH);
			} else {
				body = (xml == null ? "OK" : xml).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Failure failure) {
			status = failure.status;
			type = "text/plain; charset=utf-8";
			body = failure.getMessage().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The first value of a parameter that must be given. */
	private static String one(Map<String, List<String>> query, String name) throws Failure {
		List<String> values = query.get(name);
		if (values == null || values.get(0).isEmpty()) {
			throw new Failure(400, "missing " + name);
		}
		return values.get(0);
	}

	private static List<String> all(Map<String, List<String>> query, String name) {
		return query.getOrDefault(name, new ArrayList<>());
	}

	private String signIn(String username, String password) throws Failure {
		Element user = user(username);
		if (user == null || !user.getAttribute("password").equals(password)) {
			throw new Failure(401, "wrong user name or password");
		}
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, new String[] {username, null});
		return sid;
	}

	/** The session of the sid parameter; without one, null unless it is required. */
	private String[] session(Map<String, List<String>> query, boolean required) throws Failure {
		if (!required && !query.containsKey("sid")) {
			return null;
		}
		String[] session = sessions.get(one(query, "sid"));
		if (session == null) {
			throw new Failure(401, "no such session");
		}
		return session;
	}

	private Element user(String name) {
		return find(data, "user", "name", name);
	}

	private void setVRE(String[] session, String vre) throws Failure {
		for (Element own : elements(user(session[0]), "vre")) {
			if (own.getTextContent().equals(vre)) {
				session[1] = vre;
				return;
			}
		}
		throw new Failure(404, session[0] + " has no VRE " + vre);
	}

	/** The VRE element chosen in the session. */
	private Element vre(String[] session) throws Failure {
		if (session[1] == null) {
			throw new Failure(400, "no VRE chosen");
		}
		for (Element vre : elements(data, "vre")) {
			if (vre.getAttribute("name").equals(session[1]) && vre.getParentNode() == data) {
				return vre;
			}
		}
		throw new Failure(404, "no VRE " + session[1]);
	}

	private String collections(String[] session) throws Failure {
		StringBuilder xml = new StringBuilder("<collections>");
		for (Element group : elements(vre(session), "group")) {
			xml.append("<group name=\"").append(escape(group.getAttribute("name"))).append("\">");
			for (Element collection : elements(group, "collection")) {
				xml.append("<collection id=\"").append(escape(collection.getAttribute("id"))).append("\" name=\"")
					.append(escape(collection.getAttribute("name"))).append("\"/>");
			}
			xml.append("</group>");
		}
		return xml.append("</collections>").toString();
	}

	/**
	 * The collections that the id parameters name in the session's VRE; without a session, every
	 * collection that allows full-text search.
	 */
	private List<Element> chosen(String[] session, Map<String, List<String>> query) throws Failure {
		List<Element> chosen = new ArrayList<>();
		if (session == null) {
			for (Element collection : elements(data, "collection")) {
				if (fullText(collection)) {
					chosen.add(collection);
				}
			}
			return chosen;
		}
		if (all(query, "id").isEmpty()) {
			throw new Failure(400, "no collection chosen");
		}
		for (String id : all(query, "id")) {
			Element collection = find(vre(session), "collection", "id", id);
			if (collection == null) {
				throw new Failure(404, "no collection " + id + " in " + session[1]);
			}
			chosen.add(collection);
		}
		return chosen;
	}

	private static boolean fullText(Element collection) {
		return collection.getAttribute("fulltext").equals("true");
	}

	/** Full text only if every collection allows it; the fields that all of them share. */
	private static String searchStatus(List<Element> collections) {
		boolean fullText = true;
		List<String> fields = null;
		for (Element collection : collections) {
			fullText &= fullText(collection);
			List<String> own = Arrays.asList(collection.getAttribute("fields").trim().split("\\s+"));
			if (fields == null) {
				fields = new ArrayList<>(own);
			} else {
				fields.retainAll(own);
			}
		}
		StringBuilder xml = new StringBuilder("<status fulltext=\"" + fullText + "\">");
		for (String field : fields) {
			xml.append("<field>").append(escape(field)).append("</field>");
		}
		return xml.append("</status>").toString();
	}

	/**
	 * Records of the collections that hold every term in one of their fields (full text), or
	 * whose every criterion's field holds its term; both ignore case. At most max of them.
	 */
	private static String search(Map<String, List<String>> query, List<Element> collections, boolean fullText)
			throws Failure {
		List<String> names = fullText ? null : all(query, "field");
		List<String> terms = fullText ? Arrays.asList(one(query, "terms").toLowerCase(Locale.ROOT).split("\\s+"))
				: all(query, "term");
		if (terms.isEmpty() || (!fullText && names.size() != terms.size())) {
			throw new Failure(400, "no terms");
		}
		int max = query.containsKey("max") ? Integer.parseInt(one(query, "max")) : Integer.MAX_VALUE;
		StringBuilder xml = new StringBuilder("<results>");
		int found = 0;
		for (Element collection : collections) {
			for (Element record : elements(collection, "record")) {
				boolean matches = found < max;
				for (int i = 0; i < terms.size() && matches; i++) {
					String term = terms.get(i).toLowerCase(Locale.ROOT);
					matches = false;
					for (Element field : elements(record, "field")) {
						matches |= (fullText || field.getAttribute("name").equals(names.get(i)))
								&& field.getTextContent().toLowerCase(Locale.ROOT).contains(term);
					}
				}
				if (matches) {
					found++;
					xml.append("<result uri=\"").append(escape(record.getAttribute("uri"))).append("\">");
					for (Element field : elements(record, "field")) {
						xml.append("<field name=\"").append(escape(field.getAttribute("name"))).append("\">")
							.append(escape(field.getTextContent())).append("</field>");
					}
					xml.append("</result>");
				}
			}
		}
		return xml.append("</results>").toString();
	}

	private Element record(String attribute, String value) throws Failure {
		Element record = find(data, "record", attribute, value);
		if (record == null) {
			throw new Failure(404, "no record with " + attribute + " " + value);
		}
		return record;
	}

	/** The record's content: base64 decoded where so marked, else its text with the service's address filled in. */
	private static byte[] content(Element record, String address) {
		Element content = elements(record, "content").get(0);
		if (content.getAttribute("encoding").equals("base64")) {
			return Base64.getMimeDecoder().decode(content.getTextContent());
		}
		return content.getTextContent().replace(SERVICE_ADDRESS, address).getBytes(StandardCharsets.UTF_8);
	}

	private static String list(String root, String tag, NodeList items) {
		StringBuilder xml = new StringBuilder("<" + root + ">");
		for (int i = 0; i < items.getLength(); i++) {
			xml.append("<" + tag + ">").append(escape(items.item(i).getTextContent())).append("</" + tag + ">");
		}
		return xml.append("</" + root + ">").toString();
	}

	/** The elements with the tag anywhere under the parent. */
	private static List<Element> elements(Element parent, String tag) {
		List<Element> elements = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	private static Element find(Element parent, String tag, String attribute, String value) {
		for (Element element : elements(parent, tag)) {
			if (element.getAttribute(attribute).equals(value)) {
				return element;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
