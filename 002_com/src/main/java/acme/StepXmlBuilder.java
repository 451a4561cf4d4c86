/*
 * Builds the steps message as plain strings. A caller wraps the toXml output of each step between
 * getHeader and getFooter, in that order, to get one document.
 */
package acme;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xcommon.utils.CTextUtils;

/** The XML message of a testcase's execution steps: &lt;message&gt;&lt;step timestamp result step check&gt;text&lt;/step&gt;...&lt;/message&gt;. */
public class StepXmlBuilder {

	public static String getHeader() {
		return "<message>";
	}

	public static String toXml(CExecutionStep step) {
		// The result is a short and goes in unescaped. Every string field, the text content
		// included, passes through attribute, which turns null into an empty value.
		return "<step timestamp=\"" + attribute(step.getTimestamp()) + "\" result=\"" + step.getResult() + "\" step=\"" + attribute(step.getStep())
				+ "\" check=\"" + attribute(step.getCheck()) + "\">" + attribute(step.getMessage()) + "</step>";
	}

	public static String getFooter() {
		return "</message>";
	}

	private static String attribute(String value) {
		return value == null ? "" : CTextUtils.escapeAttributeString(value);
	}
}
