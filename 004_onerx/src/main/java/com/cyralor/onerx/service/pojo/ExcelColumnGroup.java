package com.cyralor.onerx.service.pojo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A set of {@link ExcelColumn}s plus a tone that applies to the whole set.
 *
 * <ul>
 *   <li>{@link #single(String)}: the single leaf <em>is</em> the column. The group title and the column header are the
 *       same, so the header stands alone across both header rows.</li>
 *   <li>{@link #of(String, ExcelHeaderTone, ExcelColumn...)}: a banded group - the title is a label over a row
 *       of sub-columns.</li>
 * </ul>
 */
@AllArgsConstructor
@Getter
public class ExcelColumnGroup {

    private final String title;
    private final List<ExcelColumn> columns;
    private final ExcelHeaderTone tone;

    /**
     * True when the group's only leaf has the group title as its header.
     */
    public boolean isSpanningBothHeaderRows() {
        // Uses exact equals, so a one-column group whose header differs only by case or spacing
        // renders as a band. A null title throws NullPointerException.
        return 1 == columns.size() && title.equals(columns.get(0).getHeader());
    }

    /** The column is its own header (spans both header rows), with the identity tone. */
    public static ExcelColumnGroup single(String header) {
        // Title and header are the same string, so isSpanningBothHeaderRows is always true here.
        return new ExcelColumnGroup(header, Collections.singletonList(ExcelColumn.text(header)), ExcelHeaderTone.IDENTITY);
    }

    /** A band over several sub-columns sharing the given {@code tone}. */
    public static ExcelColumnGroup of(String title, ExcelHeaderTone tone, ExcelColumn... columns) {
        // Arrays.asList wraps the varargs array, so the list is fixed-size, and zero columns give
        // an empty group.
        return new ExcelColumnGroup(title, Arrays.asList(columns), tone);
    }
}
