/*
 * Exposes doctor management as JSON REST endpoints under /v1/doctors: creating, reading, updating
 * and searching doctors, managing their staff, order flow and SIP flags, session state and
 * appointment slot settings. Each handler reads the caller's role id, vendor id and doctor id from
 * the inherited UserContext, rewrites or scopes the incoming request with them, and then hands it
 * to DoctorComponent or one of the three other injected collaborators. The result is wrapped in a
 * 200 response; failures leave as the checked exceptions the components throw. Several handlers
 * act only when the caller's role id is "3", using the caller's own doctor id, and otherwise
 * answer with a default success body without calling any component. No state is shared between
 * requests apart from the injected components.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.ListResponseEntity;
import com.cyralor.onerx.framework.validator.AppointmentValidator;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.autosuggest.AutoSuggestResponse;
import com.cyralor.onerx.model.doctor.AppointmentSlotDurationRequest;
import com.cyralor.onerx.model.doctor.AvailabilityRequest;
import com.cyralor.onerx.model.doctor.AvailableDoctorSearchResponse;
import com.cyralor.onerx.model.doctor.CreateDoctorRequest;
import com.cyralor.onerx.model.doctor.CreateDoctorResponse;
import com.cyralor.onerx.model.doctor.DoctorActivityAuditResponseEntity;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.doctor.DoctorSearchResponseEntity;
import com.cyralor.onerx.model.doctor.DoctorSessionState;
import com.cyralor.onerx.model.doctor.DoctorSessionStateResponse;
import com.cyralor.onerx.model.doctor.SearchActivityRequest;
import com.cyralor.onerx.model.doctor.SearchAvailabilityRequest;
import com.cyralor.onerx.model.doctor.SearchAvailabilityResponse;
import com.cyralor.onerx.model.doctor.UpdateDoctorRequest;
import com.cyralor.onerx.model.doctor.staff.CreateStaffRequest;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import com.cyralor.onerx.model.search.SearchDoctorRequest;
import com.cyralor.onerx.model.user.UserDetails;
import com.cyralor.onerx.model.user.UserResponse;
import com.cyralor.onerx.service.component.AppointmentComponent;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.OrderNotificationTimeoutComponent;
import com.cyralor.onerx.service.component.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.HttpURLConnection;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.stereotype.Service;

@Path("/v1/doctors")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Doctor Service", produces = MediaType.APPLICATION_JSON)
public class DoctorService extends UserContext {
  /**
   * Used only by searchDoctorsForAppointment, to cut a search page down to doctors with a free
   * slot on the requested date.
   */
  @Resource(name = "appointmentComponent")
  private AppointmentComponent appointmentComponent;

  /**
   * Main delegate: every endpoint except the order-notification timeout report calls into it.
   */
  @Resource(name = "doctorComponent")
  private DoctorComponent       doctorComponent;

  /**
   * Used only by updateDoctorAppointmentDuration, before the duration change is applied.
   */
  @Resource(name = "appointmentValidator")
  private AppointmentValidator appointmentValidator;
  
  /**
   * Supplies pending offers for the session state and receives reports of expired order
   * notifications.
   */
  @Resource(name = "orderNotificationTimeoutComponent")
  private OrderNotificationTimeoutComponent orderNotificationTimeoutComponent;

  /**
   * Passes the request body straight to the component without adding the caller's vendor or role,
   * so any scoping or validation for creation happens inside createNewDoctor.
   */
  @POST
  @ApiOperation(value = "Create a Doctor", response = CreateDoctorResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Doctor created successfully.", response = CreateDoctorResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid Doctor inputs.", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = ApiResponseStatus.class)})
  public Response createDoctor(final CreateDoctorRequest createDoctorRequest) throws UserInputException, SystemException, ForbiddenAccessException {

    DoctorDetails doctor = doctorComponent.createNewDoctor(createDoctorRequest);
    // Every two-argument response wrapper in this class is built with null as its second argument.
    CreateDoctorResponse response = new CreateDoctorResponse(doctor, null);
    return Response.ok(response).build();

  }

  /**
   * The caller's vendor id goes to the component with the path id, so the doctor is looked up
   * within that vendor rather than by id alone.
   */
  @GET
  @Path("/{doctorId}")
  @ApiOperation(value = "Get Doctor Details", response = CreateDoctorResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Doctor fetched successfully.", response = CreateDoctorResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid Doctor inputs.", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = ApiResponseStatus.class)})
  public Response getDoctorDetails(@PathParam("doctorId") final String doctorId) throws UserInputException, SystemException, ForbiddenAccessException {

    DoctorDetails doctor = doctorComponent.getDoctorDetails(doctorId, getVendorId());
    CreateDoctorResponse response = new CreateDoctorResponse(doctor, null);
    return Response.ok(response).build();

  }

  /**
   * Returns a paged DataTableResponse; for some roles the vendor filter sent by the client is
   * replaced with the caller's own.
   */
  @POST
  @Path("/search")
  @ApiOperation(value = "Search Doctors", response = DataTableResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Doctor fetched successfully.", response = DataTableResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid Doctor inputs.", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = ApiResponseStatus.class)})
  public Response searchDoctors(final SearchDoctorRequest searchDoctorRequest) throws UserInputException, SystemException, ForbiddenAccessException {
    // Checked before any field is set on the request, because the setVendorId call below would
    // otherwise fail on a null body.
    if (searchDoctorRequest == null) {
      throw new UserInputException("Empty or null search payload");
    }
    final String roleId = getRoleId();
    // For role id "ONE_RX_CLIENT" or "2" the client's vendor filter is overwritten: a caller in
    // vendor V1 who sends vendorId V2 still searches V1. Other roles keep whatever vendor the
    // request carries. Comparing from the literal side means a null role id just skips the
    // override.
    if ("ONE_RX_CLIENT".equals(roleId) || "2".equals(roleId)) {
      searchDoctorRequest.setVendorId(getVendorId());
    }
    DataTableResponse<List<DoctorSearchResponseEntity>> doctors = doctorComponent.search(searchDoctorRequest);
    return Response.ok(doctors).build();
  }

  /**
   * Searches doctors for booking, then keeps only those who still have a free appointment slot on
   * the request's availability date.
   */
  @POST
  @Path("/search/available-doctors")
  @ApiOperation(value = "Search Doctors for appointment", response = DataTableResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Doctor fetched successfully.", response = DataTableResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid Doctor inputs.", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = ApiResponseStatus.class)})
  public Response searchDoctorsForAppointment(final SearchDoctorRequest searchDoctorRequest) throws UserInputException, SystemException, ForbiddenAccessException {
    if (searchDoctorRequest == null) {
      throw new UserInputException("Empty or null search payload");
    }
    // Here only role id "2" triggers the vendor override; "ONE_RX_CLIENT" keeps the vendor it
    // sent.
    if (getRoleId().equals("2")) {
      searchDoctorRequest.setVendorId(getVendorId());
    }
    DataTableResponse<List<AvailableDoctorSearchResponse>> doctors = doctorComponent.searchDoctorForAppointments(searchDoctorRequest);
    
    List<AvailableDoctorSearchResponse> page = doctors.getData(); 
    // A null or empty page skips the date parsing and slot lookup, so the response then returns
    // exactly what the component produced.
    if (page != null && !page.isEmpty()) {
      // The availability date string must match the pattern dd-MMM-yyyy to be parsed.
      LocalDate date = DateTimeUtility.localDateFromDateString(searchDoctorRequest.getAvailabilityDate(), "dd-MMM-yyyy");
      List<String> doctorIds = page.stream().map(AvailableDoctorSearchResponse::getId).collect(Collectors.toList());
      // A single batched lookup for the whole page returns the subset of ids that have at least
      // one free slot on that date.
      Set<String> freeDoctorIds = appointmentComponent.filterDoctorsWithFreeSlot(doctorIds, date);
      
      // Only the data list is replaced, with page order kept: ids [a, b, c] with free set {a, c}
      // leave [a, c]. Other fields of the response are left as the component set them.
      doctors.setData(page.stream().filter(d -> freeDoctorIds.contains(d.getId())).collect(Collectors.toList()));
    }
    return Response.ok(doctors).build();
  }

  /**
   * Updates the doctor named in the path from the body and returns the updated details.
   */
  @PUT
  @Path("/{doctorId}")
  @ApiOperation(value = "Update Doctor Details", response = CreateDoctorResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Doctor updated successfully.", response = CreateDoctorResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid Doctor inputs.", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = ApiResponseStatus.class)})
  public Response updateDoctorDetails(@PathParam("doctorId") final String doctorId, final UpdateDoctorRequest updateRequest) throws UserInputException, SystemException, ForbiddenAccessException {
    try {
      DoctorDetails doctor = doctorComponent.updateDoctorDetails(doctorId, updateRequest);
      CreateDoctorResponse response = new CreateDoctorResponse(doctor, null);
      return Response.ok(response).build();
    } catch (ConstraintViolationException e) {
      throw new UserInputException("Doctor details conflict with existing data, e.g. email already in use.", e);
    }

  }

  /**
   * The path segment myRxDoctorId is bound to doctorId; the new staff user is created for that
   * doctor within the caller's vendor.
   */
  @POST
  @Path("/{myRxDoctorId}/staffs")
  @ApiOperation(value = "Add Staff for Doctor", response = UserResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Staff created successfully.", response = UserResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid Doctor inputs.", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = ApiResponseStatus.class)})
  public Response createDoctorStaff(@PathParam("myRxDoctorId") final String doctorId, final CreateStaffRequest createRequest) throws UserInputException, SystemException, ForbiddenAccessException {
    UserDetails user = doctorComponent.createNewDoctorStaff(doctorId, createRequest, getVendorId());
    UserResponse response = new UserResponse(user, null);
    return Response.ok(response).build();
  }

  /**
   * Lists every staff user of the doctor in the path, limited to the caller's vendor, wrapped in a
   * ListResponseEntity.
   */
  @GET
  @Path("/{myRxDoctorId}/staffs")
  @ApiOperation(value = "Get all staff for Doctor", response = UserDetails.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Fetched staffs successfully.", response = UserDetails.class, responseContainer = "List"),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid Doctor inputs.", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = ApiResponseStatus.class)})
  public Response getAllDoctorStaff(@PathParam("myRxDoctorId") final String doctorId) throws UserInputException, SystemException, ForbiddenAccessException {
    List<UserDetails> user = doctorComponent.getAllDoctorStaff(doctorId, getVendorId());
    ListResponseEntity<UserDetails> response = new ListResponseEntity<UserDetails>(user);
    return Response.ok(response).build();
  }

  /**
   * Removes one staff user from a doctor within the caller's vendor and answers with a fixed
   * status message once the component returns without throwing.
   */
  @DELETE
  @Path("/{myRxDoctorId}/staffs/{myRxStaffId}")
  @ApiOperation(value = "Delete staff for Doctor", response = CreateDoctorResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Staff deleted successfully.", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid Doctor inputs.", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = ApiResponseStatus.class)})
  public Response deleteDoctorStaff(@PathParam("myRxDoctorId") final String doctorId, @PathParam("myRxStaffId") final String staffId) throws UserInputException, SystemException, ForbiddenAccessException {

    doctorComponent.deleteDoctorStaff(doctorId, staffId, getVendorId());
    ApiResponseStatus response = new ApiResponseStatus();
    response.setMessage("Staff deleted successfully");
    return Response.ok(response).build();
  }

  /**
   * Suggests doctors matching a text fragment. length defaults to 10 when the query parameter is
   * absent. The vendorId query parameter is honoured only for callers whose own vendor id is
   * "ROOT".
   */
  @GET
  @Path("/auto-suggest")
  @ApiOperation(value = "Doctor autosuggest", response = AutoSuggestResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Search successfully.", response = AutoSuggestResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid payload.", response = AutoSuggestResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = AutoSuggestResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = AutoSuggestResponse.class)})
  public Response autosuggest(@QueryParam("searchText") final String searchText, @QueryParam("vendorId") final String vendorId,
      @QueryParam("length") @DefaultValue(value = "10") final int count)
      throws UserInputException, SystemException {

    // isBlank rejects null, empty and whitespace-only text alike before any search is built.
    if (StringUtils.isBlank(searchText)) {
      throw new UserInputException("Empty autosuggest search request payload");
    }

    final DataTableSearchRequest dataTableSearchRequest = new DataTableSearchRequest();
    dataTableSearchRequest.setSearchText(searchText);
    dataTableSearchRequest.setLimit(count);
    // Runs after setLimit, so the checked limit is the requested count; offset was never set here
    // and keeps the request's default value.
    validateLimitOffset(dataTableSearchRequest.getLimit(), dataTableSearchRequest.getOffset());
    dataTableSearchRequest.setVendorId(getVendorId());
    // The caller's vendor is the default. It is replaced only when the caller's vendor id is
    // "ROOT" and a non-blank vendorId was supplied: a ROOT caller passing V7 searches V7, while a
    // V1 caller passing V7 still searches V1.
    if ("ROOT".equals(getVendorId()) && StringUtils.isNotBlank(vendorId)) {
      dataTableSearchRequest.setVendorId(vendorId);
    }

    List<AutoSuggest> autoSuggestList = doctorComponent.doctorAutoSuggest(dataTableSearchRequest);
    return Response.ok(new AutoSuggestResponse(autoSuggestList, null)).build();
  }

  /**
   * Records the caller's own availability status. The doctor id always comes from the caller's
   * context, never from the request body.
   */
  @PUT
  @Path("/update-availablity-status")
  @ApiOperation(value = "Update Doctor Availbility Status", response = BooleanResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Doctor Status Updated Successfully.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid Doctor inputs.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = BooleanResponse.class)})
  public Response updateAvailability(final AvailabilityRequest availabilityRequest) throws UserInputException, SystemException, ForbiddenAccessException {
    // Callers whose role id is not "3" get the same true response as a real update, but nothing is
    // changed.
    if (!getRoleId().equals("3")) {
      return Response.ok().entity(new BooleanResponse(true, null)).build();
    }
    doctorComponent.updateAvailability(getDoctorId(), availabilityRequest, getVendorId());
    return Response.ok().entity(new BooleanResponse(true, null)).build();
  }
  
  /**
   * Returns the calling doctor's session state with its pending offers filled in from the
   * notification timeout component.
   */
  @GET
  @Path("/session-state")
  @ApiOperation(value = "Doctor Session State", response = DoctorSessionStateResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Session state fetched successfully.", response = DoctorSessionStateResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = BooleanResponse.class)})
  public Response getSessionState() throws ForbiddenAccessException {
    // Callers whose role id is not "3" receive a state made only of builder defaults, and neither
    // component is consulted.
    if (!getRoleId().equals("3")) {
      return Response.ok().entity(new DoctorSessionStateResponse(DoctorSessionState.builder().build(), null)).build();
    }
    final String doctorId = getDoctorId();
    final DoctorSessionState state = doctorComponent.getSessionState(doctorId);
    
    // Must run after getSessionState because it sets a field on that returned object; whatever
    // pendingOffers the doctor component put there is replaced.
    state.setPendingOffers(orderNotificationTimeoutComponent.getPendingOffers(doctorId));
    
    return Response.ok().entity(new DoctorSessionStateResponse(state, null)).build();
  }
  
  /**
   * Reports that an order notification shown to the calling doctor expired. The availability
   * request body is reused only to carry the prescription id.
   */
  @PUT
  @Path("/order-notification-timeout")
  @ApiOperation(value = "Report An Expired Order Notification", response = BooleanResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Doctor Status Updated Successfully.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = BooleanResponse.class)})
  public Response orderNotificationTimeout(final AvailabilityRequest availabilityRequest) throws ForbiddenAccessException {
    // Same role gate as updateAvailability: other roles get true and no report is handled.
    if (!getRoleId().equals("3")) {
      return Response.ok().entity(new BooleanResponse(true, null)).build();
    }
    // A missing body is passed on as a null prescription id instead of being rejected here.
    orderNotificationTimeoutComponent.handleExpiredNotification(getDoctorId(), availabilityRequest == null ? null : availabilityRequest.getPrescriptionId());
    return Response.ok().entity(new BooleanResponse(true, null)).build();
  }

  /**
   * Searches the doctor activity audit history. The vendor is always forced to the caller's own,
   * and callers with role id "3" are further pinned to their own doctor id.
   */
  @POST
  @Path("/search-doctor-activity")
  @ApiOperation(value = "Search Doctor Activity", response = DataTableResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Doctor activity searched successfully.", response = DataTableResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid doctor inputs.", response = DataTableResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = DataTableResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = DataTableResponse.class)})
  public Response searchDoctorActivity(final SearchActivityRequest searchActivityRequest) throws UserInputException, SystemException, ForbiddenAccessException {
    searchActivityRequest.setVendorId(getVendorId());
    // Other roles keep any doctor id they put in the request, so they can search any doctor within
    // their vendor.
    if (getRoleId().equals("3")) {
      searchActivityRequest.setDoctorId(getDoctorId());
    }
    DataTableResponse<List<DoctorActivityAuditResponseEntity>> audit = doctorComponent.searchDoctorActivityHistory(searchActivityRequest);
    return Response.ok().entity(audit).build();
  }

  /**
   * Blocks order flow for the doctor in the path by calling updateOrderFlow with true;
   * unblockOrderFlow below calls the same method with false. No vendor or role is passed from this
   * layer.
   */
  @POST
  @Path("/{myRxDoctorId}/block-order-flow")
  @ApiOperation(value = "Block Order flow.", response = BooleanResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Block order flow.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid user inputs.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = BooleanResponse.class)})
  public Response blockOrderFlow(@PathParam("myRxDoctorId") final String myRxDoctorId) throws SystemException, UserInputException, ForbiddenAccessException {
    doctorComponent.updateOrderFlow(myRxDoctorId, true);
    return Response.ok(new BooleanResponse(true, null)).build();
  }

  /**
   * Mirror of blockOrderFlow, passing false to updateOrderFlow for the doctor in the path.
   */
  @POST
  @Path("/{myRxDoctorId}/unblock-order-flow")
  @ApiOperation(value = "UnBlock Order flow.", response = BooleanResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Block order flow.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid user inputs.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = BooleanResponse.class)})
  public Response unblockOrderFlow(@PathParam("myRxDoctorId") final String myRxDoctorId) throws SystemException, UserInputException, ForbiddenAccessException {
    doctorComponent.updateOrderFlow(myRxDoctorId, false);
    return Response.ok(new BooleanResponse(true, null)).build();
  }

  /**
   * Turns SIP calling on for the doctor in the path; disableSip passes false to the same component
   * method.
   */
  @POST
  @Path("/{myRxDoctorId}/enable-sip")
  @ApiOperation(value = "Enable SIP calling for a doctor.", response = BooleanResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "SIP calling enabled.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid user inputs.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = BooleanResponse.class)})
  public Response enableSip(@PathParam("myRxDoctorId") final String myRxDoctorId) throws SystemException, UserInputException, ForbiddenAccessException {
    doctorComponent.updateSipEnabled(myRxDoctorId, true);
    return Response.ok(new BooleanResponse(true, null)).build();
  }

  /**
   * Mirror of enableSip, passing false to updateSipEnabled for the doctor in the path.
   */
  @POST
  @Path("/{myRxDoctorId}/disable-sip")
  @ApiOperation(value = "Disable SIP calling for a doctor.", response = BooleanResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "SIP calling disabled.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid user inputs.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = BooleanResponse.class)})
  public Response disableSip(@PathParam("myRxDoctorId") final String myRxDoctorId) throws SystemException, UserInputException, ForbiddenAccessException {
    doctorComponent.updateSipEnabled(myRxDoctorId, false);
    return Response.ok(new BooleanResponse(true, null)).build();
  }

  /**
   * Asks the component to register a SIP agent for the doctor in the path. True is returned only
   * when generateSipAgent returns without throwing.
   */
  @POST
  @Path("/{myRxDoctorId}/sip-agent")
  @ApiOperation(value = "Register a SIP (VoiTekk) agent for a doctor with no agent credentials.", response = BooleanResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "SIP agent registered.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid user inputs.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = BooleanResponse.class)})
  public Response generateSipAgent(@PathParam("myRxDoctorId") final String myRxDoctorId)
      throws SystemException, UserInputException, ForbiddenAccessException {
    doctorComponent.generateSipAgent(myRxDoctorId);
    return Response.ok(new BooleanResponse(true, null)).build();
  }

  /**
   * Searches doctor availability records with the same scoping as searchDoctorActivity: the
   * caller's vendor always, and the caller's own doctor id when the role id is "3".
   */
  @POST
  @Path("/search-doctor-availability")
  @ApiOperation(value = "Search Doctor Availability", response = SearchAvailabilityResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Doctor activity searched successfully.", response = SearchAvailabilityResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid doctor inputs.", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = ApiResponseStatus.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = ApiResponseStatus.class)})
  public Response searchDoctorAvailability(final SearchAvailabilityRequest searchAvailabilityRequest) throws UserInputException, SystemException, ForbiddenAccessException {
    searchAvailabilityRequest.setVendorId(getVendorId());
    if (getRoleId().equals("3")) {
      searchAvailabilityRequest.setDoctorId(getDoctorId());
    }

    DataTableResponse<List<SearchAvailabilityResponse>> result = doctorComponent.searchDoctorAvailability(searchAvailabilityRequest);
    return Response.ok().entity(result).build();
  }

  /**
   * Changes the calling doctor's appointment slot duration. This method declares no checked
   * exceptions, so the validator and the component can only fail with unchecked ones.
   */
  @PUT
  @Path("/appointment-duration")
  @ApiOperation(value = "Update Doctor Appointment Duration", response = BooleanResponse.class)
  @ApiResponses(value = {@ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Doctor Appointment Duration Updated Successfully.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_BAD_REQUEST, message = "Invalid Doctor Appointment Duration inputs.", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_FORBIDDEN, message = "AccessForbidden", response = BooleanResponse.class),
      @ApiResponse(code = HttpURLConnection.HTTP_INTERNAL_ERROR, message = "Internal server error.", response = BooleanResponse.class)})
  public Response updateDoctorAppointmentDuration(final AppointmentSlotDurationRequest request) {
    // Callers whose role id is not "3" get a true response and neither the validator nor the
    // update runs.
    if (!getRoleId().equals("3")) {
      return Response.ok().entity(new BooleanResponse(true, null)).build();
    }
    // Overwrites any doctor id in the body before validation, so the validator and the update both
    // see the caller's own doctor.
    request.setDoctorId(getDoctorId());
    // Update Appointment Slot
    appointmentValidator.validateSlotUpdateRequest(getVendorId(), request);
    // Runs only after validateSlotUpdateRequest returns, so a validator that throws stops the
    // request before the duration is changed.
    doctorComponent.updateDoctorAppointmentDuration(request);
    
    return Response.ok().entity(new BooleanResponse(true, null)).build();
  }
}
