/*
 * Upgrades a v2019_4_2 LoadStatInputUnion to the v2022_2_1 form and refuses to downgrade. The
 * conversion constructor carries the common fields, and then the relation is copied. The single
 * file-name pattern with its inclusive flag becomes a list of at most one regex filter, and each
 * matched file name becomes an InputUnionInputPresModel. Both lists are always set, and they are
 * empty when there is nothing to carry.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRegexFilter;

import java.util.ArrayList;
import java.util.List;

public class LoadStatInputUnionV2019_4_2Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent nodeContent) {
        // This is a Guava check, so it runs whatever the assertion setting and throws
        // IllegalArgumentException with no message on a wrong type.
        Preconditions.checkArgument(
                nodeContent.getContent() instanceof LoadStatInputUnion);
    }

    @Override
    public NodeContent upgrade(NodeContent nodeContent) {
        check(nodeContent);

        LoadStatInputUnion oldNode = (LoadStatInputUnion) nodeContent.getContent();
        com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnion loadStatInputUnion =
                new com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnion(
                        oldNode);

        loadStatInputUnion.setRelation(oldNode.getRelation());

        // Construct file filters based on the file pattern from v2019_4_2
        List<LoadInputUnionInputFilter> fileFilterList = new ArrayList<>();

        // Any value other than BoolParameter.FALSE, null included, counts as inclusive.
        boolean isInclusivePattern =
                !BoolParameter.FALSE.equals(oldNode.getInclusiveFilePattern());
        String filePattern = oldNode.getFilePattern();

        // An empty pattern or a lone "*" means no filtering, so no filter is added; the pattern
        // must be non-null here. For example, "*.csv" with the flag FALSE gives one Exclusive
        // regex filter on FileName with the text "*.csv".
        if (!filePattern.isEmpty() && !filePattern.equals("*")) {
            LoadInputUnionInputFilterConstants.FilterInclusivity filterInclusivity =
                    isInclusivePattern
                            ? LoadInputUnionInputFilterConstants.FilterInclusivity.Inclusive
                            : LoadInputUnionInputFilterConstants.FilterInclusivity.Exclusive;
            LoadInputUnionInputFilter regexFilter =
                    new LoadInputUnionInputRegexFilter(
                            filterInclusivity,
                            LoadInputUnionInputFilterConstants.FilterAttribute.FileName,
                            filePattern);
            fileFilterList.add(regexFilter);
        }
        loadStatInputUnion.setInputFileFilters(fileFilterList);

        // Construct file model objects based on MatchedFiles property from v2019_4_2
        if (oldNode.getMatchedFiles() != null && !oldNode.getMatchedFiles().isEmpty()) {
            List<InputUnionInputPresModel> matchedInputs = new ArrayList<>(oldNode.getMatchedFiles().size());
            for (String fileName : oldNode.getMatchedFiles()) {
                matchedInputs.add(new InputUnionInputPresModel().setFileName(fileName));
            }
            loadStatInputUnion.setMatchedInputs(matchedInputs);
        } else {
            loadStatInputUnion.setMatchedInputs(new ArrayList<>());
        }

        return new NodeContent(loadStatInputUnion);
    }

    @Override
    public NodeContent downgrade(NodeContent nodeContent) {
        check(nodeContent);
        // downgrade is not supported
        return null;
    }

    @Override
    public boolean canDowngrade(NodeContent nodeContent) {
        // This is always false after the type check, so callers are told no v2019_4_2 node can be
        // downgraded.
        check(nodeContent);
        // downgrade is not supported
        return false;
    }
}
