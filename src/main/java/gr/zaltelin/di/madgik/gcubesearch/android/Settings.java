package gr.zaltelin.di.madgik.gcubesearch.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The user settings: the search service's host, port and protocol, and the number of results.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
