package com.vallalor.loom.salesforce.prediction;

import com.vallalor.loom.doc.fileformat.v2021_1_3.SalesforcePredictionSettings;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.vallalor.loom.salesforce.prediction.service.BatchPredictionRunner;
import com.vallalor.loom.salesforce.prediction.service.SalesforcePredictionService;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsProvider;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;

/**
 * Functionally equivalent to {@link SalesforcePredictionNodeCompiler}
 * except allowing to run the prediction without being logged in.
 */
public class LegacySalesforcePredictionNodeCompiler extends SalesforcePredictionNodeCompiler {

    /**
     * Passes null edit session and site settings, so any parent code that uses them must tolerate
     * null for this subclass.
     */
    public LegacySalesforcePredictionNodeCompiler(BatchPredictionRunner predictionRunner,
                                                  SalesforcePredictionService predictionService,
                                                  SalesforceCredentialsProvider credentialsProvider,
                                                  ConnectionMetadataProvider connectionMetadataProvider) {
        // No flow edit session or site settings are passed to the legacy compiler.
        super(predictionRunner, predictionService, credentialsProvider, connectionMetadataProvider,
              null, null);
    }

    /**
     * Always returns the empty key, whatever the settings hold, so the credentials lookup never
     * uses the node's own connection.
     */
    @Override
    protected SalesforceConnectionKey getConnectionKey(SalesforcePredictionSettings settings) {
        return SalesforceConnectionKey.EMPTY;
    }
}
