package com.vallalor.service.discovery;

/**
 * Port types that every service may expose, with the names they carry in an instance's port map.
 */
public enum StandardPort {
    PRIMARY("primary"),
    GRPC("grpc");

    private final String m_name;

    StandardPort(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
