/*
 * Holds patient, doctor, meeting link, start time and vendor values for an appointment
 * notification, created through the Lombok builder.
 */
package com.cyralor.onerx.service.pojo.whatsapp;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class AppointmentNotificationVO {

  private String patientName;

  private String patientPhone;

  private String doctorName;

  private String doctorPhone;

  private String meetingLink;

  private String startTime;

  private String previousStartTime;

  private String vendorId;
}
