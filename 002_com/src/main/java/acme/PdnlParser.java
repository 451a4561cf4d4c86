package acme;

import java.util.Vector;

import com.zenrano.xcommon.type.descriptor.CNameAndDescriptionDescriptor;

/**
 * Reads testcases from notes written as paragraphs (separated by blank lines): a paragraph's first
 * line is the testcase's name, its other lines its description.
 */
public class PdnlParser {

	private final String notes;

	public PdnlParser(String notes) {
		this.notes = notes == null ? "" : notes;
	}

	public Vector<CNameAndDescriptionDescriptor> parse() {
		Vector<CNameAndDescriptionDescriptor> cases = new Vector<>();
		for (String paragraph : notes.replace("\r", "").split("\n\\s*\n")) {
			String text = paragraph.trim();
			if (text.isEmpty()) continue;
			int end = text.indexOf('\n');
			cases.add(new CNameAndDescriptionDescriptor(end < 0 ? text : text.substring(0, end).trim(), end < 0 ? "" : text.substring(end + 1).trim()));
		}
		return cases;
	}
}
