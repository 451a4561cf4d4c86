/*
 * A base for semantics that transform a model and then forward it. A null next becomes
 * NoopSemantic.INSTANCE, so subclasses call next unguarded.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.lang.backend.SemanticsTransform;

import javax.annotation.Nonnull;

public abstract class ChainingSemantic implements SemanticsTransform {

    @Nonnull
    protected final SemanticsTransform next;

    public ChainingSemantic() {
        this(null);
    }

    public ChainingSemantic(SemanticsTransform next) {
        this.next = next != null ? next : NoopSemantic.INSTANCE;
    }

}
