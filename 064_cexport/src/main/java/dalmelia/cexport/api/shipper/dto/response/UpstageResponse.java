package dalmelia.cexport.api.shipper.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Upstage 응답 역직렬화용
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record UpstageResponse(
        List<UpstageElement> elements
) {}
