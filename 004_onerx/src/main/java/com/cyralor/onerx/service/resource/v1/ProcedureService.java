/*
 * Exposes procedure (test) lookup and creation as JSON REST endpoints under /v1/tests, as a thin
 * layer over PrescriptionConfigComponent. The auto-suggest GET turns query parameters into a
 * paging filter that always sorts by test name ascending, then wraps the suggestions it gets back.
 * The POST passes the request body straight to the component and wraps the created procedure
 * details. Neither method checks input itself, so any rejection comes from the component as one of
 * the declared exceptions.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.autosuggest.AutoSuggestResponse;
import com.cyralor.onerx.model.prescription.procedure.NewProcedure;
import com.cyralor.onerx.model.prescription.procedure.ProcedureDetails;
import com.cyralor.onerx.model.prescription.procedure.ProcedureResponse;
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

@Path("/v1/tests")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Procedure/test Service", produces = MediaType.APPLICATION_JSON)
public class ProcedureService {

    /**
     * Injected by bean name, so the bean must be registered as prescriptionConfigComponent; both
     * endpoints hand all their work to it.
     */
    @Resource(name = "prescriptionConfigComponent")
    private PrescriptionConfigComponent prescriptionConfigComponent;

    /**
     * A missing length or offset falls back to 10 or 0. A missing search or pharmacyOrderId
     * arrives as null and is passed on unchanged.
     */
    @GET
    @Path("/auto-suggest")
    @ApiOperation(value = "Procedure Autosuggest", response = AutoSuggestResponse.class)
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Search successfully.", response = AutoSuggestResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = AutoSuggestResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = AutoSuggestResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = AutoSuggestResponse.class) })

    public Response autosuggest(@QueryParam(value = "search") final String searchText,
            @QueryParam(value = "length") @DefaultValue("10") final int count,
            @QueryParam(value = "pharmacyOrderId") final String pharmacyOrderId,
            @QueryParam(value = "offset") @DefaultValue("0") final int offset)
                    throws UserInputException, SystemException, ForbiddenAccessException {
        // PageFilter takes offset before count, the reverse of the query parameter order:
        // offset=20&length=5 gives PageFilter(20, 5, ...). The sort is always test name ascending,
        // whatever the caller sends.
        PageFilter pageFilter = new PageFilter(offset, count, SortFieldEnum.TEST_NAME.column(), SortOrderEnum.ASC.order());
        List<AutoSuggest> autoSuggestList = prescriptionConfigComponent.procedureAutoSuggest(searchText, pageFilter,
                pharmacyOrderId);
        // The second response field is left null on success.
        AutoSuggestResponse response = new AutoSuggestResponse(autoSuggestList, null);
        return Response.ok(response).build();
    }

    @POST
    @ApiOperation(value = "Create Procedures", response = ProcedureResponse.class)
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Procedures created successfully.", response = ProcedureResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = ProcedureResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = ProcedureResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ProcedureResponse.class) })
    public Response create(final NewProcedure procedure) throws UserInputException, SystemException {
        // The body is forwarded as received. A failure leaves the method as UserInputException or
        // SystemException, so the 200 below is reached only when creation returns normally.
        ProcedureDetails pd = prescriptionConfigComponent.createProcedure(procedure);
        ProcedureResponse response = new ProcedureResponse(pd, null);
        return Response.ok(response).build();
    }

}
