/*
 * Upgrades a v1 Excel input-union node to the v2022_2_1 format; downgrade returns null and
 * canDowngrade returns false. upgrade builds the new object from the v1 one and copies the table
 * name field and relation. It then turns each old pattern into at most one regex filter, using one
 * list for file names and one for sheet names. Finally it flattens the old list of sheet-to-file
 * maps into presentation models. The v1 object is only read, and a new NodeContent is returned.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRegexFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadExcelInputUnionV1Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent node) {
    assert node.getContent() instanceof LoadExcelInputUnion;
  }

  @Override
  public NodeContent upgrade(NodeContent node) {
    check(node);
    LoadExcelInputUnion v1LoadExcelInputUnion = (LoadExcelInputUnion) node.getContent();
    com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion v2022_2_1LoadExcelInputUnion =
        new com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion(v1LoadExcelInputUnion);
    v2022_2_1LoadExcelInputUnion.setTableNameField(v1LoadExcelInputUnion.getTableNameField());
    v2022_2_1LoadExcelInputUnion.setRelation(v1LoadExcelInputUnion.getRelation());

    List<LoadInputUnionInputFilter> sCsvInputFileFilters = new ArrayList<>();
    // A missing or TRUE flag makes the filter inclusive; only BoolParameter.FALSE makes it
    // exclusive.
    boolean inclusiveFilePatern =
        !BoolParameter.FALSE.equals(v1LoadExcelInputUnion.getInclusiveFilePattern());
    String filePattern = v1LoadExcelInputUnion.getFilePattern();
    // Empty or "*" patterns match everything, so no filter is made and the list stays empty.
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
    v2022_2_1LoadExcelInputUnion.setInputFileFilters(sCsvInputFileFilters);

    List<LoadInputUnionInputFilter> inputSheetFilters = new ArrayList<>();
    // The same rule as the file pattern applies to sheet names: "Q[1-4]" with FALSE gives one
    // Exclusive SheetName filter.
    boolean inclusiveSheetPattern =
        !BoolParameter.FALSE.equals(v1LoadExcelInputUnion.getInclusiveSheetPattern());
    String sheetPattern = v1LoadExcelInputUnion.getSheetPattern();
    if (!sheetPattern.isEmpty() && !sheetPattern.equals("*")) {
      LoadInputUnionInputRegexFilter regexFilter =
          new LoadInputUnionInputRegexFilter(
              inclusiveSheetPattern
                  ? LoadInputUnionInputFilterConstants.FilterInclusivity.Inclusive
                  : LoadInputUnionInputFilterConstants.FilterInclusivity.Exclusive,
              LoadInputUnionInputFilterConstants.FilterAttribute.SheetName,
              sheetPattern);
      inputSheetFilters.add(regexFilter);
    }

    v2022_2_1LoadExcelInputUnion.setInputSheetFilters(inputSheetFilters);

    if (v1LoadExcelInputUnion.getMatchedSheetsAndFiles() != null
        && !v1LoadExcelInputUnion.getMatchedSheetsAndFiles().isEmpty()) {
      List<InputUnionInputPresModel> matchedInputs =
          new ArrayList<>(v1LoadExcelInputUnion.getMatchedSheetsAndFiles().size());
      // Each map may hold several entries, so the map {"Sheet1":"a.xlsx","Sheet2":"a.xlsx"} yields
      // two models, both with file a.xlsx. The initial capacity counts maps, not entries, which
      // only affects sizing.
      for (Map<String, String> fileSheet : v1LoadExcelInputUnion.getMatchedSheetsAndFiles()) {
        for (Map.Entry<String, String> entry : fileSheet.entrySet()) {
          // The map key becomes the sheet name and the value becomes the file name.
          matchedInputs.add(
              new InputUnionInputPresModel().setFileName(entry.getValue()).setSheetName(entry.getKey()));
        }

        // Set inside the outer loop with the same list each time, so after the last map the node
        // holds every flattened entry.
        v2022_2_1LoadExcelInputUnion.setMatchedInputs(matchedInputs);
      }
    } else {
      // Null or empty input still gives an empty list.
      v2022_2_1LoadExcelInputUnion.setMatchedInputs(new ArrayList<>());
    }

    return new NodeContent(v2022_2_1LoadExcelInputUnion);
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
