package com.vallalor.loom.rest.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterAttribute;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterInclusivity;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.RangeFilterType;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.Unit;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRangeFilter;

import org.junit.jupiter.api.Test;

/** The condition text that the FlowStarted telemetry gives for a filter of an input union. */
class InputNodeTelemetryUtilsTest {

    @Test
    void oneEndedSizeFiltersAreDescribedByTheirOwnEnd() {
        LoadInputUnionInputRangeFilter minimum = new LoadInputUnionInputRangeFilter(
                FilterInclusivity.Inclusive, FilterAttribute.Size, RangeFilterType.Minimum, 10L, Unit.Kilobytes,
                FilterInclusivity.Exclusive);
        LoadInputUnionInputRangeFilter maximum = new LoadInputUnionInputRangeFilter(
                FilterInclusivity.Inclusive, FilterAttribute.Size, RangeFilterType.Maximum, 5L, Unit.Megabytes,
                FilterInclusivity.Inclusive);

        assertEquals("includes > kilobytes", InputNodeTelemetryUtils.getInputFilterConditionDescription(minimum));
        assertEquals("includes <= megabytes", InputNodeTelemetryUtils.getInputFilterConditionDescription(maximum));
    }
}
