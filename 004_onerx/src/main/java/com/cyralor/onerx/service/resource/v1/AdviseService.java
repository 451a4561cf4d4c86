/*
 * Serves advise endpoints under /v1/advises as a Spring-managed JAX-RS resource that reads and
 * writes JSON. Both handlers are thin. Each turns request input into arguments for the injected
 * PrescriptionConfigComponent, wraps what it returns in a response model and answers with HTTP
 * 200. Any UserInputException or SystemException the component raises is not caught here and
 * leaves the method as is.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.autosuggest.AutoSuggestResponse;
import com.cyralor.onerx.model.prescription.advise.AdviseDetails;
import com.cyralor.onerx.model.prescription.advise.AdviseResponse;
import com.cyralor.onerx.model.prescription.advise.NewAdvise;
import com.cyralor.onerx.model.prescription.diagnosis.DiagnosisResponse;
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

@Path("/v1/advises")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Advise Service", produces = MediaType.APPLICATION_JSON)
public class AdviseService {

    /**
     * Looked up by bean name, so this name must match the one the component is registered under.
     * Both handlers delegate all their work to it.
     */
    @Resource(name = "prescriptionConfigComponent")
    private PrescriptionConfigComponent prescriptionConfigComponent;

    /**
     * Paged search over advises by free text. A missing length defaults to 10 and a missing offset
     * to 0, so a bare GET /v1/advises/auto-suggest?search=x asks for the first ten matches. The
     * search parameter has no default and may arrive as null; it is passed on unchanged.
     */
    @GET
    @Path("/auto-suggest")
    @ApiOperation(value = "Advise autosuggest", response = AutoSuggestResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = HttpServletResponse.SC_OK, message = "Search successfully.",
                    response = AutoSuggestResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_BAD_REQUEST, message = "Invalid payload.",
                    response = AutoSuggestResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_FORBIDDEN, message = "AccessForbidden",
                    response = AutoSuggestResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message = "Internal server error.",
                    response = AutoSuggestResponse.class)
    })
    public Response autosuggest(@QueryParam("search") final String searchText,
                                @QueryParam("length") @DefaultValue("10") final int count,
                                @QueryParam("offset") @DefaultValue("0") final int offset)
            throws UserInputException, SystemException {
        // Results are always sorted ascending on the advise column, so the caller chooses the
        // window but not the order. Offset comes before count here: length=5&offset=20 builds
        // PageFilter(20, 5, ...).
        PageFilter pageFilter = new PageFilter(offset, count, SortFieldEnum.ADVISE.column(), SortOrderEnum.ASC.order());
        List<AutoSuggest> autoSuggestList = prescriptionConfigComponent.adviseAutoSuggest(searchText, pageFilter);
        // The second constructor argument is passed as null on this success path.
        AutoSuggestResponse response = new AutoSuggestResponse(autoSuggestList, null);
        return Response.ok(response).build();
    }

    /**
     * Creates an advise from the JSON body and returns the details the component produces for it.
     */
    @POST
    @ApiOperation(value = "Create Advise", response = DiagnosisResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = HttpServletResponse.SC_OK, message = "Advise created successfully.",
                    response = DiagnosisResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_BAD_REQUEST, message = "Invalid payload.",
                    response = DiagnosisResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_FORBIDDEN, message = "AccessForbidden",
                    response = DiagnosisResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message = "Internal server error.",
                    response = DiagnosisResponse.class)
    })
    public Response create(final NewAdvise advise) throws UserInputException, SystemException {
        AdviseDetails adviseDetails = prescriptionConfigComponent.createAdvise(advise);
        // As in autosuggest, the second argument is null when the call succeeds.
        AdviseResponse response = new AdviseResponse(adviseDetails, null);
        return Response.ok(response).build();
    }
}
