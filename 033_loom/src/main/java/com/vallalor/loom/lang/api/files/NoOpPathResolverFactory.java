/*
 * Factory that returns a new pass-through path resolver on each call and ignores the draft LUID.
 */
package com.vallalor.loom.lang.api.files;

public class NoOpPathResolverFactory extends RelativePathResolverFactory {
    @Override
    public RelativePathResolver create(String draftLuid) {
        return new NoOpPathResolver();
    }
}
