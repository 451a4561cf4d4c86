/*
 * Matches a string attribute against a case-insensitive pattern built by PatternUtils. For file
 * names it matches only the last path element and orders by path depth, then name. Other
 * attributes sort case-insensitively.
 */
package com.vallalor.loom.unionFilter;

import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRegexFilter;
import com.vallalor.loom.nodeLoaders.PatternUtils;

import java.nio.file.Paths;
import java.util.Comparator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class RegexFilter<V> extends AbstractFilter<V, String> {
  public RegexFilter(LoadInputUnionInputFilter filterInfo, Function<V, String> attrExtractor) {
    super(filterInfo, attrExtractor);
    // directory sort for files:
    // b.csv
    // d.txt
    // a/a.csv
    // zz/z.csv
    if (filterInfo.getAttribute().equals(LoadInputUnionInputFilterConstants.FilterAttribute.FileName)) {
      // Depth counts path name elements, so "b.csv" (1) sorts before "a/a.csv" (2).
      Comparator<V> depthComparator =
          Comparator.comparing(attrExtractor.andThen(path -> Paths.get(path).getNameCount()));
      // Compares Path objects, so ordering among same-depth files follows Path.compareTo.
      Comparator<V> nameComparator =
          Comparator.comparing(attrExtractor.andThen(path -> Paths.get(path).getFileName()));
      attrComparator = depthComparator.thenComparing(nameComparator);
    } else {
      attrComparator = Comparator.comparing(attrExtractor, String.CASE_INSENSITIVE_ORDER);
    }
  }

  @Override
  protected Function<String, Boolean> createAcceptor(LoadInputUnionInputFilter filterInfo) {
    LoadInputUnionInputRegexFilter regexFilterInfo = (LoadInputUnionInputRegexFilter) filterInfo;
    String pattern = regexFilterInfo.getPattern();
    // A null or blank pattern is replaced with "*" before compilation.
    if (pattern == null || pattern.isBlank()) pattern = "*";
    Pattern compiledPattern = PatternUtils.buildCaseInsensitivePattern(pattern);
    // asMatchPredicate requires the whole string to match, not just a substring.
    Predicate<String> matches = compiledPattern.asMatchPredicate();
    if (filterInfo.getAttribute().equals(LoadInputUnionInputFilterConstants.FilterAttribute.FileName)) {
      // Only the last element is tested, so "dir/sub/data.csv" is matched as "data.csv" and
      // patterns cannot select directories.
      return filePath -> matches.test(Paths.get(filePath).getFileName().toString());
    } else {
      return matches::test;
    }
  }
}
