/*
 * Maps doctor_schedule_overrides rows: for one doctor and one date, a start and end time, a slot
 * length in minutes, an availability flag and details.
 */
package com.cyralor.onerx.service.entity.schedule;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity
@Table(name = "doctor_schedule_overrides")
public class DoctorScheduleOverrideEntity {
    private Boolean available;
    private String details;
    private String doctorId;
    /**
     * LocalTime holds only a time of day, so the date comes from overrideDate.
     */
    private java.time.LocalTime endTime;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private java.time.LocalDate overrideDate;
    /**
     * Boxed Integer, so it may be null.
     */
    private Integer slotDurationMinutes;
    private java.time.LocalTime startTime;
}
