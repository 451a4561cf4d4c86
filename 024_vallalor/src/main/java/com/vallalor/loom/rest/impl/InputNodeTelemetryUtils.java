package com.vallalor.loom.rest.impl;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.common.telemetry.LtApprovedString;
import com.vallalor.loom.common.telemetry.LtEventPayloadEntry;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRangeFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRankFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRegexFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRelativeFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputSimpleFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds FlowStarted telemetry payloads for file input union nodes and their filters. Every
 * free-text value passes through an LtApprovedString method before it goes into a payload.
 */
public class InputNodeTelemetryUtils {

    static Logger logger = LoggerFactory.getLogger(InputNodeTelemetryUtils.class);

    /**
     * Returns the "class" attribute of the node's connection, with the attributes resolved against
     * the document parameters. The fixed placeholder is returned when the node has no connection
     * ID, the ID is not among the document's connections, the attributes are null, or they lack
     * "class".
     */
    private static String getDbclass(InputNode<?> node, LoomDoc doc)
    {
        String connectionId = node.getConnectionId();
        if (connectionId != null) {
            DataConnection connection = doc.getConnections().get(connectionId);
            if (connection != null) {
                Map<String, String> connectionAttributes = connection.getConnectionAttributes(doc.getParameters());
                if (connectionAttributes != null && connectionAttributes.containsKey("class"))
                {
                    return connectionAttributes.get("class");
                }
            }
        }
        return "<unable to retrieve connection class>";
    }

    /**
     * Returns a single string representation of the specified node's input filters.
     * Individual filters are represented by the filter's attribute name.
     * This method is for telemetry only.
     *
     * @param node The node (enhanced import if detected, otherwise input union) that contains the filters.
     * @return The single string representation of the list of filters plus includeSubDirectory setting.
     */
    @VisibleForTesting
    public static String getInputFilterSingleStringRepresentation(LoadFileInputUnion<?> node)
    {
        // File filters and, for Excel nodes, sheet filters go into one pool of attribute names.
        // Duplicates are kept.
        List<String> attributes = new ArrayList<>();
        // Input file filter details
        if (node.getInputFileFilters() != null)
        {
            for (LoadInputUnionInputFilter filter : node.getInputFileFilters())
            {
                attributes.add(filter.getAttribute().toString());
            }
        }
        // Excel sheet filter details
        if (node instanceof LoadExcelInputUnion)
        {
            LoadExcelInputUnion excelInputUnionNode = (LoadExcelInputUnion)node;
            if (excelInputUnionNode.getInputSheetFilters() != null)
            {
                for (LoadInputUnionInputFilter filter : excelInputUnionNode.getInputSheetFilters())
                {
                    attributes.add(filter.getAttribute().toString());
                }
            }
        }
        // A null setting or a null native value counts as not including subdirectories.
        String subdirectories = (node.getIncludeSubDirectory() != null && node.getIncludeSubDirectory().getNativeVal() != null && node.getIncludeSubDirectory().getNativeVal())
                ? "IncludeSubdirectories" : "NotIncludeSubdirectories";
        // Sorting makes the result independent of filter order. For example, attributes [B, A]
        // with subdirectories included give "IncludeSubdirectories:A_B". With no filters, nothing
        // follows the colon.
        String filterSingleStringRepresentation = attributes.stream().sorted().collect(Collectors.joining("_"));
        return String.format("%s:%s", subdirectories, filterSingleStringRepresentation);
    }

    /**
     * Gets a string description of the filter inclusivity value.
     * The result is one of: includes | excludes | &lt;unknown inclusivity type&gt;
     * @param inclusivity The filter inclusivity value
     * @return A string description of the inclusivity value
     */
    private static String getInclusivityDescription(LoadInputUnionInputFilterConstants.FilterInclusivity inclusivity)
    {
        // A null inclusivity throws NullPointerException from this switch. Any other enum value
        // falls through to the placeholder.
        switch (inclusivity) {
            case Inclusive:
                return "includes";
            case Exclusive:
                return "excludes";
        }
        logger.warn("Don't know how to handle FilterInclusivity.{}", inclusivity);
        return "<unknown inclusivity type>";
    }

    /**
     * Gets a string description of the LoadInputUnionInputRegexFilter filter.
     * The pattern "*" indicates that the filter will match all filenames in the input node.
     * @param filter The REGEX filter to be described.
     * @return A string description of the filter.
     */
    private static String getRegexFilterDescription(LoadInputUnionInputRegexFilter filter)
    {
        // "*" is tested before length, so a lone asterisk reads "matches all" rather than "matches
        // pattern". An empty pattern reads "matches none". The pattern text itself never reaches
        // the output.
        String pattern = filter.getPattern();
        if (pattern.equals("*")) {
            return "matches all";
        } else if (pattern.length() > 0) {
            return "matches pattern";
        } else {
            return "matches none";
        }
    }

    /**
     * Gets a string description of the LoadInputUnionInputRangeFilter filter.
     * @param filter The range filter to be described.
     * @return A string description of the filter.
     */
    private static String getRangeFilterDescription(LoadInputUnionInputRangeFilter filter)
    {
        switch (filter.getRangeFilterType()) {
            // Range uses both units and neither inclusivity flag.
            case Range:
                return String.format("%s to %s", filter.getMinUnit(), filter.getMaxUnit());
            case Minimum:
                switch (filter.getMinInclusivity()) {
                    case Inclusive:
                        return String.format(">= %s", filter.getMinUnit());
                    case Exclusive:
                        return String.format("> %s", filter.getMinUnit());
                }
                logger.warn("Don't know how to handle minInclusivity FilterInclusivity.{}", filter.getMinInclusivity());
                return "<unknown min filter inclusivity>";
            case Maximum:
                switch (filter.getMaxInclusivity()) {
                    case Inclusive:
                        return String.format("<= %s", filter.getMaxUnit());
                    case Exclusive:
                        return String.format("< %s", filter.getMaxUnit());
                }
                logger.warn("Don't know how to handle maxInclusivity FilterInclusivity.{}", filter.getMaxInclusivity());
                return "<unknown max filter inclusivity>";
        }
        logger.warn("Don't know how to handle RangeFilterType.{}", filter.getRangeFilterType());
        return "<unknown range filter type>";
    }

    /**
     * Gets a string description of the LoadInputUnionInputRankFilter filter.
     * @param filter The rank filter to be described.
     * @return A string description of the filter.
     */
    private static String getRankFilterDescription(LoadInputUnionInputRankFilter filter)
    {
        // The limit is formatted with %d, so getLimit() must return an integral type or
        // String.format throws IllegalFormatConversionException.
        return String.format("%s %d", filter.getRankFrom(), filter.getLimit());
    }

    /**
     * Gets a string description of the LoadInputUnionInputRelativeFilter filter.
     * @param filter The relative filter to be described.
     * @return A string description of the filter.
     */
    private static String getRelativeFilterDescription(LoadInputUnionInputRelativeFilter filter)
    {
        switch (filter.getAnchorStatus()) {
            case Anchored:
                // An anchored filter with no anchor value is described as relative to today.
                String anchorValue = filter.getAnchorValue() == null ? "today" : filter.getAnchorValue().toString();
                return String.format("anchored relative to %s", anchorValue);
            case Unanchored:
                return String.format("%s %s", filter.getRelativeFilterType(), filter.getUnits());
        }
        logger.warn("Don't know how to handle AnchorStatus.{}", filter.getAnchorStatus());
        return "<unknown anchor status>";
    }

    /**
     * Gets a string description of the LoadInputUnionInputSimpleFilter filter.
     * @param filter The simple filter to be described.
     * @return A string description of the filter.
     */
    private static String getSimpleFilterDescription(LoadInputUnionInputSimpleFilter filter)
    {
        String operator;
        // An operator outside these five gives a placeholder, and the unit is left out.
        switch (filter.getOperator()) {
            case Equal: operator = "="; break;
            case Lesser: operator = "<"; break;
            case LesserEqual: operator = "<="; break;
            case Greater: operator = ">"; break;
            case GreaterEqual: operator = ">="; break;
            default:
                logger.warn("Don't know how to handle Operator.{}", filter.getOperator());
                return "<unknown operator>";
        }
        return String.format("%s %s", operator, filter.getUnit());
    }

    /**
     * Returns a lower-case string description of the specified filter's inclusivity and condition.
     *
     * @param filter The filter to describe.
     * @return A string description of the filter.
     */
    @VisibleForTesting
    public static String getInputFilterConditionDescription(LoadInputUnionInputFilter filter)
    {
        String filterCondition;
        switch (filter.getFilterType()) {
            // Each cast relies on the reported filter type matching the concrete class. A mismatch
            // throws ClassCastException.
            case Regex: filterCondition = getRegexFilterDescription((LoadInputUnionInputRegexFilter)filter); break;
            case Range: filterCondition = getRangeFilterDescription((LoadInputUnionInputRangeFilter)filter); break;
            case Rank: filterCondition = getRankFilterDescription((LoadInputUnionInputRankFilter)filter); break;
            case Relative: filterCondition = getRelativeFilterDescription((LoadInputUnionInputRelativeFilter)filter); break;
            case Simple: filterCondition = getSimpleFilterDescription((LoadInputUnionInputSimpleFilter)filter); break;
            default:
                logger.warn("Don't know how to handle FilterType.{}", filter.getFilterType());
                return "<unknown filter type>";
        }
        // The whole text is lower-cased, including enum and unit text. For example, an inclusive
        // Simple filter with GreaterEqual and unit 10 gives "includes >= 10".
        return String.format("%s %s", getInclusivityDescription(filter.getIsInclusive()), filterCondition).toLowerCase();
    }

    /**
     * Returns a FlowStarted event's telemetry payload to include details of the specified input union node.
     * @param flowId The ID of the flow in the context of which event's FlowStarted is being processed.
     * @param documentId The ID of the document in the context of which event's FlowStarted is being processed.
     * @param nodeId The ID of the input union node in the context of which event's FlowStarted is being processed.
     * @param node The input union node to be represented in the output.
     * @param loomDoc The document to use to determine the 'dbclass' of the input union node's connection.
     * @return The telemetry payload for the FlowStarted event.
     */
    public static List<LtEventPayloadEntry> getFlowStartedInputUnionNodeDetailsTelemetryPayload(UUID flowId, UUID documentId, UUID nodeId, LoadFileInputUnion<?> node, LoomDoc loomDoc)
    {
        // Double-brace initialisation creates an anonymous ArrayList subclass whose initialiser
        // adds the entries in the order written here.
        List<LtEventPayloadEntry> payload = new ArrayList<LtEventPayloadEntry>() {{
            add(new LtEventPayloadEntry("documentId", documentId));
            add(new LtEventPayloadEntry("flowId", flowId));
            add(new LtEventPayloadEntry("nodeId", nodeId));
            add(new LtEventPayloadEntry("connectorClass", LtApprovedString.GetInputConnectionClassName(InputNodeTelemetryUtils.getDbclass(node, loomDoc))));
            // -1 marks a null list of matched inputs, as distinct from 0 for an empty one.
            add(new LtEventPayloadEntry("numberOfMatchedInputs", (node.getMatchedInputs() != null) ? node.getMatchedInputs().size() : -1));
            add(new LtEventPayloadEntry("singleStringRepresentation", LtApprovedString.GetInputFilterSingleStringRepresentation(InputNodeTelemetryUtils.getInputFilterSingleStringRepresentation(node))));
        }};
        return payload;
    }

    /**
     * Returns a FlowStarted event's telemetry payloads to include details of the specified input union node's filters.
     * There will be one payload per filter.
     * @param flowId The ID of the flow in the context of which event's FlowStarted is being processed.
     * @param documentId The ID of the document in the context of which event's FlowStarted is being processed.
     * @param nodeId The ID of the input union node in the context of which event's FlowStarted is being processed.
     * @param filters The filters associated with the node.
     * @return The telemetry payload for the FlowStarted event.
     */
    public static List<List<LtEventPayloadEntry>> getFlowStartedInputUnionNodeFilterDetailsTelemetryPayloads(UUID flowId, UUID documentId, UUID nodeId, List<LoadInputUnionInputFilter> filters, LoomDoc loomDoc)
    {
        List<List<LtEventPayloadEntry>> payloads = new ArrayList<>();
        // The reported index is the filter's position in this list, so reordering the list changes
        // the index each filter is reported with.
        for (int index = 0; index < filters.size(); index++)
        {
            payloads.add(getFlowStartedInputUnionNodeFilterDetailsTelemetry(flowId, documentId, nodeId, filters.get(index), index));
        }
        return payloads;
    }

    /**
     * Returns a FlowStarted event's telemetry payload to include details of the specified filter belonging to the specified input union node.
     * @param flowId The ID of the flow in the context of which event's FlowStarted is being processed.
     * @param documentId The ID of the document in the context of which event's FlowStarted is being processed.
     * @param nodeId The ID of the input union node in the context of which event's FlowStarted is being processed.
     * @param filter The filter to be represented in the output.
     * @param index The index of the filter in the node's filter list.
     * @return The telemetry payload for the FlowStarted event.
     */
    @VisibleForTesting
    public static List<LtEventPayloadEntry> getFlowStartedInputUnionNodeFilterDetailsTelemetry(UUID flowId, UUID documentId, UUID nodeId, LoadInputUnionInputFilter filter, long index)
    {
        List<LtEventPayloadEntry> payload = new ArrayList<LtEventPayloadEntry>() {{
            add(new LtEventPayloadEntry("documentId", documentId));
            add(new LtEventPayloadEntry("flowId", flowId));
            add(new LtEventPayloadEntry("nodeId", nodeId));
            add(new LtEventPayloadEntry("index", index));
            add(new LtEventPayloadEntry("isInclusive", filter.getIsInclusive()));
            add(new LtEventPayloadEntry("attribute", filter.getAttribute()));
            add(new LtEventPayloadEntry("type", filter.getFilterType()));
            // parameterCount is always reported as 0.
            add(new LtEventPayloadEntry("parameterCount", 0));
            add(new LtEventPayloadEntry("condition", LtApprovedString.GetFilterCondition(InputNodeTelemetryUtils.getInputFilterConditionDescription(filter))));
        }};
        return payload;
    }
}
