package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * Search without signing in: the terms typed by the user are searched by QuickResults.
 */
public class QuickSearch extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_search);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AndroidMenu.show(item, this, getString(R.string.aboutText), null);
		return true;
	}

	/**
	 * Button handler that searches the typed terms; without terms it only shows a dialog.
	 * 
	 * @param view
	 */
	public void search(View view) {
		String terms = ((EditText) findViewById(R.id.search_terms)).getText().toString().trim();
		if (terms.length() == 0) {
			new AlertDialog.Builder(this).setTitle(R.string.search).setMessage(R.string.noTerms)
					.setPositiveButton(R.string.OK, null).show();
			return;
		}
		Intent results = new Intent(this, QuickResults.class);
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.quick.searchterms", terms);
		startActivity(results);
	}
}
