/*
 * Static helpers that relate columns to positions and names: toIndexMap gives each column its list
 * position, select looks values up by column name in list order, and arrangeColumns turns an
 * unordered column set into a list that follows a given order of names.
 */
package com.vallalor.loom.runtime.internalRunner;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class InternalColumns {

    private InternalColumns() {}

    public static Map<InternalColumn, Integer> toIndexMap(final List<InternalColumn> columns) {
        // Maps each column to its position, e.g. [a, b] gives {a=0, b=1}; a column appearing twice
        // makes Collectors.toMap throw IllegalStateException.
        return IntStream.range(0, columns.size())
            .boxed()
            .collect(Collectors.toMap(columns::get, i -> i));
    }

    /*
     * Picks the value for each of the given columns from a map keyed by column name
     */
    public static <T> List<T> select(final List<InternalColumn> columns, final Map<String, T> from) {
        return columns.stream().map(f -> {
            final T result = from.get(f.getName());
            // A missing name, or a name mapped to null, fails the whole selection rather than
            // leaving a gap.
            if (result == null) {
                throw new IllegalArgumentException("Column doesn't exist: " + f.getName());
            }
            return result;
        }).collect(Collectors.toList());
    }

    /*
     * Orders the columns by the given list of column names.
     */
    public static ImmutableList<InternalColumn> arrangeColumns(final Set<InternalColumn> columns, final List<String> intendedOrder) {
        if (columns.size() != intendedOrder.size()) {
            throw new IllegalArgumentException("Can only arrange columns of the same size");
        }
        // Two columns sharing a name make toMap throw IllegalStateException.
        final Map<String, InternalColumn> ccolsWithNames = columns.stream().collect(Collectors.toMap(InternalColumn::getName, c -> c));
        final ImmutableList.Builder<InternalColumn> resultBuilder = ImmutableList.builder();
        for (String name : intendedOrder) {
            final InternalColumn column = ccolsWithNames.get(name);
            if (column == null) {
                throw new IllegalArgumentException("Column " + name + " doesn't exist");
            }
            resultBuilder.add(column);
        }
        return resultBuilder.build();
    }

}
