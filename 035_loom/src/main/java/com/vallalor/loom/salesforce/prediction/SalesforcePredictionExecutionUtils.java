/*
 * Extracts the prediction factor at a given position as an Impact, a name and value pair. The name
 * joins the factor's columns as "column:value" entries separated by ";". A missing list or an
 * out-of-range index yields Impact.EMPTY rather than an error.
 */
package com.vallalor.loom.salesforce.prediction;

import com.google.common.base.Preconditions;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionFactor;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionField;

import java.util.List;
import java.util.stream.Collectors;

final class SalesforcePredictionExecutionUtils {

    private SalesforcePredictionExecutionUtils() {}

    /**
     * A negative index throws IllegalArgumentException; an index past the end returns
     * Impact.EMPTY. Example: a two-factor list with index 2 gives EMPTY.
     */
    static Impact getImpactDetailsAt(List<PredictionFactor> predictionFactors, int index) {
        Preconditions.checkArgument(index >= 0);
        if (predictionFactors == null || predictionFactors.size() <= index) {
            return Impact.EMPTY;
        }
        return getImpactDetails(predictionFactors.get(index));
    }

    private static Impact getImpactDetails(PredictionFactor predictionFactor) {
        return new Impact(getImpactName(predictionFactor.getColumns()), predictionFactor.getValue());
    }

    /**
     * Example: columns (Region, West) and (Tier, Gold) give "Region:West;Tier:Gold"; no columns
     * give a null name.
     */
    private static String getImpactName(List<PredictionField> fields) {
        if (fields.isEmpty()) {
            return null;
        }

        return fields.stream()
                .map(field -> field.getColumnName() + ":" + field.getColumnValue())
                .collect(Collectors.joining(";"));
    }

    static class Impact {
        /**
         * Both fields are null, the same as a factor with no columns and no value.
         */
        static final Impact EMPTY = new Impact(null, null);

        final String name;

        final Double value;

        public Impact(String name, Double value) {
            this.name = name;
            this.value = value;
        }
    }
}
