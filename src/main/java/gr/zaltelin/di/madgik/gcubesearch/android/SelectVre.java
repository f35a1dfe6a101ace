package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Lists the VREs of the user in a spinner. The chosen one is set for the session by SetVre, which
 * then moves on to the collections of that VRE.
 */
public class SelectVre extends Activity {

	/** Reference to this activity instance. */
	public static SelectVre vreAct = null;
	/**
	 * The VREs of the user, filled by GetVre. Null or empty means not fetched yet: onResume
	 * fetches only then, and onBackPressed clears it.
	 */
	public static ArrayList<String> list_vres = null;
	public static String sid = null;
	public static String username = null;
	public static SharedPreferences preferences = null;
	/** The spinner of the VREs; its positions index list_vres. */
	public static Spinner spin = null;

	public SelectVre() {
		setvreAct(this);
	}

	public static SelectVre getvreAct() {
		return vreAct;
	}

	public static void setvreAct(SelectVre act) {
		vreAct = act;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_vre);
		spin = (Spinner) findViewById(R.id.vres);
		Intent myIntent = getIntent();
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid");
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username");
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		if (list_vres == null || list_vres.isEmpty()) {
			if (!ConnectivityService.isOnline(this)) {
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			} else {
				new GetVre(this).execute();
			}
		} else {
			refresh();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AndroidMenu.show(item, getvreAct(), getString(R.string.aboutText), sid);
		return true;
	}

	/**
	 * Fills the spinner with the VREs of the user.
	 */
	public static void refresh() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getvreAct(),
				android.R.layout.simple_spinner_item, list_vres);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
	}

	/**
	 * Button handler that sets the VRE chosen in the spinner, if there is one.
	 * 
	 * @param view
	 */
	public void selectVre(View view) {
		if (spin.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
			return;
		}
		if (!ConnectivityService.isOnline(this)) {
			ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
		} else {
			new SetVre(this).execute();
		}
	}

	/**
	 * Goes to the collections of the VRE that has been set.
	 */
	public static void nextScreen() {
		Intent collections = new Intent(getvreAct(), SelectCollections.class);
		collections.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid", sid);
		collections.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username", username);
		getvreAct().startActivity(collections);
	}

	public void back(View view) {
		onBackPressed();
	}

	/**
	 * Clearing list_vres makes the next visit fetch the VREs again.
	 */
	@Override
	public void onBackPressed() {
		list_vres = null;
		finish();
	}
}
