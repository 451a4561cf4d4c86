/*
 * Names each aggregation and date-part option with the string that stands for it in JSON and
 * command arguments. Jackson serializes a constant as that string and deserializes by scanning all
 * constants for an equal one.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AggType {
	sum("sum"),
	average("average"),
	min("min"),
	max("max"),
	/**
	 * Each string is the constant name split at its capitals and lowercased. So stdDev gives
	 * "std-dev" and varP gives "var-p", while covarp, which has no capital, stays "covarp".
	 */
	stdDev("std-dev"),
	stdDevP("std-dev-p"),
	var("var"),
	varP("var-p"),
	count("count"),
	countD("count-d"),
	median("median"),
	attr("attr"),
	none("none"),
	percentile("percentile"),
	year("year"),
	qtr("qtr"),
	month("month"),
	day("day"),
	hour("hour"),
	minute("minute"),
	second("second"),
	week("week"),
	weekday("weekday"),
	monthYear("month-year"),
	mdy("mdy"),
	end("end"),
	isoYear("iso-year"),
	isoQtr("iso-qtr"),
	isoWeek("iso-week"),
	isoWeekday("iso-weekday"),
	truncYear("trunc-year"),
	truncQtr("trunc-qtr"),
	truncMonth("trunc-month"),
	truncWeek("trunc-week"),
	truncDay("trunc-day"),
	truncHour("trunc-hour"),
	truncMinute("trunc-minute"),
	truncSecond("trunc-second"),
	truncIsoYear("trunc-iso-year"),
	truncIsoQtr("trunc-iso-qtr"),
	truncIsoWeek("trunc-iso-week"),
	truncIsoWeekday("trunc-iso-weekday"),
	quart1("quart1"),
	quart3("quart3"),
	skewness("skewness"),
	kurtosis("kurtosis"),
	inOut("in-out"),
	sumXsqr("sum-xsqr"),
	user("user"),
	collect("collect"),
	covar("covar"),
	covarp("covarp"),
	corr("corr"),
	downgraded("downgraded"),
	concatenate("concatenate"),
	union("union");

	private String m_commandArgString;

	private AggType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * Scans the 56 constants in declaration order, so an unknown value costs all 56 comparisons
	 * before the exception. A null argument fails on the first equals call with a
	 * NullPointerException instead of this message.
	 */
	@JsonCreator
	public static AggType forValue(String strValue) {
		for (AggType val : AggType.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AggType value '" + strValue + "'");
	}

}
