/*
 * Compares whole tuples, given as Tuple objects or plain member arrays, by running one Comparator
 * per member in order and returning the first non-zero result. The member comparators come from
 * each TupleMemberDef's type, direction and collation, mirroring ProviderComparators but over
 * boxed values.
 */
package com.vallalor.loom.lang.api.model.tuples;

import com.vallalor.loom.common.CollationBasedComparator;
import com.vallalor.loom.common.CommonComparators;

import java.util.Comparator;
import java.util.List;

/**
 * Comparator used for Tuple objects.
 */
public class TupleComparator implements Comparator {
    private final Comparator[] comparators;

    public static TupleComparator fromTupleElements(List<? extends TupleMemberDef> elements) {
        Comparator[] retVal = new Comparator[elements.size()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = fromTupleElement(elements.get(i));
        }
        return new TupleComparator(retVal);
    }

    /**
     * Strings get a collation comparator, reversed for descending; integer, date and datetime
     * members use the long comparators. Unknown types assert, or yield null with assertions off.
     */
    public static Comparator fromTupleElement(TupleMemberDef element) {
        switch (element.type) {
            case Str:
            case Localstr:
                Comparator collationComparator = new CollationBasedComparator(element.collation);
                return element.ascending ? collationComparator : collationComparator.reversed();
            case Bool:
                return element.ascending ? CommonComparators.COMPARE_BOOL : CommonComparators.COMPARE_BOOL_DESC;
            case Int:
            case Localint:
            case Date:
            case Datetime:
                return element.ascending ? CommonComparators.COMPARE_LONG : CommonComparators.COMPARE_LONG_DESC;
            case Real:
            case Localreal:
                return element.ascending ? CommonComparators.COMPARE_DOUBLE : CommonComparators.COMPARE_DOUBLE_DESC;
            default:
                assert (false);
        }
        return null;
    }

    public TupleComparator(Comparator[] comparators) {
        this.comparators = comparators;
    }

    /**
     * A null tuple sorts before any non-null tuple and equals another null; member nulls are left
     * to the member comparators.
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null ? 0 : -1;
        }
        else {
            if (obj2 == null) {
                return 1;
            }
        }
        Object[] members1 = obj1 instanceof Tuple ? ((Tuple)obj1).getMembers() : (Object[])obj1;
        Object[] members2 = obj2 instanceof Tuple ? ((Tuple)obj2).getMembers() : (Object[])obj2;

        // Both sides need one member per comparator; with assertions off, extra members are
        // ignored and a shorter side throws an index error.
        assert(comparators.length == members1.length);
        assert(comparators.length == members2.length);

        for (int i = 0; i < comparators.length; i++) {
            int retVal = comparators[i].compare(members1[i], members2[i]);
            if (retVal != 0) {
                return retVal;
            }
        }
        return 0;
    }
}
