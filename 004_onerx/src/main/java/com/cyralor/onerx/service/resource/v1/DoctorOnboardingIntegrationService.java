/*
 * Serves an external integration under /v1/integration that creates and updates doctors, sets
 * profile pictures, languages, KYC photos and bank details by doctor code, toggles a doctor's
 * active status and searches vendors. Every endpoint first passes the value of the
 * x-1rx-integration-api-key header to IntegrationAuthUtil.verify before doing anything else. The
 * remaining work is delegated to the doctor, language, user and vendor components. Response shapes
 * differ: doctor details wrapped in CreateDoctorResponse, plain text messages carrying an update
 * count, a map with the count, an empty 200, or a vendor list.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.OneTime;
import com.cyralor.onerx.model.doctor.CreateDoctorResponse;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.doctor.IntegrationCreateDoctorRequest;
import com.cyralor.onerx.model.doctor.IntegrationDoctorBankDetailsRequest;
import com.cyralor.onerx.model.doctor.IntegrationDoctorKycPhotoRequest;
import com.cyralor.onerx.model.doctor.IntegrationDoctorLanguagesRequest;
import com.cyralor.onerx.model.doctor.IntegrationDoctorProfilePicRequest;
import com.cyralor.onerx.model.doctor.IntegrationUpdateDoctorRequest;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.DoctorLanguageComponent;
import com.cyralor.onerx.service.component.UserComponent;
import com.cyralor.onerx.service.component.VendorComponent;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.util.IntegrationAuthUtil;

import io.swagger.annotations.Api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import springfox.documentation.annotations.ApiIgnore;

/**
 * The class is hidden from generated API documentation by both ApiIgnore and hidden = true. Unlike
 * the doctor-facing resources, it takes no UserContext, so callers are identified only by the API
 * key header.
 */
@Path("/v1/integration")
@Service
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
@ApiIgnore
@Api(value = "Integration Services", hidden = true, produces = MediaType.APPLICATION_JSON)
public class DoctorOnboardingIntegrationService {

    private static final Logger log  = LogManager.getLogger(DoctorOnboardingIntegrationService.class);
    // Every endpoint's @HeaderParam reads this header name. If the header is absent, apiKey
    // arrives as null and is still handed to verify.
    static final String         AUTH_HEADER_NAME = "x-1rx-integration-api-key";

    @Resource(name = "doctorComponent")
    private DoctorComponent     doctorComponent;

    @Resource(name = "doctorLanguageComponent")
    private DoctorLanguageComponent doctorLanguageComponent;

    // The repository is used only for the existence check in createDoctor; all writes go through
    // the components.
    @Resource(name = "doctorRepository")
    private DoctorRepository    doctorRepository;

    @Resource(name = "vendorComponent")
    private VendorComponent     vendorComponent;

    @Resource(name = "userComponent")
    private UserComponent       userComponent;

    @Resource(name = "integrationAuthUtil")
    private IntegrationAuthUtil integrationAuthUtil;

    @POST
    @Path("/doctors")
    public Response createDoctor(@HeaderParam(AUTH_HEADER_NAME) final String apiKey,
                                 final IntegrationCreateDoctorRequest request)
        throws UserInputException, SystemException, ForbiddenAccessException {
        // The key is verified before the body is inspected, so the auth check is always reached
        // first, even for an empty request.
        integrationAuthUtil.verify(apiKey);
        if (request == null) {
            throw new UserInputException("Request body cannot be empty");
        }
        // The duplicate check runs only when the caller supplies a doctor id. With a blank id the
        // lookup is skipped and creation proceeds directly.
        if (StringUtils.isNotBlank(request.getDoctorId())
            && doctorRepository.findById(request.getDoctorId()).isPresent()) {
            log.info("Integration createDoctor conflict: doctorId {} already exists", request.getDoctorId());
            // A clash is answered with status 409 and a plain message string as the entity, not an
            // exception, so nothing is created.
            return Response.status(HttpStatus.CONFLICT.value())
                           .entity("Doctor with id " + request.getDoctorId() + " already exists.")
                           .build();
        }
        final DoctorDetails doctor = doctorComponent.createDoctorFromIntegration(request);
        return Response.ok(new CreateDoctorResponse(doctor, null)).build();
    }

    @PUT
    @Path("/doctors/{id}")
    public Response updateDoctor(@HeaderParam(AUTH_HEADER_NAME) final String apiKey,
                                 @PathParam("id") final String doctorId,
                                 final IntegrationUpdateDoctorRequest request)
        throws UserInputException, SystemException, ForbiddenAccessException {
        integrationAuthUtil.verify(apiKey);
        // Neither the path id nor the body is checked here; both go to the component as received.
        final DoctorDetails doctor = doctorComponent.updateDoctorFromIntegration(doctorId, request);
        return Response.ok(new CreateDoctorResponse(doctor, null)).build();
    }

    /**
     * Sets the profile pic for doctor(s) identified by their doctorCode; the number of
     * updated doctors is returned.
     */
    @PUT
    @Path("/doctors/profile-pic")
    public Response updateDoctorProfilePicByCode(@HeaderParam(AUTH_HEADER_NAME) final String apiKey,
                                                 final IntegrationDoctorProfilePicRequest request)
        throws UserInputException, SystemException, ForbiddenAccessException {
        integrationAuthUtil.verify(apiKey);
        if (request == null) {
            throw new UserInputException("Request body cannot be empty");
        }
        // The count can be zero when no doctor has that code, and the endpoint still answers 200
        // with "Updated profile pic for 0 doctor(s).".
        final int updated = doctorComponent.updateProfilePicByDoctorCode(request.getDoctorCode(),
                                                                         request.getProfilePicUrl());
        return Response.ok("Updated profile pic for " + updated + " doctor(s).").build();
    }

    /**
     * Updates the supported languages for doctor(s) identified by their doctorCode and
     * returns the stored languages.
     */
    @PUT
    @Path("/doctors/supported-languages")
    public Response updateDoctorSupportedLanguages(@HeaderParam(AUTH_HEADER_NAME) final String apiKey,
                                                   final IntegrationDoctorLanguagesRequest request)
        throws UserInputException, ForbiddenAccessException {
        integrationAuthUtil.verify(apiKey);
        if (request == null) {
            throw new UserInputException("Request body cannot be empty");
        }
        // The stored list is returned inside the message via List.toString, so two languages
        // appear as, for example, "[en, hi]".
        final List<String> stored = doctorLanguageComponent.updateSupportedLanguagesByDoctorCode(
            request.getDoctorCode(), request.getSupportedLanguages());
        return Response.ok("Updated supported languages for doctorCode " + request.getDoctorCode() + ": " + stored)
                       .build();
    }

    /**
     * Sets the KYC photo for doctor(s) identified by doctorCode; the number of updated
     * doctors is returned in the response body.
     */
    @PUT
    @Path("/doctors/kyc-photo")
    public Response updateDoctorKycPhotoByCode(@HeaderParam(AUTH_HEADER_NAME) final String apiKey,
                                               final IntegrationDoctorKycPhotoRequest request)
        throws UserInputException, ForbiddenAccessException {
        integrationAuthUtil.verify(apiKey);
        if (request == null) {
            throw new UserInputException("Request body cannot be empty");
        }
        final int updated = doctorComponent.updateKycPhotoByDoctorCode(request.getDoctorCode(),
                                                                       request.getKycPhotoUrl());
        // Unlike the other code-keyed endpoints, this returns a map, so the count can be read as a
        // field, e.g. {"updated": 2, "message": "Updated KYC photo for 2 doctor(s)."}.
        final Map<String, Object> body = new HashMap<>();
        body.put("updated", updated);
        body.put("message", "Updated KYC photo for " + updated + " doctor(s).");
        return Response.ok(body).build();
    }

    /**
     * Updates the bank details for doctor(s) identified by their doctorCode.
     */
    @PUT
    @Path("/doctors/bank-details")
    public Response updateDoctorBankDetails(@HeaderParam(AUTH_HEADER_NAME) final String apiKey,
                                            final IntegrationDoctorBankDetailsRequest request)
        throws UserInputException, SystemException, ForbiddenAccessException {
        integrationAuthUtil.verify(apiKey);
        if (request == null) {
            throw new UserInputException("Request body cannot be empty");
        }
        // As with the profile picture, a zero count for an unknown code still produces 200 and a
        // text message.
        final int updated = doctorComponent.updateBankDetailsByDoctorCode(request.getDoctorCode(),
                                                                          request.getBankDetails());
        return Response.ok("Updated bank details for " + updated + " doctor(s).").build();
    }

    @PUT
    @Path("/doctors/{id}/status")
    public Response updateDoctorStatus(@HeaderParam(AUTH_HEADER_NAME) final String apiKey,
                                       @PathParam("id") final String doctorId,
                                       @QueryParam("deactivate") @DefaultValue("false") final boolean deactivate)
        throws ForbiddenAccessException, ResourceNotFoundException {
        integrationAuthUtil.verify(apiKey);
        // The flag is inverted into an active status: omitting deactivate (default false) passes
        // true and activates the doctor, while deactivate=true passes false.
        userComponent.updateStatusFromIntegration(doctorId, !deactivate);
        return Response.ok().build();
    }

    @GET
    @Path("/vendors")
    public Response searchVendor(@HeaderParam(AUTH_HEADER_NAME) final String apiKey,
                                 @QueryParam("vendorSearch") final String vendorSearchParam,
                                 @QueryParam("length") final Integer length)
        throws ForbiddenAccessException {
        integrationAuthUtil.verify(apiKey);
        // Both query parameters are optional; an absent length arrives as a null Integer and is
        // passed to autoSuggestVendor unchanged.
        final List<OneTime> vendors = vendorComponent.autoSuggestVendor(vendorSearchParam, length);
        return Response.ok(vendors).build();
    }
}
