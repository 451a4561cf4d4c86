package com.vallalor.loom.adp;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.adp.labelling.AdpLabellingAnalysisResult;
import com.vallalor.loom.adp.suggestions.AdpSuggestionAnalysisResult;

/**
 * Jackson writes the concrete type name into a property called "AdpAnalysisResult" and uses it to
 * choose the subclass when reading, so these names must match whatever JSON is already stored or
 * exchanged.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "AdpAnalysisResult")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AdpSuggestionAnalysisResult.class, name = "adpSuggestionAnalysisResult"),
        @JsonSubTypes.Type(value = AdpLabellingAnalysisResult.class, name = "adpLabellingAnalysisResult")
})

/**
 * This interface declares methods required to be implemented by anything that needs to be used as the AnalysisResult
 * of MaestroAdpResult.
 */
public interface AdpAnalysisResult<T> {
    /**
     * @return results from an AnalysisTask performed by ADP
     */
    T getResult();

    /**
     * This function allows us to take the returned result from ADP and then map it to the Maestro result class.  This
     * usually just involves using the Maestro result classes constructor that has a parameter as the ADP result class.
     *
     * @param source Adp result class that you want to copy to the Maestro result class.
     */
    void updateResult(T source);

    /**
     * @return a new result holding this one's data, so that updateResult on it leaves this one as it is
     */
    AdpAnalysisResult<T> copy();
}
