/*
 * Configuration bean that extends ParentController and exposes vendor-specific settings and
 * configured values through getters. Most feature checks read a boolean or integer vendor property
 * through CommonUtilityComponent. The vendor is the one from getVendorId, or an explicit vendor id
 * when a caller supplies a non-blank one. Four string fields are injected with @Value, and their
 * setters also let Spring Boot bind properties under the "base" prefix.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.service.component.CommonUtilityComponent;
import com.cyralor.onerx.service.constant.OnerxConstants;

import io.micrometer.core.instrument.util.StringUtils;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(Base.class)
@ConfigurationProperties("base")
public class Base extends ParentController {

  private static final String VENDOR_PATH = "/vendor/";

  @Resource(name = "commonUtilityComponent")
  private CommonUtilityComponent commonUtilityComponent;

  @Value("${onerx.app.assetspath}")
  private String assets;

  @Value("${file.upload.retrieve.location}")
  private String imageBasePath;

  @Value("#{'${onerx.vendor.rx.complaints.mandatory}'.split(',')}")
  private String complaintMandatoryVendors;

  @Value("${onerx.basepath}")
  private String basePath;

  /**
   * Integer vendor setting looked up for getVendorId, with 10 passed as the default.
   */
  public Integer getDoctorIdleTimeOut() {
    return commonUtilityComponent.getVendorIntegerPropertyOrDefault(getVendorId(), "@_@doctor.idle.timeout",
            10);
  }

  /**
   * Boolean vendor checks like this one pass false as the default value.
   */
  public boolean isSplitPrescriptionEnabled() {
    return commonUtilityComponent.getVendorBooleanPropertyOrDefault(getVendorId(), "@_@allow.split.prescription", false);
  }

  public boolean isQuantityUpdateEnabled() {
    return commonUtilityComponent.getVendorBooleanPropertyOrDefault(getVendorId(), "@_@allow.medicine.quantity.update", false);
  }

  /**
   * Methods that take a vendorId fall back to getVendorId when it is null or blank. An empty or
   * all-space argument uses the current vendor, while "V7" is passed on as is.
   */
  public int getMaxDaysRxWritingAllowed(final String vendorId) {
    return commonUtilityComponent.getMaxDaysRxWritingAllowed(StringUtils.isBlank(vendorId) ? getVendorId() : vendorId);
  }

  public boolean isConsultationChecklistEnabled(final String vendorId) {
    return commonUtilityComponent
        .getVendorBooleanPropertyOrDefault(StringUtils.isBlank(vendorId) ? getVendorId() : vendorId,
            "@_@show.consultation.checklist", false);
  }

  public boolean isCallMeLaterEnabled(final String vendorId) {
    return commonUtilityComponent
        .getVendorBooleanPropertyOrDefault(StringUtils.isBlank(vendorId) ? getVendorId() : vendorId,
            "@_@allow.call.me.later", false);
  }

  public boolean isNextVisitEnabled(final String vendorId) {
    return commonUtilityComponent
        .getVendorBooleanPropertyOrDefault(StringUtils.isBlank(vendorId) ? getVendorId() : vendorId,
            "@_@rx.next.visit.enable", false);
  }

  public String getCallMeLaterReason() {
    return "Patient requested to call later";
  }

  /**
   * Returns the OnerxConstants list reference directly; no copy is made here.
   */
  public List<Integer> getCallMeLaterDelays() {
    return OnerxConstants.CALL_ME_LATER_DELAY_MINUTES;
  }

  public String getVendorLogoPath() {
    final String logoPath = commonUtilityComponent.getVendorLogoFileName(getVendorId());
    // Joins imageBasePath, "/vendor/" and the file name, so "/img" and "logo.png" give
    // "/img/vendor/logo.png". A null or blank file name gives null instead of a path ending in
    // "/vendor/".
    return StringUtils.isBlank(logoPath) ? null : imageBasePath + VENDOR_PATH + logoPath;
  }

  /**
   * Unlike the other checks, this one also passes the doctor id from getDoctorId.
   */
  public Boolean vendorSipCallingEnabled() {
    return commonUtilityComponent.sipCallingEnabled(getVendorId(), getDoctorId());
  }

  /**
   * Takes no vendor or doctor id; the decision is left entirely to CommonUtilityComponent.
   */
  public boolean allowRxAcceptanceForOfflineStatus() {
    return commonUtilityComponent.allowRxAcceptanceForOfflineStatus();
  }

  public String getAssets() {
    return assets;
  }

  public void setAssets(final String assets) {
    this.assets = assets;
  }

  public String getImageBasePath() {
    return imageBasePath;
  }

  public void setImageBasePath(final String imageBasePath) {
    this.imageBasePath = imageBasePath;
  }

  public String getComplaintMandatoryVendors() {
    return complaintMandatoryVendors;
  }

  public void setComplaintMandatoryVendors(final String complaintMandatoryVendors) {
    this.complaintMandatoryVendors = complaintMandatoryVendors;
  }

  public String getBasePath() {
    return basePath;
  }

  public void setBasePath(final String basePath) {
    this.basePath = basePath;
  }

}
