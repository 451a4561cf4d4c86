/*
 * Combines several grid entries into one that forwards each event to all of them and concatenates
 * their values in list order.
 */
package com.landetia.ltg.common.calc.grid.entries;

import java.util.List;
import java.util.stream.Collectors;

import org.immutables.value.Value;

@Value.Immutable
public interface GridEntryCollection<T> extends GridEntry<T> {

	List<GridEntry<T>> getGridEntryList();

	/**
	 * Every child sees every event, in list order.
	 */
	public default void accept(T t) {
		for (GridEntry<T> geb : getGridEntryList()) {
			geb.accept(t);
		}
	}

	public default List<String> getFieldValues() {
		return getGridEntryList().stream()
				.flatMap(g -> g.getFieldValues()
						.stream())
				.collect(Collectors.toList());
	}
}
