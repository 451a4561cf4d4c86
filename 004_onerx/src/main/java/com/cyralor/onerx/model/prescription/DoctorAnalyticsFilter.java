/*
 * Reuses AnalyticsFilter unchanged as its own Swagger model, ignoring unknown JSON keys.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel
public class DoctorAnalyticsFilter extends AnalyticsFilter {

}
