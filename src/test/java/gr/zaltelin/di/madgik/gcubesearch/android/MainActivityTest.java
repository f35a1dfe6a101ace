/*
 * Drives MainActivity through Robolectric against the service that AppTestBase runs. Each test
 * signs in with the login helper and then checks either the Intent that was started or the dialog
 * that appeared. The tests depend on state that outlives one activity: the static MainActivity.sid
 * and username, and whatever remember me keeps. For that reason some steps clear those fields
 * before building the next activity. The service accepts alice/wonderland with two VREs and
 * answers other inputs with errors.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** Log in, remember me and auto-login, the main page and the options menu. */
public class MainActivityTest extends AppTestBase {

	/**
	 * Builds a fresh activity, fills both fields and sets both checkboxes before the click, so the
	 * flags apply to this login. It returns the activity so callers can read what it started or
	 * wait for its dialog.
	 */
	private MainActivity login(String user, String password, boolean remember, boolean auto) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.username, user);
		type(main, R.id.password, password);
		((CheckBox) main.findViewById(R.id.rememberMe)).setChecked(remember);
		((CheckBox) main.findViewById(R.id.autoLogin)).setChecked(auto);
		main.findViewById(R.id.loginButton).performClick();
		return main;
	}

	@Test
	public void logIn() throws Exception {
		// The VRE screen receives the name and the session id as extras whose keys are
		// MainActivity's class name plus a suffix.
		Intent vre = started(login("alice", "wonderland", false, false));
		assertEquals("alice", vre.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username"));
		String sid = vre.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid");
		assertNotNull(sid);
		// The session is one the service knows
		ServletURLBean conf = new ServletURLBean("http", "localhost", "" + service.getAddress().getPort());
		assertEquals(2, LoginHandler.getUserVREs(conf, sid).size());
		open(vre, SelectVre.class);
	}

	@Test
	public void rememberMeAndAutoLogin() throws Exception {
		started(login("alice", "wonderland", true, true));
		// Next time the name and password are filled in and the user is signed in by itself
		MainActivity.sid = null;
		MainActivity.username = null;
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("alice", ((EditText) next.findViewById(R.id.username)).getText().toString());
		assertEquals("wonderland", ((EditText) next.findViewById(R.id.password)).getText().toString());
		// With auto-login on, the new activity signs in without a click and starts the VRE screen
		// for alice.
		assertEquals("alice", started(next).getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username"));

		// Without remember me nothing is filled in next time
		started(login("alice", "wonderland", false, true));
		// Clearing sid alone is enough to bring back the empty login form checked below.
		MainActivity.sid = null;
		next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("", ((EditText) next.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) next.findViewById(R.id.password)).getText().toString());
		// The wait comes before the check, so an auto-login still pending would already show as a
		// started activity.
		idleUntil(() -> true);
		assertNull(shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void mainPage() throws Exception {
		started(login("alice", "wonderland", false, false));
		// The session from the login above is still set, so this new activity shows the logged-in
		// page instead of the form.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView loggedIn = (TextView) main.findViewById(R.id.loggedin);
		assertEquals(View.VISIBLE, loggedIn.getVisibility());
		// The greeting ends with a space and the user's name.
		assertTrue(loggedIn.getText().toString().endsWith(" alice"));
		for (int id : new int[] {R.id.username, R.id.password, R.id.loginButton, R.id.rememberMe, R.id.autoLogin}) {
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		}
		// Continue opens the VRE screen with the session already held, without another login.
		main.findViewById(R.id.continueButton).performClick();
		open(started(main), SelectVre.class);
		// Logout finishes this activity rather than turning it back into the form.
		main.findViewById(R.id.logoutButton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void optionsMenu() throws Exception {
		SelectVre vres = open(started(login("alice", "wonderland", true, true)), SelectVre.class);
		// The sid is kept before logout so that afterwards the test can check that the service has
		// ended it.
		String sid = SelectVre.sid;
		// The menu must be created into a RoboMenu before its items can be clicked through the
		// shadow.
		vres.onCreateOptionsMenu(new RoboMenu(vres));
		shadowOf(vres).clickMenuItem(R.id.menu_settings);
		Settings settings = open(shadowOf(vres).getNextStartedActivity(), Settings.class);
		// Each key is also the assertion message, so a missing preference names itself.
		for (String key : new String[] {"host", "port", "https_enable", "numRes"}) {
			assertNotNull(key, settings.findPreference(key));
		}
		shadowOf(vres).clickMenuItem(R.id.menu_about);
		awaitDialog(R.string.aboutText);

		shadowOf(vres).clickMenuItem(R.id.menu_logout);
		Intent back = shadowOf(vres).getNextStartedActivity();
		// Only the CLEAR_TOP bit is compared, so other flags on the Intent do not affect the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The old session is refused once the service has ended it
		ServletURLBean conf = new ServletURLBean("http", "localhost", "" + service.getAddress().getPort());
		// The session may not have ended yet when the click returns, so this polls until
		// getUserVREs throws UnauthorizedException; any other exception fails the test at once.
		idleUntil(() -> {
			try {
				LoginHandler.getUserVREs(conf, sid);
				return false;
			} catch (UnauthorizedException e) {
				return true;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The login view, which does not sign in by itself although auto-login was on
		MainActivity main = open(back, MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginButton).getVisibility());
		// The same early wait as above, so a pending auto-login would be caught.
		idleUntil(() -> true);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void loginErrors() throws Exception {
		// A password of a single space counts as blank.
		login("alice", " ", false, false);
		awaitDialog(R.string.blankCreds);

		login("alice", "wrong", false, false);
		awaitDialog(R.string.unauthorized);

		// With the service stopped, the login cannot reach it, so it shows the settings error and
		// starts nothing.
		service.stop(0);
		MainActivity main = login("alice", "wonderland", false, false);
		awaitDialog(R.string.settingsError);
		assertNull(shadowOf(main).getNextStartedActivity());

		// The service is still down, yet the dialog is noNetwork, so a missing network is reported
		// ahead of a server error.
		offline();
		login("alice", "wonderland", false, false);
		awaitDialog(R.string.noNetwork);
	}
}
