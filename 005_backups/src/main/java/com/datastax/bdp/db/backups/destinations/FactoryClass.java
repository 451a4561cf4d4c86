package com.datastax.bdp.db.backups.destinations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the {@link BlobStoreFactory} that builds a {@link BlobStore} class; the factory has a
 * constructor taking a {@link BlobStoreFactory.Builder}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FactoryClass
{
    Class<? extends BlobStoreFactory> value();
}
