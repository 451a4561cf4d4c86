/*
 * Exposes vendor administration as JSON REST endpoints under /v1/vendors. Each method takes path,
 * query, body or multipart input, hands it to VendorComponent (or DoctorComponent for SIP agent
 * status), and wraps the result in a 200 response. Where a request body carries a vendor id, the
 * path id is written into it first, so the URL decides which vendor is changed. The two
 * search-endpoint configuration calls save through the component and then evict that vendor's
 * VENDOR_ID_CACHE entry through the shared cache manager. No method catches anything, so failures
 * surface as the checked exceptions the components throw.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.StringResponse;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.vendor.AddVendorRequest;
import com.cyralor.onerx.model.vendor.SipAgentStatusResponse;
import com.cyralor.onerx.model.vendor.SipConfigRequest;
import com.cyralor.onerx.model.vendor.UpdateVendorRequest;
import com.cyralor.onerx.model.vendor.VendorAuthServerConfigRequest;
import com.cyralor.onerx.model.vendor.VendorCallConfigsRequest;
import com.cyralor.onerx.model.vendor.VendorDetailResponse;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.model.vendor.VendorListResponse;
import com.cyralor.onerx.model.vendor.VendorMedicineSearchEndpointConfig;
import com.cyralor.onerx.model.vendor.VendorPreventiveCareDetails;
import com.cyralor.onerx.model.vendor.VendorProcedureSearchEndpointConfig;
import com.cyralor.onerx.model.vendor.VendorPropertiesUpdateRequest;
import com.cyralor.onerx.model.vendor.VendorSearchRequest;
import com.cyralor.onerx.model.vendor.VendorSearchResponseEntity;
import com.cyralor.onerx.model.vendor.WebhookConfigUpdateRequest;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.VendorComponent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.InputStream;
import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.springframework.stereotype.Service;

@Path("/v1/vendors")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Vendor Services", produces = MediaType.APPLICATION_JSON)
public class VendorService extends UserContext {


    /**
     * One static logger for the class. Only some endpoints log; the rest delegate silently.
     */
    private static final Logger log = LogManager.getLogger(VendorService.class);

    /**
     * Injected by bean name, so renaming the bean definition elsewhere breaks this wiring. Nearly
     * every endpoint here delegates to this component.
     */
    @Resource(name = "vendorComponent")
    private VendorComponent vendorComponent;

    /**
     * Used by a single endpoint, the SIP agent status lookup. Everything else goes through
     * vendorComponent.
     */
    @Resource(name = "doctorComponent")
    private DoctorComponent doctorComponent;

    /**
     * Bean name "1rxCacheManager" must match the registered cache manager bean. Its only use here
     * is evicting a vendor's cached entry after the search endpoint configuration changes.
     */
    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    /**
     * GET /v1/vendors/{vendorId}. The vendor id arrives unchecked from the path, and any lookup or
     * access failure comes from the component as the declared exceptions.
     */
    @GET
    @Path("/{vendorId}")
    @ApiOperation(value = "Get vendor by Id", response = VendorDetailResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Fetched successfully.", response = VendorDetailResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = VendorDetailResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = VendorDetailResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = VendorDetailResponse.class),
    })
    public Response getVendorDetail(@PathParam("vendorId") final String vendorId)
            throws UserInputException, ForbiddenAccessException {

        // Logs the requested id before the lookup, so a failed lookup still leaves a trace of
        // which vendor was asked for.
        log.info("fetching vendor details.(vendorId={})", vendorId);
        // All fetching and any not-found or permission handling happen inside the component; this
        // method only wraps the returned VendorDetails.
        final VendorDetails vendor = vendorComponent.getVendorDetails(vendorId);
        // The details are wrapped in VendorDetailResponse with a null second argument, and
        // Response.ok().entity(...) builds a 200 with that body.
        return Response.ok().entity(new VendorDetailResponse(vendor, null)).build();
    }

    /**
     * GET /v1/vendors with no path suffix returns every vendor the component yields. The method
     * takes no parameters, so any filtering or scoping is up to the component.
     */
    @GET
    @ApiOperation(value = "Get all vendors", response = VendorListResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Fetched successfully.", response = VendorListResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = VendorListResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = VendorListResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = VendorListResponse.class),
    })
    public Response getAllVendors() throws UserInputException, ForbiddenAccessException {
        // An empty result is still returned with status 200, since nothing here checks the list
        // size.
        final List<VendorDetails> vendors = vendorComponent.getAllVendors();
        // Same wrapping pattern as the single-vendor fetch: a list response object with a null
        // second argument.
        return Response.ok().entity(new VendorListResponse(vendors, null)).build();
    }

    /**
     * POST /v1/vendors/{vendorId}/activate. It shares VendorComponent.activate with the deactivate
     * endpoint and differs only in the boolean flag.
     */
    @POST
    @Path("/{vendorId}/activate")
    @ApiOperation(value = "Activate Vendor", response = BooleanResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Activated successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class),
    })
    public Response activate(@PathParam("vendorId") final String vendorId) throws UserInputException {
        // The log text is the same as the fetch endpoint's. Only the vendor id in it tells
        // activation calls apart from others.
        log.info("fetching vendor details.(vendorId={})", vendorId);
        // Passing true sets the vendor active. Whether that is an update or a no-op for an already
        // active vendor is decided inside the component.
        vendorComponent.activate(vendorId, true);
        // The true in the body means the call finished without an exception; it is not read back
        // from the vendor's state.
        return Response.ok().entity(new BooleanResponse(true, null)).build();
    }

    /**
     * POST /v1/vendors/{vendorId}/deactivate. It is the mirror of activate and calls the same
     * component method with false.
     */
    @POST
    @Path("/{vendorId}/deactivate")
    @ApiOperation(value = "Deactivate Vendor", response = BooleanResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Deactivated successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class),
    })
    public Response deactivate(@PathParam("vendorId") final String vendorId) throws UserInputException {
        // Same log text as activate and fetch, so grep on the vendor id rather than the message to
        // follow a deactivation.
        log.info("fetching vendor details.(vendorId={})", vendorId);
        // Passing false turns the vendor inactive through the same code path as activation.
        vendorComponent.activate(vendorId, false);
        // The body is BooleanResponse(true) even though the vendor is now inactive. Here true only
        // signals that the call completed.
        return Response.ok().entity(new BooleanResponse(true, null)).build();
    }

    /**
     * GET /v1/vendors/preventive-care/{patientId}/filtered. Unlike the other endpoints, the vendor
     * does not come from the path but from the inherited UserContext. The age bounds are optional
     * query parameters.
     */
    @GET
    @Path("/preventive-care/{patientId}/filtered")
    @ApiOperation(value = "Get all vendor preventive care details.", response = BooleanResponse.class)
    public Response getVendorPreventiveCareFiltered(@PathParam("patientId") final String patientId,
                                                    @QueryParam("minAge") final Integer minAge,
                                                    @QueryParam("maxAge") final Integer maxAge) throws UserInputException {
        // getVendorId() is read once here for logging and again on the next line. Both reads refer
        // to the same request context.
        log.info("fetching vendor details.(vendorId={})", getVendorId());
        // minAge and maxAge are Integer, not int, so an omitted query parameter arrives as null
        // and is passed through unchanged. For example, ?minAge=40 gives (patientId, vendor, 40,
        // null). How null bounds are treated is left to the component.
        final List<VendorPreventiveCareDetails> details = vendorComponent.getVendorPreventiveMeasuresForPatientsFiltered(patientId, getVendorId(),minAge,maxAge);
        // The raw list is returned as the entity with no response wrapper, so clients get a bare
        // JSON array, unlike most endpoints here.
        return Response.ok().entity(details).build();
    }

    /**
     * POST /v1/vendors/{vendorId}/configure-medicine-search-endpoint. The body is the medicine
     * search endpoint configuration; it is saved, then the vendor's cache entry is cleared.
     */
    @POST
    @Path("/{vendorId}/configure-medicine-search-endpoint")
    @ApiOperation(value = "Configure medicine Search Endpoint", response = BooleanResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Activated successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class),
    })
    public Response configureMedicineSearchEndpoint(@PathParam("vendorId") final String vendorId,
                                                    final VendorMedicineSearchEndpointConfig config)
            throws UserInputException, ForbiddenAccessException, SystemException {

        // Logged before saving, so a failed save can still be traced to the vendor id.
        log.info("Configure medicine search endpoint.(vendorId={})", vendorId);
        // Persists the configuration for the path vendor. The path id is passed alongside the body
        // rather than written into it.
        vendorComponent.saveMedicineSearchEndpointConfig(vendorId, config);
        // Eviction runs after the save so that the next read rebuilds the vendor entry from the
        // saved configuration. If the save throws, this line is skipped and the cache keeps
        // matching the unchanged stored data. Dropping the line would let cached vendor data keep
        // serving the old endpoint.
        onerxCacheManager.clearCacheByKey("VENDOR_ID_CACHE", vendorId);
        // A true body means both the save and the cache eviction completed without throwing.
        return Response.ok().entity(new BooleanResponse(true, null)).build();

    }

    /**
     * POST /v1/vendors/{vendorId}/configure-procedure-search-endpoint. It follows the medicine
     * variant step for step, but saves a procedure search endpoint configuration.
     */
    @POST
    @Path("/{vendorId}/configure-procedure-search-endpoint")
    @ApiOperation(value = "Configure medicine Search Endpoint", response = BooleanResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Activated successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class),
    })
    public Response configureProcedureSearchEndpoint(@PathParam("vendorId") final String vendorId,
                                                     final VendorProcedureSearchEndpointConfig config)
            throws UserInputException, ForbiddenAccessException, SystemException {

        // Logged before the save, as in the medicine variant.
        log.info("Configure procedure search endpoint.(vendorId={})", vendorId);
        // The vendor id travels as a separate argument, so the body does not need to carry it.
        vendorComponent.saveProcedureSearchEndpointConfig(vendorId, config);
        // Same save-then-evict order as the medicine endpoint, for the same reason: a cached
        // vendor entry must not outlive the configuration it was built from.
        onerxCacheManager.clearCacheByKey("VENDOR_ID_CACHE", vendorId);
        // Reached only if both the save and the eviction succeeded.
        return Response.ok().entity(new BooleanResponse(true, null)).build();

    }


    /**
     * POST /v1/vendors/search/vendors. Search criteria come in the body rather than query
     * parameters, so this uses POST even though it only reads.
     */
    @POST
    @Path("/search/vendors")
    @ApiOperation(value = "Search Vendors", response = DataTableResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendors fetched successfully.",
                    response = DataTableResponse.class),
            @ApiResponse(code = 400, message = "Invalid vendor search inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class),
    })
    public Response searchVendors(final VendorSearchRequest vendorSearchRequest)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // Paging, filtering and sorting all live in the component; the DataTableResponse it builds
        // is sent as is.
        DataTableResponse<List<VendorSearchResponseEntity>> vendors = vendorComponent.searchVendors(vendorSearchRequest);
        // Response.ok(entity) is the same as ok().entity(entity), giving a 200 with the table
        // response as the body.
        return Response.ok(vendors).build();
    }

    @POST
    @ApiOperation(value = "Add new Vendor", response = DataTableResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendors Added successfully.",
                    response = DataTableResponse.class),
            @ApiResponse(code = 400, message = "Invalid vendor add inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class),
    })
    public Response addNewVendor(@Valid final AddVendorRequest addVendorRequest)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The component creates the vendor and returns its new id, which is the only thing the
        // caller needs to address the vendor afterwards.
        String id = vendorComponent.addVendorDetails(addVendorRequest);
        // The id is sent back inside a StringResponse rather than as a Location header.
        return Response.ok(new StringResponse(id, null)).build();
    }




    @PUT
    @Path("/{vendorId}")
    @ApiOperation(value = "Update Vendor", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendors Updated successfully.",
                    response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid vendor update inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class),
    })
    public Response updateVendor(@Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") final String vendorId,
                                 @Valid final UpdateVendorRequest updateVendorRequest)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The path id overwrites any id in the body, so the URL alone decides which vendor is
        // updated. For example, a body claiming id B sent to /v1/vendors/A updates A.
        updateVendorRequest.setId(vendorId);
        // All field handling and existence checks are done by the component. This line only runs
        // after the id has been forced to the path value.
        vendorComponent.updateVendorDetails(updateVendorRequest);
        // A fixed confirmation string is returned; the updated vendor itself is not echoed back.
        return Response.ok(new StringResponse("Vendor Updated Successfully",null)).build();
    }

    /**
     * PUT /v1/vendors/{vendorId}/webhookConfig. It uses the same pattern as updateVendor:
     * validate, stamp the path id into the body, delegate.
     */
    @PUT
    @Path("/{vendorId}/webhookConfig")
    @ApiOperation(value = "Update Vendor Webhook Config", response = DataTableResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendor Webhook Updated successfully.",
                    response = DataTableResponse.class),
            @ApiResponse(code = 400, message = "Invalid vendor webhook update inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class),
    })
    public Response updateVendorWebhookConfig(@Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") final String vendorId,
                                              @Valid final WebhookConfigUpdateRequest webhookConfigUpdateRequest)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // Stamping the path vendor id into the request must happen before the component call, or
        // the update would use whatever vendor id the client put in the body.
        webhookConfigUpdateRequest.setVendorId(vendorId);
        // The stored webhook settings are changed by the component. Nothing here evicts
        // VENDOR_ID_CACHE, unlike the search endpoint configuration calls.
        vendorComponent.updateVendorWebhookConfigDetails(webhookConfigUpdateRequest);
        // The reply is a constant message, not the stored configuration.
        return Response.ok(new StringResponse("Vendor Webhook Config Updated Successfully",null)).build();
    }

    /**
     * PUT /v1/vendors/{vendorId}/callConfigs. Same stamp-then-delegate flow as the webhook
     * endpoint, for call configuration.
     */
    @PUT
    @Path("/{vendorId}/callConfigs")
    @ApiOperation(value = "Update Vendor Call Config", response = DataTableResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendor Call Config Updated successfully.",
                    response = DataTableResponse.class),
            @ApiResponse(code = 400, message = "Invalid vendor webhook update inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class),
    })
    public Response updateVendorCallConfig(@Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") final String vendorId,
                                           @Valid final VendorCallConfigsRequest vendorCallConfigsRequest)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The path id overrides any vendorId supplied in the body, tying the update to the URL's
        // vendor.
        vendorCallConfigsRequest.setVendorId(vendorId);
        // Validation beyond the @Valid annotations, and persistence, happen in the component.
        vendorComponent.updateVendorCallConfigDetails(vendorCallConfigsRequest);
        // The method returns this constant string on every successful call.
        return Response.ok(new StringResponse("Vendor Webhook Config Updated Successfully",null)).build();
    }

    /**
     * PUT /v1/vendors/{vendorId}/sip-config. Unlike the other update endpoints, the vendor id is
     * not written into the request body.
     */
    @PUT
    @Path("/{vendorId}/sip-config")
    @ApiOperation(value = "Update Vendor SIP Calling Config", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendor SIP config updated successfully.",
                    response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid SIP config inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class),
    })
    public Response updateVendorSipConfig(@Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") final String vendorId,
                                          @Valid final SipConfigRequest sipConfigRequest)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The vendor id goes to the component as a separate argument, so SipConfigRequest is used
        // exactly as the client sent it.
        vendorComponent.updateSipConfig(vendorId, sipConfigRequest);
        // A constant confirmation is returned after the component call completes without throwing.
        return Response.ok(new StringResponse("Vendor SIP Config Updated Successfully",null)).build();
    }

    /**
     * GET /v1/vendors/{vendorId}/sip-agent-status. This is the only endpoint served by
     * DoctorComponent, and it declares just ForbiddenAccessException.
     */
    @GET
    @Path("/{vendorId}/sip-agent-status")
    @ApiOperation(value = "SIP agent credential coverage across the vendor's active doctors",
            response = SipAgentStatusResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "SIP agent status.", response = SipAgentStatusResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class),
    })
    public Response getSipAgentStatus(@Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") final String vendorId)
            throws ForbiddenAccessException {
        // The component's result goes straight into the 200 body with no wrapper object, so its
        // shape is whatever DoctorComponent returns.
        return Response.ok(doctorComponent.getSipAgentStatus(vendorId)).build();
    }

    /**
     * PUT /v1/vendors/{vendorId}/properties. It follows the stamp-then-delegate pattern used by
     * the webhook and call config endpoints.
     */
    @PUT
    @Path("/{vendorId}/properties")
    @ApiOperation(value = "Update Vendor Properties Config", response = DataTableResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendor Properties Config Updated successfully.",
                    response = DataTableResponse.class),
            @ApiResponse(code = 400, message = "Invalid vendor Properties update inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class),
    })
    public Response updateVendorProperties(@Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") final String vendorId,
                                           @Valid final VendorPropertiesUpdateRequest vendorPropertiesUpdateRequest)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // Setting the vendor id from the path keeps the URL authoritative over whatever the body
        // carries.
        vendorPropertiesUpdateRequest.setVendorId(vendorId);
        // The component applies the property changes. No cache eviction is done here.
        vendorComponent.updateVendorProperties(vendorPropertiesUpdateRequest);
        // The reply is the same constant string the webhook and call config endpoints return.
        return Response.ok(new StringResponse("Vendor Webhook Config Updated Successfully",null)).build();
    }

    /**
     * PUT /v1/vendors/{vendorId}/auth-config. The body configures the vendor's auth server
     * settings; the vendor is taken from the path.
     */
    @PUT
    @Path("/{vendorId}/auth-config")
    @ApiOperation(value = "Update Vendor Auth Config", response = DataTableResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendor Auth Config Updated successfully.",
                    response = DataTableResponse.class),
            @ApiResponse(code = 400, message = "Invalid vendor Auth update inputs.",
                    response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class),
    })
    public Response updateVendorAuthServerConfig(@Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") final String vendorId,
                                           @Valid final VendorAuthServerConfigRequest request)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The vendor id must be set before delegation so the component updates the vendor named in
        // the URL.
        request.setVendorId(vendorId);
        // Any checks and storage of the auth server settings are done by the component.
        vendorComponent.updateVendorAuthServerConfig(request);
        // A fixed success message is returned; the stored settings are not echoed.
        return Response.ok(new StringResponse("Vendor Auth Server Config Updated Successfully",null)).build();
    }

    @POST
    @Path("/{vendorId}/logo")
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Add Vendor Logo", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendor Logo added successfully.", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = StringResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class),
    })
    public Response addVendorLogo(@FormDataParam("image") final InputStream uploadedInputStream,
                                  @FormDataParam("image") final FormDataContentDisposition fileDetail,
                                  @Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") String vendorId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The stream, its disposition and the vendor id go to the component together. It handles
        // storage and returns the resulting URL.
        String url = vendorComponent.addVendorLogo(uploadedInputStream, fileDetail, vendorId);
        // The returned URL is wrapped so the caller can use it directly without another fetch.
        StringResponse response = new StringResponse(url, null);
        // A 200 with the URL is sent only after the component returned without throwing.
        return Response.ok(response).build();
    }


    /**
     * DELETE /v1/vendors/{vendorId}/logo. It removes the logo set through the POST endpoint at the
     * same path.
     */
    @DELETE
    @Path("/{vendorId}/logo")
    @ApiOperation(value = "Delete vendor Logo", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendor Logo deleted successfully.", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = StringResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class),
    })
    public Response deleteVendorLogo(@Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") String vendorId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The component performs the removal. What happens when the vendor has no logo is decided
        // there.
        vendorComponent.deleteVendorLogo(vendorId);
        // The reply carries a fixed message rather than any state read back after deletion.
        StringResponse response = new StringResponse("Vendor Logo deleted successfully.", null);
        // Built only once the delete call returned normally.
        return Response.ok(response).build();
    }

    /**
     * POST /v1/vendors/{vendorId}/rx-logo. Same multipart shape as the main logo upload, but for
     * the prescription logo, stored through a separate component method.
     */
    @POST
    @Path("/{vendorId}/rx-logo")
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Add Vendor Prescription Logo", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendor Prescription Logo added successfully.", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = StringResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class),
    })
    public Response addVendorPrescriptionLogo(@FormDataParam("image") final InputStream uploadedInputStream,
                                              @FormDataParam("image") final FormDataContentDisposition fileDetail,
                                              @Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") String vendorId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // Delegates the upload to the prescription-logo component method and receives the stored
        // URL.
        String url = vendorComponent.addVendorPrescriptionLogo(uploadedInputStream, fileDetail, vendorId);
        // The URL is returned so clients can show the new prescription logo straight away.
        StringResponse response = new StringResponse(url, null);
        // A 200 with the URL body.
        return Response.ok(response).build();
    }

    /**
     * POST /v1/vendors/{vendorId}/vc-background. A multipart upload of the video consultation
     * background, using the same "image" form part name as the logo uploads.
     */
    @POST
    @Path("/{vendorId}/vc-background")
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Add Vendor Video Consultation Background", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Video consultation background added successfully.", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = StringResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class),
    })
    public Response addVendorVcBackgroundImage(@FormDataParam("image") final InputStream uploadedInputStream,
                                               @FormDataParam("image") final FormDataContentDisposition fileDetail,
                                               @Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") String vendorId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The component stores the image for the vendor and returns where it can be reached.
        String url = vendorComponent.addVendorVcBackgroundImage(uploadedInputStream, fileDetail, vendorId);
        // The returned URL becomes the response string.
        StringResponse response = new StringResponse(url, null);
        // Sent only when the component call finished without an exception.
        return Response.ok(response).build();
    }

    /**
     * DELETE /v1/vendors/{vendorId}/vc-background. It pairs with the background upload at the same
     * path.
     */
    @DELETE
    @Path("/{vendorId}/vc-background")
    @ApiOperation(value = "Delete Vendor Video Consultation Background", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Video consultation background deleted successfully.", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = StringResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class),
    })
    public Response deleteVendorVcBackgroundImage(@Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") String vendorId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // The component removes the vendor's background image.
        vendorComponent.deleteVendorVcBackgroundImage(vendorId);
        // A constant confirmation; no state is read back.
        StringResponse response = new StringResponse("Video consultation background deleted successfully.", null);
        // Returns 200 with the confirmation.
        return Response.ok(response).build();
    }

    /**
     * DELETE /v1/vendors/{vendorId}/rx-logo. It pairs with the prescription logo upload at the
     * same path and calls a separate component method from the main logo delete.
     */
    @DELETE
    @Path("/{vendorId}/rx-logo")
    @ApiOperation(value = "Delete vendor Logo", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Vendor Prescription Logo deleted successfully.", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid payload.", response = StringResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = StringResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class),
    })
    public Response deleteVendorPrescriptionLogo(@Valid @NotBlank(message = "VendorId not provided") @PathParam("vendorId") String vendorId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // Only the prescription logo is affected; the main logo is deleted through its own
        // endpoint.
        vendorComponent.deleteVendorPrescriptionLogo(vendorId);
        // The fixed message names the prescription logo, matching the method called above.
        StringResponse response = new StringResponse("Vendor Prescription Logo deleted successfully.", null);
        // Returns 200 with that message.
        return Response.ok(response).build();
    }

    /**
     * POST /v1/vendors/{vendorId}/generate-api-key. The new key is created by the component and
     * returned once in the response body.
     */
    @POST
    @Path("/{vendorId}/generate-api-key")
    @ApiOperation(value = "Generate API Key for Vendor", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "API Key generated successfully", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid Vendor ID", response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error", response = ApiResponseStatus.class),
    })
    public Response generateApiKey(@PathParam("vendorId") final String vendorId) throws UserInputException,
            ForbiddenAccessException {
        // Only the vendor id is logged, so the generated key never reaches the log from this
        // method.
        log.info("Generating API key for vendorId={}", vendorId);
        // Generation, and whatever happens to a previous key, is handled inside the component.
        final String newApiKey = vendorComponent.generateApiKey(vendorId);
        // The key is sent back in the body, the only place this method exposes it.
        return Response.ok(new StringResponse(newApiKey, null)).build();
    }

    /**
     * POST /v1/vendors/{vendorId}/generate-webhook-secret. Same shape as API key generation, but
     * calls the component's secret generator.
     */
    @POST
    @Path("/{vendorId}/generate-webhook-secret")
    @ApiOperation(value = "Generate Secret for Vendor", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Secret generated successfully", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid Vendor ID", response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "Access Forbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error", response = ApiResponseStatus.class),
    })
    public Response generateSecretKey(@PathParam("vendorId") final String vendorId) throws UserInputException,
            ForbiddenAccessException {
        // As with the API key, only the vendor id is logged and the generated value is left out.
        log.info("Generating Secret for vendorId={}", vendorId);
        // The value held in newApiKey here is the result of generateSecret, not of generateApiKey.
        final String newApiKey = vendorComponent.generateSecret(vendorId);
        // The secret is returned in the response body.
        return Response.ok(new StringResponse(newApiKey, null)).build();
    }
}
