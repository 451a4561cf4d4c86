package com.elverel.sos;

/** Stand-in (stubs/sos) for the object store registry: hands out the access to one type of stored object. */
public interface IRegistry {
    IAccess getAccess(String typeName);
}
