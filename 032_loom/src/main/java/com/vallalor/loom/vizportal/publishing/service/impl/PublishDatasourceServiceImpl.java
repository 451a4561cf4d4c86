/*
 * Publishes a datasource document to the server and returns the new datasource's LUID and
 * repository URL. After the parameters are validated, the append flag picks one of two paths. The
 * append path reads the local TDS file, transforms it with the export target and publishes it. The
 * overwrite path first looks for an already published datasource by project, name and repository
 * URL. If one is found, its refreshed server document replaces the local text. The text is then
 * transformed with an extract path chosen by deployment type. Both paths end in the same gRPC
 * publish call, whose failures all surface as one publish exception.
 */
package com.vallalor.loom.vizportal.publishing.service.impl;

import com.vallalor.formats.tds.DataSourceCT;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.helper.ConfigSourceUtil;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.loom.vizportal.DatasourceMetadata;
import com.vallalor.loom.vizportal.DatasourcePublishParameters;
import com.vallalor.loom.vizportal.DatasourcePublishUtil;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.grpc.PublishingGrpcServiceClient;
import com.vallalor.loom.vizportal.publishing.helper.TdsFileHandler;
import com.vallalor.loom.vizportal.publishing.model.DatasourceInfoModel;
import com.vallalor.loom.vizportal.publishing.service.DatasourceQueryService;
import com.vallalor.loom.vizportal.publishing.service.DatasourceRefreshService;
import com.vallalor.loom.vizportal.publishing.service.PublishDatasourceService;
import com.vallalor.publishing.grpc.v1.PublishReducedDatasourceResponse;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableFlowOrchestrationCondition.class)
public class PublishDatasourceServiceImpl implements PublishDatasourceService {

    private static final Logger log = LoggerFactory.getLogger(PublishDatasourceServiceImpl.class);

    private static final String ATTR_EXPORT_DB_TARGET = "attrExportDbTarget";

    /**
     * Select-into option key holding the extract item id, used as the extract path only on Online.
     */
    private static final String SOS_EXTRACT_ITEM_ID = "sosExtractItemId";

    private final PublishingGrpcServiceClient publishingGrpcServiceClient;

    private final DatasourceQueryService datasourceQueryService;

    private final DatasourceRefreshService datasourceRefreshService;

    private final TdsFileHandler tdsFileHandler;

    /**
     * Built once per class load for DataSourceCT and shared by all instances.
     */
    private static final JAXBContext jaxbContext;

    static {
        try {
            jaxbContext = JAXBContext.newInstance(DataSourceCT.class);
        } catch (JAXBException e) {
            // A JAXBException here makes class initialization fail, so the service cannot be
            // created at all.
            throw new RuntimeException("Failed to initialize JAXB context", e);
        }
    }

    public PublishDatasourceServiceImpl(
            PublishingGrpcServiceClient publishingGrpcServiceClient,
            DatasourceQueryService datasourceQueryService,
            DatasourceRefreshService datasourceRefreshService,
            TdsFileHandler tdsFileHandler
    ) {
        this.publishingGrpcServiceClient = publishingGrpcServiceClient;
        this.datasourceQueryService = datasourceQueryService;
        this.datasourceRefreshService = datasourceRefreshService;
        this.tdsFileHandler = tdsFileHandler;
    }


    @Override
    public DatasourceMetadata publishReducedDataSource(DatasourcePublishParameters publishParameters) throws Exception {
        // Validation runs before the branch, so both the append and the overwrite path receive
        // checked parameters.
        DatasourcePublishUtil.validatePublishParams(publishParameters);
        return publishParameters.isAppend()
                ? publishDataSourceAppend(publishParameters)
                : publishDataSourceOverwrite(publishParameters);
    }

    /**
     * Append never asks the server for an existing datasource and always uses the export target,
     * whatever the deployment type.
     */
    private DatasourceMetadata publishDataSourceAppend(
            DatasourcePublishParameters param
    ) throws Exception {
        File tdsFile = tdsFileHandler.getTdsFile(param.getTdsFilePath());
        String tdsText = tdsFileHandler.transformTdsString(
                tdsFileHandler.getTdsString(tdsFile),
                param.getSelectIntoOptions().get(ATTR_EXPORT_DB_TARGET)
        );
        return publishToServer(param, tdsText);
    }

    /**
     * Overwrite may swap the local document for the server's current one before the final
     * transform.
     */
    private DatasourceMetadata publishDataSourceOverwrite(
            DatasourcePublishParameters param
    ) throws Exception {
        File tdsFile = tdsFileHandler.getTdsFile(param.getTdsFilePath());
        String tdsText = tdsFileHandler.getTdsString(tdsFile);

        // Passed with the project name, project LUID and datasource name to locate the published
        // datasource.
        String repositoryUrl = param.getSelectIntoOptions().get("repositoryUrl");
        // Check if published data source exists
        DatasourceInfoModel publishedDatasource = datasourceQueryService.fetchPublishedDatasource(
                param.getProjectName(),
                param.getProjectLuid(),
                param.getDatasourceName(),
                repositoryUrl,
                param.getFlowEditSession()
        );

        // handle refresh if needed
        if (publishedDatasource != null) {
            log.info("Published datasource found. Refreshing existing datasource.");
            // The local TDS text is discarded here; from now on the refreshed server document is
            // what gets transformed and published.
            tdsText = datasourceRefreshService.refreshDatasourceIfNeeded(param, publishedDatasource, tdsText);
        }

        // Both branches below assign extractPath, so the empty string is never used.
        String extractPath = "";
        if (ConfigSourceUtil.isOnline()) {
            // On Online, the extract path is the extract item id from selectIntoOptions.
            extractPath = param.getSelectIntoOptions().get(SOS_EXTRACT_ITEM_ID);
        } else {
            extractPath = param.getSelectIntoOptions().get(ATTR_EXPORT_DB_TARGET);
        }
        // Runs after any refresh, so a refreshed server document also passes through the same
        // transform as a local one.
        tdsText = tdsFileHandler.transformTdsString(tdsText, extractPath);
        return publishToServer(param, tdsText);
    }

    private DatasourceMetadata publishToServer(
            DatasourcePublishParameters param,
            String tdsText
    ) throws Exception {
        try {
            PublishReducedDatasourceResponse publishedDatasource = publishingGrpcServiceClient.publishDatasource(param, tdsText, param.getFlowEditSession());
            // The name reported back is the published datasource's repository URL, not a display
            // name.
            String datasourceName = publishedDatasource.getDatasource().getRepositoryUrl();
            log.info("MinervaAsAService: Datasource publishing completed: datasourceName {} & datasourceLuid {}",
                    datasourceName, publishedDatasource.getDatasourceLuid());
            return new DatasourceMetadata(publishedDatasource.getDatasourceLuid(), datasourceName);
        } catch (Exception e) {
            log.error("Failed to publish datasource to server", e);
            throw new VizportalPublishDatasourceException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-995643048),
                            TableauErrorSource.System,
                            TableauStatusCode.INTERNAL),
                    new I18nString(
                            "loomTableauServerResourceBundle",
                            "failedToPublishDatasource")
            );
        }
    }

}
