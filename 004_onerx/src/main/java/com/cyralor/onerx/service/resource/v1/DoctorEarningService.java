/*
 * Serves the back-office earning screens as JSON REST endpoints, each handler a thin pass-through.
 * Where a body is needed, a missing one is rejected with a UserInputException. The inputs then go
 * unchanged to one of six injected components, and whatever comes back is wrapped in a 200
 * response. Search, breakdown and export share one request type and go through the required
 * helper, while the other writes check for null inline and the reads take only query or path
 * parameters. The class keeps no state beyond the injected components and one constant, and no
 * handler depends on another having run first.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.NumberResponse;
import com.cyralor.onerx.model.earning.DoctorEarningBreakdown;
import com.cyralor.onerx.model.earning.DoctorEarningSearchRequest;
import com.cyralor.onerx.model.earning.DoctorEarningSearchResponse;
import com.cyralor.onerx.model.earning.MarkPaidRequest;
import com.cyralor.onerx.model.earning.PayoutRateSaveRequest;
import com.cyralor.onerx.model.earning.RecountRequest;
import com.cyralor.onerx.service.component.earning.DoctorEarningComponent;
import com.cyralor.onerx.service.component.earning.DoctorEarningExportComponent;
import com.cyralor.onerx.service.component.earning.DoctorEarningPayoutComponent;
import com.cyralor.onerx.service.component.earning.EarningRecountComponent;
import com.cyralor.onerx.service.component.earning.EarningRollupHistoryComponent;
import com.cyralor.onerx.service.component.earning.PayoutRateComponent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.stereotype.Service;

/**
 * The doctors' earning for the back office (the page /app/doctors/prescription-approval-count):
 * month search and breakdown, the Excel export, marking a vendor's month paid, recounts and the
 * nightly rollup's history, and the vendors' payout rate cards. A doctor's own view is
 * {@link DoctorEarningSelfService}.
 */
@Path("/v1/doctor-earning")
@Service
@Api("Doctor earning")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class DoctorEarningService {

    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    @Resource(name = DoctorEarningComponent.BEAN_NAME)
    private DoctorEarningComponent doctorEarningComponent;

    @Resource(name = DoctorEarningExportComponent.BEAN_NAME)
    private DoctorEarningExportComponent doctorEarningExportComponent;

    @Resource(name = DoctorEarningPayoutComponent.BEAN_NAME)
    private DoctorEarningPayoutComponent doctorEarningPayoutComponent;

    @Resource(name = EarningRecountComponent.BEAN_NAME)
    private EarningRecountComponent earningRecountComponent;

    /**
     * Unlike the other fields, this bean name is a literal string, so it has to be kept equal to
     * the name under which the rollup history component is registered.
     */
    @Resource(name = "earningRollupHistoryComponent")
    private EarningRollupHistoryComponent earningRollupHistoryComponent;

    @Resource(name = PayoutRateComponent.BEAN_NAME)
    private PayoutRateComponent payoutRateComponent;

    @POST
    @Path("/search")
    @ApiOperation(value = "A month's earning, one row a doctor and vendor", response = DoctorEarningSearchResponse.class)
    public Response search(final DoctorEarningSearchRequest request) throws UserInputException {
        // The null check in required runs before the component is touched, and the component's
        // result is serialized as JSON as it stands.
        return Response.ok(doctorEarningComponent.search(required(request))).build();
    }

    @POST
    @Path("/breakdown")
    @ApiOperation(value = "A doctor's month by vendor, day and hour", response = DoctorEarningBreakdown.class)
    public Response breakdown(final DoctorEarningSearchRequest request) throws UserInputException, ResourceNotFoundException {
        // Same flow and request type as search. The declared ResourceNotFoundException can only
        // come from the component call, since required throws only UserInputException, and it
        // propagates out of this method unchanged.
        return Response.ok(doctorEarningComponent.breakdown(required(request))).build();
    }

    @GET
    @Path("/doctors/auto-suggest")
    @ApiOperation(value = "Doctors to pick by name")
    public Response doctorPicker(@QueryParam("search") final String searchText, @QueryParam("vendorId") final String vendorId,
                                 @QueryParam("length") @DefaultValue("10") final int limit) {
        // Absent query parameters arrive as null for search and vendorId and as 10 for limit, and
        // all three are passed on without checks. A non-numeric length is rejected by JAX-RS
        // parameter conversion before this method runs.
        return Response.ok(doctorEarningComponent.doctorPicker(searchText, vendorId, limit)).build();
    }

    @POST
    @Path("/export")
    @Produces(XLSX)
    @ApiOperation(value = "The month's earning as an Excel sheet; withBank adds the doctors' bank details")
    public Response export(final DoctorEarningSearchRequest request, @QueryParam("withBank") @DefaultValue("false") final boolean withBank)
            throws UserInputException, SystemException {
        // required runs here first, so by the time fileName is called in the next statement the
        // request is known to be non-null. withBank is false unless the query asks for it.
        final byte[] sheet = doctorEarningExportComponent.exportSheet(required(request), withBank);
        // The workbook bytes go out with the same media type as @Produces. Content-Disposition
        // attachment makes browsers save the sheet under the component's file name, and the quotes
        // keep spaces in that name intact.
        return Response.ok(sheet, XLSX)
                .header("Content-Disposition", "attachment; filename=\"" + doctorEarningExportComponent.fileName(request) + "\"").build();
    }

    @POST
    @Path("/mark-paid")
    @ApiOperation(value = "Marks a vendor's month paid")
    public Response markPaid(final MarkPaidRequest request) throws UserInputException, ForbiddenAccessException {
        // The same null rule as required, written inline because MarkPaidRequest is a different
        // type.
        if (request == null) {
            throw new UserInputException("Request cannot be null");
        }
        // Only the year-month key and the vendor id are read from the request, and the component's
        // return value becomes the body.
        return Response.ok(doctorEarningPayoutComponent.markPaid(request.getYearMonthKey(), request.getVendorId())).build();
    }

    @POST
    @Path("/unmark-paid")
    @ApiOperation(value = "Takes back a vendor's month paid mark; answers the rows unmarked", response = NumberResponse.class)
    public Response unmarkPaid(final MarkPaidRequest request) throws UserInputException, ForbiddenAccessException {
        if (request == null) {
            throw new UserInputException("Request cannot be null");
        }
        // The component's answer is wrapped in a NumberResponse so the body carries it as a
        // number, with the second argument left null.
        return Response.ok(new NumberResponse(doctorEarningPayoutComponent.unmarkPaid(request.getYearMonthKey(), request.getVendorId()),
                null)).build();
    }

    @POST
    @Path("/recount")
    @ApiOperation(value = "Starts a recount of a vendor's day or month")
    public Response recount(final RecountRequest request) throws UserInputException, ForbiddenAccessException {
        if (request == null) {
            throw new UserInputException("Request cannot be null");
        }
        // The whole request is handed over unchanged; this handler only guards against a missing
        // body.
        return Response.ok(earningRecountComponent.start(request)).build();
    }

    @GET
    @Path("/rollup/days")
    @ApiOperation(value = "The nightly rollup's runs in a month")
    public Response rollupDays(@QueryParam("yearMonth") final String yearMonth) throws UserInputException {
        // yearMonth is passed as given, with no format check here, and a missing parameter arrives
        // as null. The two handlers below follow the same rule.
        return Response.ok(earningRollupHistoryComponent.days(yearMonth)).build();
    }

    @GET
    @Path("/rollup/recounts")
    @ApiOperation(value = "The recounts run for a month")
    public Response rollupRecounts(@QueryParam("yearMonth") final String yearMonth) throws UserInputException {
        return Response.ok(earningRollupHistoryComponent.recounts(yearMonth)).build();
    }

    @GET
    @Path("/rollup/coverage")
    @ApiOperation(value = "Which vendors' days of a month are counted")
    public Response rollupCoverage(@QueryParam("yearMonth") final String yearMonth) throws UserInputException {
        return Response.ok(earningRollupHistoryComponent.coverage(yearMonth)).build();
    }

    @GET
    @Path("/rates")
    @ApiOperation(value = "Every vendor's payout rate card")
    public Response rateCards() throws UserInputException {
        // Takes no input, so there is nothing to validate before the call.
        return Response.ok(payoutRateComponent.rateCards()).build();
    }

    @POST
    @Path("/rates")
    @ApiOperation(value = "Sets a vendor's payout rate from a month on")
    public Response saveRate(final PayoutRateSaveRequest request) throws UserInputException, ForbiddenAccessException {
        if (request == null) {
            throw new UserInputException("Request cannot be null");
        }
        // Like the other writes, the body is checked for null and then handed over whole.
        return Response.ok(payoutRateComponent.saveRate(request)).build();
    }

    @DELETE
    @Path("/rates/{vendorId}/{yearMonth}")
    @ApiOperation(value = "Removes the vendor's rate that starts in that month")
    public Response deleteRate(@PathParam("vendorId") final String vendorId, @PathParam("yearMonth") final String yearMonth)
            throws UserInputException, ForbiddenAccessException {
        // Both values are non-empty, because a JAX-RS template variable matches only a path
        // segment of one or more characters. Their format is not checked here.
        return Response.ok(payoutRateComponent.deleteRate(vendorId, yearMonth)).build();
    }

    /**
     * Returns its argument unchanged so it can be used inline, as in search(required(request)). A
     * null argument raises UserInputException instead.
     */
    private static DoctorEarningSearchRequest required(final DoctorEarningSearchRequest request) throws UserInputException {
        if (request == null) {
            throw new UserInputException("Request cannot be null");
        }
        return request;
    }
}
