package com.cyralor.onerx.model.prescription.procedure;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Builder(toBuilder = true)
public class Procedure {
}
