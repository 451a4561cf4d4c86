/*
 * Exception that reports the document features which cannot be opened. The features' ids, joined
 * with ", ", form the single message parameter, and the feature list itself stays readable through
 * a getter.
 */
package com.vallalor.loom.doc.exceptions;

import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * A document using features that the running software version does not know or cannot open.
 */
public class UnsupportedDocumentFeaturesException extends MaestroDocumentException {
    private final List<DocumentFeature> unsupportedDocumentFeatures;

    public UnsupportedDocumentFeaturesException(@Nonnull ServerStatusInfo serverStatusInfo,
                                                List<DocumentFeature> unsupportedDocumentFeatures) {
        // Two features with ids a and b give the parameter "a, b", and an empty list gives an
        // empty string. A null list throws NullPointerException here, before the field is set.
        super(serverStatusInfo, unsupportedDocumentFeatures.stream()
                                                           .map(DocumentFeature::getId)
                                                           .collect(Collectors.joining(", ")));
        // Callers cannot change the list through the getter. It is a view of the caller's list,
        // though, so later changes to that list show through.
        this.unsupportedDocumentFeatures = Collections.unmodifiableList(unsupportedDocumentFeatures);
    }

    public List<DocumentFeature> getUnsupportedDocumentFeatures() {
        return unsupportedDocumentFeatures;
    }
}
