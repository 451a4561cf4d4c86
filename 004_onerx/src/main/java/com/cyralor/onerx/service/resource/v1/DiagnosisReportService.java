/*
 * Files diagnosis reports and lists the reports for a prescription. Both endpoints pass straight
 * through to an injected report component and return its result as the 200 body. The write uses
 * only the reports list from its wrapper; the read takes the prescription id from the path. No
 * vendor or input checks are made in this class, so the 400 and 403 outcomes depend on the
 * component.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.diagnosis.CreateDiagnosisReportsRequest;
import com.cyralor.onerx.model.diagnosis.DiagnosisReportDetails;
import com.cyralor.onerx.service.component.PatientDiagnosisReportComponent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Diagnosis reports filed against a consultation. The read endpoint takes a
 * prescriptionId.
 */
@Path("/v1/diagnosis-reports")
@Service
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
@Api(value = "Diagnosis Report Service", produces = MediaType.APPLICATION_JSON)
public class DiagnosisReportService {
    private static final Logger log = LogManager.getLogger(DiagnosisReportService.class);

    /**
     * Bound by the bean name patientDiagnosisReportComponent. The field name differs from that
     * bean name.
     */
    @Resource(name = "patientDiagnosisReportComponent")
    private PatientDiagnosisReportComponent diagnosisReportComponent;

    @POST
    @ApiOperation(value = "File diagnosis reports", response = DiagnosisReportDetails.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Reports saved."),
            @ApiResponse(code = 400, message = "Invalid report data."),
            @ApiResponse(code = 500, message = "Internal server error.") })
    public Response createReports(@Valid final CreateDiagnosisReportsRequest request)
            throws UserInputException, ForbiddenAccessException {
        // @Valid runs bean validation on the wrapper before this body executes. A missing body,
        // however, is a null request, which validation lets through. It then reaches the component
        // as a null list instead of failing here.
        List<DiagnosisReportDetails> saved =
                diagnosisReportComponent.saveReports(request == null ? null : request.getReports());
        return Response.ok().entity(saved).build();
    }

    @GET
    @Path("/prescription/{prescriptionId}")
    @ApiOperation(value = "Diagnosis reports for a consultation", response = List.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Reports fetched."),
            @ApiResponse(code = 403, message = "Prescription belongs to another vendor."),
            @ApiResponse(code = 500, message = "Internal server error.") })
    public Response getReportsForPrescription(@PathParam("prescriptionId") final String prescriptionId)
            throws UserInputException, ForbiddenAccessException {
        // The path id is handed on as given, without any check here.
        return Response.ok().entity(
                diagnosisReportComponent.getReportsForPrescription(prescriptionId)).build();
    }
}
