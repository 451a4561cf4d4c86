package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.rest.api.loomDocValidation.LoomDocValidationResponse;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/**
 * Runs validation over a whole LoomDoc and returns every error found, not just the first. The save
 * path is where the doc would be saved, given for checks that depend on it; locale only affects
 * how error descriptions are worded.
 */
public interface LoomDocValidatorService {

    /**
     * Run validation on the LoomDoc and return all the errors that were generated in the process
     * @param loomDoc the LoomDoc to validate
     * @param isPublished is this a published flow doc
     * @param locale locale to use when formatting the descriptions of errors
     * @param savePath If we save the doc, this is the path the doc would be saved at
     * @param displayProps given to input and output nodes that might validate data
     * @param warnings from WebSockets layer about LoomDoc version update 
     * @param flowEditSession flow edit session
     * @return A LoomDocValidationResponse containing all validation errors
     */
    LoomDocValidationResponse validateLoomDoc(LoomDoc loomDoc,
                                              Path savePath,
                                              Locale locale,
                                              DisplayProps displayProps,
                                              boolean isPublished,
                                              List<String> warnings,
                                              AuthenticationInfo authInfo,
                                              FlowEditSession flowEditSession);
}
