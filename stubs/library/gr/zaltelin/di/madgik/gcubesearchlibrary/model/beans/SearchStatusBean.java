/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

/** How a set of collections can be searched: by full text or not, and by which fields. */
public class SearchStatusBean implements Serializable {
	private final boolean fullTextSupported;
	private final ArrayList<String> searchableFields;

	public SearchStatusBean(boolean fullTextSupported, ArrayList<String> searchableFields) {
		this.fullTextSupported = fullTextSupported;
		this.searchableFields = searchableFields;
	}

	public boolean isFullTextSupported() {
		return fullTextSupported;
	}

	public ArrayList<String> getSearchableFields() {
		return searchableFields;
	}
}
