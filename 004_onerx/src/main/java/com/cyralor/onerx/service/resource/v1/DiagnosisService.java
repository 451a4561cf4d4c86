/*
 * Serves diagnosis lookups under /v1/diagnosis: a paged autosuggest over diagnosis names, and a
 * create call. Both go through the injected prescription config component. Each endpoint wraps the
 * component's result in its own response type, passing null as the second constructor argument,
 * and replies 200. No input checks are made here, so UserInputException and SystemException come
 * through from the component calls. The class keeps no state of its own beyond the shared
 * component reference.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.autosuggest.AutoSuggestResponse;
import com.cyralor.onerx.model.prescription.diagnosis.DiagnosisDetails;
import com.cyralor.onerx.model.prescription.diagnosis.DiagnosisResponse;
import com.cyralor.onerx.model.prescription.diagnosis.NewDiagnosis;
import com.cyralor.onerx.service.component.PrescriptionConfigComponent;
import com.cyralor.onerx.service.constant.SortFieldEnum;
import com.cyralor.onerx.service.constant.SortOrderEnum;
import com.cyralor.onerx.service.pojo.PageFilter;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.stereotype.Service;

@Path("/v1/diagnosis")
@Service
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
@Api(value = "Diagnosis Service", produces = MediaType.APPLICATION_JSON)
public class DiagnosisService {

    /**
     * Injected by bean name. Both endpoints use this single instance.
     */
    @Resource(name = "prescriptionConfigComponent")
    private PrescriptionConfigComponent prescriptionConfigComponent;

    @GET
    @Path("/auto-suggest")
    @ApiOperation(value = "Diagnosis autosuggest", response = AutoSuggestResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Search successfully.", response = AutoSuggestResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = AutoSuggestResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = AutoSuggestResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = AutoSuggestResponse.class) })
    public Response autosuggest(@QueryParam("search") final String searchText,
                                @QueryParam("length") @DefaultValue("10") final int count,
                                @QueryParam("offset") @DefaultValue("0") final int offset)
            throws UserInputException, SystemException {
        // The query parameter named length supplies count, the page size, defaulting to 10; offset
        // defaults to 0. Sorting is fixed to diagnosis name ascending, and the caller cannot
        // change it. For example, length=5&offset=10 builds a filter with offset 10 and count 5.
        PageFilter pageFilter = new PageFilter(offset, count, SortFieldEnum.DIAGNOSIS_NAME.column(), SortOrderEnum.ASC.order());
        // The search text is null when the query parameter is absent, and it is handed on
        // unchanged either way.
        List<AutoSuggest> autoSuggestList = prescriptionConfigComponent.diagnosisAutoSuggest(searchText, pageFilter);
        AutoSuggestResponse response = new AutoSuggestResponse(autoSuggestList, null);

        return Response.ok(response).build();
    }

    @POST
    @ApiOperation(value = "Create Diagnosis", response = DiagnosisResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Diagnosis created successfully.", response = DiagnosisResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = DiagnosisResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = DiagnosisResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = DiagnosisResponse.class) })
    public Response create(final NewDiagnosis diagnosis) throws UserInputException, SystemException {
        // The body binds straight to NewDiagnosis without @Valid, so any field checking belongs to
        // the component. An empty body reaches it as null.
        DiagnosisDetails diagnosisDetails = prescriptionConfigComponent.createDiagnosis(diagnosis);
        DiagnosisResponse response = new DiagnosisResponse(diagnosisDetails,null);

        return Response.ok(response).build();
    }
}
