package com.vallalor.loom.unionFilter;

import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;

import java.util.Comparator;
import java.util.function.Function;

// a filter has
// 1) a sort on attribute 'a' mapped from object of type 'V`
// 2) a predicate for objects (actually applied to attribute 'a').
// How the filter is composed with other filters / the data is covered by other filter classes and file filter utils
// The type parameter 'V' is the type of the object we are filtering
// The type parameter 'T' is the attribute value type being filtered on
public abstract class AbstractFilter<V, T extends Comparable<T>> {

  protected Function<V, T> attrExtractor;

  /**
   * Sorts objects by their extracted attribute in natural order. Subclasses may replace this after
   * super() returns, for example to reverse it.
   */
  protected Comparator<V> attrComparator;

  // Predicate we are filtering on (applied to attribute 'a' of objects)
  protected Function<T, Boolean> attrAcceptor;

  public AbstractFilter(LoadInputUnionInputFilter filterInfo, Function<V, T> attrExtractor) {
    this.attrExtractor = attrExtractor;
    // core idea is that sorts operate on objects (and will map objects to attributes they sort on)
    // filters operate on attributes.
    attrComparator = Comparator.comparing(attrExtractor);
    // Runs inside the constructor, before any subclass fields are set. createAcceptor can rely
    // only on filterInfo and attrExtractor, which is why attrExtractor is assigned first.
    attrAcceptor = createAcceptor(filterInfo);
  }
  protected abstract Function<T, Boolean> createAcceptor(LoadInputUnionInputFilter filterInfo);

  // filter is built of two parts: `attrExtractor` which maps an object to some attribute (eg filename to modified date)
  // and `attrAcceptor` which gives a predicate for accepting an attribute (eg date < 12pm Jan 2020)
  public boolean accept(V object) {
    // Extracts the attribute, then tests it. The acceptor may throw, as RankFilter's always does.
    return attrExtractor
        .andThen(attrAcceptor)
        .apply(object);
  }

  public Comparator<V> getAttrComparator() {
    return attrComparator;
  }

  public Function<V, T> getAttrExtractor() {
    return attrExtractor;
  }

  public Function<T, Boolean> getAttrAcceptor() {
    return attrAcceptor;
  }

  /**
   * Same composition as accept, returned as a function.
   */
  public Function<V, Boolean> getAcceptor() {
      return attrExtractor.andThen(attrAcceptor);
  }
}
