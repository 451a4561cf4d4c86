package com.elverel.sos;

/**
 * Stand-in (stubs/sos) for a type of stored object that the object store serves: the name the
 * registry hands out its access by ({@link IRegistry#getAccess(String)}).
 */
public class Type {
    private final String m_name;

    protected Type(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
