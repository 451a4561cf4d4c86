/*
 * Abstract base for the multi-row calculations that Jackson reads and writes polymorphically. When
 * a document is read, the value of the JSON property calcType selects the concrete subclass by the
 * names registered below. The class has no members of its own, so each subtype carries all of its
 * own fields.
 */
package com.vallalor.loom.doc.fileformat.multirowcalc;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.doc.fileformat.v2020_1_3.FixedLODCalc;
import com.vallalor.loom.doc.fileformat.v2020_1_3.RankCalc;
import com.vallalor.loom.doc.fileformat.v2021_4_1.TileCalc;
import com.vallalor.loom.doc.fileformat.v2023_2_1.DifferenceFromCalc;
import com.vallalor.loom.doc.fileformat.v2023_2_1.MovingCalculation;
import com.vallalor.loom.doc.fileformat.v2023_2_1.PctDifferenceFromCalc;
import com.vallalor.loom.doc.fileformat.v2023_3_1.FillDownCalc;
import com.vallalor.loom.doc.fileformat.v2023_3_1.RunningCalc;

/**
 * The type name is written and read as an ordinary property called calcType, next to the
 * calculation's own fields.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "calcType")

@JsonSubTypes({
        // These names are the calcType values stored in documents, so renaming one stops existing
        // files from mapping to their class; a new subtype must be added here before it can be
        // deserialized.
        @JsonSubTypes.Type(value = FixedLODCalc.class, name = "fixedLodCalc"),
        @JsonSubTypes.Type(value = RankCalc.class, name = "rankCalc"),
        @JsonSubTypes.Type(value = TileCalc.class, name = "tileCalc"),
        @JsonSubTypes.Type(value = DifferenceFromCalc.class, name = "differenceFromCalc"),
        @JsonSubTypes.Type(value = PctDifferenceFromCalc.class, name = "pctDifferenceFromCalc"),
        @JsonSubTypes.Type(value = MovingCalculation.class, name = "movingCalc"),
        @JsonSubTypes.Type(value = RunningCalc.class, name = "runningCalc"),
        @JsonSubTypes.Type(value = FillDownCalc.class, name = "fillDownCalc")
})
public abstract class SpecificRowCalc {
}
