/*
 * Part of the stand-in for the search library (stubs/library, see README): the collections of a
 * session, their search status, and full-text and field searches.
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.CollectionsRetrievalFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchStatusFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CollectionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.FieldBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Turns the servlet's XML answers into the beans the app uses: a map from group name to that
 * group's collections that keeps the groups in answer order, a search status with its list of
 * fields, and a list of results, each with its URI and fields. Each public call builds a flat list
 * of alternating parameter names and values, repeating "id" once per collection. The shared search
 * step appends the username, sid and max before one request. An IOException from a request becomes
 * the call's own failure exception.
 */
public class SearchHandler {

	/** The collections of the session's VRE, by the name of the group they belong to. */
	public static HashMap<String, List<CollectionBean>> getCollections(ServletURLBean conf, String username, String sid)
			throws PropertiesFileRetrievalException, ServletURLRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, XMLParsingException, CollectionsRetrievalFailureException {
		String answer;
		try {
			answer = Servlet.get(conf, "getCollections", Servlet.params("username", username, "sid", sid));
		} catch (IOException e) {
			throw new CollectionsRetrievalFailureException(e.toString());
		}
		HashMap<String, List<CollectionBean>> groups = new LinkedHashMap<String, List<CollectionBean>>();
		for (Element group : Servlet.children(Servlet.parse(answer), "group")) {
			List<CollectionBean> collections = new ArrayList<CollectionBean>();
			for (Element collection : Servlet.children(group, "collection")) {
				collections.add(new CollectionBean(collection.getAttribute("id"), collection.getAttribute("name")));
			}
			groups.put(group.getAttribute("name"), collections);
		}
		return groups;
	}

	/** Whether the given collections can be searched by full text, and the fields they share. */
	public static SearchStatusBean getSearchStatus(ServletURLBean conf, ArrayList<String> collectionsID, String username, String sid)
			throws PropertiesFileRetrievalException, ServletURLRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, XMLParsingException, SearchStatusFailureException {
		List<String> params = Servlet.params("username", username, "sid", sid);
		for (String id : collectionsID) {
			Collections.addAll(params, "id", id);
		}
		String answer;
		try {
			answer = Servlet.get(conf, "getSearchStatus", params);
		} catch (IOException e) {
			throw new SearchStatusFailureException(e.toString());
		}
		Element status = Servlet.parse(answer);
		ArrayList<String> fields = new ArrayList<String>();
		for (Element field : Servlet.children(status, "field")) {
			fields.add(field.getTextContent());
		}
		return new SearchStatusBean(Boolean.parseBoolean(status.getAttribute("fulltext")), fields);
	}

	/** Full-text search of the given collections: at most max records that hold every term. */
	public static List<ResultBean> submitFullTextSearch(ServletURLBean conf, String terms, ArrayList<String> collectionsID,
			String username, String sid, int max) throws ServletURLRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, PropertiesFileRetrievalException, SearchFailureException,
			XMLParsingException {
		return search(conf, "fullTextSearch", Servlet.params("terms", terms), collectionsID, username, sid, max);
	}

	/** Full-text search without credentials, of every collection that allows it. */
	public static List<ResultBean> submitFullTextSearch(ServletURLBean conf, String terms, int max)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException, BadRequestException,
			PropertiesFileRetrievalException, SearchFailureException, XMLParsingException {
		return search(conf, "fullTextSearch", Servlet.params("terms", terms), new ArrayList<String>(), null, null, max);
	}

	/** Field search of the given collections: at most max records whose fields hold every criterion's term. */
	public static List<ResultBean> submitAdvancedSearch(ServletURLBean conf, List<CriterionBean> criteria,
			ArrayList<String> collectionsID, String username, String sid, int max) throws ServletURLRetrievalException,
			UnauthorizedException, NotFoundException, BadRequestException, PropertiesFileRetrievalException,
			SearchFailureException, XMLParsingException {
		List<String> params = Servlet.params();
		for (CriterionBean criterion : criteria) {
			Collections.addAll(params, "field", criterion.getName(), "term", criterion.getTerm());
		}
		return search(conf, "advancedSearch", params, collectionsID, username, sid, max);
	}

	private static List<ResultBean> search(ServletURLBean conf, String operation, List<String> params,
			ArrayList<String> collectionsID, String username, String sid, int max) throws ServletURLRetrievalException,
			UnauthorizedException, NotFoundException, BadRequestException, PropertiesFileRetrievalException,
			SearchFailureException, XMLParsingException {
		Collections.addAll(params, "username", username, "sid", sid, "max", String.valueOf(max));
		for (String id : collectionsID) {
			Collections.addAll(params, "id", id);
		}
		String answer;
		try {
			answer = Servlet.get(conf, operation, params);
		} catch (IOException e) {
			throw new SearchFailureException(e.toString());
		}
		List<ResultBean> results = new ArrayList<ResultBean>();
		for (Element result : Servlet.children(Servlet.parse(answer), "result")) {
			List<FieldBean> record = new ArrayList<FieldBean>();
			for (Element field : Servlet.children(result, "field")) {
				record.add(new FieldBean(field.getAttribute("name"), field.getTextContent()));
			}
			results.add(new ResultBean(result.getAttribute("uri"), record));
		}
		return results;
	}
}
