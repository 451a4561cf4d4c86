/*
 * Exposes analytics reports as POST endpoints under /v1/analytics. Most return a data-table
 * payload as JSON, and one returns an Excel download. Each endpoint first passes its filter to
 * validateFilter, which rewrites the filter in place. It settles the vendor scope against the
 * logged-in vendor from UserContext, sets the async flag from cached vendor details, maps chemist
 * vendors to a shared vendor plus a pharmacy id, fills in a default date range and limits the
 * window for non-ROOT callers. The order endpoints also require a non-blank vendor id after that
 * step. The endpoint then passes the rewritten filter to AnalyticsComponent and wraps the result
 * in a 200 response.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.analytics.DoctorAnalyticsResponse;
import com.cyralor.onerx.model.analytics.DoctorSLAResponseEntity;
import com.cyralor.onerx.model.analytics.OrderCallAnalyticsResponse;
import com.cyralor.onerx.model.analytics.OrderCancellationAnalyticsResponse;
import com.cyralor.onerx.model.analytics.OrderSkuRejectedAnalyticsResponse;
import com.cyralor.onerx.model.prescription.AnalyticsFilter;
import com.cyralor.onerx.model.prescription.DoctorAnalyticsFilter;
import com.cyralor.onerx.model.prescription.OrderAnalyticsFilter;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.chemist.component.ChemistComponent;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.component.AnalyticsComponent;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Path("/v1/analytics")
@Service
@Produces({"application/json"})
@Consumes({"application/json"})
@Api(value = "Analytics Service", produces = "application/json")
public class AnalyticsService extends UserContext{

    // Used only in validateFilter, to log a failed vendor cache lookup before processing goes on
    // without the vendor settings.
    private static final Logger log = LogManager.getLogger(AnalyticsService.class);

    // The longest creation-date window, in days, that a non-ROOT caller may request; it is unboxed
    // when validateFilter compares it with the computed day difference.
    @Value("${order.analytics.loading.max.days}")
    private Integer analyticsMaxDays;

    // Every endpoint hands its validated filter to this component, which builds the report data or
    // the workbook.
    @Resource(name = "analyticsComponent")
    private AnalyticsComponent analyticsComponent;

    // Used only to resolve a vendor whose id starts with "chemist-" to its chemist record, whose
    // id becomes the filter's pharmacy id.
    @Resource(name = "chemistComponent")
    private ChemistComponent chemistComponent;

    // Supplies vendor details by id; a miss surfaces as ResourceNotFoundException or
    // ForbiddenAccessException, which validateFilter catches.
    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    // Returns the doctor queue SLA rows for the normalized filter as a data-table response.
    @POST
    @Path("/doctor-queue")
    @ApiOperation(value = "Fetch Doctor Queue SLA details",
            notes = "Fetch Doctor Queue SLA details.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getDoctorQueueSLA(final OrderAnalyticsFilter filter) throws UserInputException {
        validateFilter(filter);
        // This check must come after validateFilter, which fills the vendor id from the session
        // for non-ROOT callers. The id can still be blank when a ROOT caller sent none or the
        // session vendor is blank, so ROOT must pick a vendor for this report. The same check
        // guards every order report below.
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        DataTableResponse<List<DoctorSLAResponseEntity>> response = analyticsComponent.getDoctorQueueSLA(filter);
        return Response.ok(response).build();
    }


    // Returns cancellation counts from getOrderCancellationReport; validation and the vendor check
    // run in the same order as the SLA endpoint.
    @POST
    @Path("/order-cancellation")
    @ApiOperation(value = "Fetch Order cancellation counts",
            notes = "Fetch Order cancellation counts.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getOrderCancellationCounts(final OrderAnalyticsFilter filter) throws UserInputException {
        validateFilter(filter);
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        DataTableResponse<List<OrderCancellationAnalyticsResponse>> data = analyticsComponent.getOrderCancellationReport(filter);
        return Response.ok(data).build();
    }


    // Unlike the other endpoints, this returns a bare list of reason strings rather than a
    // data-table wrapper. Sending the same filter as the reason-wise counts endpoint keeps the
    // column set consistent with those rows.
    @POST
    @Path("/order-cancellation-reasons")
    @ApiOperation(value = "Fetch distinct cancellation reasons",
            notes = "Fetch the distinct hold_or_rejection_reason values stamped on Canceled orders "
                    + "for the supplied filters. Used to build the columns of the reason-wise "
                    + "cancellation table.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getCancellationReasons(final OrderAnalyticsFilter filter)
            throws UserInputException {
        validateFilter(filter);
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        // The component receives the filter after any chemist remapping, so a chemist caller sees
        // reasons scoped to its pharmacy under the shared vendor.
        List<String> reasons = analyticsComponent.getCancellationReasons(filter);
        return Response.ok(reasons).build();
    }


    // Returns the reason-wise cancellation breakdown; it uses the same response element type as
    // the plain cancellation counts.
    @POST
    @Path("/order-cancellation-reason-analytics")
    @ApiOperation(value = "Fetch reason-wise order cancellation counts",
            notes = "Duration-wise breakdown of Canceled orders pivoted by their dynamic "
                    + "hold_or_rejection_reason.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getOrderCancellationReasonCounts(final OrderAnalyticsFilter filter)
            throws UserInputException {
        validateFilter(filter);
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        DataTableResponse<List<OrderCancellationAnalyticsResponse>> data =
                analyticsComponent.getOrderCancellationReasonReport(filter);
        return Response.ok(data).build();
    }


    // Returns order timeline counts; the component reuses the cancellation response type for these
    // rows.
    @POST
    @Path("/order-timeline/count")
    @ApiOperation(value = "Fetch Order SLA Timeline count Details",
            notes = "Fetch Order SLA Timeline count Details.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getOrderTimelineCounts(final OrderAnalyticsFilter filter) throws UserInputException {
        validateFilter(filter);
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        DataTableResponse<List<OrderCancellationAnalyticsResponse>> data = analyticsComponent.getOrderTimelineCounts(filter);
        return Response.ok(data).build();
    }


    // Returns the order speed matrix, again typed with the cancellation response rows.
    @POST
    @Path("/order-speed-matrix")
    @ApiOperation(value = "Fetch Order Speed Matrix Details",
            notes = "Fetch Order Speed Matrix Details.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getOrderSpeedMatrixCounts(final OrderAnalyticsFilter filter) throws UserInputException {
        validateFilter(filter);
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        DataTableResponse<List<OrderCancellationAnalyticsResponse>> data = analyticsComponent.getOrderSpeedMatrixCounts(filter);
        return Response.ok(data).build();
    }


    // Returns call analytics rows built by prepareOrderCallAnalyticsResponse from the normalized
    // filter.
    @POST
    @Path("/order-call-analytics")
    @ApiOperation(value = "Fetch Order Call Analytics",
            notes = "Fetch Order Call Analytics.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getOrderCallAnalytics(final OrderAnalyticsFilter filter) throws UserInputException {
        validateFilter(filter);
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        DataTableResponse<List<OrderCallAnalyticsResponse>> data = analyticsComponent.prepareOrderCallAnalyticsResponse(filter);
        return Response.ok(data).build();
    }


    // Returns order rejection counts; it needs a resolved vendor like the other order reports.
    @POST
    @Path("/order-rejection-reasons/count")
    @ApiOperation(value = "Fetch Order Rejection count Details",
            notes = "Fetch Order Rejection count Details.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getOrderRejectionDetails(final OrderAnalyticsFilter filter) throws UserInputException {
        validateFilter(filter);
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        DataTableResponse<List<OrderCancellationAnalyticsResponse>> data = analyticsComponent.getOrderRejectionDetails(filter);
        return Response.ok(data).build();
    }


    // Returns language rejection counts for the normalized filter and vendor.
    @POST
    @Path("/language-rejection-reasons/count")
    @ApiOperation(value = "Fetch Language Rejection count Details",
            notes = "Fetch Language Rejection count Details.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getLanguageRejectionDetails(final OrderAnalyticsFilter filter) throws UserInputException {
        validateFilter(filter);
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        DataTableResponse<List<OrderCancellationAnalyticsResponse>> data = analyticsComponent.getLanguageRejectionDetails(filter);
        return Response.ok(data).build();
    }


    // Returns patient rejection counts for the normalized filter and vendor.
    @POST
    @Path("/patient-rejection-reasons/count")
    @ApiOperation(value = "Fetch Patient Rejection count Details",
            notes = "Fetch Patient Rejection count Details.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getPatientRejectionDetails(final OrderAnalyticsFilter filter) throws UserInputException {
        validateFilter(filter);
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        DataTableResponse<List<OrderCancellationAnalyticsResponse>> data = analyticsComponent.getPatientRejectionDetails(filter);
        return Response.ok(data).build();
    }


    // Returns SKU-level rejection rows, typed separately from the order-level rejection counts.
    @POST
    @Path("/sku-rejection-reasons")
    @ApiOperation(value = "Fetch Order SKU Rejection Details",
            notes = "Fetch Order SKU Rejection Details.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getSKURejectionReport(final OrderAnalyticsFilter filter) throws UserInputException {
        validateFilter(filter);
        if(StringUtils.isBlank(filter.getVendorId())) {
            throw new UserInputException("No vendor Selected");
        }
        DataTableResponse<List<OrderSkuRejectedAnalyticsResponse>> data = analyticsComponent.getSKURejectionReport(filter);
        return Response.ok(data).build();
    }


    // The method-level Produces overrides the class's JSON default, so this endpoint answers with
    // a spreadsheet body. It skips the non-blank vendor check, so a ROOT caller may export without
    // naming a vendor.
    @POST
    @Path("/available-doctors-analytics")
    @Consumes({"application/json"})
    @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    @ApiOperation(value = "Fetch Doctor Availability Analytics",
            notes = "Fetch Doctor Availability Analytics.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getAvailableDoctorDetails(final DoctorAnalyticsFilter filter) throws IOException, UserInputException, SystemException {
        validateFilter(filter);
        // The export flag is set after validation, so the component receives both the normalized
        // filter and the request to build a workbook.
        filter.setIsExport(true);
        Workbook workbook = analyticsComponent.exportAsExcel(filter);
        // The whole workbook is serialized into memory and sent as one byte array. The
        // Content-Disposition header makes clients save it as an attachment with the fixed file
        // name.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        byte[] excelData = out.toByteArray();
        return Response.ok(excelData)
                .header("Content-Disposition", "attachment; filename=\"doctor_logging_report.xlsx\"")
                .build();
    }


    // Returns the currently available doctors as JSON. As with the export, no vendor is required,
    // and a ROOT caller keeps any vendorIds list it sent.
    @POST
    @Path("/available-doctors")
    @ApiOperation(value = "Fetch Current Available Doctors",
            notes = "Fetch Current Available Doctors.",
            response = Response.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Successful fetched"),
            @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
            @ApiResponse(code = 500, message = "Internal server error")})
    public Response getCurrentlyAvailableDoctorDetails(final DoctorAnalyticsFilter filter) throws UserInputException {
        validateFilter(filter);
        DataTableResponse<List<DoctorAnalyticsResponse>> data = analyticsComponent.getCurrentlyAvailableDoctorDetails(filter);
        return Response.ok(data).build();
    }


    // Rewrites the filter in place, and callers depend on the order of steps. Vendor scope is
    // settled first, so the cache lookup and the chemist remapping use the final id. Date defaults
    // come next, and the window check last, so it always sees both bounds.
    private void validateFilter(final AnalyticsFilter filter) throws UserInputException {
        // The logged-in vendor comes from the inherited UserContext; the literal "ROOT" marks a
        // caller allowed to query any vendor.
        String loggedInVendor = getVendorId();
        String requestVendor = filter.getVendorId();
        boolean isRoot = "ROOT".equals(loggedInVendor);

        // A non-ROOT caller may name only its own vendor. For example, a session vendor "v1" with
        // request "v2" throws, while "v1" or a blank request passes.
        if (!isRoot && StringUtils.isNotBlank(requestVendor)
                && !StringUtils.equals(requestVendor, loggedInVendor)) {
            throw new UserInputException("Vendor mismatch");
        }

        // For ROOT the requested id is written back unchanged, even if blank. Non-ROOT callers
        // fall back to their session vendor, and their vendorIds list is cleared so they cannot
        // widen the scope through it.
        if (isRoot) {
            filter.setVendorId(requestVendor);
        } else {
            filter.setVendorId(StringUtils.defaultIfBlank(requestVendor, loggedInVendor));
            filter.setVendorIds(null);
        }
        // With a blank vendor id the lookup is skipped, so isAsync and the pharmacy id stay as the
        // request sent them.
        if (StringUtils.isNotBlank(filter.getVendorId())) {
            try {
                VendorDetails vendor = onerxCacheManager.getVendor(filter.getVendorId());
                // The async doctor-assignment setting is copied from the cached vendor onto the
                // filter for the component to read.
                filter.setIsAsync(vendor.isUseAsyncDoctorAssignemnt());
                // Chemist vendors are queried under the shared "onerx-ffc" vendor, scoped to their pharmacy
                if(vendor.getId().startsWith("chemist-")) {
                    // If no chemist record exists, the filter keeps the original chemist vendor id
                    // and no pharmacy id is set.
                    Optional<ChemistEntity> chemists = chemistComponent.findByVendorId(filter.getVendorId());
                    if(chemists.isPresent()){
                        filter.setVendorId("onerx-ffc");
                        filter.setPharmacyId(chemists.get().getId());
                    }
                }
            }catch(ResourceNotFoundException | ForbiddenAccessException e) {
                // A lookup failure is logged and swallowed, so the request goes on without the
                // async flag or the chemist remapping instead of failing.
                log.error("No Cache found for Vendor: {}, while setting sync settings",filter.getVendorId(), e);
            }
        }
        // A missing end bound defaults to the current time in the same "dd-MMM-yyyy, HH:mm"
        // pattern that the window check parses.
        if (StringUtils.isBlank(filter.getCreationDateBefore())) {
            filter.setCreationDateBefore(DateTimeUtility.formattedStringFromDate(new Date(), "dd-MMM-yyyy, HH:mm"));
        }
        // A missing start bound defaults to one day before now. With both bounds blank, the window
        // is about one day wide, within any maximum of at least one day.
        if (StringUtils.isBlank(filter.getCreationDateAfter())) {
            filter.setCreationDateAfter(
                    DateTimeUtility.formattedStringFromDate(DateTimeUtility.addDaysToDate(new Date(), -1), "dd-MMM-yyyy, HH:mm"));
        }
        // For types "M" and "H" the end bound is overwritten with the start bound. The day
        // difference is then zero and always passes the window check below.
        if ("M".equals(filter.getType()) || "H".equals(filter.getType())) {
            filter.setCreationDateBefore(filter.getCreationDateAfter());
        }

        // Time window validation — non-ROOT vendors only
        if (!isRoot && DateTimeUtility.getTimeDifferenceInDays(
                filter.getCreationDateAfter(),
                filter.getCreationDateBefore(),
                "dd-MMM-yyyy, HH:mm") > analyticsMaxDays) {
            // The difference is measured from start to end in days, in the same pattern, and only
            // non-ROOT callers are limited. For example, with a maximum of 30, a 45-day range
            // throws this exception and a 30-day range passes.
            throw new UserInputException("You can view data for up to " + analyticsMaxDays +
                    " days at a time. For access to a longer range, please contact the administrator.");
        }
    }
}
