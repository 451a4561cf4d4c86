/*
 * Checks that FileFilterUtils.filterInputs narrows a list of input files in place when given one
 * simple size filter. Each test builds the same three files of 100, 2048 and 5000 bytes and
 * applies a single filter. It then compares the sorted names of the files still in the list, so
 * the result doesn't depend on the order the filter leaves them in.
 */
package com.vallalor.loom.unionFilter;

import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterAttribute;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterInclusivity;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.Operator;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.Unit;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputSimpleFilter;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The file filters that choose which matched files an input union reads.
 */
class FileFilterUtilsTest {

  /**
   * The sizes sit below, exactly on and above 2048 bytes, so a boundary comparison shows whether
   * an equal size counts.
   */
  private static List<InputUnionInputPresModel> files() {
    List<InputUnionInputPresModel> files = new ArrayList<>();
    files.add(new InputUnionInputPresModel().setFileName("small.csv").setSize(100L));
    files.add(new InputUnionInputPresModel().setFileName("exact.csv").setSize(2048L));
    files.add(new InputUnionInputPresModel().setFileName("large.csv").setSize(5000L));
    return files;
  }

  private static List<String> names(List<InputUnionInputPresModel> files) {
    // Sorting the names makes the assertions independent of the order filterInputs keeps.
    return files.stream().map(InputUnionInputPresModel::getFileName).sorted().collect(Collectors.toList());
  }

  @Test
  void sizeFilterComparesInTheOperandsUnit() {
    List<InputUnionInputPresModel> files = files();
    // small.csv at 100 bytes is the only file below 2 kilobytes, so this inclusive filter removes
    // it alone.
    List<LoadInputUnionInputFilter> filters = List.of(new LoadInputUnionInputSimpleFilter(
        FilterInclusivity.Inclusive, FilterAttribute.Size, Operator.GreaterEqual, 2L, Unit.Kilobytes));

    // The list itself is changed, and the assertion reads it afterwards.
    FileFilterUtils.filterInputs(files, filters);

    assertEquals(List.of("exact.csv", "large.csv"), names(files));
  }

  @Test
  void exclusiveFilterDropsTheFilesItAccepts() {
    List<InputUnionInputPresModel> files = files();
    // The filter accepts only the 2048-byte file, and marking it Exclusive turns that acceptance
    // into removal, leaving large.csv and small.csv.
    List<LoadInputUnionInputFilter> filters = List.of(new LoadInputUnionInputSimpleFilter(
        FilterInclusivity.Exclusive, FilterAttribute.Size, Operator.Equal, 2048L, Unit.Bytes));

    FileFilterUtils.filterInputs(files, filters);

    assertEquals(List.of("large.csv", "small.csv"), names(files));
  }
}
