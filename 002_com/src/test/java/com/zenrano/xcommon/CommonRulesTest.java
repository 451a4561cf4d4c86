/*
 * Checks shared helper rules through static utility calls and two configuration readers: XML
 * answers turned into JSON and read back as id or attribute lists, strict date parsing, regex
 * escaping, counting of indexed connectors, and saving SSO settings whose remote source cannot be
 * read. Each test builds its own inputs, so no state passes between tests.
 */
package com.zenrano.xcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zenrano.xcommon.conf_properties.CConfPropertiesUtils;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CSsoConfProperties;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;

/** The rules the server's answers and the agent's readers share. */
class CommonRulesTest {

	@Test
	void xmlAnswersReadBackAsJsonForOneAndManyElements() {
		// Two sibling elements give a JSON list; the single-user answer below must still read back
		// as a list of one.
		String many = CConversionUtils.xmlToJson("<objects><object id=\"3\" name=\"a\"/><object id=\"5\" name=\"b\"/></objects>");
		assertEquals(Arrays.asList(3, 5), CConversionUtils.jsonIdListToIntegerVector(many, "object"));
		String one = CConversionUtils.xmlToJson("<users><user email=\"x@y.z\"/></users>");
		assertEquals(Arrays.asList("x@y.z"), CConversionUtils.jsonListToStringVector(one, "user", "email"));
		// An empty JSON object yields an empty vector rather than null, since size() is called on
		// the result.
		assertEquals(0, CConversionUtils.jsonIdListToIntegerVector("{}", "object").size());
	}

	@Test
	void datesAreParsedStrictlyInTheThreeStoredForms() {
		assertNotNull(CCalendarUtils.stringToCalendar("2020-12-31"));
		assertNotNull(CCalendarUtils.stringToCalendar("2020-12-31 23:59:59"));
		assertNotNull(CCalendarUtils.stringToCalendar("2020-12-31 23:59:59:001"));
		// Month 13 is rejected rather than rolled into the next year, and an unpadded month fails
		// too, so parsing is strict on both range and width.
		assertNull(CCalendarUtils.stringToCalendar("2020-13-31"));
		assertNull(CCalendarUtils.stringToCalendar("2020-1-31"));
	}

	@Test
	void regexEscapingKeepsValuesLiteralInPatternsAndReplacements() {
		String server = "db$1.local\\x";
		// The escaped value is used as a replacement string: unescaped, $1 would be read as a
		// group reference and the backslash as an escape, so the result must keep both literally.
		assertEquals("jdbc://db$1.local\\x/n", "jdbc://database_server/n".replaceFirst("database_server", CTextUtils.escapeStringforRegex(server)));
		assertEquals(true, "a.b".matches(CTextUtils.escapeStringforRegex("a.b")));
		// Escaping also makes the dot literal in a pattern, so it no longer matches any character.
		assertEquals(false, "axb".matches(CTextUtils.escapeStringforRegex("a.b")));
	}

	@Test
	void connectorsAreCountedUpToTheFirstMissingIndex() {
		CSortedProperties properties = new CSortedProperties();
		properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CRequirementConfProperties.SELECTION_KEY, 0), "None");
		properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CRequirementConfProperties.SELECTION_KEY, 1), "Redmine (REST)");
		// Index 2 is skipped, so counting stops there: indexes 0 and 1 give 2 connectors and the
		// value at index 3 is not counted.
		properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CRequirementConfProperties.SELECTION_KEY, 3), "VersionOne");
		CRequirementConfProperties conf = new CRequirementConfProperties(properties);
		assertEquals(2, conf.nbConnectors);
		assertEquals("Redmine (REST)", conf.requirementSelection[1]);
	}

	@Test
	void unreachableRemoteSsoSettingsLeaveNoConnectorAndCanBeSavedLocally(@TempDir Path folder) throws Exception {
		int port;
		// Binding port 0 and then closing the socket gives a local port with no listener, so the
		// URL below cannot be read.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		CSsoConfProperties conf = new CSsoConfProperties(new URL("http://127.0.0.1:" + port + "/sso.conf"));
		// The failed read leaves zero connectors instead of throwing.
		assertEquals(0, conf.nbConnectors);
		// Pointing the file path at the temporary folder lets settings loaded from a URL be saved
		// to a local file.
		conf.setPropertiesFilePath(folder.resolve("sso.conf").toString());
		conf.saveProperties();
		assertEquals(true, Files.exists(folder.resolve("sso.conf")));
	}

	@Test
	void vectorsAndDelimitedStringsConvertBothWays() {
		// With the flag set to true the spaces after the commas are dropped, as the rejoined
		// string shows.
		Vector<String> parts = CConversionUtils.delimitedStringToStringVector("1, 2,3", ",", true);
		assertEquals("1,2,3", CConversionUtils.vectorToDelimitedString(parts));
		// 0.45671 as a fraction becomes 45.671 percent, rounded to two decimals: 45.67.
		assertEquals("45.67", CConversionUtils.roundPercentageToString(0.45671, 2));
	}
}
