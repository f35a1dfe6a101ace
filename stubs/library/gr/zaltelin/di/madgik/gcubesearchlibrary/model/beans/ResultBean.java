/* Part of the stand-in for the search library (stubs/library, see README). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;
import java.util.List;

/** One search result: the URI of its object and its record of fields. */
public class ResultBean implements Serializable {
	/** How many of the record's first fields the short record shows. */
	private static final int SHORT_FIELDS = 2;
	private final String objectURI;
	private final List<FieldBean> resultRecord;

	public ResultBean(String objectURI, List<FieldBean> resultRecord) {
		this.objectURI = objectURI;
		this.resultRecord = resultRecord;
	}

	public String getObjectURI() {
		return objectURI;
	}

	public List<FieldBean> getResultRecord() {
		return resultRecord;
	}

	/** The record's first fields as HTML, one line each with the field's name in bold. */
	public String getShortResultRecordInHtml() {
		StringBuilder text = new StringBuilder();
		for (FieldBean field : resultRecord.subList(0, Math.min(SHORT_FIELDS, resultRecord.size()))) {
			if (text.length() > 0) {
				text.append("<br/>");
			}
			text.append("<b>" + escape(field.getName()) + ":</b> " + escape(field.getId()));
		}
		return text.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
