/*
 * Takes the session id, username and collection ids from the SelectCollections intent into static
 * fields. On the search button, it sends the trimmed terms with them to Results. When nothing but
 * spaces was typed, it shows a no-terms dialog instead.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Full-text search of the chosen collections: the terms typed by the user are searched by
 * Results.
 */
public class SimpleSearch extends Activity {

	/**
	 * Overwritten by each onCreate; the sid is also given to the options menu so logout ends this
	 * session.
	 */
	public static String sid = null;
	public static String username = null;
	public static ArrayList<String> collectionsid = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_search);
		Intent myIntent = getIntent();
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.sid");
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.username");
		// getStringArrayListExtra yields null when the intent lacks the extra, replacing the
		// initial empty list.
		collectionsid = myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.collectionsid");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AndroidMenu.show(item, this, getString(R.string.aboutText), sid);
		return true;
	}

	/**
	 * Button handler that searches the typed terms; without terms it only shows a dialog.
	 * 
	 * @param view
	 */
	public void search(View view) {
		// Trimmed, so "  cod " is sent as "cod" and a blank box stops at the dialog.
		String terms = ((EditText) findViewById(R.id.search_terms)).getText().toString().trim();
		if (terms.length() == 0) {
			new AlertDialog.Builder(this).setTitle(R.string.search).setMessage(R.string.noTerms)
					.setPositiveButton(R.string.OK, null).show();
			return;
		}
		Intent results = new Intent(this, Results.class);
		// The keys carry the SimpleSearch prefix; AdvancedSearch uses the same ones but sends
		// criteria in place of searchterms.
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username", username);
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid", sid);
		results.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid", collectionsid);
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchterms", terms);
		startActivity(results);
	}

	public void back(View view) {
		// Finishing returns to the screen that started this one.
		finish();
	}
}
