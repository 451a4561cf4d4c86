/*
 * Lists the style elements and pairs each with its wire string, which for every constant here
 * equals the constant name. Jackson serializes a constant through getCommandArgString and builds
 * one from JSON through forValue, so both directions read the same per-constant string. Renaming a
 * constant without changing its string leaves the JSON form unchanged.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum StyleElement {
	/**
	 * Declaration order sets ordinal() and the order in which forValue scans. A new element needs
	 * only a name-string pair here, because the lookup walks values() and keeps no separate table.
	 */
	elementAxis("elementAxis"), elementCell("elementCell"), elementDatalabel("elementDatalabel"), elementDropspot(
			"elementDropspot"), elementHeader("elementHeader"), elementFieldLabel(
					"elementFieldLabel"), elementFieldLabelDecoration("elementFieldLabelDecoration"), //NOSONAR
	elementFieldLabelSpanner("elementFieldLabelSpanner"), //NOSONAR
	elementLabel("elementLabel"), elementMark("elementMark"), elementPane("elementPane"), elementTable(
			"elementTable"), elementWorksheet(
					"elementWorksheet"), elementBasesheet("elementBasesheet"), elementDashboard( //NOSONAR
							"elementDashboard"), elementStoryboard("elementStoryboard"), elementCaption( //NOSONAR
									"elementCaption"), elementDropline("elementDropline"), elementRefline("elementRefline"), //NOSONAR
	elementRefBand("elementRefBand"), elementRefBoxplot("elementRefBoxplot"), elementGridline( //NOSONAR
			"elementGridline"), elementZeroline("elementZeroline"), elementTrendline("elementTrendline"), //NOSONAR
	elementTableDiv("elementTableDiv"), elementHeaderDiv("elementHeaderDiv"), elementMappedImage( //NOSONAR
			"elementMappedImage"), elementAction("elementAction"), elementTitle("elementTitle"), //NOSONAR
	elementLegend("elementLegend"), elementLegendTitle("elementLegendTitle"), elementLegendTitleText( //NOSONAR
			"elementLegendTitleText"), elementAxisTitle("elementAxisTitle"), elementAnnotation(
					"elementAnnotation"), elementDashTitle("elementDashTitle"), elementDashSubtitle("elementDashSubtitle"), //NOSONAR
	elementDashText("elementDashText"), elementDashZone("elementDashZone"), elementDashContainer( //NOSONAR
			"elementDashContainer"), elementScrollbar("elementScrollbar"), elementMapLayer("elementMapLayer"), //NOSONAR
	elementMap("elementMap"), elementMapDataLayer("elementMapDataLayer"), elementQuickFilter( //NOSONAR
			"elementQuickFilter"), elementQuickFilterTitle( //NOSONAR
					"elementQuickFilterTitle"), elementParameterCtrl("elementParameterCtrl"), elementParameterCtrlTitle( //NOSONAR,
							"elementParameterCtrlTitle"), elementPageCardTitle("elementPageCardTitle"), //NOSONAR,
	elementStoryDescription("elementStoryDescription"), elementStoryPointCaption( //NOSONAR,
			"elementStoryPointCaption"), elementStoryTitle("elementStoryTitle"), //NOSONAR,
	elementTooltip("elementTooltip"), elementAll("elementAll"), elementPageCardBody("elementPageCardBody"), //NOSONAR,
	elementDataHighlighter("elementDataHighlighter"), elementDataHighlighterTitle( //NOSONAR,
			"elementDataHighlighterTitle"), elementNone("elementNone"), elementAny( //NOSONAR,
					"elementAny"), elementRoot("elementRoot"), elementAnimation("elementAnimation"); //NOSONAR

	/**
	 * Assigned once by the constructor and returned unchanged; it is the only value Jackson emits
	 * for the constant.
	 */
	private String m_commandArgString;

	private StyleElement(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static StyleElement forValue(String strValue) {
		// Linear scan over a fresh copy of the 60 constants on every call, so lookup cost grows
		// with each added element.
		for (StyleElement val : values()) {
			// The comparison is exact and case-sensitive: "elementLegend" returns elementLegend,
			// while "elementlegend" matches nothing. A null argument throws NullPointerException
			// before any comparison succeeds.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		// Unknown strings do not fall back to elementNone or elementAny. The RuntimeException
		// reaches the caller, and during Jackson deserialization it aborts the read.
		throw new RuntimeException("Unrecognized StyleElement value '" + strValue + "'");
	}

}
