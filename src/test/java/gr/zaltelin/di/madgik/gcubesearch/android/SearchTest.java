/*
 * Tests the signed-in search screens and the results list. searchScreen reaches SimpleSearch or
 * AdvancedSearch with one collection chosen, and results presses a search button and returns the
 * controller of the Results activity that opens. Assertions read the static Results.allResults
 * through found, so each search must replace what the previous one left. In Fish, "cod" matches
 * fish-1 and fish-2, "herring" matches fish-3 and "whale" matches nothing.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Full-text and field search, and the results list. */
public class SearchTest extends AppTestBase {

	/**
	 * Prefix of the extras that Results passes to DetailedResult; each key is this prefix plus a
	 * name.
	 */
	private static final String KEY = "gr.zaltelin.di.madgik.gcubesearch.android.Results.";

	/** The object URIs of the results. */
	private static List<String> found() {
		// Keeps the order of Results.allResults, so the lists below also check the order of the
		// results.
		List<String> uris = new ArrayList<String>();
		for (ResultBean result : Results.allResults) {
			uris.add(result.getObjectURI());
		}
		return uris;
	}

	private static ViewGroup boxes(Results results) {
		return (ViewGroup) results.findViewById(R.id.ResultsView);
	}

	@Test
	public void fullTextSearch() throws Exception {
		SimpleSearch simple = searchScreen(SimpleSearch.class, "Fish");
		// The terms are typed in upper case, yet both lower-case and capitalised "cod" records
		// match.
		type(simple, R.id.search_terms, "COD");
		Results results = results(simple, R.id.search_button).get();
		// The two cod records of Fish, not the cod survey of a collection not chosen
		assertEquals(Arrays.asList("fish-1", "fish-2"), found());
		assertEquals(2, boxes(results).getChildCount());
		assertEquals("title: Atlantic cod\nsubject: Gadus morhua of the North Atlantic\n", textIn(boxes(results).getChildAt(0)));
		assertEquals("title: Cod photograph\nsubject: A cod at the fish market\n", textIn(boxes(results).getChildAt(1)));
		idleUntil(() -> icon(results.images[0]) == R.drawable.txt && icon(results.images[1]) == R.drawable.png);
	}

	@Test
	public void fieldSearch() throws Exception {
		AdvancedSearch advanced = searchScreen(AdvancedSearch.class, "Trawl surveys");
		TableLayout table = (TableLayout) advanced.findViewById(R.id.Table);
		// The table has one row per searchable field of the collection. Each row holds the field
		// name in its first cell and the entry in its second.
		assertEquals(3, table.getChildCount());
		TableRow title = (TableRow) table.getChildAt(0);
		assertEquals("title", ((TextView) title.getChildAt(0)).getText().toString());
		((TextView) title.getChildAt(1)).setText("cod");
		// Only the survey whose title holds cod, not the one whose subject does
		results(advanced, R.id.goto_search);
		assertEquals(Arrays.asList("survey-1"), found());
	}

	@Test
	public void openResult() throws Exception {
		SimpleSearch simple = searchScreen(SimpleSearch.class, "Fish");
		type(simple, R.id.search_terms, "cod");
		ActivityController<Results> controller = results(simple, R.id.search_button);
		Results results = controller.get();
		boxes(results).getChildAt(1).performClick();
		// The details extra is a flat list that alternates field name and value.
		Intent detailed = started(results);
		assertEquals(DetailedResult.class.getName(), detailed.getComponent().getClassName());
		assertEquals(Arrays.asList("title", "Cod photograph", "subject", "A cod at the fish market"),
				detailed.getStringArrayListExtra(KEY + "selectedResultDetails"));
		assertEquals("fish-2", detailed.getStringExtra(KEY + "objectURI"));
		assertEquals("alice", detailed.getStringExtra(KEY + "username"));
		assertEquals(SelectVre.sid, detailed.getStringExtra(KEY + "sid"));

		// Rotation keeps the list
		controller.recreate();
		results = controller.get();
		assertEquals(2, boxes(results).getChildCount());
		assertEquals(Arrays.asList("fish-1", "fish-2"), found());

		// Back on the search screen a new search fetches anew
		results.findViewById(R.id.button1).performClick();
		assertTrue(results.isFinishing());
		type(simple, R.id.search_terms, "herring");
		results(simple, R.id.search_button);
		// Only fish-3 remains, so the new search replaced allResults rather than adding to it.
		assertEquals(Arrays.asList("fish-3"), found());
	}

	@Test
	public void emptyNoMatchAndNumRes() throws Exception {
		SimpleSearch simple = searchScreen(SimpleSearch.class, "Fish");
		// Nothing has been typed yet, so the empty field gives noTerms.
		simple.findViewById(R.id.search_button).performClick();
		awaitDialog(R.string.noTerms);

		type(simple, R.id.search_terms, "whale");
		simple.findViewById(R.id.search_button).performClick();
		Results results = open(started(simple), Results.class);
		awaitDialog(R.string.noResults);
		pressOk();
		assertTrue(results.isFinishing());

		// numRes is stored as a string. Set to "1", it cuts the two cod matches down to the first
		// one.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("numRes", "1").commit();
		type(simple, R.id.search_terms, "cod");
		results(simple, R.id.search_button);
		assertEquals(Arrays.asList("fish-1"), found());

		SelectCollections.collections = null;
		AdvancedSearch advanced = searchScreen(AdvancedSearch.class, "Trawl surveys");
		// The field search with nothing typed also answers noTerms.
		advanced.findViewById(R.id.goto_search).performClick();
		awaitDialog(R.string.noTerms);
	}
}
