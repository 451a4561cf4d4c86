/*
 * Registers, as a Spring component, a key pair authentication resolver whose update method leaves
 * the connection attributes unchanged.
 */
package com.vallalor.loom.rest.impl;

import com.vallalor.loom.common.connections.KeyPairAuthResolver;

import java.util.HashMap;

import org.springframework.stereotype.Component;

/**
 * No-op implementation of the key pair authentication resolver
 */
@Component
public class NoOpKeyPairAuthResolver implements KeyPairAuthResolver {
    @Override
    public void updateConnectionAttrsForKeyPairAuth(HashMap<String, String> connectionAttributes) {}
}
