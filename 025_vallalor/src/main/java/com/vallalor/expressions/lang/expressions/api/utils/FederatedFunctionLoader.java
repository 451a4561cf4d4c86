/*
 * Reads a JSON object whose keys are function names and whose values are arrays of function
 * definitions, and flattens it into an immutable multimap so that one name can carry several
 * overloads. loadFunctions tries three sources in turn and parses only the first one it manages to
 * open. A read or parse failure is logged and rethrown as the expression I/O exception.
 */
package com.vallalor.expressions.lang.expressions.api.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableListMultimap;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionIOException;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads expression function definitions from JSON: an object mapping each function name to its
 * overloads.
 */
public class FederatedFunctionLoader {
    private static final Logger logger = LoggerFactory.getLogger(FederatedFunctionLoader.class);

    /**
     * Message resource key passed, together with the I/O message, to ExpressionIOException.
     */
    private static final String EXPRESSION_IO_EXCEPTION_MSG_RESOURCE_ID = "ExpressionIOExceptionMsg";

    /**
     * One shared mapper for every call; it is never reconfigured after construction, so concurrent
     * reads through it are fine.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Lookup order: classpath "/functionSets/&lt;id&gt;.json", then resourceId as a resource name,
     * then resourceId as a file path. The first source found wins.
     */
    @Nonnull
    public static ImmutableListMultimap<String, ExpressionFunction> loadFunctions(String resourceId) throws ExpressionIOException {
        // A plain id such as "math" maps to /functionSets/math.json on the classpath.
        InputStream is = FederatedFunctionLoader.class.getResourceAsStream("/functionSets/" + resourceId + ".json");
        try {
            if (is == null) {
                is = FederatedFunctionLoader.class.getResourceAsStream(resourceId);
                if (is == null) {
                    File functionFile = new File(resourceId);
                    // Only a file that exists is opened, so a missing path falls through to the
                    // error below instead of raising FileNotFoundException.
                    if (functionFile.exists()) {
                        is = new FileInputStream(functionFile);
                    }
                }
            }
            if (is == null) {
                // No source matched, and this is reported as an unchecked exception rather than
                // the declared ExpressionIOException.
                throw new RuntimeException("Unable to load expression functions: " + resourceId);
            }
            // Whichever of the three streams was opened is closed here once parsing ends, whether
            // it succeeds or fails.
            try (InputStream in = is) {
                Map<String, List<ExpressionFunction>> functions = OBJECT_MAPPER.readValue(in,
                        new TypeReference<Map<String, List<ExpressionFunction>>>(){});
                ImmutableListMultimap.Builder<String, ExpressionFunction> builder = ImmutableListMultimap.builder();
                // putAll keeps each list's order, so the overloads stay in the order the JSON
                // lists them.
                functions.forEach(builder::putAll);
                return builder.build();
            }
        } catch (IOException ioe) {
            // Also reached by FileNotFoundException from opening the file and by Jackson's parse
            // errors, since both are IOExceptions.
            logger.error(ioe.getMessage());
            throw new ExpressionIOException(EXPRESSION_IO_EXCEPTION_MSG_RESOURCE_ID, ioe.getMessage());
        }
    }
}
