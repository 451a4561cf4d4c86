/*
 * analyze counts the rows of each distinct value of the looked-up field across all batches and
 * bumps a version for each batch. getResult sends all distinct values to the labeler in one call,
 * adds their row counts into valid and invalid totals, and lists the values on the side chosen by
 * listValid. The counts are shared between the two synchronized methods, and each result is
 * rebuilt from them on every call.
 */
package com.vallalor.loom.analyzers.adpAnalyzers.semanticRoleAnalyzers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.adp.labelling.SemanticValueLabeler;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.analyzers.api.DataRoleNotReadyException;
import com.vallalor.loom.analyzers.api.DataRoleSessionExpiredException;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;
import com.vallalor.loom.semanticservice.AuthenticationRuntimeException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Labels the distinct values of a field valid or not for a semantic role and counts the rows of
 * each kind. For the filter, the result lists the invalid values; for publishing, the valid ones.
 * A failure of the semantics service is reported as an error of the result.
 */
public class SemanticRoleLabelAnalyzer implements Analyzer {
    private final FieldLookup fieldLookup;
    private final SemanticRole semanticRole;
    private final SemanticValueLabeler labeler;
    private final boolean listValid;
    /**
     * Maps each distinct value to its row count in first-seen order, so listed values keep that
     * order. LinkedHashMap accepts a null key, so null cells count together as one value.
     */
    private final Map<Object, Long> counts = new LinkedHashMap<>();
    /**
     * Counts every batch, even one without the field; it is sent as the version of each result.
     */
    private long version = 0;

    public SemanticRoleLabelAnalyzer(FieldLookup fieldLookup, SemanticRole semanticRole, SemanticValueLabeler labeler, boolean listValid) {
        this.fieldLookup = fieldLookup;
        this.semanticRole = semanticRole;
        this.labeler = labeler;
        this.listValid = listValid;
    }

    @Override
    public String getName() {
        // Named after the field, so each field's analyzer can be told apart.
        return fieldLookup.getFieldName();
    }

    @Override
    public synchronized void analyze(AbstractColumnProvider[] batch) {
        // A batch without the field adds no counts but still raises the version.
        AbstractColumnProvider column = fieldLookup.findColumn(batch);
        if (column != null) {
            for (int row = 0; row < column.getSize(); row++) {
                // Example: cells A, B, A give counts {A=2, B=1}.
                counts.merge(ColumnProviderHelpers.getValueFromRowIndex(column, row), 1L, Long::sum);
            }
        }
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        List<AnalyzerException> errors = new ArrayList<>();
        List<Object> listed = new ArrayList<>();
        long validRows = 0;
        long invalidRows = 0;
        try {
            OutputField field = fieldLookup.getCurrentOutputField();
            // Uses the current output field's datatype, or "string" when the lookup finds no
            // field.
            Map<Object, Boolean> labels = labeler.label(semanticRole, counts.keySet().toArray(), field != null ? field.datatype : "string");
            for (Map.Entry<Object, Long> entry : counts.entrySet()) {
                // A value counts as valid unless the labeler explicitly returned FALSE for it; a
                // missing or null label counts as valid. Example: counts {A=2, B=1} with labels
                // {B=false} give validRows 2 and invalidRows 1; with listValid false the values
                // are [B].
                boolean valid = !Boolean.FALSE.equals(labels.get(entry.getKey()));
                if (valid) {
                    validRows += entry.getValue();
                } else {
                    invalidRows += entry.getValue();
                }
                if (valid == listValid) {
                    listed.add(entry.getKey());
                }
            }
        } catch (AuthenticationRuntimeException ex) {
            // The error carries the cause of the authentication exception, not the exception
            // itself.
            errors.add(new DataRoleSessionExpiredException(new ServerStatusInfo(new TableauErrorCode(143061079),
                    TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED), ex.getCause()));
        } catch (Exception ex) {
            // Any other failure becomes a not-ready error that keeps the whole exception as its
            // cause.
            errors.add(new DataRoleNotReadyException(new ServerStatusInfo(new TableauErrorCode(1088688396),
                    TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION), ex));
        }
        // The version is the batch count at the time of this call.
        return new SemanticRoleLabelResult(version, listed, validRows, invalidRows, errors);
    }

    /**
     * Adds the listed values and both row totals to the base result's version and errors; the JSON
     * property names are fixed by the annotations.
     */
    public static class SemanticRoleLabelResult extends AnalysisResult {
        @JsonProperty("values")
        public final List<Object> values;
        @JsonProperty("validRows")
        public final long validRows;
        @JsonProperty("invalidRows")
        public final long invalidRows;

        public SemanticRoleLabelResult(@JsonProperty("version") long version, @JsonProperty("values") List<Object> values,
                                       @JsonProperty("validRows") long validRows, @JsonProperty("invalidRows") long invalidRows,
                                       @JsonProperty("errors") List<AnalyzerException> errors) {
            super(version, errors);
            this.values = values;
            this.validRows = validRows;
            this.invalidRows = invalidRows;
        }
    }
}
