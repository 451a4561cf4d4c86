/*
 * Turns a relative date filter node into a filter expression string and compiles it through the
 * inherited compileFilter. feCompile calls generateExpression, which resolves every node property
 * against the parameter scope and picks the anchor instant. createExpression then writes a
 * null-handling clause followed by one date range clause. Each range is found by shifting the
 * anchor by whole intervals and snapping both ends to interval starts. As a side effect, the range
 * ends are stored as epoch milliseconds in an attribute map keyed by the node id, and that map
 * travels with the compiled result.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.SystemTimeZone;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.RichRelativeDateFilter;
import com.vallalor.loom.doc.fileformat.v1.RichRelativeDateFilterSelection;
import com.vallalor.loom.doc.fileformat.v1.TimeIntervalDiscretization;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.types.TypeConverter;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionBuilder;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionComparators;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All expression work is done in static helpers; an instance only carries the expression compiler
 * for the superclass and reads back the expression and attributes held in the structure that
 * feCompile returns.
 */
public class RichRelativeDateFilterCompiler extends FilterCompiler
		implements FilterExpressionGenerator<FilterCompiler.InternalStructure>
{

	private static Logger s_logger = LoggerFactory.getLogger(RichRelativeDateFilterCompiler.class);

	public RichRelativeDateFilterCompiler(ExpressionCompiler fedExprCompiler)
	{
		super(fedExprCompiler);
	}

	/**
	 * Maps the node class to a factory lambda; the lambda forwards all five arguments to create,
	 * which uses only the expression compiler.
	 */
	@NodeRegistration
	public static Map<Class, CreationFunction> register()
	{
		return ImmutableMap.of(RichRelativeDateFilter.class,
				(node, fedExprCompiler, connectionMetadataProvider, displayProps, authentication) -> create(node,
						fedExprCompiler, connectionMetadataProvider, displayProps, authentication));
	}

	/**
	 * The node, metadata provider, display props and authentication are accepted to fit the
	 * factory signature but are not used.
	 */
	public static RichRelativeDateFilterCompiler create(Node node, ExpressionCompiler fedExprCompiler,
			ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
			Optional<Authentication> authentication)
	{
		return new RichRelativeDateFilterCompiler(fedExprCompiler);
	}

	/**
	 * Edits a FilterExpressionBuilder and adds the appropriate filter values for
	 * handling null values, based on user preferences
	 */
	private static FilterExpressionBuilder createIsIncludingNullFilterExpressionPart(FilterExpressionBuilder builder,
			String columnName, boolean isIncludingNullValues)
	{
		// By default this writes "column not equal to null" followed by AND, so rows with a null
		// date are dropped; when nulls are included it writes "column equal to null" followed by
		// OR instead. The combiner is left dangling so that the range clause added next becomes
		// its right-hand side.
		FilterExpressionComparators comparator = FilterExpressionComparators.notEquals;
		String combiner = "AND";

		if(isIncludingNullValues)
		{
			comparator = FilterExpressionComparators.equals;
			combiner = "OR";
		}

		builder.addFieldValueComparison(columnName, comparator, null);
		builder.addCombiner(combiner);

		return builder;
	}

	private static ZonedDateTime addTimeIntervalStartDateTime(ZonedDateTime dateTime, int timeIntervalDiscretization,
			int timeIntervalsToAdd) throws LangUserException
	{
		// Shifts a date by a signed number of whole intervals; a quarter is three months, and
		// plusMonths clamps the day to the target month's length. Any discretization outside the
		// five cases falls through to the exception below.
		switch(TimeIntervalDiscretization.fromInt(timeIntervalDiscretization))
		{
			case Years:
				return dateTime.plusYears(timeIntervalsToAdd);
			case Quarters:
				return dateTime.plusMonths(3 * timeIntervalsToAdd);
			case Months:
				return dateTime.plusMonths(timeIntervalsToAdd);
			case Weeks:
				return dateTime.plusWeeks(timeIntervalsToAdd);
			case Days:
				return dateTime.plusDays(timeIntervalsToAdd);
		}
		String errorMsg = "Incorrect TimeIntervalDiscretization in RichRelativeDateFilterCompiler";

		throw new LangUserException(
				new ServerStatusInfo(new TableauErrorCode(-1350128358), TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT),
				errorMsg);
	}

	private static FilterExpressionBuilder createRangeExpressionFromStartToNumberTimeIntervals(
			FilterExpressionBuilder builder, String columnName, ZonedDateTime startAnchorDateTime,
			int timeIntervalDiscretization, int addedTimeIntervals, String id, Map<String, String> impliedAttributes)
			throws LangUserException
	{
		// The end anchor is the start anchor moved by N intervals. A negative N places it before
		// the start, so the two are swapped to keep the range ordered.
		ZonedDateTime endAnchorDateTime = addTimeIntervalStartDateTime(startAnchorDateTime, timeIntervalDiscretization,
				addedTimeIntervals);
		if(addedTimeIntervals < 0)
		{
			ZonedDateTime tmp = startAnchorDateTime;
			startAnchorDateTime = endAnchorDateTime;
			endAnchorDateTime = tmp;
		}
		// Both ends are snapped to their interval start. For example, with Months and N = -1 and
		// an anchor in month 5, the end anchor is in month 4. After the swap, the range runs from
		// day 1 of month 4 to day 1 of month 5, which is all of month 4. N = 0 gives equal ends
		// and so an empty range.
		ZonedDateTime startDateTime = startOfTimeInterval(startAnchorDateTime, timeIntervalDiscretization);
		ZonedDateTime endDateTime = startOfTimeInterval(endAnchorDateTime, timeIntervalDiscretization);

		// Both bounds are formatted with the shared date-time format and wrapped in # delimiters
		// before being handed to the builder.
		String start = "#" + startDateTime.format(TypeConverter.DATE_TIME_FORMAT) + "#";
		String end = "#" + endDateTime.format(TypeConverter.DATE_TIME_FORMAT) + "#";

		// The two flags mark the lower bound as included and the upper bound as excluded, matching
		// the snapped interval starts used as ends.
		builder.addFieldValueRange(columnName, start, true, end, false);
		// this creates the startDate and endDate implied attributes
		setImpliedEpochStartEndTime(startDateTime, endDateTime, id, impliedAttributes);

		return builder;
	}

	private static FilterExpressionBuilder createPreviousTimeIntervalFilter(FilterExpressionBuilder builder,
			String columnName, Long timeIntervalAnchorInUnixEpoch, int timeIntervalDiscretization, String id,
			Map<String, String> impliedAttributees) throws LangUserException
	{
		// Uses N = -1 from the anchor, which gives the range from the start of the interval before
		// the anchor's interval up to the start of the anchor's interval.
		return createRangeExpressionFromStartToNumberTimeIntervals(builder, columnName,
				TypeConverter.convertToDateTime(timeIntervalAnchorInUnixEpoch), timeIntervalDiscretization, -1, id,
				impliedAttributees);
	}

	private static FilterExpressionBuilder createCurrentTimeIntervalFilter(FilterExpressionBuilder builder,
			String columnName, Long timeIntervalAnchorInUnixEpoch, int timeIntervalDiscretization, String id,
			Map<String, String> impliedAttributes) throws LangUserException
	{
		// Uses N = 1 from the anchor, which gives the range from the start of the anchor's
		// interval up to the start of the next interval.
		return createRangeExpressionFromStartToNumberTimeIntervals(builder, columnName,
				TypeConverter.convertToDateTime(timeIntervalAnchorInUnixEpoch), timeIntervalDiscretization, 1, id,
				impliedAttributes);
	}

	/**
	 * The current time interval isn't part of the "future" category: the range starts at
	 * the beginning of the interval following the anchor's interval and spans one interval.
	 */
	private static FilterExpressionBuilder createFutureTimeIntervalFilter(FilterExpressionBuilder builder,
			String columnName, Long timeIntervalAnchorInUnixEpoch, int timeIntervalDiscretization, String id,
			Map<String, String> impliedAttributes) throws LangUserException
	{
		// The anchor is moved one interval ahead and then N = 1 is applied. For Weeks, this gives
		// the range from the Sunday after the anchor's week to the Sunday one week later.
		return createRangeExpressionFromStartToNumberTimeIntervals(builder, columnName,
				addTimeIntervalStartDateTime(TypeConverter.convertToDateTime(timeIntervalAnchorInUnixEpoch),
						timeIntervalDiscretization, 1),
				timeIntervalDiscretization, 1, id, impliedAttributes);
	}

	/**
	 * Example with Days, amount 3, anchor on day 10: the shifted anchor is day 11, and the end
	 * anchor is day 8. After the swap, the range is [day 8, day 11), which covers days 8, 9 and
	 * 10.
	 */
	private static FilterExpressionBuilder createLastTimeIntervalsFilter(FilterExpressionBuilder builder,
			String columnName, Long timeIntervalAnchorInUnixEpoch, int timeIntervalDiscretization,
			int lastTimeIntervalAmount, String id, Map<String, String> impliedAttributes) throws LangUserException
	{
		// shift the anchor forward by one interval so that the current interval is included
		// and the range covers exactly lastTimeIntervalAmount intervals
		return createRangeExpressionFromStartToNumberTimeIntervals(builder, columnName,
				addTimeIntervalStartDateTime(TypeConverter.convertToDateTime(timeIntervalAnchorInUnixEpoch),
						timeIntervalDiscretization, 1),
				timeIntervalDiscretization, -lastTimeIntervalAmount, id, impliedAttributes);
	}

	/**
	 * Unlike the future filter, the anchor is not shifted, so the range starts at the anchor's own
	 * interval. For example, Days with amount 3 from day 10 gives [day 10, day 13). A negative
	 * amount is reordered by the swap in the range helper.
	 */
	private static FilterExpressionBuilder createNextTimeIntervalsFilter(FilterExpressionBuilder builder,
			String columnName, Long timeIntervalAnchorInUnixEpoch, int timeIntervalDiscretization,
			int nextTimeIntervalAmount, String id, Map<String, String> impliedAttributes) throws LangUserException
	{
		return createRangeExpressionFromStartToNumberTimeIntervals(builder, columnName,
				TypeConverter.convertToDateTime(timeIntervalAnchorInUnixEpoch), timeIntervalDiscretization,
				nextTimeIntervalAmount, id, impliedAttributes);
	}

	/**
	 * Returns midnight on the first day of the interval that holds dateTime, in dateTime's own
	 * zone. Unknown discretizations fall through to the exception below.
	 */
	public static ZonedDateTime startOfTimeInterval(ZonedDateTime dateTime, int timeIntervalDiscretization)
			throws LangUserException
	{
		switch(TimeIntervalDiscretization.fromInt(timeIntervalDiscretization))
		{
			case Years:
				return ZonedDateTime.of(dateTime.getYear(), 1, 1, /*hour*/0, /*minute*/0, /*seconds*/0, /*nanosecond*/0,
						dateTime.getZone());
			case Quarters:
				// Moves back to the first month of the calendar quarter: month 5 gives 5 - (4 % 3)
				// = 4, and month 12 gives 12 - (11 % 3) = 10.
				int startOfQuarter = dateTime.getMonthValue() - (dateTime.getMonthValue() - 1) % 3;
				return ZonedDateTime.of(dateTime.getYear(), startOfQuarter, 1, /*hour*/0, /*minute*/0, /*seconds*/0,
						/*nanosecond*/0, dateTime.getZone());
			case Months:
				return ZonedDateTime.of(dateTime.getYear(), dateTime.getMonthValue(), 1, /*hour*/0, /*minute*/0,
						/*seconds*/0, /*nanosecond*/0, dateTime.getZone());
			case Weeks:
				DayOfWeek day = dateTime.getDayOfWeek();
				// ISO day values run from Monday = 1 to Sunday = 7, so % 7 makes Sunday 0 and
				// Saturday 6. For example, a Wednesday (3) steps back three days to Sunday.
				int daysFromBeginningOfTheWeek = day.getValue() % 7;

				// Time of day is cleared before the days are subtracted, so the result is midnight
				// on that Sunday.
				ZonedDateTime dateTimeAtTheBeginningOfTheDay = ZonedDateTime.of(dateTime.getYear(),
						dateTime.getMonthValue(), dateTime.getDayOfMonth(), /*hour*/0, /*minute*/0, /*seconds*/0,
						/*nanosecond*/0, dateTime.getZone());
				// weeks start on Sunday
				return dateTimeAtTheBeginningOfTheDay.minusDays(daysFromBeginningOfTheWeek);

			case Days:
				return ZonedDateTime.of(dateTime.getYear(), dateTime.getMonthValue(), dateTime.getDayOfMonth(),
						/*hour*/0, /*minute*/0, /*seconds*/0, /*nanosecond*/0, dateTime.getZone());
		}
		// Reached only when the discretization matches none of the five cases above.
		String errorMsg = "Incorrect TimeIntervalDiscretization in RichRelativeDateFilterCompiler";

		throw new LangUserException(
				new ServerStatusInfo(new TableauErrorCode(1787028299), TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT),
				errorMsg);
	}

	private static FilterExpressionBuilder createTimeIntervalToDateFilter(FilterExpressionBuilder builder,
			String columnName, Long timeIntervalAnchorInUnixEpoch, int timeIntervalDiscretization, String id,
			Map<String, String> impliedAttributes) throws LangUserException
	{
		// The range runs from the start of the anchor's interval to the anchor plus one day, so
		// the anchor's own day is included. The end is not snapped, so it keeps the anchor's time
		// of day.
		ZonedDateTime anchorDateTime = TypeConverter.convertToDateTime(timeIntervalAnchorInUnixEpoch);
		ZonedDateTime startDateTime = startOfTimeInterval(anchorDateTime, timeIntervalDiscretization);

		String end = "#" + anchorDateTime.plusDays(1).format(TypeConverter.DATE_TIME_FORMAT) + "#";
		String start = "#" + startDateTime.format(TypeConverter.DATE_TIME_FORMAT) + "#";

		builder.addFieldValueRange(columnName, start, true, end, false);

		// Here the stored end is the anchor itself, whereas the other filters store the exclusive
		// end of the range.
		setImpliedEpochStartEndTime(startDateTime, /*inclusive*/anchorDateTime, id, impliedAttributes);

		return builder;
	}

	// stores the start and end of the range as epoch milliseconds
	private static void setImpliedEpochStartEndTime(ZonedDateTime start, ZonedDateTime end, String id,
			Map<String, String> impliedAttributes)
	{
		// toEpochSecond drops any fractional second before scaling to milliseconds. A second
		// filter with the same id overwrites both keys.
		impliedAttributes.put(id + "-StartDate", String.valueOf(start.toEpochSecond() * 1000));
		impliedAttributes.put(id + "-EndDate", String.valueOf(end.toEpochSecond() * 1000));
	}

	private static String createExpression(String columnName, int timeIntervalDiscretization,
			int filterSelectionAsInt, int lastTimeIntervalAmount, int nextTimeIntervalAmount,
			Long timeIntervalAnchorInUnixEpoch, boolean isIncludingNullValues, String id,
			Map<String, String> impliedAttributes) throws LangUserException
	{
		// The selection arrives as an int and is mapped to its enum value here.
		RichRelativeDateFilterSelection filterSelection = RichRelativeDateFilterSelection.fromInt(filterSelectionAsInt);
		//No filter should be made, trivial expression that is always evaluated as true
		if(filterSelection == RichRelativeDateFilterSelection.None)
		{
			// Returns before any builder work, so for None the null preference is ignored and no
			// implied attributes are written.
			return String.format("[%s] == [%s]", columnName, columnName);
		}

		// The null clause must be added first because its trailing combiner joins it to the range
		// clause added by the switch.
		FilterExpressionBuilder expressionBuilder = new FilterExpressionBuilder();

		expressionBuilder = createIsIncludingNullFilterExpressionPart(expressionBuilder, columnName,
				isIncludingNullValues);

		switch(filterSelection)
		{
			case PreviousTimeInterval:
				expressionBuilder = createPreviousTimeIntervalFilter(expressionBuilder, columnName,
						timeIntervalAnchorInUnixEpoch, timeIntervalDiscretization, id, impliedAttributes);
				break;
			case CurrentTimeInterval:
				expressionBuilder = createCurrentTimeIntervalFilter(expressionBuilder, columnName,
						timeIntervalAnchorInUnixEpoch, timeIntervalDiscretization, id, impliedAttributes);
				break;
			case FutureTimeInterval:
				expressionBuilder = createFutureTimeIntervalFilter(expressionBuilder, columnName,
						timeIntervalAnchorInUnixEpoch, timeIntervalDiscretization, id, impliedAttributes);
				break;
			case LastTimeIntervals:
				expressionBuilder = createLastTimeIntervalsFilter(expressionBuilder, columnName,
						timeIntervalAnchorInUnixEpoch, timeIntervalDiscretization, lastTimeIntervalAmount, id,
						impliedAttributes);
				break;
			case NextTimeIntervals:
				expressionBuilder = createNextTimeIntervalsFilter(expressionBuilder, columnName,
						timeIntervalAnchorInUnixEpoch, timeIntervalDiscretization, nextTimeIntervalAmount, id,
						impliedAttributes);
				break;
			case TimeIntervalToDate:
				expressionBuilder = createTimeIntervalToDateFilter(expressionBuilder, columnName,
						timeIntervalAnchorInUnixEpoch, timeIntervalDiscretization, id, impliedAttributes);
				break;
			// Covers any selection value without a case above, apart from None, which has already
			// returned.
			default:
				String errorMsg = "Incorrect RichRelativeDateFilterSelection in RichRelativeDateFilterCompiler";

				throw new LangUserException(
						new ServerStatusInfo(new TableauErrorCode(-320766654), TableauErrorSource.Content,
								TableauStatusCode.INVALID_ARGUMENT),
						errorMsg);
		}

		// The builder's text is the whole expression: the null test, its combiner and one range.
		return expressionBuilder.toString();
	}

	/**
	 * If IsAnchoredRelativeToTimeInterval is set to true the anchor date represents an
	 * absolute time and should be used as is. Otherwise the start of the current day
	 * is used as the anchor
	 */
	private static Long getTimeIntervalAnchorInUnixEpoch(String timeIntervalAnchor,
			boolean isAnchoredRelativeToTimeInterval)
	{
		// When the filter is not anchored, the stored anchor string is ignored and today's start
		// is used. Otherwise the string is parsed as epoch milliseconds, and Long.parseLong throws
		// NumberFormatException for null or non-numeric text.
		if(!isAnchoredRelativeToTimeInterval)
		{
			return getStartOfDayUtc().toEpochSecond() * 1000;
		}
		return Long.parseLong(timeIntervalAnchor);
	}

	private static ZonedDateTime getStartOfDayUtc()
	{
		// Takes the current calendar date in the system time zone but builds midnight of that date
		// in UTC. When the system zone is ahead of UTC just after local midnight, the result is a
		// UTC day that has not begun yet in UTC.
		ZonedDateTime localTime = ZonedDateTime.now(ZoneId.of(SystemTimeZone.getSystemTimeZone().getID()));
		ZonedDateTime startOfDayUtc = ZonedDateTime.of(localTime.getYear(), localTime.getMonthValue(),
				localTime.getDayOfMonth(), 0, 0, 0, 0, ZoneId.of("Z"));

		return startOfDayUtc;
	}

	/**
	 * The entry point for generating the filter expression
	 */
	public static String generateExpression(ParameterScope parameterScope,
			RichRelativeDateFilter richRelativeDateFilter) throws LangUserException, MaestroDocumentException
	{
		// The implied attributes go into a throwaway raw map and are discarded; only the
		// expression string is returned.
		return generateExpression(parameterScope, richRelativeDateFilter, new HashMap());
	}

	/**
	 * The entry point for generating the filter expression; the implied start and end
	 * attributes are written to impliedAttributes
	 */
	public static String generateExpression(ParameterScope parameterScope,
			RichRelativeDateFilter richRelativeDateFilter, Map<String, String> impliedAttributes)
			throws LangUserException, MaestroDocumentException
	{
		// Each property is resolved through the parameter scope, so any of them may come from a
		// parameter value rather than a literal.
		String columnName = richRelativeDateFilter.getColumnName().getValue(parameterScope);
		int timeIntervalDiscretization = richRelativeDateFilter.getTimeIntervalDiscretization()
				.getValue(parameterScope);
		int filterSelection = richRelativeDateFilter.getFilterSelection().getValue(parameterScope);
		int lastTimeIntervalAmount = richRelativeDateFilter.getLastTimeIntervalAmount().getValue(parameterScope);
		int nextTimeIntervalAmount = richRelativeDateFilter.getNextTimeIntervalAmount().getValue(parameterScope);
		// The anchor is resolved before the selection is checked, so an unparsable anchor fails
		// even when the selection is None.
		Long timeIntervalAnchorInUnixEpoch = getTimeIntervalAnchorInUnixEpoch(
				richRelativeDateFilter.getTimeIntervalAnchor().getValue(parameterScope),
				richRelativeDateFilter.getIsAnchoredRelativeToTimeInterval().getValue(parameterScope));
		boolean isIncludingNullValues = richRelativeDateFilter.getIsIncludingNullValues().getValue(parameterScope);

		return createExpression(columnName, timeIntervalDiscretization, filterSelection, lastTimeIntervalAmount,
				nextTimeIntervalAmount, timeIntervalAnchorInUnixEpoch, isIncludingNullValues,
				richRelativeDateFilter.getId(), impliedAttributes);
	}

	@Override
	public String getExpression(InternalStructure nodeInfo)
	{
		// Returns the expression stored in the structure that feCompile built for this node.
		return nodeInfo.filterExpression;
	}

	@Override
	public Map<String, String> getGeneratedExpressionAttributes(InternalStructure nodeInfo)
	{
		// Returns the implied start and end attributes stored alongside the expression.
		return nodeInfo.generatedExpressionAttributes;
	}

	@Override
	protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
			TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node,
			Path docPath) throws LoomException
	{
		// The cast holds because register binds this compiler to the RichRelativeDateFilter node
		// class only.
		RichRelativeDateFilter richRelativeDateFilter = (RichRelativeDateFilter) node;

		// A fresh map for each compile collects the implied attributes, which are then passed to
		// compileFilter to be kept with the result.
		Map<String, String> generatedExpressionAttributes = new HashMap<>();

		String expression = generateExpression(parameterScope, richRelativeDateFilter, generatedExpressionAttributes);

		return compileFilter(expression, inputTypeEnv, outputTypeEnv, errors, node, generatedExpressionAttributes);
	}

}
