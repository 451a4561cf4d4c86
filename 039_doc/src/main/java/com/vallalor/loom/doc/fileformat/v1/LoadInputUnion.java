/*
 * Base for union loads: it keeps the list of generated inputs on top of InputNode. It also
 * supplies the order-insensitive list comparison and hashing that every subclass here uses for its
 * list fields. T is the concrete subclass returned by the fluent setter.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.InputNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LoadInputUnion<T> extends InputNode<T> {
    @JsonProperty("generatedInputs")
    private List<InputUnionInput> generatedInputs;

    public LoadInputUnion()
    {
        super();
    }

    public LoadInputUnion(LoadInputUnion other) {
        super(other);
        this.generatedInputs = other.generatedInputs;
    }

    public List<InputUnionInput> getGeneratedInputs() {
        // Replaces null with an empty list on first read so callers can add to it directly; since
        // listEqualsNoOrder tells null from empty, this read can change what equals returns.
        if (this.generatedInputs == null) {
            this.generatedInputs = new ArrayList<>();
        }
        return this.generatedInputs;
    }

    @SuppressWarnings("unchecked")
    public T setGeneratedInputs(List<InputUnionInput> generatedInputs) {
        this.generatedInputs = generatedInputs;
        return (T) this;
    }

    /**
     * A hash that ignores order, so lists equal by listEqualsNoOrder hash alike. A null list gives 0.
     */
    public static int hashNoOrder(List<?> list) {
        int h = 0;
        if (list != null) {
            for (Object element : list) {
                // Addition is commutative, so order is ignored, and int overflow simply wraps; for
                // example, element hashes 3 and 5 give 8 in either order.
                h += Objects.hashCode(element);
            }
        }
        return h;
    }

    public static <T2> boolean listEqualsNoOrder(List<T2> l1, List<T2> l2) {
        if (l1 == null && l2 == null) return true;
        if (l1 == null ^ l2 == null) return false;
        if (l1.size() != l2.size()) return false;

        // Counts occurrences per element: [x, x, y] gives {x=2, y=1} and [x, y, y] gives {x=1,
        // y=2}, so those lists differ; HashMap accepts a null element as a key.
        Map<T2, Integer> s1 = new HashMap<>();
        Map<T2, Integer> s2 = new HashMap<>();

        for (int i = 0; i < l1.size(); i++) {
            int count1 = 1;
            if (s1.containsKey(l1.get(i))) {
                count1 += s1.get(l1.get(i));
            }
            s1.put(l1.get(i), count1);
            int count2 = 1;
            if (s2.containsKey(l2.get(i))) {
                count2 += s2.get(l2.get(i));
            }
            s2.put(l2.get(i), count2);
        }

        return s1.equals(s2);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LoadInputUnion)) return false;
        if (!super.equals(obj)) return false;
        LoadInputUnion other = (LoadInputUnion)obj;

        return listEqualsNoOrder(this.generatedInputs, other.generatedInputs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), hashNoOrder(generatedInputs));
    }
}
