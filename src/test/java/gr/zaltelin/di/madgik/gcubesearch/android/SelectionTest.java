/*
 * Tests the screens between login and search. SelectVre lists the service's VREs in a spinner, and
 * SelectCollections shows the chosen VRE's collections as groups in an ExpandableListView, where
 * tapped items are marked as chosen. The tests move through the base class helpers signIn,
 * chooseVre, tap and search. They also read static fields shared by the screens, such as
 * SelectVre.spin, SelectVre.sid and SelectVre.list_vres. The chosen ids, the user name and the
 * session reach the search screens as extras keyed by SelectCollections' class name. The service's
 * search status decides whether SimpleSearch or AdvancedSearch opens.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing a VRE, choosing collections, and their search status. */
public class SelectionTest extends AppTestBase {

	private static final String KEY = "gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.";

	/** Each group of the collections screen, then its collections. */
	private static List<String> listed(SelectCollections screen) {
		// Flattens the adapter into one list: each group name with a trailing colon, followed by
		// its children. A whole screen then compares against a single expected list such as
		// "Species:", "Fish", "Mammals".
		ExpandableListAdapter adapter = ((ExpandableListView) screen.findViewById(R.id.list)).getExpandableListAdapter();
		List<String> listed = new ArrayList<String>();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			listed.add(adapter.getGroup(group) + ":");
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				listed.add((String) adapter.getChild(group, child));
			}
		}
		return listed;
	}

	@Test
	public void chooseVre() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		type(main.get(), R.id.username, "alice");
		type(main.get(), R.id.password, "wonderland");
		main.get().findViewById(R.id.loginButton).performClick();
		SelectVre vres = open(started(main.get()), SelectVre.class);
		// The spinner has no adapter until the VRE list arrives, so the test waits for one.
		idleUntil(() -> SelectVre.spin.getAdapter() != null);
		SpinnerAdapter listed = SelectVre.spin.getAdapter();
		assertEquals(2, listed.getCount());
		assertEquals(Arrays.asList("Marine", "Forestry"), Arrays.asList(listed.getItem(0), listed.getItem(1)));

		// The VRE set at the service decides the collections that show
		assertEquals(Arrays.asList("Trees:", "Conifers"), listed(chooseVre(vres, "Forestry").get()));

		// Going back finishes the VRE screen and clears its static VRE list.
		vres.findViewById(R.id.loginBackButton).performClick();
		assertTrue(vres.isFinishing());
		assertNull(SelectVre.list_vres);
		// After pause and resume, the login screen offers Continue because the session is still
		// held.
		main.pause().resume();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.continueButton).getVisibility());
	}

	@Test
	public void chooseCollections() throws Exception {
		ActivityController<SelectCollections> controller = chooseVre(signIn("alice", "wonderland"), "Marine");
		SelectCollections screen = controller.get();
		assertEquals(Arrays.asList("Species:", "Fish", "Mammals", "Surveys:", "Trawl surveys"), listed(screen));

		TextView fish = tap(screen, "Fish");
		assertEquals(R.drawable.collectselected, shadowOf(fish.getBackground()).getCreatedFromResId());
		// A second tap on Mammals returns it to the plain background, so only Fish stays chosen.
		tap(screen, "Mammals");
		TextView mammals = tap(screen, "Mammals");
		assertEquals(R.drawable.collect, shadowOf(mammals.getBackground()).getCreatedFromResId());

		// Rotation keeps the chosen collection and the open group
		controller.recreate();
		screen = controller.get();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));
		screen.findViewById(R.id.button1).performClick();
		Intent search = started(screen);
		// Only fish is passed on, because Mammals was tapped twice.
		assertEquals(Arrays.asList("fish"), search.getStringArrayListExtra(KEY + "collectionsid"));
	}

	@Test
	public void searchStatus() throws Exception {
		SelectCollections screen = chooseVre(signIn("alice", "wonderland"), "Marine").get();
		// Fish and Mammals both allow full-text search, so the search goes to SimpleSearch.
		Intent simple = search(screen, "Fish", "Mammals");
		assertEquals(SimpleSearch.class.getName(), simple.getComponent().getClassName());
		assertEquals(Arrays.asList("fish", "mammals"), simple.getStringArrayListExtra(KEY + "collectionsid"));
		assertEquals("alice", simple.getStringExtra(KEY + "username"));
		assertEquals(SelectVre.sid, simple.getStringExtra(KEY + "sid"));

		// A collection without full-text search leads to the field search of the shared fields
		Intent advanced = search(screen, "Mammals", "Trawl surveys");
		// This dialog is checked by its title text rather than by a string resource.
		assertEquals("Search not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(AdvancedSearch.class.getName(), advanced.getComponent().getClassName());
		SearchStatusBean status = (SearchStatusBean) advanced.getSerializableExtra(KEY + "searchStatus");
		assertFalse(status.isFullTextSupported());
		// Trawl surveys lacks full-text search, so full text is off, and the fields listed are the
		// ones both collections share.
		assertEquals(Arrays.asList("title", "subject"), status.getSearchableFields());

		// button2 leaves the collections screen by finishing it.
		screen.findViewById(R.id.button2).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void noVreAndNothingChosen() throws Exception {
		// bob signs in but belongs to no VRE, so noVRE shows and OK closes the VRE screen.
		SelectVre vres = signIn("bob", "builder");
		awaitDialog(R.string.noVRE);
		pressOk();
		assertTrue(vres.isFinishing());

		SelectCollections screen = chooseVre(signIn("alice", "wonderland"), "Marine").get();
		screen.findViewById(R.id.button1).performClick();
		awaitDialog(R.string.no_collection_selected);
		// With no collection chosen, Search starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Offline no collections load; the screen still turns, and Search finds none chosen
		screen.findViewById(R.id.button2).performClick();
		offline();
		// This screen is built directly while offline, so loading its collections ends in the
		// noNetwork dialog.
		ActivityController<SelectCollections> none = Robolectric.buildActivity(SelectCollections.class).setup();
		awaitDialog(R.string.noNetwork);
		// Recreating the screen with no collections loaded must still work, and Search then finds
		// nothing chosen.
		none.recreate();
		none.get().findViewById(R.id.button1).performClick();
		awaitDialog(R.string.no_collection_selected);
	}
}
