/*
 * A vendor's doctor ids and each doctor's languages, with its hold, block, notification,
 * concurrency and language routing settings.
 */
package com.cyralor.onerx.model.vendor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class VendorDoctorMapResponseEntity {
    /**
     * Builder.Default gives the builder an empty map and list, as the no-args constructor does;
     * the all-args constructor can still set them to null.
     */
    @Builder.Default
    private java.util.Map<String,java.util.List<String>> doctorLanguages = new java.util.HashMap<>();
    @Builder.Default
    private java.util.List<String> doctors = new java.util.ArrayList<>();
    private Long holdTimeSeconds;
    private Long rxMaxHoldTimeSeconds;
    private Long rxMaxBlockTimeSeconds;
    private Long rxNotificationInterval;
    private Long delayAfterHold;
    private Integer concurrentDoctors;
    private String languageRoutingMode;
    private String defaultLanguage;
    private Integer languageFallbackAfterSeconds;
    private Boolean immediateUnblock;
    private String vendor;
}
