package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import searchservice.SearchService;

/**
 * Runs the app against the stand-in search service, started for each test on a free port that
 * the app's settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected HttpServer service;

	@Before
	public void startService() throws Exception {
		service = SearchService.start(0, "stubs/service/data.xml");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("host", "localhost").putString("port", "" + service.getAddress().getPort()).commit();
		// The app keeps its state in static fields
		MainActivity.sid = null;
		MainActivity.username = null;
		SelectVre.list_vres = null;
		SelectCollections.collections = null;
		Results.allResults = null;
		Results.setImagesThread = null;
		QuickResults.allResults = null;
		QuickResults.setImagesThread = null;
		DetailedResult.mimeType = null;
		ShadowAlertDialog.reset();
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the activity starts another one, and returns the intent. */
	static Intent started(Activity from) throws InterruptedException {
		Intent[] intent = new Intent[1];
		idleUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** Builds and resumes the activity that an intent starts, which must be of the class. */
	static <T extends Activity> ActivityController<T> build(Intent intent, Class<T> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static <T extends Activity> T open(Intent intent, Class<T> screen) {
		return build(intent, screen).get();
	}

	/** Waits until the latest dialog shows the message. */
	static void awaitDialog(int message) throws InterruptedException {
		idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && text(message).equals(shadowOf(dialog).getMessage().toString());
		});
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** Signs in from a new MainActivity and returns the VRE screen that it opens. */
	static SelectVre signIn(String user, String password) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.username, user);
		type(main, R.id.password, password);
		main.findViewById(R.id.loginButton).performClick();
		return open(started(main), SelectVre.class);
	}

	/** Chooses a VRE on the VRE screen and returns the collections screen that opens, once loaded. */
	static ActivityController<SelectCollections> chooseVre(SelectVre vres, String vre) throws InterruptedException {
		idleUntil(() -> SelectVre.spin.getAdapter() != null);
		SelectVre.spin.setSelection(SelectVre.list_vres.indexOf(vre));
		vres.findViewById(R.id.Select_gruButton).performClick();
		ActivityController<SelectCollections> screen = build(started(vres), SelectCollections.class);
		idleUntil(() -> screen.get().listAdapter != null);
		return screen;
	}

	/** Taps a collection, opening its group first, and returns its view. */
	static TextView tap(SelectCollections screen, String name) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				if (adapter.getChild(group, child).equals(name)) {
					list.expandGroup(group);
					list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
					list.layout(0, 0, 480, 4000);
					int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
					View view = list.getChildAt(position - list.getFirstVisiblePosition());
					list.performItemClick(view, position, 0);
					return (TextView) view;
				}
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** Taps the collections, presses Search and returns the intent of the screen that opens. */
	static Intent search(SelectCollections screen, String... collections) throws InterruptedException {
		for (String collection : collections) {
			tap(screen, collection);
		}
		screen.findViewById(R.id.button1).performClick();
		return started(screen);
	}

	/** Signs alice in and opens the search screen of the Marine collections named. */
	static <T extends Activity> T searchScreen(Class<T> screen, String... collections) throws InterruptedException {
		return open(search(chooseVre(signIn("alice", "wonderland"), "Marine").get(), collections), screen);
	}

	/** Presses the search button of a search screen and returns the results screen once filled. */
	static ActivityController<Results> results(Activity search, int button) throws InterruptedException {
		search.findViewById(button).performClick();
		ActivityController<Results> results = build(started(search), Results.class);
		// The icon task has to end before the list is rotated or left
		idleUntil(() -> Results.allResults != null && Results.getResultsAct().images != null
				&& Results.setImagesThread.getStatus() == AsyncTask.Status.FINISHED);
		return results;
	}

	/** The drawable that an image view shows. */
	static int icon(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** The texts of the visible text views in a view, one line each. */
	static String textIn(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(textIn(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	/** Waits until the quick results are listed and their icon task has ended. */
	static void awaitQuickResults(QuickResults results) throws InterruptedException {
		idleUntil(() -> results.images != null && QuickResults.setImagesThread.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Takes the device off the network. */
	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Presses OK on the latest dialog. */
	static void pressOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
