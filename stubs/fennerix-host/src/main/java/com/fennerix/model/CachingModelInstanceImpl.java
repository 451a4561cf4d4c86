/* Stand-in for the discovery engine's model instance: holds the CIM elements a probe creates. */
package com.fennerix.model;

import com.fennerix.cim.core.coreelements.ManagedElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CachingModelInstanceImpl {

    private final List<ManagedElement> elements;

    /** A thread-safe instance may be filled from several threads. */
    public CachingModelInstanceImpl(boolean threadSafe) {
        elements = threadSafe ? Collections.synchronizedList(new ArrayList<>()) : new ArrayList<>();
    }

    /** Called by each element's constructor. */
    public void add(ManagedElement element) {
        elements.add(element);
    }

    public List<ManagedElement> getElements() {
        return Collections.unmodifiableList(elements);
    }

    /** The element of exactly this class with this InstanceID, or null. */
    public <T extends ManagedElement> T getElement(Class<T> type, String instanceId) {
        synchronized (elements) {
            for (ManagedElement e : elements) {
                if (e.getClass() == type && Objects.equals(instanceId, e.getInstanceID())) {
                    return type.cast(e);
                }
            }
        }
        return null;
    }

    /** Drops spare capacity once the model is complete. */
    public void freeMemory() {
        if (elements instanceof ArrayList) {
            ((ArrayList<ManagedElement>) elements).trimToSize();
        }
    }
}
