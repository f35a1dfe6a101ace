/*
 * Builds one row per searchable field of the SearchStatusBean received from SelectCollections,
 * each a TextView with the field name beside an EditText, and keeps the EditTexts in terms in
 * field order. On the search button, every row whose trimmed text is non-empty becomes a
 * CriterionBean of that field and text. That list goes to Results together with the session id,
 * username and collection ids. With no filled row, only a dialog is shown. The received values are
 * held in static fields, so each onCreate overwrites them.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;

import java.util.ArrayList;

/**
 * Field search of the chosen collections: one row a searchable field, with the field's name and
 * a box for its term. The filled rows are searched by Results.
 */
public class AdvancedSearch extends Activity {

	/**
	 * Set from the starting intent in onCreate, then passed on unchanged to Results and to the
	 * options menu, where logout ends this session.
	 */
	public static String sid = null;
	public static String username = null;
	public static ArrayList<String> collectionsid = new ArrayList<String>();
	public static SearchStatusBean searchStatus = null;
	/** The term box of each field, in the order of searchStatus.getSearchableFields(). */
	public EditText[] terms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_search);
		Intent myIntent = getIntent();
		searchStatus = (SearchStatusBean) myIntent.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.searchStatus");
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.sid");
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.username");
		// Replaces the initial empty list; getStringArrayListExtra gives null if the intent has no
		// such extra.
		collectionsid = myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.collectionsid");

		TableLayout table = (TableLayout) findViewById(R.id.Table);
		ArrayList<String> fields = searchStatus.getSearchableFields();
		// Sized to the field list so that terms[i] belongs to field i; search reads field i by the
		// same index.
		terms = new EditText[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			TableRow row = new TableRow(this);
			TextView name = new TextView(this);
			name.setText(fields.get(i));
			row.addView(name);
			terms[i] = new EditText(this);
			row.addView(terms[i]);
			table.addView(row);
		}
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
	 * Button handler that searches the filled rows; with none filled it only shows a dialog.
	 * 
	 * @param view
	 */
	public void search(View view) {
		ArrayList<CriterionBean> criteria = new ArrayList<CriterionBean>();
		for (int i = 0; i < terms.length; i++) {
			// Trimmed, so a box holding only spaces counts as empty. Example: with fields title
			// and subject and only subject holding " cod ", the list holds the one criterion
			// (subject, cod).
			String term = terms[i].getText().toString().trim();
			if (term.length() > 0) {
				criteria.add(new CriterionBean(searchStatus.getSearchableFields().get(i), term));
			}
		}
		if (criteria.isEmpty()) {
			new AlertDialog.Builder(this).setTitle(R.string.advancedSearch).setMessage(R.string.noTerms)
					.setPositiveButton(R.string.OK, null).show();
			return;
		}
		Intent results = new Intent(this, Results.class);
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username", username);
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid", sid);
		results.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid", collectionsid);
		// The keys are the same as in SimpleSearch.search, but the criteria list is sent in place
		// of searchterms.
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.criteria", criteria);
		startActivity(results);
	}

	public void back(View view) {
		finish();
	}
}
