/*
 * Static helpers for column lists: mapping columns to their positions, picking values by column
 * name in column order, and reordering a column set into a given name order.
 */
package com.vallalor.loom.plugin.schema;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class Columns {
    private Columns() {
    }

    /**
     * Maps each column to its index in the list; Collectors.toMap throws IllegalStateException if
     * two list entries are equal columns.
     */
    public static Map<Column, Integer> toIndexMap(List<Column> columns) {
        return IntStream.range(0, columns.size()).boxed()
                .collect(Collectors.toMap(columns::get, i -> i));
    }

    /**
     * Result lines up with columns, one value per column in the same order; a name missing from
     * the map, or mapped to null, throws.
     */
    public static <T> List<T> select(List<Column> columns, Map<String, T> from) {
        return columns.stream().map(f -> {
            T result = from.get(f.getName());

            if (result == null) {
                throw new IllegalArgumentException("Column doesn't exist: " + f.getName());
            }

            return result;
        }).collect(Collectors.toList());
    }

    public static ImmutableList<Column> arrangeColumns(Set<Column> columns, List<String> intendedOrder) {
        // Together with the lookup below, this means every name in intendedOrder must match a
        // column in the set.
        if (columns.size() != intendedOrder.size()) {
            throw new IllegalArgumentException("Can only arrange columns of the same size");
        }

        // Two columns sharing a name make toMap throw IllegalStateException. With columns {id,
        // name} and order ["name", "id"], the result is [name column, id column].
        Map<String, Column> columnsWithNames = columns.stream().collect(Collectors.toMap(Column::getName, c -> c));
        ImmutableList.Builder<Column> resultBuilder = ImmutableList.builder();
        for (String name : intendedOrder) {
            Column column = columnsWithNames.get(name);
            if (column == null) {
                throw new IllegalArgumentException("Column " + name + " doesn't exist");
            }

            resultBuilder.add(column);
        }

        return resultBuilder.build();
    }
}
