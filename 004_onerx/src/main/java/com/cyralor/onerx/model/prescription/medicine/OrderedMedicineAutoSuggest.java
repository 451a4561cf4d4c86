package com.cyralor.onerx.model.prescription.medicine;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A medicine name the vendor's orders already used, offered as a suggestion (name and id alike). */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class OrderedMedicineAutoSuggest {
    private String name;
    private String id;
}
