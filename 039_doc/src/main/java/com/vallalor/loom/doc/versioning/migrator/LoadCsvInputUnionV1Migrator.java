/*
 * Upgrades a v1 CSV input-union node to the v2022_2_1 format and offers no downgrade. upgrade
 * copies the base settings through the new class's constructor and carries over locale, separator,
 * charset and text qualifier. It turns the old single file pattern into a list of regex filters
 * and turns the matched file names into presentation models. The result is a new NodeContent, and
 * the v1 object is only read here.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRegexFilter;

import java.util.ArrayList;
import java.util.List;

public class LoadCsvInputUnionV1Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent node) {
    assert node.getContent() instanceof LoadCsvInputUnion;
  }

  @Override
  public NodeContent upgrade(NodeContent node) {
    check(node);
    LoadCsvInputUnion v1LoadCsvInputUnion = (LoadCsvInputUnion) node.getContent();
    com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion v2022_2_1LoadCsvInputUnion =
        new com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion(v1LoadCsvInputUnion);
    v2022_2_1LoadCsvInputUnion
        .setLocale(v1LoadCsvInputUnion.getLocale())
        .setSeparator(v1LoadCsvInputUnion.getSeparator())
        .setCharSet(v1LoadCsvInputUnion.getCharSet())
        .setTextQualifier(v1LoadCsvInputUnion.getTextQualifier());

    List<LoadInputUnionInputFilter> sCsvInputFileFilters = new ArrayList<>();
    // Any value other than BoolParameter.FALSE, including null, counts as inclusive.
    boolean inclusiveFilePatern =
        !BoolParameter.FALSE.equals(v1LoadCsvInputUnion.getInclusiveFilePattern());
    String filePattern = v1LoadCsvInputUnion.getFilePattern();
    // An empty pattern or "*" adds no filter and leaves an empty filter list. For example,
    // "sales_.*" with the inclusive flag FALSE becomes one Exclusive FileName regex filter.
    if (!filePattern.isEmpty() && !filePattern.equals("*")) {
      LoadInputUnionInputRegexFilter regexFilter =
          new LoadInputUnionInputRegexFilter(
              inclusiveFilePatern
                  ? LoadInputUnionInputFilterConstants.FilterInclusivity.Inclusive
                  : LoadInputUnionInputFilterConstants.FilterInclusivity.Exclusive,
              LoadInputUnionInputFilterConstants.FilterAttribute.FileName,
              filePattern);
      sCsvInputFileFilters.add(regexFilter);
    }
    v2022_2_1LoadCsvInputUnion.setInputFileFilters(sCsvInputFileFilters);

    // A null or empty matched list still yields an empty list, so the upgraded node never carries
    // null matched inputs.
    if (v1LoadCsvInputUnion.getMatchedFiles() != null
        && !v1LoadCsvInputUnion.getMatchedFiles().isEmpty()) {
      List<InputUnionInputPresModel> inputList =
          new ArrayList<>(v1LoadCsvInputUnion.getMatchedFiles().size());
      for (String name : v1LoadCsvInputUnion.getMatchedFiles()) {
        // Only the file name is set on each model, and the order of the names is kept.
        inputList.add(new InputUnionInputPresModel().setFileName(name));
      }
      v2022_2_1LoadCsvInputUnion.setMatchedInputs(inputList);
    } else {
      v2022_2_1LoadCsvInputUnion.setMatchedInputs(new ArrayList<>());
    }
    return new NodeContent(v2022_2_1LoadCsvInputUnion);
  }

  @Override
  public NodeContent downgrade(NodeContent node) {
    check(node);
    // Should not reach this code branch since there is no previous version to downgrade
    return null;
  }

  @Override
  public boolean canDowngrade(NodeContent node) {
    check(node);
    // Should not reach this code branch since there is no previous version to downgrade
    return false;
  }
}
