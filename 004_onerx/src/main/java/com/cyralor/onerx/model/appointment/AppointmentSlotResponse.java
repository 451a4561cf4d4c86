/*
 * Wraps a list of appointment time slots and an ApiResponseStatus in the shared
 * GenericResponseEntity envelope, so the payload is typed as a slot list. The two-argument
 * constructor hands both values to the parent.
 */
package com.cyralor.onerx.model.appointment;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class AppointmentSlotResponse extends GenericResponseEntity<List<AppointmentTimeSlot>> {
    public AppointmentSlotResponse(final List<AppointmentTimeSlot> data, final ApiResponseStatus status) {
        super(data, status);
    }
}
