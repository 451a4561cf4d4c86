package com.vallalor.loom.doc.versioning.migrator;

/**
 * A piece of a document (a node, a property, a connection or a whole sub-document) handed to the
 * migrators. Migrators build new content instead of changing the content they receive; the copy
 * constructor shares the wrapped object.
 *
 * @param <T> the type of the wrapped document piece
 */
public abstract class Content<T> {
    private final T content;

    protected Content(T content) {
        this.content = content;
    }

    protected Content(Content<T> other) {
        this.content = other.content;
    }

    public T getContent() {
        return content;
    }
}
