/*
 * Serves the medicine REST endpoints under /v1/medicines: name autosuggest, prescription search by
 * medicine, single-medicine lookup, drug interaction checks and autosuggest of ordered medicines.
 * Each handler turns its query, path or JSON body input into one call on the injected
 * medicineComponent and wraps what comes back in a 200 OK response. Validation, paging and data
 * access happen in that component, and any exception it throws propagates out of the handler. The
 * UserContext superclass is used here only to supply a vendor id when the ordered-medicine
 * autosuggest request omits one.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import com.cyralor.onerx.model.prescription.medicine.MedicineAutoSuggest;
import com.cyralor.onerx.model.prescription.medicine.MedicineAutoSuggestResponse;
import com.cyralor.onerx.model.prescription.medicine.MedicineResponse;
import com.cyralor.onerx.model.prescription.medicine.OrderedMedicineAutoSuggest;
import com.cyralor.onerx.model.prescription.medicine.OrderedMedicineAutoSuggestResponse;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.SearchMedicineRequest;
import com.cyralor.onerx.model.search.SearchMedicineResponse;
import com.cyralor.onerx.service.component.MedicineComponent;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.constant.SortFieldEnum;
import com.cyralor.onerx.service.constant.SortOrderEnum;
import com.cyralor.onerx.service.pojo.PageFilter;
import com.cyralor.onerx.service.pojo.dosage.DosageRecommendation;
import com.cyralor.onerx.service.pojo.dosage.DrugInteraction;
import com.cyralor.onerx.service.pojo.dosage.DrugInteractionRequest;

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
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

import software.amazon.awssdk.utils.StringUtils;

/**
 * Medicine resources
 */
@Path("/v1/medicines")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Medicine Service", produces = MediaType.APPLICATION_JSON)
public class MedicineService extends UserContext {

    private static final Logger log = LogManager.getLogger(MedicineService.class);

    /**
     * Injected by the bean name medicineComponent, so a renamed bean must be matched here; all
     * five handlers delegate to it.
     */
    @Resource(name = "medicineComponent")
    private MedicineComponent medicineComponent;

    @GET
    @Path("/auto-suggest")
    @ApiOperation(
            value = "Medicine autosuggest",
            response = MedicineAutoSuggestResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search successfully.", response = MedicineAutoSuggestResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = MedicineAutoSuggestResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = MedicineAutoSuggestResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = MedicineAutoSuggestResponse.class)
    })
    public Response autosuggest(
            @QueryParam(value = "medicineName") final String searchText,
            @QueryParam(value = "pharmacyOrderId") final String pharmacyOrderId,
            @QueryParam(value = "length") @DefaultValue(value = "10") final int count,
            @QueryParam(value = "offset") @DefaultValue(value = "0") final int offset
    ) throws UserInputException, SystemException, ForbiddenAccessException {
        // Sorting is fixed to medicine name ascending and cannot be set by the caller; only offset
        // and length come from the query. With offset=20&length=5 this builds PageFilter(20, 5,
        // name column, ascending), and with neither it uses the defaults 0 and 10.
        final PageFilter pageFilter = new PageFilter(
                offset,
                count,
                SortFieldEnum.MEDICINE_NAME.column(),
                SortOrderEnum.ASC.order()
        );
        // searchText and pharmacyOrderId are passed as received and are null when the query omits
        // them; any checks on them are left to the component.
        List<MedicineAutoSuggest> autoSuggestList = medicineComponent.medicineAutoSuggest(
                searchText, pharmacyOrderId, pageFilter);
        // The component's list is wrapped without filtering or reordering, so its order is
        // whatever the component produced from the page filter.
        MedicineAutoSuggestResponse response = new MedicineAutoSuggestResponse(autoSuggestList, null);
        return Response.ok(response).build();
    }

    @POST
    @Path("/search-prescriptions")
    @ApiOperation(
            value = "Medicine wise prescription search",
            response = DataTableResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "medicine searched successfully.", response = DataTableResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = DataTableResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = DataTableResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = DataTableResponse.class)
    })
    public Response searchMedicine(
            final SearchMedicineRequest searchMedicineRequest
    ) throws UserInputException {
        // The deserialized JSON body goes straight to the component with no checks here, and its
        // DataTableResponse is returned as the entity, so the paging fields come from there.
        DataTableResponse<List<SearchMedicineResponse>> medicine = medicineComponent.searchMedicine(searchMedicineRequest);
        return Response.ok().entity(medicine).build();

    }

    /**
     * Literal paths such as /auto-suggest and /ordered-medicine-autosuggest have more literal
     * characters than this template, so JAX-RS matches them first and they never arrive here as an
     * id.
     */
    @GET
    @Path("/{id}")
    @ApiOperation(
            value = "Get medicine details",
            response = MedicineResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Medicine fetched successfully.", response = MedicineResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = MedicineResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = MedicineResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = MedicineResponse.class)
    })
    public Response getMedicine(
            @PathParam(value = "id") final Integer id
    ) throws UserInputException, SystemException {
        // JAX-RS converts the id segment to Integer before this call; a non-numeric segment such
        // as abc fails that conversion and never reaches the component.
        DosageRecommendation medicine = medicineComponent.getMedicineById(id);
        MedicineResponse response = new MedicineResponse(medicine, null);
        return Response.ok(response).build();
    }

    @POST
    @Path("/drug-interactions")
    @ApiOperation(
            value = "Drug-drug interactions for the given medicines",
            response = GenericResponseEntity.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Interactions fetched successfully.", response = GenericResponseEntity.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = GenericResponseEntity.class)
    })
    public Response getDrugInteractions(
            final DrugInteractionRequest request
    ) {
        // A missing body is tolerated: when request is null, medicines, age and gender are all
        // passed as null instead of dereferencing it, leaving the component to decide what an
        // empty query yields.
        List<DrugInteraction> interactions = medicineComponent.getDrugInteractions(
                request == null ? null : request.getMedicines(),
                request == null ? null : request.getAge(),
                request == null ? null : request.getGender());
        // Interactions are returned in the generic wrapper rather than a medicine-specific
        // response type.
        return Response.ok(new GenericResponseEntity(interactions, null)).build();
    }

    @GET
    @Path("/ordered-medicine-autosuggest")
    @ApiOperation(
            value = "Ordered Medicine autosuggest",
            response = OrderedMedicineAutoSuggestResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search successfully.", response = OrderedMedicineAutoSuggestResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = OrderedMedicineAutoSuggestResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = OrderedMedicineAutoSuggestResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = OrderedMedicineAutoSuggestResponse.class)
    })
    public Response orderedMedicineAutosuggest(
            @QueryParam(value = "medicineName") final String searchText,
            @QueryParam(value = "vendorId") final String vendorId,
            @QueryParam(value = "length") @DefaultValue(value = "10") final int count
    ) throws UserInputException, SystemException, ForbiddenAccessException {
        String vid = vendorId;
        // A vendorId query value wins; when it is absent, empty or whitespace-only, isBlank is
        // true and the vendor id from the inherited UserContext getVendorId is used, so
        // ?vendorId=%20 also falls back.
        if (StringUtils.isBlank(vid)) {
            vid = getVendorId();
        }
        // Only the count is forwarded; no offset or sort order is built here, so callers cannot
        // page through this list.
        List<OrderedMedicineAutoSuggest> autoSuggestList = medicineComponent
                .orderedMedicineAutoSuggest(searchText, vid, count);
        OrderedMedicineAutoSuggestResponse response = new OrderedMedicineAutoSuggestResponse(autoSuggestList, null);
        return Response.ok(response).build();
    }
}
