package com.vallalor.loom.lang.api.logicalmodel;

/**
 * Levels of materialization, ordered by their numeric level.
 */
public enum MaterializationLevel {
    none (0),
    serialization (1),
    ephemerallyWritten (2),
    durablyForFlow (3),
    output (4),
    extractOnlyInput (5);


    /**
     * Levels go up by one in declaration order; compare levels through this value.
     */
    public final int level;

    MaterializationLevel(int level) {
        this.level = level;
    }
}
