/*
 * Holds one storm's forecast state for an API response: its timing, a severity flag, a motion
 * vector with its reliability level, and its track, centre and outline as JTS geometries. Lombok's
 * @Data generates the getters, setters, equals, hashCode and toString, while the Swagger
 * annotations only shape the published schema.
 */
package com.landetia.ds.ltg.dto;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

@Data
public class StormRisk {
    @Schema(description = "Storm identifier. Can be shared by multiple forecast time", example = "10025", required = true)
    private Integer stormId;
    @Schema(description = "Reference time stamp of the storm risk object, all storm risks in a response will have the same reference time", example = "2020-08-24T19:10:00Z", required = true)
    private LocalDateTime referenceTime;
    @Schema(description = "Forecast time stamp of the storm risk object", example = "2020-08-24T20:10:00Z", required = true)
    private LocalDateTime forecastTime;
    @Schema(description = "This indicates (when 'true') that the storm has a chance of producing severe weather in the next 10 minutes from the reference time", example = "true", required = true)
    private boolean severe;
    /**
     * The two-element length and the longitude-then-latitude order are declared only in the
     * schema; the field itself accepts a boxed Double array of any length, including null entries.
     */
    @ArraySchema(minItems=2, maxItems=2, arraySchema = @Schema(description = "Velocity speed in m/s along [longitude,latitude]", example = "[3.8, 11.4]", required = true))
    private Double[] velocity;
    @Schema(required = true)
    private VelocityReliability velocityReliability;
    @Schema(required = true)
    private LineString stormShift;
    @Schema(required = true)
    private Point centroid;
    @Schema(required = true)
    private Polygon polygon;
}
