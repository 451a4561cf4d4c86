/*
 * Serves the patient REST API under /v1/patients: each handler reads path, query or body values,
 * calls the injected PatientComponent and returns its result with HTTP 200 as JSON. Vendor and
 * user ids come from methods inherited from UserContext, not from the URL, and most handlers pass
 * the vendor id along with the request data. The handlers cover the patient record, family groups,
 * documents, vitals, preventive care, existing conditions, search and auto-suggest. Phone and
 * email are masked in this class, after the component returns, on the single-patient GET and on
 * search results. Failures leave as the declared checked exceptions; no handler here builds an
 * error Response itself.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.FileUploadException;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.PaginatedResponseEntity;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.autosuggest.AutoSuggestResponse;
import com.cyralor.onerx.model.patient.CreatePatientRequest;
import com.cyralor.onerx.model.patient.PatientDetails;
import com.cyralor.onerx.model.patient.PatientHistoryDetails;
import com.cyralor.onerx.model.patient.PatientHistoryDetailsRequest;
import com.cyralor.onerx.model.patient.PatientResponse;
import com.cyralor.onerx.model.patient.PreventiveCareDetails;
import com.cyralor.onerx.model.patient.PreventiveCareDetailsRequest;
import com.cyralor.onerx.model.patient.UpdatePatientRequest;
import com.cyralor.onerx.model.patient.document.CreatePatientDocumentRequest;
import com.cyralor.onerx.model.patient.document.CreatePatientDocumentResponse;
import com.cyralor.onerx.model.patient.document.PatientDocumentDetail;
import com.cyralor.onerx.model.patient.document.PatientDocumentsListResponse;
import com.cyralor.onerx.model.patient.group.CreateGroupPatientResponse;
import com.cyralor.onerx.model.patient.group.CreateGroupPatients;
import com.cyralor.onerx.model.patient.group.CreateGroupPatientsRequest;
import com.cyralor.onerx.model.patient.group.FamilyPatientDetails;
import com.cyralor.onerx.model.patient.vital.PatientVitalDetails;
import com.cyralor.onerx.model.patient.vital.PatientVitalsRequest;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import com.cyralor.onerx.model.search.SearchPatientRequest;
import com.cyralor.onerx.service.component.PatientComponent;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.util.OneRxUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.springframework.stereotype.Service;

@Path("/v1/patients")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Patient Service", produces = MediaType.APPLICATION_JSON)
public class PatientService extends UserContext {

    /**
     * Injected by bean name rather than by type, so the Spring bean must be registered as
     * "patientComponent". Every handler in this class delegates to this one field.
     */
    @Resource(name = "patientComponent")
    private PatientComponent patientComponent;


    /**
     * POST on the collection path. This and createPatientsForFamily are the only handlers that
     * also pass getLoggedInUserOrVendorId() as a third argument, after the vendor id.
     */
    @POST
    @ApiOperation(value = "Create a Patient", response = PatientResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient created successfully.",
                    response = PatientResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response createPatient(final CreatePatientRequest createPatientRequest)
            throws UserInputException, SystemException {
        PatientDetails patient = patientComponent.createPatient(createPatientRequest, getVendorId(), getLoggedInUserOrVendorId());
        // The second constructor argument is null on every PatientResponse built in this class.
        // Unlike getPatientDetails, this handler does not mask the phone and email of the returned
        // patient.
        PatientResponse response = new PatientResponse(patient, null);
        return Response.ok(response).build();
    }


    @PUT
    @ApiOperation(value = "Update a Patient", response = PatientResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient updated successfully.",
                    response = PatientResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response updatePatient(final UpdatePatientRequest updatePatientRequest)
            throws UserInputException, SystemException {
        // No patient id appears in the URL, so whatever identifies the patient to change has to
        // travel inside the request body. Only the vendor id is added from context; the logged-in
        // user id is not passed on update.
        PatientDetails patient = patientComponent.updatePatient(updatePatientRequest, getVendorId());
        PatientResponse response = new PatientResponse(patient, null);
        return Response.ok(response).build();
    }


    /**
     * GET on a single patient. Besides UserInputException and SystemException it also declares
     * ForbiddenAccessException, which the create and update handlers do not.
     */
    @GET
    @Path("/{patientId}")
    @ApiOperation(value = "Get Patient Details", response = PatientResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient fetched successfully.",
                    response = PatientResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response getPatientDetails(@PathParam(value = "patientId") final String patientId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        PatientDetails patient = patientComponent.getPatientDetails(patientId, getVendorId());
        // Phone and email are replaced by their masked forms on the returned object itself, after
        // the component call and before wrapping. Because the masking happens here, the JSON this
        // endpoint sends never holds the unmasked values. The same two calls are repeated for each
        // row in searchPatient.
        patient.setPhone(OneRxUtil.maskPhoneNumber(patient.getPhone()));
        patient.setEmail(OneRxUtil.maskEmail(patient.getEmail()));
        PatientResponse response = new PatientResponse(patient, null);
        return Response.ok(response).build();
    }

    @DELETE
    @Path("/{patient_id}")
    @ApiOperation(value = "Delete a Patient", response = PatientResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient deleted successfully.",
                    response = PatientResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response deletePatient(@PathParam(value = "patient_id") final String patientId)
            throws UserInputException, SystemException {
        patientComponent.deletePatient(patientId, getVendorId());
        ApiResponseStatus response = new ApiResponseStatus();
        response.setMessage("Patient deleted successfully");
        return Response.ok(response).build();
    }


    /**
     * The path value and the vendor id go to getFamilyPatientDetailsByExternalId. The
     * FamilyPatientDetails it returns is sent as the body directly, with no response wrapper,
     * unlike the family create handler below.
     */
    @GET
    @Path("/family/{familyId}")
    @ApiOperation(value = "Fetch family group", response = FamilyPatientDetails.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Family fetched successfully.",
                    response = FamilyPatientDetails.class),
            @ApiResponse(code = 400, message = "Invalid Patients inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response getFamilyDetails(@PathParam("familyId")
                                       final String familyId)
            throws UserInputException, SystemException {
        FamilyPatientDetails createGroupPatients = patientComponent.getFamilyPatientDetailsByExternalId(familyId, getVendorId());
        return Response.ok(createGroupPatients).build();
    }

    /**
     * POST on /family creates a group of patients in one call, passing the same three arguments as
     * the single-patient create. The result is wrapped in CreateGroupPatientResponse with a null
     * second argument.
     */
    @POST
    @Path("/family")
    @ApiOperation(value = "Create family group", response = CreateGroupPatientResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Family created successfully.",
                    response = CreateGroupPatientResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patients inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response createPatientsForFamily(final CreateGroupPatientsRequest createPatientGroup)
            throws UserInputException, SystemException {
        CreateGroupPatients groupPatients = patientComponent.createGroupPatient(createPatientGroup, getVendorId(), getLoggedInUserOrVendorId());
        CreateGroupPatientResponse response = new CreateGroupPatientResponse(groupPatients, null);
        return Response.ok(response).build();
    }

    /**
     * This overload shares its Java name with the paginated handler below; JAX-RS picks between
     * them by HTTP method and path, never by name. Only the patient id reaches the component, with
     * no vendor id or other context value.
     */
    @GET
    @Path("/{patientId}/documents")
    @ApiOperation(value = "Get Patient Documents Detail", response = PatientDocumentsListResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Fetched documents successfully.",
                    response = PatientDocumentsListResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response getPatientDocuments(@PathParam("patientId")
                                          final String patientId) {
        PaginatedResponseEntity<PatientDocumentDetail> documentList = patientComponent.getPatientDocumentsList(patientId);
        return Response.ok(documentList).build();
    }


    /**
     * POST on documents/search takes a DataTableSearchRequest body for paging. The body goes to
     * the component as received: this handler adds no null check, no limit or offset check and no
     * vendor id, unlike searchPatient.
     */
    @POST
    @Path("/{patientId}/documents/search")
    @ApiOperation(value = "Get Patient Documents Detail paginated", response = PatientDocumentsListResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Fetched documents successfully.",
                    response = PatientDocumentsListResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response getPatientDocuments(@PathParam("patientId")
                                        final String patientId,
                                        final DataTableSearchRequest dataTableRequest)
            throws UserInputException, SystemException {
        DataTableResponse<List<PatientDocumentDetail>> documentList = patientComponent.getPatientDocumentsListPaginated(patientId, dataTableRequest);
        return Response.ok(documentList).build();
    }


    /**
     * PUT on .../document (singular) overrides the class-level Consumes with multipart/form-data.
     * The "files" and "detail" form parts are bound by name. The code below does not require a
     * detail part to be present.
     */
    @PUT
    @Path("/{patientId}/document")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Upload Patient Document", response = CreatePatientDocumentResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Document uploaded successfully.",
                    response = CreatePatientDocumentResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response uploadPatientDocument(@PathParam("patientId")
                                          final String patientId,
                                          @FormDataParam("files")
                                          final FormDataBodyPart uploadedFiles,
                                          @FormDataParam("detail")
                                          final FormDataBodyPart detail)
            throws FileUploadException, UserInputException, SystemException {
        // The request starts as null so that the null check further down handles both a missing
        // detail part and a detail part that yields no object.
        CreatePatientDocumentRequest request = null;
        if (null != detail) {
            // Forcing the part's media type to JSON before getValueAs makes Jersey read the detail
            // part with a JSON reader whatever content type the client sent for it. Without this,
            // a form field sent as text/plain would not be parsed into
            // CreatePatientDocumentRequest.
            detail.setMediaType(MediaType.APPLICATION_JSON_TYPE);
            request = detail.getValueAs(CreatePatientDocumentRequest.class);
        }
        // After this step the component always receives a non-null request, even when the client
        // sent only files.
        if (null == request) {
            request = new CreatePatientDocumentRequest();
        }
        // Set after deserialization so the id from the URL always replaces any patientId inside
        // the detail JSON. For example, detail {"patientId":"B"} on /v1/patients/A/document is
        // stored against A.
        request.setPatientId(patientId);
        // The files part is passed on unchanged. The body sent back is the PatientDocumentDetail
        // the component returns.
        PatientDocumentDetail patientDocumentDetail = patientComponent.uploadPatientMultipleDocument(request, uploadedFiles);
        return Response.ok(patientDocumentDetail).build();
    }

    /**
     * DELETE removes documents identified by the patient id and groupId together; only
     * UserInputException is declared. The reply is a fixed message, not the removed documents.
     */
    @DELETE
    @Path("/{patientId}/documents/{groupId}")
    @ApiOperation(value = "Delete Patient Documents", response = ApiResponseStatus.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Fetched documents successfully.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response deletePatientDocument(@PathParam("patientId")
                                            final String patientId,
                                            @PathParam("groupId")
                                            final String groupId)
            throws UserInputException {
        patientComponent.deletePatientDocument(patientId, groupId);
        ApiResponseStatus response = new ApiResponseStatus();
        response.setMessage("Documents deleted successfully");
        return Response.ok(response).build();
    }

    /**
     * The limit and appointmentId query parameters are optional. Limit is an Integer rather than
     * an int, so an omitted value stays null instead of becoming 0.
     */
    @GET
    @Path("/{patientId}/vitals")
    @ApiOperation(value = "Get Patient Vitals list", response = PatientVitalDetails.class, responseContainer = "List")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Fetched vitals successfully.",
                    response = PatientVitalDetails.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response getPatientVitals(@PathParam("patientId")
                                     final String patientId,
                                     @QueryParam("limit") final Integer limit,
                                     @QueryParam("appointmentId")
                                     final String appointmentId) {
        // The component takes the appointment id before the limit, the reverse of the order in
        // this method's parameter list.
        PaginatedResponseEntity<PatientVitalDetails> vitalsList = patientComponent.getPatientVitalsList(patientId, appointmentId, limit);
        return Response.ok(vitalsList).build();
    }


    /**
     * POST on vitals/search follows the same pattern as documents/search: the
     * DataTableSearchRequest is passed straight to the component with the patient id and nothing
     * is added from context.
     */
    @POST
    @Path("/{patientId}/vitals/search")
    @ApiOperation(value = "Get Patient Vitals list", response = PatientVitalDetails.class, responseContainer = "List")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Fetched vitals successfully.",
                    response = PatientVitalDetails.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response getPatientVitalsPaginated(@PathParam("patientId")
                                   final String patientId,
                                              final DataTableSearchRequest dataTableRequest)
            throws UserInputException, SystemException {
        DataTableResponse<List<PatientVitalDetails>> vitalsList = patientComponent.getPatientVitalsListPaginated(patientId, dataTableRequest);
        return Response.ok(vitalsList).build();
    }


    /**
     * Shares its path with the vitals GET and is told apart by the POST method. The body comes
     * first and the path id second in the component call.
     */
    @POST
    @Path("/{patientId}/vitals")
    @ApiOperation(value = "Add Patient vitals", response = PatientVitalDetails.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Vitals added successfully.",
                    response = PatientVitalDetails.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response addPatientVitals(@PathParam("patientId")
                                     final String patientId,
                                     final PatientVitalsRequest vitalRequest)
            throws UserInputException {
        // The component's return value, if any, is not used. The client gets a fixed success
        // message rather than the stored vitals.
        patientComponent.addPatientVitalsList(vitalRequest, patientId);
        ApiResponseStatus status = new ApiResponseStatus();
        status.setMessage("Patient vital added successfully");
        return Response.ok(status).build();
    }

    /**
     * The three preventive-care handlers and the two existing-conditions handlers all pass the
     * vendor id and declare ForbiddenAccessException.
     */
    @POST
    @Path("/{patientId}/preventive-care")
    @ApiOperation(value = "Add Patient preventive care", response = ApiResponseStatus.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient preventive care added successfully.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response addPatientPreventiveCare(@PathParam("patientId")
                                             final String patientId,
                                             final PreventiveCareDetailsRequest request)
            throws UserInputException, ForbiddenAccessException {
        // As with vitals, the request body is passed before the path id, and the reply is a fixed
        // message rather than the saved entry.
        patientComponent.addPreventiveCareForPatient(request, patientId, getVendorId());
        ApiResponseStatus status = new ApiResponseStatus();
        status.setMessage("Preventive Care added successfully");
        return Response.ok(status).build();
    }

    /**
     * Both query parameters are optional and arrive as null when omitted; the component receives
     * them along with the vendor id.
     */
    @GET
    @Path("/{patientId}/preventive-care")
    @ApiOperation(value = "Get Patient preventive care list", response = PreventiveCareDetails.class, responseContainer = "List")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient preventive care fetched successfully.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response getPatientPreventiveCareList(@PathParam("patientId")
                                                 final String patientId,
                                                 @QueryParam("appointmentId")
                                                 final String appointmentId,
                                                 @QueryParam("prescriptionId")
                                                 final String prescriptionId)
            throws UserInputException, ForbiddenAccessException {
        // The list is sent without a wrapper object, so the JSON body is a plain array, possibly
        // empty.
        List<PreventiveCareDetails> list = patientComponent.getPreventiveCareListForPatient(patientId, appointmentId, prescriptionId, getVendorId());
        return Response.ok(list).build();
    }

    /**
     * The preventive care id is bound as an Integer. A segment that cannot be converted fails
     * before this method runs and JAX-RS answers 404: for example,
     * /v1/patients/p1/preventive-care/12 passes 12, while .../preventive-care/abc never reaches
     * this method.
     */
    @DELETE
    @Path("/{patientId}/preventive-care/{preventiveCareId}")
    @ApiOperation(value = "Delete Patient preventive care list", response = ApiResponseStatus.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient preventive care deleted successfully.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response deletePatientPreventiveCareList(@PathParam("patientId")
                                                    final String patientId,
                                                    @PathParam("preventiveCareId")
                                                    final Integer preventiveCareId)
            throws UserInputException, ForbiddenAccessException {
        patientComponent.deletePreventiveCareForPatient(patientId, preventiveCareId, getVendorId());
        ApiResponseStatus response = new ApiResponseStatus();
        response.setMessage("Preventive Care removed successfully");
        return Response.ok(response).build();
    }

    /**
     * POST on existing-conditions stores the PatientHistoryDetailsRequest for the path patient,
     * adding the vendor id.
     */
    @POST
    @Path("/{patientId}/existing-conditions")
    @ApiOperation(value = "Add Patient Existing Conditions", response = ApiResponseStatus.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient Existing Conditions added successfully.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response addPatientExistingConditions(@PathParam("patientId")
                                                 final String patientId,
                                                 final PatientHistoryDetailsRequest request)
            throws UserInputException, ForbiddenAccessException {
        // The reply is a fixed message; nothing the component might return is sent back.
        patientComponent.addPatientExistingConditions(request, patientId, getVendorId());
        ApiResponseStatus status = new ApiResponseStatus();
        status.setMessage("Existing conditions added successfully");
        return Response.ok(status).build();
    }

    /**
     * The GET on the same path returns the PatientHistoryDetails object directly as the body,
     * without masking or wrapping.
     */
    @GET
    @Path("/{patientId}/existing-conditions")
    @ApiOperation(value = "Get Patient Existing Conditions", response = ApiResponseStatus.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient Existing Conditions fetched successfully.",
                    response = PatientHistoryDetails.class),
            @ApiResponse(code = 400, message = "Invalid inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = ApiResponseStatus.class) })
    public Response getPatientExistingConditions(@PathParam("patientId")
                                                 final String patientId)
            throws UserInputException, ForbiddenAccessException {
        PatientHistoryDetails details = patientComponent.getPatientExistingConditions(patientId, getVendorId());
        return Response.ok(details).build();
    }

    /**
     * POST on /search returns a DataTableResponse of patients. The steps below run in a fixed
     * order: a null check, then the paging check, then the vendor id overwrite, then the component
     * call and masking.
     */
    @POST
    @Path("/search")
    @ApiOperation(value = "Search Patient", response = DataTableResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient created successfully.",
                    response = DataTableResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.",
                    response = DataTableResponse.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = DataTableResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = DataTableResponse.class) })
    public Response searchPatient(final SearchPatientRequest searchPatientRequest)
            throws UserInputException, SystemException {
        // JAX-RS can pass a null entity when the POST body is empty. This guard turns that case
        // into a UserInputException before any getter is called on the request.
        if (searchPatientRequest == null)
            throw new UserInputException("Empty Search Request Payload");

        // The inherited validateLimitOffset gets the client's limit and offset before the vendor
        // id is set and before the component is called.
        validateLimitOffset(searchPatientRequest.getLimit(), searchPatientRequest.getOffset());
        // Any vendorId the client put in the payload is replaced by the context value, so the
        // component always sees the caller's vendor.
        searchPatientRequest.setVendorId(getVendorId());
        DataTableResponse<List<PatientDetails>> dataTableResponse = patientComponent.searchPatient(searchPatientRequest);

        // Each row in the returned data list is masked in place, so the DataTableResponse already
        // holds masked phone and email values when it is serialized. This is the same masking as
        // on the single-patient GET.
        for (PatientDetails prx : dataTableResponse.getData()) {
            prx.setPhone(OneRxUtil.maskPhoneNumber(prx.getPhone()));
            prx.setEmail(OneRxUtil.maskEmail(prx.getEmail()));
        }
        return Response.ok(dataTableResponse).build();
    }

    /**
     * POST on /auto-suggest repeats the null guard, paging check and vendor id overwrite of
     * searchPatient, but on a DataTableSearchRequest.
     */
    @POST
    @Path("/auto-suggest")
    @ApiOperation(value = "Auto Suggest Patient search", response = AutoSuggestResponse.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Patient created successfully.",
                    response = AutoSuggestResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.",
                    response = AutoSuggestResponse.class),
            @ApiResponse(code = 403,
                    message = "AccessForbidden", response = AutoSuggestResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.",
                    response = AutoSuggestResponse.class) })
    public Response autoSuggestSearch(final DataTableSearchRequest dataTableSearchRequest)
            throws UserInputException, SystemException {
        if (dataTableSearchRequest == null)
            throw new UserInputException("Empty autosuggest search request payload");

        validateLimitOffset(dataTableSearchRequest.getLimit(), dataTableSearchRequest.getOffset());
        dataTableSearchRequest.setVendorId(getVendorId());
        // Unlike searchPatient, no masking step follows. The list is wrapped in
        // AutoSuggestResponse with a null second argument, the same pattern as PatientResponse.
        List<AutoSuggest> list = patientComponent.autoSuggestSearch(dataTableSearchRequest);
        return Response.ok(new AutoSuggestResponse(list, null)).build();
    }

}
