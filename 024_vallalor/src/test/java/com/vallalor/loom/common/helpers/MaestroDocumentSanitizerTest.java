/*
 * Gives a CSV input step connection attributes that include a password, sanitizes the step with an
 * empty parameter scope, and checks which raw attribute keys survive.
 */
package com.vallalor.loom.common.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.LoadCsv;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** What the sanitizing of a document that a request brings leaves in its input steps. */
class MaestroDocumentSanitizerTest {

    @Test
    void anInputStepKeepsNoSecretOfItsConnection() {
        LoadCsv input = new LoadCsv();
        input.setConnectionAttributes(Map.of("class", "textscan", "filename", "/data/orders.csv", "password", "s3cret"));

        MaestroDocumentSanitizer.sanitize(input, ParameterScope.EMPTY);

        // Compared as a set of keys, so their order is ignored; the password key must be gone and
        // the other two must remain.
        assertEquals(Set.of("class", "filename"), input.getRawConnectionAttributes().keySet());
    }
}
