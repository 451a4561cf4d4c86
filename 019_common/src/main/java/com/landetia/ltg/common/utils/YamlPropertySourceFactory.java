/*
 * Turns a YAML resource into a Spring property source: the YAML is loaded into flat Properties and
 * wrapped under the given name, or under the resource's file name when the name is null.
 */
package com.landetia.ltg.common.utils;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertySourceFactory;

/**
 * Lets {@code @PropertySource} read a YAML file (flattened to dotted keys).
 */
public class YamlPropertySourceFactory implements PropertySourceFactory {

    @Override
    public PropertySource<?> createPropertySource(String name, EncodedResource encodedResource) throws IOException {
        final YamlPropertiesFactoryBean factory = new YamlPropertiesFactoryBean();
        factory.setResources(encodedResource.getResource());
        final Properties properties = factory.getObject();
        // A null Properties result is replaced by an empty set, so the returned source never wraps
        // null.
        return new PropertiesPropertySource(name != null ? name : encodedResource.getResource().getFilename(),
                properties != null ? properties : new Properties());
    }
}
