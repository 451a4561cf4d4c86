/*
 * Adapts the generated scheduler client for doctor pools, prescription holds, doctor assignment
 * and vendor settings. Each method fills a request model, gets the API from
 * SchedulerServiceFactory on every call, unwraps getData(), and logs the scheduler's message or
 * doctor ids. Failures are logged with context. In most methods they are then replaced by a
 * SystemException carrying a fixed message, so the scheduler's own error text reaches only the
 * log. The only state is the injected factory.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.scheduler.client.ApiException;
import com.cyralor.onerx.scheduler.model.AddDoctorResponseData;
import com.cyralor.onerx.scheduler.model.AddVendorResponseData;
import com.cyralor.onerx.scheduler.model.AssignDoctorRequest;
import com.cyralor.onerx.scheduler.model.AssignDoctorResponseData;
import com.cyralor.onerx.scheduler.model.BlockDoctorRequest;
import com.cyralor.onerx.scheduler.model.BlockDoctorResponseData;
import com.cyralor.onerx.scheduler.model.DeleteDoctorResponseData;
import com.cyralor.onerx.scheduler.model.DoctorRequest;
import com.cyralor.onerx.scheduler.model.DoctorResponseData;
import com.cyralor.onerx.scheduler.model.HoldPrescriptionRequest;
import com.cyralor.onerx.scheduler.model.HoldPrescriptionResponseData;
import com.cyralor.onerx.scheduler.model.ReassignDoctorResponseData;
import com.cyralor.onerx.scheduler.model.ReleaseDoctorRequest;
import com.cyralor.onerx.scheduler.model.ReleaseDoctorResponseData;
import com.cyralor.onerx.scheduler.model.UpdateVendorRequest;
import com.cyralor.onerx.scheduler.model.UpdateVendorResponseData;
import com.cyralor.onerx.service.config.SchedulerServiceFactory;
import com.cyralor.onerx.service.pojo.AsyncAssignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository("schedulerServiceRespository")
public class SchedulerServiceRespository {

  private static final Logger log = LogManager.getLogger(SchedulerServiceRespository.class);

  public static final String BEAN_NAME = "schedulerServiceRespository";

  @Resource private SchedulerServiceFactory schedulerServiceFactory;

  /**
   * Adds the doctor without a language list, so the request leaves languages unset.
   */
  public void addDoctorToPool(final String doctorId, final String vendorId) throws SystemException {
    addDoctorToPool(doctorId, vendorId, null);
  }

  public void addDoctorToPool(
      final String doctorId, final String vendorId, final Collection<String> languages)
      throws SystemException {

    try {
      DoctorRequest doctroResquest = new DoctorRequest();
      doctroResquest.setId(doctorId);
      doctroResquest.setVendorId(vendorId);
      // A null collection leaves languages unset; otherwise it is copied into a new ArrayList, so
      // an empty collection is sent as an empty list.
      if (languages != null) {
        doctroResquest.setLanguages(new ArrayList<>(languages));
      }
      // Every exception in this block, from building the request through the log line, is mapped
      // to the single SystemException below.
      AddDoctorResponseData response =
          schedulerServiceFactory
              .schedulerServiceApi()
              .addDoctor(doctroResquest)
              .getData();
      log.info(
          "Add doctor to pool is successful. doctorId = {}, vendor = {} with message = {}",
          doctorId,
          vendorId,
          response.getMessage());
    } catch (Exception e) {
      log.error("Error while adding doctor to the pool. doctorId = {}, vendor = {}", doctorId, vendorId, e);
      // The original cause is only logged and is not chained into the SystemException, so callers
      // see just this fixed message.
      throw new SystemException("Error while adding doctor to the pool.");
    }
  }
  
  /**
   * Mirrors addDoctorToPool but calls removeDoctor with only the doctor id and vendor, never
   * languages.
   */
  public void removeDoctorFromPool(final String doctorId, final String vendorId) throws SystemException {

    try {
      DoctorRequest doctroResquest = new DoctorRequest();
      doctroResquest.setId(doctorId);
      doctroResquest.setVendorId(vendorId);

      DeleteDoctorResponseData  response =  schedulerServiceFactory
              .schedulerServiceApi()
              .removeDoctor(doctroResquest)
              .getData();

      log.info("Remove doctor to pool is successful. doctorId = {}, vendor = {} with message = {}",
              doctorId, vendorId, response.getMessage());

    } catch (Exception e) {
      log.error("Error while removing doctor to the pool. doctorId = {}, vendor = {}",
              doctorId, vendorId, e);
      throw new SystemException("Error while removing doctor from the pool.");
    }
  }

  /**
   * Asks the scheduler to block this doctor on the prescription; callers can tell the outcomes
   * apart only through the SystemException messages below.
   */
  public void blockDoctorForRx(final String doctorId, final String vendorId, final String prescriptionId)
      throws SystemException {

    try {
      BlockDoctorRequest request = new BlockDoctorRequest();
      request.setBlockDoctorId(doctorId);
      request.setVendorId(vendorId);
      request.setPrescriptionId(prescriptionId);

      BlockDoctorResponseData response =
          schedulerServiceFactory
              .schedulerServiceApi()
              .blockDoctor(request)
              .getData();
      log.info(
          "Blocking doctor for a prescription is successful. doctorId = {}, vendor = {} prescriptionId ={}, message = {}",
          doctorId,
          vendorId,
          prescriptionId,
          response.getMessage());
    } catch (ApiException e) {
      log.error(
          "Error while blocking doctor for a prescription. doctorId = {}, vendor = {} prescriptionId ={}",
          doctorId,
          vendorId,
          prescriptionId,
          e);
      // Maps scheduler status codes to caller-facing messages: 400 means another doctor already
      // took the prescription, 404 means no block was placed, and any other code gets a generic
      // message.
      if (e.getCode() == 400) {
        throw new SystemException(
            "The prescription is already accepted by another doctor. Please ignore.");
      } else if (e.getCode() == 404) {
        throw new SystemException(
            "No doctors blocked for Prescription "
                + prescriptionId
                + ". Blocking of Doctor failed.");
      } else {
        throw new SystemException("Error while blocking doctor for a prescription.");
      }
    } catch (Exception e) {
      // Exceptions other than ApiException get the same "already accepted" message as a 400, not
      // the generic one.
      log.error(
          "Error while blocking doctor for a prescription. doctorId = {}, vendor = {} prescriptionId ={}",
          doctorId,
          vendorId,
          prescriptionId,
          e);
      throw new SystemException(
          "The prescription is already accepted by another doctor. Please ignore.");
    }
  }
  
  /**
   * Holds without language hints: both language fields are sent as null.
   */
  public void holdRx(final String prescriptionId, final String vendorId) throws SystemException {
    holdRx(prescriptionId, vendorId, null, null);
  }

  /**
   * Null language and secondaryLanguage are set on the request as they are.
   */
  public void holdRx(final String prescriptionId, final String vendorId, final String language,
                     final String secondaryLanguage) throws SystemException{

    try {
      HoldPrescriptionRequest request = new HoldPrescriptionRequest();
      request.setVendorId(vendorId);
      request.setPrescriptionId(prescriptionId);
      request.setLanguage(language);
      request.setSecondaryLanguage(secondaryLanguage);

      HoldPrescriptionResponseData response =
              schedulerServiceFactory.schedulerServiceApi()
                      .hold(request)
                      .getData();
      log.info("Hold prescription is successful." +
              " vendor = {} prescriptionId ={}, message = {}",
              vendorId, prescriptionId, response.getMessage());
    }
    catch (Exception e) {
      log.error(
              "Error while holding prescription . " +
                      " vendor = {} prescriptionId ={}",
              vendorId, prescriptionId, e);
      throw new SystemException("Error while updating prescription status to hold.");
    }
  }

  /**
   * Best effort: no exception leaves this method. A failed release is logged with the exception
   * message only, without a stack trace, and the caller carries on.
   */
  public void releaseDoctorForNextRx(final String doctorId, final String vendorId,
                                     final String prescriptionId) {
    try {

      ReleaseDoctorRequest request = new ReleaseDoctorRequest();
      request.setDoctorId(doctorId);
      request.setVendorId(vendorId);
      request.setPrescriptionId(prescriptionId);

      ReleaseDoctorResponseData response = schedulerServiceFactory
              .schedulerServiceApi()
              .releaseDoctor(request)
              .getData();

      log.info("Release doctor after prescription reviewed is successful." +
              " doctorId = {}, vendor = {} prescriptionId = {}, message = {}",
              doctorId,
              vendorId,
              prescriptionId,
              response.getMessage());

    } catch (Exception e) {
      log
              .error("Error while releasing doctor after prescription reviewed. " +
                      "doctorId = {}, vendor = {} prescriptionId ={}, message = {}",
              doctorId, vendorId, prescriptionId, e.getMessage());
    }
  }

  /**
   * Calls the scheduler's assign endpoint without language hints and returns its doctor id list as
   * received, without copying or null checks.
   */
  public List<String> getAvailableDoctors(
      final String vendorId, final String prescriptionId) throws SystemException {

    // Only ApiException is caught below, so other runtime exceptions from the call or the log line
    // reach the caller unwrapped.
    try {
      AssignDoctorRequest request = new AssignDoctorRequest();
      request.setVendorId(vendorId);
      request.setPrescriptionId(prescriptionId);

      AssignDoctorResponseData response =
          schedulerServiceFactory
              .schedulerServiceApi()
              .assignDoctor(request)
              .getData();
      log.info(
          "Get All available doctor present in the pool for vendor = {} prescriptionId = {},"
              + " doctroIds = {} ",
          vendorId,
          prescriptionId,
          response.getDoctorIds());
      return response.getDoctorIds();
    } catch (ApiException e) {
      log.error("Error while getAvailableDoctors to review prescription."
                      + " vendor = {} prescriptionId ={}, error Code = {}",
              vendorId,
              prescriptionId,
              e.getCode(),
              e);
      throw new SystemException("Error while fetching all available doctor to reviewing the new prescription.");
    }
  }

  /**
   * Variant of {@link #getAvailableDoctors(String, String)} that also sends the
   * prescription's language and secondary language to the scheduler and returns
   * the assigned doctors together with the language, tier and fallback flag the
   * scheduler reports.
   */
  public AsyncAssignment assignDoctors(
      final String vendorId,
      final String prescriptionId,
      final String language,
      final String secondaryLanguage)
      throws SystemException {

    // As in getAvailableDoctors, only ApiException is turned into SystemException; other
    // exceptions propagate unchanged.
    try {
      AssignDoctorRequest request = new AssignDoctorRequest();
      request.setVendorId(vendorId);
      request.setPrescriptionId(prescriptionId);
      request.setLanguage(language);
      request.setSecondaryLanguage(secondaryLanguage);

      AssignDoctorResponseData response =
          schedulerServiceFactory
              .schedulerServiceApi()
              .assignDoctor(request)
              .getData();
      log.info(
          "Assign doctors for vendor = {} prescriptionId = {}: doctorIds = {},"
              + " language = {}, tier = {}, fallback = {}",
          vendorId,
          prescriptionId,
          response.getDoctorIds(),
          response.getLanguage(),
          response.getLanguageTier(),
          response.isLanguageFallbackUsed());
      // Doctor ids are copied into a HashSet, so a null list becomes an empty set and duplicates
      // collapse, and the scheduler's order is not kept; for example [d1, d2, d1] yields {d1, d2}.
      return AsyncAssignment.builder()
          .doctorIds(response.getDoctorIds() == null
              ? new HashSet<>()
              : new HashSet<>(response.getDoctorIds()))
          .language(response.getLanguage())
          .languageTier(response.getLanguageTier())
          .languageFallbackUsed(response.isLanguageFallbackUsed())
          .build();
    } catch (ApiException e) {
      log.error(
              "Error while assigning doctors to review prescription."
                      + " vendor = {} prescriptionId ={}, error Code = {}",
              vendorId,
              prescriptionId,
              e.getCode(),
              e);
      throw new SystemException(
              "Error while fetching all available doctor to reviewing the new prescription.");
    }
  }

  /**
   * Reuses AssignDoctorRequest for the reassign endpoint, sending vendor and prescription only.
   * Returns the scheduler's new doctor ids as received, and maps any exception to SystemException.
   */
  public List<String> reassignDoctorToRx(final String vendorId, final String prescriptionId) throws SystemException {
    try {
      AssignDoctorRequest request = new AssignDoctorRequest();
      request.setVendorId(vendorId);
      request.setPrescriptionId(prescriptionId);

      ReassignDoctorResponseData response =
              schedulerServiceFactory
                      .schedulerServiceApi()
                      .reassignDoctor(request)
                      .getData();

      log.info(
              "Reassigning process initiated for hold rx initiated for vendor = {} prescriptionId = {},"
                      + " doctorIds = {}",
              vendorId,
              prescriptionId,
              response.getDoctorIds());

      return response.getDoctorIds();

    } catch (Exception e) {
      log.error(
              "Error while reassigning the hold rx to new doctor. vendor = {} prescriptionId ={}",
              vendorId, prescriptionId, e);
      throw new SystemException("Error while reassigning the hold rx to new doctor.");
    }
  }

  /**
   * Registers a vendor by sending a DoctorResponseData body with an empty doctor list, plus the
   * vendor's immediate-unblock flag, timing and language-routing settings.
   */
  public void addVendorToScheduler(final VendorDetails vendorDetails) throws SystemException {

    try {
      DoctorResponseData vendorRequest = new DoctorResponseData();
      vendorRequest.setVendor(vendorDetails.getId());
      vendorRequest.setDoctors(new ArrayList<>());
      vendorRequest.setImmediateUnblock(vendorDetails.isImmediateUnblock());
      vendorRequest.setConcurrentDoctors(vendorDetails.getConcurrentDoctors());
      // Millisecond settings become whole seconds by integer division after intValue(): 90500 ms
      // gives 90. A null hold or block time leaves that field unset.
      if(vendorDetails.getMaxHoldTimeMillis() != null) {
        vendorRequest.setRxMaxHoldTime(vendorDetails.getMaxHoldTimeMillis().intValue() / 1000);
      }
      if(vendorDetails.getMaxBlockTimeMillis() != null) {
        vendorRequest.setRxMaxBlockTime(vendorDetails.getMaxBlockTimeMillis().intValue() / 1000);
      }
      // The notification interval and the delay after hold are divided without a null check. The
      // delay is divided by 1000L and so stays a long: 2500 ms gives 2.
      vendorRequest.setRxNotificationInterval(
              vendorDetails.getRxNotificationInterval() / 1000
      );
      vendorRequest.setDelayAfterHold(
              vendorDetails.getDelayAfterHoldTimeMillis() / 1000L
      );
      // Language-routing config
      vendorRequest.setLanguageRoutingMode(vendorDetails.getLanguageRoutingMode());
      vendorRequest.setDefaultLanguage(vendorDetails.getDefaultLanguage());
      // The fallback delay is already in seconds and is passed through without conversion.
      vendorRequest.setLanguageFallbackAfterSeconds(vendorDetails.getLanguageFallbackAfterSeconds());
      AddVendorResponseData response =
              schedulerServiceFactory
                      .schedulerServiceApi()
                      .addVendor(vendorRequest)
                      .getData();
      log.info(
              "Add vendor to pool is successful. vendor = {} with message = {}",
              vendorDetails.getId(),
              response.getMessage());
    } catch (Exception e) {
      // For scheduler errors the raw response body is logged first, because the SystemException
      // below carries only a fixed message.
      if(e instanceof  ApiException)
        log.error("Response Error From Scheduler: {}", ((ApiException) e).getResponseBody());

      log.error("Error while adding vendor to the pool. vendor = {}", vendorDetails.getId(), e);
      throw new SystemException("Error while Adding vendor to the pool.");
    }
  }

  /**
   * Pushes changed vendor settings with the same unit conversions as addVendorToScheduler, but
   * sends neither a doctor list nor the immediate-unblock flag.
   */
  public void updateVendorToScheduler(final VendorDetails vendorDetails) throws SystemException {

    try {
      UpdateVendorRequest vendorRequest = new UpdateVendorRequest();
      vendorRequest.setVendorId(vendorDetails.getId());
      vendorRequest.setConcurrentDoctors(vendorDetails.getConcurrentDoctors());
      if(vendorDetails.getMaxHoldTimeMillis() != null) {
        vendorRequest.setRxMaxHoldTime(vendorDetails.getMaxHoldTimeMillis().intValue() / 1000);
      }
      if(vendorDetails.getMaxBlockTimeMillis() != null) {
        vendorRequest.setRxMaxBlockTime(vendorDetails.getMaxBlockTimeMillis().intValue() / 1000);
      }
      vendorRequest.setRxNotificationInterval(
              vendorDetails.getRxNotificationInterval() / 1000
      );
      vendorRequest.setDelayAfterHold(
              vendorDetails.getDelayAfterHoldTimeMillis() / 1000L
      );
      // Language-routing config
      vendorRequest.setLanguageRoutingMode(vendorDetails.getLanguageRoutingMode());
      vendorRequest.setDefaultLanguage(vendorDetails.getDefaultLanguage());
      vendorRequest.setLanguageFallbackAfterSeconds(vendorDetails.getLanguageFallbackAfterSeconds());
      UpdateVendorResponseData response =
              schedulerServiceFactory
                      .schedulerServiceApi()
                      .updateVendor(vendorRequest)
                      .getData();
      log.info(
              "Update vendor to pool is successful. vendor = {} with message = {}",
              vendorDetails.getId(),
              response.getMessage());
    } catch (Exception e) {
      // Unlike the add path, an ApiException's response body is not logged here.
      log.error("Error while Updating vendor to the pool. vendor = {}", vendorDetails.getId(), e);
      throw new SystemException("Error while Updating vendor to the pool.");
    }
  }
  

}
