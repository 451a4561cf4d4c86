/*
 * Decides which datasource document text a publish should send. When a published datasource
 * already exists, it downloads that datasource's document from the server through the gRPC client
 * and rewrites it with the export target taken from the select-into options. That rewritten text
 * then replaces the caller's local text; otherwise the local text comes back unchanged. Permission
 * failures during download reach the caller as a dedicated permissions exception, and every other
 * failure becomes a generic publish exception. The bean is only registered when the
 * flow-orchestration condition holds.
 */
package com.vallalor.loom.vizportal.publishing.service.impl;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.loom.vizportal.DatasourcePublishParameters;
import com.vallalor.loom.vizportal.DatasourcePublishUtil;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourcePermissionsException;
import com.vallalor.loom.vizportal.grpc.DatasourceGrpcServiceClient;
import com.vallalor.loom.vizportal.publishing.model.DatasourceInfoModel;
import com.vallalor.loom.vizportal.publishing.service.DatasourceRefreshService;
import com.vallalor.loom.vizportal.exceptions.VizportalPermissionsRuntimeException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Service
@Conditional(EnableFlowOrchestrationCondition.class)
public class DatasourceRefreshServiceImpl implements DatasourceRefreshService {

    private static final Logger log = LoggerFactory.getLogger(DatasourceRefreshServiceImpl.class);

    /**
     * Key into the select-into options whose value is handed to rewriteTdsString as the new
     * target.
     */
    private static final String ATTR_EXPORT_DB_TARGET = "attrExportDbTarget";

    private final DatasourceGrpcServiceClient datasourceGrpcServiceClient;

    public DatasourceRefreshServiceImpl(DatasourceGrpcServiceClient datasourceGrpcServiceClient) {
        this.datasourceGrpcServiceClient = datasourceGrpcServiceClient;
    }

    /**
     * Returns either the refreshed server document or, when publishedDatasource is null, the given
     * tdsText untouched.
     */
    @Override
    public String refreshDatasourceIfNeeded(
            DatasourcePublishParameters param,
            DatasourceInfoModel publishedDatasource,
            String tdsText
    ) throws Exception {
        if (shouldRefreshDatasource(param, publishedDatasource)) {
            return refreshDatasource(param, publishedDatasource);
        }
        return tdsText;
    }

    private boolean shouldRefreshDatasource(
            DatasourcePublishParameters param,
            DatasourceInfoModel publishedDatasource
    ) {
        // A refresh happens exactly when a published datasource was found.
        return publishedDatasource != null;
    }

    private String refreshDatasource(
            DatasourcePublishParameters param,
            DatasourceInfoModel publishedDatasource
    ) throws Exception {
        // Download and rewrite share one try block, so a failure in either step is handled by the
        // catches below.
        try {
            String publishedTdsText = downloadPublishedDatasource(param, publishedDatasource);
            return DatasourcePublishUtil.FileUtil.rewriteTdsString(
                    publishedTdsText,
                    param.getSelectIntoOptions().get(ATTR_EXPORT_DB_TARGET)
            );
        } catch (VizportalPublishDatasourcePermissionsException e) {
            // Rethrown as is, and placed ahead of the generic catch, so callers see the
            // download-permission error rather than failedToRefreshDatasource.
            throw e;
        } catch (Exception e) {
            // Anything else, such as the RuntimeException wrapping an IOException from the
            // download or a failure inside the rewrite, is logged and replaced by a refresh
            // failure. The original cause appears only in the log entry.
            log.error("Failed to refresh datasource", e);
            throw new VizportalPublishDatasourceException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-1708786301),
                            TableauErrorSource.System,
                            TableauStatusCode.INTERNAL),
                    new I18nString(
                            "loomTableauServerResourceBundle",
                            "failedToRefreshDatasource")
            );
        }
    }

    private String downloadPublishedDatasource(
            DatasourcePublishParameters param,
            DatasourceInfoModel publishedDatasource
    ) throws VizportalPublishDatasourcePermissionsException {
        try {
            // Fetches the document by the published datasource's content URL under the flow edit
            // session.
            return datasourceGrpcServiceClient.getDatasourceDocument(
                    publishedDatasource.getContentUrl(),
                    param.getFlowEditSession()
            );
        } catch (VizportalPermissionsRuntimeException e) {
            // Turns the unchecked permissions error into the checked publish-permissions exception
            // with the failedToDownloadDatasource message, which refreshDatasource passes straight
            // through.
            throw new VizportalPublishDatasourcePermissionsException(
                    new ServerStatusInfo(
                            new TableauErrorCode(2067189396),
                            TableauErrorSource.System,
                            TableauStatusCode.INTERNAL),
                    new I18nString(
                            "loomTableauServerResourceBundle",
                            "failedToDownloadDatasource")
            );
        } catch (IOException e) {
            // Wrapped unchecked, so refreshDatasource's generic catch reports it as a refresh
            // failure.
            throw new RuntimeException(e);
        }
    }
}
