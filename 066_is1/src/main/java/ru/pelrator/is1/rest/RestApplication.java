package ru.pelrator.is1.rest;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

/**
 * Serves the JAX-RS resources of this package under /api.
 */
@ApplicationPath("/api")
public class RestApplication extends Application {
}
