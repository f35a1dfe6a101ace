/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;

/** One condition of a field search: the field's name and the term it must hold. */
public class CriterionBean implements Serializable {
	private final String name;
	private final String term;

	public CriterionBean(String name, String term) {
		this.name = name;
		this.term = term;
	}

	public String getName() {
		return name;
	}

	public String getTerm() {
		return term;
	}
}
