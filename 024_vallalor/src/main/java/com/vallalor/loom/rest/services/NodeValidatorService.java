package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.rest.api.nodeValidation.NodeValidationResponse;

import java.nio.file.Path;
import java.util.Locale;

/**
 * Validates the data coming from a single node of a LoomDoc. The save path is where the doc would
 * be saved, given for checks that depend on it. The locale only affects how validation
 * descriptions are worded.
 */
public interface NodeValidatorService {

    /**
     * This is an operation that we pass a nodepath to that will cause
     * specific validation logic to run against data that comes from the node being passed
     *
     * Currently, this will only run on Input nodes
     *
     * @param nodePath node path to run validation on
     * @param loomDoc LoomDoc this nodepath is part of
     * @param docSavePath where to save the LoomDoc, if we were to do so
     * @param locale to use for formatting the descriptions of the validations that occured
     * @param flowEditSession flow edit session
     * @return Response from nodevalidator with all the validations that occured
     */
    NodeValidationResponse validateNode(NodePath nodePath,
                                        LoomDoc loomDoc,
                                        Path docSavePath,
                                        Locale locale,
                                        FlowEditSession flowEditSession);
}
