package com.zenrano.xstudio.patch;

/** The patches that run over the trees (links, results): a Patch under the name their files give it. */
public interface SpecificationTreeCache extends Patch {
}
