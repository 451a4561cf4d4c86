/*
 * Implements tuple operations for members of basic scalar types, with a tuple column stored as an
 * array of member providers, one per member. Rows are read by switching on each provider's basic
 * type and casting to the matching provider class. compare orders rows with the comparator array
 * given at construction. Copying goes the other way: createCopyBuffers allocates typed per-member
 * arrays and null bitsets, copy fills one row of them from providers, and createAbstractProviders
 * wraps the filled buffers back into providers. All three must agree on the array type used for
 * each type.
 */
package com.vallalor.loom.lang.api.model.tuples;

import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.BoolColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DateColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DateTimeColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DoubleColumnProvider;
import com.vallalor.loom.lang.api.model.providers.LongColumnProvider;
import com.vallalor.loom.lang.api.model.providers.StringColumnProvider;
import com.vallalor.loom.lang.api.types.BasicType;

import java.util.BitSet;
import java.util.List;

/**
 * tuple adaptor that has support for basic types only: str, localstr, bool, int, localint, real, localreal, date, and datetime.
 * A tuple cannot hold other tuples, or other types like set or spatial.
 */
public class SimpleTupleAdaptor implements TupleAdaptor {
    /**
     * One comparator per tuple member, indexed like the providers passed to compare, so it needs
     * an entry for every member.
     */
    private final ProviderComparator[] columnComparators;

    public SimpleTupleAdaptor(ProviderComparator[] columnComparators) {
        this.columnComparators = columnComparators;
    }

    @Override
    public Tuple createTuple(AbstractColumnProvider[] columnProviders, int row) {
        return new Tuple(createMembers(columnProviders, row));
    }

    /**
     * Builds one boxed value per member for the given row. A null member becomes a null entry, and
     * a type outside the switch asserts, or leaves null with assertions off.
     */
    @Override
    public Comparable[] createMembers(AbstractColumnProvider[] columnProviders, int row) {
        Comparable[] retVals = new Comparable[columnProviders.length];
        for (int i = 0; i < retVals.length; i++) {
            AbstractColumnProvider columnProvider = columnProviders[i];
            if (columnProvider.isNull(row)) {
                retVals[i] = null;
            }
            else {
                switch (columnProviders[i].getBasicType()) {
                    case Str:
                    case Localstr:
                        retVals[i] = ((StringColumnProvider)columnProvider).get(row);
                        break;
                    case Int:
                    case Localint:
                        retVals[i] = ((LongColumnProvider)columnProvider).get(row);
                        break;
                    case Bool:
                        retVals[i] = ((BoolColumnProvider)columnProvider).get(row);
                        break;
                    case Real:
                    case Localreal:
                        retVals[i] = ((DoubleColumnProvider)columnProvider).get(row);
                        break;
                    // Date and Datetime are read through their own provider classes here, whereas
                    // copy reads them as longs through LongColumnProvider.
                    case Date:
                        retVals[i] = ((DateColumnProvider)columnProvider).get(row);
                        break;
                    case Datetime:
                        retVals[i] = ((DateTimeColumnProvider)columnProvider).get(row);
                        break;
                    default:
                        assert (false);
                }
            }
        }
        return retVals;
    }

    /**
     * Orders two rows by the first member that differs. Nulls sort before any value whatever the
     * member's direction, and two nulls count as equal. Example: (null, 5) against (null, 7) skips
     * member 0 because both are null, then member 1's ascending comparator returns a negative
     * value.
     */
    @Override
    public int compare(AbstractColumnProvider[] columnProviders, int row1, AbstractColumnProvider[] columnProviders2, int row2) {
        assert (columnProviders.length == columnProviders2.length);
        for (int column = 0; column < columnProviders.length; column++) {
            boolean isVal1Null = columnProviders[column].isNull(row1);
            boolean isVal2Null = columnProviders2[column].isNull(row2);
            if (isVal1Null && !isVal2Null) {
                return -1;
            }
            if (!isVal1Null && isVal2Null) {
                return 1;
            }
            if (isVal1Null && isVal2Null) {
                continue;
            }

            // Only reached with both values present, since the ProviderComparators functions do no
            // null checks.
            int compareVal = columnComparators[column].compare(columnProviders[column], row1, columnProviders2[column], row2);
            if (compareVal != 0) {
                return compareVal;
            }
        }
        return 0;
    }

    /**
     * Writes the member values of src at row1 into slot row2 of each copy buffer. It loops over
     * dest.length, so src needs at least that many providers. For a null member only the null bit
     * is set, and the value slot keeps its old contents.
     */
    @Override
    public void copy(AbstractColumnProvider[] src, int row1, TupleCopyState[] dest, int row2) {
        for (int i = 0; i < dest.length; i++) {
            AbstractColumnProvider columnProvider = src[i];
            if (columnProvider.isNull(row1)) {
                dest[i].nulls.set(row2);
                continue;
            }
            // Clearing is needed because the buffers can be reused, so row2 may still be marked
            // null from an earlier copy.
            dest[i].nulls.clear(row2);
            switch (src[i].getBasicType()) {
                case Str:
                case Localstr:
                    ((String[])dest[i].vals)[row2] = ((StringColumnProvider)columnProvider).get(row1);
                    break;
                // Date and Datetime share the long[] buffer with the integer types, matching
                // createCopyBuffers.
                case Int:
                case Localint:
                case Date:
                case Datetime:
                    ((long[])dest[i].vals)[row2] = ((LongColumnProvider)columnProvider).get(row1);
                    break;
                // Booleans are stored as bits of a BitSet, so false must clear the bit rather than
                // leave an earlier value.
                case Bool:
                    if (((BoolColumnProvider)columnProvider).get(row1)) {
                        ((BitSet)dest[i].vals).set(row2);
                    }
                    else {
                        ((BitSet)dest[i].vals).clear(row2);
                    }
                    break;
                case Real:
                case Localreal:
                    ((double[])dest[i].vals)[row2] = ((DoubleColumnProvider)columnProvider).get(row1);
                    break;
                default:
                    assert(false) : String.format("Unknown type: %s", src[i].getBasicType());
            }
        }
    }

    /**
     * Allocates one buffer pair per member: a value store sized batchSize (String[], long[],
     * double[], or a BitSet for Bool) and a null BitSet. Nested tuples and other types only assert
     * and leave a null entry.
     */
    public static TupleCopyState[] createCopyBuffers(List<BasicType> tupleTypes, int batchSize) {
        TupleCopyState[] retVal = new TupleCopyState[tupleTypes.size()];
        for (int i = 0; i < tupleTypes.size(); i++) {
            switch (tupleTypes.get(i)) {
                case Str:
                case Localstr:
                    retVal[i] = new TupleCopyState(new String[batchSize], new BitSet(batchSize));
                    break;
                case Date:
                case Datetime:
                case Int:
                case Localint:
                    retVal[i] = new TupleCopyState(new long[batchSize], new BitSet(batchSize));
                    break;
                case Bool:
                    retVal[i] = new TupleCopyState(new BitSet(batchSize), new BitSet(batchSize));
                    break;
                case Real:
                case Localreal:
                    retVal[i] = new TupleCopyState(new double[batchSize], new BitSet(batchSize));
                    break;
                case Tuple:
                    assert(false);
                    break;
                default:
                    assert(false);
                    break;
            }
        }
        return retVal;
    }

    /**
     * Wraps each member's buffers in a provider of the matching class, all under the same column
     * name, size and batch number. The arrays are passed in directly; for strings
     * ArrayStringGetter keeps the reference, so later writes to that array show through the
     * provider.
     */
    public static AbstractColumnProvider[] createAbstractProviders(String columnName, int size, List<BasicType> tupleTypes, TupleCopyState[] vals, int batchNumber) {
        AbstractColumnProvider[] retVal = new AbstractColumnProvider[tupleTypes.size()];
        for (int i = 0; i < tupleTypes.size(); i++) {
            switch (tupleTypes.get(i)) {
                case Str:
                case Localstr:
                    retVal[i] = new StringColumnProvider(columnName, "string", size, vals[i].nulls, (String[])vals[i].vals, batchNumber);
                    break;
                case Int:
                case Localint:
                    retVal[i] = new LongColumnProvider(columnName, "integer", size, vals[i].nulls, (long[])vals[i].vals, batchNumber);
                    break;
                case Date:
                    retVal[i] = new DateColumnProvider(columnName, size, vals[i].nulls, (long[])vals[i].vals, batchNumber);
                    break;
                case Datetime:
                    retVal[i] = new DateTimeColumnProvider(columnName, size, vals[i].nulls, (long[])vals[i].vals, batchNumber);
                    break;
                case Bool:
                    retVal[i] = new BoolColumnProvider(columnName, "boolean", size, vals[i].nulls, (BitSet)vals[i].vals, batchNumber);
                    break;
                case Real:
                case Localreal:
                    retVal[i] = new DoubleColumnProvider(columnName, "real", size, vals[i].nulls, (double[])vals[i].vals, batchNumber);
                    break;
                default:
                    assert(false);
            }
        }
        return retVal;
    }
}
