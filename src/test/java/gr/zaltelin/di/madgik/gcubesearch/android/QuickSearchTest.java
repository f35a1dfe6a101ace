/*
 * Tests the search that needs no session. quickSearch builds QuickSearch, types the terms and
 * presses search, and each test follows the started Intent into QuickResults and then
 * DetailedResult. Results and their icons arrive later than the activity, so the tests wait with
 * awaitQuickResults and idleUntil before reading views.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Quick search, without signing in. */
public class QuickSearchTest extends AppTestBase {

	private static QuickSearch quickSearch(String terms) {
		QuickSearch quick = Robolectric.buildActivity(QuickSearch.class).setup().get();
		type(quick, R.id.search_terms, terms);
		quick.findViewById(R.id.search_button).performClick();
		return quick;
	}

	@Test
	public void quickSearch() throws Exception {
		ActivityController<QuickResults> controller = build(started(quickSearch("cod")), QuickResults.class);
		QuickResults results = controller.get();
		awaitQuickResults(results);
		// The icons follow each result's MIME type, here text for the first and PNG for the
		// second, and they appear after the results themselves.
		idleUntil(() -> icon(results.images[0]) == R.drawable.txt
				&& icon(results.images[1]) == R.drawable.png);
		ViewGroup boxes = (ViewGroup) results.findViewById(R.id.ResultsView);
		// Every collection open to full-text search, so not the cod survey
		assertEquals(2, boxes.getChildCount());
		assertEquals("title: Cod photograph\nsubject: A cod at the fish market\n", textIn(boxes.getChildAt(1)));

		boxes.getChildAt(1).performClick();
		DetailedResult detailed = open(started(results), DetailedResult.class);
		// Without signing in, the detail screen has no session id.
		assertNull(DetailedResult.sid);
		// The detail view puts each field name and each value on its own line, unlike the "name:
		// value" lines of the result boxes.
		assertEquals("title\nCod photograph\nsubject\nA cod at the fish market\n", textIn(detailed.findViewById(R.id.DetailsView)));
		idleUntil(() -> "image/png".equals(DetailedResult.mimeType));
		assertEquals(R.drawable.png, icon(DetailedResult.image));
	}

	@Test
	public void emptyNoMatchMenuAndRotation() throws Exception {
		// A single space counts as no terms.
		quickSearch(" ");
		awaitDialog(R.string.noTerms);

		QuickResults none = open(started(quickSearch("zebra")), QuickResults.class);
		awaitDialog(R.string.noResults);
		// Dismissing the no-results dialog closes the results screen.
		pressOk();
		assertTrue(none.isFinishing());

		ActivityController<QuickResults> controller = build(started(quickSearch("atlantic")), QuickResults.class);
		awaitQuickResults(controller.get());
		RoboMenu menu = new RoboMenu(controller.get());
		controller.get().onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertTrue(menu.findItem(R.id.menu_settings) != null && menu.findItem(R.id.menu_about) != null);

		// Recreating the activity, as on rotation, must keep both results without a new wait.
		controller.recreate();
		assertEquals(2, ((ViewGroup) controller.get().findViewById(R.id.ResultsView)).getChildCount());
	}
}
