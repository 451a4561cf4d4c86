/*
 * Loads the embedded-service list once, in the constructor, from a JSON array on the classpath,
 * and returns that same list on every call.
 */
package com.vallalor.discovery.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class EmbeddedServiceConfigReader implements IEmbeddedServiceConfigProvider {
    private final static Logger LOGGER = LoggerFactory.getLogger( EmbeddedServiceConfigReader.class );

    private final Gson m_gson = new Gson();
    private final List<EmbeddedServiceConfig> m_configs;

    /** Load the file from the resource path specified 'classpathFileName' */
    public EmbeddedServiceConfigReader( String classpathFileName ) {
        // Spring's ClassPathResource strips a leading slash, so the name is resolved from the
        // classpath root.
        Resource configFileResource = new ClassPathResource( classpathFileName );
        try (InputStream stream = configFileResource.getInputStream() ) {
            m_configs = fromJsonStream( stream );
        }
        catch( IOException e ) {
            LOGGER.error( "Exception reading file [{}] from the classpath: {}", classpathFileName, e.getMessage() );
            // Rethrown as an unchecked exception so that a missing resource stops bean creation
            // and m_configs is never left unset.
            throw new RuntimeException( e );
        }
    }

    @Override
    public List<EmbeddedServiceConfig> getEmbeddedServiceConfigs() {
        return m_configs;
    }

    private List<EmbeddedServiceConfig> fromJsonStream(InputStream inputStream) {
        Reader reader = new InputStreamReader( inputStream, StandardCharsets.UTF_8 );
        // The anonymous TypeToken subclass keeps the element type that erasure would otherwise
        // lose, so Gson builds EmbeddedServiceConfig objects and not maps.
        Type configListType = new TypeToken<List<EmbeddedServiceConfig>>() {}.getType();
        // Gson returns null for an empty document, so an empty file gives a null list.
        return m_gson.fromJson( reader, configListType );
    }
}
