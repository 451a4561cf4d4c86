/*
 * One suggestion for the medicine type-ahead: a name and id, together with composition, dosage,
 * frequency, preference, type, URL and value text.
 */
package com.cyralor.onerx.model.prescription.medicine;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class MedicineAutoSuggest {
    private String name;
    private String composition;
    private String dosage;
    private String frequency;
    private String id;
    private String preference;
    private String type;
    private String url;
    private String value;
}
