/*
 * A typed front for the scheduler service's routes. Each method posts its body through the shared
 * ApiClient and names the class that Gson reads the answer into. The ApiClient supplies the base
 * path and headers, so configure it before calling. A non-2xx answer or a network failure comes
 * back as ApiException. A 2xx answer with an empty body gives null, so check for null before
 * reading data.
 */
package com.cyralor.onerx.scheduler.client.api;

import com.cyralor.onerx.scheduler.client.ApiClient;
import com.cyralor.onerx.scheduler.client.ApiException;
import com.cyralor.onerx.scheduler.model.AddDoctorResponse;
import com.cyralor.onerx.scheduler.model.AddVendorResponse;
import com.cyralor.onerx.scheduler.model.AssignDoctorRequest;
import com.cyralor.onerx.scheduler.model.AssignDoctorResponse;
import com.cyralor.onerx.scheduler.model.BlockDoctorRequest;
import com.cyralor.onerx.scheduler.model.BlockDoctorResponse;
import com.cyralor.onerx.scheduler.model.DeleteDoctorResponse;
import com.cyralor.onerx.scheduler.model.DoctorRequest;
import com.cyralor.onerx.scheduler.model.DoctorResponseData;
import com.cyralor.onerx.scheduler.model.HoldPrescriptionRequest;
import com.cyralor.onerx.scheduler.model.HoldPrescriptionResponse;
import com.cyralor.onerx.scheduler.model.ReassignDoctorResponse;
import com.cyralor.onerx.scheduler.model.ReleaseDoctorRequest;
import com.cyralor.onerx.scheduler.model.ReleaseDoctorResponse;
import com.cyralor.onerx.scheduler.model.UpdateVendorRequest;
import com.cyralor.onerx.scheduler.model.UpdateVendorResponse;

/**
 * The doctor-assignment scheduler service: doctor pools, prescription assignment and holds, and
 * vendor settings. Every call posts JSON and reads the JSON answer.
 */
public class SchedulerServiceApi {

    /**
     * Base path and headers changed through getApiClient apply to every method here.
     */
    private final ApiClient apiClient;

    public SchedulerServiceApi(final ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /** POST /doctors */
    public AddDoctorResponse addDoctor(final DoctorRequest body) throws ApiException {
        return apiClient.invoke("POST", "/doctors", body, AddDoctorResponse.class);
    }

    /** POST /doctors/remove */
    public DeleteDoctorResponse removeDoctor(final DoctorRequest body) throws ApiException {
        // Removal posts the same DoctorRequest shape as addDoctor.
        return apiClient.invoke("POST", "/doctors/remove", body, DeleteDoctorResponse.class);
    }

    /** POST /doctors/block */
    public BlockDoctorResponse blockDoctor(final BlockDoctorRequest body) throws ApiException {
        return apiClient.invoke("POST", "/doctors/block", body, BlockDoctorResponse.class);
    }

    /** POST /doctors/release */
    public ReleaseDoctorResponse releaseDoctor(final ReleaseDoctorRequest body) throws ApiException {
        return apiClient.invoke("POST", "/doctors/release", body, ReleaseDoctorResponse.class);
    }

    /** POST /prescriptions/assign */
    public AssignDoctorResponse assignDoctor(final AssignDoctorRequest body) throws ApiException {
        // The answer's data lists the chosen doctor ids, the language used, its tier and whether a
        // fallback was taken.
        return apiClient.invoke("POST", "/prescriptions/assign", body, AssignDoctorResponse.class);
    }

    /** POST /prescriptions/reassign */
    public ReassignDoctorResponse reassignDoctor(final AssignDoctorRequest body) throws ApiException {
        // Sends the same AssignDoctorRequest as assignDoctor but reads the answer as
        // ReassignDoctorResponse.
        return apiClient.invoke("POST", "/prescriptions/reassign", body, ReassignDoctorResponse.class);
    }

    /** POST /prescriptions/hold */
    public HoldPrescriptionResponse hold(final HoldPrescriptionRequest body) throws ApiException {
        // The hold body carries the same vendor, prescription and language fields as an
        // assignment.
        return apiClient.invoke("POST", "/prescriptions/hold", body, HoldPrescriptionResponse.class);
    }

    /** POST /vendors */
    public AddVendorResponse addVendor(final DoctorResponseData body) throws ApiException {
        // A new vendor is sent as a DoctorResponseData: the vendor id with its doctors and its
        // timing settings.
        return apiClient.invoke("POST", "/vendors", body, AddVendorResponse.class);
    }

    /** POST /vendors/update */
    public UpdateVendorResponse updateVendor(final UpdateVendorRequest body) throws ApiException {
        // Uses the scheduler model's UpdateVendorRequest, not the vendor form class of the same
        // name.
        return apiClient.invoke("POST", "/vendors/update", body, UpdateVendorResponse.class);
    }
}
