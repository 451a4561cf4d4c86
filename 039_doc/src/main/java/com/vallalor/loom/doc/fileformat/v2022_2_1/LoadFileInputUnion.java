/*
 * Extends the v1 file input union with file filters, matched inputs and a file creation time
 * field, and converts back to the v1 form when the filters allow. T is the concrete subclass type,
 * so setters return it for chaining. isDowngradable decides whether the filters fit the v1 format.
 * downgrade should only follow a true result; it copies the v1 fields and maps the single regex
 * filter onto the v1 file pattern and inclusivity flag.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Subclasses pass themselves as T, as in LoadCsvInputUnion extends
 * LoadFileInputUnion<LoadCsvInputUnion>, which keeps the casts in the setters valid.
 */
public class LoadFileInputUnion<T> extends com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion<T> {

    /** File创建时间field. */
    @JsonProperty("fileCreationTimeField")
    protected String fileCreationTimeField;

    /** Filters selecting the input files. */
    @JsonProperty("inputFileFilters")
    @NotNull
    protected List<LoadInputUnionInputFilter> inputFileFilters;

    /** Inputs matched by the filters. */
    @JsonProperty("matchedInputs")
    @NotNull
    protected List<InputUnionInputPresModel> matchedInputs;

    /**
     * filePattern comes from the v1 parent and starts empty here, while the filter and matched
     * input lists start null.
     */
    public LoadFileInputUnion() {
        this.filePattern = "";
    }

    public LoadFileInputUnion(com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion other) {
        super(other);
    }

    /**
     * The lists are shared with the source, not copied.
     */
    public LoadFileInputUnion(LoadFileInputUnion other) {
        super(other);
        this.inputFileFilters = other.inputFileFilters;
        this.matchedInputs = other.matchedInputs;
        this.fileCreationTimeField = other.fileCreationTimeField;
    }

    public String getFileCreationTimeField() {
        return this.fileCreationTimeField;
    }

    /**
     * The unchecked cast to T holds only when T is this object's own class, as in the CSV and
     * Excel subclasses.
     */
    public T setFileCreationTimeField(String fileCreationTimeField) {
        this.fileCreationTimeField = fileCreationTimeField;
        return (T) this;
    }

    public List<LoadInputUnionInputFilter> getInputFileFilters() {
        return this.inputFileFilters;
    }

    public T setInputFileFilters(List<LoadInputUnionInputFilter> inputFileFilters) {
        this.inputFileFilters = inputFileFilters;
        return (T) this;
    }

    public List<InputUnionInputPresModel> getMatchedInputs() {
        return this.matchedInputs;
    }

    public T setMatchedInputs(List<InputUnionInputPresModel> matchedInputs) {
        this.matchedInputs = matchedInputs;
        return (T) this;
    }

    // Only a single regex file-name filter can be expressed in the v1 format
    public boolean isDowngradable() {
        // An absent or empty filter list also counts as downgradable, while a single filter on
        // another attribute, or two filters, does not.
        if (inputFileFilters == null || inputFileFilters.isEmpty()) {
            return true;
        }
        if (inputFileFilters.size() > 1) {
            return false;
        }
        return LoadInputUnionInputFilterConstants.FilterType.Regex.equals(inputFileFilters.get(0).getFilterType())
                && LoadInputUnionInputFilterConstants.FilterAttribute.FileName.equals(inputFileFilters.get(0).getAttribute());
    }

    public com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion downgrade() {
        // The assert only runs with assertions enabled, so callers must check isDowngradable
        // themselves.
        assert isDowngradable();
        com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion downgraded =
                new com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion<>(this);
        if (inputFileFilters != null && !inputFileFilters.isEmpty()) {
            // The regex filter's pattern and inclusivity go to the v1 node; Exclusive gives false,
            // and any other value, null included, gives true.
            LoadInputUnionInputRegexFilter info =
                    (LoadInputUnionInputRegexFilter) inputFileFilters.get(0);
            downgraded.setFilePattern(info.getPattern());
            downgraded.setInclusiveFilePattern(
                    new BoolParameter(
                            !LoadInputUnionInputFilterConstants.FilterInclusivity.Exclusive.equals(info.getIsInclusive())));
        } else {
            downgraded.setFilePattern("");
        }
        return downgraded;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadFileInputUnion)) {
            return false;
        }
        LoadFileInputUnion other = (LoadFileInputUnion) obj;
        // appendSuper folds in the v1 parent's equality, so the v1 fields must match as well.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(fileCreationTimeField, other.fileCreationTimeField)
                .append(inputFileFilters, other.inputFileFilters)
                .append(matchedInputs, other.matchedInputs)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, on top of the parent hash.
        return Objects.hash(
                super.hashCode(), fileCreationTimeField, inputFileFilters, matchedInputs);
    }
}
