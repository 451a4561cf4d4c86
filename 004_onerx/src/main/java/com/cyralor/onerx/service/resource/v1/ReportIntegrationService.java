/*
 * Receives status callbacks from the report builder and applies them to a stored report request
 * through ReportRequestComponent. Each PUT is checked in a fixed order: the integration key header
 * first, then the body's status string, then its conversion to ReportRequestStatus, and only then
 * the state change for that status. Only IN_PROGRESS, COMPLETED and FAILED are accepted, and the
 * request details are returned as JSON.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.reporting.ReportStatusUpdate;
import com.cyralor.onerx.service.component.report.ReportRequestComponent;
import com.cyralor.onerx.service.constant.ReportRequestStatus;
import com.cyralor.onerx.service.util.IntegrationAuthUtil;

import io.swagger.annotations.Api;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import springfox.documentation.annotations.ApiIgnore;

/**
 * The callback endpoint the report builder calls to move a request through its lifecycle. Authenticated with the shared
 * key rather than a user token - see {@link IntegrationAuthUtil}.
 */
@Path("/v1/integration/reports")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@ApiIgnore
@Api(hidden = true, value = "Report Integration Service", produces = MediaType.APPLICATION_JSON)
public class ReportIntegrationService {

    private static final Logger log = LogManager.getLogger(ReportIntegrationService.class);

    /**
     * Package-private, so other classes in this package can use the same header name.
     */
    static final String AUTH_HEADER_NAME = "x-1rx-integration-api-key";

    @Autowired
    private IntegrationAuthUtil integrationAuthUtil;

    @Resource(name = "reportRequestComponent")
    private ReportRequestComponent reportRequestComponent;

    /**
     * Read from onerx.report.callback.api.key.hmac and passed to verify together with the header
     * value. The trailing colon supplies a default, so a missing property does not stop injection.
     */
    @Value("${onerx.report.callback.api.key.hmac:}")
    private String callbackKeyHmac;

    @PUT
    @Path("/requests/{id}/status")
    public Response updateStatus(@HeaderParam(AUTH_HEADER_NAME) final String apiKey, @PathParam("id") final String id,
            final ReportStatusUpdate update)
            throws ForbiddenAccessException, UserInputException, ResourceNotFoundException {
        // Runs before the body is looked at, so a call that fails verification never reaches
        // validation or any state change.
        integrationAuthUtil.verify(apiKey, callbackKeyHmac);
        // This null and blank check must come before valueOf, which throws NullPointerException on
        // null rather than the IllegalArgumentException caught below.
        if (update == null || StringUtils.isBlank(update.getStatus())) {
            throw new UserInputException("status is required");
        }
        ReportRequestStatus status;
        try {
            // valueOf needs the exact constant name, so "completed" or " COMPLETED" is rejected as
            // unknown.
            status = ReportRequestStatus.valueOf(update.getStatus());
        } catch (IllegalArgumentException e) {
            throw new UserInputException("Unknown status " + update.getStatus());
        }

        switch (status) {
        case IN_PROGRESS:
            reportRequestComponent.markInProgress(id);
            break;
        case COMPLETED:
            // A completion must carry the stored file's key. Bucket, file name, row count and size
            // are passed on without checks here.
            if (StringUtils.isBlank(update.getKey())) {
                throw new UserInputException("COMPLETED needs the file key");
            }
            reportRequestComponent.completeFromCallback(id, update.getBucket(), update.getKey(), update.getFileName(),
                    update.getRowCount(), update.getFileSizeBytes());
            break;
        case FAILED:
            // The error text is forwarded exactly as sent, even if it is null.
            reportRequestComponent.failFromCallback(id, update.getError());
            break;
        default:
            // Any other status is not the builder's to set.
            throw new UserInputException("A builder cannot set status " + status);
        }
        // Logged only after the component call returns, so a rejected or failing update leaves no
        // entry.
        log.info("Report {} status {} received from the builder", id, status);
        // The details are read after the change, so the response shows the request as the
        // component holds it once this update has been applied.
        return Response.ok(reportRequestComponent.details(id)).build();
    }

}
