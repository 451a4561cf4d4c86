/*
 * Provides symptom autosuggest and creation endpoints backed by the prescription configuration
 * component. The autosuggest handler turns query parameters into a page filter fixed to ascending
 * symptom-name order and returns the matching suggestions. The create handler passes the posted
 * symptom through and returns the created details. Neither handler validates input itself; checks
 * and failures come from the component, whose UserInputException and SystemException propagate
 * out.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.autosuggest.AutoSuggestResponse;
import com.cyralor.onerx.model.prescription.symptom.NewSymptom;
import com.cyralor.onerx.model.prescription.symptom.SymptomDetails;
import com.cyralor.onerx.model.prescription.symptom.SymptomResponse;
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
import javax.servlet.http.HttpServletResponse;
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

@Path("/v1/symptoms")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Symptoms Service", produces = MediaType.APPLICATION_JSON)
public class SymptomsService {

    /**
     * Shared by both handlers; all search, paging and persistence logic sits behind this
     * component.
     */
    @Resource(name = "prescriptionConfigComponent")
    private PrescriptionConfigComponent prescriptionConfigComponent;

    /**
     * SYMPTOMS AUTOSUGGEST, sorted by symptom name ascending
     */
    @GET
    @Path("/auto-suggest")
    @ApiOperation(value = "Symptoms autosuggest", response = AutoSuggestResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = HttpServletResponse.SC_OK, message = "Search successfully.", response = AutoSuggestResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_BAD_REQUEST, message = "Invalid payload.", response = AutoSuggestResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_FORBIDDEN, message = "AccessForbidden", response = AutoSuggestResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message = "Internal server error.", response = AutoSuggestResponse.class)
    })
    public Response autosuggest(@QueryParam("search") final String searchText,
                                @QueryParam("length") @DefaultValue("10") final int count,
                                @QueryParam("offset") @DefaultValue("0") final int offset)
            throws UserInputException, SystemException {

        // PageFilter takes offset before count, the reverse of the parameter order above. Without
        // length or offset it gets offset 0 and count 10, and ?search=fev&length=5&offset=20 asks
        // for five results starting at offset 20, sorted by name ascending.
        PageFilter pageFilter = new PageFilter(offset, count, SortFieldEnum.SYMPTOM_NAME.column(), SortOrderEnum.ASC.order());
        // searchText is passed as received, so a missing search parameter arrives as null and the
        // component decides how to handle it.
        List<AutoSuggest> autoSuggestList = prescriptionConfigComponent.symptomAutoSuggest(searchText, pageFilter);
        AutoSuggestResponse response = new AutoSuggestResponse(autoSuggestList, null);
        return Response.ok(response).build();
    }

    /**
     * CREATE SYMPTOM
     */
    @POST
    @ApiOperation(value = "Create Symptoms", response = SymptomResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = HttpServletResponse.SC_OK, message = "Symptoms created successfully.", response = SymptomResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_BAD_REQUEST, message = "Invalid payload.", response = SymptomResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_FORBIDDEN, message = "AccessForbidden", response = SymptomResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message = "Internal server error.", response = SymptomResponse.class)
    })
    public Response create(final NewSymptom symptom) throws UserInputException, SystemException {
        // The request body is forwarded without a null check, so the component's handling of a
        // missing body decides the outcome.
        SymptomDetails symptomDetails = prescriptionConfigComponent.createSymptom(symptom);
        SymptomResponse response = new SymptomResponse(symptomDetails, null);
        // Wraps the created details with null as the second argument and answers 200.
        return Response.ok(response).build();
    }
}
