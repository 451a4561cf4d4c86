/*
 * Renders test-case procedures as bracket-tag markup tables, using either of two procedure XML
 * layouts or a Gherkin JSON feature list. The XML renderers first share
 * getTestcaseProcedureXmlToStepsNodeList to collect step nodes. They then emit one table row per
 * step. The tree layout delegates nested check/operator structures to recursivelyCheck, which
 * calls itself as it walks down, appending into the same StringBuffer the caller passes in.
 */
package com.zenrano.xcommon.utils;

import com.zenrano.xcommon.CXmlDocumentFactory;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CTestcaseProcedureUtils {

	public static NodeList getTestcaseProcedureXmlToStepsNodeList(String procedureXml) {
		// The procedure is wrapped twice. The outer document's root element holds the real
		// procedure XML as its string value, and that string is parsed again below, so steps are
		// searched only in the inner document.
		Document doc = CXmlDocumentFactory.createXMLDoc(procedureXml);
		Node par = doc.getFirstChild();
		String xml = CXmlDocumentFactory.getNodeStringValueFromXPath(par, ".");
		doc = CXmlDocumentFactory.createXMLDoc(xml);
		Node par2 = doc.getFirstChild();
		// Matches steps that are direct children of the inner root, plus steps at any depth under
		// a direct child of type 'rt'.
		NodeList steps = CXmlDocumentFactory.getNodeObjListFromXPath(par2,
				"object[@type='step'] | object[@type='rt']//object[@type='step']");
		return steps;
	}

	public static String testcaseGridProcedureXmlToHtml(String xml) {

		NodeList steps = getTestcaseProcedureXmlToStepsNodeList(xml);

		StringBuffer sb = null;

		sb = new StringBuffer();
		sb.append("[table]");
		sb.append("[tr][th]Steps[/th][th]Checks[/th][/tr]");
		int n = steps.getLength();

		/*
		 * steps
		 */
		for (int i = 0; i < n; i++) {
			sb.append("[tr]");
			Node step = steps.item(i);

			/*
			 * step description
			 */
			sb.append("[td]");
			String txt = CXmlDocumentFactory.getNodeStringValueFromXPath(step, "@description");
			txt = CTextUtils.unescapeAttributeString(txt);
			sb.append(txt + "[/td]");

			/*
			 * check description
			 */
			NodeList cknl = CXmlDocumentFactory.getNodeObjListFromXPath(step, ".//object[@type='check']");
			int l = cknl.getLength();
			if (l > 0) {
				StringBuffer ckbf = new StringBuffer();
				for (int k = 0; k < l; k++) {
					Node ck = cknl.item(k);

					txt = CXmlDocumentFactory.getNodeStringValueFromXPath(ck, "@description");
					txt = CTextUtils.unescapeAttributeString(txt);
					ckbf.append(txt);
					if (k < l - 1) {
						ckbf.append("\n");
					}
				}
				sb.append("[td]" + ckbf.toString() + "[/td]");
			} else {
				sb.append("[td][/td]");
			}

			sb.append("[/tr]");

		}

		sb.append("[/table]");
		return sb.toString();
	}

	public static String testcaseTreeProcedureXmlToHtml(String xml) {
		NodeList steps = getTestcaseProcedureXmlToStepsNodeList(xml);

		StringBuffer sb = null;

		sb = new StringBuffer();
		sb.append("[table]");
		sb.append("[tr][th]Steps[/th][th]Parameters[/th][th]Checks[/th][/tr]");
		int n = steps.getLength();

		/*
		 * steps
		 */
		for (int i = 0; i < n; i++) {
			sb.append("[tr]");
			Node step = steps.item(i);

			/*
			 * step description
			 */
			sb.append("[td]");
			String txt = CXmlDocumentFactory.getNodeStringValueFromXPath(step, "@description");
			txt = CTextUtils.unescapeAttributeString(txt);
			sb.append(txt + "[/td]");

			/*
			 * parameters
			 */
			sb.append("[td]");
			// Only parameters directly under the step's own 'parameters' child are listed; a step
			// without them gets an empty cell.
			NodeList cknl = CXmlDocumentFactory.getNodeObjListFromXPath(step,
					"object[@type='parameters']/object[@type='parameter']");
			int l = cknl.getLength();
			if (l > 0) {
				sb.append("[ul]");
				for (int k = 0; k < l; k++) {
					sb.append("[li]");
					Node param = cknl.item(k);

					txt = CXmlDocumentFactory.getNodeStringValueFromXPath(param, "@description");
					txt = CTextUtils.unescapeAttributeString(txt);
					sb.append(txt);

					sb.append("[/li]");
				}
				sb.append("[/ul]");
			}
			sb.append("[/td]");

			/*
			 * checks
			 */
			sb.append("[td]");
			// Only the first direct 'checks' child is rendered, and it is passed with first=true
			// so its top-level operators are not wrapped in an extra list.
			Node checks1 = CXmlDocumentFactory.getNodeFromXPath(step, "object[@type='checks']");
			if (checks1 != null) {
				recursivelyCheck(checks1, sb, true);
			}
			sb.append("[/td]");

			sb.append("[/tr]");

		}

		sb.append("[/table]");
		return sb.toString();
	}

	public static String testGherkinJsonToHtml(String json, Hashtable stgTags) {

		final int TYPE_GIVEN = 1;
		final int TYPE_WHEN = 2;
		final int TYPE_THEN = 3;
		final int IB_GHERKINSTEP = 1;
		final int IB_GHERKINCHECK = 2;

		JSONObject fileObj2 = new JSONObject(json);
		JSONArray features = fileObj2.getJSONArray("Features");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < features.length(); i++) {
			JSONObject feature = features.getJSONObject(i);
			sb.append("[b]Feature: " + feature.getString("name") + "[/b]\n");
			JSONArray scenarios = feature.getJSONArray("Scenarios");

			for (int j = 0; j < scenarios.length(); j++) {
				JSONObject scenario = scenarios.getJSONObject(j);

				// Each scenario starts in the Steps column; the column then carries over from one
				// statement to the next.
				int inb = IB_GHERKINSTEP;

				sb.append("[b]Scenario: " + scenario.getString("name") + "[/b]");
				sb.append("[table]");
				sb.append("[tr][th]Steps[/th][th]Checks[/th][/tr]");
				JSONArray statements = scenario.getJSONArray("statements");
				for (int k = 0; k < statements.length(); k++) {
					JSONObject stgTag = statements.getJSONObject(k);
					String id = stgTag.getString("id");
					int type = stgTag.getInt("type");

					// Statement text is looked up by type and id joined with an underscore, e.g.
					// type 3 with id "7" reads key "3_7".
					String text = (String) stgTags.get(type + "_" + id);

					sb.append("[tr]");

					// A statement whose type is not 1, 2 or 3 leaves inb unchanged, so it lands in
					// the same column as the statement before it.
					if (type == TYPE_GIVEN || type == TYPE_WHEN) {
						inb = IB_GHERKINSTEP;
					} else if (type == TYPE_THEN) {
						inb = IB_GHERKINCHECK;
					}
					if (inb == IB_GHERKINSTEP) {
						sb.append("[td]" + text + "[/td][td][/td]");
					} else {
						sb.append("[td][/td][td]" + text + "[/td]");
					}
					sb.append("[/tr]");
				} // ::for(statements)
				sb.append("[/table]");

				try {
					// JSONObject.get throws JSONException when "examples" is absent, and the catch
					// below absorbs it, so such a scenario simply gets no example blocks.
					if (scenario.get("examples") != null) {
						JSONArray example = scenario.getJSONArray("examples");
						for (int k = 0; k < example.length(); k++) {
							JSONObject rows = example.getJSONObject(k);
							sb.append("Example: " + scenario.getString("name"));
							JSONArray rows1 = rows.getJSONArray("rows");
							sb.append("[pre]");
							// Each row string is written verbatim on its own line inside the pre
							// block.
							for (int l = 0; l < rows1.length(); l++) {
								sb.append(rows1.getString(l) + "\n");
							}
							sb.append("[/pre]\n");
						}
					}
				} catch (JSONException e) {
				}

			} // ::for(scenarios)

			sb.append("\n");

		} // ::for(features)
		return sb.toString();
	}

	/**
	 * ex. [ul][li]Jog button.[i]Info: check text is "Jog".[/i][/li][li][b][AND][/b][ul]
	 * [li]Edit button.[i]Info: check text is "Edit".[/i][/li][li][b][NOT][/b][ul]
	 * [li]Setup button.[i]Info: check text is "Setup".[/i][/li][/ul][/li][/ul][li][/li][/ul]
	 */
	public static void recursivelyCheck(Node parent, StringBuffer sb, boolean first) {
		// Only direct check and operator children are handled here; deeper levels are reached
		// through the recursive call on each operator. Every check is expected to carry a
		// description attribute, and every operator an operator attribute.
		NodeList cknl1 = CXmlDocumentFactory.getNodeObjListFromXPath(parent, "object[@type='check']");
		int l1 = cknl1.getLength();
		if (l1 > 0) {
			sb.append("[ul]");
			for (int j = 0; j < l1; j++) {
				Node ck1 = cknl1.item(j);
				String descr1 = ck1.getAttributes().getNamedItem("description").getNodeValue();
				descr1 = CTextUtils.unescapeAttributeString(descr1);

				sb.append("[li]" + descr1 + "[/li]");

			}
			sb.append("[/ul]");
		}

		NodeList cknl0 = CXmlDocumentFactory.getNodeObjListFromXPath(parent, "object[@type='operator']");
		int l0 = cknl0.getLength();
		if (l0 > 0) {
			// Below the top level, the operator group becomes its own list with one item per
			// operator, which produces the nested [ul][li][b][AND][/b]... shape shown above.
			if (!first) {
				sb.append("[ul]");
			}
			for (int i = 0; i < l0; i++) {
				Node and = cknl0.item(i);
				String operator = and.getAttributes().getNamedItem("operator").getNodeValue();
				// Operator values other than "and", "or" and "not" are skipped, and so are their
				// subtrees.
				if (operator.equals("and")) {
					if (!first) {
						sb.append("[li]");
					}
					sb.append("[b][AND][/b]");
					recursivelyCheck(and, sb, false);
					if (!first) {
						sb.append("[/li]");
					}
				} else if (operator.equals("or")) {
					if (!first) {
						sb.append("[li]");
					}
					sb.append("[b][OR][/b]");
					recursivelyCheck(and, sb, false);
					if (!first) {
						sb.append("[/li]");
					}
				} else if (operator.equals("not")) {
					if (!first) {
						sb.append("[li]");
					}
					sb.append("[b][NOT][/b]");
					recursivelyCheck(and, sb, false);
					if (!first) {
						sb.append("[/li]");
					}
				}
			}
			if (!first) {
				sb.append("[/ul]");
			}
		}
	}

}
